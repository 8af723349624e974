package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' sign-in failure, which google-api-client-android catches.
 */
public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
