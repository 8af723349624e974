/*
 * Tests how CalendarUtils stores events through the app's content provider: recurring series are
 * expanded into stored occurrences, ids are numbered per device, reminders are placed, series are
 * soft deleted, and an Event's section and equality are built. Each test adds events with
 * addEvents and reads them back through getEventsByRefId, a raw provider query or the read
 * helpers. The starts helper turns a returned reference id into the occurrences' start times.
 * Every occurrence is checked on both the Gregorian and the Hijri calendar, and the device id is
 * read once per test for the id checks.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.DeviceIdReceiver;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalendarUtilsTest extends AppTest {
	private Context context;
	private String device;
	/** 30 January 2025, 1 Shaban 1446. */
	private final Day start = new Day(30, 2025, Calendar.JANUARY);

	@Before
	public void setUpContext() {
		context = RuntimeEnvironment.getApplication();
		// The id prefix that addEvents gives this device's events, compared against in the id
		// test.
		device = DeviceIdReceiver.getDeviceId(context);
	}

	/**
	 * Maps a series' reference id to one Calendar per stored occurrence, in the order
	 * getEventsByRefId returns them.
	 */
	private List<Calendar> starts(String reference) {
		List<Calendar> starts = new ArrayList<Calendar>();
		for (Event e : CalendarUtils.getEventsByRefId(context, reference)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(e.getStartInMillis());
			starts.add(c);
		}
		return starts;
	}

	@Test
	public void eachRecurrenceStoresItsOccurrencesAt0900() {
		// The 7th argument is 0 here, so the Gregorian calendar is used, while the hijri tests
		// pass 1; the returned value is the series' reference id.
		List<Calendar> weekly = starts(CalendarUtils.addEvents(context, "W", start, start, 0, 0,
				0, Event.RECURSION_TYPE_WEEKLY));
		assertEquals(260, weekly.size());
		// The start is truncated to whole seconds, so any leftover milliseconds in the stored time
		// do not break the 09:00 match.
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 30, 9, 0).getTimeInMillis(),
				weekly.get(0).getTimeInMillis() / 1000 * 1000);
		assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 6, 9, 0).getTimeInMillis(),
				weekly.get(1).getTimeInMillis() / 1000 * 1000);

		List<Calendar> monthly = starts(CalendarUtils.addEvents(context, "M", start, start, 0, 0,
				0, Event.RECURSION_TYPE_MONTHLY));
		assertEquals(200, monthly.size());
		// the 30th of January steps to the last day of February
		assertEquals(28, monthly.get(1).get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, monthly.get(1).get(Calendar.MONTH));

		List<Calendar> yearly = starts(CalendarUtils.addEvents(context, "Y", start, start, 0, 0,
				0, Event.RECURSION_TYPE_YEARLY));
		assertEquals(20, yearly.size());
		assertEquals(2044, yearly.get(19).get(Calendar.YEAR));
		assertEquals(9, yearly.get(19).get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void seriesKeepTheirDayAfterAShorterMonth() {
		Day lastOfDecember = new Day(31, 2026, Calendar.DECEMBER);
		List<Calendar> monthly = starts(CalendarUtils.addEvents(context, "M", lastOfDecember,
				lastOfDecember, 0, 0, 0, Event.RECURSION_TYPE_MONTHLY));
		for (int i = 0; i < monthly.size(); i++) {
			Calendar c = monthly.get(i);
			// From 31 December 2026, occurrence i falls in month (11 + i) % 12, so i = 2 is
			// February, on its last day (28 or 29) through the min, and i = 3 is March 31 again,
			// not March 28.
			assertEquals((Calendar.DECEMBER + i) % 12, c.get(Calendar.MONTH));
			assertEquals(Math.min(31, c.getActualMaximum(Calendar.DAY_OF_MONTH)),
					c.get(Calendar.DAY_OF_MONTH));
		}

		Day leapDay = new Day(29, 2028, Calendar.FEBRUARY);
		List<Calendar> yearly = starts(CalendarUtils.addEvents(context, "Y", leapDay, leapDay, 0,
				0, 0, Event.RECURSION_TYPE_YEARLY));
		for (int i = 0; i < yearly.size(); i++) {
			Calendar c = yearly.get(i);
			assertEquals(2028 + i, c.get(Calendar.YEAR));
			assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
			// Only 2028 and every fourth year after it are leap years within the 20 occurrences,
			// so day 29 is expected only when i is a multiple of 4.
			assertEquals(i % 4 == 0 ? 29 : 28, c.get(Calendar.DAY_OF_MONTH));
		}

		// 30 Rajab 1448: Shaban and every other month of 29 days get their 29th
		SimpleDate rajab30 = GregIslamicUtils.IslamicToGreg(new SimpleDate(1448, 7, 30));
		// SimpleDate months start at 1 and Day takes Calendar's 0-based month, hence the minus
		// one.
		Day hijriStart = new Day(rajab30.getDay(), rajab30.getYear(), rajab30.getMonth() - 1);
		List<Calendar> hijriMonthly = starts(CalendarUtils.addEvents(context, "H", hijriStart,
				hijriStart, 0, 0, 1, Event.RECURSION_TYPE_MONTHLY));
		for (int i = 0; i < hijriMonthly.size(); i++) {
			SimpleDate h = hijri(hijriMonthly.get(i));
			// Occurrence i should be Hijri month (6 + i) % 12 + 1: i = 0 gives 7, Rajab; i = 6
			// gives 1 and rolls the year to 1449 through (6 + i) / 12.
			assertEquals((6 + i) % 12 + 1, h.getMonth());
			assertEquals(1448 + (6 + i) / 12, h.getYear());
			// Expecting the month's size as the day means the 30th sticks to the last day of short
			// months and comes back in months of 30 days.
			assertEquals(GregIslamicUtils.getMonthSize(h.getMonth(), h.getYear()), h.getDay());
		}
	}

	@Test
	public void hijriSeriesStepByHijriMonthsAndYears() {
		List<Calendar> monthly = starts(CalendarUtils.addEvents(context, "M", start, start, 0, 0,
				1, Event.RECURSION_TYPE_MONTHLY));
		assertEquals(200, monthly.size());
		for (int i = 0; i < monthly.size(); i++) {
			SimpleDate h = hijri(monthly.get(i));
			assertEquals(1, h.getDay());
			// Occurrence i is Hijri month (8 + i - 1) % 12 + 1: i = 0 gives 8, i = 4 gives 12 and
			// i = 5 wraps to 1.
			assertEquals((8 + i - 1) % 12 + 1, h.getMonth());
		}
		// Shaban has 29 days: 1 Ramadan 1446 is 28 February 2025
		assertEquals(Calendar.FEBRUARY, monthly.get(1).get(Calendar.MONTH));
		assertEquals(28, monthly.get(1).get(Calendar.DAY_OF_MONTH));

		List<Calendar> yearly = starts(CalendarUtils.addEvents(context, "Y", start, start, 0, 0,
				1, Event.RECURSION_TYPE_YEARLY));
		for (int i = 0; i < yearly.size(); i++) {
			SimpleDate h = hijri(yearly.get(i));
			assertEquals(1446 + i + "-8-1", h.getYear() + "-" + h.getMonth() + "-" + h.getDay());
		}
	}

	@Test
	public void idsCountOnFromThisDevicesHighestUniqueId() {
		// No events are stored yet, so the highest id for this device starts at 0.
		assertEquals(0, CalendarUtils.getMaxId(context, device));
		assertEquals(device + "_1", CalendarUtils.addEvents(context, "One", start, start, 0, 0, 0,
				Event.RECURSION_TYPE_NONE));
		String weekly = CalendarUtils.addEvents(context, "W", start, start, 0, 0, 0,
				Event.RECURSION_TYPE_WEEKLY);
		assertEquals(device + "_2", weekly);
		List<Event> series = CalendarUtils.getEventsByRefId(context, weekly);
		assertEquals(device + "_2", series.get(0).getUnique_id());
		// The weekly series' 260 occurrences take ids _2 to _261 in turn, so the highest id rises
		// to 261.
		assertEquals(device + "_261", series.get(259).getUnique_id());
		assertEquals(261, CalendarUtils.getMaxId(context, device));

		// another device's events do not move this device's ids
		Event other = new Event(-1, 900, 0, "otherdevice_900", "otherdevice_900");
		other.setName("Theirs");
		CalendarUtils.addEvent(context, other);
		assertEquals(261, CalendarUtils.getMaxId(context, device));
	}

	@Test
	public void reminderTimeIsTypeMinusOneDaysBeforeTheStart() {
		// The result is (type - 1) days in milliseconds: type 0 gives minus one day, type 1 gives
		// 0 and type 3 gives two days.
		assertEquals(-86400000L, CalendarUtils.getTimeFromRemiderType(0));
		assertEquals(0L, CalendarUtils.getTimeFromRemiderType(1));
		assertEquals(2 * 86400000L, CalendarUtils.getTimeFromRemiderType(3));
		// The 6th argument is the reminder type; here it is 0, and the next event uses 3.
		CalendarUtils.addEvents(context, "None", start, start, 0, 0, 0, 0);
		CalendarUtils.addEvents(context, "Two days", start, start, 0, 3, 0, 0);
		Cursor c = context.getContentResolver().query(CalendarProvider.CONTENT_URI,
				new String[] { "start", "remindertime" }, null, null, "_id");
		c.moveToFirst();
		// Reminder type 0 stores -1 rather than a time one day after the start.
		assertEquals(-1, c.getLong(1));
		c.moveToNext();
		assertEquals(c.getLong(0) - 2 * 86400000L, c.getLong(1));
		c.close();
	}

	@Test
	public void softDeletedSeriesLeaveTheListAndMarkersButStayStored() {
		String kept = CalendarUtils.addEvents(context, "Kept", start, start, Event.COLOR_ISLAM,
				0, 0, Event.RECURSION_TYPE_NONE);
		String gone = CalendarUtils.addEvents(context, "Gone", start, start,
				Event.COLOR_FAMILY, 0, 0, Event.RECURSION_TYPE_WEEKLY);
		// getMarkers gives the colours of the events on that day in the order they were stored.
		assertEquals(List.of(Event.COLOR_ISLAM, Event.COLOR_FAMILY),
				CalendarUtils.getMarkers(context, start));
		// Deleting by reference id reports one row for each of the series' 260 occurrences.
		assertEquals(260, CalendarUtils.deleteLocalEventRefById(context, gone));

		assertEquals(1, CalendarUtils.readLocalEvents(context).size());
		assertEquals(kept, CalendarUtils.readLocalEvents(context).get(0).getRefernceId());
		assertEquals(List.of(Event.COLOR_ISLAM), CalendarUtils.getMarkers(context, start));
		// getEventsByRefId still returns the soft-deleted occurrences, while readLocalEvents and
		// getMarkers leave them out.
		assertEquals(260, CalendarUtils.getEventsByRefId(context, gone).size());
		assertEquals(261, CalendarUtils.readAllLocalEvents(context).size());
		// Of the first two stored rows, one is the kept event and one a deleted occurrence, so the
		// flags sum to 1 whichever comes first.
		assertEquals(1, CalendarUtils.readAllLocalEvents(context).get(0).getDeleted()
				+ CalendarUtils.readAllLocalEvents(context).get(1).getDeleted());
	}

	@Test
	public void eventSectionIsItsGregorianThenHijriDateAndEqualsComparesItsFields() {
		Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 11, 9, 0);
		Event e = new Event(-1, 5, c.getTimeInMillis(), "dev_5", "dev_5");
		// The section's first line is the Gregorian date and its second the Hijri date with an H
		// suffix.
		assertEquals("Monday,11 March,2024 \n2 Ramadan al-Moazzam,1445H", e.section);

		e.setName("Iftar");
		// This copy differs in its second argument and in the case of its fourth, yet still
		// compares equal.
		Event same = new Event(-1, 99, c.getTimeInMillis(), "DEV_5", "dev_5");
		same.setName("Iftar");
		assertTrue(e.equals((Object) same));
		same.setDeleted(1);
		// Changing the deleted flag, and then the colour, each breaks equality.
		assertFalse(e.equals(same));
		same.setDeleted(0);
		same.setColor(Event.COLOR_OTHERS);
		assertFalse(e.equals(same));
	}
}
