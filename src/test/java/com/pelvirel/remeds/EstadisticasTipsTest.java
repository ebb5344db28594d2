/*
 * Robolectric tests that start from the main activity and reach the statistics pager, the daily
 * tips (alarm, notification and tips pager), the three list tutorials, the about, share and rating
 * prompt, the more-apps screen and a banner screen. Each test starts from the state
 * Dispositivo.preparar sets up and then launches fresh activities through principal. Menu choices
 * go through menu, and pager pages are read with pagina and texto. The tips tests steer what is
 * shown by writing the "contador_tips" preference with contador before opening the tips screen or
 * sending the tips broadcast.
 */
package com.pelvirel.remeds;

import static com.pelvirel.remeds.Dispositivo.*;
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Statistics, tips, tutorials, about/share/rating, more apps and the ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EstadisticasTipsTest {

	/**
	 * The application context, read again before every test; used for system services, resources
	 * and shared preferences.
	 */
	Context ctx;

	/**
	 * Dispositivo.preparar runs before the context is read, for every test in this class.
	 */
	@Before
	public void antes() {
		Dispositivo.preparar();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call builds, creates, starts and resumes a new main activity, so each call counts as
	 * one more app launch; the rating test relies on this to reach its launch count.
	 */
	static ActividadPrincipal principal() {
		return Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
	}

	/** Chooses an item of the activity's own options menu. */
	static void menu(SherlockActivity a, int menuRes, int id) {
		// The menu is inflated from the same resource the activity uses, so findItem returns an
		// item whose id onOptionsItemSelected can dispatch on; an id absent from that resource
		// gives a null item.
		MenuBuilder m = new MenuBuilder(a);
		a.getSupportMenuInflater().inflate(menuRes, m);
		a.onOptionsItemSelected(m.findItem(id));
	}

	/** A medicine saved through the medicine form. */
	void medicamento(String nombre) {
		// IngresarMed is called with a null view, as the save button would call it; isFinishing
		// confirms the save closed the form. The statistics test relies on the first medicine
		// saved getting id 1.
		ActividadAgregarMedicamento f = Robolectric.buildActivity(ActividadAgregarMedicamento.class).setup().get();
		((TextView) f.findViewById(R.id.ACnombremed)).setText(nombre);
		f.IngresarMed(null);
		assertTrue(f.isFinishing());
	}

	/** The pager page shown at that position. */
	static View pagina(ViewPager p, int pagina) {
		// The pager jumps without animation and the main looper is idled so it lays out; the page
		// on screen is the non-decor child whose left edge equals the pager's scroll offset, and
		// null means no child matched.
		p.setCurrentItem(pagina, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < p.getChildCount(); i++) {
			View v = p.getChildAt(i);
			if (!((ViewPager.LayoutParams) v.getLayoutParams()).isDecor && v.getLeft() == p.getScrollX()) return v;
		}
		return null;
	}

	/**
	 * Gives null when the page has no view with that id, which is how the no-more-tips page is
	 * told apart; a position with no page makes pagina return null and this line throw.
	 */
	static String texto(ViewPager p, int pagina, int id) {
		TextView t = (TextView) pagina(p, pagina).findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void estadisticas() throws Exception {
		// With no medicine saved yet, the statistics screen shows its empty view.
		ActividadPrincipal p = principal();
		pulsar(p, R.string.vista_estadisticas);
		Estadisticas vacia = abrir(p, Estadisticas.class);
		assertEquals(View.VISIBLE, vacia.findViewById(R.id.empty).getVisibility());

		medicamento("Ibuprofeno");
		medicamento("Amoxicilina");
		// Nine more days of Ibuprofeno, as the midnight run adds them, newest last.
		BDMyPills bd = new BDMyPills(ctx);
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		// Day d (1 to 9) gets 1 late, 2 postponed, d on time and a total of d+3, so day 9 reads 9,
		// 1, 2 and 12.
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
		// The screen is opened again so it reads the rows inserted above.
		pulsar(p, R.string.vista_estadisticas);
		Estadisticas es = abrir(p, Estadisticas.class);
		assertEquals(View.GONE, es.findViewById(R.id.empty).getVisibility());
		ViewPager pager = (ViewPager) es.findViewById(R.id.home_pannels_pager);
		// Ibuprofeno has today's row from saving plus the nine days, ten in all; the pager keeps
		// seven, so its first page is day 3 (3 on time, total 3+3 = 6) and its last is day 9.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(f.format(new Date(System.currentTimeMillis() + 3 * Mypills.DAY)), pager.getAdapter().getPageTitle(0));
		assertEquals("3", texto(pager, 0, R.id.TVcantidad));
		assertEquals("6", texto(pager, 0, R.id.TVtotalhoy));
		assertEquals("9", texto(pager, 6, R.id.TVcantidad));
		assertEquals("1", texto(pager, 6, R.id.TVcantdestiempo));
		assertEquals("2", texto(pager, 6, R.id.TVcantpospuesto));
		assertEquals("12", texto(pager, 6, R.id.TVtotalhoy));
		// The expected all-time total on the last page is the sum of the totals of days 3 to 9:
		// 6+7+8+9+10+11+12 = 63.
		assertEquals(String.valueOf(6 + 7 + 8 + 9 + 10 + 11 + 12), texto(pager, 6, R.id.TVcanttotaltodo));

		// The spinner switches to Amoxicilina: one page, today's, all zero.
		IcsSpinner sp = (IcsSpinner) ((ViewGroup) es.getSupportActionBar().getCustomView()).getChildAt(0);
		// Position 1 of the action bar spinner is the second medicine saved; idling lets the
		// selection listener reload the pager.
		sp.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getAdapter().getCount());
		// A page for the current day is titled with the hoy string, not a date.
		assertEquals(es.getString(R.string.hoy), pager.getAdapter().getPageTitle(0));
		assertEquals("0", texto(pager, 0, R.id.TVtotalhoy));
	}

	static void contador(String c) {
		// The counter is stored as a string and written with commit, so it is in place before the
		// next screen or broadcast reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("contador_tips", c).commit();
	}

	@Test
	public void consejos() throws Exception {
		// A morning on the phone, so the first launch's tip falls later today.
		TimeZone antes = TimeZone.getDefault();
		// off moves local time to 8 o'clock; for example at 23 UTC off is -15, which becomes +9
		// because offsets below -12 are wrapped by a day, and the format gives "GMT+09:00".
		int off = 8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off < -12 ? off + 24 : off)));
		// The default zone is put back in finally so later tests see the JVM's own zone even when
		// an assertion fails.
		try {
			ActividadPrincipal p = principal();
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm tip = null;
			// Of all scheduled alarms, the last broadcast aimed at ActivarTips is kept.
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
				Intent i = shadowOf(a.operation).getSavedIntent();
				if (shadowOf(a.operation).isBroadcastIntent() && ActivarTips.class.getName().equals(i.getComponent().getClassName())) tip = a;
			}
			assertNotNull(tip);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(tip.triggerAtTime);
			// With the phone at 8 in the morning, the first tip must fall between 9 and 22 local
			// time.
			assertTrue(c.get(Calendar.HOUR_OF_DAY) >= 9 && c.get(Calendar.HOUR_OF_DAY) <= 22);

			// The alarm goes off: the tip notification opens the tips screen, one page, today's tip.
			String[] titulos = ctx.getResources().getStringArray(R.array.tips_tit);
			// Sending the pending intent delivers the broadcast once the main looper is idled.
			tip.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is looked up by ActivarTips.codigo; on the first launch its text is
			// the first tip title.
			Notification n = shadowOf(nm).getNotification(ActivarTips.codigo);
			assertEquals(titulos[0], shadowOf(n).getContentText().toString());
			// The tips activity is launched with the exact intent the notification would open.
			ActividadTips t = Robolectric.buildActivity(ActividadTips.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			ViewPager pg = (ViewPager) t.findViewById(R.id.pagerTips);
			assertEquals(1, pg.getAdapter().getCount());
			assertEquals(t.getString(R.string.hoy), pg.getAdapter().getPageTitle(0));
			assertEquals(titulos[0], texto(pg, 0, R.id.tvTitTip));

			// Five days later: the main screen button shows the last three, opening on today's.
			contador("5");
			pulsar(p, R.string.vista_consejos);
			t = abrir(p, ActividadTips.class);
			pg = (ViewPager) t.findViewById(R.id.pagerTips);
			assertEquals(2, pg.getCurrentItem());
			String[] esperados = {t.getString(R.string.antesdeayer), t.getString(R.string.ayer), t.getString(R.string.hoy)};
			for (int i = 0; i < 3; i++) {
				assertEquals(esperados[i], pg.getAdapter().getPageTitle(i));
				assertEquals(titulos[3 + i], texto(pg, i, R.id.tvTitTip));
			}
			// The second day: yesterday's and today's.
			contador("1");
			pulsar(p, R.string.vista_consejos);
			pg = (ViewPager) abrir(p, ActividadTips.class).findViewById(R.id.pagerTips);
			assertEquals(2, pg.getAdapter().getCount());
			assertEquals(t.getString(R.string.ayer) + titulos[0], pg.getAdapter().getPageTitle(0) + texto(pg, 0, R.id.tvTitTip));
			assertEquals(t.getString(R.string.hoy) + titulos[1], pg.getAdapter().getPageTitle(1) + texto(pg, 1, R.id.tvTitTip));
			// Past the last tip: the third page says there are no more.
			contador(String.valueOf(titulos.length));
			pulsar(p, R.string.vista_consejos);
			pg = (ViewPager) abrir(p, ActividadTips.class).findViewById(R.id.pagerTips);
			assertEquals(titulos[titulos.length - 1], texto(pg, 1, R.id.tvTitTip));
			assertNull(texto(pg, 2, R.id.tvTitTip));
			assertNotNull(buscar(pagina(pg, 2), t.getString(R.string.vista_no_mas_tips)));
		} finally {
			TimeZone.setDefault(antes);
		}
	}

	@Test
	public void avisoDeConsejo() throws Exception {
		// The main activity is launched once before the broadcasts are sent.
		principal();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] titulos = ctx.getResources().getStringArray(R.array.tips_tit);
		Intent alarma = new Intent(ctx, ActivarTips.class);
		// The receiver posts the title at the counter's index: counter 7 gives titulos[7].
		contador("7");
		ctx.sendBroadcast(alarma);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titulos[7], shadowOf(shadowOf(nm).getNotification(ActivarTips.codigo)).getContentText().toString());
		// Tips switched off in the settings: no notification.
		nm.cancelAll();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("tips", false).commit();
		ctx.sendBroadcast(alarma);
		shadowOf(Looper.getMainLooper()).idle();
		// With the "tips" preference false the broadcast posts nothing.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// With every tip shown (the counter at the tip count), nothing more is posted.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("tips", true).commit();
		contador(String.valueOf(titulos.length));
		ctx.sendBroadcast(alarma);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void tutoriales() throws Exception {
		// For each of the three list screens, the first visit opens a tutorial whose page count is
		// in pasos; only the last page shows its button, and pressing it stores true under the
		// screen's key in the "tutorial" preferences.
		ActividadPrincipal p = principal();
		int[] botones = {R.string.vista_recordatorios, R.string.vista_medicamentos, R.string.vista_citas};
		List<Class<? extends Activity>> listas = Arrays.asList(ActividadRecordatorios.class, Actividad_medicamentos.class, ActividadCitas.class);
		int[] titulos = {R.string.tut_rec_tit, R.string.tut_med_tit, R.string.tut_cit_tit};
		int[] pasos = {7, 6, 8};
		String[] claves = {"ActividadRecordatorio", "ActividadMedicamentos", "ActividadCitas"};
		for (int k = 0; k < 3; k++) {
			pulsar(p, botones[k]);
			Activity lista = abrir(p, listas.get(k));
			Tutorial t = abrir(lista, Tutorial.class);
			// Only the first screen tries Back, which must leave the key unset so the tutorial
			// opens again.
			if (k == 0) {
				// Left with Back: not stored, so the next visit opens it again.
				t.onBackPressed();
				pulsar(p, botones[k]);
				lista = abrir(p, listas.get(k));
				t = abrir(lista, Tutorial.class);
			}
			ViewPager pg = (ViewPager) t.findViewById(R.id.pagerTutorial);
			assertEquals(pasos[k], pg.getAdapter().getCount());
			View pag = null;
			for (int i = 0; i < pasos[k]; i++) {
				pag = pagina(pg, i);
				assertEquals(t.getString(titulos[k]), ((TextView) pag.findViewById(R.id.tvTitTutorial)).getText().toString());
				// The button is expected on screen only on the last page.
				assertEquals(i == pasos[k] - 1, pag.findViewById(R.id.btntutorial).isShown());
			}
			pag.findViewById(R.id.btntutorial).performClick();
			assertTrue(t.isFinishing());
			assertTrue(ctx.getSharedPreferences("tutorial", 0).getBoolean(claves[k], false));
			pulsar(p, botones[k]);
			lista = abrir(p, listas.get(k));
			// Once finished, the next visit to the list starts no activity.
			assertNull(shadowOf(lista).getNextStartedActivity());
		}
	}

	@Test
	public void acercaDeCompartirYCalificar() throws Exception {
		ActividadPrincipal p = principal();
		menu(p, R.menu.actividad_principal, R.id.acercade);
		AcercaDe ad = abrir(p, AcercaDe.class);
		// The about screen is found by its text anywhere under the window's decor view.
		assertNotNull(buscar(ad.getWindow().getDecorView(), ad.getString(R.string.vista_acercade_texto)));
		menu(p, R.menu.actividad_principal, R.id.compartir);
		// Sharing starts a chooser whose inner intent is a plain-text ACTION_SEND with the share
		// text.
		Intent c = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals(p.getString(R.string.lblcompartir), c.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertEquals(p.getString(R.string.lbltextcompartir), envio.getStringExtra(Intent.EXTRA_TEXT));

		// Ten launches within the first week: no prompt yet.
		for (int i = 2; i <= 10; i++) principal();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A week passes (the clock is the JVM's, so the first launch is moved back instead).
		SharedPreferences r = ctx.getSharedPreferences("apprater", 0);
		assertEquals(10, r.getLong("launch_count", 0));
		// The first-launch date moves back 8 days, more than a week, so the next launch meets both
		// conditions for the prompt.
		r.edit().putLong("date_firstlaunch", r.getLong("date_firstlaunch", 0) - 8 * Mypills.DAY).commit();
		// "Más tarde" only closes it, so it comes back on the next launch.
		principal();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		// The rating choice must start the store page from the activity of this launch, so p is
		// replaced.
		p = principal();
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tienda = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=com.pelvirel.remeds", tienda.getDataString());
		// "No, gracias": never again.
		principal();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// reset clears the last recorded dialog, so a null afterwards means the launch showed no
		// new one.
		ShadowAlertDialog.reset();
		principal();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void masAplicacionesYAnuncios() throws Exception {
		ActividadPrincipal p = principal();
		pulsar(p, R.string.vista_mas_apps);
		// The list-app entry opens that app's store page; the more-apps entry on this screen
		// starts nothing.
		Aplicaciones ap = abrir(p, Aplicaciones.class);
		pulsar(ap, R.string.vista_apps_listas);
		Intent tienda = shadowOf(ap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=com.pelvirel.listomatic", tienda.getDataString());
		pulsar(ap, R.string.vista_mas_apps);
		assertNull(shadowOf(ap).getNextStartedActivity());

		// A banner screen: the stand-in's load fails with no fill and the banner is hidden.
		pulsar(p, R.string.vista_recordatorios);
		ActividadRecordatorios rec = abrir(p, ActividadRecordatorios.class);
		// The tutorial intent the reminders list starts is consumed so the next started activity
		// is the add form.
		shadowOf(rec).getNextStartedActivity();
		menu(rec, R.menu.recordatorios, R.id.action_addnew);
		assertEquals(View.GONE, abrir(rec, ActividadAgregarRecordatorio.class).findViewById(R.id.adView).getVisibility());

		// Back on the main screen closes it.
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}
}
