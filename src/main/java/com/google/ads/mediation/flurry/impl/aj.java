package com.google.ads.mediation.flurry.impl;

import android.util.Log;

/**
 * Logging: a writes debug messages, b writes errors.
 */
final class aj {

	private aj() {
	}

	static void a(String tag, String message) {
		Log.d(tag, message);
	}

	static void b(String tag, String message) {
		Log.e(tag, message);
	}
}
