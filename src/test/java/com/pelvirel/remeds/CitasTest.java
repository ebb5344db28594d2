/*
 * Walks the appointments feature as a user would: ActividadCitas with its list, popup, long-press
 * action mode and search; the add, detail and edit screens; and the NotificacionCita alarm screen.
 * Screens are started by the code under test, and the test builds each one from the intent the
 * previous screen launched. Stored data is read through BDMyPills, and pending alarms are
 * ActivarNotiCita alarms matched on their "id" extra. The static `principal` is kept between calls
 * to abrirCitas and set back to null by citas() and by the tests that start from a fresh state.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Appointments: every job from the main screen, as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class CitasTest {

	// ---- helpers ----

	static Activity principal;

	/** Back to a screen that another one covered. */
	static void volver(ActivityController<? extends Activity> c) { c.pause().stop().restart().start().resume(); idle(); }

	/**
	 * The view must be a TextView, or the cast throws ClassCastException.
	 */
	static String txt(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void escribir(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	/** Main screen, then its appointments button; a first visit also starts the tutorial. */
	static ActivityController<ActividadCitas> abrirCitas() throws Exception {
		// The main screen is built once and reused, so every later call opens appointments from
		// the same activity.
		if (principal == null) principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		pulsar(principal, R.string.vista_citas);
		return lanzar(principal, ActividadCitas.class);
	}

	/** The appointments screen with the tutorial it starts left behind. */
	static ActivityController<ActividadCitas> citas() throws Exception {
		Dispositivo.preparar();
		principal = null;
		ActivityController<ActividadCitas> c = abrirCitas();
		// The tutorial intent that the appointments screen starts on a first visit is consumed
		// here. Later getNextStartedActivity calls then return only the screens the test opens.
		shadowOf(c.get()).getNextStartedActivity();
		return c;
	}

	static ListView lista(Activity c) { return (ListView) c.findViewById(R.id.listViewCitas); }

	/**
	 * A fresh row view is built from the adapter with no view to recycle. It is not attached to
	 * the list, only passed to its listeners.
	 */
	static View fila(Activity c, int pos) { return lista(c).getAdapter().getView(pos, null, lista(c)); }

	static Activity detalle(Activity c, int pos) throws Exception {
		return lanzarDetalle(c, pos).get();
	}

	static void seleccionar(Activity c, int pos) {
		// The long-click listener is called directly with the row view and position, which starts
		// or extends the selection.
		lista(c).getOnItemLongClickListener().onItemLongClick(lista(c), fila(c, pos), pos, 0);
	}

	/** An item of the open action mode, through the platform mode ActionBarSherlock wraps. */
	static void accion(Activity c, int id) throws Exception {
		// mActionMode holds ActionBarSherlock's wrapper. The fields of the wrapper are searched
		// for a platform ActionMode, and the item is run through that mode's menu. If no such
		// field exists, nothing is clicked.
		Object w = ((ActividadCitas) c).mActionMode;
		for (Field f : w.getClass().getDeclaredFields())
			if (android.view.ActionMode.class.isAssignableFrom(f.getType())) {
				// setAccessible is needed because the wrapped mode sits in a field the test could
				// not read otherwise.
				f.setAccessible(true);
				((android.view.ActionMode) f.get(w)).getMenu().performIdentifierAction(id, 0);
			}
		idle();
	}

	static List<Citas> todas() {
		// A new helper on each call, so the result always reflects what is stored now.
		return new BDMyPills(RuntimeEnvironment.getApplication()).ObtenerTodosLasCitas();
	}

	static ShadowAlarmManager.ScheduledAlarm alarma(int id) {
		for (ShadowAlarmManager.ScheduledAlarm s : alarmas(ActivarNotiCita.class))
			if (shadowOf(s.operation).getSavedIntent().getIntExtra("id", -1) == id) return s;
		return null;
	}

	/** action_addnew, the form filled in, then Guardar. */
	static Activity agregar(Activity citas, String nombre, String desc, String medico, String lugar, Calendar c, String min, String foto) throws Exception {
		shadowOf(citas).clickMenuItem(R.id.action_addnew);
		Activity f = abrir(citas, ActividadAgregarCita.class);
		escribir(f, R.id.ACcita, nombre);
		escribir(f, R.id.ETdescripcion, desc);
		escribir(f, R.id.etmedico, medico);
		escribir(f, R.id.ETentidad, lugar);
		fecha(f, c);
		// A null min keeps the form's default alert and a null foto leaves the appointment without
		// a photo. The form is returned so the caller can check whether it finished.
		if (min != null) alerta(f, 0, min);
		if (foto != null) elegirFoto(f, R.id.ivCita, foto);
		pulsar(f, R.string.vista_guardar);
		return f;
	}

	@Test
	public void agregarCita() throws Exception {
		Activity citas = citas().get();
		Calendar c1 = manana(10, 30), c2 = manana(17, 0);
		String ruta = foto("consulta.jpg");
		// The first appointment has a 30-minute alert and a photo; the second has neither.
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

		List<ShadowAlarmManager.ScheduledAlarm> al = alarmas(ActivarNotiCita.class);
		assertEquals(2, al.size());
		long t0 = -1, t1 = -1;
		for (ShadowAlarmManager.ScheduledAlarm s : al) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			if (i.getIntExtra("id", 0) == a.idCitas) {
				t0 = s.triggerAtTime;
				assertEquals("Dentista", i.getStringExtra("cita"));
				assertEquals("Revision anual", i.getStringExtra("info"));
				// The alarm carries the name, the description under "info" and the appointment
				// time as extras.
				assertEquals(a.tiempo_alarma, i.getLongExtra("hora", 0));
			} else t1 = s.triggerAtTime;
		}
		// The alarm rings tiempo_alarma minus the alert, here 30 minutes early. With no alert
		// chosen, it rings at the appointment time itself.
		assertEquals(a.tiempo_alarma - 30 * 60000L, t0);
		assertEquals(l.get(1).tiempo_alarma, t1);
		assertEquals(c2.getTimeInMillis() / 1000, t1 / 1000);
	}

	@Test
	public void formularioRechazaNombreDescripcionYHoraPasada() throws Exception {
		Activity citas = citas().get();
		shadowOf(citas).clickMenuItem(R.id.action_addnew);
		Activity f = abrir(citas, ActividadAgregarCita.class);
		// A name made only of spaces is rejected like an empty one.
		escribir(f, R.id.ACcita, "   ");
		escribir(f, R.id.ETdescripcion, "Revision");
		fecha(f, manana(9, 0));
		pulsar(f, R.string.vista_guardar);
		assertEquals(f.getString(R.string.msg_casilla_cita), avisos(f));
		escribir(f, R.id.ACcita, "Dentista");
		escribir(f, R.id.ETdescripcion, "");
		pulsar(f, R.string.vista_guardar);
		assertEquals(f.getString(R.string.msg_casilla_descripcion), avisos(f));
		escribir(f, R.id.ETdescripcion, "Revision");
		Calendar ayer = manana(9, 0);
		// Tomorrow at 09:00 minus two days is yesterday, which the form refuses. No appointment
		// and no alarm are saved by any of the three rejected attempts.
		ayer.add(Calendar.DAY_OF_MONTH, -2);
		fecha(f, ayer);
		pulsar(f, R.string.vista_guardar);
		assertEquals(f.getString(R.string.msg_dialog_fecha_erronea), avisos(f));
		assertFalse(f.isFinishing());
		assertEquals(0, todas().size());
		assertEquals(0, alarmas(ActivarNotiCita.class).size());
		// the spinner's choice counts when the typed minutes are "0"
		pulsar(f, R.string.vista_cambiar);
		// With "0" typed and spinner index 1 chosen, the stored alert is 15 minutes.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ETminalerta)).setText("0");
		((Spinner) d.findViewById(R.id.SPminutosalerta)).setSelection(1);
		confirmar();
		fecha(f, manana(9, 0));
		pulsar(f, R.string.vista_guardar);
		assertTrue(f.isFinishing());
		assertEquals(15 * 60000L, todas().get(0).tiempo_alerta);
	}

	@Test
	public void listaBusquedaYTutorial() throws Exception {
		Dispositivo.preparar();
		principal = null;
		ActivityController<? extends Activity> cc = abrirCitas();
		Intent tut = shadowOf(cc.get()).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), tut.getComponent().getClassName());
		// Opcion 3 makes Tutorial use AdaptadorPagerTutorialCita, which has 8 pages.
		assertEquals(3, tut.getIntExtra("Opcion", 0));
		// Leaving the tutorial unfinished means the next visit starts it again.
		assertNotNull(shadowOf(abrirCitas().get()).getNextStartedActivity()); // not finished yet: again
		Activity t = Robolectric.buildActivity(Tutorial.class, tut).setup().get();
		ViewPager pager = (ViewPager) t.findViewById(R.id.pagerTutorial);
		assertEquals(8, pager.getAdapter().getCount());
		pager.setCurrentItem(7);
		idle();
		// Only the last page shows btntutorial, so the click lands on whichever laid-out child has
		// it visible. Afterwards the appointments screen starts no tutorial.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btntutorial);
			if (b.getVisibility() == View.VISIBLE) b.performClick();
		}
		assertTrue(t.isFinishing());
		cc = abrirCitas();
		assertNull(shadowOf(cc.get()).getNextStartedActivity());

		Activity citas = cc.get();
		String ruta = foto("a.jpg");
		agregar(citas, "Dentista", "Limpieza", "", "", manana(9, 0), null, ruta);
		agregar(citas, "Dermatologo", "Lunar", "", "", manana(10, 0), null, null);
		agregar(citas, "Cardiologo", "Electro", "", "", manana(11, 0), null, null);
		// The list is only reloaded when the screen is shown again, so the three additions appear
		// after volver.
		volver(cc);
		assertEquals(3, lista(citas).getAdapter().getCount());
		assertEquals("Dermatologo", ((TextView) fila(citas, 1).findViewById(R.id.lblNombre)).getText().toString());

		RoboMenu menu = new RoboMenu(citas);
		citas.onCreateOptionsMenu(menu);
		// Search is the fourth item of the menu built on a RoboMenu. Its action view is a
		// ViewGroup whose first child is the SearchView.
		MenuItem buscar = menu.getItem(3);
		SearchView sv = (SearchView) ((ViewGroup) buscar.getActionView()).getChildAt(0);
		buscar.expandActionView();
		// "de" matches two of the three names. The empty query that follows leaves the filtered
		// list at two.
		sv.setQuery("de", true);
		assertEquals(2, lista(citas).getAdapter().getCount());
		sv.setQuery("", true); // an empty query leaves the list
		assertEquals(2, lista(citas).getAdapter().getCount());
		sv.setQuery("Dent", true);
		AdaptadorItemCita ad = (AdaptadorItemCita) lista(citas).getAdapter();
		assertEquals(1, ad.getCount());
		assertTrue(ad.getItem(0).imagen); // the result keeps its photo
		assertEquals(ruta, ad.getItem(0).ruta_imagen);
		// Deactivating from the filtered results flips the stored state, keeps the photo path and
		// removes the alarm.
		popup(fila(citas, 0), R.id.desactivar); // activating from the results
		Citas d = todas().get(0);
		assertFalse(d.estado);
		assertEquals(ruta, d.ruta_imagen);
		assertNull(alarma(d.idCitas));
		buscar.collapseActionView();
		// Collapsing the search brings back all three rows.
		assertEquals(3, lista(citas).getAdapter().getCount());
	}

	@Test
	public void detalles() throws Exception {
		ActivityController<? extends Activity> cc = citas();
		Activity citas = cc.get();
		String ruta = foto("b.jpg");
		agregar(citas, "Dentista", "Limpieza", "Dra. Gil", "Clinica Sol", manana(9, 0), "90", ruta);
		// A doctor of a single space shows "No indicado" just as an empty one does.
		agregar(citas, "Cardiologo", "Electro", " ", "", manana(11, 0), null, null);
		volver(cc);
		Activity d = detalle(citas, 0);
		// A 90-minute alert is shown as 1 hour and 30 minutes.
		assertEquals("Dentista|Limpieza|Dra. Gil|Clinica Sol|1" + d.getString(R.string.hr) + "30" + d.getString(R.string.min) + "|" + d.getString(R.string.activado),
				txt(d, R.id.lblNomCita) + "|" + txt(d, R.id.lblDescripcionCita) + "|" + txt(d, R.id.lblMedicoCita) + "|" + txt(d, R.id.lblEntidadCita) + "|" + txt(d, R.id.lblTiempoAlertaCita) + "|" + txt(d, R.id.lblEstadoCita));
		ImageView iv = (ImageView) d.findViewById(R.id.ivCita);
		// The thumbnail on the details is scaled to 40 pixels wide.
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		iv.performClick();
		Intent ver = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// Clicking the photo opens an ACTION_VIEW intent on the file's URI.
		assertEquals(Uri.fromFile(new File(ruta)), ver.getData());

		d = detalle(citas, 1);
		String no = d.getString(R.string.no_indicado);
		// With no alert chosen, the details show the detalle_tiempo_alerta text, and the
		// place_holder_cita image stands in for a photo.
		assertEquals("Cardiologo|" + no + "|" + no + "|" + d.getString(R.string.detalle_tiempo_alerta),
				txt(d, R.id.lblNomCita) + "|" + txt(d, R.id.lblMedicoCita) + "|" + txt(d, R.id.lblEntidadCita) + "|" + txt(d, R.id.lblTiempoAlertaCita));
		assertEquals(R.drawable.place_holder_cita, shadowOf(((ImageView) d.findViewById(R.id.ivCita)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void activarYDesactivar() throws Exception {
		ActivityController<? extends Activity> cc = citas();
		Activity citas = cc.get();
		agregar(citas, "Dentista", "Limpieza", "", "", manana(9, 0), "30", null);
		agregar(citas, "Cardiologo", "Electro", "", "", manana(11, 0), null, null);
		volver(cc);
		int id0 = todas().get(0).idCitas, id1 = todas().get(1).idCitas;
		long hora0 = todas().get(0).tiempo_alarma;

		Activity d = detalle(citas, 0);
		// Deactivating on the details sets estadoalarma to "D" and cancels the alarm. Reactivating
		// sets "P" and arms it again at the same time minus 30 minutes.
		pulsar(d, R.string.OpActivarDesactivar);
		assertEquals(d.getString(R.string.desactivado), txt(d, R.id.lblEstadoCita));
		assertFalse(todas().get(0).estado);
		assertEquals("D", todas().get(0).estadoalarma);
		assertNull(alarma(id0));
		pulsar(d, R.string.OpActivarDesactivar);
		assertEquals(d.getString(R.string.activado), txt(d, R.id.lblEstadoCita));
		assertTrue(todas().get(0).estado);
		assertEquals("P", todas().get(0).estadoalarma);
		assertEquals(hora0 - 30 * 60000L, alarma(id0).triggerAtTime);

		volver(cc);
		popup(fila(citas, 1), R.id.desactivar);
		assertFalse(todas().get(1).estado);
		assertNull(alarma(id1));

		volver(cc);
		seleccionar(citas, 0);
		seleccionar(citas, 1);
		assertNotNull(((ActividadCitas) citas).mActionMode);
		// activar flips each selected appointment: the active one is turned off and the inactive
		// one on, with their alarms following.
		accion(citas, R.id.activar);
		assertFalse(todas().get(0).estado);
		assertTrue(todas().get(1).estado);
		assertNull(alarma(id0));
		assertNotNull(alarma(id1));
	}

	@Test
	public void editar() throws Exception {
		ActivityController<? extends Activity> cc = citas();
		Activity citas = cc.get();
		agregar(citas, "Dentista", "Limpieza", "", "", manana(9, 0), "30", foto("c.jpg"));
		agregar(citas, "Cardiologo", "Electro", "", "", manana(11, 0), null, null);
		volver(cc);
		ActivityController<? extends Activity> dc = lanzarDetalle(citas, 0);
		Activity d = dc.get();
		pulsar(d, R.string.menu_editar);
		Activity e = abrir(d, EditarCitas.class);
		assertEquals("Dentista", ((TextView) e.findViewById(R.id.ACcita)).getText().toString());
		// A blank description is refused and the stored appointment stays as it was.
		escribir(e, R.id.ETdescripcion, " ");
		shadowOf(e).clickMenuItem(R.id.action_editar);
		assertEquals(e.getString(R.string.msg_casilla_descripcion), avisos(e));
		assertEquals("Limpieza", todas().get(0).descripcion);

		escribir(e, R.id.ACcita, "Dentista Lopez");
		escribir(e, R.id.ETdescripcion, "Empaste");
		Calendar nueva = manana(12, 0);
		fecha(e, nueva);
		pulsar(e, R.string.vista_cambiar);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) a.findViewById(R.id.SPminutosalerta)).setSelection(3);
		confirmar();
		String ruta = foto("d.jpg");
		elegirFoto(e, R.id.ivCita, ruta);
		shadowOf(e).clickMenuItem(R.id.action_editar);
		assertEquals(e.getString(R.string.toast_msg_mod_cita), avisos(e));
		Citas c = todas().get(0);
		assertEquals("Dentista Lopez", c.cita);
		assertEquals("Empaste", c.descripcion);
		// Times are compared in whole minutes because the edit form sets a new time of day that
		// can differ in its seconds.
		assertEquals(nueva.getTimeInMillis() / 60000, c.tiempo_alarma / 60000);
		assertEquals(60 * 60000L, c.tiempo_alerta);
		assertEquals(ruta, c.ruta_imagen);
		// the camera opened and cancelled: the photo stays
		e.findViewById(R.id.ivCita).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The camera result is cancelled, so the photo chosen before is kept on the next save.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		shadowOf(e).clickMenuItem(R.id.action_editar);
		assertEquals(ruta, todas().get(0).ruta_imagen);
		// Still two appointment alarms, so the edit replaced the alarm rather than adding one. It
		// now rings 60 minutes early and carries the new name.
		assertEquals(2, alarmas(ActivarNotiCita.class).size());
		assertEquals(c.tiempo_alarma - 60 * 60000L, alarma(c.idCitas).triggerAtTime);
		assertEquals("Dentista Lopez", shadowOf(alarma(c.idCitas).operation).getSavedIntent().getStringExtra("cita"));

		// back on the details: the edited appointment, its new photo and state
		volver(dc);
		assertEquals("Dentista Lopez", txt(d, R.id.lblNomCita));
		d.findViewById(R.id.ivCita).performClick();
		assertEquals(Uri.fromFile(new File(ruta)), shadowOf(d).getNextStartedActivity().getData());
		pulsar(d, R.string.OpActivarDesactivar);
		assertFalse(todas().get(0).estado);
		assertEquals(ruta, todas().get(0).ruta_imagen);
	}

	static ActivityController<DetalleCita> lanzarDetalle(Activity c, int pos) throws Exception {
		// Clicking a row starts DetalleCita, which is then built from the recorded intent.
		lista(c).performItemClick(fila(c, pos), pos, 0);
		return lanzar(c, DetalleCita.class);
	}

	@Test
	public void eliminar() throws Exception {
		ActivityController<? extends Activity> cc = citas();
		Activity citas = cc.get();
		for (String n : new String[] { "A", "B", "C", "D" }) agregar(citas, n, "x", "", "", manana(9, 0), null, null);
		volver(cc);
		List<Citas> l = todas();
		Activity d = detalle(citas, 0);
		pulsar(d, R.string.menu_eliminar);
		// The negative button keeps all four appointments.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "No" keeps it
		assertEquals(4, todas().size());
		pulsar(d, R.string.menu_eliminar);
		confirmar();
		// Confirming deletes the appointment, closes the details and cancels its alarm.
		assertTrue(d.isFinishing());
		assertEquals(3, todas().size());
		assertNull(alarma(l.get(0).idCitas));

		volver(cc);
		// A deletes through the details and B through the popup, which leaves C first.
		popup(fila(citas, 0), R.id.eliminar);
		confirmar();
		assertEquals(2, lista(citas).getAdapter().getCount());
		assertEquals("C", todas().get(0).cita);
		assertNull(alarma(l.get(1).idCitas));

		seleccionar(citas, 0);
		accion(citas, R.id.seleccione_tod);
		volver(cc); // back from another screen: the old selection's mode is gone
		// Returning from another screen closes the old selection's mode.
		assertNull(((ActividadCitas) citas).mActionMode);
		seleccionar(citas, 0);
		// Select all works again in the new mode. Deleting then empties the table, the alarms and
		// the list, and closes the mode.
		accion(citas, R.id.seleccione_tod); // in the new mode, select all selects all again
		accion(citas, R.id.delete);
		confirmar();
		assertEquals(0, todas().size());
		assertEquals(0, alarmas(ActivarNotiCita.class).size());
		assertEquals(0, lista(citas).getAdapter().getCount());
		assertNull(((ActividadCitas) citas).mActionMode);
	}

	/** The appointment's alarm goes off: AlarmManager sends its broadcast, the receiver opens the alarm screen. */
	static NotificacionCita sonar(int id) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The stored intent is sent directly rather than through fireAlarm. The started
		// NotificacionCita is then built from its intent.
		ctx.sendBroadcast(shadowOf(alarma(id).operation).getSavedIntent());
		idle();
		Intent i = shadowOf((android.app.Application) ctx).getNextStartedActivity();
		return (NotificacionCita) Robolectric.buildActivity(NotificacionCita.class, i).setup().get();
	}

	@Test
	public void alarmaSuenaHechoYPosponer() throws Exception {
		Activity citas = citas().get();
		agregar(citas, "Dentista", "Limpieza", "", "", manana(9, 0), "30", null);
		agregar(citas, "Cardiologo", "Electro", "", "", manana(11, 0), null, null);
		Citas c = todas().get(0);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(citas);
		Vibrator vib = (Vibrator) citas.getSystemService(Context.VIBRATOR_SERVICE);

		NotificacionCita n = sonar(c.idCitas);
		Intent i = n.getIntent();
		assertEquals("Dentista|Limpieza|" + c.tiempo_alarma + "|" + c.idCitas,
				i.getStringExtra("cita") + "|" + i.getStringExtra("descripcion") + "|" + i.getLongExtra("hora", 0) + "|" + i.getIntExtra("id", 0));
		assertEquals("Dentista", txt(n, R.id.lblCitaAlarma));
		assertEquals("Limpieza", txt(n, R.id.lblDescripcionAlarma));
		assertTrue(n.p.isPlaying());
		assertEquals(DataSource.toDataSource(pref.getString("sound", null)), shadowOf(n.p).getDataSource());
		assertTrue(shadowOf(vib).isVibrating());
		// ActivarNotiCita keeps a static wake lock, held while the screen rings and released by
		// Hecho.
		assertTrue(ActivarNotiCita.wl.isHeld());
		n.findViewById(R.id.btnHechoCita).performClick();
		assertTrue(n.isFinishing());
		assertFalse(shadowOf(vib).isVibrating());
		assertFalse(ActivarNotiCita.wl.isHeld());
		// a second appointment rings before the first is answered: each screen releases its own wake lock
		n = sonar(c.idCitas);
		// The static field points to the latest wake lock once a second alarm rings, so the first
		// is kept here. Both must be released after both screens answer.
		PowerManager.WakeLock primero = ActivarNotiCita.wl;
		NotificacionCita n2 = sonar(todas().get(1).idCitas);
		n.findViewById(R.id.btnHechoCita).performClick();
		n2.findViewById(R.id.btnHechoCita).performClick();
		assertFalse(primero.isHeld() || ActivarNotiCita.wl.isHeld());

		pref.edit().putString("tiempoposponer", "10").commit();
		n = sonar(c.idCitas);
		n.findViewById(R.id.btnPosponerAlarmaCita).performClick();
		assertTrue(n.isFinishing());
		assertFalse(ActivarNotiCita.wl.isHeld());
		ShadowAlarmManager.ScheduledAlarm s = alarma(c.idCitas);
		// A ten-minute snooze re-arms the same appointment, within a 5-second margin. It still has
		// two alarms in total, so the existing one was replaced.
		assertEquals(System.currentTimeMillis() + 10 * 60000L, s.triggerAtTime, 5000);
		assertEquals("Dentista", shadowOf(s.operation).getSavedIntent().getStringExtra("cita"));
		assertEquals(2, alarmas(ActivarNotiCita.class).size());

		// no vibration, a sound that cannot play (the bundled one instead), and a one-minute limit
		pref.edit().putBoolean("Vibracion", false).putString("sound", "/sdcard/perdido.mp3").putString("duracion", "1").commit();
		n = sonar(c.idCitas);
		assertTrue(n.p.isPlaying());
		assertEquals(DataSource.toDataSource("android.resource://" + n.getPackageName() + "/" + R.raw.drama), shadowOf(n.p).getDataSource());
		assertFalse(shadowOf(vib).isVibrating());
		assertTrue(ActivarNotiCita.wl.isHeld());
		// With duracion "1", after 61 seconds the sound stops and the wake lock is released while
		// the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(n.p.isPlaying());
		assertFalse(ActivarNotiCita.wl.isHeld());
		assertFalse(n.isFinishing());
	}

	@Test
	public void baseDeDatosVersion2() throws Exception {
		Dispositivo.preparar();
		Context ctx = RuntimeEnvironment.getApplication();
		// The open helper is closed before the file is replaced by a version 2 schema. That schema
		// has no photo columns and has Estadisticas_Generales instead of the newer tables.
		Mypills.dbHelper.close();
		SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("MyPills.db"), null);
		for (String t : new String[] { "medicamentos", "recordatorio", "alarmafrecuencia", "alarmaespfre", "Citas", "Estadisticas" }) v2.execSQL("DROP TABLE " + t);
		v2.execSQL("CREATE TABLE medicamentos (id_med INTEGER PRIMARY KEY, nombre TEXT, laboratorio TEXT, dosis TEXT, unidad TEXT, info TEXT)");
		v2.execSQL("CREATE TABLE recordatorio (id_rec INTEGER PRIMARY KEY, idmed INTEGER NULL, med TEXT NOT NULL, hora_creacion INTEGER NULL, "
				+ "hora_modificado INTEGER NULL, intervalo INTEGER NOT NULL, tiempo_alerta INTEGER NULL, lunes boolean, martes boolean, miercoles boolean, "
				+ "jueves boolean, viernes boolean, sabado boolean, domingo boolean, tipo TEXT, estado boolean, hora_inicial long, excepcion boolean)");
		v2.execSQL("CREATE TABLE alarmafrecuencia (id INTEGER PRIMARY KEY, idrecordatorio INTEGER, tiempo INTEGER, estado TEXT)");
		v2.execSQL("CREATE TABLE alarmaespfre (idae INTEGER PRIMARY KEY, idRecordatorios INTEGER NOT NULL, tiempo INTEGER NOT NULL)");
		v2.execSQL("CREATE TABLE Citas (idCitas INTEGER PRIMARY KEY, hora_creacion INTEGER NOT NULL, cita TEXT NULL, descripcion TEXT NULL, "
				+ "hora_modificado INTEGER NULL, medico TEXT NULL, entidad TEXT NULL, tiempo_alerta INTEGER NULL, tiempo_alarma INTEGER NOT NULL, "
				+ "estado BOOLEAN NOT NULL, estadoalarma TEXT NOT NULL)");
		v2.execSQL("CREATE TABLE Estadisticas_Generales (fecha TEXT NOT NULL, citas_creadas INTEGER NULL, PRIMARY KEY(fecha))");
		v2.execSQL("INSERT INTO medicamentos (nombre, laboratorio, dosis, unidad, info) VALUES (?, ?, ?, ?, ?)", new Object[] { "Ibuprofeno", "L", "1", "mg", "" });
		long t1 = manana(9, 0).getTimeInMillis(), t2 = manana(16, 0).getTimeInMillis();
		v2.execSQL("INSERT INTO Citas VALUES (5, 1, 'Dentista', 'Limpieza', 1, 'Dra. Gil', 'Clinica Sol', ?, ?, 1, 'P')", new Object[] { 15 * 60000L, t1 });
		v2.execSQL("INSERT INTO Citas VALUES (7, 1, 'Oculista', 'Gafas', 1, '', '', 0, ?, 1, 'P')", new Object[] { t2 });
		v2.setVersion(2);
		v2.close();

		((Mypills) ctx).onCreate(); // the app starting on the old database
		assertEquals(3, Mypills.db.getVersion());
		List<Citas> l = todas();
		assertEquals(2, l.size());
		assertEquals("Dentista|Limpieza|Dra. Gil|" + t1 + "|" + (15 * 60000L), l.get(0).cita + "|" + l.get(0).descripcion + "|" + l.get(0).medico + "|" + l.get(0).tiempo_alarma + "|" + l.get(0).tiempo_alerta);
		// Migrated appointments keep their fields and come out without a photo.
		assertFalse(l.get(0).imagen);

		// the list screen on it
		principal = null;
		assertEquals(2, lista(abrirCitas().get()).getAdapter().getCount());
	}
}
