package com.google.ads.mediation.flurry.impl;

/**
 * Thrown by h when a context already runs a session with another API key.
 */
final class m extends Exception {

	m(String message) {
		super(message);
	}
}
