package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner size: the height, in dp, of the place a banner keeps.
 */
public class AdSize {
	/**
	 * Fixed at 50 dp here, while the real smart banner's height depends on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int mHeight;

	private AdSize(int height) {
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}
}
