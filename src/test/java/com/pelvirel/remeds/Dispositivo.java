package com.pelvirel.remeds;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.devspark.appmsg.AppMsg;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a phone has and Robolectric's device lacks, set up before each test, and the steps the tests share. */
final class Dispositivo {
	private Dispositivo() {}

	/** The visible view showing the text, as a user finds it on the screen. */
	static View buscar(View v, String texto) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = buscar(((ViewGroup) v).getChildAt(i), texto);
				if (r != null) return r;
			}
		return null;
	}

	static void pulsar(Activity a, int texto) {
		idle();
		View b = buscar(a.getWindow().getDecorView(), a.getString(texto));
		assertNotNull(a.getString(texto), b);
		b.performClick();
		idle();
	}

	static void idle() { ShadowLooper.idleMainLooper(); }

	/** Starts the activity {@code desde} started next, as Android would; it must be a {@code cls}. */
	static <T extends Activity> ActivityController<T> lanzar(Activity desde, Class<T> cls) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		idle();
		return c;
	}

	static <T extends Activity> T abrir(Activity desde, Class<T> cls) { return lanzar(desde, cls).get(); }

	/** Taps the row's popup button and picks an item of its menu. */
	static void popup(View fila, int item) {
		fila.findViewById(R.id.IBpopupmenu).performClick();
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0));
		idle();
	}

	/** The positive button of the latest dialog. */
	static void confirmar() {
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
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

	/** The datetimepicker dialog: date and time set, then Aceptar. */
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

	/** The early-alert dialog: a spinner position, or minutes typed in. */
	static void alerta(Activity a, int pos, String min) {
		pulsar(a, R.string.vista_cambiar);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.SPminutosalerta)).setSelection(pos, false);
		((EditText) d.findViewById(R.id.ETminalerta)).setText(min);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A small real picture, 40 by 30, among the app's files; returns its path. */
	static String foto(String nombre) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return f.getAbsolutePath();
	}

	/** Taps the form's picture, picks the gallery and gets back the file, registered in the media store by its path. */
	static void elegirFoto(Activity a, int imagen, String ruta) {
		a.findViewById(imagen).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, ruta);
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** The texts of the AppMsg alerts queued on the activity, which are then cleared. */
	static String avisos(Activity a) throws Exception {
		Class<?> mm = Class.forName("com.devspark.appmsg.MsgManager");
		Field f = mm.getDeclaredField("sManagers");
		f.setAccessible(true);
		Object m = ((Map<?, ?>) f.get(null)).get(a);
		StringBuilder sb = new StringBuilder();
		if (m != null) {
			Field q = mm.getDeclaredField("msgQueue");
			q.setAccessible(true);
			for (Object o : (Collection<?>) q.get(m)) textos(((AppMsg) o).getView(), sb);
		}
		AppMsg.cancelAll(a);
		return sb.toString();
	}

	private static void textos(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The alarms in AlarmManager that go to that component. */
	static List<ShadowAlarmManager.ScheduledAlarm> alarmas(Class<?> destino) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> l = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getComponent() != null && destino.getName().equals(i.getComponent().getClassName())) l.add(s);
		}
		return l;
	}

	static void preparar() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// AsyncTasks (SetAlarm, UnSetAlarm...) run their background step at once; results come on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override public void execute(Runnable r) { r.run(); }
		});
		Context ctx = RuntimeEnvironment.getApplication();
		try {
			// the permissions the manifest asks for, granted as at install
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// the sound files the media player can play: the raw resource and its copy in "sound"; the
		// shadow player spins on a looping sound's end, so each lasts a day here
		ShadowMediaPlayer.MediaInfo drama = new ShadowMediaPlayer.MediaInfo(86400000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.drama), drama);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(
				Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/drama.wav")), drama);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.parse(Environment.getExternalStorageDirectory().getPath()
				+ "/media/audio/ringtones/drama.wav").toString()), drama);
		// and the phone's own default alarm tone, which the ringtone picker offers
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Settings.System.DEFAULT_ALARM_ALERT_URI), drama);
	}

	/** The phone's media store as an app targeting SDK 19 sees it: a file is registered by its path. */
	public static class Media extends ContentProvider {
		final List<ContentValues> filas = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }

		@Override public Uri insert(Uri uri, ContentValues values) {
			filas.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, filas.size());
		}

		@Override public Cursor query(Uri uri, String[] proyeccion, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(proyeccion);
			ContentValues fila = filas.get((int) ContentUris.parseId(uri) - 1);
			Object[] valores = new Object[proyeccion.length];
			for (int i = 0; i < proyeccion.length; i++) valores[i] = fila.get(proyeccion[i]);
			c.addRow(valores);
			return c;
		}

		/** The media scanner, which the camera's output file goes through: it registers the file. */
		@Override public Bundle call(String metodo, String ruta, Bundle extras) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, ruta);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return b;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
