package com.google.ads.mediation.flurry.impl;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An ad-space session: the context, the ad configuration and the container of the ad.
 */
final class s {

	private final Context a;
	private final q b;
	private final ViewGroup c;

	s(Context context, q adConfig, ViewGroup adContainer) {
		this.a = context;
		this.b = adConfig;
		this.c = adContainer;
	}

	Context a() {
		return a;
	}

	q b() {
		return b;
	}

	ViewGroup c() {
		return c;
	}
}
