/*
 * Stand-in for the AppBrain SDK: serves no ad. init does nothing and no interstitial is ever
 * shown.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {

	private static final Ads ADS = new Ads();

	private AppBrain() {
	}

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static final class Ads {

		private Ads() {
		}

		/** Returns false: there is no ad to show. */
		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
