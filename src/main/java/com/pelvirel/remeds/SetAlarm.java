/*
 * Schedules or skips the alarms of one reminder, running off the UI thread. It loads the
 * reminder's alarm rows and the reminder itself, then builds today's sleep window from the
 * preferences "rangoi" (start, default "22:00") and "tiempodormido" (length in hours, default
 * "8"). Each alarm is then either registered with AlarmManager to fire a broadcast to
 * ActivarNotificacion2 at its time minus the reminder's alert lead, or given a status and saved:
 * "D" when the reminder is inactive, "MD" when sleep mode filters it out. Sleep filtering applies
 * only when "mododormido" is on and the reminder has no exception flag.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

/**
 * Only params[0] is read, as the reminder id; any further parameters are ignored.
 */
public class SetAlarm extends AsyncTask<Integer, Void, Void>
{

	/**
	 * Rebuilt for every alarm in the loop, so after the task it holds only the last one built.
	 */
	PendingIntent pendingIntent;
	private Context mContext;
	
	public SetAlarm(Context context)
	{
		this.mContext=context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		System.out.println("SET ALARM");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		System.out.println("TAREA TERMINADA");
	}

	@Override
	protected Void doInBackground(Integer... params) {		
		BDMyPills bd=new BDMyPills(mContext);
		// The same id goes in as a string here and as an Integer on the next line.
		List<AlarmasFrecuencias> f=bd.consulta(String.valueOf(params[0]));
		Recordatorios rec=bd.ObtenerRecordatorio(params[0]);
		
		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(mContext);
		// The preference must look like "HH:mm", because pieces[0] and pieces[1] are parsed as
		// hour and minute below.
		String[] pieces=preferencias.getString("rangoi", "22:00").split(":");
		Calendar cale=Calendar.getInstance();
		// Today's date at the sleep start with seconds zeroed; Calendar.set leaves the
		// milliseconds from the current time.
		cale.set(cale.get(Calendar.YEAR),cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH),Integer.parseInt(pieces[0]),Integer.parseInt(pieces[1]),0);
		// Sleep length: the hours, parsed from a string preference, multiplied by Mypills.HOUR.
		long horas=Long.parseLong(preferencias.getString("tiempodormido", "8"))*Mypills.HOUR;
		// Absolute end of sleep; for example 22:00 plus 8 hours gives 06:00 on the next day.
		long horaf=cale.getTimeInMillis()+horas;
		Calendar calefinal=Calendar.getInstance();calefinal.setTimeInMillis(horaf);
		System.out.println("Hora Final Original: "+calefinal.getTime());
		int horafinal=calefinal.get(Calendar.HOUR_OF_DAY);
		int minutosfinal=calefinal.get(Calendar.MINUTE);
		System.out.println("HoraFinal: "+horafinal);
		System.out.println("MinutosFinal: "+minutosfinal);
		//fin del periodo de sueño trasladado al dia de hoy
		calefinal.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH), horafinal, minutosfinal,0);
		System.out.println("Hora Final De Hoy: "+calefinal.getTime());
		System.out.println("TIEMPO RANGO I: "+cale.getTimeInMillis());
		System.out.println("TIEMPO RANGO F: "+horaf);
		
		for(int i=0;i<f.size();i++)
		{
			AlarmasFrecuencias af=f.get(i);
			// An inactive reminder schedules nothing; every one of its alarms is marked "D"
			// instead.
			if(rec.estado)
			{
				Intent myIntent = new Intent(mContext, ActivarNotificacion2.class);
				   myIntent.putExtra("id", af.idrecordatorio);//id del recordatorio padre
				   myIntent.putExtra("hora", af.tiempo);
				   myIntent.putExtra("IDALARM",af.id);
				   // Only used for the log line; the scheduled time is computed again at each set
				   // call.
				   Calendar c=Calendar.getInstance();c.setTimeInMillis(af.tiempo-rec.tiempo_alerta);
				   System.out.println("HORA ALARMA => "+c.getTime());
				   // The alarm id is the request code, which lets UnSetAlarm rebuild a matching
				   // intent to cancel it; FLAG_UPDATE_CURRENT replaces the extras of an existing
				   // one.
				   pendingIntent = PendingIntent.getBroadcast(mContext, af.id, myIntent,
			            PendingIntent.FLAG_UPDATE_CURRENT);
				   AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				   
				   if(preferencias.getBoolean("mododormido", false)&&!rec.excepcion)//si el modo nocturno esta activado
				   {	
					   if(preferencias.getBoolean("mododormido", false))//si el modo nocturno esta activado
					   {
						   // Wrapped window: an alarm is kept only if it lies between today's end
						   // and today's start, or its time of day is outside a later night. If start equals
						   // end (0 or 24 hours), neither branch runs and the alarm is left untouched.
						   if(cale.getTimeInMillis()>calefinal.getTimeInMillis())
						   {	   
							  
							  // Example with start 22:00 and 8 hours: an alarm at 08:00 tomorrow
							  // is 10 hours past the start, more than 8, so it is scheduled; one
							  // at 03:00 tomorrow is 5 hours past and after the start, so it gets
							  // "MD". Java's % keeps the sign, so alarms before today's start
							  // depend only on the first clause.
							  if((af.tiempo+1000<cale.getTimeInMillis()&&af.tiempo>calefinal.getTimeInMillis()) || (af.tiempo-cale.getTimeInMillis())%Mypills.DAY>horas)
							  {
								  // From KitKat, set() may be delivered late, so setExact keeps
								  // the reminder on time there.
								  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)	    
									    alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
								  else
									  alarmManager.set(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
								   System.out.println("ID SET: "+af.id);
							  }
							  else
							  {
								  // Filtered by sleep mode: the status is saved and no alarm is
								  // set.
								  af.estado="MD";bd.updatealarma(af);
							  }
						   }
						   else if(cale.getTimeInMillis()<calefinal.getTimeInMillis())
						   {
							   // The window is inclusive at both ends, and the extra 1000 ms also
							   // catches an alarm up to one second before the start. Example with
							   // 01:00 to 07:00: 03:00 gives "MD" and 08:00 is scheduled.
							   if(af.tiempo+1000>=cale.getTimeInMillis()&&af.tiempo<=calefinal.getTimeInMillis())//monitoreo si la alarma entra dentro del rango de sueño no la coloco
							   {
								   	af.estado="MD";bd.updatealarma(af);
							   }
							   else//si fuera del rango del sueño lo agendo
							   {
								   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)	    
									   alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
								   else
									   alarmManager.set(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
								   System.out.println("ID SET: "+af.id);
							   }
						   }						   
					   }
				   }
				   else//modo nocturno desactivado o recordatorio con excepcion
				   {  //API >= 19
					   // With sleep mode off, or with the exception flag, every alarm is scheduled
					   // whatever its time.
					   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)	    
						    alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
					   else
						   alarmManager.set(AlarmManager.RTC_WAKEUP,af.tiempo-rec.tiempo_alerta,pendingIntent);
					   System.out.println("ID SET: "+af.id);
				   }
			}
			else
			{
				af.estado="D";
				bd.updatealarma(af);
			}
		}
		// Closed once, after all alarms have been handled.
		bd.close();
		return null;
	}

}
