/*
 * Shows the stored reminders in a list, with search, bulk actions and deletion. The list is loaded
 * from the BDMyPills helper through AdaptadorItemRec, and actualizar rebuilds it after changes, on
 * resume and when search collapses. A tap opens DetallesRecordatorio unless a selection is active;
 * a long press toggles selection and opens a contextual action mode. The bulk actions toggle the
 * active or exception flag of each selected reminder, or delete them, then run ActivarAlarmas,
 * ExcepcionAlarmas or UnSetAlarm with the affected ids. The helper in medi is opened in onCreate
 * and closed in onDestroy, and mActionMode is non-null only while the contextual mode is open.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.MenuInflater;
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

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActividadRecordatorios extends SherlockActivity {
	/**
	 * Holds the hidden id TextView of the row picked in the context menu; each branch sets it
	 * again before reading it.
	 */
	TextView id;
	private ListView lv;
	LinearLayout empty;
	/**
	 * Opened in onCreate and closed in onDestroy; actualizar, excepcion, ActivarDesactivar and
	 * borrarseleccionados all rely on it being open.
	 */
	BDMyPills medi;
	List<Recordatorios> items;
	/**
	 * Replaced on every reload and search, so selection state lives only in the adapter currently
	 * attached to lv.
	 */
	AdaptadorItemRec adapter;
	/**
	 * True after select-all has selected every row, so the next press clears instead; reset
	 * whenever the action mode is destroyed.
	 */
	boolean seltodos;
	ActivarAlarmas task;
	UnSetAlarm unset;
	/**
	 * Set when the first row is selected and cleared in onDestroyActionMode; click handling checks
	 * it to choose between opening details and toggling selection.
	 */
	ActionMode mActionMode;
	/*ACTIVIDADES PARA CUANDO LA ACTIVIDAD ES DESTRUIDA*/
	/*LLAMA AL METODO CLOSE QUE ESTA EN LA CLASE BDMYPILLS*/
	@Override
	protected void onDestroy() {
		// Closed before the superclass teardown; nothing may use medi after this point.
		medi.close();
		super.onDestroy();
	}
	/*ACTIVIDADES PARA CUANDO LA ACTIVIDAD SE CREA*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_recordatorios);
		final ActionBar actionbar=getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);//NO OSTRAR EL TITULO DEL ACTIONBAR
		seltodos=false;
		medi=new BDMyPills(ActividadRecordatorios.this);
		// This first adapter is short-lived, because onResume runs after onCreate and calls
		// actualizar, which builds a new one.
		adapter=new AdaptadorItemRec(ActividadRecordatorios.this,medi.ObtenerTodosLosRecordatorios());
		/*---cargar items en el ListView*/
		empty=(LinearLayout)findViewById(R.id.empty);
		lv = ((ListView)findViewById(R.id.listViewRecordatorios));
		// The empty layout appears whenever the adapter has zero items, including a search that
		// matches nothing.
		lv.setEmptyView(empty);
		lv.setAdapter(adapter);
		/*---cargar items en el ListView*/
		final Intent cargaractividad=new Intent(ActividadRecordatorios.this,DetallesRecordatorio.class);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, final View view,
					final int pos, final long id) {
				// While a selection is open, a tap toggles that row instead of navigating.
				if (mActionMode==null) {
					// The reminder id is taken from the row's hidden TextView as a string, not
					// from the id parameter.
					TextView idrecordatorio=(TextView)view.findViewById(R.id.invicibleID);
					cargaractividad.putExtra("id", idrecordatorio.getText().toString());
					startActivity(cargaractividad);
				}
				else{
					onListItemCheck(pos);
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				onListItemCheck(position);
				return true;
			}
		});
		// Tutorial flag: when the key is absent it is written as false and the tutorial opens;
		// while it stays false the tutorial opens on every creation. Nothing here sets it to true.
		SharedPreferences prefs = getSharedPreferences("tutorial", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.contains("ActividadRecordatorio")){
			boolean estado=prefs.getBoolean("ActividadRecordatorio", false);
			if (!estado) {
				Intent abrir=new Intent(ActividadRecordatorios.this, Tutorial.class);
				abrir.putExtra("Opcion", 1);
				startActivity(abrir);
			}
		}
		else{
			editor.putBoolean("ActividadRecordatorio",false);
			editor.commit();
			Intent abrir=new Intent(ActividadRecordatorios.this, Tutorial.class);
			abrir.putExtra("Opcion", 1);
			startActivity(abrir);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.recordatorios, menu);
		// The search view is built in code with the action bar's themed context so it matches the
		// bar's styling.
		final SearchView searchView=new SearchView(this.getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.searchview_buscar_rec));
		searchView.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		SearchView.OnQueryTextListener quertlistener=new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				boolean resultado=false;
				// An empty submit returns false and leaves the list as it is; otherwise a filtered
				// adapter is swapped in using a separate BDMyPills instance.
				if (query.length()!= 0) {
					BDMyPills bd=new BDMyPills(ActividadRecordatorios.this);
					adapter=new AdaptadorItemRec(ActividadRecordatorios.this, bd.getFiltrarRecordatorio(query));
					lv.setAdapter(adapter);
					bd.close();
					resultado=true;
				}
				return resultado;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone never filters; only a submit does.
				return false;
			}
		};
		searchView.setOnQueryTextListener(quertlistener);
		menu.add(getResources().getString(R.string.menu_buscar_medicamentos))
		.setIcon(R.drawable.action_search)
		.setActionView(searchView)
		.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				System.out.println("ENTRAR");
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search view reloads the full list, undoing any filter.
				actualizar();
				return true;
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | 
				MenuItem.SHOW_AS_ACTION_WITH_TEXT | 
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_addnew) {
			Intent agregarRec=new Intent(ActividadRecordatorios.this,ActividadAgregarRecordatorio.class);
			startActivity(agregarRec);
		}
		if (id == R.id.action_acercade) {
			Intent abrirerra=new Intent(ActividadRecordatorios.this, AcercaDe.class);
			startActivity(abrirerra);
		}
		if (R.id.action_ajustes==id) {
			Intent i = new Intent(this, Preferencias.class);
			startActivity(i);
		}
		// Returns true for every item, matched or not.
		return true;
	}
	/**
	 * Detaches the old adapter, then builds a new one with all reminders from medi; any selection
	 * held by the old adapter is dropped with it.
	 */
	public void actualizar(){
		/*---cargar items en el ListView*/
		lv.setAdapter(null);
		adapter=new AdaptadorItemRec(ActividadRecordatorios.this,medi.ObtenerTodosLosRecordatorios());
		lv.setAdapter(adapter);
		/*---cargar items en el ListView*/
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A selection made before leaving belongs to the old adapter, so its action mode ends.
		if (mActionMode != null) mActionMode.finish();
		actualizar();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater=getMenuInflater();
		// Assumes the menu was raised from an AdapterView row, so the cast yields the pressed
		// row's view.
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		TextView tvnom=(TextView)info.targetView.findViewById(R.id.lblNombre);
		menu.setHeaderTitle(tvnom.getText().toString());
		inflater.inflate(R.menu.menu_item_rec, menu);
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_editar:
			View view=info.targetView;
			id=(TextView)view.findViewById(R.id.invicibleID);
			Intent cargar =new Intent(this, EditarRecordatorio.class);
			cargar.putExtra("id", id.getText().toString());
			startActivity(cargar);
			return true;
		case R.id.menu_eliminar:
			view=info.targetView;
			id=(TextView)view.findViewById(R.id.invicibleID);
			// The hidden id must be numeric text, or parseInt throws NumberFormatException.
			int idcomp=Integer.parseInt(id.getText().toString());
			borrarRec(idcomp);
			return true;
		case R.id.menu_excepciones:
			view=info.targetView;
			id=(TextView)view.findViewById(R.id.invicibleID);
			// continues into the default handling
		default:
			return super.onContextItemSelected(item);
		}
	}
	/**
	 * Flips the exception flag of each selected reminder and saves it. Every id goes into n in
	 * selection order, so selecting rows 0 and 3 gives a two-id array with no null slots, handed
	 * to a single ExcepcionAlarmas run.
	 */
	private void excepcion(){
		Recordatorios r;
		SparseBooleanArray selected = adapter.getSelectedIds();
		Integer n[]=new Integer[selected.size()];
		ExcepcionAlarmas task1=new ExcepcionAlarmas(ActividadRecordatorios.this);
		for (int i = 0; i < selected.size(); i++) {
			// keyAt gives a list position, which getItem maps to the reminder at that row.
			r = adapter.getItem(selected.keyAt(i));
			if(r.excepcion){
				r.excepcion=false;
				medi.ActualizarRecordatorios(r);
				n[i]=r.id_rec;
			}
			else{
				r.excepcion=true;
				medi.ActualizarRecordatorios(r);
				n[i]=r.id_rec;
			}
		}
		task1.execute(n);
		// The changed Recordatorios objects are the ones the adapter holds, so a redraw shows the
		// new flags without reloading.
		adapter.notifyDataSetChanged();
	}
	/*METODO PARA BORRAR EL RECORDATORIO*/
	private void borrarRec(final int id){
		// This local helper shadows the field for the whole method, including the confirm handler.
		final BDMyPills medi=new BDMyPills(this);
		AlertDialog.Builder dialogEliminar=new AlertDialog.Builder(this);
		dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
		dialogEliminar.setTitle(getResources().getString(R.string.titEliminarRecordatorio));
		dialogEliminar.setMessage(getResources().getString(R.string.msgEliminarRecordatorio));
		dialogEliminar.setCancelable(false);
		dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int boton) {
				// Deletes the reminder row, then its alarm rows, then runs UnSetAlarm for the id,
				// and reloads the list before the confirmation message.
				medi.deleteRecordatorio(id);
				medi.DeletealarmasEspFreIdrec(id);
				unset=new UnSetAlarm(ActividadRecordatorios.this);
				unset.execute(id);
				actualizar();
				AppMsg.makeText(ActividadRecordatorios.this, 
						getResources().getString(R.string.recordatorio_eliminar_confirmacion), 
						AppMsg.STYLE_INFO).show();
			}
		});
		// A null listener means No only dismisses the dialog.
		dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
		dialogEliminar.show();
		medi.close();
	}
	/**
	 * Deletes each selected reminder and its alarms, gathering ids for one UnSetAlarm run. The
	 * selection must be read before mActionMode.finish(), because onDestroyActionMode clears it.
	 */
	private void borrarseleccionados(){
		System.out.println("Borrar Seleccionados");
		Recordatorios r;
		SparseBooleanArray selected = adapter.getSelectedIds();
		Integer id[]=new Integer[selected.size()];
		System.out.println("Numero De Seleccionados:"+selected.size());
		for (int i = 0; i < selected.size(); i++) {
			r = adapter.getItem(selected.keyAt(i));
			System.out.println("R id recordatorio: "+r.id_rec);
			medi.deleteRecordatorio(r.id_rec);
			medi.DeletealarmasEspFreIdrec(r.id_rec);
			id[i]=r.id_rec;
		}
		unset=new UnSetAlarm(ActividadRecordatorios.this);
		unset.execute(id);
		mActionMode.finish();
	}
	/**
	 * Asks before a bulk delete; only Yes deletes and reloads. The action mode is left open until
	 * borrarseleccionados finishes it, so No keeps the selection.
	 */
	public void deleteitem(){
		AlertDialog.Builder dialogEliminar=new AlertDialog.Builder(this);
		dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
		dialogEliminar.setTitle(getResources().getString(R.string.titEliminarRecordatorio));
		dialogEliminar.setMessage(getResources().getString(R.string.msgEliminacionMultipleRec));
		dialogEliminar.setCancelable(false);
		dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int boton) {
				borrarseleccionados();
				actualizar();
				AppMsg.makeText(ActividadRecordatorios.this, 
						getResources().getString(R.string.recordatorio_eliminar_confirmacion), 
						AppMsg.STYLE_INFO).show();
			}
		});
		dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
		dialogEliminar.show();
	}
	/**
	 * Toggles one row, opens the action mode on the first selection and closes it when the count
	 * drops to zero; the title shows the count followed by the seleccionados text.
	 */
	private void onListItemCheck(int position) {
		AdaptadorItemRec adapter = (AdaptadorItemRec)lv.getAdapter();
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if(mActionMode != null)
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados)); 
	}
	/**
	 * Same flow as onListItemCheck but calls Selectionall; select-all invokes it once per list
	 * position.
	 */
	private void onListItemCheckAll(int position) {
		AdaptadorItemRec adapter = (AdaptadorItemRec)lv.getAdapter();
        adapter.Selectionall(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if(mActionMode != null)
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados)); 
	}
	/**
	 * Flips the active flag of each selected reminder, saves it and collects every id, then runs
	 * ActivarAlarmas once with all of them.
	 */
	public void ActivarDesactivar(){
		Recordatorios r;
		SparseBooleanArray selected = adapter.getSelectedIds();
		Integer n[]=new Integer[selected.size()];
		for (int i = 0; i < selected.size(); i++) {
			System.out.println("Key At "+selected.keyAt(i));
			r = adapter.getItem(selected.keyAt(i));
			System.out.println("ID"+r.id_rec+" estado "+r.estado);
			if(!r.estado){
				r.estado=true;
				medi.ActualizarRecordatorios(r);
				n[i]=r.id_rec;
			}
			else {
				r.estado=false;
				medi.ActualizarRecordatorios(r);
				n[i]=r.id_rec;
			}
			System.out.println("2 ID"+r.id_rec+" estado "+r.estado);
		}
		task=new ActivarAlarmas(ActividadRecordatorios.this);
		task.execute(n);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Builds the contextual menu and dispatches its actions; destroying the mode resets the
	 * selection state.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
        @SuppressWarnings("deprecation")
		@Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.cab_recordatorios, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            AdaptadorItemRec adapter = (AdaptadorItemRec)lv.getAdapter();
            // capture selected items
            SparseBooleanArray selected = adapter.getSelectedIds();
            StringBuilder message = new StringBuilder();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.valueAt(i)) {
                   Recordatorios selectedItem = adapter.getItem(selected.keyAt(i));
                   message.append(selectedItem.med+"\n");
                }
            }
            int id = item.getItemId();
    		// The first press selects every row through onListItemCheckAll; the second clears the
    		// selection and closes the mode.
    		if (id == R.id.seleccione_tod) {
    			if (seltodos==false) {
    				for (int i = 0; i <lv.getCount(); i++) {
                        onListItemCheckAll(i);
    				}
    				seltodos=true;
				}
    			else {
    				adapter.removeSelection();
    				seltodos=false;
    				 if(mActionMode != null)
    		                mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+" "+getResources().getString(R.string.seleccionados)); 
    				mode.finish();
				}
    		}
    		if (id == R.id.activar) {
    			ActivarDesactivar();
    			// The mode is closed after the toggle, which clears the selection.
    			mode.finish();
    		}
    		if (id == R.id.excepciones) {
    			excepcion();
    			mode.finish();
    		}
    		if (id == R.id.delete) {
    			// The mode stays open here; the dialog's Yes path closes it.
    			deleteitem();
    		}
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the adapter selection, nulling mActionMode and resetting seltodos lets the
            // next tap open details again and select-all start fresh.
            AdaptadorItemRec adapter = (AdaptadorItemRec)lv.getAdapter();
            adapter.removeSelection(); 
            mActionMode = null;
            seltodos = false;
        }
    }
}
