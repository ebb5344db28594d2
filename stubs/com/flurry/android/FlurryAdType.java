/*
 * Stand-in for the Flurry ad types: serves no ad, so there is no type to name.
 */
package com.flurry.android;

public enum FlurryAdType {
}
