/*
 * Robolectric tests of reminders run from the main screen: saving in each mode (SF, FH, HE, AE),
 * the refusals, the list and search, details, activating, sleep-mode exceptions, editing and
 * deleting. Each test enters through entrar, which builds a fresh main activity, opens the
 * reminders list and keeps the tutorial intent. Forms come from formulario, and volver pauses and
 * resumes the list so it reloads. The database and the alarm manager are read back through
 * BDMyPills and programadas. comprobar checks that a reminder's alarm rows are pending at the
 * expected times, to the second, and armed exactly aviso ms early; apagada checks that rows are in
 * a given state and not armed.
 */
package com.pelvirel.remeds;

import static com.pelvirel.remeds.Dispositivo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Reminders, run from the main screen: add in each mode, list, details, activate, exception, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordatoriosTest {
	/**
	 * ctx is read in antes; listaCtl, lista and tutorial are replaced on every entrar, so helpers
	 * always act on the list opened last.
	 */
	private Context ctx;
	private ActivityController<ActividadRecordatorios> listaCtl;
	private ActividadRecordatorios lista;
	private Intent tutorial;

	@Before
	public void antes() {
		Dispositivo.preparar();
		ctx = RuntimeEnvironment.getApplication();
	}

	// Add in each mode, with and without treatment, with an early alert.
	@Test
	public void agregaEnCadaModo() throws Exception {
		// Medicines are inserted straight into the database before entering, so the form's spinner
		// already lists them.
		medicamentos("Ibuprofeno", "Paracetamol");
		entrar();
		// SF: every 2 h 30 min, every day, 3 doses, 15 min early.
		ActividadAgregarRecordatorio a = nuevo("Ibuprofeno");
		a.todo.performClick();
		// 2 h and 30 min give an interval of 2*3600000 + 30*60000 = 9000000 ms.
		elegir(a.hora_frecuencia, 2);
		elegir(a.minuto_frecuencia, 30);
		a.tratamiento.setChecked(true);
		a.cant.setText("3");
		// Position 3 of the alert choices is 15 minutes, 15*60000 = 900000 ms.
		alerta(a, 3, "");
		assertEquals("15 minutos antes", a.tiempoAlerta.getText().toString());
		long antes = System.currentTimeMillis();
		pulsar(a, R.string.vista_guardar);
		Recordatorios sf = rec(1);
		assertEquals("SF", sf.tipo);
		assertEquals("Ibuprofeno", sf.med);
		assertEquals(9000000, sf.intervalo);
		assertEquals(900000, sf.tiempo_alerta);
		assertTrue(sf.lunes && sf.miercoles && sf.domingo && sf.tratamiento && sf.estado);
		assertEquals(3, sf.cant_tratamiento);
		assertTrue(sf.hora_inicial >= antes);
		// SF alarms start one interval after the start time and stop at 3 doses or at the end of
		// today, whichever comes first.
		comprobar(1, 900000, serie(sf.hora_inicial + 9000000, 9000000, 3));

		// FH: from a start two minutes ahead, every hour, on today only, 7 min early typed in.
		Calendar ini = Calendar.getInstance();
		ini.add(Calendar.MINUTE, 2);
		ini.set(Calendar.SECOND, 0);
		ini.set(Calendar.MILLISECOND, 0);
		ActivityController<ActividadAgregarRecordatorio> fc = formulario("Paracetamol");
		a = fc.get();
		fc.pause().resume(); // the screen locked and back: the chosen medicine stays
		assertEquals("Paracetamol", a.medicamentos.getSelectedItem());
		a.horaIni.performClick();
		// hoy picks the toggle for today's weekday.
		hoy(a.domingo, a.lunes, a.martes, a.miercoles, a.jueves, a.viernes, a.sabado).performClick();
		elegir(a.hora_frecuencia, 1);
		fecha(a, ini);
		// Position 0 with a typed value gives a custom lead: 7 minutes is 420000 ms.
		alerta(a, 0, "7");
		pulsar(a, R.string.vista_guardar);
		Recordatorios fh = rec(2);
		assertEquals("FH", fh.tipo);
		assertEquals(ini.getTimeInMillis() / 1000, fh.hora_inicial / 1000);
		assertEquals(420000, fh.tiempo_alerta);
		assertFalse(fh.tratamiento);
		// FH alarms start at the chosen start itself and repeat hourly to the end of today; 99 is
		// simply above any count a day can hold.
		comprobar(2, 420000, serie(fh.hora_inicial, 3600000, 99));

		// HE: one date and time, tomorrow 10:30.
		Calendar manana = manana(10, 30);
		a = nuevo("Ibuprofeno");
		a.HoraEsp.performClick();
		fecha(a, manana);
		pulsar(a, R.string.vista_guardar);
		Recordatorios he = rec(3);
		assertEquals("HE", he.tipo);
		assertEquals(manana.getTimeInMillis() / 1000, he.hora_inicial / 1000);
		assertFalse(he.lunes || he.domingo);
		// An HE reminder has a single alarm row at its date and time, with no weekday set.
		comprobar(3, 0, Arrays.asList(he.hora_inicial));

		// AE: three rows, the middle one removed, two times of day.
		a = nuevo("Paracetamol");
		a.AlarmaEsp.performClick();
		a.todo.performClick();
		for (int i = 0; i < 3; i++) pulsar(a, R.string.vista_agregar_alarma);
		hora(a.alarmasespecificas, 0, 23, 58);
		hora(a.alarmasespecificas, 1, 0, 5);
		hora(a.alarmasespecificas, 2, 12, 0);
		// Removing the middle row leaves the 23:58 and 12:00 rows, and the counter drops to 2.
		a.alarmasespecificas.findViewById(1).findViewById(a.BUTTON_ID_X).performClick();
		assertEquals("2", a.nroAlarmas.getText().toString());
		pulsar(a, R.string.vista_guardar);
		assertEquals("AE", rec(4).tipo);
		List<Long> ofs = new ArrayList<Long>();
		for (AlarmEspFre e : new BDMyPills(ctx).ObtenerAlamEspFre("4")) ofs.add(e.tiempo);
		// Times are stored as offsets from midnight: 23:58 is 23*3600000 + 58*60000 = 86280000,
		// and 12:00 is 43200000.
		assertEquals(Arrays.asList(86280000L, 43200000L), ofs);
		List<Long> hoy = new ArrayList<Long>();
		// Only the times still ahead today get alarm rows.
		for (long o : ofs) if (medianoche() + o > System.currentTimeMillis()) hoy.add(medianoche() + o);
		comprobar(4, 0, hoy);
		assertEquals(4, new BDMyPills(ctx).ObtenerTodosLosRecordatorios().size());
	}

	// The refusals, each with its alert and nothing saved.
	@Test
	public void rechazaLoIncompleto() throws Exception {
		// Each save is refused in turn: no medicine, no weekday, zero frequency, treatment without
		// doses, a past start, a past HE date, AE with no rows, and AE with a row but no time.
		entrar();
		ActividadAgregarRecordatorio a = nuevo(null);
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_alerta_med), avisos(a));
		medicamentos("Ibuprofeno");
		a = nuevo("Ibuprofeno");
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_sel_dia), avisos(a));
		a.lunes.performClick();
		// A frequency of 0 h 0 min is refused even with a valid treatment after it.
		a.tratamiento.setChecked(true);
		a.cant.setText("5");
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_selec_frec), avisos(a));
		// A valid frequency but a treatment with no number of doses.
		elegir(a.minuto_frecuencia, 30);
		a.cant.setText("");
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_cant_tratamiento), avisos(a));
		a.tratamiento.setChecked(false);
		// Tomorrow at 10:00 moved back two days is yesterday at 10:00.
		Calendar ayer = manana(10, 0);
		ayer.add(Calendar.DAY_OF_MONTH, -2);
		a.horaIni.performClick();
		fecha(a, ayer);
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_dialog_fecha_erronea), avisos(a));
		// HE mode keeps the past date chosen above, so its save is refused with the same message.
		a.HoraEsp.performClick();
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_dialog_fecha_erronea), avisos(a));
		a.AlarmaEsp.performClick();
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_add_alarma), avisos(a));
		pulsar(a, R.string.vista_agregar_alarma);
		pulsar(a, R.string.vista_guardar);
		assertEquals(a.getString(R.string.msg_sel_tiempo), avisos(a));
		// No refusal saved anything.
		assertTrue(new BDMyPills(ctx).ObtenerTodosLosRecordatorios().isEmpty());
	}

	// The list and its search; the tutorial opens on each visit until it is finished.
	@Test
	public void listaYBusca() throws Exception {
		medicamentos("Ibuprofeno", "Paracetamol");
		entrar();
		assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
		// The reminders tutorial is started with Opcion 1.
		assertEquals(1, tutorial.getIntExtra("Opcion", 0));
		entrar();
		assertNotNull(tutorial);
		Tutorial t = Robolectric.buildActivity(Tutorial.class, tutorial).setup().get();
		// Index 6 is the last of its seven pages; the finish button is looked up among the pager's
		// children, since only the last page shows it.
		t.pager.setCurrentItem(6);
		idle();
		View fin = null;
		for (int i = 0; i < t.pager.getChildCount(); i++) {
			View b = t.pager.getChildAt(i).findViewById(R.id.btntutorial);
			if (b.getVisibility() == View.VISIBLE) fin = b;
		}
		fin.performClick();
		assertTrue(t.isFinishing());
		entrar();
		// Once finished, entrar records no started tutorial.
		assertNull(tutorial);

		ActividadAgregarRecordatorio a = nuevo("Ibuprofeno");
		a.lunes.performClick();
		a.miercoles.performClick();
		elegir(a.hora_frecuencia, 8);
		a.tratamiento.setChecked(true);
		a.cant.setText("10");
		pulsar(a, R.string.vista_guardar);
		a = nuevo("Paracetamol");
		a.HoraEsp.performClick();
		fecha(a, manana(9, 0));
		pulsar(a, R.string.vista_guardar);
		volver();
		assertEquals(2, lista().getCount());
		// The days are listed each followed by ", ", the frequency ends with a space, and the last
		// field is the doses left.
		assertEquals("Ibuprofeno|" + ctx.getString(R.string.lblLun) + ", " + ctx.getString(R.string.lblMie) + ", |Cada 8 hr |Activado|"
				+ ctx.getString(R.string.ninguno) + "|10", fila(0));
		assertEquals("Paracetamol|" + ctx.getString(R.string.hora_esp) + "|" + ctx.getString(R.string.no_frecuencia)
				+ "|Activado|" + ctx.getString(R.string.ninguno) + "|" + ctx.getString(R.string.SinTratamiento), fila(1));

		// The options menu as the window builds it for the action bar.
		android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(lista);
		lista.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		View accion = null;
		// Only the item with an action view is kept; that view contains the SearchView.
		for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getActionView() != null) accion = menu.getItem(i).getActionView();
		com.actionbarsherlock.widget.SearchView sv = buscarSearch(accion);
		sv.setQuery("parac", true);
		// Idling lets the filter results reach the list.
		idle();
		assertEquals(1, lista().getCount());
		assertTrue(fila(0).startsWith("Paracetamol|"));
	}

	// The details of an SF reminder with treatment and of an HE one.
	@Test
	public void muestraDetalles() throws Exception {
		medicamentos("Ibuprofeno");
		entrar();
		ActividadAgregarRecordatorio a = nuevo("Ibuprofeno");
		a.lunes.performClick();
		a.viernes.performClick();
		elegir(a.hora_frecuencia, 1);
		elegir(a.minuto_frecuencia, 15);
		a.tratamiento.setChecked(true);
		a.cant.setText("10");
		pulsar(a, R.string.vista_guardar);
		Calendar m = manana(9, 45);
		he("Ibuprofeno", m);
		volver();
		DetallesRecordatorio d = detalles(0);
		assertEquals(d.getString(R.string.Solo_frec), d.tipo.getText().toString());
		// 1 h 15 min is shown as "Cada 1 hr 15 min ".
		assertEquals("Cada 1 hr 15 min ", d.frecuencia.getText().toString());
		assertEquals(d.getString(R.string.no_h_especifica), d.horaE.getText().toString());
		int rojo = d.getResources().getColor(R.color.rojo_remeds);
		// Chosen weekdays are drawn in the rojo_remeds colour, the others in another colour.
		assertEquals(rojo, d.LUN.getCurrentTextColor());
		assertEquals(rojo, d.VIE.getCurrentTextColor());
		assertNotEquals(rojo, d.MAR.getCurrentTextColor());
		assertEquals("Activado - " + d.getString(R.string.lblexcepciones) + ": No", d.estadoexcepcion.getText().toString());
		// A new treatment of 10 doses has 10 left and none taken.
		assertEquals("10", d.restantes.getText().toString());
		assertEquals("0", d.tomadas.getText().toString());
		volver();
		d = detalles(1);
		assertEquals(d.getString(R.string.hora_esp), d.tipo.getText().toString());
		// The details show the HE date as dd-MM-yyyy HH:mm:ss.
		assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(m.getTime()), d.horaE.getText().toString());
		assertEquals(d.getString(R.string.no_frecuencia), d.frecuencia.getText().toString());
		assertEquals(d.getString(R.string.SinTratamiento), d.restantes.getText().toString());
	}

	// Deactivate and activate from the details, the row popup and the action mode.
	@Test
	public void activaYDesactiva() throws Exception {
		medicamentos("Ibuprofeno", "Paracetamol");
		entrar();
		he("Ibuprofeno", manana(10, 30));
		he("Paracetamol", manana(11, 0));
		volver();
		DetallesRecordatorio d = detalles(0);
		// Deactivating sets estado false and leaves every alarm row in state "D" with no alarm
		// armed.
		pulsar(d, R.string.OpActivarDesactivar);
		assertFalse(rec(1).estado);
		apagada(1, "D");
		assertTrue(d.estadoexcepcion.getText().toString().startsWith("Desactivado"));
		pulsar(d, R.string.OpActivarDesactivar);
		assertTrue(rec(1).estado);
		// Activating again arms the same time as before.
		comprobar(1, 0, Arrays.asList(manana(10, 30).getTimeInMillis()));
		volver();
		popup(filaVista(1), R.id.desactivar);
		assertFalse(rec(2).estado);
		apagada(2, "D");
		marcar(0, 1);
		// The activate action toggles each selected reminder: 1, active, goes off and 2, inactive,
		// comes back on.
		accion(R.id.activar);
		assertFalse(rec(1).estado);
		apagada(1, "D");
		assertTrue(rec(2).estado);
		comprobar(2, 0, Arrays.asList(manana(11, 0).getTimeInMillis()));
	}

	// Exception to sleep mode from the details, the row popup and the action mode.
	@Test
	public void excepcionAlModoDormido() throws Exception {
		medicamentos("Ibuprofeno", "Paracetamol");
		entrar();
		// Sleep mode starting at 22:00 for 8 hours covers 22:00 to 06:00, so tomorrow's 02:30,
		// 03:00 and 23:30 fall in it and noon does not.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("mododormido", true)
				.putString("rangoi", "22:00").putString("tiempodormido", "8").commit();
		he("Ibuprofeno", manana(2, 30));
		he("Paracetamol", manana(3, 0));
		he("Paracetamol", manana(12, 0));
		he("Ibuprofeno", manana(23, 30));
		volver();
		apagada(1, "MD");
		apagada(4, "MD");
		// tomorrow at noon lies past the night's end: it rings, and still does once its exception is
		// taken away; tomorrow at 23:30 lies in the next night and stays held
		comprobar(3, 0, Arrays.asList(manana(12, 0).getTimeInMillis()));
		for (int fila = 2; fila <= 3; fila++) {
			// Two popup exception choices give the exception and take it away again.
			popup(filaVista(fila), R.id.execepcion);
			popup(filaVista(fila), R.id.execepcion);
		}
		assertFalse(rec(3).excepcion || rec(4).excepcion);
		comprobar(3, 0, Arrays.asList(manana(12, 0).getTimeInMillis()));
		apagada(4, "MD");
		// switched off, its exception given and taken away, then on again: each is as before
		for (int fila = 2; fila <= 3; fila++) {
			popup(filaVista(fila), R.id.desactivar);
			popup(filaVista(fila), R.id.execepcion);
			popup(filaVista(fila), R.id.execepcion);
			// The second desactivar turns the reminder back on.
			popup(filaVista(fila), R.id.desactivar);
		}
		comprobar(3, 0, Arrays.asList(manana(12, 0).getTimeInMillis()));
		apagada(4, "MD");
		DetallesRecordatorio d = detalles(0);
		pulsar(d, R.string.lblexcepciones);
		// The exception lets the 02:30 alarm through sleep mode, so it is armed at that time.
		assertTrue(rec(1).excepcion);
		comprobar(1, 0, Arrays.asList(manana(2, 30).getTimeInMillis()));
		assertTrue(d.estadoexcepcion.getText().toString().endsWith(d.getString(R.string.lblsi)));
		volver();
		popup(filaVista(0), R.id.execepcion);
		assertFalse(rec(1).excepcion);
		apagada(1, "MD");
		marcar(0, 1);
		// The exceptions action gives both selected reminders their exception and arms both night
		// alarms.
		accion(R.id.excepciones);
		assertTrue(rec(1).excepcion && rec(2).excepcion);
		comprobar(1, 0, Arrays.asList(manana(2, 30).getTimeInMillis()));
		comprobar(2, 0, Arrays.asList(manana(3, 0).getTimeInMillis()));
	}

	// Edit SF (treatment dialog, Sí and No), HE and AE (rows), from the details and the popup.
	@Test
	public void editaEnCadaModo() throws Exception {
		medicamentos("Ibuprofeno", "Paracetamol");
		entrar();
		ActividadAgregarRecordatorio a = nuevo("Ibuprofeno");
		a.todo.performClick();
		elegir(a.hora_frecuencia, 2);
		a.tratamiento.setChecked(true);
		a.cant.setText("3");
		pulsar(a, R.string.vista_guardar);
		he("Paracetamol", manana(10, 30));
		a = nuevo("Paracetamol");
		a.AlarmaEsp.performClick();
		a.todo.performClick();
		pulsar(a, R.string.vista_agregar_alarma);
		pulsar(a, R.string.vista_agregar_alarma);
		hora(a.alarmasespecificas, 0, 8, 0);
		hora(a.alarmasespecificas, 1, 20, 0);
		pulsar(a, R.string.vista_guardar);
		volver();

		EditarRecordatorio e = editar(0);
		elegir(e.hora_frecuencia, 3);
		e.cant.setText("2");
		// Answering yes to continue the treatment adds the new doses to the old ones: 3 + 2 = 5.
		tratamiento(e, AlertDialog.BUTTON_POSITIVE);
		Recordatorios r = rec(1);
		assertEquals(10800000, r.intervalo);
		assertEquals(5, r.cant_tratamiento);
		// SF alarms after an edit run from the creation time plus the new 3 h interval.
		comprobar(1, 0, serie(r.hora_creacion + 10800000, 10800000, 5));
		volver();
		e = editar(0);
		e.cant.setText("2");
		// Answering no replaces the count, so 2 doses remain.
		tratamiento(e, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, rec(1).cant_tratamiento);
		comprobar(1, 0, serie(r.hora_creacion + 10800000, 10800000, 2));
		// created a day earlier, now every 5 minutes: yesterday's doses don't use up the treatment
		Recordatorios ayer = rec(1);
		ayer.hora_creacion -= 86400000L;
		new BDMyPills(ctx).ActualizarRecordatorios(ayer);
		volver();
		e = editar(0);
		elegir(e.hora_frecuencia, 0);
		elegir(e.minuto_frecuencia, 5);
		tratamiento(e, AlertDialog.BUTTON_NEGATIVE);
		long t = ayer.hora_creacion;
		while (t <= System.currentTimeMillis()) t += 300000;
		comprobar(1, 0, serie(t, 300000, 2));

		volver();
		popup(filaVista(1), R.id.editar);
		e = abrir(lista, EditarRecordatorio.class);
		Calendar m = manana(10, 30);
		// The edit form shows the HE date as dd/MM/yyyy HH:mm.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(m.getTime()), e.horaPersonalizada.getText().toString());
		m = manana(12, 15);
		fecha(e, m);
		// another medicine: the reminder takes its photo
		Medicamentos ibu = new BDMyPills(ctx).ObtenerMedicamento(1);
		ibu.image = true;
		ibu.ruta_image = foto("ibu.png");
		new BDMyPills(ctx).ActualizarMedicamento(ibu);
		// Switching the reminder to Ibuprofeno, which now has a photo, must copy that photo's path
		// onto the reminder.
		elegir(e.medicamentos, "Ibuprofeno");
		pulsar(e, R.string.vista_guardar);
		assertEquals(m.getTimeInMillis() / 1000, rec(2).hora_inicial / 1000);
		assertEquals(ibu.ruta_image, rec(2).ruta_foto);
		comprobar(2, 0, Arrays.asList(m.getTimeInMillis()));

		volver();
		// Reminder 3 is the AE one, at list position 2.
		e = editar(2);
		assertEquals("2", e.nroAlarmas.getText().toString());
		hora(e.alarmasespecificas, 0, 7, 0);
		pulsar(e, R.string.vista_agregar_alarma);
		hora(e.alarmasespecificas, 2, 22, 30);
		e.alarmasespecificas.findViewById(1).findViewById(e.BUTTON_ID_X).performClick();
		assertEquals("2", e.nroAlarmas.getText().toString());
		pulsar(e, R.string.vista_guardar);
		List<Long> ofs = new ArrayList<Long>(), hoy = new ArrayList<Long>();
		for (AlarmEspFre x : new BDMyPills(ctx).ObtenerAlamEspFre("3")) ofs.add(x.tiempo);
		// Row 0 changed to 7:00 (25200000) and the new row at 22:30 (81000000) remain after the
		// middle row is removed.
		assertEquals(Arrays.asList(25200000L, 81000000L), ofs);
		for (long o : ofs) if (medianoche() + o > System.currentTimeMillis()) hoy.add(medianoche() + o);
		comprobar(3, 0, hoy);
	}

	// Edit refusals, the custom alert lead, an unchanged HE save, and the details after an edit.
	@Test
	public void editarRespetaLasReglas() throws Exception {
		medicamentos("Ibuprofeno");
		entrar();
		ActividadAgregarRecordatorio a = nuevo("Ibuprofeno");
		a.lunes.performClick();
		elegir(a.hora_frecuencia, 1);
		// A custom 7-minute lead shows in the edit form as "7" plus the min string.
		alerta(a, 0, "7");
		pulsar(a, R.string.vista_guardar);
		he("Ibuprofeno", manana(10, 30));
		volver();
		lista().performItemClick(filaVista(0), 0, 0);
		ActivityController<DetallesRecordatorio> dc = Robolectric.buildActivity(DetallesRecordatorio.class, shadowOf(lista).getNextStartedActivity()).setup();
		DetallesRecordatorio d = dc.get();
		pulsar(d, R.string.menu_editar);
		EditarRecordatorio e = abrir(d, EditarRecordatorio.class);
		assertEquals("7 " + e.getString(R.string.min), e.tiempoAlerta.getText().toString());
		e.tratamiento.setChecked(true);
		e.cant.setText("");
		pulsar(e, R.string.vista_guardar);
		assertEquals(e.getString(R.string.msg_cant_tratamiento), avisos(e));
		// A refused edit must leave the stored reminder without treatment.
		assertFalse(rec(1).tratamiento);
		elegir(e.hora_frecuencia, 0);
		e.cant.setText("2");
		pulsar(e, R.string.vista_guardar);
		assertEquals(e.getString(R.string.msg_selec_frec), avisos(e));
		assertFalse(rec(1).tratamiento);
		e.tratamiento.setChecked(false);
		e.lunes.performClick();
		elegir(e.hora_frecuencia, 4);
		pulsar(e, R.string.vista_guardar);
		// Turning Monday off leaves no weekday, so the save is refused.
		assertEquals(e.getString(R.string.msg_sel_dia), avisos(e));
		e.martes.performClick();
		pulsar(e, R.string.vista_guardar);
		assertEquals(e.getString(R.string.toast_msg_mod_rec), avisos(e));
		assertEquals(14400000, rec(1).intervalo);
		// Back in the details, the screen shows the edit, with Monday grey again, and the toggles keep it.
		dc.pause().stop().restart().start().resume();
		assertEquals("Cada 4 hr ", d.frecuencia.getText().toString());
		assertEquals(d.getResources().getColor(R.color.dia_sin_alarma), d.LUN.getCurrentTextColor());
		assertEquals(d.getResources().getColor(R.color.rojo_remeds), d.MAR.getCurrentTextColor());
		// The toggles in the details change state and exception but keep the edited interval and
		// days.
		pulsar(d, R.string.OpActivarDesactivar);
		pulsar(d, R.string.lblexcepciones);
		Recordatorios r = rec(1);
		assertEquals(14400000, r.intervalo);
		assertTrue(r.martes && !r.lunes && !r.estado && r.excepcion);

		volver();
		d = detalles(1);
		pulsar(d, R.string.menu_editar);
		e = abrir(d, EditarRecordatorio.class);
		// Saving an HE edit unchanged keeps its date and time.
		pulsar(e, R.string.vista_guardar);
		assertEquals(e.getString(R.string.toast_msg_mod_rec), avisos(e));
		assertEquals(manana(10, 30).getTimeInMillis() / 1000, rec(2).hora_inicial / 1000);
	}

	// Delete from the details, the row popup and the action mode.
	@Test
	public void elimina() throws Exception {
		medicamentos("A", "B", "C", "D");
		entrar();
		ActividadAgregarRecordatorio a = nuevo("A");
		a.AlarmaEsp.performClick();
		a.todo.performClick();
		pulsar(a, R.string.vista_agregar_alarma);
		// The AE reminder has one row at 23:59.
		hora(a.alarmasespecificas, 0, 23, 59);
		pulsar(a, R.string.vista_guardar);
		he("B", manana(11, 0));
		he("C", manana(12, 0));
		he("D", manana(13, 0));
		volver();
		DetallesRecordatorio d = detalles(0);
		pulsar(d, R.string.menu_eliminar);
		confirmar();
		assertTrue(d.isFinishing());
		// Deleting from the details removes the reminder's alarm rows and its specific-alarm rows,
		// and leaves three reminders with three armed alarms.
		assertTrue(alarmas(1).isEmpty() && new BDMyPills(ctx).ObtenerAlamEspFre("1").isEmpty());
		assertEquals(3, new BDMyPills(ctx).ObtenerTodosLosRecordatorios().size());
		assertEquals(3, programadas().size());
		volver();
		popup(filaVista(0), R.id.eliminar);
		confirmar();
		assertTrue(alarmas(2).isEmpty());
		assertEquals(2, programadas().size());
		assertEquals(2, lista().getCount());
		marcar(0);
		// marcar starts a mode, and returning to the list must end it.
		volver(); // back from another screen: the old selection's mode is gone
		assertNull(lista.mActionMode);
		marcar(0, 1);
		accion(R.id.delete);
		confirmar();
		// Deleting through the action mode removes both selected reminders, their rows and their
		// armed alarms.
		assertTrue(new BDMyPills(ctx).ObtenerTodosLosRecordatorios().isEmpty());
		assertTrue(alarmas(3).isEmpty() && alarmas(4).isEmpty());
		assertTrue(programadas().isEmpty());
		assertEquals(0, lista().getCount());
	}

	private ListView lista() {
		// The list view of the list opened by the last entrar.
		return (ListView) lista.findViewById(R.id.listViewRecordatorios);
	}

	private static com.actionbarsherlock.widget.SearchView buscarSearch(View v) {
		// A depth-first search of the view tree for the first SearchView; null when there is none.
		if (v instanceof com.actionbarsherlock.widget.SearchView) return (com.actionbarsherlock.widget.SearchView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				com.actionbarsherlock.widget.SearchView s = buscarSearch(((ViewGroup) v).getChildAt(i));
				if (s != null) return s;
			}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	void medicamentos(String... nombres) {
		// Each medicine is inserted straight into the database with fixed lab, dose and unit, in
		// the order given, which is also the spinner's order.
		for (String n : nombres) {
			Medicamentos m = new Medicamentos();
			m.nombre = n;
			m.laboratorio = "Lab";
			m.dosis = "1";
			m.unidad = "mg";
			m.info = "";
			m.ruta_image = "";
			new BDMyPills(ctx).InsertarMed(m);
		}
	}

	/** Main screen → Recordatorios; the tutorial it opens, if any, is kept in {@link #tutorial}. */
	void entrar() throws Exception {
		// A fresh main activity on each call; what it started on launch is cleared so the next
		// started intent is the one from the Recordatorios button.
		ActividadPrincipal p = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		shadowOf(p).clearNextStartedActivities();
		pulsar(p, R.string.vista_recordatorios);
		Intent i = shadowOf(p).getNextStartedActivity();
		listaCtl = Robolectric.buildActivity(ActividadRecordatorios.class, i).setup();
		lista = listaCtl.get();
		idle();
		// tutorial is null once the tutorial has been finished.
		tutorial = shadowOf(lista).getNextStartedActivity();
	}

	void volver() {
		// Pausing and resuming is the list's path back from another screen, where it reloads; idle
		// lets the reload finish.
		listaCtl.pause().resume();
		idle();
	}

	/**
	 * Saves an HE reminder for that medicine at that date and time.
	 */
	void he(String med, Calendar c) throws Exception {
		ActividadAgregarRecordatorio a = nuevo(med);
		a.HoraEsp.performClick();
		fecha(a, c);
		pulsar(a, R.string.vista_guardar);
	}

	DetallesRecordatorio detalles(int pos) throws Exception {
		// The item id passed is always 0; the reminder is picked by position.
		lista().performItemClick(filaVista(pos), pos, 0);
		return abrir(lista, DetallesRecordatorio.class);
	}

	EditarRecordatorio editar(int pos) throws Exception {
		DetallesRecordatorio d = detalles(pos);
		pulsar(d, R.string.menu_editar);
		return abrir(d, EditarRecordatorio.class);
	}

	/** Saves an edit of a reminder already on treatment, answering the dialog with {@code boton}. */
	static void tratamiento(EditarRecordatorio e, int boton) {
		pulsar(e, R.string.vista_guardar);
		// Saving an edit of a reminder on treatment must show the continue-treatment question
		// before anything is saved.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(e.getString(R.string.continuartratamiento), shadowOf(d).getMessage().toString());
		d.getButton(boton).performClick();
		idle();
	}

	void marcar(int... pos) {
		// Each position gets its own long press through the list's listener, on a laid-out row
		// view.
		for (int p : pos) lista().getOnItemLongClickListener().onItemLongClick(lista(), filaVista(p), p, 0);
		idle();
	}

	void accion(int item) {
		// Unlike the medicines list, this mode's menu performs the item directly.
		lista.mActionMode.getMenu().performIdentifierAction(item, 0);
		idle();
	}

	/** Every alarm row of the reminder is in {@code estado} and none is armed. */
	void apagada(int id, String estado) {
		// At least one alarm row is required, so a reminder with no rows fails rather than passing
		// vacuously.
		assertFalse(alarmas(id).isEmpty());
		for (AlarmasFrecuencias f : alarmas(id)) {
			assertEquals(estado, f.estado);
			// A row's id must have no ActivarNotificacion2 alarm armed.
			assertNull(programadas().get(f.id));
		}
	}

	ActividadAgregarRecordatorio nuevo(String med) throws Exception {
		return formulario(med).get();
	}

	/** The new-reminder form from the list's menu, with the medicine chosen. */
	ActivityController<ActividadAgregarRecordatorio> formulario(String med) throws Exception {
		// The add item's intent is launched as a controller so callers can drive its lifecycle;
		// with a null med the spinner is left as the form set it.
		shadowOf(lista).clickMenuItem(R.id.action_addnew);
		ActivityController<ActividadAgregarRecordatorio> c = lanzar(lista, ActividadAgregarRecordatorio.class);
		if (med != null) elegir(c.get().medicamentos, med);
		return c;
	}


	static void elegir(Spinner s, Object valor) {
		// Entries are compared as strings, so a number such as 2 matches the entry "2"; the test
		// fails when no entry matches.
		for (int i = 0; i < s.getCount(); i++)
			if (String.valueOf(valor).equals(s.getItemAtPosition(i).toString())) {
				s.setSelection(i, false);
				idle();
				return;
			}
		fail("no " + valor);
	}

	static ToggleButton hoy(ToggleButton... domingoASabado) {
		// DAY_OF_WEEK is 1 for Sunday, so Sunday is index 0 of the toggles passed in.
		return domingoASabado[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** A time picked for row {@code fila} of the specific-alarm table. */
	static void hora(TableLayout tabla, int fila, int h, int m) {
		// Clicking the row's view with id 9000 opens a TimePickerDialog, which is then set and
		// confirmed.
		tabla.findViewById(fila).findViewById(9000).performClick();
		idle();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static long medianoche() {
		Calendar c = Calendar.getInstance();
		// Setting the fields keeps the current milliseconds, so the result is truncated to the
		// whole second: 00:00:00.437 becomes 00:00:00.000.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c.getTimeInMillis() / 1000 * 1000;
	}

	/** Times from {@code desde} every {@code paso} up to the end of today, at most {@code max}. */
	static List<Long> serie(long desde, long paso, int max) {
		List<Long> l = new ArrayList<Long>();
		// The end of today is midnight + 86399000, 23:59:59; from 10:00 every hour, for example,
		// that gives the 14 times 10:00 to 23:00.
		for (long t = desde; t <= medianoche() + 86399000L && l.size() < max; t += paso) l.add(t);
		return l;
	}

	Recordatorios rec(int id) {
		return new BDMyPills(ctx).ObtenerRecordatorio(id);
	}

	List<AlarmasFrecuencias> alarmas(int id) {
		return new BDMyPills(ctx).consulta(String.valueOf(id));
	}

	/** Alarm id → trigger time of the ActivarNotificacion2 alarms in AlarmManager. */
	Map<Integer, Long> programadas() {
		Map<Integer, Long> m = new TreeMap<Integer, Long>();
		for (ShadowAlarmManager.ScheduledAlarm s : Dispositivo.alarmas(ActivarNotificacion2.class))
			m.put(shadowOf(s.operation).getSavedIntent().getIntExtra("IDALARM", -1), s.triggerAtTime);
		return m;
	}

	/** The reminder's alarm rows are the given times (to the second), pending, each armed {@code aviso} ms early. */
	void comprobar(int id, long aviso, List<Long> tiempos) {
		// Times are compared in whole seconds and in row order, so the expected list must follow
		// the order the rows come back in.
		List<Long> t = new ArrayList<Long>(), s = new ArrayList<Long>();
		Map<Integer, Long> p = programadas();
		for (long x : tiempos) s.add(x / 1000);
		for (AlarmasFrecuencias f : alarmas(id)) {
			t.add(f.tiempo / 1000);
			assertEquals("P", f.estado);
			// The armed trigger must equal the row time minus the lead to the millisecond, and a
			// missing alarm fails here too.
			assertEquals(Long.valueOf(f.tiempo - aviso), p.get(f.id));
		}
		assertEquals(s, t);
	}

	/** The texts of list row {@code pos}: medicine|days|frequency|state|last alarm|doses left. */
	String fila(int pos) {
		View v = filaVista(pos);
		// The row's view ids carry other names but hold the fields listed above, joined with '|'.
		int[] ids = { R.id.TVmedicamento, R.id.TVlaboratorio, R.id.TVdosis, R.id.TVrazon, R.id.TVmasinfo, R.id.TVfaltantes };
		StringBuilder sb = new StringBuilder();
		for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		return sb.toString();
	}

	View filaVista(int pos) {
		ListView lv = lista();
		// Measuring and laying out at 480 by 4000 pixels makes the rows exist as children without
		// a window.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}
}
