package com.google.ads.mediation.flurry.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Flurry helper h as its caller uses it (README example); the stand-in SDK serves no ad. */
@RunWith(RobolectricTestRunner.class)
public class FlurryHelperTest {

	/** A caller's listener: writes down every event it gets. */
	static class Oyente implements l {
		final List<String> eventos = new ArrayList<String>();
		public void a(String s) { eventos.add("click " + s); }
		public void a(String s, k e) { eventos.add(s + " " + e); }
		public void b(String s) { eventos.add("recibido " + s); }
		public void c(String s) { eventos.add("salida " + s); }
		public void d(String s) { eventos.add("abierto " + s); }
		public void e(String s) { eventos.add("cerrado " + s); }
	}

	/** The global FlurryAds listener still reaches j when a fetch fails. */
	private static boolean globalInstalado(Context ctx) {
		ShadowLog.clear();
		FlurryAds.fetchAd(ctx, "nadie", null, FlurryAdSize.BANNER_BOTTOM);
		return !ShadowLog.getLogsForTag("h").isEmpty();
	}

	@Test
	public void ejemploDelReadme() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout contenedor = new FrameLayout(context);
		h flurry = h.a();
		p sesion = new p(context, "API_KEY", true);
		Oyente oyente = new Oyente();
		flurry.a(sesion);
		assertEquals(1, FlurryAgent.getOpenSessions());
		flurry.a("banner_inferior", oyente);
		flurry.a(new s(context, new q("banner_inferior", 30, r.FEMALE, null, Arrays.asList("salud"), true), contenedor));
		assertEquals(Arrays.asList("banner_inferior NO_FILL"), oyente.eventos);
		flurry.b("banner_inferior", oyente);
		assertTrue(!globalInstalado(context));
		flurry.b(sesion);
		assertEquals(0, FlurryAgent.getOpenSessions());
	}

	@Test
	public void sesionesYOyentes() throws Exception {
		Activity uno = Robolectric.buildActivity(Activity.class).setup().get();
		Activity otro = Robolectric.buildActivity(Activity.class).setup().get();
		h flurry = h.a();
		// Two sessions of one context share the FlurryAgent session; the last one out ends it.
		p s1 = new p(uno, "CLAVE", true), s2 = new p(uno, "CLAVE", true), s3 = new p(otro, "OTRA", true);
		flurry.a(s1);
		flurry.a(s2);
		flurry.a(s3);
		assertEquals(2, FlurryAgent.getOpenSessions());
		try {
			flurry.a(new p(uno, "OTRA", true));
			fail("otra clave en el mismo contexto");
		} catch (m esperado) {
		}
		flurry.b(s1);
		flurry.b(s1);
		assertEquals(2, FlurryAgent.getOpenSessions());
		flurry.b(s2);
		assertEquals(1, FlurryAgent.getOpenSessions());
		flurry.b(s3);
		assertEquals(0, FlurryAgent.getOpenSessions());
		// After it ended, the context may start again with another key.
		p s4 = new p(uno, "OTRA", false);
		flurry.a(s4);
		assertEquals(1, FlurryAgent.getOpenSessions());
		flurry.b(s4);

		// One listener per ad space; each fetch fails only to its own space's listener.
		Oyente a = new Oyente(), b = new Oyente();
		flurry.a("arriba", a);
		try {
			flurry.a("arriba", b);
			fail("segundo oyente del mismo espacio");
		} catch (n esperado) {
		}
		flurry.a("abajo", b);
		flurry.a(new s(uno, new q("abajo", null, null, null, null, false), null));
		assertEquals(Arrays.asList("abajo NO_FILL"), b.eventos);
		assertTrue(a.eventos.isEmpty());
		// Only the registered listener unregisters its space; the global one stays while any is left.
		flurry.b("abajo", a);
		flurry.a(new s(uno, new q("abajo", null, null, null, null, false), null));
		assertEquals(2, b.eventos.size());
		flurry.b("abajo", b);
		assertTrue(globalInstalado(uno));
		flurry.b("arriba", a);
		assertTrue(!globalInstalado(uno));
	}
}
