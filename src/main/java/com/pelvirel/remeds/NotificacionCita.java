package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Pantalla de alarma de una cita, abierta por ActivarNotiCita. Suena y vibra hasta que se pulsa
 * Hecho o Posponer, o hasta que pasa la duracion configurada. El wake lock lo toma
 * ActivarNotiCita y se libera aqui.
 */
@SuppressLint("SimpleDateFormat")
public class NotificacionCita extends Activity {
	Button btnPosponer;
	Button btnHecho;
	TextView cita;
	TextView descripcion;
	TextView horacita;
	String nombre, desc;
	long hora;
	int id;
	AudioManager audioManager;
	Vibrator v;
	MediaPlayer p;

	Handler h = new Handler();
	Runnable r;
	// El wake lock que ActivarNotiCita tomo para esta pantalla; la alarma siguiente deja otro en su lugar.
	PowerManager.WakeLock wl = ActivarNotiCita.wl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notificacion_cita);

		/* DECLARACION DE OBJETOS */
		btnHecho = (Button) findViewById(R.id.btnHechoCita);
		btnPosponer = (Button) findViewById(R.id.btnPosponerAlarmaCita);
		cita = (TextView) findViewById(R.id.lblCitaAlarma);
		descripcion = (TextView) findViewById(R.id.lblDescripcionAlarma);
		horacita = (TextView) findViewById(R.id.lblHoraAlarmaCita);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// MANTIENE PANTALLA
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// RECIBE LOS EXTRAS
		Bundle bundle = getIntent().getExtras();
		nombre = bundle.getString("cita");
		desc = bundle.getString("descripcion");
		hora = bundle.getLong("hora");
		id = bundle.getInt("id");

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(hora);
		SimpleDateFormat df3 = new SimpleDateFormat("hh:mm a");
		cita.setText(nombre);
		descripcion.setText(desc);
		horacita.setText(df3.format(c.getTime()));

		// DEFINICION DE SONIDO Y VIBRACION
		sonido();

		btnHecho.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				detener();
				finish();
			}
		});

		btnPosponer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Posponer();
				detener();
				finish();
			}
		});

		/* DETIENE LA ALARMA CUANDO SE SUPERA LA DURACION */
		r = new Runnable() {

			@Override
			public void run() {
				System.out.println("Alarma de cita detenida");
				v.cancel();
				if (p.isPlaying()) {
					p.stop();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(false);
				liberarWakeLock();
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		};
		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		long delayInMilliseconds = Long.parseLong(prefe.getString("duracion", "5")) * Mypills.MIN;
		h.postDelayed(r, delayInMilliseconds);
	}

	/**
	 * Solo se sale con Hecho o Posponer.
	 */
	@Override
	public void onBackPressed() {
		// do nothing.
	}

	public void finish() {
		h.removeCallbacks(r);
		liberarWakeLock();
		if (p != null) {
			p.release();
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		super.finish();
	}

	private void liberarWakeLock() {
		if (wl.isHeld()) {
			wl.release();
		}
	}

	private void detener() {
		v.cancel();
		if (p.isPlaying()) {
			p.stop();
		}
		h.removeCallbacks(r);
	}

	/**
	 * Vuelve a programar la misma cita dentro de "tiempoposponer" minutos, con el mismo codigo
	 * de solicitud que usa EditarCitas.
	 */
	@SuppressLint("NewApi")
	public void Posponer() {
		Intent myIntent = new Intent(this, ActivarNotiCita.class);
		myIntent.putExtra("id", id);
		myIntent.putExtra("hora", hora);
		myIntent.putExtra("cita", nombre);
		myIntent.putExtra("info", desc);

		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		long pos = Long.parseLong(prefe.getString("tiempoposponer", "5")) * Mypills.MIN;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + pos);
		System.out.println("HORA ALARMA CITA => " + c.getTime());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id,
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}
	}

	public void sonido() {
		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			if (prefe.contains("sound")) {
				// Si el sonido no se puede reproducir create devuelve null y se usa el incluido
				p = MediaPlayer.create(this,
						Uri.parse(prefe.getString("sound", "DEFAULT_SOUND")));
			} else {
				p = MediaPlayer.create(this, R.raw.drama);
			}
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(true);
			p.setLooping(true);
			p.seekTo(0);
			p.start();
		} catch (Exception e) {
			p = MediaPlayer.create(this, R.raw.drama);
			p.setLooping(true);
			p.seekTo(0);
			p.start();
			e.printStackTrace();
		}

		try {
			if (prefe.getBoolean("Vibracion", true)) {
				long[] pattern = { 500, 500, 500 };
				v.vibrate(pattern, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
