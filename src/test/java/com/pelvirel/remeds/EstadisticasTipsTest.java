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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.appbrain.AppBrain;
import com.tappx.TAPPXAdInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Issue 7: statistics, tips, tutorials, about/share/rating, more apps and the ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EstadisticasTipsTest {

	Context ctx;

	@Before
	public void antes() {
		Dispositivo.preparar();
		ctx = RuntimeEnvironment.getApplication();
	}

	static ActividadPrincipal principal() {
		return Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
	}

	/** The visible view whose text is the given string, as the user sees it. */
	static View vista(View v, String texto) {
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = vista(((ViewGroup) v).getChildAt(i), texto);
				if (r != null) return r;
			}
		}
		return null;
	}

	/** Taps the button with that text and builds the activity it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T pulsar(Activity a, int texto) throws Exception {
		View b = vista(a.getWindow().getDecorView(), a.getString(texto));
		assertNotNull(a.getString(texto), b);
		b.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Chooses an item of the activity's own options menu. */
	static void menu(SherlockActivity a, int menuRes, int id) {
		MenuBuilder m = new MenuBuilder(a);
		a.getSupportMenuInflater().inflate(menuRes, m);
		a.onOptionsItemSelected(m.findItem(id));
	}

	/** A medicine saved through the medicine form. */
	void medicamento(String nombre) {
		ActividadAgregarMedicamento f = Robolectric.buildActivity(ActividadAgregarMedicamento.class).setup().get();
		((TextView) f.findViewById(R.id.ACnombremed)).setText(nombre);
		f.IngresarMed(null);
		assertTrue(f.isFinishing());
	}

	/** Texts of the pager pages now shown, by id. */
	static String texto(ViewPager p, int pagina, int id) {
		p.setCurrentItem(pagina, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < p.getChildCount(); i++) {
			View v = p.getChildAt(i);
			if (((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) continue;
			if (v.getLeft() - p.getScrollX() == 0 || p.getChildCount() == 1) return ((TextView) v.findViewById(id)).getText().toString();
		}
		return null;
	}

	@Test
	public void estadisticas() throws Exception {
		ActividadPrincipal p = principal();
		Estadisticas vacia = pulsar(p, R.string.vista_estadisticas);
		assertEquals(View.VISIBLE, vacia.findViewById(R.id.empty).getVisibility());

		medicamento("Ibuprofeno");
		medicamento("Amoxicilina");
		// Nine more days of Ibuprofeno, as the midnight run adds them, newest last.
		BDMyPills bd = new BDMyPills(ctx);
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		for (int d = 1; d <= 9; d++) {
			EstadisticasClass e = new EstadisticasClass();
			e.idmed = 1;
			e.medicamento = "Ibuprofeno";
			e.fecha = f.format(new Date(System.currentTimeMillis() + d * Mypills.DAY));
			e.atiempo = d;
			e.adestiempo = 1;
			e.pospuesto = 2;
			e.total = d + 3;
			bd.InsertarEstadisticas(e);
		}
		Estadisticas es = pulsar(p, R.string.vista_estadisticas);
		assertEquals(View.GONE, es.findViewById(R.id.empty).getVisibility());
		ViewPager pager = (ViewPager) es.findViewById(R.id.home_pannels_pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(f.format(new Date(System.currentTimeMillis() + 3 * Mypills.DAY)), pager.getAdapter().getPageTitle(0));
		assertEquals("3", texto(pager, 0, R.id.TVcantidad));
		assertEquals("6", texto(pager, 0, R.id.TVtotalhoy));
		assertEquals("9", texto(pager, 6, R.id.TVcantidad));
		assertEquals("1", texto(pager, 6, R.id.TVcantdestiempo));
		assertEquals("2", texto(pager, 6, R.id.TVcantpospuesto));
		assertEquals("12", texto(pager, 6, R.id.TVtotalhoy));
		assertEquals(String.valueOf(6 + 7 + 8 + 9 + 10 + 11 + 12), texto(pager, 6, R.id.TVcanttotaltodo));

		// The spinner switches to Amoxicilina: one page, today's, all zero.
		IcsSpinner sp = (IcsSpinner) ((ViewGroup) es.getSupportActionBar().getCustomView()).getChildAt(0);
		sp.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(es.getString(R.string.hoy), pager.getAdapter().getPageTitle(0));
		assertEquals("0", texto(pager, 0, R.id.TVtotalhoy));
	}
}
