/*
 * Binds a list of Citas to the rows of a list view and handles each row's actions. getView
 * inflates or reuses a row, fetches its child views through a per-row cache, fills them from the
 * Citas at that position, and wires the row's menu button. The menu can edit (opens EditarCitas),
 * delete (after confirmation, with an ActivarCitas run and a database delete), or flip estado
 * (database update, then ActivarCitas). Below HONEYCOMB, SelOpcion shows the same three actions as
 * a list dialog. Selected positions are kept in a SparseBooleanArray that getView reads to show a
 * highlight; static helpers decode image files at a reduced power-of-two size.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class AdaptadorItemCita extends BaseAdapter {
    private final Context context;
    private final List<Citas> items;
    /**
     * Maps each row view to its child views keyed by resource id, so findViewById runs only the
     * first time a given row view is seen; recycled rows take their children from here.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();
    /**
     * Holds only positions marked true, because selectView deletes an entry instead of storing
     * false; size() is therefore the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Each menu action replaces this with a newly started ActivarCitas, so it always refers to the
     * last one launched.
     */
    ActivarCitas task;

    public AdaptadorItemCita(Context context, List<Citas> items) {
        this.context = context;
        this.items = items;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Citas getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Citas object's hashCode, not from its position or idCitas.
        return getItem(position).hashCode();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The ViewHolder travels in the row's tag and is updated with the current position before
        // being handed to LoadImage.
        final ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_cita, parent, false);
            holder = new ViewHolder();
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // This is null for a freshly inflated row, which sends the code into the lookup branch
        // below.
        Map<Integer, View> itemMap = cache.get(v);

        TextView Cita;
        TextView idcita;
        TextView descripcion;
        ImageView imgcita;
        TextView lugar;
        TextView medico;
        TextView masInfo;
        ImageView background;
        final ImageButton popmenu;

        if (itemMap == null) {
            itemMap = new HashMap<Integer, View>();

            Cita = (TextView) v.findViewById(R.id.lblNombre);
            idcita = (TextView) v.findViewById(R.id.invicibleID);
            descripcion = (TextView) v.findViewById(R.id.lblInfo);
            imgcita = (ImageView) v.findViewById(R.id.IVplaceholder);
            lugar = (TextView) v.findViewById(R.id.lblLugar);
            medico = (TextView) v.findViewById(R.id.lblMedico);
            masInfo = (TextView) v.findViewById(R.id.TVmasinfo);
            background = (ImageView) v.findViewById(R.id.background);
            popmenu = (ImageButton) v.findViewById(R.id.IBpopupmenu);

            itemMap.put(R.id.lblNombre, Cita);
            itemMap.put(R.id.invicibleID, idcita);
            itemMap.put(R.id.lblInfo, descripcion);
            itemMap.put(R.id.IVplaceholder, imgcita);
            itemMap.put(R.id.lblLugar, lugar);
            itemMap.put(R.id.lblMedico, medico);
            itemMap.put(R.id.TVmasinfo, masInfo);
            itemMap.put(R.id.background, background);
            itemMap.put(R.id.IBpopupmenu, popmenu);

            cache.put(v, itemMap);
        } else {
            Cita = (TextView) itemMap.get(R.id.lblNombre);
            idcita = (TextView) itemMap.get(R.id.invicibleID);
            descripcion = (TextView) itemMap.get(R.id.lblInfo);
            imgcita = (ImageView) itemMap.get(R.id.IVplaceholder);
            lugar = (TextView) itemMap.get(R.id.lblLugar);
            medico = (TextView) itemMap.get(R.id.lblMedico);
            masInfo = (TextView) itemMap.get(R.id.TVmasinfo);
            background = (ImageView) itemMap.get(R.id.background);
            popmenu = (ImageButton) itemMap.get(R.id.IBpopupmenu);
        }

        final Citas item = getItem(position);


        Cita.setText(item.cita);
        holder.position = position;

        // matches("") is true only for an empty string, so an empty field shows the no_indicado
        // text instead of blank space.
        descripcion.setText(!item.descripcion.matches("") ? item.descripcion : context.getResources().getString(R.string.no_indicado));
        idcita.setText(String.valueOf(item.idCitas));
        lugar.setText(!item.entidad.matches("") ? item.entidad : context.getResources().getString(R.string.no_indicado));
        medico.setText(!item.medico.matches("") ? item.medico : context.getResources().getString(R.string.no_indicado));

        // tiempo_alarma is read as epoch milliseconds and shown as day-month-year followed by
        // 24-hour time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.tiempo_alarma);
        Date date = cal.getTime();
        SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        String reciente = df3.format(date.getTime());

        masInfo.setText(reciente);
        // Rows with an image load it from ruta_imagen through LoadImage; the others get the fixed
        // placeholder drawable.
        if (item.imagen) {
            new LoadImage(position, imgcita, holder).execute(item.ruta_imagen);
        } else {
            imgcita.setImageDrawable(context.getResources().getDrawable(R.drawable.place_holder_cita));
        }

        // A new listener is attached on every getView call, so it always captures the item and
        // position now shown in this row, even when the row view is recycled.
        popmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PopupMenu exists only from HONEYCOMB on; older devices take the dialog path in
                // SelOpcion.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    PopupMenu popup = new PopupMenu(context, popmenu);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater()
                            .inflate(R.menu.popupmenucita, popup.getMenu());

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        // This overload takes the ActionBarSherlock MenuItem and is not part of
                        // PopupMenu's listener interface; only the android.view.MenuItem version
                        // below receives the clicks.
                        public boolean onMenuItemClick(MenuItem itemPop) {
                            return true;
                        }

                        public boolean onMenuItemClick(android.view.MenuItem itemPop) {

                            // Stays true for the three known menu ids, so the click is reported as
                            // handled; any other id returns false.
                            boolean Ejecutado = true;

                            switch (itemPop.getItemId()) {
                                case R.id.editar:
                                    Intent cargar = new Intent(context, EditarCitas.class);
                                    cargar.putExtra("id", String.valueOf(item.idCitas));
                                    context.startActivity(cargar);
                                    break;

                                case R.id.eliminar:
                                    borrarCita(item.idCitas, position);
                                    break;
                                case R.id.desactivar:
                                    BDMyPills bd = new BDMyPills(context);
                                    // ActivarCitas receives the action code 1 followed by the
                                    // appointment id, while the delete path passes 3 and the id.
                                    Integer id[] = new Integer[]{1, null};
                                    System.out.println("R id recordatorio: " + item.idCitas);
                                    id[1] = item.idCitas;

                                    // item is the same object as items.get(position), so toggle it once
                                    item.estado = !item.estado;
                                    // The flipped state is written to the database before
                                    // ActivarCitas starts.
                                    bd.ActualizarCita(item);

                                    task = new ActivarCitas(context);
                                    task.execute(id);
                                    bd.close();

                                    // Redraws the rows so the changed estado is shown.
                                    notifyDataSetChanged();
                                    break;
                                default:
                                    Ejecutado = false;
                                    break;
                            }
                            return Ejecutado;
                        }
                    });

                    popup.show(); //showing popup menu

                } else {
                    // Same edit, delete and toggle choices as the popup, shown as a list dialog.
                    SelOpcion(item.idCitas, position);
                }

            }
        });

        // Selected positions show the background overlay; all others hide it but keep its space in
        // the layout.
        background.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.INVISIBLE);

