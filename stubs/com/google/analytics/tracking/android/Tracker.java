package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's tracker: a view is only logged.
 */
public class Tracker {

	public void sendView(String appScreen) {
		// Only logs the view here; the real tracker sends a hit to Google Analytics.
		Log.d(EasyTracker.TAG, "sendView " + appScreen);
	}
}
