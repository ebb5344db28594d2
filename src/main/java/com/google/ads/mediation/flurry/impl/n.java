package com.google.ads.mediation.flurry.impl;

/**
 * Thrown by h when an ad space already has a listener.
 */
final class n extends Exception {

	n(String message) {
		super(message);
	}
}
