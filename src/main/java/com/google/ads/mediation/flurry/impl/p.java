package com.google.ads.mediation.flurry.impl;

import android.content.Context;

/**
 * A FlurryAgent session request: the context, the project API key and whether to log.
 */
final class p {

	private final Context a;
	private final String b;
	private final boolean c;

	p(Context context, String apiKey, boolean enableLogging) {
		this.a = context;
		this.b = apiKey;
		this.c = enableLogging;
	}

	Context a() {
		return a;
	}

	String b() {
		return b;
	}

	boolean c() {
		return c;
	}
}
