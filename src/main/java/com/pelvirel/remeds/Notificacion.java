/*
 * Full-screen medication alarm: it turns the screen on over the lock screen, loops a ringtone with
 * vibration, shows the medicine, dose, photo and scheduled time, and posts an ongoing
 * notification. onCreate reads the alarm id, reminder id, message and time from the launching
 * intent, loads the reminder and medicine from BDMyPills, and adds one scheduled dose to that
 * day's statistics row. A Handler timeout armed by Notificar marks the alarm "DAT", silences the
 * device and replaces the notification if nobody answers. Hecho goes through aceptar, which
 * records the dose as on time or late; Posponer goes through PosponerSet and cancelar, which
 * schedule a broadcast to ActivarNotificacion2 and count a postponement. Both then finish, which
 * releases the wake lock and player and restores the audio mode.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity opened each time an alarm fires. The fields set in onCreate are read later by the
 * button handlers and the timeout, so aceptar, cancelar and PosponerSet rely on onCreate having
 * taken its main branch rather than the early finish.
 */
@SuppressLint("SimpleDateFormat")
public class Notificacion extends Activity {
	Button btnPosponer;
	Button btnHecho;
	TextView medicamento;
	TextView dosis;
	TextView horarecordatorio;
	TextView restantes;
	ImageView foto;
    private InterstitialAd mInterstitial;
	/**
	 * Set to 1 in onCreate and passed to aceptar and cancelar, where 1 means stop the vibration,
	 * the player and the pending timeout.
	 */
	int num;
	int iTmp;
	String mensaje;
	/**
	 * id holds the "idalarma" extra and serves as the notification id, the PendingIntent request
	 * code and the key of the alarm row whose estado changes; idrec is the reminder row.
	 */
	int id, idrec, idalarma;
	/**
	 * Static, so the timeout Runnable and the click handlers use the manager fetched in onCreate.
	 */
	public static NotificationManager mManager;
	AudioManager audioManager;
	Vibrator v;
	WindowManager m;
	Recordatorios reciente;
	Medicamentos med;
	/**
	 * fechaestadistica is the "dd-MM-yyyy" date of the scheduled time and keys the statistics row
	 * that onCreate, aceptar and cancelar each update.
	 */
	String tiempo, fechaestadistica;
	/**
	 * wl is acquired in onCreate and released by either the timeout or finish; the isHeld checks
	 * keep the second of these from releasing it again.
	 */
	PowerManager.WakeLock wl, wakeLock;
	PowerManager pm;
	
	AdRequest adRequest;
	
	SoundPool sp;
	MediaPlayer p;

	TelephonyManager telephonyManager;
	PhoneStateListener listener;
	/**
	 * True while the phone is idle, false while a call rings or is active; kept current by the
	 * listener registered in Estado.
	 */
	boolean ESTADO;
	/**
	 * Scheduled time in epoch milliseconds, parsed from the "hora" extra and handed on when a
	 * snooze is scheduled.
	 */
	long hora;

