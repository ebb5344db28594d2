/*
 * Binds a list of reminder records to list rows and handles each row's actions (toggle active,
 * edit, delete, toggle exception). getView inflates or reuses a row, looks up its child views
 * through a per-row cache, and fills them from the record at that position, including weekdays,
 * interval, last time and treatment count. The row's menu button opens a PopupMenu on Android 3.0
 * and later, or a list dialog through SelOpcion on older versions. Both paths write changes to the
 * BDMyPills database, start an alarm task for the reminder id and call notifyDataSetChanged to
 * redraw. A position-keyed selection set drives each row's background overlay.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptadorItemRec extends BaseAdapter {

	/**
	 * Maps each inflated row view to its child views keyed by resource id, so findViewById runs
	 * only once per row instance; entries are never removed.
	 */
	private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();
	private final Context context;
	private final List<Recordatorios> items;
	/**
	 * Holds only selected positions with value true, because selectView deletes a key instead of
	 * storing false.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	ActivarAlarmas task;
	UnSetAlarm unset;

	public AdaptadorItemRec(Context context, List<Recordatorios> items) {
		this.context = context;
		this.items = items;
		mSelectedItemsIds = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Recordatorios getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the record's hashCode, not its id_rec.
		return getItem(position).hashCode();
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// reuse views
		final ViewHolder holder;
		// A null convertView means the row is being built for the first time, so it is inflated
		// and gets a new ViewHolder as its tag; reused rows read the holder back from the tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_layout, parent, false);
			holder = new ViewHolder();

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Map<Integer, View> itemMap = cache.get(view);
		TextView titulorec, dias, frecuencia, inforec, trat;
		TextView estado;
		TextView idrec;
		ImageView imgrec, background;
		ImageButton popupmenu;

		// No cache entry means this row view has not been seen before, so its children are looked
		// up and stored; later calls with the same view read them from the map.
		if (itemMap == null) {
			itemMap = new HashMap<Integer, View>();

			titulorec = (TextView) view.findViewById(R.id.TVmedicamento);
			dias = (TextView) view.findViewById(R.id.TVlaboratorio);
			frecuencia = (TextView) view.findViewById(R.id.TVdosis);
			estado = (TextView) view.findViewById(R.id.TVrazon);
			idrec = (TextView) view.findViewById(R.id.invicibleID);
			inforec = (TextView) view.findViewById(R.id.TVmasinfo);
			imgrec = (ImageView) view.findViewById(R.id.IVplaceholder);
			popupmenu = (ImageButton) view.findViewById(R.id.IBpopupmenu);
			background = (ImageView) view.findViewById(R.id.background);
			trat = (TextView) view.findViewById(R.id.TVfaltantes);

			itemMap.put(R.id.TVmedicamento, titulorec);
			itemMap.put(R.id.invicibleID, idrec);
			itemMap.put(R.id.TVmasinfo, inforec);
			itemMap.put(R.id.IVplaceholder, imgrec);
			itemMap.put(R.id.TVlaboratorio, dias);
			itemMap.put(R.id.TVdosis, frecuencia);
			itemMap.put(R.id.TVrazon, estado);
			itemMap.put(R.id.IBpopupmenu, popupmenu);
			itemMap.put(R.id.background, background);
			itemMap.put(R.id.TVfaltantes, trat);
			cache.put(view, itemMap);
		} else {
			titulorec = (TextView) itemMap.get(R.id.TVmedicamento);
			dias = (TextView) itemMap.get(R.id.TVlaboratorio);
			frecuencia = (TextView) itemMap.get(R.id.TVdosis);
			estado = (TextView) itemMap.get(R.id.TVrazon);
			idrec = (TextView) itemMap.get(R.id.invicibleID);
			inforec = (TextView) itemMap.get(R.id.TVmasinfo);
			imgrec = (ImageView) itemMap.get(R.id.IVplaceholder);
			popupmenu = (ImageButton) itemMap.get(R.id.IBpopupmenu);
			background = (ImageView) itemMap.get(R.id.background);
			trat = (TextView) itemMap.get(R.id.TVfaltantes);
		}

		final Recordatorios item = getItem(position);
		holder.position = position;

		idrec.setText(String.valueOf(item.id_rec));
		titulorec.setText(item.med);

		// Types other than "HE" (compared case-insensitively) list their weekdays; "HE" shows the
		// hora_esp label instead.
		if (!item.tipo.equalsIgnoreCase("HE")) {

			// The Monday branch either starts the text or clears it, which drops any weekday text
			// left over from a reused row; each later day appends its label.
			if (item.lunes == true) {
				dias.setText(context.getResources().getString(R.string.lblLun)
						+ ", ");
			} else {
				dias.setText("");
			}

			if (item.martes == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblMar)
						+ ", ");
			}

			if (item.miercoles == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblMie)
						+ ", ");
			}

			if (item.jueves == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblJue)
						+ ", ");
			}

			if (item.viernes == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblVie)
						+ ", ");
			}

			if (item.sabado == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblSab)
						+ ", ");
			}

			// Sunday is appended without a trailing separator, so a list ending on another day
			// keeps its final ", ".
			if (item.domingo == true) {
				dias.setText(dias.getText().toString()
						+ context.getResources().getString(R.string.lblDom));
			}

			// When all seven days are set, the built list is replaced with the single "every day"
			// label.
			if (item.lunes && item.martes && item.miercoles && item.jueves
					&& item.viernes && item.sabado && item.domingo == true) {
				dias.setText(context.getResources().getString(R.string.todos_dias));
			}

		} else {
			dias.setText(context.getResources().getString(R.string.hora_esp));
		}

		// Conversion intervalo de recordatorio de milisegundos a hr:min
		long frecuencia_hora = (item.intervalo / (1000 * 60 * 60));
		// The remainder after whole hours is turned into minutes; for example 5,400,000 ms gives 1
		// hour and 1,800,000 ms left, which is 30 minutes.
		long frecuencia_minuto = (item.intervalo % (1000 * 60 * 60) / (1000 * 60));

		frecuencia.setText(context.getResources().getString(R.string.detCada)
				+ " ");

		// Hours and minutes are appended only when non-zero, so an interval under one minute, such
		// as 30,000 ms, leaves just the "every" prefix.
		if (frecuencia_hora > 0) {

			frecuencia.setText(frecuencia.getText()
					+ String.valueOf(frecuencia_hora) + " "
					+ context.getResources().getString(R.string.hr) + " ");
		}

		if (frecuencia_minuto > 0) {

			frecuencia.setText(frecuencia.getText()
					+ String.valueOf(frecuencia_minuto) + " "
					+ context.getResources().getString(R.string.min) + " ");
		}

		// Si el intervalo es 0
		if (item.intervalo == 0) {
			frecuencia.setText(context.getResources().getString(
					R.string.no_frecuencia));
		}

		if (item.estado == true) {
			estado.setText(context.getResources().getString(R.string.activado));
		} else {
			estado.setText(context.getResources()
					.getString(R.string.desactivado));
		}
		// The date is formatted as day-month-year and 24-hour time; it is shown only when reciente
		// is positive, otherwise the "none" label is used.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(item.reciente);
		java.util.Date date = cal.getTime();
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		String reciente = df3.format(date.getTime());

		if (item.reciente > 0) {
			inforec.setText(reciente);

		} else {
			inforec.setText(context.getResources().getString(R.string.ninguno));
		}
		if (item.tratamiento) {
			// Shows cant_tratamiento minus restantes while restantes is below it, for example 10
			// and 3 shows 7; otherwise it shows the treatment-finished label.
			if (item.restantes < item.cant_tratamiento) {
				trat.setText(String.valueOf(item.cant_tratamiento
						- item.restantes));
			} else {
				trat.setText(context.getResources().getString(
						R.string.TratamientoFinalizado));
			}

		} else {
			trat.setText(context.getResources().getString(
					R.string.SinTratamiento));
		}

		idrec.setText(String.valueOf(item.id_rec));

		final ImageButton button = popupmenu;
		// The listener captures this row's position and item, so it acts on the record that was
		// bound when the row was last drawn.
		popupmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PopupMenu exists from API 11 (Honeycomb); older devices get the SelOpcion list
				// dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					//Seccion para lanzar el PopUpMenu en Android 3 o superior
					PopupMenu popup = new PopupMenu(context, button);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.popup_menu, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						// PopupMenu.OnMenuItemClickListener declares only the
						// android.view.MenuItem form, so this overload taking the
						// ActionBarSherlock MenuItem is not called through the listener and only
						// logs the id.
						public boolean onMenuItemClick(MenuItem itemPop) {
							switch (itemPop.getItemId()) {
							case R.id.desactivar:
								System.out.println("ID = " + item.id_rec);
								break;
							default:
								break;
							}
							return true;
						}

						@Override
						public boolean onMenuItemClick(android.view.MenuItem itemPop) {
							Integer[] id_alarma_array = null; // Variable para manejar el id del recordatorio
							BDMyPills bd = new BDMyPills(context);
							System.out.println("ID = " + item.id_rec);
							id_alarma_array = new Integer[1];
							id_alarma_array[0] = item.id_rec;

							switch (itemPop.getItemId()) {

							case R.id.editar:

								// iniciar activity editar
								Intent cargar = new Intent(context,
										EditarRecordatorio.class);
								// EditarRecordatorio receives the reminder id as a String extra
								// under the key "id".
								cargar.putExtra("id",
										String.valueOf(item.id_rec));
								context.startActivity(cargar);
								bd.close();
								return true;
							// Flips the active flag in memory, saves the record, runs
							// ActivarAlarmas for its id, then redraws so the status text updates.
							case R.id.desactivar:
								// Activar o desactivar el recordatorio
								if (item.estado == true) {
									item.estado = false;
									items.get(position).estado = false;

								} else {
									item.estado = true;
									items.get(position).estado = true;

								}

								bd.ActualizarRecordatorios(item);

								task = new ActivarAlarmas(context);
								task.execute(id_alarma_array);
								notifyDataSetChanged();

								bd.close();
								return true;

							case R.id.eliminar:

								// Borrar el recordatorio seleccionado
								borrarRec(item.id_rec, position);
								bd.close();
								return true;

							// Flips the exception flag the same way, but runs ExcepcionAlarmas for
							// the id.
							case R.id.execepcion:

								// Activar o desactivar la excepcion
								if (item.excepcion == true) {
									item.excepcion = false;
									items.get(position).excepcion = false;

								} else {
									item.excepcion = true;
									items.get(position).excepcion = true;
								}

								bd.ActualizarRecordatorios(item);

								ExcepcionAlarmas task = new ExcepcionAlarmas(
										context);
								task.execute(id_alarma_array);
								notifyDataSetChanged();

								bd.close();

								return true;

							default:
								return false;

							}
						}
					});

					popup.show();
				} else {
					SelOpcion(item.id_rec, position);
				}
			}

		});
		// The photo is decoded off the UI thread by LoadImage when the record has one; otherwise
		// the placeholder is set immediately.
		handleBigCameraPhoto(position, imgrec, holder);

		// A visible overlay marks a selected row; unselected rows hide it so a reused view does
		// not keep an old selection.
		if (mSelectedItemsIds.get(position)) {

			background.setVisibility(View.VISIBLE);
		} else {

			background.setVisibility(View.INVISIBLE);
		}

		int sdk = android.os.Build.VERSION.SDK_INT;
		// View.setBackground was added in API 16 (Jelly Bean), so older versions use
		// setBackgroundDrawable with the same selector.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {

			view.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_item_selector));

		} else {
			view.setBackground(context.getResources().getDrawable(
					R.drawable.bg_item_selector));

		}

		return view;
	}

	/**
	 * Selecting a position adds it with true and deselecting deletes it, so getSelectedCount,
	 * which returns the array size, equals the number of selected rows.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void Selectionall(int position) {
		selectView(position, true);
	}

	public void removeSelection() {
		// Clears every selection by replacing the array, so a reference taken earlier from
		// getSelectedIds keeps the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public int getPosition(int pos) {
		return pos;
	}

	public void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	/**
	 * Returns the live array, not a copy; selection calls made afterwards change what the caller
	 * sees.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation in a non-cancelable dialog; only the positive button deletes the
	 * reminder and its alarm rows, removes it from the list, runs UnSetAlarm for the id and shows
	 * a confirmation message.
	 */
	private void borrarRec(final int id, final int pos) {
		final BDMyPills medi = new BDMyPills(context);

		AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(context);

		dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);

		dialogEliminar.setTitle(context.getResources().getString(
				R.string.titEliminarRecordatorio));

		dialogEliminar.setMessage(context.getResources().getString(
				R.string.msgEliminarRecordatorio));

		dialogEliminar.setCancelable(false);

		dialogEliminar.setPositiveButton(context.getResources().getString(
				R.string.dialog_btn_si_medicamentos),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int boton) {

						medi.deleteRecordatorio(id);
						medi.DeletealarmasEspFreIdrec(id);
						items.remove(pos);

						unset = new UnSetAlarm(context);
						unset.execute(id);
						notifyDataSetChanged();

						// The context is cast to ActividadRecordatorios, so this adapter must be
						// created with that activity as its context.
						AppMsg.makeText(
								(ActividadRecordatorios) context,
								context.getResources().getString(
										R.string.recordatorio_eliminar_confirmacion),
								AppMsg.STYLE_INFO).show();

					}
				});

		dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos,
				null);

		dialogEliminar.show();

		medi.close();

	}

	private void handleBigCameraPhoto(int position, ImageView imgrec,
			ViewHolder holder) {
		if (items.get(position).foto) {
			new LoadImage(position, imgrec, holder)
					.execute(items.get(position).ruta_foto);
		} else {
			imgrec.setImageResource(R.drawable.place_holder_rec);
		}
	}

	/**
	 * Doubles the sample size while both half-dimensions divided by it stay above the requested
	 * size. For 2000x1500 and 100x100, halves are 1000x750; sizes 1, 2 and 4 pass and become 8,
	 * then 93 is not above 100, so 8 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String Path, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds into options; the second decode, with
		// inJustDecodeBounds turned off, returns the bitmap scaled by the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(Path, options);
	}
	
	/**
	 * Offers the same four actions as the popup menu; item order 0 to 3 is toggle active, edit,
	 * delete and toggle exception, and the switch below depends on that order.
	 */
	public void SelOpcion(final int id, final int position) {

		final CharSequence[] opciones = {
				context.getResources().getString(R.string.OpActivarDesactivar),
                context.getResources().getString(R.string.menu_editar),
				context.getResources().getString(R.string.menu_eliminar),
				context.getResources().getString(R.string.lblexcepciones)
                };

		//Selector de opciones
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getResources().getString(R.string.sel_op));
		builder.setItems(opciones, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				System.out.println("Which: " + which);
				Integer[] id_alarma_array = null;
				BDMyPills bd = new BDMyPills(context);
				System.out.println("ID = " + id);
				id_alarma_array = new Integer[1];
				id_alarma_array[0] = id;

				// The record is reloaded from the database by id, and that copy is the one changed
				// and saved, while the list entry at position is updated to match.
				Recordatorios recordatorios = bd.ObtenerRecordatorio(id);
				switch (which) {
				case 0:

					// Activar o desactivar el recordatorio
					if (recordatorios.estado == true) {
						recordatorios.estado = false;
						items.get(position).estado = false;

					} else {
						recordatorios.estado = true;
						items.get(position).estado = true;
					}

					bd.ActualizarRecordatorios(recordatorios);

					task = new ActivarAlarmas(context);
					task.execute(id_alarma_array);
					notifyDataSetChanged();

					bd.close();

					break;
				case 1:

					// iniciar activity editar
					Intent cargar = new Intent(context,
							EditarRecordatorio.class);
					cargar.putExtra("id", String.valueOf(recordatorios.id_rec));
					context.startActivity(cargar);
					bd.close();

					break;
				case 2:
					borrarRec(recordatorios.id_rec, position);
					bd.close();
					break;
				case 3:
					// Activar o desactivar la excepcion
					if (recordatorios.excepcion == true) {
						recordatorios.excepcion = false;
						items.get(position).excepcion = false;

					} else {
						recordatorios.excepcion = true;
						items.get(position).excepcion = true;
					}

					bd.ActualizarRecordatorios(recordatorios);

					ExcepcionAlarmas task = new ExcepcionAlarmas(
							context);
					task.execute(id_alarma_array);
					notifyDataSetChanged();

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
