/*
 * Stand-in for the Flurry ad types: serves no ad, so the type is never really used.
 */
package com.flurry.android;

public enum FlurryAdType {
	BANNER
}
