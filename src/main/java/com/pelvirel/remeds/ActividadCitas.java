/*
 * Lists the stored appointments from BDMyPills and lets the user open one, search, add new ones,
 * or select several rows to toggle their state or delete them. A tap opens DetalleCita unless the
 * contextual action mode is open; while it is open, taps and long presses toggle row selection.
 * The first selected row starts that mode and clearing the last one ends it. Searches and reloads
 * replace the adapter field, and the batch actions read their selection from whatever adapter that
 * field holds, then pass the affected ids to an ActivarCitas task.
 */
package com.pelvirel.remeds;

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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.devspark.appmsg.AppMsg;

public class ActividadCitas extends SherlockActivity
        {
    // Declarar variables
    TextView id;
    /**
     * True after the select-all action has selected every row, so the next press of that action
     * clears the selection instead; reset whenever the action mode is destroyed.
     */
    boolean seltodos;
    AdaptadorItemCita adapter;
    /**
     * Hold the most recently started ActivarCitas tasks for the toggle action and the delete
     * action respectively.
     */
    ActivarCitas task, unset;
    /**
     * Non-null exactly while the contextual selection mode is open; click handling and the
     * selection helpers branch on it.
     */
    ActionMode mActionMode;
    private ListView lv;
    BDMyPills bd;
    LinearLayout empty;

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate; search and batch actions open and close their own
        // BDMyPills instances.
        bd.close();
        super.onDestroy();
    }

    /**
     * Rebuilds the list from every appointment with a fresh adapter, so any search filter no
     * longer applies.
     */
    public void actualizar() {
        lv.setAdapter(null);
        adapter = new AdaptadorItemCita(this,
                bd.ObtenerTodosLasCitas());
        lv.setAdapter(adapter);
    }
    // metodo cuando se reinicia la actividad
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen so edits made in DetalleCita or
        // ActividadAgregarCita are shown. A selection made before leaving belongs to the old
        // adapter, so its action mode ends first.
        if (mActionMode != null) mActionMode.finish();
        actualizar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_citas);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);

        SharedPreferences prefs = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The tutorial flag is written as false only when missing, so an existing value is never
        // overwritten; while it reads false, each creation of this screen opens Tutorial with
        // option 3.
        if (!prefs.contains("ActividadCitas")) {
            editor.putBoolean("ActividadCitas", false);
            editor.commit();
        }
        if(!prefs.getBoolean("ActividadCitas", false)){
            Intent abrir = new Intent(this, Tutorial.class);
            abrir.putExtra("Opcion", 3);
            startActivity(abrir);
        }
        bd = new BDMyPills(this);
        empty = (LinearLayout) findViewById(R.id.emptyCitas);
        lv = (ListView) findViewById(R.id.listViewCitas);
        // The ListView shows this layout whenever the adapter has no rows, e.g. no appointments at
        // all or a search with no matches.
        lv.setEmptyView(empty);

        // One Intent is reused for every tap; putExtra replaces the previous id, so only the
        // tapped row's id is sent.
        final Intent cargaractividad = new Intent(this, DetalleCita.class);
        adapter = new AdaptadorItemCita(this,
                bd.ObtenerTodosLasCitas());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, 
					int pos, long id) {

                if (mActionMode == null) {
                    // The appointment id is read from a hidden TextView in the row view and passed
                    // as a string extra named id.
                    TextView idrecordatorio = (TextView) view.findViewById(R.id.invicibleID);
                    cargaractividad.putExtra("id", idrecordatorio.getText().toString());
                    startActivity(cargaractividad);
                } else {
                    onListItemCheck(pos);
                }
            }

        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Returning true consumes the long press, so it does not also fire a normal click.
                onListItemCheck(position);
                return true;
            }
        });

    }

    /**
     * Toggles one row and keeps the action mode in step with the count: the first selection opens
     * it, removing the last one closes it, and otherwise the title shows the count followed by the
     * seleccionados string, e.g. selecting a second row changes the count from 1 to 2.
     */
    private void onListItemCheck(int position) {
        AdaptadorItemCita adapter = (AdaptadorItemCita) lv.getAdapter();

        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)

            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(adapter.getSelectedCount())+ " "
					+ getResources().getString(R.string.seleccionados));
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.actividad_citas, menu);

			// The search box is built in code and attached as the collapsible action view of a
			// menu item, so it expands from the search icon.
			SearchView searchView = new SearchView(getSupportActionBar()
					.getThemedContext());
			searchView.setQueryHint(getResources().getString(R.string.searchview_buscar_citas));
			searchView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
                    boolean ok = false;
                    // An empty submission returns false and leaves the list unchanged. Otherwise a
                    // short-lived BDMyPills is opened for the filtered query and closed after the
                    // adapter is built; because the field is replaced too, batch actions then work
                    // on the filtered rows.
                    if (query.length() != 0) {
                        BDMyPills bd = new BDMyPills(
                                ActividadCitas.this);
                        adapter = new AdaptadorItemCita(
                                ActividadCitas.this,
                                bd.getFiltrarCita(query));
                        lv.setAdapter(adapter);
                        bd.close();
                        ok = true;
                    }

					return ok;
				}
			});

            MenuItem menuItem = menu.add(getResources().getString(R.string.menu_buscar_medicamentos)).setIcon(R.drawable.action_search)
                    .setActionView(searchView)
                    .setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
                    System.out.println("ENTRAR");
					return true;
				}
				
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Al cerrar la busqueda se recarga la lista completa
                    actualizar();
					return true;
				}
			});
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

    /**
     * Returns true for every item, including ones not handled here, so none are passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_addnew){
            Intent addnew = new Intent(ActividadCitas.this, ActividadAgregarCita.class);
            startActivity(addnew);
        }
        if (id == R.id.action_acercade){
            Intent acercade = new Intent(ActividadCitas.this, AcercaDe.class);
            startActivity(acercade);
        }
        if (R.id.action_ajustes == id){
            Intent ajustes = new Intent(ActividadCitas.this,Preferencias.class);
            startActivity(ajustes);
        }
        return true;
    }

    /**
     * Flips the estado flag of each selected appointment and saves it, then starts ActivarCitas
     * with an array whose first slot is 1 and whose remaining slots are the selected ids; e.g.
     * selected ids 7 and 9 give [1, 7, 9]. The rows are edited in place, so notifyDataSetChanged
     * redraws them with their new state while the selection and action mode stay open.
     */
    public void ActivarCita() {
        BDMyPills bd = new BDMyPills(this);
        SparseBooleanArray selected = adapter.getSelectedIds();
        Integer[] id = new Integer[selected.size()+1];
        id[0]=1;
        for (int i = 0; i < selected.size(); i++) {
            Citas r = adapter.getItem(selected.keyAt(i));
            System.out.println("R id recordatorio: "+r.idCitas);
            id[i+1] = r.idCitas;
            if (r.estado == true) {
                r.estado = false;
            } else {
                r.estado = true;
            }
            bd.ActualizarCita(r);
        }
        task = new ActivarCitas(this);
        task.execute(id);
        adapter.notifyDataSetChanged();
        bd.close();
    }

    /**
     * Deletes each selected appointment by id, starts ActivarCitas with 3 in the first slot
     * followed by the deleted ids, and finishes the action mode, which clears the selection. It
     * must run before actualizar, because the ids come from the adapter field that actualizar
     * replaces.
     */
    private void borrarseleccionados(){
        BDMyPills bd = new BDMyPills(this);
        SparseBooleanArray selected = adapter.getSelectedIds();
        Integer[] id = new Integer[selected.size()+1];
        id[0]=3;
        for (int i = 0; i < selected.size(); i++) {

            Citas r = adapter.getItem(selected.keyAt(i));
            id[i+1] = r.idCitas;
            bd.deleteCitas(r.idCitas);
        }
        unset = new ActivarCitas(this);
        unset.execute(id);
        mActionMode.finish();
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by back or outside taps. Only the
     * positive button deletes; it then reloads the list and reports success with both an AppMsg
     * banner and a Toast, while the negative button just closes the dialog.
     */
    public void deleteitem() {

        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
        dialogEliminar.setTitle(getResources().getString(R.string.titEliminarCita));
        dialogEliminar.setMessage(getResources().getString(R.string.msgEliminacionMultipleCita));
        dialogEliminar.setCancelable(false);
        dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int boton) {
                            borrarseleccionados();
                            actualizar();
							AppMsg.makeText(ActividadCitas.this,
									getResources().getString(R.string.cita_eliminar_confirmacion),
									AppMsg.STYLE_INFO).show();
                            Toast.makeText(ActividadCitas.this, R.string.cita_eliminar_confirmacion,
                                    Toast.LENGTH_SHORT).show();
                    }
                });
        dialogEliminar.setNegativeButton(
                R.string.dialog_btn_no_medicamentos,
                null);

        dialogEliminar.show();
    }

    /**
     * Applies Selectionall to one position and then syncs the action mode and its title the same
     * way onListItemCheck does; the select-all action calls it once for each row.
     */
    private void onListItemCheckAll(int position) {
		AdaptadorItemCita adapter = (AdaptadorItemCita) lv
				.getAdapter();

        adapter.Selectionall(position);
		boolean hasCheckedItems = adapter.getSelectedCount() > 0;
		if (hasCheckedItems && mActionMode == null)
			mActionMode = startActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			mActionMode.finish();

		if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(adapter
					.getSelectedCount()) + " "
					+ getResources().getString(R.string.seleccionados));
		}
	}

	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.cab_cita, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


            AdaptadorItemCita adapter = (AdaptadorItemCita) lv.getAdapter();

            int id = item.getItemId();

			// The select-all item alternates: the first press selects every row, the next clears
			// the selection, updates the title and closes the mode.
			if (id == R.id.seleccione_tod) {

				if (!seltodos) {

					for (int i = 0; i < lv.getCount(); i++) {
						onListItemCheckAll(i);
					}
					seltodos = true;

				} else {
					adapter.removeSelection();
					seltodos = false;
					if (mActionMode != null) {
						mActionMode.setTitle(String.valueOf(adapter
								.getSelectedCount())
								+ " "
								+ getResources().getString(
										R.string.seleccionados));
					}
					mode.finish();

				}

			}
			// Deleting only opens the confirmation dialog; rows are removed when the user
			// confirms.
			if (id == R.id.delete) {
                deleteitem();

			}
			if (id == R.id.activar) {
				ActivarCita();
			}
			return false;
		}

		/**
		 * Runs whenever the mode ends, whether by the close button, the last deselection, a
		 * deletion or onResume; it clears the selection and resets state so the next long press
		 * starts a fresh mode.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {

            AdaptadorItemCita adapter = (AdaptadorItemCita) lv.getAdapter();
			adapter.removeSelection();
			mActionMode = null;
			seltodos = false;
		}
	}
}
