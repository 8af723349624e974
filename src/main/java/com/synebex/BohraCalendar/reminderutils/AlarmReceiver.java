/*
 * Builds a daily digest of upcoming events and hands it to ReminderService for display. Each
 * broadcast checks the hour, then asks getEventNames for reminder types 1 through 5. For each
 * type, getEventNames queries CalendarProvider for undeleted events of that type whose start falls
 * in today's window, shifted by the type's offset. Non-null results are joined with newlines. If
 * any type produced text, the receiver calls WakeReminderIntentService.acquireStaticLock and
 * starts ReminderService with a title and body.
 */
package com.synebex.BohraCalendar.reminderutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.IConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Runs on each alarm broadcast but only posts a notification from 09:00 on, so the daily alarm
 * still posts when it is delivered late, and a schedule before 09:00 produces nothing.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context mContext, Intent intent) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour >= 9) {
			StringBuilder result = new StringBuilder();
			// size counts reminder types that returned text, not events: two events of type 1 and
			// one of type 3 give size 2.
			int size = 0;
			//loop for 5 event type
			for (int type = 1; type <= 5; type++) {
				String eventNames = getEventNames(mContext, type);
				if (eventNames != null) {
					if (size > 0)
						result.append("\n");
					result.append(eventNames);
					size++;
				}
			}
			boolean isBigNotification = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				isBigNotification = true;
			} else {
				isBigNotification = false;
			}
			// When no type produced text no service is started, so a day without matching events
			// posts nothing.
			if (size > 0) {
				WakeReminderIntentService.acquireStaticLock(mContext);
				Intent i = new Intent(mContext, ReminderService.class);
				i.putExtra("title", "Bohra Calendar");
				// From API 16 on the full multi-line text is sent; earlier releases get only the
				// count, e.g. "Alert for 2 events in Bohra Calendar" for the case above.
				if (isBigNotification) {
					i.putExtra("body", result.toString());
				} else {
					i.putExtra("body", "Alert for " + size
							+ " events in Bohra Calendar");
				}
				mContext.startService(i);
			}
		}

	}

	/**
	 * Returns the reminder lines for one type, or null when the cursor is null, the query returns
	 * no row, or an exception occurs before the first row; any exception is swallowed.
	 */
	private String getEventNames(Context context, int alertType) {
		StringBuilder eventsNames = null;
		try {
			long diff = CalendarUtils.getTimeFromRemiderType(alertType);
			Calendar c = Calendar.getInstance();
			Day day = new Day(c.get(Calendar.DATE), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH));
			Calendar c_start = Calendar.getInstance();
			c_start.set(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
			c_start.set(Calendar.MILLISECOND, 0);
			// The offset from CalendarUtils is applied in whole seconds to both window ends; with
			// an offset of 86,400,000 ms the window 00:00:00.000 to 23:59:59.999 moves to the
			// whole of tomorrow.
			c_start.add(Calendar.SECOND, (int) (diff / 1000L));
			Calendar c_end = Calendar.getInstance();
			c_end.set(day.getYear(), day.getMonth(), day.getDay(), 23, 59, 59);
			c_end.set(Calendar.MILLISECOND, 999);
			c_end.add(Calendar.SECOND, (int) (diff / 1000L));

			// Only numeric values are concatenated into the selection, and start is compared in
			// epoch milliseconds.
			String selection = "((start >= "
					+ c_start.getTimeInMillis() + ") AND (start <= "
					+ c_end.getTimeInMillis()
					+ ")) AND deleted = 0 AND remindertype="
					+ alertType;

			String[] projection = { "event_id", "event", "start" };
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI, projection, selection, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					eventsNames = new StringBuilder();
					do {
						String date = null;
						long strDate = 0;
						try {
							strDate = cursor.getLong(2);
							date = getStartDate(strDate);
						} catch (Exception excep) {
							// Inside a do-while, continue jumps to the moveToNext condition, so a
							// row whose start cannot be read is skipped.
							continue;
						}
						String name = "Please take note of "
								+ cursor.getString(1) + " on " + date
								+ " in Bohra Calendar";
						eventsNames.append(name);
						if (!cursor.isLast()) {
							eventsNames.append("\n");
						}
						if (IConstants._DEBUG) {
							Log.e("event", eventsNames.toString());
						}

					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (Exception excep) {

		}
		return eventsNames == null ? null : eventsNames.toString();
	}

	/**
	 * Formats epoch millis as day/month/year in the default locale and time zone, e.g. 0 gives
	 * 01/01/1970 where the zone is UTC.
	 */
	public String getStartDate(long millis) {
		String dateFormat = "dd/MM/yyyy";
		DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String date = df.format(millis);

		return date;
	}
}
