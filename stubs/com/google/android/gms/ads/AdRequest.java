package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request: it carries nothing, since the stand-in AdView loads
 * nothing.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			// The request carries no targeting or test-device settings, unlike the real builder's.
			return new AdRequest();
		}
	}
}
