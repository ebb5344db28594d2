/*
 * Stand-in for the publisher banner view: serves no ad, so no such banner is ever made.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdView {
}