// Apis < 16 do not include the setBackground method in views
        final int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground exists only from JELLY_BEAN (API 16), so older versions use the
        // setBackgroundDrawable call.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_item_selector));
        } else {
            v.setBackground(context.getResources().getDrawable(R.drawable.bg_item_selector));
        }

        return v;
    }

    /**
     * Flips one position: an unselected position 2 becomes stored as true, and a second call
     * deletes it again; each call redraws the list.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Marks the given position as selected whatever its current state, then redraws through
     * selectView.
     */
    public void Selectionall(int position) {
        selectView(position, true);
    }


    // Remove selection after unchecked
    public void removeSelection() {
        // Replaces the array instead of clearing it, so a reference taken earlier from
        // getSelectedIds keeps the old selections.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Returns its argument unchanged.
     */
    public int getPosition(int position) {
        return position;
    }

    // If item is checked then add it to the collection else remove
    public void selectView(int position, boolean value) {
        // Storing only true values keeps getSelectedCount equal to the number of selected
        // positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    // Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        // Returns the live array rather than a copy; later selectView calls change it, until
        // removeSelection swaps in a new one.
        return mSelectedItemsIds;
    }



    /**
     * Doubles the factor while both halved sides, divided by it, stay above the request. Example:
     * a 1000x800 image and a 100x100 request give halves 500 and 400; factor 2 passes (250, 200),
     * factor 4 fails since 400/4 is not above 100, so 4 is returned and the image decodes at
     * 250x200. Images already within the request get 1.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String Path,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the second
        // decodes for real using the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(Path, options);
    }


    /**
     * Asks for confirmation first and does nothing until the positive button is pressed; the
     * dialog cannot be dismissed with the back key.
     */
    private void borrarCita(final int id, final int pos){
        final BDMyPills medi = new BDMyPills(context);
        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(context);

        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
        dialogEliminar.setTitle(context.getResources().getString(R.string.titEliminarCita));
        dialogEliminar.setMessage(context.getResources().getString(R.string.msgEliminarCita));

        dialogEliminar.setCancelable(false);

        dialogEliminar.setPositiveButton(context.getResources().getString(R.string.dialog_btn_si_medicamentos), new android.content.DialogInterface.OnClickListener() {

            public void onClick(final android.content.DialogInterface dialog, int boton) {

                task = new ActivarCitas(context);
                // On confirmation, ActivarCitas runs with code 3 and the id, then the row is
                // deleted from the database and removed from the list at the position captured
                // when the menu was built.
                task.execute(3, id);

                medi.deleteCitas(id);

                items.remove(pos);
                notifyDataSetChanged();
                // The context must be an ActividadCitas for this cast to succeed.
                AppMsg.makeText((ActividadCitas) context, R.string.cita_eliminar_confirmacion,
                        AppMsg.STYLE_INFO).show();
            }
        });

        // A null listener means "no" only closes the dialog.
        dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);

        dialogEliminar.show();
    }

    /**
     * The order of opciones defines the which values below: 0 edits, 1 deletes, 2 flips estado.
     */
    public void SelOpcion(final int id, final int position) {

        final CharSequence[] opciones = {
                context.getResources().getString(R.string.menu_editar),
                context.getResources().getString(R.string.menu_eliminar),
                context.getResources().getString(R.string.OpActivarDesactivar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.sel_op));
        builder.setItems(opciones, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // the user clicked on opciones[which]
                System.out.println("Which: " + which);

                final BDMyPills bd;

                bd = new BDMyPills(context);
                System.out.println("ID = " + id);

                // The appointment is reloaded from the database by id, so edit and delete use the
                // stored idCitas rather than the list copy.
                Citas citas = bd.ObtenerCita(id);

                switch (which) {
                    case 0:
                        //EDITAR CITA
                        Intent cargar = new Intent(context, EditarCitas.class);
                        cargar.putExtra("id", String.valueOf(citas.idCitas));
                        context.startActivity(cargar);
                        bd.close();
                        break;

                    case 1:
                        // ELIMINAR CITA
                        borrarCita(citas.idCitas, position);
                        bd.close();
                        break;
                    case 2:
                        // As in the popup path, ActivarCitas receives code 1 and the appointment
                        // id.
                        Integer da[] = new Integer[]{1, null};
                        System.out.println("R id recordatorio: " + citas.idCitas);
                        da[1] = citas.idCitas;

                        // Both the database copy and the list item are flipped, because they are
                        // separate objects and each must show the new state.
                        citas.estado = !citas.estado;
                        items.get(position).estado = !items.get(position).estado;
                        // The database copy is saved before ActivarCitas is started.
                        bd.ActualizarCita(citas);

                        task = new ActivarCitas(context);
                        task.execute(da);
                        bd.close();
                        bd.close();
                        break;
                    default:
                        bd.close();
                        break;
                }
            }
        });
        builder.show();


    }

}
