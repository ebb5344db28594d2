/*
 * Robolectric tests of the medicines feature: adding through the form with and without a photo,
 * listing and searching, details, editing, and deleting together with the medicine's reminders,
 * alarms and statistics, including the list's action-mode rules. abrirLista sets up the device,
 * launches the main screen, opens the list through its button and finishes the tutorial that first
 * visit opens. Both principal and lista stay set for the helpers, so abrirLista (or an equivalent
 * start) must run first. agregar pauses the list before opening the form and resumes it
 * afterwards; the names are read only after resume. Native graphics mode is used so bitmaps carry
 * real pixels and sizes for the icon and photo checks.
 */
package com.pelvirel.remeds;

import static com.pelvirel.remeds.Dispositivo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.widget.SearchView;

/** Medicines added, listed and searched, shown, edited and deleted from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicamentosTest {

	/**
	 * Set by abrirLista, or by listaYBusca directly; the reminder helpers also use principal to
	 * reach the reminders screen.
	 */
	ActividadPrincipal principal;
	ActivityController<Actividad_medicamentos> lista;

	/** Main screen, Medicamentos button; the tutorial of the first visit is finished. */
	Actividad_medicamentos abrirLista() {
		// The tutorial opened by the first visit is moved to index 5, the last of its six pages,
		// where its finish button can be pressed.
		Dispositivo.preparar();
		principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		pulsar(principal, R.string.vista_medicamentos);
		lista = Robolectric.buildActivity(Actividad_medicamentos.class, shadowOf(principal).getNextStartedActivity()).setup();
		Tutorial t = abrir(lista.get(), Tutorial.class);
		t.pager.setCurrentItem(5);
		pulsar(t, R.string.vista_finalizar);
		assertTrue(t.isFinishing());
		return lista.get();
	}

	/** Fills the medicine form and saves it with its button. */
	static void llenar(ActividadAgregarMedicamento f, String nombre, String lab, String dosis) {
		// The fields are set directly; unit and info are always "mg" and "dolor", which the detail
		// checks rely on.
		f.nombre.setText(nombre);
		f.laboratorio.setText(lab);
		f.dosis.setText(dosis);
		f.unidad.setText("mg");
		f.info.setText("dolor");
		pulsar(f, R.string.form_guardar);
	}

	/** Adds a medicine through the list's add item; the list is resumed afterwards. */
	void agregar(String nombre, String lab, String dosis) {
		// The pause and resume around the form stand for leaving the list and coming back; the
		// list shows the new name only after resume.
		shadowOf(lista.get()).clickMenuItem(R.id.action_addnew);
		lista.pause();
		ActividadAgregarMedicamento f = abrir(lista.get(), ActividadAgregarMedicamento.class);
		llenar(f, nombre, lab, dosis);
		assertTrue(f.isFinishing());
		lista.resume();
	}

	/**
	 * Each adapter item's name followed by ';', so an empty list gives "" and order follows the
	 * adapter.
	 */
	static String nombres(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((Medicamentos) lv.getAdapter().getItem(i)).nombre).append(';');
		return sb.toString();
	}

	/** Main screen, Recordatorios, add item: the new reminder form (the reminders' tutorial is left aside). */
	ActividadAgregarRecordatorio formRecordatorio() {
		pulsar(principal, R.string.vista_recordatorios);
		ActividadRecordatorios r = Robolectric.buildActivity(ActividadRecordatorios.class, shadowOf(principal).getNextStartedActivity()).setup().get();
		// The tutorial intent the reminders list starts is consumed so the add item's intent is
		// the next one read.
		shadowOf(r).getNextStartedActivity();
		shadowOf(r).clickMenuItem(R.id.action_addnew);
		return abrir(r, ActividadAgregarRecordatorio.class);
	}

	/** Saves a reminder every day each hour for the medicine at that spinner position. */
	void recordatorio(int med) {
		// med is a position in the medicine spinner, so 0 is the first medicine saved; the check
		// box selects every day and minutes position 1 replaces the first entry.
		ActividadAgregarRecordatorio f = formRecordatorio();
		((Spinner) f.findViewById(R.id.SPmedicamento)).setSelection(med);
		f.findViewById(R.id.checkBoxtodos).performClick();
		((Spinner) f.findViewById(R.id.SPMinutos)).setSelection(1);
		pulsar(f, R.string.vista_guardar);
	}

	static String spinner(Spinner sp) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sp.getCount(); i++) sb.append(sp.getItemAtPosition(i)).append(';');
		return sb.toString();
	}

	View fila(int pos) {
		ListView lv = lista.get().lv;
		// Idling lets the list lay out its rows; a child index is the position minus the first
		// visible position.
		ShadowLooper.idleMainLooper();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	DetallesMedicamento detalles(int pos) {
		lista.get().lv.performItemClick(fila(pos), pos, pos);
		return abrir(lista.get(), DetallesMedicamento.class);
	}

	@Test
	public void agregaMedicamentos() throws Exception {
		Actividad_medicamentos l = abrirLista();
		shadowOf(l).clickMenuItem(R.id.action_addnew);
		lista.pause();
		ActividadAgregarMedicamento f = abrir(l, ActividadAgregarMedicamento.class);
		// A photo is picked before the fields are filled, so the first medicine is saved with an
		// image and its path.
		elegirFoto(f, R.id.ivMedicamento, foto("pastilla.png"));
		llenar(f, "Ibuprofeno", "Bayer", "400");
		assertTrue(f.isFinishing());
		lista.resume();
		agregar("Paracetamol", "", "");
		assertEquals("Ibuprofeno;Paracetamol;", nombres(l.lv));
		Medicamentos m = new BDMyPills(l).ObtenerMedicamento(1);
		// Medicine id 1 is the first saved; its image flag is printed as "true" inside the joined
		// string.
		assertEquals("Bayer 400 mg dolor true", m.laboratorio + " " + m.dosis + " " + m.unidad + " " + m.info + " " + m.image);
		assertTrue(m.ruta_image.endsWith("pastilla.png"));

		// An empty name is refused with the alert and nothing is saved.
		shadowOf(l).clickMenuItem(R.id.action_addnew);
		f = abrir(l, ActividadAgregarMedicamento.class);
		// A name of only spaces is treated as empty, so the form stays open with the name alert.
		llenar(f, "  ", "X", "1");
		assertFalse(f.isFinishing());
		assertEquals(f.getString(R.string.form_msg_casilla_nombre_med), avisos(f));

		// From the new reminder form: NuevoMed, and the spinner has it on return.
		ActividadAgregarRecordatorio fr = formRecordatorio();
		pulsar(fr, R.string.vista_nuevo_med);
		llenar(abrir(fr, ActividadAgregarMedicamento.class), "Aspirina", "", "");
		// onResume is called by hand so the reminder form reloads its spinner after the new
		// medicine is saved.
		fr.onResume();
		assertEquals("Ibuprofeno;Paracetamol;Aspirina;", spinner((Spinner) fr.findViewById(R.id.SPmedicamento)));

		// From the reminder edit form (reminders, row, details, Editar): NuevoMed.
		recordatorio(2);
		pulsar(principal, R.string.vista_recordatorios);
		ActividadRecordatorios rl = Robolectric.buildActivity(ActividadRecordatorios.class, shadowOf(principal).getNextStartedActivity()).setup().get();
		shadowOf(rl).getNextStartedActivity();
		ShadowLooper.idleMainLooper();
		ListView rlv = (ListView) rl.findViewById(R.id.listViewRecordatorios);
		rlv.performItemClick(rlv.getChildAt(0), 0, 0);
		DetallesRecordatorio dr = abrir(rl, DetallesRecordatorio.class);
		pulsar(dr, R.string.menu_editar);
		ActivityController<EditarRecordatorio> er = Robolectric.buildActivity(EditarRecordatorio.class, shadowOf(dr).getNextStartedActivity()).setup();
		pulsar(er.get(), R.string.vista_nuevo_med);
		// Pausing and stopping before the form, then restarting and resuming, is the path back
		// from the medicine form; the spinner lists the new medicine and keeps the reminder's
		// medicine selected.
		er.pause().stop();
		llenar(abrir(er.get(), ActividadAgregarMedicamento.class), "Omeprazol", "", "");
		er.restart().resume();
		Spinner sp = (Spinner) er.get().findViewById(R.id.SPmedicamento);
		assertEquals("Ibuprofeno;Paracetamol;Aspirina;Omeprazol;", spinner(sp));
		assertEquals("Aspirina", sp.getSelectedItem());

		// Estadisticas offers every medicine.
		pulsar(principal, R.string.vista_estadisticas);
		Estadisticas e = abrir(principal, Estadisticas.class);
		// The spinner entries joined with ';' plus a trailing ';' to match the format of nombres.
		assertEquals("Ibuprofeno;Paracetamol;Aspirina;Omeprazol;", String.join(";", e.actions) + ";");
		assertEquals(1, e.cant); // today's row of the first medicine
	}

	@Test
	public void listaYBusca() {
		// Until the tutorial is finished, each visit to the list starts it with Opcion 2.
		Dispositivo.preparar();
		principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
		for (int vez = 0; vez < 2; vez++) {
			pulsar(principal, R.string.vista_medicamentos);
			Actividad_medicamentos l = Robolectric.buildActivity(Actividad_medicamentos.class, shadowOf(principal).getNextStartedActivity()).setup().get();
			Intent t = shadowOf(l).getNextStartedActivity();
			assertEquals(Tutorial.class.getName(), t.getComponent().getClassName());
			assertEquals(2, t.getIntExtra("Opcion", 0));
		}
		abrirLista();
		Actividad_medicamentos l = lista.get();
		agregar("Ibuprofeno", "", "");
		agregar("Paracetamol", "", "");
		agregar("Ibupirac", "", "");
		assertEquals("Ibuprofeno;Paracetamol;Ibupirac;", nombres(l.lv));
		pulsar(principal, R.string.vista_medicamentos);
		// After abrirLista finished the tutorial, a new visit starts nothing.
		assertNull(shadowOf(Robolectric.buildActivity(Actividad_medicamentos.class, shadowOf(principal).getNextStartedActivity()).setup().get()).getNextStartedActivity());

		// The options menu as the window builds it for the activity.
		android.view.MenuItem buscar = null;
		MenuBuilder menu = new MenuBuilder(l);
		// The menu is built the way the window builds it, so the search item and its action view
		// are real.
		assertTrue(l.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		for (int i = 0; i < menu.size(); i++)
			if (l.getString(R.string.menu_buscar_medicamentos).equals(menu.getItem(i).getTitle().toString())) buscar = menu.getItem(i);
		// The search icon shows dark on the light action bar.
		assertEquals(0xFF424242, ((BitmapDrawable) buscar.getIcon()).getBitmap().getPixel(24, 24));
		buscar.expandActionView();
		SearchView sv = (SearchView) ((ViewGroup) buscar.getActionView()).getChildAt(0);
		// "ibu" matches "Ibuprofeno" and "Ibupirac" regardless of case, and leaves Paracetamol
		// out.
		sv.setQuery("ibu", true);
		assertEquals("Ibuprofeno;Ibupirac;", nombres(l.lv));
		sv.setQuery("Aspirina", true);
		assertEquals("", nombres(l.lv));
		// A search with no match leaves the list empty and shows the empty view.
		assertTrue(l.empty.isShown());
		// Collapsing the search brings back every medicine in saved order.
		buscar.collapseActionView();
		assertEquals("Ibuprofeno;Paracetamol;Ibupirac;", nombres(l.lv));
	}

	@Test
	public void muestraDetalles() throws Exception {
		// The first medicine gets a photo and lab and dose; the second has neither.
		abrirLista();
		shadowOf(lista.get()).clickMenuItem(R.id.action_addnew);
		ActividadAgregarMedicamento f = abrir(lista.get(), ActividadAgregarMedicamento.class);
		elegirFoto(f, R.id.ivMedicamento, foto("pastilla.png"));
		llenar(f, "Ibuprofeno", "Bayer", "400");
		agregar("Paracetamol", "", "");
		DetallesMedicamento d = detalles(1);
		assertEquals("Paracetamol", d.nomM.getText().toString());
		String no = d.getString(R.string.no_indicado);
		// Missing lab and dose each show the no_indicado string, while the use text is the form's
		// fixed "dolor".
		assertEquals(no + no + "dolor", "" + d.lab.getText() + d.dosis.getText() + d.uso.getText());
		// Without a photo the image is the placeholder drawable.
		assertEquals(R.drawable.place_holder_med, shadowOf(d.img.getDrawable()).getCreatedFromResId());
		d = detalles(0);
		assertEquals("Ibuprofeno Bayer 400 mg dolor", d.nomM.getText() + " " + d.lab.getText() + " " + d.dosis.getText() + " " + d.uso.getText());
		// The photo is shown as a bitmap 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) d.img.getDrawable()).getBitmap().getWidth());
		d.img.performClick();
		Intent ver = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " image/*", ver.getAction() + " " + ver.getType());
		assertTrue(ver.getData().getPath().endsWith("pastilla.png"));
	}

	@Test
	public void editaMedicamento() throws Exception {
		Actividad_medicamentos l = abrirLista();
		agregar("Ibuprofeno", "Bayer", "400");
		agregar("Paracetamol", "", "");
		// Two reminders are saved for the first medicine, so the rename must reach both.
		recordatorio(0);
		recordatorio(0);
		DetallesMedicamento d = detalles(0);
		pulsar(d, R.string.menu_editar);
		EditarMedicamento e = abrir(d, EditarMedicamento.class);
		assertEquals("Ibuprofeno", e.nombre.getText().toString());
		e.nombre.setText("Ibuprofeno 600");
		pulsar(e, R.string.form_guardar);
		assertEquals(e.getString(R.string.form_toast_msg_mod_med), avisos(e));
		BDMyPills bd = new BDMyPills(l);
		// Renaming medicine 1 rewrites the medicine name stored on each of its reminders.
		for (Recordatorios r : bd.getFiltrarRecordatorioIDMed(1)) assertEquals("Ibuprofeno 600", r.med);
		assertEquals(2, bd.getFiltrarRecordatorioIDMed(1).size());

		lista.pause().resume();
		// The second row is edited through its popup; an empty name is refused before the new
		// values are saved.
		popup(fila(1), R.id.editar);
		e = abrir(l, EditarMedicamento.class);
		e.nombre.setText("");
		pulsar(e, R.string.form_guardar);
		assertEquals(e.getString(R.string.form_msg_casilla_nombre_med), avisos(e));
		e.laboratorio.setText("Genfar");
		e.nombre.setText("Acetaminofen");
		pulsar(e, R.string.form_guardar);
		lista.pause().resume();
		assertEquals("Ibuprofeno 600;Acetaminofen;", nombres(l.lv));
		// The lab change is stored on medicine 2.
		assertEquals("Genfar", new BDMyPills(l).ObtenerMedicamento(2).laboratorio);
	}

	@Test
	public void eliminaMedicamentos() throws Exception {
		Actividad_medicamentos l = abrirLista();
		// Four medicines, with reminders for A, B and C only.
		agregar("A", "", "");
		agregar("B", "", "");
		agregar("C", "", "");
		agregar("D", "", "");
		recordatorio(0);
		recordatorio(1);
		recordatorio(2);
		// An extra specific-alarm row is added to reminder 1, so deleting medicine A must remove
		// it too.
		AlarmEspFre ae = new AlarmEspFre();
		ae.idr = 1;
		ae.tiempo = 8 * 3600000L;
		new BDMyPills(l).InsertarAlarmEspFre(ae);
		// The alarm count is assumed to split evenly among the three reminders, so porRec is the
		// alarms per reminder.
		int porRec = alarmas(ActivarNotificacion2.class).size() / 3;
		assertTrue(porRec > 0);

		DetallesMedicamento d = detalles(0);
		pulsar(d, R.string.menu_eliminar);
		confirmar();
		assertTrue(d.isFinishing());
		lista.pause().resume();
		assertEquals("B;C;D;", nombres(l.lv));
		// Deleting A from its details leaves the alarms of two reminders and no specific-alarm
		// rows for reminder 1.
		assertEquals(2 * porRec, alarmas(ActivarNotificacion2.class).size());
		assertTrue(new BDMyPills(l).ObtenerAlamEspFre("1").isEmpty());

		popup(fila(0), R.id.eliminar);
		confirmar();
		assertEquals("C;D;", nombres(l.lv));
		// Deleting B through its row popup leaves one reminder's alarms.
		assertEquals(porRec, alarmas(ActivarNotificacion2.class).size());

		// Long press, select all, then the mode is closed; the next mode's select all still selects all.
		for (int vez = 0; vez < 2; vez++) {
			// The long-click listener is called directly to start the action mode on row 0.
			l.lv.getOnItemLongClickListener().onItemLongClick(l.lv, fila(0), 0, 0);
			accion(l, R.id.seleccione_tod);
			assertEquals(2, l.adapter.getSelectedCount());
			// The first mode is closed between passes, so the second pass checks select-all in a
			// new mode.
			if (vez == 0) l.mActionMode.finish();
		}
		accion(l, R.id.delete);
		confirmar();
		assertEquals("", nombres(l.lv));
		// Deleting from the mode ends it and leaves no medicine, alarm or reminder.
		assertNull(l.mActionMode);
		assertEquals(0, alarmas(ActivarNotificacion2.class).size());
		assertEquals(0, new BDMyPills(l).ObtenerTodosLosRecordatorios().size());

		// The statistics went with them: a new medicine that gets a freed id starts with one page.
		agregar("E", "", "");
		pulsar(principal, R.string.vista_estadisticas);
		assertEquals(1, abrir(principal, Estadisticas.class).cant);
	}

	static void accion(Actividad_medicamentos l, int id) {
		((MenuWrapper) l.mActionMode.getMenu()).unwrap().performIdentifierAction(id, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The action mode's rules, and a search whose text holds a quote. */
	@Test
	public void reglasDeSeleccionYBusqueda() {
		Actividad_medicamentos l = abrirLista();
		agregar("Jarabe D'Alba", "", "");
		agregar("Ibuprofeno", "", "");
		agregar("Paracetamol", "", "");
		AdapterView.OnItemLongClickListener larga = l.lv.getOnItemLongClickListener();
		// The long press starts the mode with row 0 selected.
		larga.onItemLongClick(l.lv, fila(0), 0, 0);
		l.lv.performItemClick(fila(2), 2, 2); // in the mode a tap selects, it opens nothing
		assertNull(shadowOf(l).getNextStartedActivity());
		assertEquals(2, l.adapter.getSelectedCount());
		// Tapping row 2 again clears it, and clearing row 0 leaves nothing selected, which ends
		// the mode.
		l.lv.performItemClick(fila(2), 2, 2);
		l.lv.performItemClick(fila(0), 0, 0); // the last one off ends the mode
		assertNull(l.mActionMode);
		larga.onItemLongClick(l.lv, fila(1), 1, 1);
		accion(l, R.id.seleccione_tod);
		assertEquals(3, l.adapter.getSelectedCount());
		// Select all when every row is already selected clears the selection and ends the mode.
		accion(l, R.id.seleccione_tod); // pressed again: clears and ends
		assertNull(l.mActionMode);
		assertEquals(0, l.adapter.getSelectedCount());
		larga.onItemLongClick(l.lv, fila(1), 1, 1);
		lista.pause().resume(); // back from another screen: the old selection's mode is gone
		assertNull(l.mActionMode);

		MenuBuilder menu = new MenuBuilder(l);
		l.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The search item is the last one in the menu; its action view wraps the SearchView as
		// child 0.
		SearchView sv = (SearchView) ((ViewGroup) menu.getItem(menu.size() - 1).getActionView()).getChildAt(0);
		// A query holding an apostrophe must still match "Jarabe D'Alba", ignoring case.
		sv.setQuery("d'a", true);
		assertEquals("Jarabe D'Alba;", nombres(l.lv));
	}
}
