/*
 * Shows a daily tip notification when the tip alarm scheduled by ActivarNextDay2 fires. The stored
 * "contador_tips" value selects which title from tips_tit is shown, with index 0 used when the key
 * is missing. Nothing is shown once the counter reaches 100.
 */
package com.pelvirel.remeds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class ActivarTips extends BroadcastReceiver {

	Context contexto;
	public static NotificationManager notificationManager;
	/**
	 * Fixed notification id, so each new tip replaces the previous one instead of stacking.
	 */
	public static int codigo= 78949;
	Notification myNotification;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(context);
		
		int contador=0;
		if (preferencias.contains("contador_tips"))
		{
			contador=Integer.parseInt(preferencias.getString("contador_tips", "0"));
		}	
		if (contador<100)
		{
		// If the "tips" key has never been written, this receipt only enables tips and shows
		// nothing. When the key exists but is false, nothing happens.
		if (preferencias.contains("tips"))
		{	
			if (preferencias.getBoolean("tips", false)==true)
			{
				contexto=context;
				String tips=contexto.getResources().getStringArray(R.array.tips_tit)[contador];
				Intent myIntent = new Intent(context, ActividadTips.class);
				// Tapping opens ActividadTips; setAutoCancel removes the notification after the
				// tap.
				PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				myNotification = new NotificationCompat.Builder(context)
				.setContentTitle(contexto.getResources().getString(R.string.btnTips))
				.setContentText(tips).setTicker(tips).setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent).
				setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.notification_tips).build();
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(codigo, myNotification);
			}
		}
		else
		{
			SharedPreferences.Editor editor=preferencias.edit();
			editor.putBoolean("tips",true);
			editor.commit();
		}
		}
	}

}
