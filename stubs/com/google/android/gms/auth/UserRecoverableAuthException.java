package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' sign-in failure that the user can resolve through an intent.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
