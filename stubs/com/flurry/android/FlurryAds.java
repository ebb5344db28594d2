/*
 * Stand-in for the Flurry ads API: serves no ad. Every fetch fails at once, told to the
 * installed listener through spaceDidFailToReceiveAd (no fill).
 */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public final class FlurryAds {

	private static FlurryAdListener listener;

	private FlurryAds() {
	}

	public static void initializeAds(Context context) {
	}

	/** Targeting is not kept: no ad is served. */
	public static void setLocation(float latitude, float longitude) {
	}

	/** Targeting is not kept: no ad is served. */
	public static void setTargetingKeywords(Map<String, String> keywords) {
	}

	public static void enableTestAds(boolean enabled) {
	}

	/** No ad is served, so the fetch fails with no fill. */
	public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
		FlurryAdListener current = listener;
		if (current != null) {
			current.spaceDidFailToReceiveAd(adSpace);
		}
	}

	/** Nothing was fetched, so there is nothing to display. */
	public static void displayAd(Context context, String adSpace, ViewGroup container) {
	}

	/** Nothing was displayed, so there is nothing to remove. */
	public static void removeAd(Context context, String adSpace, ViewGroup container) {
	}

	/** null removes the listener. */
	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}
}
