/*
 * Schedules one wake-up broadcast to ActivarTips at a random whole hour later today, no later than
 * 22:00. The work runs off the main thread once the task is executed.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Calendar;

public class NotiTip extends AsyncTask<Void, Void, Void>{
	private Context mContext;
	public NotiTip(Context context){
        mContext=context;
    }
	
	public void notitip(){
		Calendar horainicial=Calendar.getInstance();
		int inicial=horainicial.get(Calendar.HOUR_OF_DAY);
		// Earliest candidate is the next hour. From 21:00 on this reaches 22 or more and no alarm
		// is set.
		inicial=inicial+1;
		long horaalarma;
		
		if(inicial<22){
			// Random whole hour from inicial to 22 inclusive, because the cast truncates. At
			// 20:xx, inicial is 21 and set is 21 or 22.
			int set=(int) (Math.random()*((22-inicial)+1)+inicial);
			horainicial.set(horainicial.get(Calendar.YEAR), horainicial.get(Calendar.MONTH),horainicial.get(Calendar.DATE), set, 0, 0);
			horaalarma=horainicial.getTimeInMillis();
			System.out.println("Set o no: "+set);
			
			if(horaalarma>System.currentTimeMillis()){
				Intent myIntent = new Intent(mContext,ActivarTips.class);
				// The request code is the alarm time cut to an int. FLAG_CANCEL_CURRENT replaces
				// any pending intent that has the same code.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,(int)horaalarma , myIntent,PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, horaalarma, pendingIntent);
				
				Calendar horatip=Calendar.getInstance();
				horatip.setTimeInMillis(horaalarma);
				System.out.println("Hora Notificacion TIps: "+horatip.getTime());
			}			
		}		
	}

	@Override
	protected Void doInBackground(Void... params) {
		notitip();
		return null;
	}
}
