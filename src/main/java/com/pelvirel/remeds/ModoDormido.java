/*
 * Receiver that puts alarms to sleep. It builds today's sleep range from the rangoi and
 * tiempodormido preferences and walks all stored alarms. For reminders whose excepcion flag is
 * clear, it cancels the scheduled broadcast of each alarm in the range and marks it MD. The range
 * test matches the one in ExcepcionAlarmas, but here alarms are not reset to P first and the
 * reminder's estado is not checked.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

public class ModoDormido extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		System.out.println("MODO DORMIDO");
		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(context);
		String[] pieces = preferencias.getString("rangoi", "22:00").split(":");
		Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
        		Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]), 0);
        System.out.println("HORA RANGO INICIAL:"+c.getTimeInMillis());
        long horas = Long.parseLong(preferencias.getString("tiempodormido", "8"))*Mypills.HOUR;
        long horaf = c.getTimeInMillis()+horas;
		System.out.println("HORA RANGO FINAL:"+horaf);
		
		Calendar calefinal=Calendar.getInstance();
		calefinal.setTimeInMillis(horaf);
		System.out.println("Hora Final Original: "+calefinal.getTime());
		int horafinal=calefinal.get(Calendar.HOUR_OF_DAY);
		int minutosfinal=calefinal.get(Calendar.MINUTE);
		System.out.println("HoraFinal: "+horafinal);
		System.out.println("MinutosFinal: "+minutosfinal);
		
		calefinal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				horafinal, minutosfinal, 0);
		
		System.out.println("Hora Final De Hoy: "+calefinal.getTime());
		
		BDMyPills bd = new BDMyPills(context);
    	// Every alarm in the database is read, and its reminder is read again for each alarm.
    	List<AlarmasFrecuencias> f = bd.ObtenerTodasLasAlarmas();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
		//Cancela y marca como dormidas (MD) las alarmas que caen en el rango del modo dormido
        for(int i=0; i< f.size(); i++){
        	AlarmasFrecuencias af = f.get(i);
        	Recordatorios Rec = bd.ObtenerRecordatorio(af.idrecordatorio);
        	// Reminders with excepcion set are skipped, and their alarms stay as they are.
        	if(Rec.excepcion==false){
	        		if(c.getTimeInMillis()>calefinal.getTimeInMillis()){
	            		// The range crosses midnight. Alarms from the start (1 s slack) on sleep when their
	            		// time of day falls in a night's range, and those before today's end only if still
	            		// in the future.
	            		if(((af.tiempo+1000)>=c.getTimeInMillis() && (af.tiempo-c.getTimeInMillis())%Mypills.DAY <= horas) || (af.tiempo <= calefinal.getTimeInMillis() && System.currentTimeMillis()<=af.tiempo)){
			        			Intent intentstop = new Intent(context, ActivarNotificacion2.class);
			        			intentstop.putExtra("id", af.idrecordatorio);
			            		intentstop.putExtra("hora", af.tiempo);
			            		intentstop.putExtra("IDALARM", af.id);
			                	// Uses the same receiver class and request code af.id as when the
			                	// alarm was set, so cancel finds that alarm; FLAG_UPDATE_CURRENT
			                	// only refreshes the extras.
			                	PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, af.id, intentstop,PendingIntent.FLAG_UPDATE_CURRENT);
			            		alarmManager.cancel(pendingIntent1);
			            		af.estado="MD";
			            		System.out.println("ESTADO ALARMA: "+af.id+" = "+af.estado);
			            		bd.updatealarma(af);
	            		}
	            	}
	            	else if(c.getTimeInMillis()<calefinal.getTimeInMillis()){
	            		if((af.tiempo+1000)>=c.getTimeInMillis() && af.tiempo <=calefinal.getTimeInMillis()){
	            			// In-range alarms whose time has passed keep their state.
	            			if(System.currentTimeMillis()<=af.tiempo){
			            		Intent intentstop = new Intent(context, ActivarNotificacion2.class);
			            		intentstop.putExtra("id", af.idrecordatorio);
			            		intentstop.putExtra("hora", af.tiempo);
			            		intentstop.putExtra("IDALARM", af.id);
			            		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, af.id, intentstop,PendingIntent.FLAG_UPDATE_CURRENT);
			            		alarmManager.cancel(pendingIntent1);
			            		af.estado="MD";
			            		System.out.println("ESTADO ALARMA: "+af.id+" = "+af.estado);
			            		bd.updatealarma(af);
	            			}
	            		}
	            	}
        	}
        }
        // Closed once, after all alarms are handled.
        bd.close();
	}
	
}
