/*
 * Handles an appointment alarm broadcast by waking the device and opening the NotificacionCita
 * screen. The "info" extra is passed on as "descripcion", and "cita", "hora" and "id" keep their
 * names. FLAG_ACTIVITY_NEW_TASK is required because the screen is started from a receiver context
 * rather than an activity.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class ActivarNotiCita extends BroadcastReceiver {

	Context contexto;
	PowerManager pm;
	long tiempo;
	int idcita;
	String cita;
	String info;
	/**
	 * Public and static so that the started screen can reach and release the lock acquired here.
	 */
	public static    PowerManager.WakeLock wl;
	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		contexto=context;
		 pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
     	 // Acquired without a timeout. The NotificacionCita screen started below takes the handle
     	 // from the public static field and releases this lock; the next alarm replaces the field.
     	 wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Tag");
     	wl.acquire();
		Bundle bundle = intent.getExtras();
		idcita=bundle.getInt("id");
		cita=bundle.getString("cita");
		info=bundle.getString("info");
		tiempo=bundle.getLong("hora");
		lanzar(cita, tiempo, info, idcita);	
	}
	public void lanzar(String cita,long tiempo,String desc,int id)
	{
		Intent dialogIntent = new Intent(contexto,
				NotificacionCita.class);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.putExtra("cita", cita);
		dialogIntent.putExtra("descripcion", desc);
		dialogIntent.putExtra("hora", tiempo);
		dialogIntent.putExtra("id", id);
		contexto.startActivity(dialogIntent);
	}

}
