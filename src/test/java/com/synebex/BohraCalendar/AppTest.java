/*
 * Gives every test the same device setup, then helpers to start and rotate the app, to read and
 * click views on the screen on top, and to store events through CalendarUtils before the app
 * starts. The helpers idle the main looper after each step, so a test checks the screen only after
 * posted work has run.
 */
package com.synebex.BohraCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared start for the tests: the device has an id and is used by touch, as a phone is, and the
 * app's background tasks run when they are started, so that a test sees their results after
 * idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity activity;
	private ActivityController<MainActivity> app;

	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f3c1a7e9b2d4c60");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Runs each AsyncTask's work inline on the calling thread as soon as it is executed. A
		// test may replace this to hold tasks back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the app as the launcher does. */
	protected MainActivity startApp() {
		// setup takes the activity through create, start and resume until it is visible.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		idle();
		return activity;
	}

	/** Turns the device, so that Android builds the app's window anew. */
	protected void rotate() {
		// recreate replaces the activity, so views looked up before it belong to the old window.
		activity = app.recreate().get();
	}

	protected static void idle() {
		// Runs what is queued on the main looper and moves its clock on a second, so posts delayed
		// by up to a second run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view of the screen on top, the last one added to the fragment container. */
	protected View screen() {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.activityFrame);
		// The screen on top is the container's last child; with no children, getChildAt(-1) gives
		// null.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Clicks the view with this id on the screen on top, or else anywhere in the window. */
	protected void click(int id) {
		// Views outside the screen on top, such as menu items, are looked for in the whole window.
		// An id found nowhere fails with a NullPointerException.
		View view = screen() == null ? null : screen().findViewById(id);
		(view != null ? view : activity.findViewById(id)).performClick();
		idle();
	}

	protected static SimpleDate hijri(Calendar c) {
		// Calendar months start at 0 and SimpleDate months at 1.
		return GregIslamicUtils.GregToIslamic(new SimpleDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
	}

	protected static Day day(Calendar c) {
		// Day takes the day, the year and a 0-based month, in that order.
		return new Day(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.MONTH));
	}

	/** Stores a one-off event through the app's own storage. */
	protected static String addEvent(String name, Calendar c, int type) {
		// The same day is passed as the first and the last day, with no recurrence. The string
		// returned is whatever addEvents returns.
		return CalendarUtils.addEvents(RuntimeEnvironment.getApplication(), name, day(c), day(c),
				type, 0, 0, Event.RECURSION_TYPE_NONE);
	}

	/** Stores an event that came from another device, as the sync does, starting at this time. */
	protected static void addSyncedEvent(String name, long start, int reminderType) {
		// The event gets id -1, the same start and end, and two id strings built from the start
		// time, so two synced events at one start time get the same strings.
		Event e = new Event(-1, start, start, "otherdevice_" + start, "otherdevice_" + start);
		e.setName(name);
		e.setReminderType(reminderType);
		CalendarUtils.addEvent(RuntimeEnvironment.getApplication(), e);
	}

	/** Clicks the day's cell in the month grid of the screen on top, and returns the cell. */
	protected View clickInGrid(Calendar c) {
		GridView grid = (GridView) ((BohraCalendarLayout) screen().findViewById(R.id.calendar))
				.getMainView().getChildAt(1);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Day) grid.getItemAtPosition(i)).isEqual(day(c))) {
				// Child views cover only the visible positions, so the cell is found by its offset
				// from the first visible one, and the day must be on screen.
				View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
				grid.performItemClick(cell, i, 0);
				idle();
				return cell;
			}
		}
		throw new AssertionError("not in the grid: " + c.getTime());
	}

	protected String text(int id) {
		return ((TextView) screen().findViewById(id)).getText().toString();
	}
}
