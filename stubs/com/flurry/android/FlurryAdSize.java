/*
 * Stand-in for the Flurry ad sizes: serves no ad. Only the size the app asks for.
 */
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_BOTTOM
}
