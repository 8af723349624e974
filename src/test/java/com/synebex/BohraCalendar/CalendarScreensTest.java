/*
 * Checks the calendar screens end to end. This covers the expand control switching between week
 * strip and month grid, the header and event list for a chosen day, and type markers on days with
 * events. It also covers moves by month and week, the Today button and the Hijri screen. Events
 * are stored before the app starts, and a test provider registered under the device calendar's
 * authority supplies a row to be listed beside the app's own.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.BohraWeekLayout;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class CalendarScreensTest extends AppTest {
	private Calendar today;
	/** A day of this week other than today: the week strip and the month grid both show it. */
	private Calendar other;

	/** The device's own calendar, which the app reads beside its events. */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * An in-memory database, created with no file path, that lasts as long as this provider
		 * object.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// The table and column names follow the device calendar's events table.
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, "
					+ "title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// Ignores the URI, so any path under the authority reads this one table.
			return db.query("events", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ignores the URI and returns it as given, which is null in this test; update and
			// delete change nothing.
			db.insert("events", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUpDays() {
		today = Calendar.getInstance();
		// other is Sunday of today's Calendar week, or Monday when today is Sunday, so it always
		// differs from today.
		other = (Calendar) today.clone();
		other.set(Calendar.DAY_OF_WEEK,
				today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? Calendar.MONDAY
						: Calendar.SUNDAY);
	}

	private BohraCalendarLayout monthGrid() {
		return (BohraCalendarLayout) screen().findViewById(R.id.calendar);
	}

	private BohraWeekLayout weekStrip() {
		return (BohraWeekLayout) screen().findViewById(R.id.calendarWeek);
	}

	private List<String> listed() {
		// Every list item must be an Event; a String header row would fail the cast.
		ListAdapter adapter = ((ListView) screen().findViewById(R.id.listEvents)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Event) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private int column(Calendar c) {
		// 0 for Sunday up to 6 for Saturday, the order of the week strip's cells.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private static final int[] WEEK_CELLS = { R.id.linWeek1, R.id.linWeek2, R.id.linWeek3,
			R.id.linWeek4, R.id.linWeek5, R.id.linWeek6, R.id.linWeek7 };
	private static final int[] WEEK_MARKERS = { R.id.week_marker1, R.id.week_marker2,
			R.id.week_marker3, R.id.week_marker4, R.id.week_marker5, R.id.week_marker6,
			R.id.week_marker7 };

	private void assertShowsDay(Calendar c) {
		assertEquals(new SimpleDateFormat("EEEE").format(c.getTime()), text(R.id.tvToday));
		// Two digits, so the 5th shows as 05.
		assertEquals(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), text(R.id.tvTodayDate));
		assertEquals(new SimpleDateFormat("MMMM").format(c.getTime()), text(R.id.tvMonthName));
		assertEquals("" + c.get(Calendar.YEAR), text(R.id.tvCalendarYear));
	}

	@Test
	public void expandSwitchesBetweenWeekStripAndMonthGrid() {
		startApp();
		assertEquals(View.VISIBLE, weekStrip().getVisibility());
		// The grid counts as hidden whether it is INVISIBLE or GONE.
		assertTrue(monthGrid().getVisibility() != View.VISIBLE);
		click(R.id.lin_expand);
		assertEquals(View.VISIBLE, monthGrid().getVisibility());
		assertEquals(View.GONE, weekStrip().getVisibility());
		// The event list is hidden while the grid is open.
		assertEquals(View.GONE, screen().findViewById(R.id.linearList).getVisibility());
		// The arrow points down while the grid is open and up while the strip shows.
		assertEquals(R.drawable.down_arrow, shadowOf(((android.widget.ImageView) screen()
				.findViewById(R.id.imgArrow)).getDrawable()).getCreatedFromResId());
		click(R.id.lin_expand);
		assertEquals(View.VISIBLE, weekStrip().getVisibility());
		assertTrue(monthGrid().getVisibility() != View.VISIBLE);
		assertEquals(R.drawable.up_arrow, shadowOf(((android.widget.ImageView) screen()
				.findViewById(R.id.imgArrow)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void choosingADayShowsItsDateAndEventsThenTheDeviceCalendarsRows() {
		addEvent("Dentist", other, Event.COLOR_PERSONAL);
		addEvent("Today's lunch", today, Event.COLOR_FRIENDS);
		ContentValues row = new ContentValues();
		row.put("calendar_id", 1);
		row.put("title", "Device meeting");
		row.put("dtstart", other.getTimeInMillis());
		// Registered under the device calendar's authority before the app starts, so the app's
		// first read already sees the row. The test's insert ignores its URI, hence null.
		Robolectric.buildContentProvider(DeviceCalendar.class).create("com.android.calendar")
				.get().insert(null, row);
		startApp();
		assertShowsDay(today);
		// Only today's event is listed; neither other's event nor the device row shows for today.
		assertEquals(List.of("Today's lunch"), listed());

		weekStrip().getMainView().findViewById(WEEK_CELLS[column(other)]).performClick();
		idle();
		assertShowsDay(other);
		// The app's own event comes before the device calendar's row.
		assertEquals(List.of("Dentist", "Device meeting"), listed());

		click(R.id.lin_expand);
		clickInGrid(today);
		assertShowsDay(today);
		assertEquals(List.of("Today's lunch"), listed());
	}

	@Test
	public void daysWithEventsCarryMarkersOfTheirTypesInBothViews() {
		addEvent("Family dinner", other, Event.COLOR_FAMILY);
		addEvent("Mosque", other, Event.COLOR_ISLAM);
		startApp();
		// The marker group in other's column of the week strip shows one marker for each type
		// present.
		View weekMarkers = screen().findViewById(WEEK_MARKERS[column(other)]);
		assertEquals(View.VISIBLE, weekMarkers.getVisibility());
		assertEquals(View.VISIBLE, weekMarkers.findViewById(R.id.markerFamily).getVisibility());
		assertEquals(View.VISIBLE, weekMarkers.findViewById(R.id.markerIslam).getVisibility());
		assertEquals(View.GONE, weekMarkers.findViewById(R.id.markerOthers).getVisibility());
		Calendar plain = (Calendar) other.clone();
		plain.add(Calendar.DAY_OF_MONTH, 1);
		// The next day has no events, so its whole marker group is hidden.
		assertTrue(screen().findViewById(WEEK_MARKERS[column(plain)]).getVisibility() != View.VISIBLE);

		click(R.id.lin_expand);
		View cellMarkers = clickInGrid(other).findViewById(R.id.linMarker);
		assertEquals(View.VISIBLE, cellMarkers.getVisibility());
		// The grid cell's marker row has one child per type, in Event.COLOR_* order, and only the
		// family and Islam markers show.
		for (int type = 0; type < 5; type++) {
			boolean marked = type == Event.COLOR_FAMILY || type == Event.COLOR_ISLAM;
			assertEquals(marked ? View.VISIBLE : View.GONE,
					((android.view.ViewGroup) cellMarkers).getChildAt(type).getVisibility());
		}
	}

	@Test
	public void eventsAtTheFirstAndLastMomentOfADayAreMarkedAndListedOnIt() {
		Calendar moment = (Calendar) other.clone();
		// Midnight, the first millisecond of other's day.
		moment.set(other.get(Calendar.YEAR), other.get(Calendar.MONTH),
				other.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		moment.set(Calendar.MILLISECOND, 0);
		addSyncedEvent("Fajr", moment.getTimeInMillis(), 0);
		moment.set(Calendar.HOUR_OF_DAY, 23);
		moment.set(Calendar.MINUTE, 59);
		moment.set(Calendar.SECOND, 59);
		// 23:59:59.999, the last millisecond of the same day; both events must count as on it.
		moment.set(Calendar.MILLISECOND, 999);
		addSyncedEvent("Late majlis", moment.getTimeInMillis(), 0);
		startApp();
		assertEquals(View.VISIBLE, screen().findViewById(WEEK_MARKERS[column(other)])
				.getVisibility());
		weekStrip().getMainView().findViewById(WEEK_CELLS[column(other)]).performClick();
		idle();
		assertEquals(List.of("Fajr", "Late majlis"), listed());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void whereWeeksStartOnMondayTheStripStillShowsTheChosenDaysWeekFromSunday() {
		Calendar wednesday = (Calendar) today.clone();
		wednesday.set(Calendar.DAY_OF_MONTH, 1);
		// Moves from the 1st to the month's first Wednesday. If the 1st is a Friday (6),
		// floorMod(4 - 6, 7) = 5 gives the 6th. Since it is in the current month, it is in the
		// grid shown at start.
		wednesday.add(Calendar.DAY_OF_MONTH, Math.floorMod(Calendar.WEDNESDAY
				- wednesday.get(Calendar.DAY_OF_WEEK), 7));
		startApp();
		click(R.id.lin_expand);
		clickInGrid(wednesday);
		click(R.id.lin_expand);
		// Whatever the locale's first weekday, the strip runs Sunday first, so Wednesday is its
		// fourth cell.
		assertEquals("" + wednesday.get(Calendar.DAY_OF_MONTH), ((android.widget.TextView)
				weekStrip().getMainView().findViewById(R.id.tvWeek4)).getText());
	}

	private void assertHeader(String month, Object year) {
		assertEquals(month, text(R.id.tvMonthName));
		assertEquals("" + year, text(R.id.tvCalendarYear));
	}

	@Test
	public void movesByMonthAndWeekAreFollowedByTheMonthAndYearAndTodayComesBack() {
		startApp();
		click(R.id.lin_expand);
		monthGrid().getMainView().nextMonth();
		idle();
		// The 1st of each month is in that month's grid, which clickInGrid needs later on.
		Calendar month = (Calendar) today.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM").format(month.getTime()), text(R.id.tvMonthName));
		monthGrid().getMainView().previousMonth();
		monthGrid().getMainView().previousMonth();
		idle();
		month.add(Calendar.MONTH, -2);
		assertEquals(new SimpleDateFormat("MMMM").format(month.getTime()), text(R.id.tvMonthName));
		// 12 more months back makes 13 before today's month in all, so the year changes and the
		// header must show it.
		for (int i = 0; i < 12; i++) {
			monthGrid().getMainView().previousMonth();
		}
		idle();
		month.add(Calendar.MONTH, -12);
		assertHeader(new SimpleDateFormat("MMMM").format(month.getTime()), month.get(Calendar.YEAR));
		// Choosing a day in the grid also sets the day from which the week strip moves.
		clickInGrid(month);
		assertShowsDay(month);

		click(R.id.lin_expand);
		for (int i = 0; i < 5; i++) {
			weekStrip().getMainView().nextWeek();
		}
		Calendar week = (Calendar) month.clone();
		// Five weeks is 35 days after the chosen day, and the header follows the strip's week.
		week.add(Calendar.DAY_OF_MONTH, 35);
		assertEquals(new SimpleDateFormat("MMMM").format(week.getTime()), text(R.id.tvMonthName));
		for (int i = 0; i < 53; i++) {
			weekStrip().getMainView().nextWeek();
		}
		// 53 more weeks, 371 days, always crosses a year end.
		week.add(Calendar.DAY_OF_MONTH, 53 * 7);
		assertHeader(new SimpleDateFormat("MMMM").format(week.getTime()), week.get(Calendar.YEAR));

		click(R.id.btnToday);
		// Today resets the header and the selected day of both views.
		assertShowsDay(today);
		assertTrue(day(today).isEqual(weekStrip().getMainView().getSelectedDay()));
		assertTrue(day(today).isEqual(monthGrid().getMainView().getSelectedDay()));

		click(R.id.calendar_menu);
		click(R.id.mainmenu_hijri);
		click(R.id.lin_expand);
		for (int i = 0; i < 12; i++) {
			monthGrid().getMainView().nextMonth();
		}
		idle();
		// Twelve Hijri months forward is the same month a Hijri year later, shown with the H
		// suffix.
		assertHeader(HijriCalendarAdapter.islamicMonths[hijri(today).getMonth() - 1],
				(hijri(today).getYear() + 1) + "H");
		click(R.id.lin_expand);
		for (int i = 0; i < 51; i++) {
			weekStrip().getMainView().nextWeek();
		}
		week = (Calendar) today.clone();
		// The expected header counts 357 days from today, so the strip starts from today's week
		// after the Hijri screen opens.
		week.add(Calendar.DAY_OF_MONTH, 51 * 7);
		assertHeader(HijriCalendarAdapter.islamicMonths[hijri(week).getMonth() - 1],
				hijri(week).getYear() + "H");
	}

	@Test
	public void hijriScreenNumbersByHijriDayAndListsTheCellsGregorianDay() {
		addEvent("Dentist", other, Event.COLOR_PERSONAL);
		startApp();
		click(R.id.calendar_menu);
		click(R.id.mainmenu_hijri);
		SimpleDate hijri = hijri(today);
		assertEquals("Hijri Calendar", text(R.id.textFragmentTitle));
		// On the Hijri screen the day number, month name and year are Hijri, and the year carries
		// an H suffix.
		assertEquals(String.format("%02d", hijri.getDay()), text(R.id.tvTodayDate));
		assertEquals(HijriCalendarAdapter.islamicMonths[hijri.getMonth() - 1],
				text(R.id.tvMonthName));
		assertEquals(hijri.getYear() + "H", text(R.id.tvCalendarYear));
		int[] weekDays = { R.id.tvWeek1, R.id.tvWeek2, R.id.tvWeek3, R.id.tvWeek4, R.id.tvWeek5,
				R.id.tvWeek6, R.id.tvWeek7 };
		// The strip's cells show Hijri day numbers without padding.
		assertEquals("" + hijri.getDay(), text(weekDays[column(today)]));

		click(R.id.lin_expand);
		View cell = clickInGrid(other);
		SimpleDate hijriOther = hijri(other);
		// A grid cell shows its Hijri day number but stands for its Gregorian day, whose events
		// the list shows.
		assertEquals("" + hijriOther.getDay(),
				((android.widget.TextView) cell.findViewById(R.id.textView1)).getText());
		assertEquals(String.format("%02d", hijriOther.getDay()), text(R.id.tvTodayDate));
		assertEquals(List.of("Dentist"), listed());
	}
}
