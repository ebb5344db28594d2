package com.pelvirel.remeds;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What a phone has and Robolectric's device lacks, set up before each test. */
final class Dispositivo {
	private Dispositivo() {}

	static void preparar() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The alarm sounds: the bundled drama.wav and its copy that the "sound" preference names; an
		// hour long, so no looping alarm reaches the end of its sound while a test waits.
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.MediaInfo sonido = new ShadowMediaPlayer.MediaInfo(3600000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.drama), sonido);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/drama.wav"), sonido);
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
