/*
 * Drives the Add Event screen from the calendar screens and checks the rows that reach
 * CalendarProvider. With no name, no row is stored. Otherwise one row is stored with the chosen
 * type, alert and a 9 o'clock start, and a monthly Hijri event becomes 200 rows on the same Hijri
 * day. One test holds the background save back, so the device can turn between storing and the
 * screens being told.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.widgets.BohraWeekLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AddEventTest extends AppTest {

	/**
	 * Reads every row in insertion order, deleted ones included, since there is no selection. The
	 * column indexes used below follow this projection, from 0 for event to 7 for deleted.
	 */
	private Cursor rows() {
		return activity.getContentResolver().query(CalendarProvider.CONTENT_URI, new String[] {
				"event", "start", "color", "remindertype", "calendartype", "recursiontype",
				"referenceid", "deleted" }, null, null, "_id");
	}

	private void select(int spinner, int position) {
		((Spinner) screen().findViewById(spinner)).setSelection(position);
		// Idling lets the spinner's selection listener run before the next step.
		idle();
	}

	@Test
	public void doneWithoutANameStoresNothing() {
		startApp();
		click(R.id.btnAddEvent);
		click(R.id.linDone);
		// A missing name stops the save with a toast, stores nothing and leaves the Add Event
		// screen open.
		assertEquals("Enter Event Name First", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getCount());
		assertEquals("Add Event", text(R.id.textFragmentTitle));
	}

	@Test
	public void doneStoresTheEventAsChosenAndTheCalendarShowsIt() {
		startApp();
		Calendar today = Calendar.getInstance();
		click(R.id.btnAddEvent);
		// The date field starts at today, shown as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()),
				text(R.id.tvDateSelected));
		((EditText) screen().findViewById(R.id.etEventName)).setText("Urs");
		// Spinner positions equal the Event.COLOR_* values, because TypeSpinnerAdapter lists the
		// types in that order.
		select(R.id.spinnerType, Event.COLOR_ISLAM);
		select(R.id.spinnerEventAlert, 3);
		click(R.id.linDone);

		Cursor c = rows();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Urs", c.getString(0));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(c.getLong(1));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		// The event is stored on the chosen day at 9 o'clock, not at the moment of saving.
		assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(Event.COLOR_ISLAM, c.getInt(2));
		// The alert spinner's position, 3, is stored as the reminder type.
		assertEquals(3, c.getInt(3));
		// Calendar type 0: the event was added from the Gregorian screen.
		assertEquals(0, c.getInt(4));
		assertEquals(Event.RECURSION_TYPE_NONE, c.getInt(5));

		// Saving returns to the calendar, whose list and week strip already show the new event.
		assertEquals("Gregorian Calendar", text(R.id.textFragmentTitle));
		assertEquals("Urs", ((Event) ((android.widget.ListView) screen().findViewById(
				R.id.listEvents)).getAdapter().getItem(0)).getTitle());
		int[] markers = { R.id.week_marker1, R.id.week_marker2, R.id.week_marker3,
				R.id.week_marker4, R.id.week_marker5, R.id.week_marker6, R.id.week_marker7 };
		// The week strip's marker groups run Sunday first, so DAY_OF_WEEK minus SUNDAY gives the
		// column: 0 for Sunday up to 6 for Saturday.
		View marker = ((BohraWeekLayout) screen().findViewById(R.id.calendarWeek)).getMainView()
				.findViewById(markers[today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
		assertEquals(View.VISIBLE, marker.findViewById(R.id.markerIslam).getVisibility());
	}

	@Test
	public void turningTheDeviceWhileSavingClosesTheDialogAndTheNewScreenShowsTheEvent() {
		startApp();
		click(R.id.btnAddEvent);
		((EditText) screen().findViewById(R.id.etEventName)).setText("Urs");
		List<Runnable> background = new ArrayList<Runnable>();
		// Queues the app's background tasks instead of running them at once as AppTest arranges,
		// so the test chooses when the save runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(R.id.linDone);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving.isShowing());
		// the event is stored, and the device turns before the screens are told
		background.forEach(Runnable::run);
		background.clear();
		// Rebuilds the activity while the save's result has not yet reached the screens, and the
		// saving dialog must close along with the old window.
		rotate();
		assertFalse(saving.isShowing());
		idle();
		// Runs any tasks queued since the clear, then idles so that their results reach the new
		// screen.
		background.forEach(Runnable::run);
		idle();
		// The event is stored once, and not again after the rebuild.
		assertEquals(1, rows().getCount());
		assertEquals("Gregorian Calendar", text(R.id.textFragmentTitle));
		assertEquals("Urs", ((Event) ((android.widget.ListView) screen().findViewById(
				R.id.listEvents)).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void hijriScreenAddsMonthlyEventsOnTheSameHijriDay() {
		startApp();
		click(R.id.calendar_menu);
		click(R.id.mainmenu_hijri);
		click(R.id.btnAddEvent);
		Calendar today = Calendar.getInstance();
		SimpleDate hijri = GregIslamicUtils.GregToIslamic(new SimpleDate(
				today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)));
		// Opened from the Hijri screen, the calendar type spinner starts at position 1 and the
		// date field shows today's Hijri date.
		assertEquals(1, ((Spinner) screen().findViewById(R.id.spinnerCalendarType))
				.getSelectedItemPosition());
		assertEquals(Event.getHijriDate(hijri), text(R.id.tvDateSelected));
		((EditText) screen().findViewById(R.id.etEventName)).setText("Niyaz");
		select(R.id.spinnerRecurrenceType, Event.RECURSION_TYPE_MONTHLY);
		click(R.id.linDone);

		Cursor c = rows();
		// A monthly event is stored as 200 separate occurrences, one row each.
		assertEquals(200, c.getCount());
		String reference = null;
		while (c.moveToNext()) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(c.getLong(1));
			SimpleDate h = GregIslamicUtils.GregToIslamic(new SimpleDate(
					start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
					start.get(Calendar.DAY_OF_MONTH)));
			// Only days up to 29 are compared, because a 30th has no match in a 29-day Hijri
			// month.
			if (hijri.getDay() <= 29) {
				assertEquals(hijri.getDay(), h.getDay());
			}
			// Calendar type 1 marks a Hijri event.
			assertEquals(1, c.getInt(4));
			// All 200 rows share the first row's reference id.
			reference = reference == null ? c.getString(6) : reference;
			assertEquals(reference, c.getString(6));
		}
		// No toast appears while the series is stored.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
