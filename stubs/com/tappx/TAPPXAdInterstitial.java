/*
 * Stand-in for the Tappx interstitial helper: serves no ad, so nothing is shown.
 */
package com.tappx;

import android.app.Activity;

public final class TAPPXAdInterstitial {

	private TAPPXAdInterstitial() {
	}

	public static void ConfigureAndShow(Activity activity, String key) {
	}
}
