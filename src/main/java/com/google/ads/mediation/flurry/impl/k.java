package com.google.ads.mediation.flurry.impl;

/**
 * Why an ad space got no ad: the ad failed to render, or there was no ad to serve.
 */
enum k {
	INTERNAL_ERROR,
	NO_FILL
}
