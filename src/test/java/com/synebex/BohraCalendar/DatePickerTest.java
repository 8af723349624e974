/*
 * Drives the date picker opened from the add and edit forms through the running app. The Gregorian
 * and Hijri pickers each hand the chosen cell's day back to the form as text, and Cancel leaves
 * the form as it was. A keyboard test checks that the focused cell, not the earlier day, is
 * returned after the month changes.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.Spinner;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class DatePickerTest extends AppTest {

	/** A day of this month other than today. */
	private static Calendar otherDay() {
		Calendar c = Calendar.getInstance();
		// Picks day 1, or day 2 when today is the 1st, so the click always changes the selection
		// without leaving the month shown.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		return c;
	}

	@Test
	public void gregorianPickerHandsTheChosenDayBackAndCancelKeepsTheForm() {
		startApp();
		click(R.id.btnAddEvent);
		click(R.id.linearDate);
		Calendar today = Calendar.getInstance();
		assertEquals("Select Date", text(R.id.textFragmentTitle));
		assertEquals(new SimpleDateFormat("MMMM").format(today.getTime()), text(R.id.tvMonthName));
		assertEquals("" + today.get(Calendar.YEAR), text(R.id.tvCalendarYear));
		Calendar picked = otherDay();
		clickInGrid(picked);
		click(R.id.linDone);
		assertEquals("Add Event", text(R.id.textFragmentTitle));
		String shown = new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime());
		assertEquals(shown, text(R.id.tvDateSelected));

		click(R.id.linearDate);
		clickInGrid(today);
		// Cancel after picking today has to leave the day chosen earlier in the form.
		click(R.id.linCancel);
		assertEquals("Add Event", text(R.id.textFragmentTitle));
		assertEquals(shown, text(R.id.tvDateSelected));
	}

	@Test
	public void withAKeyboardTheFocusKeepsItsCellWhenTheMonthMovesAwayFromTheDay() {
		// Out of touch mode the grid keeps a selected item, which this test follows.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		startApp();
		click(R.id.lin_expand);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Picking the 1st on the main calendar makes the picker open with that day in focus.
		clickInGrid(first);
		click(R.id.btnAddEvent);
		click(R.id.linearDate);
		BohraCalendarLayout calendar = (BohraCalendarLayout) screen().findViewById(R.id.calendar);
		GridView grid = (GridView) calendar.getMainView().getChildAt(1);
		int cell = grid.getSelectedItemPosition();
		assertTrue(day(first).isEqual((Day) grid.getItemAtPosition(cell)));
		// The month moves but the focus stays on the same grid position, which now holds another
		// month's day.
		calendar.getMainView().nextMonth();
		idle();
		Day focused = (Day) grid.getItemAtPosition(cell);
		click(R.id.linDone);
		// Done should return the day in the focused cell, formatted yyyy-MM-dd with a 1-based
		// month.
		assertEquals(String.format("%d-%02d-%02d", focused.getYear(), focused.getMonth() + 1,
				focused.getDay()), text(R.id.tvDateSelected));
	}

	@Test
	public void hijriPickerShowsHijriMonthsAndHandsBackTheCellsDay() {
		startApp();
		click(R.id.btnAddEvent);
		((Spinner) screen().findViewById(R.id.spinnerCalendarType)).setSelection(1);
		idle();
		click(R.id.linearDate);
		SimpleDate today = hijri(Calendar.getInstance());
		assertEquals(HijriCalendarAdapter.islamicMonths[today.getMonth() - 1],
				text(R.id.tvMonthName));
		assertEquals(today.getYear() + "H", text(R.id.tvCalendarYear));
		Calendar picked = Calendar.getInstance();
		// Moves one day back, or one day forward when today is the 1st of the Hijri month, so the
		// picked day stays in the Hijri month on screen.
		picked.add(Calendar.DAY_OF_MONTH, today.getDay() == 1 ? 1 : -1);
		clickInGrid(picked);
		click(R.id.linDone);
		assertEquals(Event.getHijriDate(hijri(picked)), text(R.id.tvDateSelected));
		assertTrue(text(R.id.tvDateSelected).endsWith("H"));
	}
}
