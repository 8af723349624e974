/*
 * Represents one calendar day by its day, month and year, plus display flags for the grid, and
 * loads that day's events off the UI thread. retrieveEvents starts an AsyncTask that queries the
 * content provider for non-deleted events whose start falls within the day. It then appends events
 * from CalendarUtils.readCalendarEventByDate and hands the combined list to the listener on the UI
 * thread. The month is passed straight to Calendar.set, so it follows Calendar's zero-based month
 * numbering.
 */
package com.synebex.BohraCalendar.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.IConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Day implements Serializable {

	private static final long serialVersionUID = 6108922957705341937L;
	private int day;
	private int month;
	private int year;
	private int startDay;
	private boolean isThisMonth = false;
	private int monthEndDay;
	/**
	 * This selection flag is set directly by callers and takes no part in isEqual.
	 */
	public boolean isSelected =false;

	/**
	 * This is the callback for retrieveEvents. It receives the list built in the background, which
	 * may be empty, and is called on the UI thread.
	 */
	public interface OnEventRetriveListener {
		void eventRetrieved(ArrayList<Event> events);
	}

	public Day(int day, int year, int month) {

		this.day = day;
		this.year = year;
		this.month = month;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Starts a background query for this day's events and hands them to the listener when done.
	 */
	public void retrieveEvents(Context context, OnEventRetriveListener listner) {
		// A new task is created for each call, since an AsyncTask instance can run only once.
		new GetEvents(context, listner).execute();
	}

	public int getStartDay() {
		return startDay;
	}

	public boolean isThisMonth() {
		return isThisMonth;
	}

	public void setThisMonth(boolean isThisMonth) {
		this.isThisMonth = isThisMonth;
	}

	public int getMonthEndDay() {
		return monthEndDay;
	}

	public void setMonthEndDay(int monthEndDay) {
		this.monthEndDay = monthEndDay;
	}

	private class GetEvents extends AsyncTask<Void, Void, Void> {

		private OnEventRetriveListener listener;
		private Context context;
		private ArrayList<Event> events = new ArrayList<Event>();

		GetEvents(Context context, OnEventRetriveListener listener) {
			this.listener = listener;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The window spans the whole local day, from 00:00:00.000 to 23:59:59.999, and the
			// selection includes both bounds. For example, day 5 with month 0 covers January 5
			// from midnight to its last millisecond.
			Calendar c_start = Calendar.getInstance();
			c_start.set(getYear(), getMonth(), getDay(), 0, 0, 0);
			c_start.set(Calendar.MILLISECOND, 0);

			Calendar c_end = Calendar.getInstance();
			c_end.set(getYear(), getMonth(), getDay(), 23, 59, 59);
			c_end.set(Calendar.MILLISECOND, 999);
			String selection = "((start >= " + c_start.getTimeInMillis()
					+ ") AND (start <= " + c_end.getTimeInMillis() + ")) AND "
					+ "deleted" + " = " + 0;
			// The projection order fixes the column indices used below: 0 event_id, 1 event, 2
			// recursiontype, 3 start, 4 color, 5 remindertype, 6 calendartype, 7 referenceid, 8
			// unique_id.
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "event_id", "event", "recursiontype",
							"start", "color", "remindertype",
							"calendartype", "referenceid",
							"unique_id" }, selection, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					long dtStart = 0;
					int color = Event.DEFAULT_EVENT_COLOR;
					// A row whose start cannot be parsed as a long is skipped. A continue inside a
					// do-while jumps to the moveToNext test, so the loop goes on with the next
					// row.
					try {
						dtStart = Long.parseLong(cursor.getString(3));
					} catch (Exception e) {
						continue;
					}
					// If the color cannot be read, the default color set above is kept.
					try {
						color = cursor.getInt(4);
					} catch (Exception e) {

					}
					Event event = new Event(-1, cursor.getLong(0), dtStart);
					event.setName(cursor.getString(1));
					event.setRecursionType(cursor.getInt(2));
					try {
						event.setRefernceId(cursor.getString(7));
					} catch (Exception e) {
					}
					event.setColor(color);
					event.setReminderType(cursor.getInt(5));
					event.setCalendarType(cursor.getInt(6));
					event.setUnique_id(cursor.getString(8));
					events.add(event);

					if (IConstants._DEBUG) {
						Log.e("event", event.toString());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// Events from readCalendarEventByDate are appended after the provider rows, so the
			// listener sees provider events first.
			events.addAll(CalendarUtils.readCalendarEventByDate(context, Day.this));
			return null;
		}

		@Override
		protected void onPostExecute(Void par) {
			if (listener != null) {
				listener.eventRetrieved(events);
			}
		}

	}

	@Override
	public String toString() {
		return "day:" + getDay() + "- month:" + getMonth() + "- year:"
				+ getYear();
	}

	/**
	 * Compares only day, month and year, ignoring the month-display and selection flags.
	 */
	public boolean isEqual(Day day) {
		boolean result = true;
		if (this == day)
			return true;
		if (getDay() != day.getDay()) {
			return false;
		} else if (getMonth() != day.getMonth()) {
			return false;
		} else if (getYear() != day.getYear()) {
			return false;
		}

		return result;
	}
}
