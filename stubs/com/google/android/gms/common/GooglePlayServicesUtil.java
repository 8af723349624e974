package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: the stand-ins in this folder are always
 * there, so the account prompt and the sync run.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, while the real check inspects the installed Play services.
		return ConnectionResult.SUCCESS;
	}
}
