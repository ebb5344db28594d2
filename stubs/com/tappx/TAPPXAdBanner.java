/*
 * Stand-in for the Tappx banner helper: serves no ad. The banner is a view that shows nothing
 * and is not attached to the screen.
 */
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class TAPPXAdBanner {

	private TAPPXAdBanner() {
	}

	/** Returns the given banner, or a new empty one when it is null. */
	public static PublisherAdView ConfigureAndShowAtBottom(Activity activity, PublisherAdView banner, String key) {
		if (banner == null) {
			banner = new PublisherAdView(activity);
		}
		return banner;
	}

	public static void Pause(PublisherAdView banner) {
	}

	public static void Resume(PublisherAdView banner) {
	}

	public static void Destroy(PublisherAdView banner) {
	}
}
