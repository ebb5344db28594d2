/*
 * Shows a medication's statistics as pages in a ViewPager with a title indicator, and puts a
 * spinner of medication names in the action bar to switch between medications. onCreate reads the
 * names from BDMyPills. If there are any, it loads the records for the first name, caps the page
 * count at seven and attaches the adapter. Picking another name reloads the list, builds a new
 * adapter and calls actualizar to reattach it. With no medications, the empty view is shown and
 * the spinner holds one placeholder entry with no listener.
 */
package com.pelvirel.remeds;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Estadisticas extends SherlockActivity {

	List<EstadisticasClass> lst;
	AdaptadorPagerEstadisticas adapter;
	ViewPager myPager;
	TitlePageIndicator titleIndicator;
	int cant;
	String[] actions;
	LinearLayout empty;
	BDMyPills bd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estadisticas);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Starts at zero so that an empty statistics list gives the adapter and indicator no
		// pages.
		cant=0;
		lst=new ArrayList<EstadisticasClass>();
		
		empty=(LinearLayout)findViewById(R.id.empty);
		
		final BDMyPills bd=new BDMyPills(this);
		List<String> medicamento=bd.ObtenerMedicamentosString();
		
		if(medicamento.size()>0){
			empty.setVisibility(View.GONE);
			// Spinner positions index this array, so the listener turns a position back into a
			// name through actions[position].
			actions=new String[medicamento.size()];
			
			for(int i=0;i<medicamento.size();i++){
				actions[i]=medicamento.get(i);
			}
			
			// Loads the records for the first name, matching the spinner's starting position 0;
			// the name is turned into an id through the database.
			lst=bd.ObtenerTodasLasEstadisticasMedicamentoInvertida(bd.ObtenerIdMedicamento(actions[0]));
			if(lst.size()>0){ 
				// cant is min(size, 7): 12 records give 7 pages, and 3 records give 3.
				if(lst.size()<7){ 
					cant=lst.size(); 
				} 
				else{	
					cant=7;	 
				} 
			}
			adapter=new AdaptadorPagerEstadisticas(Estadisticas.this,lst,cant);
			myPager=(ViewPager)findViewById(R.id.home_pannels_pager);
			myPager.setAdapter(adapter);
			myPager.setCurrentItem(0);
			titleIndicator=(TitlePageIndicator)findViewById(R.id.titles);
			titleIndicator.setViewPager(myPager, cant);
			
			ArrayAdapter<String> array = new ArrayAdapter<String>(
		            this, R.layout.sherlock_spinner_item, actions);
		       // Set layout to use when the list of choices appear
		    array.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		    // The spinner is built in code with the action bar drop-down style and is hosted in
		    // the custom action bar view below, not in the layout.
		    IcsSpinner spinner = new IcsSpinner(this, null, R.attr.actionDropDownStyle);
		    spinner.setAdapter(array);
		    spinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
		    	@Override
		        public void onItemSelected(IcsAdapterView<?> parent,
		        		View view, int position, long id) {
		           lst=bd.ObtenerTodasLasEstadisticasMedicamentoInvertida(bd.ObtenerIdMedicamento(actions[position]));
					// Same cap of seven; an empty list gives zero pages here too.
					if(lst.size()<7){ 	cant=lst.size(); } 
					else{	cant=7;	 } 
						
					adapter=new AdaptadorPagerEstadisticas(getApplicationContext(),lst,cant);
					adapter.notifyDataSetChanged();
					// The new adapter is not yet on the pager, so the selection only shows once
					// actualizar runs.
					actualizar();
		        }
		    
		        @Override
		        public void onNothingSelected(IcsAdapterView<?> parent) {
		    	}
		    });	
		    
		    IcsLinearLayout listNavLayout = (IcsLinearLayout) getLayoutInflater().inflate(
		            R.layout.abs__action_bar_tab_bar_view, null); 
		            
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    params.gravity = Gravity.CENTER;
		            
		    listNavLayout.addView(spinner, params);
		    listNavLayout.setGravity(Gravity.RIGHT);
		            
		    getSupportActionBar().setCustomView(listNavLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
		    getSupportActionBar().setDisplayShowCustomEnabled( true );
		    
		}
		else{
			empty.setVisibility(View.VISIBLE);
			
			actions=new String[1];
			// A single placeholder name with no listener, so choosing it changes nothing.
			actions[0]=getResources().getString(R.string.sin_med);
			
			ArrayAdapter<String> array = new ArrayAdapter<String>(
		            this, R.layout.sherlock_spinner_item, actions);
		       // Set layout to use when the list of choices appear
		    array.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		    IcsSpinner spinner = new IcsSpinner(this, null, R.attr.actionDropDownStyle);
		    spinner.setAdapter(array);
		    
		    IcsLinearLayout listNavLayout = (IcsLinearLayout) getLayoutInflater().inflate(
		            R.layout.abs__action_bar_tab_bar_view, null); 
		            
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    params.gravity = Gravity.CENTER;
		            
		    listNavLayout.addView(spinner, params);
		    listNavLayout.setGravity(Gravity.RIGHT);
		            
		    getSupportActionBar().setCustomView(listNavLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
		    getSupportActionBar().setDisplayShowCustomEnabled( true );

		}
		
		// Runs in both branches. In the empty case lst is empty and cant is 0, and this adapter is
		// not attached to any pager.
		adapter=new AdaptadorPagerEstadisticas(Estadisticas.this,lst,cant);
			
	}//ONCREATE	

	/**
	 * Called only from the spinner listener, which exists only when there are medications, so
	 * myPager and titleIndicator are set by then. Setting null first makes the pager drop the old
	 * adapter's pages before the new list is loaded, and the view then returns to the first page.
	 */
	public void actualizar() {
		myPager.setAdapter(null);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		titleIndicator.setViewPager(myPager, cant);
	}

}
