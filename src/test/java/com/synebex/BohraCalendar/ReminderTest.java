/*
 * Tests the reminder path. Starting the app registers a repeating daily alarm at 09:00 for
 * AlarmReceiver, saving an event with an alert sets a one-off alarm, and firing either alarm
 * starts ReminderService, which posts a notification. fire() replays delivery and checks that the
 * WakeReminderIntentService wake lock is held while each started service runs and is released once
 * its looper drains. Tests pin the wall clock by replacing the default time zone, so restoreZone
 * puts the original zone back after every test.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.reminderutils.AlarmReceiver;
import com.synebex.BohraCalendar.reminderutils.ReminderService;
import com.synebex.BohraCalendar.reminderutils.WakeReminderIntentService;
import com.synebex.BohraCalendar.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

public class ReminderTest extends AppTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Makes the local clock read this time now, by moving the time zone the least way, as a
	 * device carried abroad would.
	 */
	private static void setLocalTime(int hour, int minute, int second) {
		long day = 86400000L;
		long now = System.currentTimeMillis();
		int offset = TimeZone.getDefault().getOffset(now);
		// Distance forward from the current local time of day to the wanted one, in [0, day): at
		// local 23:00, wanting 09:00 gives floorMod(9h - 23h) = 10h.
		long shift = Math.floorMod(hour * 3600000L + minute * 60000L + second * 1000L
				- (now + offset) % day, day);
		// A shift over half a day is taken backwards instead, so the zone moves by at most twelve
		// hours: at local 10:00, wanting 08:59 gives 22h59m, which becomes -1h1m.
		shift = shift > day / 2 ? shift - day : shift;
		// The new raw offset is wrapped into [-12h, +12h) with no daylight saving rules: +10h plus
		// a further +5h would wrap to -9h, which shows the same clock time one calendar day
		// earlier.
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(offset + shift + day / 2, day)
				- day / 2), "Local"));
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<ScheduledAlarm> scheduledAlarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	private static PowerManager.WakeLock wakeLock() {
		// Reads the static field sLock by reflection, so the test can see whether the wake lock is
		// held.
		return ReflectionHelpers.getStaticField(WakeReminderIntentService.class, "sLock");
	}

	/**
	 * Fires the alarm as Android does, then runs the services it started: the device is kept
	 * awake from the receiver to the end of the service's work.
	 */
	private static void fire(ScheduledAlarm alarm) throws Exception {
		// Sends the alarm's PendingIntent to its receiver; idling then lets the receiver's work
		// run, including any service start.
		alarm.operation.send();
		idle();
		Intent started;
		// Each service the delivery started is run in turn until none remain queued.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				!= null) {
			assertTrue(wakeLock().isHeld());
			ReminderService service = Robolectric.buildService(ReminderService.class, started)
					.create().startCommand(0, 1).get();
			// The service's work runs on the looper held in mServiceLooper, which is drained
			// explicitly; only after that must the wake lock be released.
			Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
			shadowOf(looper).idle();
			assertFalse(wakeLock().isHeld());
		}
	}

	private static List<Notification> posted() {
		return shadowOf((NotificationManager) context().getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Calendar inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	private static void store(String name, Calendar c, int reminderType) {
		CalendarUtils.addEvents(context(), name, day(c), day(c), Event.COLOR_OTHERS,
				reminderType, 0, Event.RECURSION_TYPE_NONE);
	}

	private ScheduledAlarm dailyAlarm() {
		for (ScheduledAlarm alarm : scheduledAlarms()) {
			// The daily alarm is told apart from per-event one-off alarms, whose interval is 0, by
			// its interval of exactly one day.
			if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
				return alarm;
			}
		}
		throw new AssertionError("no daily alarm");
	}

	@Test
	public void startRegistersADailyAlarmAt0900ForTheAlarmReceiver() {
		startApp();
		ScheduledAlarm alarm = dailyAlarm();
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Calendar nine = Calendar.getInstance();
		nine.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(9, nine.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, nine.get(Calendar.MINUTE));
		assertEquals(0, nine.get(Calendar.SECOND));
		// The alarm's PendingIntent must target AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void at0900TheDailyAlertNamesEachEventWhoseReminderFallsToday() throws Exception {
		setLocalTime(9, 0, 0);
		// Type 1 alerts on the event's day and type 3 two days ahead, so "Wrong type" (type 3, one
		// day ahead) is left out, as are the type 0 event and the deleted one.
		store("Urs", inDays(0), 1);
		store("Milad", inDays(2), 3);
		store("Wrong type", inDays(1), 3);
		store("No reminder", inDays(0), 0);
		CalendarUtils.deleteLocalEventRefById(context(), CalendarUtils.addEvents(context(),
				"Deleted", day(inDays(0)), day(inDays(0)), 0, 1, 0, 0));
		// Vigil starts exactly at local midnight, the first instant of today, and must still count
		// as falling today.
		Calendar midnight = inDays(0);
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH),
				midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		addSyncedEvent("Vigil", midnight.getTimeInMillis(), 1);
		startApp();
		fire(dailyAlarm());

		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		assertEquals("Bohra Calendar", shadowOf(n).getContentTitle());
		// Events appear one per line, Urs, then Vigil, then Milad, each with its own event date
		// rather than today's.
		assertEquals("Please take note of Urs on " + format.format(inDays(0).getTime())
				+ " in Bohra Calendar\nPlease take note of Vigil on "
				+ format.format(inDays(0).getTime())
				+ " in Bohra Calendar\nPlease take note of Milad on "
				+ format.format(inDays(2).getTime()) + " in Bohra Calendar",
				shadowOf(n).getBigText());
	}

	@Test
	public void aStartAfter0900AlertsFromTomorrowAndALateAlertStillPostsButNotWithoutEvents()
			throws Exception {
		// At 10:00 today's 09:00 has passed, so the first trigger must fall tomorrow.
		setLocalTime(10, 0, 0);
		startApp();
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(dailyAlarm().getTriggerAtMs());
		assertTrue(day(inDays(1)).isEqual(day(first)));

		// delivered an hour late, as Android may deliver a repeating alarm
		fire(dailyAlarm());
		// With no stored events, even a firing of the daily alarm posts nothing.
		assertTrue(posted().isEmpty());
		store("Urs", inDays(0), 1);
		// Once an event falls today, firing at 10:00 still posts, so the alert does not require
		// delivery at exactly 09:00.
		fire(dailyAlarm());
		assertEquals(1, posted().size());
	}

	/**
	 * Adds an event on today's screen, alerting on the day at 09:00, this many seconds from now,
	 * and returns the latest one-off alarm.
	 */
	private ScheduledAlarm addEventAlertingIn(String name, int seconds) {
		click(R.id.btnAddEvent);
		((EditText) screen().findViewById(R.id.etEventName)).setText(name);
		((Spinner) screen().findViewById(R.id.spinnerEventAlert)).setSelection(1);
		idle();
		// The clock is set just before saving, so 09:00:00 is exactly this many seconds away: with
		// seconds = 2 the local time becomes 08:59:58.
		setLocalTime(8, 59, 60 - seconds);
		click(R.id.linDone);
		ScheduledAlarm latest = null;
		// Picks the one-off alarm (interval 0) that triggers last; each call places 09:00 later in
		// real time, so that is the alarm just added.
		for (ScheduledAlarm alarm : scheduledAlarms()) {
			if (alarm.getIntervalMs() == 0
					&& (latest == null || alarm.getTriggerAtMs() > latest.getTriggerAtMs())) {
				latest = alarm;
			}
		}
		if (latest == null) {
			throw new AssertionError("no reminder alarm");
		}
		return latest;
	}

	private void startAt0859() {
		setLocalTime(8, 59, 0);
		startApp();
	}

	@Test
	public void eachEventsOwnReminderPostsItsNameWhenItsAlarmFires() throws Exception {
		startAt0859();
		ScheduledAlarm urs = addEventAlertingIn("Urs", 2);
		ScheduledAlarm sabaq = addEventAlertingIn("Sabaq", 3);
		// Waits until Urs's alert time has passed before firing its alarm.
		Thread.sleep(2100);
		fire(urs);
		assertEquals(1, posted().size());
		// A per-event reminder uses a different title from the daily alert and carries the event
		// name as its text.
		assertEquals("Bohra Calendar App", shadowOf(posted().get(0)).getContentTitle());
		assertEquals("Urs", shadowOf(posted().get(0)).getContentText());
		Thread.sleep(1000);
		fire(sabaq);
		assertEquals("Sabaq", shadowOf(posted().get(0)).getContentText());
	}

	@Test
	public void theReminderOfADeletedEventPostsNothing() throws Exception {
		startAt0859();
		ScheduledAlarm alarm = addEventAlertingIn("Urs", 2);
		// Deletes the only stored event through its reference id before its alarm fires; the alarm
		// stays scheduled, yet firing it must post nothing.
		CalendarUtils.deleteLocalEventRefById(context(), CalendarUtils.readLocalEvents(context())
				.get(0).getRefernceId());
		Thread.sleep(2100);
		fire(alarm);
		assertTrue(posted().isEmpty());
	}
}
