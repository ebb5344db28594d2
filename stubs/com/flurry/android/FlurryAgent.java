/*
 * Stand-in for the Flurry analytics agent: serves no ad and sends nothing. It only counts the
 * open sessions and logs them when logging is enabled.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;
	private static int sessions;

	private FlurryAgent() {
	}

	public static String getAgentVersion() {
		return "stand-in";
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
		if (logEnabled) {
			Log.d(TAG, "session started, open sessions: " + sessions);
		}
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) {
			sessions--;
		}
		if (logEnabled) {
			Log.d(TAG, "session ended, open sessions: " + sessions);
		}
	}

	/** The sessions started and not yet ended, for a test to observe. */
	public static synchronized int getOpenSessions() {
		return sessions;
	}

	/** Targeting is not kept: no ad is served. */
	public static void setAge(int age) {
	}

	/** Targeting is not kept: no ad is served. */
	public static void setGender(byte gender) {
	}
}
