package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served here). Attached to an activity it holds the
 * activity's content above the menu: showMenu shows the menu and moves the content aside so that
 * only the behind offset of it stays in view, showContent covers the menu again. It opens only
 * when called, not by dragging.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Ignored here: the menu always sits under the left side of the content.
	 */
	public void setMode(int mode) {
	}

	/**
	 * Ignored here, as the stub handles no touches at all.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Moves the views of the activity's content into the part above the menu, and puts this view
	 * in their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this);
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu);
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
		// Moves at once, where the library animates the slide.
		mAbove.setTranslationX(getWidth() - mBehindOffset);
	}

	public void showContent() {
		mAbove.setTranslationX(0);
		mBehind.setVisibility(View.INVISIBLE);
	}
}
