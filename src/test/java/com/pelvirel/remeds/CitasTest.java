package com.pelvirel.remeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Appointments (issue 6): every job from the main screen, as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class CitasTest {

	// ---- helpers ----

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Starts the activity the given one started last, as Android would. */
	static Activity siguiente(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static View buscar(View v, String texto) {
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = buscar(((ViewGroup) v).getChildAt(i), texto);
			if (r != null) return r;
		}
		return null;
	}

	static void pulsar(Activity a, int texto) {
		buscar(a.getWindow().getDecorView(), a.getString(texto)).performClick();
		idle();
	}

	static String textos(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static void escribir(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	/** Main screen, then its appointments button; a first visit also starts the tutorial. */
	static Activity abrirCitas() throws Exception {
		Dispositivo.preparar();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity p = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		pulsar(p, R.string.vista_citas);
		return siguiente(p);
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarmasCita() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> l = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
			if (ActivarNotiCita.class.getName().equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName())) l.add(s);
		return l;
	}

	static String foto(String nombre) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		return f.getAbsolutePath();
	}

	/** Tomorrow at the given hour. */
	static Calendar manana(int hora, int min) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hora);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Picks a date and time in the form's dialog. */
	static void fecha(Activity a, Calendar c) {
		pulsar(a, R.string.vista_elegir_fecha);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = (TimePicker) d.findViewById(R.id.timePicker1);
		t.setHour(c.get(Calendar.HOUR_OF_DAY));
		t.setMinute(c.get(Calendar.MINUTE));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Typed minutes in the early-alert dialog. */
	static void aviso(Activity a, String minutos) {
		pulsar(a, R.string.vista_cambiar);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ETminalerta)).setText(minutos);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Gallery pick through the photo picker; the file is registered in the media store by its path. */
	static void elegirFoto(Activity a, String ruta) {
		a.findViewById(R.id.ivCita).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		idle();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, ruta);
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** action_addnew, the form filled in, then Guardar. */
	static Activity agregar(Activity citas, String nombre, String desc, String medico, String lugar, Calendar c, String min, String foto) throws Exception {
		shadowOf(citas).clickMenuItem(R.id.action_addnew);
		Activity f = siguiente(citas);
		assertTrue(f instanceof ActividadAgregarCita);
		escribir(f, R.id.ACcita, nombre);
		escribir(f, R.id.ETdescripcion, desc);
		escribir(f, R.id.etmedico, medico);
		escribir(f, R.id.ETentidad, lugar);
		fecha(f, c);
		if (min != null) aviso(f, min);
		if (foto != null) elegirFoto(f, foto);
		pulsar(f, R.string.vista_guardar);
		return f;
	}

	// ---- jobs ----

	@Test
	public void job1_agregarCita() throws Exception {
		Activity citas = abrirCitas();
		shadowOf(citas).getNextStartedActivity(); // tutorial
		Calendar c1 = manana(10, 30), c2 = manana(17, 0);
		String ruta = foto("consulta.jpg");
		Activity f = agregar(citas, "Dentista", "Revision anual", "Dra. Gil", "Clinica Sol", c1, "30", ruta);
		assertTrue(f.isFinishing());
		agregar(citas, "Cardiologo", "Electro", "", "", c2, null, null);

		BDMyPills bd = new BDMyPills(citas);
		List<Citas> l = bd.ObtenerTodosLasCitas();
		assertEquals(2, l.size());
		Citas a = l.get(0);
		assertEquals("Dentista", a.cita);
		assertEquals("Revision anual", a.descripcion);
		assertEquals("Dra. Gil", a.medico);
		assertEquals("Clinica Sol", a.entidad);
		assertEquals(c1.getTimeInMillis() / 1000, a.tiempo_alarma / 1000); // the form keeps the millisecond it opened at
		assertEquals(30 * 60000L, a.tiempo_alerta);
		assertTrue(a.estado);
		assertEquals("P", a.estadoalarma);
		assertTrue(a.imagen);
		assertEquals(ruta, a.ruta_imagen);
		assertFalse(l.get(1).imagen);
		assertEquals("", l.get(1).ruta_imagen);

		List<ShadowAlarmManager.ScheduledAlarm> al = alarmasCita();
		assertEquals(2, al.size());
		long t0 = -1, t1 = -1;
		for (ShadowAlarmManager.ScheduledAlarm s : al) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getIntExtra("id", 0) == a.idCitas) {
				t0 = s.triggerAtTime;
				assertEquals("Dentista", i.getStringExtra("cita"));
				assertEquals("Revision anual", i.getStringExtra("info"));
				assertEquals(a.tiempo_alarma, i.getLongExtra("hora", 0));
			} else t1 = s.triggerAtTime;
		}
		assertEquals(a.tiempo_alarma - 30 * 60000L, t0);
		assertEquals(l.get(1).tiempo_alarma, t1);
		assertEquals(c2.getTimeInMillis() / 1000, t1 / 1000);
	}
}
