/*
 * Starts the app the way the launcher does and checks what a first run leaves behind: the
 * "AlarmaNextDay", "tips" and "contador_tips" preferences, the ActivarNextDay2 service alarm, and
 * a table that accepts writes. Along the way it prints the visible texts of the main screen and
 * renders its decor view to a PNG at 480 by 800.
 */
package com.pelvirel.remeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: Robolectric builds Mypills from the manifest, then the launcher activity.
 * Run alone (README) it prints the texts of the main screen and writes target/pantalla_principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

	@Test
	public void abreLaPantallaPrincipal() throws Exception {
		Dispositivo.preparar();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent lanzar = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The class comes from the launch intent the manifest yields, so the test follows
		// whichever activity is declared as launcher. asSubclass throws ClassCastException if that
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(lanzar.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, lanzar).setup().get();
		assertTrue(a instanceof ActividadPrincipal);
		assertFalse(a.isFinishing());

		View raiz = a.getWindow().getDecorView();
		StringBuilder textos = new StringBuilder();
		recoger(raiz, textos);
		System.out.println("Pantalla principal:" + textos);
		// The view is measured and laid out at exactly 480 by 800 before drawing. A decor view
		// that was never laid out has zero size and draws nothing into the bitmap.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bmp));
		// The path is relative to the working directory, and the directory is created first so the
		// FileOutputStream can open the file.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/pantalla_principal.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		assertTrue(p.getBoolean("AlarmaNextDay", false));
		assertTrue(p.getBoolean("tips", false));
		assertEquals("0", p.getString("contador_tips", null));
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		boolean nextDay = false;
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			// Only a service PendingIntent whose component is ActivarNextDay2 counts. Other alarms
			// are ignored.
			nextDay |= shadowOf(s.operation).isServiceIntent() && ActivarNextDay2.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(nextDay);

		// the new database holds every table its helper writes to
		AlarmasEspecificas e = new AlarmasEspecificas();
		// A row with the fixed id 5 is read back by that id, so the value must come through the
		// insert unchanged.
		e.id = 5; e.idrecordatorio = 1; e.tiempo = 3600000; e.estado = "P";
		new BDMyPills(a).InsertarAlarmEsp(e);
		assertEquals(3600000, new BDMyPills(a).ObtenerAlarmaEsp(5).tiempo);
	}

	private static void recoger(View v, StringBuilder sb) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so children of a hidden
		// parent are never printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		// Depth-first, in child order. Buttons are TextViews too, so their labels are collected as
		// well.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recoger(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
