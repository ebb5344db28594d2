package com.google.ads.mediation.flurry.impl;

import android.location.Location;

import java.util.List;

/**
 * Ad configuration: the ad space and its targeting. Age, gender, location and keywords may be
 * null.
 */
final class q {

	private final String a;
	private final Integer c;
	private final r d;
	private final Location e;
	private final List<String> f;
	private final boolean g;

	q(String adSpace, Integer age, r gender, Location location, List<String> keywords, boolean testAds) {
		this.a = adSpace;
		this.c = age;
		this.d = gender;
		this.e = location;
		this.f = keywords;
		this.g = testAds;
	}

	String a() {
		return a;
	}

	Integer c() {
		return c;
	}

	r d() {
		return d;
	}

	Location e() {
		return e;
	}

	List<String> f() {
		return f;
	}

	boolean g() {
		return g;
	}
}
