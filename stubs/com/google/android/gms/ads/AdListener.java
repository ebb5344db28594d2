/*
 * Stand-in for the mobile ads listener: serves no ad. Every callback does nothing; subclasses
 * override the ones they need.
 */
package com.google.android.gms.ads;

public class AdListener {

	public AdListener() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
