/*
 * Checks the screen the app opens on: the Gregorian calendar title, today's day of month padded to
 * two digits (05 on the fifth), set in the very FontFactory typeface instance tfRobotiThin, and an
 * AdView as the first child of linAds with a height of 50.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.synebex.BohraCalendar.utils.FontFactory;

import java.util.Calendar;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startShowsGregorianCalendarOnToday() {
		startApp();
		assertEquals("Gregorian Calendar",
				((TextView) activity.findViewById(R.id.textFragmentTitle)).getText().toString());
		TextView date = (TextView) activity.findViewById(R.id.tvTodayDate);
		assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				date.getText().toString());
		assertSame(FontFactory.getInstance(activity).tfRobotiThin, date.getTypeface());
		View banner = ((ViewGroup) activity.findViewById(R.id.linAds)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(50, banner.getHeight());
	}
}
