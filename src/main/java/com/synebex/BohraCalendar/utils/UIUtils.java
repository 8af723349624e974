/*
 * Holds a static helper that closes the on-screen keyboard for whichever view of an activity has
 * the focus.
 */
package com.synebex.BohraCalendar.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {

	/**
	 * Hides the soft keyboard of the view that has the focus; without a focused view there is
	 * nothing to hide.
	 */
	public static void hideVirtualKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 ask for the keyboard to be hidden however it was shown.
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
}
