package com.pelvirel.remeds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Ajustes de la aplicacion sobre las preferencias por defecto. Al encender el modo dormido se
 * avisa a ModoDormido; al apagarlo se ejecuta ModoDormidoDesactivado.
 */
public class Preferencias extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferencias);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("mododormido")) {
			if (sharedPreferences.getBoolean("mododormido", false)) {
				// Duerme las alarmas que caen en el rango de hoy
				Intent dormido = new Intent(this, ModoDormido.class);
				sendBroadcast(dormido);
			} else {
				// Reprograma las alarmas dormidas
				new ModoDormidoDesactivado(this).execute();
			}
		}
	}
}
