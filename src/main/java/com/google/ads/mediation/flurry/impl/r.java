package com.google.ads.mediation.flurry.impl;

/**
 * Gender used for ad targeting; null means unknown.
 */
enum r {
	FEMALE,
	MALE
}
