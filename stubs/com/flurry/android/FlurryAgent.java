/*
 * Stand-in for the Flurry analytics agent: serves no ad and sends nothing. It only logs the
 * session starts and ends when logging is enabled.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static String getAgentVersion() {
		return "stand-in";
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void onStartSession(Context context, String apiKey) {
		if (logEnabled) {
			Log.d(TAG, "session started");
		}
	}

	public static void onEndSession(Context context) {
		if (logEnabled) {
			Log.d(TAG, "session ended");
		}
	}

	/** Targeting is not kept: no ad is served. */
	public static void setAge(int age) {
	}

	/** Targeting is not kept: no ad is served. */
	public static void setGender(byte gender) {
	}
}
