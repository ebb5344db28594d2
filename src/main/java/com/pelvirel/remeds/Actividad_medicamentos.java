/*
 * Lists the stored medicines and lets the user open one's details, search them by text, and
 * long-press to select several for deletion. onCreate builds the list from BDMyPills and opens the
 * tutorial while its flag is unset, and onResume reloads the list so edits made in the started
 * screens appear. Selection state lives in the adapter, while mActionMode and seltodos track the
 * contextual bar. Confirmed deletions remove each medicine's reminder and medicine rows and pass
 * the reminder ids to UnSetAlarm.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class Actividad_medicamentos extends SherlockActivity{
	ListView lv;
	/**
	 * Replaced on every reload or search, which also drops any selection held by the old instance.
	 */
	public AdaptadorItemMed adapter;
	/**
	 * Null whenever no contextual bar is shown; the item click listener uses this to choose
	 * between opening details and toggling selection.
	 */
	ActionMode mActionMode;
	List<Medicamentos> items;
	TextView id;
	LinearLayout empty;
	UnSetAlarm unset;
	/**
	 * True after select-all has been applied in the current action mode; onDestroyActionMode
	 * resets it so the next mode starts unselected.
	 */
	boolean seltodos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_medicamentos);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		
		SharedPreferences prefs = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Creates the flag as false only on the first visit, so later runs keep whatever value was
	    // stored.
	    if(!prefs.contains("ActividadMedicamentos")) {
	    	editor.putBoolean("ActividadMedicamentos", false);
	        editor.commit();
	    }
	    // This activity never stores true here, so the tutorial (option 2) opens on every create
	    // until something else sets the flag.
	    if (!prefs.getBoolean("ActividadMedicamentos", false)) {
		    Intent abrir= new Intent(this,Tutorial.class);
		    abrir.putExtra("Opcion", 2);
		    startActivity(abrir);
		}
		
		empty = (LinearLayout)findViewById(R.id.empty1);
		lv    = (ListView)findViewById(R.id.listViewRecordatorios);
		lv.setEmptyView(empty);
		// One Intent is reused for every tap; its "id" extra is overwritten each time before
		// starting the details screen.
		final Intent cargaractividad = new Intent(this, DetallesMedicamento.class);
		BDMyPills medi = new BDMyPills(this);
		adapter = new AdaptadorItemMed(this, medi.ObtenerTodosLosMedicamentos());
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> l, View view, int pos, long id) {
				
				if(mActionMode == null)
					{
				
					// The medicine id is read as text from a hidden TextView in the tapped row,
					// not from the position or row id.
					TextView idrecordatorio = (TextView) view.findViewById(R.id.invicibleID); 
					cargaractividad.putExtra("id", idrecordatorio.getText().toString());
					startActivity(cargaractividad);
					}
					else {
			        	// While the contextual bar is active a tap extends or shrinks the
			        	// selection instead of navigating.
			        	onListItemCheck(pos);
			        }
					
				}
			
			});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
	        	onListItemCheck(position);
	        	// Returning true consumes the long press, so no ordinary click follows it.
	        	return true;
	        }
	    });
		medi.close();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actividad_medicamentos, menu);
		
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.searchview_medicamentos));
		searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				boolean success = false;
				// An empty query keeps the current list and returns false, leaving the
				// SearchView's default handling in place.
				if (query.length() != 0) {
					BDMyPills bd = new BDMyPills(Actividad_medicamentos.this);
	            	// Swaps in an adapter over only the matching medicines; collapsing the search
	            	// item restores the full list through actualizar.
	            	adapter = new AdaptadorItemMed(Actividad_medicamentos.this, bd.getFiltrarMed(query));
	            	lv.setAdapter(adapter);
	            	bd.close();
					success = true;
                }
				return success;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// No filtering happens while typing; results change only on submit.
				return false;
			}
		});
		// The collapse-action-view flag makes the item expand into the search field, and
		// collapsing it triggers the full reload.
		menu.add(getResources().getString(R.string.menu_buscar_medicamentos)).setIcon(R.drawable.action_search).setActionView(searchView)
		.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				actualizar();
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	
	/**
	 * Returns true for every item, including ids none of the three branches match.
	 */
	public boolean onOptionsItemSelected(final MenuItem m) {
		
		int id = m.getItemId();
		
		if (id == R.id.action_addnew) {		
			Intent intent = new Intent(this, ActividadAgregarMedicamento.class);
			startActivity(intent);
		}
		
		if (id == R.id.action_acercade) {
			Intent intent = new Intent(this, AcercaDe.class);
			startActivity(intent);
		}
		
		if (R.id.action_ajustes == id){
			Intent intent = new Intent(this, Preferencias.class);
			startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Re-reads every medicine from the database and installs a fresh adapter, discarding filters
	 * and selection.
	 */
	public void actualizar()
	{
		BDMyPills medi = new BDMyPills(Actividad_medicamentos.this);
		lv.setAdapter(null);
		adapter = new AdaptadorItemMed(this, medi.ObtenerTodosLosMedicamentos());
		lv.setAdapter(adapter);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows medicines added or changed in the activities started from
        // here. A selection made before leaving belongs to the old adapter, so its action mode
        // ends first.
        if (mActionMode != null) mActionMode.finish();
        actualizar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Toggles one row, starts the contextual bar on the first selected row and ends it when the
     * last is cleared. For example, selecting two rows and clearing one leaves the title as the
     * count 1 followed by the seleccionados string.
     */
    private void onListItemCheck(int position) {
        AdaptadorItemMed adapter = (AdaptadorItemMed) lv.getAdapter();
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) //no hay modo acción
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados));
    }
    
    /**
     * Asks for confirmation and, on yes, removes one medicine by id together with its reminders.
     */
    @SuppressLint("SimpleDateFormat")
	private void borrar(int id)
	{
		final int ID = id;
		final BDMyPills medi = new BDMyPills(this);

		AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
		dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
		dialogEliminar.setTitle(getResources().getString(R.string.titEliminarMedicamento));
		dialogEliminar.setMessage(getResources().getString(R.string.msgEliminarMedicamento));
		dialogEliminar.setCancelable(false);
		dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int boton) {
				
				medi.Open();
				List<Recordatorios> recordatorios = new ArrayList<Recordatorios>();
				// Reminders are collected before deleteRecordatorioIDMed runs, because afterwards
				// they could no longer be looked up by medicine id.
				recordatorios.addAll(medi.getFiltrarRecordatorioIDMed(ID));
				// A medicine with no reminders yields an empty array, which is still handed to
				// UnSetAlarm.
				Integer[] idrec = new Integer[recordatorios.size()];

		    	for (int i = 0; i<recordatorios.size(); i++){
		    		idrec[i] = recordatorios.get(i).id_rec;
		    	}

				unset = new UnSetAlarm(Actividad_medicamentos.this);
				unset.execute(idrec);
				medi.deleteRecordatorioIDMed(ID);				
				medi.deleteMedicamento(ID);
				// Reloads the list so the deleted row disappears at once.
				actualizar();
				AppMsg.makeText(Actividad_medicamentos.this, getResources().getString(R.string.medicamento_eliminar_confirmacion), AppMsg.STYLE_INFO).show();
				medi.close();
			}
		});
		dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
		dialogEliminar.show();
	}
	
    /**
     * Deletes every selected medicine and its reminders, then ends the action mode.
     */
    private void borrarseleccionados() {
		System.out.println("Borrar Seleccionados");
		BDMyPills bd = new BDMyPills(this);
        SparseBooleanArray selected = adapter.getSelectedIds();
        
        List<Recordatorios> recordatorios = new ArrayList<Recordatorios>();
        
        // The selection keys are list positions, mapped to medicines through the current adapter;
        // a search result adapter therefore deletes from the filtered list.
        for (int i = 0; i < selected.size(); i++) {
            Medicamentos r = adapter.getItem(selected.keyAt(i));
            System.out.println("R id medicamento: "+r.id);
            bd.deleteMedicamento(r.id);
            // Reminder rows are read before they are deleted, otherwise their ids would be lost
            // for UnSetAlarm.
            recordatorios.addAll(bd.getFiltrarRecordatorioIDMed(r.id));
            bd.deleteRecordatorioIDMed(r.id);
        }
        // UnSetAlarm is started only when at least one reminder was found.
        if (recordatorios.size() > 0) {
        	Integer[] id = new Integer [recordatorios.size()]; 
        	for (int a=0;a<recordatorios.size();a++)
        	{
        		id[a]=recordatorios.get(a).id_rec;
        	}
        	unset = new UnSetAlarm(Actividad_medicamentos.this);
        	unset.execute(id);
        }
        // Finishing the mode runs onDestroyActionMode, which clears the adapter selection.
        mActionMode.finish();
    }
	
    public void deleteitem()
	{
		AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
		dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
		dialogEliminar.setTitle(getResources().getString(R.string.titEliminarMedicamento));
		dialogEliminar.setMessage(getResources().getString(R.string.msgEliminacionMultipleMed));
		dialogEliminar.setCancelable(false);
		dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int boton) {	
				// Deletion runs first so the reload that follows no longer includes the removed
				// rows.
				borrarseleccionados();
				actualizar();
				
				AppMsg.makeText(Actividad_medicamentos.this, getResources().getString(R.string.medicamento_eliminar_confirmacion), AppMsg.STYLE_INFO).show();
			}
		});
			dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
			dialogEliminar.show();
	}
    
    /**
     * Works like onListItemCheck but calls Selectionall instead of toggling, so repeating it over
     * every position selects all rows rather than flipping them.
     */
    private void onListItemCheckAll(int position) {
        AdaptadorItemMed adapter = (AdaptadorItemMed) lv.getAdapter();
        adapter.Selectionall(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) //no hay modo acción
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados));
    }
    
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.cab_medicamentos, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed, so nothing is redrawn.
            return false;
        }        

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	AdaptadorItemMed adapter = (AdaptadorItemMed) lv.getAdapter();
            int id = item.getItemId();
			
            // The select-all item alternates: the first press selects every row by position, the
            // second clears the selection and closes the bar.
            if (id == R.id.seleccione_tod)
            {
            	if(!seltodos)
            	{
            		// Iterates lv.getCount(), so only rows in the current, possibly filtered,
            		// adapter are selected.
            		for (int i = 0; i < lv.getCount(); i++) {
            	        onListItemCheckAll(i);
            	    }
            		seltodos = !seltodos;
            	}
            	else
            	{
            		adapter.removeSelection();
            		seltodos = !seltodos;
            		// The title is refreshed with the cleared count just before the mode ends.
            		if (mActionMode != null)
                        mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados));
            		mode.finish();
            	}

            	
            }
        
            if (id == R.id.delete)
            {
            	// Only shows the confirmation; the actual deletion happens in the dialog's
            	// positive button.
            	deleteitem();
            }
            
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Clears selection and nulls mActionMode so taps open details again; this also runs
        	// after mode.finish() from any path.
        	AdaptadorItemMed adapter = (AdaptadorItemMed) lv.getAdapter();
            adapter.removeSelection();
            mActionMode = null;
            seltodos = false;
        }
    }
		
}
