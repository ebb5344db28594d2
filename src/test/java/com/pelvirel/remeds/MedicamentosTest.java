package com.pelvirel.remeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Issue 3: medicines added, listed and searched, shown, edited and deleted from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicamentosTest {

	ActividadPrincipal principal;
	ActivityController<Actividad_medicamentos> lista;

	/** Main screen, Medicamentos button; the tutorial of the first visit is finished. */
	Actividad_medicamentos abrirLista() {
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

	static <T extends Activity> T abrir(Activity desde, Class<T> cls) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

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

	static boolean muestra(Activity a, int texto) {
		ShadowLooper.idleMainLooper();
		return buscar(a.getWindow().getDecorView(), a.getString(texto)) != null;
	}

	/** Fills the medicine form and saves it with its button. */
	static void llenar(ActividadAgregarMedicamento f, String nombre, String lab, String dosis) {
		f.nombre.setText(nombre);
		f.laboratorio.setText(lab);
		f.dosis.setText(dosis);
		f.unidad.setText("mg");
		f.info.setText("dolor");
		pulsar(f, R.string.form_guardar);
	}

	/** Adds a medicine through the list's add item; the list is resumed afterwards. */
	void agregar(String nombre, String lab, String dosis) {
		shadowOf(lista.get()).clickMenuItem(R.id.action_addnew);
		lista.pause();
		ActividadAgregarMedicamento f = abrir(lista.get(), ActividadAgregarMedicamento.class);
		llenar(f, nombre, lab, dosis);
		assertTrue(f.isFinishing());
		lista.resume();
	}

	static String nombres(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((Medicamentos) lv.getAdapter().getItem(i)).nombre).append(';');
		return sb.toString();
	}

	@Test
	public void agregaMedicamentos() {
		Actividad_medicamentos l = abrirLista();
		agregar("Ibuprofeno", "Bayer", "400");
		agregar("Paracetamol", "", "");
		assertEquals("Ibuprofeno;Paracetamol;", nombres(l.lv));

		// An empty name is refused with the alert and nothing is saved.
		shadowOf(l).clickMenuItem(R.id.action_addnew);
		ActividadAgregarMedicamento f = abrir(l, ActividadAgregarMedicamento.class);
		llenar(f, "  ", "X", "1");
		assertFalse(f.isFinishing());
		assertTrue(muestra(f, R.string.form_msg_casilla_nombre_med));
		assertEquals(2, new BDMyPills(l).ObtenerTodosLosMedicamentos().size());
	}
}
