package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' "services missing" failure, which google-api-client-android
 * catches; the stand-in services are always there, so nothing throws it.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private static final long serialVersionUID = 1L;

	private final int mConnectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message,
			Intent intent) {
		super(message, intent);
		mConnectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return mConnectionStatusCode;
	}
}
