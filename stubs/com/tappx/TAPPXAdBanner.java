/*
 * Stand-in for the Tappx banner helper: serves no ad, so no banner is made or shown.
 */
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class TAPPXAdBanner {

	private TAPPXAdBanner() {
	}

	/** Returns the given banner as it is. */
	public static PublisherAdView ConfigureAndShowAtBottom(Activity activity, PublisherAdView banner, String key) {
		return banner;
	}

	public static void Pause(PublisherAdView banner) {
	}

	public static void Resume(PublisherAdView banner) {
	}

	public static void Destroy(PublisherAdView banner) {
	}
}
