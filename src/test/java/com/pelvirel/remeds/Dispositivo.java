package com.pelvirel.remeds;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a phone has and Robolectric's device lacks, set up before each test. */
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
		ShadowLooper.idleMainLooper();
		View b = buscar(a.getWindow().getDecorView(), a.getString(texto));
		assertNotNull(a.getString(texto), b);
		b.performClick();
		ShadowLooper.idleMainLooper();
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

		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
