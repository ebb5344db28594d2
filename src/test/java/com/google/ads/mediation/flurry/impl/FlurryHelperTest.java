package com.google.ads.mediation.flurry.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Flurry helper h as its caller uses it; the stand-in SDK serves no ad. */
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
	public void sesionesYOyentes() throws Exception {
		Activity uno = Robolectric.buildActivity(Activity.class).setup().get();
		Activity otro = Robolectric.buildActivity(Activity.class).setup().get();
		h flurry = h.a();
		// Two sessions of one context share the FlurryAgent session; until the last one is out,
		// another key in that context is refused.
		p s1 = new p(uno, "CLAVE", true), s2 = new p(uno, "CLAVE", true), s3 = new p(otro, "OTRA", true);
		p s4 = new p(uno, "OTRA", false);
		flurry.a(s1);
		flurry.a(s2);
		flurry.a(s3);
		flurry.b(s1);
		flurry.b(s1);
		try {
			flurry.a(s4);
			fail("otra clave en el mismo contexto");
		} catch (m esperado) {
		}
		flurry.b(s2);
		flurry.a(s4);
		flurry.b(s4);
		flurry.b(s3);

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
