/*
 * Drives the reminder alarms end to end under Robolectric. Tests seed medicines, reminders and
 * alarm rows straight into BDMyPills, start the main activity, and run the midnight service
 * ActivarNextDay2 by hand to build the day's rows. They then fire the AlarmManager entries and
 * answer the Notificacion screen. Checks read back row states ("P", "S", "R", "DAT", "NS", "MD",
 * "D"), the day's statistics per medicine and the alarms still pending. Settings reach the code
 * either through the real Preferencias screen or by writing SharedPreferences before the code
 * reads them. All helpers share the fields set in preparar.
 */
package com.pelvirel.remeds;

import static com.pelvirel.remeds.Dispositivo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Alarms ring, the day rolls over, the phone restarts, settings and sleep mode apply. */
@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {
	/**
	 * Milliseconds: MIN is 60000, HORA is 3600000 and DIA is 86400000. Every expected trigger time
	 * below is media or ahora plus a sum of these.
	 */
	static final long MIN = 60000, HORA = 60 * MIN, DIA = 24 * HORA;
	Application app;
	SharedPreferences pref;
	AlarmManager am;
	BDMyPills bd;
	/**
	 * ahora is read once when the test starts and media is that day's local midnight. Expectations
	 * are built from these two rather than from the clock at assertion time; for example, media +
	 * 2 * HORA is today's 02:00.
	 */
	long ahora, media;

	@Before
	public void preparar() {
		Dispositivo.preparar();
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		bd = new BDMyPills(app);
		ahora = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// Hour, minute and second are set to zero, and the next line clears the milliseconds.
		// Without that, media would keep the milliseconds of now and exact comparisons such as
		// media + 20 * HORA would not match.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		media = c.getTimeInMillis();
	}

	// ---- seeds, as the forms store them ----

	int medicamento(String nombre, String dosis, String foto) {
		Medicamentos m = new Medicamentos();
		m.nombre = nombre; m.laboratorio = "Lab"; m.dosis = dosis; m.unidad = "mg"; m.info = "";
		// A photo path sets image to true. No photo leaves ruta_image as "" rather than null,
		// which matches what the medicine form stores.
		m.image = foto != null; m.ruta_image = foto == null ? "" : foto; m.hora_creacion = ahora;
		new BDMyPills(app).InsertarMed(m);
		// The new id is read back as the last medicine id, so this relies on the insert just above
		// being the latest one.
		return bd.ultimoIdMed();
	}

	/**
	 * Creation, modification and initial time are all set to `modificado`, which the midnight run
	 * uses as the start of the series. With media - 4 * HORA and a 6-hour interval, today's rows
	 * fall at 02:00, 08:00, 14:00 and 20:00. `hoy` sets all seven weekday flags together, so the
	 * reminder applies every day or on none. Any tratamiento above 0 turns the treatment count on.
	 */
	int recordatorio(int idmed, String tipo, long modificado, long intervalo, int tratamiento, boolean hoy) {
		Medicamentos m = bd.ObtenerMedicamento(idmed);
		Recordatorios r = new Recordatorios();
		r.idmed = idmed; r.med = m.nombre; r.hora_creacion = r.hora_modificado = r.hora_inicial = modificado;
		r.intervalo = intervalo; r.tipo = tipo; r.estado = true; r.foto = m.image; r.ruta_foto = m.ruta_image;
		r.lunes = r.martes = r.miercoles = r.jueves = r.viernes = r.sabado = r.domingo = hoy;
		r.tratamiento = tratamiento > 0; r.cant_tratamiento = tratamiento;
		bd.InsertarRec(r);
		return bd.retornarid();
	}

	void cambiar(int id, String campo, Object valor) throws Exception {
		Recordatorios r = bd.ObtenerRecordatorio(id);
		// Sets the public field named by `campo` through reflection. A wrong name throws
		// NoSuchFieldException, and a value of the wrong boxed type throws
		// IllegalArgumentException.
		Recordatorios.class.getField(campo).set(r, valor);
		bd.ActualizarRecordatorios(r);
	}

	int fila(int idrec, long tiempo, String estado) {
		AlarmasFrecuencias f = new AlarmasFrecuencias();
		f.idrecordatorio = idrec; f.tiempo = tiempo; f.estado = estado;
		bd.InsertarAlarmFrec(f);
		// Returns the row id, which is the IDALARM extra that the alarm helper below searches for.
		return bd.idalarma();
	}

	List<AlarmasFrecuencias> filas(int idrec) { return bd.consulta(String.valueOf(idrec)); }

	String estado(int idfila) { return bd.ObtenerAlarma(idfila).estado; }

	EstadisticasClass hoyDe(int idmed) {
		// Statistics are keyed by the date in dd-MM-yyyy, the same format the midnight run stores
		// under "nextday".
		return bd.ObtenerEstadisticaNueva(String.valueOf(idmed), new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
	}

	// ---- the phone: app start, AlarmManager, settings screen ----

	void inicio() { Robolectric.buildActivity(ActividadPrincipal.class).setup(); }

	ScheduledAlarm alarma(int idfila) {
		// Only ActivarNotificacion2 alarms are searched, and they are matched on IDALARM. A null
		// result means the row has no pending alarm, which is how cancellation is asserted.
		for (ScheduledAlarm s : alarmas(ActivarNotificacion2.class))
			if (shadowOf(s.operation).getSavedIntent().getIntExtra("IDALARM", -1) == idfila) return s;
		return null;
	}

	/**
	 * Delivers the scheduled PendingIntent, then calls idle() before anything is checked.
	 */
	void disparar(ScheduledAlarm s) { shadowOf(am).fireAlarm(s); idle(); }

	void medianoche() {
		// get(0) throws if the midnight alarm was never scheduled, so inicio() or a running main
		// activity must come first.
		disparar(alarmas(ActivarNextDay2.class).get(0));
		Intent i = shadowOf(app).getNextStartedService();
		// The fired alarm only records a started service. Building ActivarNextDay2 from that
		// intent and calling run() is what actually creates the day's rows and alarms.
		Robolectric.buildService(ActivarNextDay2.class, i).create().get().run();
	}

	Notificacion suena(int idfila) {
		disparar(alarma(idfila));
		return pantalla();
	}

	/** The alert screen that ActivarNotificacion2 started. */
	Notificacion pantalla() {
		idle();
		Intent i;
		while (!Notificacion.class.getName().equals((i = shadowOf(app).getNextStartedActivity()).getComponent().getClassName()));
		return Robolectric.buildActivity(Notificacion.class, i).setup().get();
	}

	void tocar(Preferencias p, String clave) {
		PreferenceScreen ps = p.getPreferenceScreen();
		// Walks the root adapter to find the preference with this key and clicks it as a tap
		// would, which toggles a checkbox or opens its dialog. A toggle writes SharedPreferences,
		// and a resumed Preferencias reacts to "mododormido" through its change listener.
		for (int i = 0; i < ps.getRootAdapter().getCount(); i++) {
			Object o = ps.getRootAdapter().getItem(i);
			if (o instanceof Preference && clave.equals(((Preference) o).getKey())) {
				ps.onItemClick(p.getListView(), null, i, i);
				idle();
				return;
			}
		}
		// The key is not on the screen, so the assertion fails with the key as its message.
		fail(clave);
	}

	void elegir(Preferencias p, String clave, String valor) {
		tocar(p, clave);
		// findIndexOfValue returns -1 for a value missing from the list's entries. The dialog
		// click then does not pick a valid item.
		int i = ((ListPreference) p.findPreference(clave)).findIndexOfValue(valor);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
		idle();
	}

	Vibrator vibrador() { return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE); }

	@Test
	public void unaAlarmaSuenaYSeResponde() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null), para = medicamento("Paracetamol", "", foto("caja.png"));
		// A start of ahora - 6 hours + 5 seconds with a 6-hour interval puts one of today's rows
		// about 5 seconds after ahora, so its alarm is still pending after the midnight run.
		// tratamiento 3 gives Ibuprofeno a treatment count, and Paracetamol gets none.
		int r1 = recordatorio(ibu, "SF", ahora - 6 * HORA + 5000, 6 * HORA, 3, true);
		int r2 = recordatorio(para, "SF", ahora - 6 * HORA + 5000, 6 * HORA, 0, true);
		inicio();
		medianoche();
		AlarmasFrecuencias f1 = filas(r1).get(0), f2 = filas(r2).get(0);

		Notificacion n = suena(f1.id);
		assertEquals("Ibuprofeno", n.medicamento.getText().toString());
		assertEquals("Dosis: 400 mg", n.dosis.getText().toString());
		// With a treatment set, the screen shows a count of takes. Paracetamol, with no treatment,
		// shows "No indicado" instead.
		assertEquals("Tomadas: 0", n.restantes.getText().toString());
		assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(f1.tiempo)), n.horarecordatorio.getText().toString());
		assertEquals(R.drawable.place_holder_rec, shadowOf(n.foto.getDrawable()).getCreatedFromResId());
		assertTrue(n.p.isPlaying());
		assertTrue(shadowOf(vibrador()).isVibrating());
		// Ringing alone already adds one to the day's total for the medicine.
		assertEquals(1, hoyDe(ibu).total);
		// Hecho stops the vibration, records the take as on time and marks the row "S".
		n.btnHecho.performClick();
		assertTrue(n.isFinishing());
		assertFalse(shadowOf(vibrador()).isVibrating());
		assertEquals(1, hoyDe(ibu).atiempo);
		assertEquals(1, bd.ObtenerRecordatorio(r1).restantes);
		assertEquals("S", estado(f1.id));

		Notificacion m = suena(f2.id);
		assertEquals("Paracetamol", m.medicamento.getText().toString());
		// An empty dose string shows "No indicado" rather than "Dosis:  mg".
		assertEquals("Dosis: No indicado", m.dosis.getText().toString());
		assertEquals("Tomadas: No indicado", m.restantes.getText().toString());
		// A stored photo path gives a BitmapDrawable, while no photo gives the place_holder_rec
		// resource.
		assertTrue(m.foto.getDrawable() instanceof BitmapDrawable);
		// antes is read before the click because the app reads its own clock afterwards. The
		// 5-second margin covers the gap, so the default snooze is checked as five minutes.
		long antes = System.currentTimeMillis();
		m.btnPosponer.performClick();
		assertEquals("R", estado(f2.id));
		assertEquals(1, hoyDe(para).pospuesto);
		long dentro = alarma(f2.id).getTriggerAtMs() - antes;
		assertTrue(dentro >= 5 * MIN && dentro < 5 * MIN + 5000);

		Notificacion o = suena(f2.id);
		// Ringing unanswered, the row stays "R" at four minutes and becomes "DAT" at five, when
		// the player has stopped. Hecho after that counts the take as late, and the total reaches
		// 2 from the two rings.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals("R", estado(f2.id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("DAT", estado(f2.id));
		assertFalse(o.p.isPlaying());
		o.btnHecho.performClick();
		EstadisticasClass e = hoyDe(para);
		assertEquals(1, e.adestiempo);
		assertEquals(0, e.atiempo);
		assertEquals(2, e.total);
		assertEquals("S", estado(f2.id));
	}

	@Test
	public void laMedianocheArmaElDia() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null), para = medicamento("Paracetamol", "500", null);
		// The SF reminder yields four rows for today, and only those after ahora get an alarm. FH
		// started an hour ago with a one-minute step and one remaining take. The AE times are
		// offsets from midnight, one an hour ago and one a minute ahead. otroDia has no weekday
		// set.
		int sf = recordatorio(ibu, "SF", media - 4 * HORA, 6 * HORA, 0, true);
		int fh = recordatorio(para, "FH", ahora - HORA, MIN, 3, true);
		cambiar(fh, "restantes", 1);
		int ae = recordatorio(ibu, "AE", media, 0, 0, true);
		for (long t : new long[] {ahora - media - HORA, ahora - media + MIN}) {
			AlarmEspFre a = new AlarmEspFre();
			a.idr = ae; a.tiempo = t;
			bd.InsertarAlarmEspFre(a);
		}
		int otroDia = recordatorio(para, "SF", media - 4 * HORA, 6 * HORA, 0, false);
		inicio();
		medianoche();

		List<AlarmasFrecuencias> l = filas(sf);
		assertEquals(4, l.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(media + (2 + 6 * i) * HORA, l.get(i).tiempo);
			assertEquals("P", l.get(i).estado);
			assertEquals(l.get(i).tiempo > ahora, alarma(l.get(i).id) != null);
		}
		// hora_modificado moves to the last row generated, 20:00 today.
		assertEquals(media + 20 * HORA, bd.ObtenerRecordatorio(sf).hora_modificado);
		assertEquals(2, filas(fh).size());
		assertEquals(ahora - HORA + MIN, filas(fh).get(0).tiempo);
		assertEquals(1, filas(ae).size());
		// Only the future AE offset becomes a row, and its alarm rings about a minute after ahora.
		assertTrue(Math.abs(alarma(filas(ae).get(0).id).getTriggerAtMs() - ahora - MIN) < 1000);
		assertEquals(0, filas(otroDia).size());

		// One statistics row per medicine is created for today, each with a total of 0 until
		// something rings.
		assertEquals(2, bd.ObtenerTodasLasEstadisticas().size());
		assertTrue(hoyDe(ibu).idEstadisticas > 0 && hoyDe(para).idEstadisticas > 0);
		assertEquals(0, hoyDe(para).total);
		for (ScheduledAlarm s : alarmas(ActivarTips.class)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(s.getTriggerAtMs());
			// Any tips alarm lies ahead of now, on a whole hour, at 08:00 or later.
			assertTrue(s.getTriggerAtMs() > ahora && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.HOUR_OF_DAY) >= 8);
		}
		assertEquals(1, alarmas(ActivarNextDay2.class).size());
		// The next midnight run is armed for the following midnight, compared in seconds.
		// "nextday" holds today's date and contador_tips has moved from "0" to "1".
		assertEquals((media + DIA) / 1000, alarmas(ActivarNextDay2.class).get(0).getTriggerAtMs() / 1000);
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), pref.getString("nextday", null));
		assertEquals("1", pref.getString("contador_tips", null));
	}

	@Test
	public void alEncenderElTelefonoSeRearma() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null), para = medicamento("Paracetamol", "500", null);
		int nuevo = recordatorio(ibu, "SF", media - 4 * HORA, 6 * HORA, 0, true);
		int hecho = recordatorio(para, "SF", ahora + 2 * MIN, 6 * HORA, 0, true);
		// perdida lies between midnight and now, so it is already past. futura rings in two
		// minutes. The "S" row dates from yesterday evening.
		int perdida = fila(hecho, (media + ahora) / 2, "P"), futura = fila(hecho, ahora + 2 * MIN, "P");
		fila(hecho, media - HORA, "S");
		// Each pair is an appointment time and an active flag: an active one tomorrow, an active
		// one an hour ago, and an inactive one tomorrow.
		long[][] citas = {{ahora + DIA, 1}, {ahora - HORA, 1}, {ahora + DIA, 0}};
		for (long[] d : citas) {
			Citas c = new Citas();
			c.cita = "Control"; c.descripcion = "Cardiologo"; c.medico = ""; c.entidad = ""; c.ruta_imagen = "";
			c.hora_creacion = ahora; c.tiempo_alarma = d[0]; c.tiempo_alerta = HORA; c.estado = d[1] == 1; c.estadoalarma = "P";
			bd.InsertarCita(c);
		}

		// The boot broadcast only starts AlarmasOnBoot, so the service is built from the recorded
		// intent and run by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(AlarmasOnBoot.class.getName(), s.getComponent().getClassName());
		Robolectric.buildService(AlarmasOnBoot.class, s).create().get().run();

		// A past pending row is marked "NS" and not re-armed. Rows from before today's midnight
		// are gone, and a future row keeps its exact trigger time.
		assertNull(alarma(perdida));
		assertEquals("NS", estado(perdida));
		for (AlarmasFrecuencias f : filas(hecho)) assertTrue(f.tiempo >= media);
		assertEquals(ahora + 2 * MIN, alarma(futura).getTriggerAtMs());
		// Rows for a reminder with none yet are generated at 02:00, 08:00, 14:00 and 20:00, and
		// only the future ones get an alarm.
		for (long h = 2; h <= 20; h += 6) {
			boolean hay = false;
			for (AlarmasFrecuencias f : filas(nuevo)) hay |= f.tiempo == media + h * HORA && alarma(f.id) != null;
			assertEquals(media + h * HORA > ahora, hay);
		}
		List<ScheduledAlarm> c = alarmas(ActivarNotiCita.class);
		assertEquals(1, c.size());
		// Only the active future appointment is armed, at its time minus its one-hour alert, so at
		// ahora + DIA - HORA.
		assertEquals(ahora + DIA - HORA, c.get(0).getTriggerAtMs());
		assertEquals((media + DIA) / 1000, alarmas(ActivarNextDay2.class).get(0).getTriggerAtMs() / 1000);

		// with sleep mode on from 22:00 for 8 hours, tomorrow's noon alarm is armed again too, not 23:30
		pref.edit().putBoolean("mododormido", true).putString("rangoi", "22:00").putString("tiempodormido", "8").commit();
		int he = recordatorio(para, "HE", media + DIA + 12 * HORA, 0, 0, false);
		int fh = fila(he, media + DIA + 12 * HORA, "P"), ft = fila(he, media + DIA + 23 * HORA + 30 * MIN, "P");
		// Running the boot service again with a 22:00 window of 8 hours covers 22:00 to 06:00. The
		// 12:00 row tomorrow is armed and the 23:30 row is not.
		Robolectric.buildService(AlarmasOnBoot.class, s).create().get().run();
		assertEquals(media + DIA + 12 * HORA, alarma(fh).getTriggerAtMs());
		assertNull(alarma(ft));
	}

	@Test
	public void losAjustesMandan() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null);
		int r = recordatorio(ibu, "SF", ahora - 6 * HORA + 5000, 6 * HORA, 0, true);
		ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		shadowOf(principal).clickMenuItem(R.id.preferencias);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Preferencias.class.getName(), i.getComponent().getClassName());
		Preferencias p = Robolectric.buildActivity(Preferencias.class, i).setup().get();
		// duracion "1" limits the ring to a minute and tiempoposponer "10" sets a ten-minute
		// snooze. The next two taps turn off the Vibracion and tips checkboxes, which start out
		// on.
		elegir(p, "duracion", "1");
		elegir(p, "tiempoposponer", "10");
		tocar(p, "Vibracion");
		tocar(p, "tips");
		tocar(p, "sound");
		Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The ringtone picker is answered with the default alarm URI, which is then what the
		// player's data source must be.
		shadowOf(p).receiveResult(picker, android.app.Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_ALARM_ALERT_URI));
		assertEquals("1", pref.getString("duracion", null));
		assertFalse(pref.getBoolean("Vibracion", true));
		assertFalse(pref.getBoolean("tips", true));

		int tips = alarmas(ActivarTips.class).size();
		medianoche();
		// With tips off, the midnight run adds no tips alarm and a direct tips broadcast posts no
		// notification.
		assertEquals(tips, alarmas(ActivarTips.class).size());
		app.sendBroadcast(new Intent(app, ActivarTips.class));
		idle();
		assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ActivarTips.codigo));

		int f = filas(r).get(0).id;
		Notificacion n = suena(f);
		assertFalse(shadowOf(vibrador()).isVibrating());
		assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(n.p).getDataSource());
		long antes = System.currentTimeMillis();
		n.btnPosponer.performClick();
		long dentro = alarma(f).getTriggerAtMs() - antes;
		// The snooze now lands ten minutes out, within the same 5-second margin as before.
		assertTrue(dentro >= 10 * MIN && dentro < 10 * MIN + 5000);
		suena(f);
		// With duracion "1", a single minute unanswered is enough to turn the row "DAT".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("DAT", estado(f));
	}

	@Test
	public void elModoDormidoCallaYDevuelveLasAlarmas() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null);
		// Both reminders' first row today rings about two minutes after ahora. The `excep`
		// reminder is flagged with excepcion, so sleep mode must leave it alone.
		int duerme = recordatorio(ibu, "SF", ahora + 2 * MIN - 6 * HORA, 6 * HORA, 0, true);
		int excep = recordatorio(ibu, "SF", ahora + 2 * MIN - 6 * HORA, 6 * HORA, 0, true);
		cambiar(excep, "excepcion", true);
		inicio();
		// the window covers now: it starts an hour ago and lasts two hours
		pref.edit().putString("rangoi", new SimpleDateFormat("H:mm").format(new Date(ahora - HORA)))
				.putString("tiempodormido", "2").commit();
		medianoche();
		int fd = filas(duerme).get(0).id, fe = filas(excep).get(0).id;
		assertNotNull(alarma(fd));

		// Built without an intent and resumed by setup, so the change listener is registered
		// before the taps.
		Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
		// Turning the mode on sends the ModoDormido broadcast. A row inside the window becomes
		// "MD" and loses its alarm, while the excepcion row stays "P" and armed.
		tocar(p, "mododormido");
		assertEquals("MD", estado(fd));
		assertNull(alarma(fd));
		assertEquals("P", estado(fe));
		assertNotNull(alarma(fe));

		// Turning it off runs ModoDormidoDesactivado. The row goes back to "P" with its original
		// trigger time.
		tocar(p, "mododormido");
		assertEquals("P", estado(fd));
		assertEquals(ahora + 2 * MIN, alarma(fd).getTriggerAtMs());

		// the midnight run with sleep mode on silences the new reminder's alarm inside the window too
		tocar(p, "mododormido");
		// Created while the mode is on, so only the midnight run can silence it. The excepcion
		// reminder keeps its alarm.
		int nuevo = recordatorio(ibu, "SF", ahora + 2 * MIN - 6 * HORA, 6 * HORA, 0, true);
		medianoche();
		int fn = filas(nuevo).get(0).id;
		assertEquals("MD", estado(fn));
		assertNull(alarma(fn));
		assertNotNull(alarma(fe));

		// a night from 22:00 to 06:00 leaves tomorrow's noon alarm pending and holds tomorrow's 23:30
		int he = recordatorio(ibu, "HE", media + DIA + 12 * HORA, 0, 0, false);
		int fh = fila(he, media + DIA + 12 * HORA, "P");
		int tarde = recordatorio(ibu, "HE", media + DIA + 23 * HORA + 30 * MIN, 0, 0, false);
		int ft = fila(tarde, media + DIA + 23 * HORA + 30 * MIN, "P");
		// The listener acts only on the "mododormido" key, so the new window is written while the
		// mode is off. Turning it back on then applies that window: the 12:00 row stays "P" and
		// the 23:30 row becomes "MD".
		tocar(p, "mododormido");
		pref.edit().putString("rangoi", "22:00").putString("tiempodormido", "8").commit();
		tocar(p, "mododormido");
		assertEquals("P", estado(fh));
		assertEquals("MD", estado(ft));
	}

	// ---- rules and error paths ----

	@Test
	public void laMedianocheBorraSoloLoPasado() {
		int ibu = medicamento("Ibuprofeno", "400", null);
		// HE reminders keep the rows they are given. One row is tomorrow and armed through
		// SetAlarm, the other an hour ago; the midnight run deletes only the past one.
		int manana = recordatorio(ibu, "HE", ahora + DIA, 0, 0, false), ayer = recordatorio(ibu, "HE", ahora - HORA, 0, 0, false);
		int fm = fila(manana, ahora + DIA, "P");
		fila(ayer, ahora - HORA, "P");
		new SetAlarm(app).execute(manana);
		inicio();
		medianoche();
		assertEquals(0, filas(ayer).size());
		assertEquals("P", estado(fm));
		Notificacion n = suena(fm);
		n.btnHecho.performClick();
		assertEquals("S", estado(fm));
	}

	@Test
	public void reglasDeLaMedianoche() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null);
		// A reminder switched off still gets its four rows, all "D" and unarmed. One whose
		// remaining count equals its treatment count gets no rows at all.
		int apagado = recordatorio(ibu, "SF", media - 4 * HORA, 6 * HORA, 0, true);
		cambiar(apagado, "estado", false);
		int terminado = recordatorio(ibu, "SF", media - 4 * HORA, 6 * HORA, 2, true);
		cambiar(terminado, "restantes", 2);
		inicio();
		// A counter written before the midnight run stays at "100" instead of advancing.
		pref.edit().putString("contador_tips", "100").commit();
		medianoche();
		assertEquals(4, filas(apagado).size());
		for (AlarmasFrecuencias f : filas(apagado)) {
			assertEquals("D", f.estado);
			assertNull(alarma(f.id));
		}
		assertEquals(0, filas(terminado).size());
		assertEquals("100", pref.getString("contador_tips", null));

		// the tip goes to a whole hour from 8 to 22 still to come today
		ActivarNextDay2 s = Robolectric.buildService(ActivarNextDay2.class).create().get();
		shadowOf(am).getScheduledAlarms().clear();
		// notitip is called until a tips alarm appears, up to 300 times, after the scheduled
		// alarms are cleared. From 22:00 on no tips alarm is expected.
		for (int i = 0; i < 300 && alarmas(ActivarTips.class).isEmpty(); i++) s.notitip();
		Calendar c = Calendar.getInstance();
		assertEquals(c.get(Calendar.HOUR_OF_DAY) < 22, !alarmas(ActivarTips.class).isEmpty());
		for (ScheduledAlarm t : alarmas(ActivarTips.class)) {
			c.setTimeInMillis(t.getTriggerAtMs());
			assertTrue(t.getTriggerAtMs() > ahora && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.HOUR_OF_DAY) >= 8);
		}

		// a tip is shown from contador_tips; a counter past the list shows none
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.sendBroadcast(new Intent(app, ActivarTips.class));
		idle();
		// A counter of "100" shows no tip. A counter of "1" shows entry 1 of tips_tit as the
		// notification text.
		assertNull(shadowOf(nm).getNotification(ActivarTips.codigo));
		pref.edit().putString("contador_tips", "1").commit();
		app.sendBroadcast(new Intent(app, ActivarTips.class));
		idle();
		assertEquals(app.getResources().getStringArray(R.array.tips_tit)[1],
				shadowOf(shadowOf(nm).getNotification(ActivarTips.codigo)).getContentText());
	}

	@Test
	public void reglasDeLaNotificacion() throws Exception {
		int ibu = medicamento("Ibuprofeno", "400", null);
		int r = recordatorio(ibu, "SF", ahora - 6 * HORA + 5000, 6 * HORA, 1, true);
		inicio();
		// A sound path that cannot be played makes the player fall back to the bundled drama
		// sound.
		pref.edit().putString("sound", "/sdcard/no/existe.mp3").commit();
		medianoche();
		int f = filas(r).get(0).id;
		Notificacion n = suena(f);
		assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.drama),
				shadowOf(n.p).getDataSource());
		assertTrue(n.p.isPlaying());
		n.btnPosponer.performClick();
		// the snoozed alarm, done, counts neither on time nor late
		suena(f).btnHecho.performClick();
		EstadisticasClass e = hoyDe(ibu);
		assertEquals(0, e.atiempo + e.adestiempo);
		assertEquals(2, e.total);
		// The treatment is 1, and after the snoozed ring is answered, restantes reads 1.
		assertEquals(1, bd.ObtenerRecordatorio(r).restantes);
		assertEquals("S", estado(f));

		// alerts answered after the midnight run has deleted their rows
		int g = fila(r, ahora - MIN, "P");
		// An alert intent built by hand with the same extras the app puts on its alarms, sent
		// twice so two screens are open for one row. The midnight run then deletes the row because
		// it is a minute in the past.
		Intent vieja = new Intent(app, ActivarNotificacion2.class).putExtra("id", r).putExtra("hora", ahora - MIN).putExtra("IDALARM", g);
		app.sendBroadcast(vieja);
		Notificacion tarde = pantalla();
		app.sendBroadcast(vieja);
		Notificacion tarde2 = pantalla();
		medianoche();
		// Snoozing on a screen whose row was deleted still arms an alarm for IDALARM g that
		// carries the reminder id. Hecho on the other screen still closes it.
		tarde.btnPosponer.performClick();
		assertEquals(r, shadowOf(alarma(g).operation).getSavedIntent().getIntExtra("id", 0));
		tarde2.btnHecho.performClick();
		assertTrue(tarde2.isFinishing());
	}

}
