package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startShowsGregorianCalendarOnToday() {
		startApp();
		assertEquals("Gregorian Calendar",
				((TextView) activity.findViewById(R.id.textFragmentTitle)).getText().toString());
		assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				((TextView) activity.findViewById(R.id.tvTodayDate)).getText().toString());
	}
}
