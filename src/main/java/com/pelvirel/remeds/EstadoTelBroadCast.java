package com.pelvirel.remeds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Al encender el telefono (BOOT_COMPLETED) inicia AlarmasOnBoot, que vuelve a programar las
 * alarmas. Con los avisos propios de la aplicacion solo registra el estado de llamada.
 */
public class EstadoTelBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			System.out.println("BOOT COMPLETADO");
			Intent servicio = new Intent(context, AlarmasOnBoot.class);
			context.startService(servicio);
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String stateString = "N/A";
			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				stateString = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stateString = "OFFHOOK";
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				stateString = "RINGING";
				break;
			}
			System.out.println("ESTADO TELEFONO " + stateString);
		}
	}
}
