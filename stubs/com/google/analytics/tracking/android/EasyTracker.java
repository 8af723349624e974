/*
 * Only logs activity starts and stops and drops the context; the real EasyTracker uses both for
 * tracking.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2 (not served here): records nothing beyond a debug log.
 */
public class EasyTracker {
	static final String TAG = "EasyTracker";

	private static EasyTracker sInstance;
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
