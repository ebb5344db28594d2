/*
 * Background task behind a progress dialog. For op 1 it brings each appointment's alarm in line
 * with its estado, cancelling a stopped appointment's future alarm or rescheduling a resumed one.
 * For op 3 it cancels the alarms of the given ids without reading or changing the database.
 * Scheduling and cancelling are linked through ActivarNotiCita and the request code idCitas.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;

public class ActivarCitas extends AsyncTask<Integer, Void, Void>
{

	private Context mContext;
	ProgressDialog pd = null;
	PendingIntent pendingIntent;

	public ActivarCitas(Context context)
	{
		mContext = context;
	}

	@Override
	protected void onPreExecute()
	{
		pd = ProgressDialog.show(
				mContext,
				mContext.getResources().getString(
						R.string.tit_progress_Activar_desactivar_citas),
				mContext.getResources().getString(
						R.string.mensaje_progress_Activar_desactivar_citas));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Integer... params)
	{
		// params[0] is the operation and the rest are appointment ids; with no params, this index
		// throws, and any op other than 1 or 3 only opens and closes the database.
		int op = params[0];
		BDMyPills bd = new BDMyPills(mContext);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		if (op == 1)
		{
			for (int i = 1; i < params.length; i++)
			{
				Citas cita = bd.ObtenerCita(params[i]);

				// 1 = Detener, 2 = Retomar
				int op2 = cita.estado ? 2 : 1;
				if (op2 == 1) // DETENER
				{
					Intent intentstop = new Intent(mContext,
							ActivarNotiCita.class);
					Calendar c = Calendar.getInstance();
					long tiempoact = c.getTimeInMillis();
					
					// Only a future alarm is marked D and cancelled; a past one keeps its state.
					if (cita.tiempo_alarma > tiempoact)
					{
						cita.estadoalarma = "D";
						bd.ActualizarCita(cita);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(mContext, cita.idCitas,
										intentstop, 0);

						alarmManager.cancel(pendingIntent);

					}
				} else if (op2 == 2) // RETOMAR
				{
					Calendar d = Calendar.getInstance();
					long tiempoact = d.getTimeInMillis();
					if (cita.tiempo_alarma > tiempoact)
					{

						cita.estadoalarma = "P";
						bd.ActualizarCita(cita);

						Intent myIntent = new Intent(mContext,
								ActivarNotiCita.class);
						myIntent.putExtra("id", cita.idCitas);
						myIntent.putExtra("hora", cita.tiempo_alarma);
						myIntent.putExtra("cita", cita.cita);
						myIntent.putExtra("info", cita.descripcion);

			
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(cita.tiempo_alarma-cita.tiempo_alerta);
						System.out.println("HORA ALARMA => "+ c.getTime());
						

						// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this id, so
						// the new extras are delivered; the trigger is tiempo_alarma minus
						// tiempo_alerta.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(
										mContext,
										cita.idCitas,
										myIntent,
										PendingIntent.FLAG_CANCEL_CURRENT);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
						
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
						}

						System.out.println("ACTIVO ALARMAS CITAS");
					}
				}

			}
		}
		if (op == 3)
		{
			// Cancels by id alone, matching on ActivarNotiCita and the request code; estadoalarma
			// in the database is left as it was.
			for (int i = 1; i < params.length; i++)
			{
				Intent intentstop = new Intent(mContext, ActivarNotiCita.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						mContext, params[i], intentstop, 0);
				alarmManager.cancel(pendingIntent);
				System.out.println("ELIMINO ALARMAS CITA");
			}
		}

		bd.close();

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		pd.dismiss();
	}

}
