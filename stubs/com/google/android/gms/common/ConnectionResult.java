package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: the pending intent that resolves a
 * failure, when there is one.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final PendingIntent mResolution;

	/**
	 * Takes only the resolution; the real constructor also takes a status code.
	 */
	public ConnectionResult(PendingIntent resolution) {
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0,
				0, 0);
	}
}
