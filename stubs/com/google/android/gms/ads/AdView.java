package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Mobile Ads' banner view (Google Play services is not served here): a plain
 * view that holds the banner's place and loads nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Requests and shows nothing here, unlike the real view, which fetches and displays an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
