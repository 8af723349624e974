/*
 * Checks the Hijri conversion in both directions, the month lengths and leap years, and the cells
 * of the Gregorian and Hijri month grids. Dates are compared as year-month-day strings.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.widgets.GregorianCalendarAdapter;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tabular Hijri rule (30-year cycle of 10631 days, leap years 2, 5, 8, 10, 13, 16, 19, 21,
 * 24, 27, 29, epoch JD 1948084) and the month grids built on it. Expected dates were counted by
 * hand from that rule.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	private static String text(SimpleDate d) {
		// SimpleDate months are 1-based, so no offset is added here.
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	/** A grid cell's Gregorian day as yyyy-M-d, with a 1-based month. */
	private static String text(Day d) {
		return d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDay();
	}

	@Test
	public void convertsBothWaysByTheTabularRule() {
		assertEquals("1445-9-2", text(GregIslamicUtils.GregToIslamic(new SimpleDate(2024, 3, 11))));
		assertEquals("1420-9-25", text(GregIslamicUtils.GregToIslamic(new SimpleDate(2000, 1, 1))));
		assertEquals("2025-5-28", text(GregIslamicUtils.IslamicToGreg(new SimpleDate(1446, 12, 1))));
		// 1446 is not a leap year, so its twelfth month ends on the 29th, 2025-6-25, and 1447
		// begins the next day. In the leap year 1448 the 30th exists, and 1449 begins the day
		// after it.
		assertEquals("2025-6-25", text(GregIslamicUtils.IslamicToGreg(new SimpleDate(1446, 12, 29))));
		assertEquals("2025-6-26", text(GregIslamicUtils.IslamicToGreg(new SimpleDate(1447, 1, 1))));
		assertEquals("2027-6-4", text(GregIslamicUtils.IslamicToGreg(new SimpleDate(1448, 12, 30))));
		assertEquals("2027-6-5", text(GregIslamicUtils.IslamicToGreg(new SimpleDate(1449, 1, 1))));
	}

	@Test
	public void everyDayOfThreeYearsSurvivesARoundTrip() {
		Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 1);
		// 3 * 366 = 1098 days, from 2024-01-01 up to 2027-01-02, crossing the 2024 leap day and
		// two year ends.
		for (int i = 0; i < 3 * 366; i++) {
			SimpleDate greg = new SimpleDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			assertEquals(text(greg), text(GregIslamicUtils.IslamicToGreg(GregIslamicUtils
					.GregToIslamic(greg))));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Test
	public void monthsAlternate30And29AndALeapYearsLastMonthHas30() {
		// Odd months have 30 days and even months 29, except the twelfth, which has 30 in a leap
		// year.
		assertEquals(30, GregIslamicUtils.getMonthSize(1, 1446));
		assertEquals(29, GregIslamicUtils.getMonthSize(2, 1446));
		assertEquals(30, GregIslamicUtils.getMonthSize(11, 1446));
		assertEquals(29, GregIslamicUtils.getMonthSize(12, 1446));
		// 1446 is year 6 of its 30-year cycle (1446 - 1440), and 1448 is year 8, which is in the
		// leap list.
		assertFalse(GregIslamicUtils.isLeap(1446));
		assertTrue(GregIslamicUtils.isLeap(1448));
		assertEquals(30, GregIslamicUtils.getMonthSize(12, 1448));
		// month 0 is the last month of the year before
		assertEquals(30, GregIslamicUtils.getMonthSize(0, 1449));
	}

	private static GregorianCalendarAdapter gregorianGrid(int year, int month) {
		// GregorianCalendar months are 0-based, so the Calendar month constants are passed as they
		// are.
		return new GregorianCalendarAdapter(RuntimeEnvironment.getApplication(),
				new GregorianCalendar(year, month, 1), true);
	}

	@Test
	public void gregorianGridShowsTheWholeMonthInWholeWeeks() {
		// March 2024 starts on a Friday and needs a sixth row for its 31st.
		GregorianCalendarAdapter march = gregorianGrid(2024, Calendar.MARCH);
		// Sunday to Thursday come from February, so March 1 is the sixth cell. 5 + 31 = 36 cells
		// round up to six weeks, 42, so the grid ends on April 6.
		assertEquals(42, march.getCount());
		assertEquals("2024-2-25", text(march.getItem(0)));
		assertEquals("2024-2-29", text(march.getItem(4)));
		assertEquals("2024-3-1", text(march.getItem(5)));
		assertEquals("2024-3-31", text(march.getItem(35)));
		assertEquals("2024-4-6", text(march.getItem(41)));
		// Cell 36 is April 1, the first day after the month.
		assertFalse(march.getItem(36).isThisMonth());
	}

	@Test
	public void gregorianGridTakesTheNeighbouringYearsAtTheTurnOfTheYear() {
		GregorianCalendarAdapter december = gregorianGrid(2026, Calendar.DECEMBER);
		// December 2026 opens on a Tuesday, so 2 + 31 = 33 cells fill five weeks, 35, ending on 2
		// January. January 2027 opens on a Friday, so 5 + 31 = 36 cells need six weeks, ending on
		// 6 February.
		assertEquals("2026-11-29", text(december.getItem(0)));
		assertEquals("2027-1-2", text(december.getItem(december.getCount() - 1)));
		GregorianCalendarAdapter january = gregorianGrid(2027, Calendar.JANUARY);
		assertEquals("2026-12-27", text(january.getItem(0)));
		assertEquals("2027-2-6", text(january.getItem(january.getCount() - 1)));
	}

	private static HijriCalendarAdapter hijriGrid(int year, int month) {
		HijriCalendarAdapter adapter = new HijriCalendarAdapter(RuntimeEnvironment
				.getApplication(), new GregorianCalendar(), true);
		adapter.refreshDays(new SimpleDate(year, month, 1));
		return adapter;
	}

	@Test
	public void hijriGridCellsStandForTheGregorianDaysOfTheNeighbouringMonths() {
		// 1 Zilqad 1446 is Monday 28 April 2025; the month has 30 days, then Zilhaj begins.
		HijriCalendarAdapter zilqad = hijriGrid(1446, 11);
		// One leading day plus 30 days makes 31 cells, rounded up to 35. Cell 30 is 30 Zilqad, and
		// cells 31 to 34 are 1 to 4 Zilhaj.
		assertEquals(35, zilqad.getCount());
		assertEquals("2025-4-27", text(zilqad.getItem(0)));
		assertEquals("2025-4-28", text(zilqad.getItem(1)));
		assertEquals("2025-5-27", text(zilqad.getItem(30)));
		assertEquals("2025-5-28", text(zilqad.getItem(31)));
		assertEquals("2025-5-31", text(zilqad.getItem(34)));
		// 1 Muharram 1447 is Thursday 26 June 2025, after the last days of Zilhaj 1446.
		HijriCalendarAdapter muharram = hijriGrid(1447, 1);
		// Four leading days plus Muharram's 30 make 34 cells, so 35. The last cell, 30 days after
		// cell 4, is 1 Safar.
		assertEquals(35, muharram.getCount());
		assertEquals("2025-6-22", text(muharram.getItem(0)));
		assertEquals("2025-6-26", text(muharram.getItem(4)));
		assertEquals("2025-7-26", text(muharram.getItem(34)));
	}
}
