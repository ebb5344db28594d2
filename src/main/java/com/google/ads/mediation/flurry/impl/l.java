package com.google.ads.mediation.flurry.impl;

/**
 * Events of one ad space, forwarded by j from the global FlurryAds listener.
 */
interface l {

	/** The ad was clicked (onAdClicked). */
	void a(String adSpace);

	/** No ad: NO_FILL when none was received, INTERNAL_ERROR when it failed to render. */
	void a(String adSpace, k error);

	/** An ad was received (spaceDidReceiveAd). */
	void b(String adSpace);

	/** The user left the application through the ad (onApplicationExit). */
	void c(String adSpace);

	/** The ad was opened (onAdOpened). */
	void d(String adSpace);

	/** The ad was closed (onAdClosed). */
	void e(String adSpace);
}
