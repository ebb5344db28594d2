/*
 * Handles the dose alarms armed by setAlarma2. It reads the reminder id, dose time and alarm row
 * id from the extras and looks up the reminder to get its medicine name. It then opens the
 * Notificacion screen with that name, the time as a string of milliseconds, the alarm id and the
 * reminder id. The database handle is closed only after the activity launch has been requested.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class ActivarNotificacion2 extends BroadcastReceiver {

	String idrec;
	String mensaje;
	String tiempo;
	int idalarma;
	Context contexto;
	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		contexto=context;
		Bundle bundle = intent.getExtras();
		// The reminder id goes from int to String and back to int before lookup; the String form
		// is kept in the field.
		idrec= String.valueOf(bundle.getInt("id"));
		System.out.println("ID REC:"+idrec);
		tiempo=String.valueOf(bundle.getLong("hora"));
		System.out.println("TIEMPO: "+tiempo);
		idalarma=bundle.getInt("IDALARM");
		System.out.println("ID ALARMA: "+idalarma);
		BDMyPills medi= new BDMyPills(context);
		 	 Calendar c = Calendar.getInstance(); 
		 System.out.println("Current time => "+c.getTime());
		Recordatorios rec=medi.ObtenerRecordatorio(Integer.parseInt(idrec));
		mensaje=rec.med;
		int idrecordatorio=Integer.parseInt(idrec);
		System.out.println("ENVIO ALERTA");
		lanzar(mensaje, tiempo, idalarma, idrecordatorio);
		System.out.println("ID ENVIADO "+idalarma);
		
		medi.close();
	}
	

	
	
	public void lanzar(String value,String tiempo,int id,int idrec)
	{
		Intent dialogIntent = new Intent(contexto,
				Notificacion.class);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.putExtra("mensaje", value);
		dialogIntent.putExtra("hora", tiempo);
		dialogIntent.putExtra("idalarma", id);
		dialogIntent.putExtra("idrec", idrec);
		contexto.startActivity(dialogIntent);
	}

}
