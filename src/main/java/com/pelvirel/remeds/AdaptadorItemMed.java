/*
 * Binds a list of Medicamentos to rows built from item_layout_med, filling text fields, an image
 * and a creation time for each entry. Child views are found once per row view and kept in a map,
 * so recycled rows skip findViewById. Row selection is tracked by list position, drives the
 * visibility of each row's highlight image, and every change calls notifyDataSetChanged. Each
 * row's menu button offers edit and delete: a PopupMenu on Honeycomb and later, or the SelOpcion
 * list dialog before that. Both paths lead to borrar, which asks for confirmation before changing
 * the database, the list and any alarms.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptadorItemMed extends BaseAdapter {
    /**
     * Kept by reference, so the item that borrar removes also disappears from the caller's list.
     */
    private final List<Medicamentos> items;
    private final Context context;
    /**
     * Keyed by the row view itself, with each inner map going from a layout id to its child view;
     * each distinct row view adds one entry.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();
    /*Se mantiene un registro de los items seleccionados*/
    private SparseBooleanArray mSelectedItemsIds;

    /*Constructor con los parametros de contexto y lista de items*/
    public AdaptadorItemMed(Context context, List<Medicamentos> items) {
        this.context  = context;
        this.items    = items;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    /*Retorna la cantidad de elementos que se mostraran en la lista*/
    public int getCount() {
        return items.size();
    }

    /*Obtiene los datos que se mostraran en la lista*/
    public Medicamentos getItem(int position) {
        return items.get(position);
    }

    /*Devuelve el id del item*/
    public long getItemId(int position) {
        // The id comes from the item's hashCode, not from its database id.
        return getItem(position).hashCode();
    }
    /*Aqui vamos a "inflar" los datos en las views*/
    @SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Obtenemos el item actual
        View view = convertView;
        final Medicamentos item = getItem(position);
        ViewHolder holder;
        // A ViewHolder is created only when a row is inflated and is stored as the view's tag, so
        // a recycled view brings back the same holder.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  inflater.inflate(R.layout.item_layout_med, parent, false);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageView imgmed;
        TextView titulomed;
        TextView idmed;
        TextView laboratorio;
        TextView dosis;
        TextView razon;
        TextView creado;
        ImageView background;
        ImageButton popmenu;
        RelativeLayout main;

        // A miss means this row view has not been bound before, so its children are looked up once
        // and stored for later binds.
        Map<Integer, View> itemMap = cache.get(view);
        if (itemMap == null) {
            itemMap = new HashMap<Integer, View>();

            imgmed           = (ImageView) view.findViewById(R.id.IVplaceholder);
            titulomed        = (TextView) view.findViewById(R.id.TVmedicamento);
            idmed            = (TextView) view.findViewById(R.id.invicibleID);
            laboratorio      = (TextView) view.findViewById(R.id.TVlaboratorio);
            dosis            = (TextView) view.findViewById(R.id.TVdosis);
            razon            = (TextView) view.findViewById(R.id.TVrazon);
            creado           = (TextView) view.findViewById(R.id.TVmasinfo);
            background       = (ImageView) view.findViewById(R.id.background);
            popmenu          = (ImageButton) view.findViewById(R.id.IBpopupmenu);
            main             = (RelativeLayout) view.findViewById(R.id.selector);

            itemMap.put(R.id.IVplaceholder, imgmed);
            itemMap.put(R.id.TVmedicamento, titulomed);
            itemMap.put(R.id.invicibleID, idmed);
            itemMap.put(R.id.TVlaboratorio, laboratorio);
            itemMap.put(R.id.TVdosis, dosis);
            itemMap.put(R.id.TVrazon, razon);
            itemMap.put(R.id.TVmasinfo, creado);
            itemMap.put(R.id.background, background);
            itemMap.put(R.id.IBpopupmenu, popmenu);
            itemMap.put(R.id.selector, main);

            cache.put(view, itemMap);
        } else {
            imgmed      =    (ImageView) itemMap.get(R.id.IVplaceholder);
            titulomed   =     (TextView) itemMap.get(R.id.TVmedicamento);
            idmed       =     (TextView) itemMap.get(R.id.invicibleID);
            laboratorio =     (TextView) itemMap.get(R.id.TVlaboratorio);
            dosis       =     (TextView) itemMap.get(R.id.TVdosis);
            razon       =     (TextView) itemMap.get(R.id.TVrazon);
            creado      =     (TextView) itemMap.get(R.id.TVmasinfo);
            background  =    (ImageView) itemMap.get(R.id.background);
            popmenu     =  (ImageButton) itemMap.get(R.id.IBpopupmenu);
            RelativeLayout layout = (RelativeLayout) itemMap.get(R.id.selector);
        }

        // The holder records the position now shown, and both are passed to LoadImage when it
        // loads this row's picture.
        holder.position = position;
        // With an image, the picture at ruta_image is loaded asynchronously; without one, the
        // placeholder drawable is set right away.
        if(item.image)
            new LoadImage(position, imgmed, holder).execute(item.ruta_image);
        else
            imgmed.setImageDrawable(context.getResources().getDrawable(R.drawable.place_holder_med));
        titulomed.setText(item.nombre);
        // Empty fields show the "no indicado" text; matches("") succeeds only for an empty string,
        // so the checks below work the same way as this one.
        if(!item.laboratorio.equalsIgnoreCase(""))
            laboratorio.setText(item.laboratorio);
        else
            laboratorio.setText(context.getResources().getString(R.string.no_indicado));
        idmed.setText(String.valueOf(item.id));
        if(!item.dosis.matches(""))
            dosis.setText(item.dosis);
        else
            dosis.setText(context.getResources().getString(R.string.no_indicado));
        if(!item.info.matches(""))
            razon.setText(item.info);
        else
            razon.setText(context.getResources().getString(R.string.no_indicado));
        // hora_creacion holds epoch milliseconds and is shown as dd-MM-yyyy HH:mm in the default
        // time zone, while a value of zero or less shows the "no registrado" text.
        if(item.hora_creacion > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.hora_creacion);
            Date date = cal.getTime();
            SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String reciente = df3.format(date.getTime());

            creado.setText(reciente);
        }else
            creado.setText(context.getResources().getString(R.string.noregistrado));
        // The listener is set again on every bind and replaces the old one, so a recycled row's
        // button acts on the current item and position.
        final ImageButton button = popmenu;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PopupMenu needs API 11, so older devices get the SelOpcion list dialog with the
                // same two actions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    PopupMenu popup = new PopupMenu(context, button);
                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.popupmenumed, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            // The method returns true only for the editar and eliminar entries, so
                            // any other menu id is reported as not handled.
                            boolean ejecutado = false;
                            BDMyPills bd = new BDMyPills(context);
                            System.out.println("ID = " + item.id);
                            Integer[] idmed = { item.id };
                            switch (item1.getItemId()) {
                                case R.id.editar: {
                                    Intent cargar = new Intent(context, EditarMedicamento.class);
                                    // The medicine id is sent to EditarMedicamento as a String
                                    // extra under the key "id".
                                    cargar.putExtra("id", String.valueOf(item.id));
                                    context.startActivity(cargar);
                                    bd.close();
                                    ejecutado = true;
                                }
                                break;

                                case R.id.eliminar: {
                                    ejecutado = true;
                                    // borrar only opens a confirmation dialog, so nothing is
                                    // deleted until the user accepts it.
                                    borrar(item.id, position);
                                    bd.close();
                                }
                                break;
                            }
                            return ejecutado;
                        }
                    });
                    popup.show();
                }else
                    SelOpcion(item.id, position);
            }
        });
        // INVISIBLE rather than GONE keeps the highlight's layout space, so rows do not change
        // size when selected.
        if (mSelectedItemsIds.get(position))
            background.setVisibility(View.VISIBLE);
        else
            background.setVisibility(View.INVISIBLE);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable with the same selector.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_item_selector));
        else
            view.setBackground(context.getResources().getDrawable(R.drawable.bg_item_selector));
        return view;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /*Calculamos el factor de escala de una imagen de acuerdo al alto y ancho del objeto que la contendra*/
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        /*Verificamos las dimensiones del bitmap sin realmente decodificarlo*/
        int height = options.outHeight;
        int width  = options.outWidth;
        // A value of 1 means full size, and the loop only doubles it, so the result is always a
        // power of two.
        int inSampleSize = 1;
        // Example: a 4000x3000 image for 500x500 gives halves of 2000 and 1500. The factor becomes
        // 2 because 1500 and 2000 exceed 500, then 4 because 750 and 1000 still do, and it stops
        // at 4 because 375 is not above 500. The decoded bitmap is 1000x750, so both sides stay at
        // or above the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth  = width / 2;
            /*Calculamos el mayor factor de escala de acuerdo a las dimensiones definidas*/
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        // If the image already fits within the requested size, 1 is returned unchanged.
        return inSampleSize;
    }

    /*Para facilitar la decodificacion de imagenes usaremos el metodo calculateInSampleSize*/
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        /*Vaerificamos las dimensiones sin cargar el mapa de bits en memoria*/
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels, so the size is known before the real decode.
        options.inJustDecodeBounds = true;
        // The second decode uses the computed inSampleSize; decodeFile returns null when the path
        // cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        /*Calculamos la cantidad de escala que obtendria el contenedor*/
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        /*Establecemos la bandera inJustDecodeBounds a false para decodificar el mapa de bits*/
        options.inJustDecodeBounds = false;
        /*Decodificamos el mapa de bits con las dimensiones inSampleSize*/
        return BitmapFactory.decodeFile(path, options);
    }
    //FUNCIONALIDAD DE LOS ITEMS
    public void toggleSelection(int position) {
        // Flips the stored state; an absent key reads as false, so the first toggle selects the
        // row.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Always sets the position to selected and never clears it.
     */
    public void Selectionall(int position) {
        selectView(position, true);
    }

    public void removeSelection() {
        // A new array is created, so any reference obtained earlier from getSelectedIds keeps the
        // old selections.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getPosition(int position) {
        // Returns its argument unchanged.
        return position;
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Each change redraws the list, so getView updates the highlight visibility.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // The live array is returned, not a copy, so changes made by the caller alter the
        // adapter's selection.
        return mSelectedItemsIds;
    }

    
    /**
     * Deletes the medicine only after the user accepts the dialog. The steps are: cancel its
     * reminder alarms, remove its reminders and then the medicine from the database, remove the
     * row, show a confirmation message and refresh the list.
     */
    private void borrar(final int id, final int position) {
        final BDMyPills medi = new BDMyPills(context);
        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(context);
        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert); // ICONO DE
        // ALERTA
        dialogEliminar.setTitle(context.getResources().getString(R.string.titEliminarMedicamento));
        // EL TITULO DEL MENSAJE DE ALERTA
        dialogEliminar.setMessage(context.getResources().getString(R.string.msgEliminarMedicamento));
        // Not cancelable, so the dialog closes only through its two buttons.
        dialogEliminar.setCancelable(false);
        dialogEliminar.setPositiveButton(context.getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int boton) {
                List<Recordatorios> recordatorios = new ArrayList<Recordatorios>();
                recordatorios.addAll(medi.getFiltrarRecordatorioIDMed(id));
                // UnSetAlarm runs only when the medicine has reminders, and it receives all of
                // their id_rec values at once.
                if(recordatorios.size() > 0){
                    Integer[] idrec = new Integer[recordatorios.size()];
                    for(int i=0; i< recordatorios.size(); i++)
                        idrec[i] = recordatorios.get(i).id_rec;
                    UnSetAlarm unset = new UnSetAlarm(context);
                    unset.execute(idrec);
                }
                // Reminders are deleted before the medicine they belong to.
                medi.deleteRecordatorioIDMed(id);
                medi.deleteMedicamento(id);
                // position is an int, so this removes by index: the row at the position captured
                // when the menu was bound.
                items.remove(position);
                // AppMsg needs the context cast to Actividad_medicamentos, so this adapter must be
                // created with that activity, or the cast throws ClassCastException.
                AppMsg.makeText((Actividad_medicamentos) context, R.string.medicamento_eliminar_confirmacion, AppMsg.STYLE_INFO).show();
                notifyDataSetChanged();
            }
        });
        // A null listener makes the No button simply close the dialog.
        dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
        dialogEliminar.show();
        medi.close();
    }

    /**
     * Fallback menu for devices without PopupMenu; which gives the index of the chosen entry in
     * opciones, so 0 means edit and 1 means delete.
     */
    public void SelOpcion(final int id, final int position ) {
        final CharSequence[] opciones = { context.getResources().getString(R.string.menu_editar),
                context.getResources().getString(R.string.menu_eliminar) };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.sel_op));
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                System.out.println("Which: " + which);
                BDMyPills bd = new BDMyPills(context);
                System.out.println("ID = " + id);
                Integer[] idmed = { id };
                switch (which) {
                    case 0: {
                        Intent cargar = new Intent(context, EditarMedicamento.class);
                        cargar.putExtra("id", String.valueOf(id));
                        context.startActivity(cargar);
                        bd.close();
                    }
                    break;
                    case 1: {
                        borrar(id, position);
                        bd.close();
                    }
                    break;
                    // Any other index only closes the database helper.
                    default: {
                        bd.close();
                    }
                    break;
                }
            }
        });
        builder.show();
    }
}
