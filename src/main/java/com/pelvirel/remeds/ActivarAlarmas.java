/*
 * Runs off the UI thread behind a progress dialog and, for each reminder id passed, stops or
 * resumes that reminder's future alarms according to the reminder's estado. Stopping marks each
 * future alarm D in the database and cancels its broadcast. Resuming brings D alarms back to P and
 * reschedules them, unless the sleep-mode preference puts them inside the nightly window, in which
 * case they become MD. Alarms are matched to their broadcasts through ActivarNotificacion2 and the
 * request code alarma.id, which scheduling and cancelling must keep identical.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

public class ActivarAlarmas extends AsyncTask<Integer, Void, Void>
{

	private Context mContext;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	ProgressDialog pd = null;
	PendingIntent pendingIntent;

	public ActivarAlarmas(Context context)
	{
		mContext = context;
	}

	@Override
	protected void onPreExecute()
	{
		// mContext must be able to show a dialog, since the dialog opens before the background
		// work starts.
		pd = ProgressDialog.show(
				mContext,
				mContext.getResources().getString(
						R.string.tit_progress_Activar_desactivar_alarmas),
				mContext.getResources().getString(
						R.string.mensaje_progress_Activar_desactivar_alarmas));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Integer... params)
	{

		// Each param is a reminder id; each id gets its own BDMyPills, closed at the end of its
		// iteration.
		for (int j = 0; j < params.length; j++)
		{
			BDMyPills bd = new BDMyPills(mContext);
			List<AlarmasFrecuencias> af = bd
					.consulta(String.valueOf(params[j]));
			Recordatorios r = bd.ObtenerRecordatorio(params[j]);
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);

			// 1 = Detener, 2 = Retomar
			int op = r.estado ? 2 : 1;
			
			// A true estado on the reminder resumes its alarms and a false one stops them.
			if (op == 1) // DETENER
			{
				Intent intentstop = new Intent(mContext,
						ActivarNotificacion2.class);

				long tiempoact = Calendar.getInstance().getTimeInMillis();

				for (int i = 0; i < af.size(); i++)
				{
					// OBTENE OBJETO DE CADA ALARMA PARA CARGAR SUS ID'S
					AlarmasFrecuencias alarma = af.get(i);

					// Only alarms still in the future are marked D and cancelled; past ones keep
					// their state, so a later resume picks up exactly the ones stopped here.
					if (alarma.tiempo > tiempoact)
					{
						alarma.estado = "D";
						bd.updatealarma(alarma);
						// Extras are not needed to cancel, because PendingIntent matching ignores
						// them. The same class and request code alarma.id find the alarm that was set
						// with extras.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(mContext, alarma.id, intentstop, 0);
						alarmManager.cancel(pendingIntent);

					}

				}
				System.out.println("DESACTIVO ALARMAS");

			} else if (op == 2) // RETOMAR
			{
				Calendar c = Calendar.getInstance();

				SharedPreferences preferencias = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				String hora = preferencias.getString("rangoi", "22:00");
				// The window starts today at rangoi (default 22:00); the text must be two integers
				// around a colon, or parsing throws.
				String[] pieces = hora.split(":");
				Calendar cale = Calendar.getInstance();

				cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
						cale.get(Calendar.DATE), Integer.parseInt(pieces[0]),
						Integer.parseInt(pieces[1]), 0);

				// MODO DORMIDO
				long horas = Long.parseLong(preferencias.getString(
						"tiempodormido", "8"));
				long times = horas * Mypills.HOUR;
				// The end is the start plus tiempodormido HOUR units; with the defaults 22:00 and
				// 8, taking HOUR as an hour in milliseconds, it falls at 06:00 the next day.
				long horaf = cale.getTimeInMillis() + times;
				Calendar calefinal = Calendar.getInstance();
				calefinal.setTimeInMillis(horaf);
				System.out.println("Hora Final Original: "
						+ calefinal.getTime());

				// CAPTURO LAS HORAS Y MINUTOS DE LA FECHA FINAL
				int horafinal = calefinal.get(Calendar.HOUR_OF_DAY);
				int minutosfinal = calefinal.get(Calendar.MINUTE);
				System.out.println("HoraFinal: " + horafinal);
				System.out.println("MinutosFinal: " + minutosfinal);
				// INGRESO LAS NUEVAS HORAS A LA FECHA ACTUAL
				calefinal.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
						cale.get(Calendar.DATE), horafinal, minutosfinal, 0);
				System.out.println("Hora Final Modificada: "
						+ calefinal.getTime());

				// By now calefinal holds only the end's hour and minute on today's date, 06:00
				// today in that example and earlier than the 22:00 start, which is how the
				// branches below tell a window over midnight apart.
				long tiempoact = c.getTimeInMillis();

				for (int i = 0; i < af.size(); i++)
				{

					AlarmasFrecuencias alarma = af.get(i);

					// Only alarms stopped earlier (D) that are still in the future are resumed;
					// each is set to P and saved first, and may be turned to MD below.
					if (alarma.estado.equals("D") && alarma.tiempo > tiempoact)
					{
						alarma.estado = "P";
						// The alarm's own reminder, read for its excepcion flag and its
						// tiempo_alerta offset.
						Recordatorios rec = bd.ObtenerRecordatorio(alarma.idrecordatorio);

						bd.updatealarma(alarma);

						Intent myIntent = new Intent(mContext,
								ActivarNotificacion2.class);
						myIntent.putExtra("id", alarma.idrecordatorio);
						myIntent.putExtra("hora", alarma.tiempo);
						myIntent.putExtra("IDALARM", alarma.id);

						// Request code alarma.id ties this alarm to the cancel in DETENER; with
						// flags 0, an existing matching PendingIntent keeps its old extras.
						pendingIntent = PendingIntent.getBroadcast(mContext,
								alarma.id, myIntent, 0);

						// A reminder with excepcion set skips the sleep window and falls to the
						// plain scheduling branch.
						if (preferencias.getBoolean("mododormido", false) && !rec.excepcion)
						{
							// MODO DORMIDO ACTIVADO
							if (preferencias.getBoolean("mododormido", false))
							{
								if (tiempoact < alarma.tiempo)
								{
									// A start after the end means the window wraps midnight (22:00
									// to 06:00), so only alarms between 06:00 and 22:00 today, or
									// on a later day, are scheduled. If start equals end, as
									// with 24 hours, neither branch runs and the alarm stays "P"
									// without being scheduled.
									if (cale.getTimeInMillis() > calefinal
											.getTimeInMillis())
									{
										// The remainder of the alarm's offset from today's start
										// over one DAY places alarms on later days. With 22:00 for
										// 8 hours, an alarm tomorrow at 08:00 is 10 hours past the
										// start and is scheduled, while one tomorrow at 02:00 is 4
										// hours past, not above times, and becomes MD. The +1000
										// lets an alarm up to a second before the start count as
										// inside.
										if ((alarma.tiempo + 1000 < cale
												.getTimeInMillis()
												&& alarma.tiempo > calefinal
														.getTimeInMillis()) || (alarma.tiempo - cale.getTimeInMillis()) % Mypills.DAY > times)
										{
								
											// From KitKat on, set may deliver late, so setExact is
											// used; the trigger is alarma.tiempo minus
											// tiempo_alerta, so it fires that much earlier.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
												alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);

											}else {	
												alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);
											}
											
											System.out.println("ID SET MODO DORMIDO ACTIVADO: "+ alarma.id );
	
										} else
										{
											// An MD alarm stays in the database unscheduled.
											alarma.estado = "MD";
											bd.updatealarma(alarma);
										}
	
									} else if (cale.getTimeInMillis() < calefinal
											.getTimeInMillis())
									{
										// In a window within one day, such as 01:00 for 5 hours,
										// only today's alarms from 00:59:59 to 06:00 are held
										// back; alarms on later days are scheduled even in those
										// hours.
										if (alarma.tiempo + 1000 >= cale
												.getTimeInMillis()
												&& alarma.tiempo <= calefinal
														.getTimeInMillis())
										{
											alarma.estado = "MD";
											bd.updatealarma(alarma);
	
										} else
										{
	
									
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
												alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);

											}else {	
												alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);
											}
											System.out.println("ID SET MODO DORMIDO ACTIVADO: "+ alarma.id );
	
										}
	
									}
								}
							}
							// MODO DORMIDO DESACTIVADO O RECORDATORIO CON EXCEPCION
						} else if (tiempoact < alarma.tiempo)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarma.tiempo - rec.tiempo_alerta, pendingIntent);

							} else {	
								alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.tiempo - rec.tiempo_alerta, pendingIntent);
							}	
							
							System.out.println("ID SET MODE DORMIDO DESACTIVADO: "+ alarma.id);

						}
					}

				}
				System.out.println("ACTIVO ALARMAS");

			}
			if (op == 3) // EXCEPCION
			{
				SharedPreferences preferencias = PreferenceManager
						.getDefaultSharedPreferences(mContext);

				System.out.println("Preferencia Modo DOrmido: "
						+ preferencias.getBoolean("mododormido", false));

				if (preferencias.getBoolean("mododormido", false))
				{

					for (int i = 0; i < af.size(); i++)
					{
						AlarmasFrecuencias alarma = af.get(i);
						Recordatorios rec = bd.ObtenerRecordatorio(alarma.idrecordatorio);
						
						Intent myIntent = new Intent(mContext,
								ActivarNotificacion2.class);
						myIntent.putExtra("id", alarma.idrecordatorio);
						myIntent.putExtra("hora", alarma.tiempo);
						myIntent.putExtra("IDALARM", alarma.id);
						pendingIntent = PendingIntent.getBroadcast(mContext, alarma.id, myIntent, 0);

						if (rec.estado){
							
							System.out.println("Estado Recordatorio: "+ rec.estado);
							if (alarma.estado.equalsIgnoreCase("MD")){
								System.out.println("Estado Alarma: "	+ alarma.estado);
								System.out.println("Id Alarma" + alarma.id);
								System.out.println("ACTIVO EXCEPCION ALARMAS");
								// PENDIENTE
						
									if(System.currentTimeMillis()<alarma.tiempo)
									{
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
											System.out.println("Set");
											alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);

										}else {	
											
											System.out.println("Set");
											alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.tiempo- rec.tiempo_alerta,pendingIntent);
										}
								
										alarma.estado = "P";
										bd.updatealarma(alarma);

									}
								
							}
						}
						
					}

				}

			}
			if (op == 4) // MODO DORMIDO
			{
				Calendar c = Calendar.getInstance();

				SharedPreferences preferencias = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				String hora = preferencias.getString("rangoi", "22:00");
				String[] pieces = hora.split(":");
				Calendar cale = Calendar.getInstance();

				cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
						cale.get(Calendar.DATE), Integer.parseInt(pieces[0]),
						Integer.parseInt(pieces[1]), 0);

				// MODO DORMIDO
				long horas = Long.parseLong(preferencias.getString(
						"tiempodormido", "8"));
				long times = horas * Mypills.HOUR;
				long horaf = cale.getTimeInMillis() + times;
				Calendar calefinal = Calendar.getInstance();
				calefinal.setTimeInMillis(horaf);
				System.out.println("Hora Final Original: "
						+ calefinal.getTime());

				// CAPTURO LAS HORAS Y MINUTOS DE LA FECHA FINAL
				int horafinal = calefinal.get(Calendar.HOUR_OF_DAY);
				int minutosfinal = calefinal.get(Calendar.MINUTE);
				System.out.println("HoraFinal: " + horafinal);
				System.out.println("MinutosFinal: " + minutosfinal);
				// INGRESO LAS NUEVAS HORAS A LA FECHA ACTUAL
				calefinal.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
						cale.get(Calendar.DATE), horafinal, minutosfinal, 0);
				System.out.println("Hora Final Modificada: "
						+ calefinal.getTime());

				long tiempoact = c.getTimeInMillis();

				for (int i = 0; i < af.size(); i++)
				{

					AlarmasFrecuencias alarma = af.get(i);

					if (alarma.tiempo > tiempoact)
					{

						alarma.estado = "P";
						bd.updatealarma(alarma);

						Intent myIntent = new Intent(mContext,
								ActivarNotificacion2.class);
						myIntent.putExtra("id", alarma.idrecordatorio);
						myIntent.putExtra("hora", alarma.tiempo);
						myIntent.putExtra("IDALARM", alarma.id);

						pendingIntent = PendingIntent.getBroadcast(mContext,
								alarma.id, myIntent, 0);

							// MODO DORMIDO ACTIVADO
							if (preferencias.getBoolean("mododormido", false))
							{

								if (tiempoact < alarma.tiempo)
								{
									if (cale.getTimeInMillis() > calefinal
											.getTimeInMillis())
									{
										// In a wrapping window an alarm is inside if it is from
										// the start on and in a night's range by its time of
										// day, or before today's end.
										if ((alarma.tiempo + 1000 >= cale
												.getTimeInMillis() && (alarma.tiempo - cale.getTimeInMillis()) % Mypills.DAY <= times)
												|| alarma.tiempo <= calefinal
														.getTimeInMillis())
										{

											// Cancel matches on the request code alarma.id and the
											// class, so it removes the alarm set earlier with
											// extras.
											alarmManager.cancel(pendingIntent);
											alarma.estado = "MD";
											bd.updatealarma(alarma);

										}
									} else if (cale.getTimeInMillis() < calefinal
											.getTimeInMillis())
									{
										if (alarma.tiempo + 1000 >= cale
												.getTimeInMillis()
												&& alarma.tiempo <= calefinal
														.getTimeInMillis())
										{

											alarmManager.cancel(pendingIntent);
											alarma.estado = "MD";
											bd.updatealarma(alarma);

										}
									}
								}
							}
				
					}

				}
				System.out.println("DESACTIVO EXCEPCION ALARMAS");

			}
			// Closed after each id, including ids whose reminder had no alarms.
			bd.close();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		System.out.println("TAREA DESACTIVAR ALARMA FINALIZADA");
		// Dismisses the dialog from onPreExecute once every id has been processed.
		pd.dismiss();
		super.onPostExecute(result);
	}
}