	Handler h = new Handler();
	/**
	 * Timeout posted on h by Notificar and removed by aceptar or cancelar when num is 1.
	 */
	Runnable r;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notificacion);
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(
				R.string.interstical));
		mInterstitial.setAdListener(new ToastAdListenerInterstitial(this));
		// Devices listed here receive test ads rather than live ones.
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)

				.addTestDevice("6CED659581C250DAB5BC3935F8F9C035")
				.addTestDevice("AFE1D2ECDB3AFA9D224E5F63690BDCC3")
				.addTestDevice("0B8D7D0BB900FDB9AAC54481DA0536C5")
				.addTestDevice("BA1313C6BB3F266D964588907BFF6ABD")
				.addTestDevice("3559031A42F790B725F3FF351B0DC27C")
				.build();
		mInterstitial.loadAd(adRequest);
		

		/* DECLARACION DE OBJETOS */
		btnPosponer = (Button) findViewById(R.id.btnPosponerCita);
		btnHecho = (Button) findViewById(R.id.btnHecho);
		medicamento = (TextView) findViewById(R.id.lblMedicamento);
		horarecordatorio = (TextView) findViewById(R.id.lblHoraRecordatorio);
		dosis = (TextView) findViewById(R.id.dosis);
		restantes = (TextView) findViewById(R.id.restantes);
		foto = (ImageView) findViewById(R.id.IVmedicamento);
		// ENCIENDE LA PANTALLA
		pm = (PowerManager) getApplicationContext().getSystemService(
				Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired;
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "My Tag");
		wl.acquire();
		

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		

		/*******************************************************/
		
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// The notification's intents set FLAG_ACTIVITY_BROUGHT_TO_FRONT, so an instance
			// started by tapping the notification closes here without touching the database or
			// starting sound again; p is still null at this point, which finish allows for.
			finish();
		} else {

			num = 1;
			BDMyPills bd = new BDMyPills(this);
			mManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);

			// RECIBE LOS EXTRAS
			Bundle bundle = this.getIntent().getExtras();

			// DEFINICION DE SONIDO Y VIBRACION
			
			sonido();
			
			// MANTIENE PANTALLA
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// RECIBE EL IDALARMA PARA ACTUALIZAR LA ALARMA
			id = bundle.getInt("idalarma");
			System.out.println("ID RECIBIDO:" + id);
			// RECIBE EL IDRECORDATORIO
			idrec = bundle.getInt("idrec");
			// RECIBE EL MENSAJE QUE LLEGA
			mensaje = bundle.getString("mensaje");
			// Loads the reminder by idrec, then its medicine by idmed; both stay in fields for the
			// screen text and the statistics.
			reciente = bd.ObtenerRecordatorio(idrec);

			med = bd.ObtenerMedicamento(reciente.idmed);

			// Stamps the reminder with the moment it fired and writes it back; update holds the
			// count returned by the update.
			reciente.reciente = System.currentTimeMillis();
			int update = bd.ActualizarRecordatorios(reciente);
			System.out.println("Reciente: " + reciente.reciente
					+ " Actualizo = " + update + " idrec = " + idrec);

			// The same broadcast is sent again by PosponerSet when a snooze is scheduled.
			Intent lanzar = new Intent(this, EstadoTelBroadCast.class);
			sendBroadcast(lanzar);

			SharedPreferences prefe = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// ESCUCHA EL ESTADO DE LLAMADA
			Estado();

			// INGRESAR UNA ESTADISITICA

			hora = Long.parseLong(bundle
					.getString("hora"));

			// Puts the scheduled time into the shared static calendar Mypills.idestadistica before
			// formatting its date. Since the date comes from hora and not from the clock, a dose
			// due at 23:55 and answered after midnight is still counted on the earlier day.
			Mypills.idestadistica.setTimeInMillis(hora);
			SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
			System.out.println("Fecha: " + Mypills.idestadistica.getTime());
			fechaestadistica = df3.format(Mypills.idestadistica.getTime());
			EstadisticasClass est = bd.ObtenerEstadisticaNueva(
					String.valueOf(med.id), fechaestadistica);
			// Each alarm screen that passes the brought-to-front check adds one to the day's total
			// for this medicine; aceptar and cancelar later raise the on-time, late or postponed
			// counters of the same row.
			est.total = est.total + 1;
			bd.ActualizarEstadisticasGenerales(est);

			// ESTABLECE LA NOTIFICACION MENSAJE

			notificacionmensaje(this,
					bundle.getString("mensaje"),
					bundle.getString("hora"));

			/* DETIENE EL RECORDATORIO CUANDO SE SUPERA LA DURACION */
			
			r = new Runnable() {

				@Override
				public void run() {
					// Runs when nobody answers in time and leaves the activity open: it stores
					// estado "DAT" so a later Hecho counts as late, releases the wake lock, swaps
					// the ongoing notification for an auto-cancel one built from the "duracion"
					// preference, lets the screen turn off, and stops vibration and sound.
					System.out.println("Inicio R");
					AlarmasFrecuencias f = bd.ObtenerAlarma(id);
					f.estado = "DAT";
					bd.updatealarma(f);
					if (wl.isHeld()) {
						wl.release();
					}
					mManager.cancel(id);
					ActualizarNotificacion(
							id,
							getResources().getString(
									R.string.noti_tiempo_superado_1)
									+ prefe.getString("duracion", "5")
									+ getResources().getString(
											R.string.noti_tiempo_superado_2),
							getResources().getString(R.string.noti_rec_detenido));
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					v.cancel();
					if (p.isPlaying()) {
						p.stop();
					}
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(false);
				}

			};
			// Posts the notification and arms r, so r must already be assigned above.
			Notificar(id);
			bd.close();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listener is null when onCreate took the early finish, because Estado never ran.
		if (listener != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}

	}

	/**
	 * Overrides finish so each call, including the early one in onCreate, releases the wake lock
	 * and player and moves the audio mode back from the in-call mode set by sonido.
	 */
	public void finish() {
		if (wl.isHeld()) {
			wl.release();
			
		}
		if (p != null) {
			p.release();
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		super.finish();
	}

	// ESCUCHA EL ESTADO DEL TELEFONO
	public void Estado() {
		// ESTADO starts true before any callback arrives; the listener then keeps it current until
		// onDestroy unregisters it.
		ESTADO = true;

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				String stateString = "N/A";
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					stateString = "IDLE";
					System.out.println("ESTADO TELEFONO " + stateString);
					ESTADO = true;

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "OFFHOOK";
					System.out.println("ESTADO TELEFONO " + stateString);
					ESTADO = false;

					break;
				case TelephonyManager.CALL_STATE_RINGING:
					stateString = "RINGING";
					System.out.println("ESTADO TELEFONO " + stateString);
					ESTADO = false;
					break;
				}
			}
		};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		System.out.println("RETORNA: " + ESTADO);
	}

	/**
	 * Both PendingIntents use request code n and an equal intent, so the content intent fetched
	 * with FLAG_UPDATE_CURRENT is the one the action just created, with its extras refreshed.
	 * setAutoCancel(false) keeps the notification after a tap.
	 */
	private void Notificar(int n) {
		Intent intentNot = new Intent(getApplicationContext(),
				Notificacion.class);
		intentNot.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intentNot.putExtra("mensaje", mensaje);
		
		System.out.println("MENSAJE: " + mensaje);
		System.out.println("ID: " + n);

		SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(this);
		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_recordatorio)
				.addAction(R.drawable.notification_recordatorio,getResources().getString(R.string.recordatorio),PendingIntent.getActivity(this, n, intentNot, PendingIntent.FLAG_CANCEL_CURRENT))
				.setLights(Color.WHITE, 5000, 5000)
				.setPriority(Notification.PRIORITY_MAX)
				.setContentTitle(getResources().getString(R.string.noti_rec)+mensaje)
				.setAutoCancel(false)
				.setTicker(getResources().getString(R.string.noti_rec)+mensaje)
				.setContentText(getResources().getString(R.string.noti_rec_med)+mensaje);
		mBuilder.setContentIntent(
				PendingIntent.getActivity(this, n, intentNot, PendingIntent.FLAG_UPDATE_CURRENT));
		mManager.notify(n, mBuilder.build());
		// The delay is the "duracion" preference times Mypills.MIN; with the default "5" it is 5 *
		// Mypills.MIN. A non-numeric preference makes parseLong throw NumberFormatException.
		long delayInMilliseconds = Long.parseLong(prefe.getString("duracion", "5"))*Mypills.MIN;
		h.postDelayed(r, delayInMilliseconds);
		System.out.println("Notificacion Pasada: "+delayInMilliseconds);
	}

	/**
	 * The back key is ignored, so the alarm is not dismissed without going through Hecho or
	 * Posponer.
	 */
	@Override
	public void onBackPressed() {
		// do nothing.
	}

	/**
	 * Replaces notification n with an auto-cancelling one that has no action and no max priority;
	 * used by the timeout and by cancelar. Its tap intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT,
	 * so the opened instance closes in onCreate.
	 */
	private void ActualizarNotificacion(int n, String msg, String title) {
		Intent intentNot = new Intent(this, Notificacion.class);
		intentNot.putExtra("mensaje", mensaje);
		intentNot.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		

		System.out.println("MENSAJE: " + mensaje);
		System.out.println("ID: " + n);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.notification_recordatorio)
				.setLights(Color.WHITE, 5000, 5000)
				.setAutoCancel(true).setContentTitle(title).setTicker(title)
				.setContentText(msg);
		mBuilder.setContentIntent(PendingIntent.getActivity(this, n, intentNot,
				PendingIntent.FLAG_CANCEL_CURRENT));
		mManager.notify(n, mBuilder.build());
	}

	/**
	 * The alarm row's estado picks the counter: "P" adds to atiempo, "DAT" from the timeout adds
	 * to adestiempo, any other state adds to neither, and the row then becomes "S". For a
	 * treatment, restantes counts doses taken and rises by one; notificacionmensaje compares it
	 * with cant_tratamiento.
	 */
	public void aceptar(int num) {
		BDMyPills bd = new BDMyPills(this);
		AlarmasFrecuencias f = bd.ObtenerAlarma(id);

		if ("P".equals(f.estado)) {

			EstadisticasClass est = bd.ObtenerEstadisticaNueva(
					String.valueOf(med.id), fechaestadistica);
			est.atiempo = est.atiempo + 1;
			bd.ActualizarEstadisticasGenerales(est);
		}
		if ("DAT".equals(f.estado)) {
			EstadisticasClass est = bd.ObtenerEstadisticaNueva(
					String.valueOf(med.id), fechaestadistica);
			est.adestiempo = est.adestiempo + 1;
			bd.ActualizarEstadisticasGenerales(est);
		}

		f.estado = "S";

		System.out.println("ID ACTUALIZADO 'S': " + id);

		if (reciente.tratamiento) {
			reciente.restantes = reciente.restantes + 1;
			bd.ActualizarRecordatorios(reciente);
		}
		bd.updatealarma(f);
		bd.close();

		// num is 1 from onCreate, so sound, vibration and the pending timeout are stopped before
		// leaving.
		if (num == 1) {
			v.cancel();
			if (p.isPlaying()) {
				p.stop();
			}
			h.removeCallbacks(r);
		}
		// The interstitial requested in onCreate appears only if it has loaded by now; otherwise
		// the screen just closes.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		finish();

	}

	/**
	 * The alarm row becomes "R", notification id is replaced by one saying it sounds again after
	 * "tiempoposponer" minutes (default 5), and the day's pospuesto counter rises by one. Runs
	 * after PosponerSet has armed the new alarm.
	 */
	public void cancelar(int num) {
		BDMyPills bd = new BDMyPills(this);
		AlarmasFrecuencias f = bd.ObtenerAlarma(id);
		
		System.out.println("ID ACTUALIZADO 'R': " + id);
		f.estado = "R";
		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);

		ActualizarNotificacion(
				id,
				getResources().getString(R.string.noti_sonara)
						+ prefe.getString("tiempoposponer", "5") + " "
						+ getResources().getString(R.string.min),
				getResources().getString(R.string.noti_pospuesto));
		bd.updatealarma(f);
		EstadisticasClass est = bd.ObtenerEstadisticaNueva(
				String.valueOf(med.id), fechaestadistica);
		est.pospuesto = est.pospuesto + 1;
		bd.ActualizarEstadisticasGenerales(est);
		bd.close();
		if (num == 1) {
			v.cancel();
			if (p.isPlaying()) {
				p.stop();
			}
			h.removeCallbacks(r);
		}
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		finish();
	}

	/**
	 * Schedules the snooze as a broadcast to ActivarNotificacion2 at now plus "tiempoposponer"
	 * times Mypills.MIN. The request code is idalarma with FLAG_CANCEL_CURRENT, so a second snooze
	 * of the same alarm replaces the first instead of adding another.
	 */
	@SuppressLint("NewApi")
	public void PosponerSet(int idalarma) {
		Intent lanzar = new Intent(this, EstadoTelBroadCast.class);
		sendBroadcast(lanzar);

		// The screen's own ids and time, since the midnight run may have deleted the row.
		Intent myIntent = new Intent(this, ActivarNotificacion2.class);
		myIntent.putExtra("id", idrec);
		myIntent.putExtra("hora", hora);
		myIntent.putExtra("IDALARM", idalarma);

		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		long pos = Long.parseLong((prefe.getString("tiempoposponer", "5")))
				* Mypills.MIN;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( System.currentTimeMillis() + pos );

		System.out.println("HORA ALARMA => "+c.getTime() );
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, // context
				idalarma, // id
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, set() may be delivered late in a batch, so setExact keeps the snooze on
		// time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}
		System.out.println("ID SET: " + idalarma);

	}

	/**
	 * The "sound" preference is parsed as a URI; MediaPlayer.create returns null when it cannot
	 * open it, so p.setLooping throws and the catch falls back to the bundled drama tone, also
	 * looping. The in-call speakerphone routing is undone by finish and by the timeout.
	 */
	public void sonido() {

		// manejo de sonido ringtone

		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			if (prefe.contains("sound")) {
				String strRingtonePreference = prefe.getString("sound",
						"DEFAULT_SOUND");
				p = MediaPlayer.create(this, Uri.parse(strRingtonePreference));
				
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
				// Repeat index 0 loops the whole pattern: 500 ms wait, 500 ms vibration, 500 ms
				// pause, until v.cancel().
				long[] pattern = { 500, 500, 500 };
				
				v.vibrate(pattern, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tiempo is the "hora" extra as epoch milliseconds in a string, shown in 12-hour "hh:mm a"
	 * form; the button listeners set here close over id and num from onCreate.
	 */
	@SuppressLint("SimpleDateFormat")
	public void notificacionmensaje(final Context context, String mensaje,
			String tiempo) {
		
		System.out.println("NORMAL");

		System.out.println("RECIBIO ALERTA");
		medicamento.setText(mensaje);

		/* OBTENIENDO DATOS */

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(tiempo));
		SimpleDateFormat df3 = new SimpleDateFormat("hh:mm a");
		String formattedDate3 = df3.format(c.getTime());

		handleBigCameraPhoto(foto);
		horarecordatorio.setText(formattedDate3);

		// matches("") is true only for an empty dose, which shows the not-indicated text instead
		// of dose and unit.
		dosis.setText(!med.dosis.matches("") ? getResources().getString(
				R.string.lblDosis) + " " + med.dosis + " " + med.unidad
				: getResources().getString(R.string.lblDosis) + " "
						+ getResources().getString(R.string.no_indicado));
		// Example: restantes 3 with cant_tratamiento 10 shows the taken count 3; once restantes
		// reaches 10 the finished text is shown instead.
		if (reciente.tratamiento) {
			restantes
					.setText((reciente.restantes < reciente.cant_tratamiento) ? getResources()
							.getString(R.string.tomadas) + ": " + reciente.restantes
							: getResources().getString(
									R.string.TratamientoFinalizado));
		} else {
			restantes
					.setText(getResources().getString(R.string.tomadas) + ": "+
							getResources().getString(R.string.no_indicado));
		}

		/* ESCRIBE ACCION BOTON HACHO */

		btnHecho.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the ongoing notification before aceptar records the dose and closes the
				// screen.
				mManager.cancel(id);
				aceptar(num);
				finish();

			}
		});

		/* ESCRIBE ACCION BOTON POSPONER */

		btnPosponer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: PosponerSet arms the snooze first, then cancelar marks the row
				// "R" and posts the postponed notice under the id just cancelled.
				mManager.cancel(id);
				PosponerSet(id);
				cancelar(num);
				finish();

			}
		});

	}

	/**
	 * Shows the reminder's stored photo when it has one, else the placeholder drawable.
	 */
	private void handleBigCameraPhoto(ImageView image) {
		if (reciente.foto) {
			setPic(reciente.ruta_foto, image);
		} else {
			image.setImageResource(R.drawable.place_holder_rec);
		}
	}

	private void setPic(String mCurrentPhotoPath, ImageView image) {
		// Get the dimensions of the View
		int targetW = image.getWidth();
		int targetH = image.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		// Determine how much to scale down the image
		int scaleFactor = 1;
		if ((targetW > 0) && (targetH > 0)) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		// The displayed bitmap is the one decoded by this call, sampled toward 500 by 500 pixels.
		image.setImageBitmap(decodeSampledBitmapFromFile(mCurrentPhotoPath,
				500, 500));
		System.out.println("Set Pic" + mCurrentPhotoPath);

	}
	
	/**
	 * Returns the largest power of two that keeps both halves of the image above the request.
	 * Example: 4000x3000 for 500x500 gives halves 2000x1500; the loop doubles to 2 and then 4 and
	 * stops since 2000/4 = 500 is not above 500, so 4 yields a 1000x750 decode. An image no larger
	 * than the request in both dimensions gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Reads the file twice: the first pass fills only the dimensions into options, the second
	 * decodes pixels with the computed inSampleSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String Path,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(Path, options);
	}
}//FIN DE LA ACTIVITY
