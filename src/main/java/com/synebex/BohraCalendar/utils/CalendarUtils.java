/*
 * Stores calendar events as rows in the app's CalendarProvider table, and reads events from the
 * platform calendar provider. addEvents turns one event into its occurrence rows. Each row goes
 * through addEvent, which writes the row and asks ReminderManager for a reminder when the reminder
 * time is still ahead. All rows of one series share a referenceid "deviceId_n", and each row has
 * its own unique_id "deviceId_m". Both n and m come from getMaxId, so the numbers keep growing per
 * device. Deletion only sets deleted = 1: getMaxId, getEventsByRefId and readAllLocalEvents still
 * see those rows, while readLocalEvents and getMarkers skip them.
 */
package com.synebex.BohraCalendar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.reminderutils.ReminderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarUtils {
	
	/**
	 * Every start written by addEvents, monthsLater, updateEvents and the one-shot updateEvent is
	 * 09:00:00 local time on its day, and reminder times count back from that moment.
	 */
	private static final int _ALERT_TIME_HH = 9;							//Alert time hours
	private static final int _ALERT_TIME_MM = 0;							//Alert time minutes

	/**
	 * Setup event of specified recursion type
	 */
	public static String addEvents(Context context, String eventName, Day startDay, Day endDay,
			int eventType, int _reminderType, int calendarType, int recursionType) {
		Calendar cal = Calendar.getInstance();
		if (context == null)
			return "";
		
		// The device id prefixes both referenceid and unique_id, and getMaxId counts only
		// unique_ids that start with it.
		String deviceId = DeviceIdReceiver.getDeviceId(context);

		// getMaxId gives 0 when this device has no rows, so a first series gets id 1; with a
		// maximum of 41 the series gets referenceid deviceId_42.
		long id = getMaxId(context, deviceId) + 1;

		// modified starts equal to id and grows after each insert, so in that example a weekly
		// series writes unique_ids deviceId_42 to deviceId_301 and event_ids 42 to 301.
		long modified = id;
		// The Day month goes straight into Calendar.set, so it is read as 0-based.
		cal.set(startDay.getYear(), startDay.getMonth(), startDay.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
		// Every occurrence shares referenceid deviceId_id, and each gets its own unique_id from the
		// running modified counter. Any other recursion type inserts nothing but still returns a
		// reference id.
		if (recursionType == Event.RECURSION_TYPE_NONE) {
			addEvent(context, eventName, cal, eventType, _reminderType,
					calendarType, recursionType, deviceId + "_" + id, id, deviceId + "_" + id);
		}else if (recursionType == Event.RECURSION_TYPE_WEEKLY) {
			// 260 weekly occurrences cover just under five years.
			for (int i = 0; i < 260; i++) {
				addEvent(context, eventName, cal, eventType, _reminderType,
						calendarType, recursionType, deviceId + "_" + id, modified,
						deviceId + "_" + modified);
				// cal is moved on in place after each insert, so the first row falls on the start
				// day itself and each later row seven days on.
				cal.add(Calendar.DAY_OF_MONTH, 7);
				modified += 1;
			}
		} else if (recursionType == Event.RECURSION_TYPE_MONTHLY) {
			// 200 monthly occurrences cover 16 years and 8 months.
			for (int i = 0; i < 200; i++) {
				// Each occurrence is worked out from the unchanged first date with offset i, not
				// from the previous occurrence. A day cut short in a short month therefore comes
				// back: a start on 31 January gives 28 or 29 February, then 31 March.
				addEvent(context, eventName, monthsLater(cal, i, calendarType), eventType, _reminderType, calendarType, recursionType, deviceId + "_" + id,
						modified, deviceId + "_" + modified);
				modified += 1;
			}
		} else if (recursionType == Event.RECURSION_TYPE_YEARLY) {
			for (int i = 0; i < 20; i++) {
				// Yearly reuses monthsLater with 12 * i months, so a Gregorian 29 February falls
				// on 28 February in non-leap years, and a Hijri series keeps its Hijri month and
				// day.
				addEvent(context, eventName, monthsLater(cal, 12 * i, calendarType), eventType, _reminderType, calendarType, recursionType, deviceId + "_" + id,
						modified, deviceId + "_" + modified);
				modified += 1;
			}
		}
		// The returned value is the series' referenceid, the key that deleteLocalEventRefById,
		// updateEvent and getEventsByRefId match on.
		return deviceId + "_" + id;
	}

	/**
	 * The occurrence this many months after first, at 09:00: on first's day, or on the month's
	 * last day where that month is shorter. Calendar type 0 counts Gregorian months; any other
	 * type counts Hijri months from first's Hijri date through GregIslamicUtils.
	 */
	private static Calendar monthsLater(Calendar first, int months, int calendarType) {
		// The clone leaves first unchanged, which addEvents relies on because it passes the same
		// date for every i; in the Gregorian branch the clone also keeps first's time of day.
		Calendar cal = (Calendar) first.clone();
		if (calendarType == 0) {
			cal.add(Calendar.MONTH, months);
		} else {
			// SimpleDate months are 1-based and Calendar months 0-based, hence the +1 here and the
			// -1 when setting cal.
			SimpleDate simpDate = new SimpleDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, first.get(Calendar.DAY_OF_MONTH));
			simpDate = GregIslamicUtils.GregToIslamic(simpDate);
			// Example: a first date in Hijri month 11 with months = 3 gives month = 13, so the
			// year rises by 1 and the month becomes 13 % 12 + 1 = 2.
			int month = simpDate._month - 1 + months;
			simpDate._year += month / 12;
			simpDate._month = month % 12 + 1;
			simpDate._day = Math.min(simpDate._day, GregIslamicUtils.getMonthSize(simpDate._month, simpDate._year));
			simpDate = GregIslamicUtils.IslamicToGreg(simpDate);
			cal.set(simpDate.getYear(), simpDate.getMonth() - 1, simpDate.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
		}
		return cal;
	}

	/**
	 * Writes one occurrence row and returns the URI of the new row. It returns null when the
	 * insert throws, and no reminder is set in that case.
	 */
	public static Uri addEvent(Context context, String eventName, Calendar cal,
			int eventType, int _reminderType, int calendarType, int recursionType, String referenceID,
			long id, String uniqueID) {
		ContentValues values = new ContentValues();
		values.put("event_id", id);
		values.put("unique_id", uniqueID);
		// The eventType argument is stored in the color column; getMarkers later returns these
		// values for each day.
		values.put("color", eventType);
		
		values.put("recursiontype", recursionType);
		values.put("event", eventName);
		values.put("deleted", 0);
		
		// Example: reminder type 2 gives 86,400,000 ms, so a 09:00 start gets a reminder at 09:00
		// the day before. Type 1 gives 0 and fires at the start. Type 0 or below gives a negative
		// value, which is stored as -1, meaning no reminder.
		long _rmdTime = getTimeFromRemiderType(_reminderType);
		if (_rmdTime >= 0) {
			_rmdTime = cal.getTimeInMillis() - _rmdTime;
		} else {
			_rmdTime = -1;
		}
		
		values.put("start", cal.getTimeInMillis());
		values.put("remindertype", _reminderType);
		values.put("referenceid", referenceID);
		values.put("calendartype", calendarType);
		values.put("remindertime", _rmdTime);

		Uri localUri = null;
		try {
			localUri = context.getContentResolver().insert(CalendarProvider.CONTENT_URI,
				values);
		} catch (Exception e) {
			return localUri;
		}
		if (_rmdTime != -1) {
			// A reminder time already past is stored but not scheduled; ReminderManager gets the
			// numeric last path segment of the returned URI as the event id.
			if (_rmdTime > Calendar.getInstance().getTimeInMillis() && localUri != null) {
				long eventID = Long.parseLong(localUri.getLastPathSegment());
				addReminder(eventID, context, _rmdTime);
			}
		}
		return localUri;
	}
	
	/**
	 * Inserts a row from an existing Event with its own event_id, unique_id and referenceid,
	 * always as not deleted. Unlike the other overload, an exception from the insert reaches the
	 * caller.
	 */
	public static Uri addEvent(Context context, Event e) {
		ContentValues values = new ContentValues();
		values.put("event_id", e.getEventId());
		values.put("unique_id", e.getUnique_id());
		values.put("color", e.getColor());
		
		values.put("recursiontype", e.getRecursionType());
		values.put("event", e.getTitle());
		values.put("deleted", 0);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(e.getStartInMillis());
		
		long _rmdTime = getTimeFromRemiderType(e.getReminderType());
		if (_rmdTime >= 0) {
			_rmdTime = cal.getTimeInMillis() - _rmdTime;
		} else {
			_rmdTime = -1;
		}
		
		values.put("start", cal.getTimeInMillis());
		values.put("remindertype", e.getReminderType());
		values.put("referenceid", e.getRefernceId());
		values.put("calendartype", e.getCalendarType());
		values.put("remindertime", _rmdTime);

		Uri localUri = context.getContentResolver().insert(CalendarProvider.CONTENT_URI,
				values);
		
		if (_rmdTime != -1) {
			if (_rmdTime > Calendar.getInstance().getTimeInMillis() && localUri != null) {
				long eventID = Long.parseLong(localUri.getLastPathSegment());
				addReminder(eventID, context, _rmdTime);
			}
		}

		return localUri;
	}

	/**
	 * Replaces a whole series. Every row of referenceId is marked deleted first, then addEvents
	 * writes a fresh series numbered after getMaxId, which therefore gets a new referenceid. The
	 * result is always 2.
	 */
	public static int updateDeleteEvents(Context context, String eventName, Day startDay, Day endDay,
			int eventType, int _reminderType, int calendarType, long eventID, int recursionType, String referenceId) {
		deleteLocalEventRefById(context, referenceId);
		addEvents(context, eventName, startDay, endDay, eventType, _reminderType, calendarType, recursionType);
		return 2;
	}
	
	/**
	 * Updates the rows already sharing referenceId through updateEvent, then inserts more
	 * occurrences after startDay under that same referenceId; always returns 0.
	 */
	public static int updateEvents(Context context, String eventName, Day startDay, int eventType,
			int _reminderType, int calendarType, long eventID, int recursionType, String referenceId) {
		updateEvent(context, eventName, startDay,
				eventType, _reminderType, calendarType, eventID, recursionType, referenceId);
		String deviceId = DeviceIdReceiver.getDeviceId(context);
		// Each new row takes the next number from getMaxId + 1, used both as event_id and as the
		// unique_id suffix.
		long id = CalendarUtils.getMaxId(context, deviceId) + 1;

		Calendar cal = Calendar.getInstance();
		
		cal.set(startDay.getYear(), startDay.getMonth(), startDay.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
		if (recursionType != Event.RECURSION_TYPE_NONE) {
			if (recursionType == Event.RECURSION_TYPE_WEEKLY) {
				for (int i = 0; i < 260; i++) {
					// The step comes before the insert, so the first new row is seven days after
					// startDay, and startDay itself is not written again.
					cal.add(Calendar.DAY_OF_MONTH, 7);
					addEvent(context, eventName, cal, eventType, _reminderType,
							calendarType, recursionType, referenceId, id, deviceId + "_" + id);
					id += 1;
				}
			} else if (recursionType == Event.RECURSION_TYPE_MONTHLY) {
				Calendar temp;
				SimpleDate simpDate;
				for (int i = 0; i < 500; i++) {
					// Each step builds on the previous cal, so in the Gregorian case a shortened
					// day stays short: from 31 January the new rows fall on 28 February, then 28
					// March.
					if (calendarType == 0)
						cal.add(Calendar.MONTH, 1);
					else {
						temp = (Calendar) cal.clone();
						simpDate = new SimpleDate(temp.get(Calendar.YEAR),
								temp.get(Calendar.MONTH) + 1,
								temp.get(Calendar.DAY_OF_MONTH));
						simpDate = GregIslamicUtils.GregToIslamic(simpDate);
						// The Hijri month rolls over from 12 to 1, with the year rising by 1; the
						// Hijri day is passed back unchanged.
						simpDate._month += 1;
						if (simpDate._month > 12) {
							simpDate._month = 1;
							simpDate._year += 1;
						}
						simpDate = GregIslamicUtils.IslamicToGreg(simpDate);
						cal.set(simpDate.getYear(), simpDate.getMonth() - 1, simpDate.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
					}

					addEvent(context, eventName, cal, eventType, _reminderType,
							calendarType, recursionType, referenceId, id, deviceId + "_"+id);
					id += 1;
				}
			} else if (recursionType == Event.RECURSION_TYPE_YEARLY) {
				Calendar temp;
				SimpleDate simpDate;
				for (int i = 0; i < 20; i++) {
					if (calendarType == 0)
						cal.add(Calendar.YEAR, 1);
					else {
						temp = (Calendar) cal.clone();
						simpDate = new SimpleDate(temp.get(Calendar.YEAR),
								temp.get(Calendar.MONTH) + 1,
								temp.get(Calendar.DAY_OF_MONTH));
						simpDate = GregIslamicUtils.GregToIslamic(simpDate);
						// One Hijri year is added while keeping the Hijri month and day, so the
						// Gregorian date shifts from year to year.
						simpDate._year += 1;
						simpDate = GregIslamicUtils.IslamicToGreg(simpDate);
						cal.set(simpDate.getYear(), simpDate.getMonth() - 1, simpDate.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
					}
					addEvent(context, eventName, cal, eventType, _reminderType,
							calendarType, recursionType, referenceId, id, deviceId + "_"+id);
					id += 1;
				}
			}

		}
		return 0;
	}

	/**
	 * Update the events sharing the given reference id
	 */
	public static int updateEvent(Context context, String event, Day startDay,
			int eventType, int _reminderType, int calendarType, long eventID, int recursionType, String referenceID) {
		ContentValues values = new ContentValues();
		values.put("color", eventType);
		values.put("recursiontype", recursionType);
		values.put("event", event);
		// Only a one-shot event gets its start, reminder and calendar type rewritten. For a
		// recurring series only colour, recursion type and title change, so each row keeps its own
		// date.
		boolean isOneShot = (recursionType == Event.RECURSION_TYPE_NONE);
		long _rmdTime = -1;
		if (isOneShot) {
			Calendar cal = Calendar.getInstance();
			cal.set(startDay.getYear(), startDay.getMonth(), startDay.getDay(), _ALERT_TIME_HH, _ALERT_TIME_MM, 0);
			_rmdTime = getTimeFromRemiderType(_reminderType);
			if (_rmdTime >= 0) {
				_rmdTime = cal.getTimeInMillis() - _rmdTime;
			} else {
				_rmdTime = -1;
			}
			values.put("start", cal.getTimeInMillis());
			values.put("remindertime", _rmdTime);
			values.put("remindertype", _reminderType);
			values.put("calendartype", calendarType);
		}
		
		// Matching on referenceid updates every row of the series in one call.
		int rowNoEffected = context.getContentResolver().update(CalendarProvider.CONTENT_URI,
				values, "referenceid = ?", new String[] { String.valueOf(referenceID) });
		// The reminder is set under the eventID passed in, and only for a one-shot event whose
		// reminder time is still ahead.
		if (_rmdTime != -1 && rowNoEffected != -1) {
			if (_rmdTime > Calendar.getInstance().getTimeInMillis() && isOneShot)
				addReminder(eventID, context, _rmdTime);
		}
		return rowNoEffected;
	}
	
	/**
	 * Rewrites the single row whose unique_id matches, using every field of the Event, including
	 * its referenceid. A reminder still ahead is set under the Event's event id.
	 */
	public static int updateEvent(Context context, Event event) {
		ContentValues values = new ContentValues();
		values.put("color", event.getColor());
		values.put("recursiontype", event.getRecursionType());
		values.put("event", event.getTitle());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(event.getStartInMillis());
		long _rmdTime = getTimeFromRemiderType(event.getReminderType());
		if (_rmdTime >= 0) {
			_rmdTime = cal.getTimeInMillis() - _rmdTime;
		} else {
			_rmdTime = -1;
		}
		values.put("start", cal.getTimeInMillis());
		values.put("remindertime", _rmdTime);
		values.put("remindertype", event.getReminderType());
		values.put("calendartype", event.getCalendarType());
		values.put("referenceid", event.getRefernceId());
		// A copy flagged deleted marks the stored event deleted; any other leaves its flag.
		if (event.getDeleted() == 1)
			values.put("deleted", 1);
		
		int rowNoEffected = context.getContentResolver().update(CalendarProvider.CONTENT_URI,
				values, "unique_id = ?", new String[] { String.valueOf(event.getUnique_id()) });
		if (_rmdTime != -1 && rowNoEffected != -1) {
			if (_rmdTime > Calendar.getInstance().getTimeInMillis())
				addReminder(event.getEventId(), context, _rmdTime);
		}
		return rowNoEffected;
	}
	

	private static void addReminder(long eventId, Context context, long _rmdTime) {
		new ReminderManager(context).setReminder(eventId, _rmdTime);
	}

	/**
	 * Turns a reminder type into a lead time of reminderType - 1 whole days in milliseconds,
	 * worked out in int before widening; for example, type 3 gives 172,800,000. Every caller here
	 * treats a negative result as no reminder.
	 */
	public static long getTimeFromRemiderType(int reminderType) {
		return (reminderType - 1) * 24 * 60 * 60 * 1000;
	}

	/**
	 * Sets deleted = 1 on every row with this reference id and returns how many rows changed, or 0
	 * when the update throws.
	 */
	public static int deleteLocalEventRefById(Context context, String event_id) {
		int rowNoEffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("deleted", 1);
			rowNoEffected = context.getContentResolver().update(
					CalendarProvider.CONTENT_URI, values,
					"referenceid = ?", new String[] { String.valueOf(event_id) });
			if (IConstants._DEBUG)
				Log.e("DELETE",
					"Item " + event_id + " deleted " + rowNoEffected + "deleted"
							+ (rowNoEffected > 0 ? "Successfully" : "Unseuccess"));
			return rowNoEffected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static ArrayList<Event> readLocalEvents(Context context) {
		ArrayList<Event> events;
		Event event;
		if (context != null) {
			String SORT_ORDER = "start ASC";
			String SELECTION = "deleted = 0";
			Cursor cursor = context.getContentResolver().query(
				CalendarProvider.CONTENT_URI,
				new String[] { "event_id",
						"event",
						"recursiontype",
						"start", 
						"color",
						"remindertype", 
						"calendartype",
						"referenceid" ,
						"deleted",
						"unique_id"}, SELECTION, null, SORT_ORDER);
			// The loop counts rows and moves the cursor by hand, so every path, including the skip
			// below, must call moveToNext before the next pass, or the same row would be read
			// again.
			cursor.moveToFirst();
			events = new ArrayList<Event>();
	
			for (int i = 0; i < cursor.getCount(); i++) {
				long start_mil;
				try {
					// Rows whose start is not a number are skipped. Colour falls back to
					// DEFAULT_EVENT_COLOR when it cannot be read.
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					continue;
				}
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				// Column 9 is unique_id and column 7 is referenceid; for local rows the first
				// constructor argument is always -1.
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(9), cursor.getString(7));
				event.setName(cursor.getString(1));
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				Log.e("reminder type", event.getTitle() + " = " +event.getReminderType());
				event.setCalendarType(cursor.getInt(6));
				events.add(event);
	
				if (IConstants._DEBUG)
					Log.e("event", event.getTitle() + "- " + cursor.getInt(8));
	
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			events = new ArrayList<Event>();
		}
		return events;
	}

	public static long getMaxId(Context context, String deviceId) {
		// Returns -1 for a null context; otherwise the result is 0 when no row carries this device
		// prefix.
		long id = -1;
		if (context == null)
			return id;

		// There is no deleted filter, so rows marked deleted still count and their numbers are not
		// handed out again.
		Cursor cursor = context.getContentResolver().query(
				CalendarProvider.CONTENT_URI,
				new String[] { "_id", "unique_id"}, null, null,
				"_id ASC");
		try {
            long curE;
			id = 0;
			// A new cursor sits before the first row, so this moveToNext moves onto it.
			cursor.moveToNext();
			for (int i = 0; i < cursor.getCount(); i++) {
				curE = 0;
				// Example: unique_id "abc_57" splits into "abc" and "57", and with deviceId "abc"
				// yields 57. A suffix that is missing or not a number throws and ends the scan.
				String pars[] = cursor.getString(1).split("_");

                if (pars[0].startsWith(deviceId)) {
					curE = Integer.parseInt(pars[1]);
				}
				if (id < curE)
					id = curE;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			// keep the highest id read so far
		} 
		return id;
	}

	/**
	 * Returns the first row with this event_id, whether deleted or not. It returns null when no
	 * row matches, when start is not a number, or when the query throws.
	 */
	static Event getEventById(Context context, long id) {
		Event event = null;
		try {
			// The numeric id is written into the selection text rather than bound as an argument.
			String SELECTION = "event_id = " + id;
	
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "event_id",
							"event",
							"recursiontype",
							"start",
							"color",
							"remindertype",
							"calendartype",
							"referenceid",
							"unique_id"}, SELECTION, null, null);
	
			if (cursor != null && cursor.moveToFirst()) {
				long start_mil;
				try {
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					return null;
				}
	
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(8), cursor.getString(7));
				event.setName(cursor.getString(1));
				
				try {
					event.setRefernceId(cursor.getString(7));
				} catch (Exception e) {
					
				}
				
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				event.setCalendarType(cursor.getInt(6));
				event.setUnique_id(cursor.getString(8));
				if (IConstants._DEBUG)
					Log.e("event", event.toString());
			}
			cursor.close();
		} catch (Exception e) {

		}
		return event;
	}
	
	/**
	 * Returns the row with this unique_id, deleted or not, or null as in getEventById.
	 */
	public static Event getEventByUniqueId(Context context, String uni_id) {
		Event event = null;
		try {
			String SELECTION = "unique_id = ?";
	
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "event_id",
							"event",
							"recursiontype",
							"start",
							"color",
							"remindertype",
							"calendartype",
							"referenceid",
							"unique_id"}, SELECTION, new String[] { String.valueOf(uni_id) }, null);
	
			if (cursor != null && cursor.moveToFirst()) {
				long start_mil;
				try {
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					return null;
				}
	
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(8), cursor.getString(7));
				event.setName(cursor.getString(1));
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				event.setCalendarType(cursor.getInt(6));
				if (IConstants._DEBUG)
					Log.e("event", event.toString());
			}
			cursor.close();
		} catch (Exception e) {

		}
		return event;
	}
	
	/**
	 * Returns the row of the series with the lowest _id, or null when there is none.
	 */
	public static Event getEventByReferenceId(Context context, String referenceId) {
		Event event = null;
		try {
			String SELECTION = "referenceid = ?";
	
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "event_id",
							"event",
							"recursiontype",
							"start",
							"color",
							"remindertype",
							"calendartype",
							"referenceid",
							"unique_id"}, SELECTION, new String[] { String.valueOf(referenceId) }, "_id ASC");
	
			if (cursor != null && cursor.moveToFirst()) {
				long start_mil;
				try {
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					return null;
				}
	
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(8), cursor.getString(7));
				event.setName(cursor.getString(1));
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				event.setCalendarType(cursor.getInt(6));
				if (IConstants._DEBUG)
					Log.e("event", event.toString());
			}
			cursor.close();
		} catch (Exception e) {

		}
		return event;
	}
	
	/**
	 * Returns every row of the series, including rows marked deleted, ordered by start; the list
	 * is empty for a null context.
	 */
	public static List<Event> getEventsByRefId(Context context, String id) {
		ArrayList<Event> events;
		Event event;
		if (context != null) {
			
			String SELECTION = "referenceid = ?";
			String SORT_ORDER = "start ASC";
			Cursor cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "event_id",
							"event",
							"recursiontype",
							"start", 
							"color",
							"remindertype", 
							"calendartype",
							"referenceid" ,
							"unique_id"}, SELECTION, new String[] { String.valueOf(id) }, SORT_ORDER);
			cursor.moveToFirst();
			events = new ArrayList<Event>();
	
			for (int i = 0; i < cursor.getCount(); i++) {
				long start_mil;
				try {
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					continue;
				}
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(8), cursor.getString(7));
				event.setName(cursor.getString(1));
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				event.setCalendarType(cursor.getInt(6));
				events.add(event);
	
				if (IConstants._DEBUG)
					Log.e("event", "" + event.toString());
	
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			events = new ArrayList<Event>();
		}
		return events;
	}

	/**
	 * Read calendar events 
	 */
	public static ArrayList<Event> readCalendarEvent(Context context) {
		// Reads every event from the platform calendar provider, ordered by dtstart; the query
		// needs the READ_CALENDAR permission.
		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse("content://com.android.calendar/events"),
						new String[] { "calendar_id", "title", "description",
								"dtstart", "dtend", "_id" }, null, null,
								"dtstart ASC");
		cursor.moveToFirst();
		ArrayList<Event> events = new ArrayList<Event>();

		long full_event_id, start_mil;

		for (int i = 0; i < cursor.getCount(); i++) {
			// A row whose _id or dtstart is not a number is skipped.
			try {
				full_event_id = Long.parseLong(cursor.getString(5));
				start_mil = Long.parseLong(cursor.getString(3));
			} catch (Exception e) {
				cursor.moveToNext();
				continue;
			}
			// calendar_id, _id and dtstart go to the three-argument constructor.
			Event event = new Event(Long.parseLong(cursor.getString(0)),
					full_event_id, start_mil);
			event.setName(cursor.getString(1));
			event.setColor(Event.COLOR_OTHERS);
			// Calendar type -1 and colour COLOR_OTHERS mark events that come from the platform
			// calendar.
			event.setCalendarType(-1);
			events.add(event);

			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	public static ArrayList<Event> readCalendarEventByDate(Context context,
			Day day) {
		Cursor cursor = null;
		long full_event_id, start_mil;
		// The window is the whole day in local time, from 00:00:00.000 to 23:59:59.999, both ends
		// included. Only events starting that day match, so one that began the day before and runs
		// into it is left out.
		Calendar c_start = Calendar.getInstance();
		c_start.set(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
		c_start.set(Calendar.MILLISECOND, 0);
		Calendar c_end = Calendar.getInstance();
		c_end.set(day.getYear(), day.getMonth(), day.getDay(), 23, 59, 59);
		c_end.set(Calendar.MILLISECOND, 999);

		String selection = "((dtstart >= " + c_start.getTimeInMillis()
				+ ") AND (dtstart <= " + c_end.getTimeInMillis() + "))";

		cursor = context
				.getContentResolver()
				.query(Uri.parse("content://com.android.calendar/events"),
						new String[] { "calendar_id", "title", "description",
								"dtstart", "dtend", "_id" }, selection, null,
						"dtstart ASC");

		ArrayList<Event> events = new ArrayList<Event>();

		// An empty result closes the cursor and returns an empty list.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return events;
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			try {
				full_event_id = Long.parseLong(cursor.getString(5));
				start_mil = Long.parseLong(cursor.getString(3));
			} catch (Exception e) {
				cursor.moveToNext();
				continue;
			}

			Event event = new Event(Long.parseLong(cursor.getString(0)),
					full_event_id, start_mil);
			event.setName(cursor.getString(1));
			event.setColor(Event.COLOR_OTHERS);
			event.setCalendarType(-1);
			events.add(event);

			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * Formats an instant with a 12-hour clock and an AM/PM marker, using the default time zone and
	 * locale. For example, 0 in a UTC zone with an English locale gives "01/01/1970 12:00:00 AM".
	 */
	public static String getDate(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd/MM/yyyy hh:mm:ss a");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Works like readLocalEvents but without the deleted filter, and copies each row's deleted
	 * flag into its Event so callers can tell deleted rows apart.
	 */
	public static ArrayList<Event> readAllLocalEvents(Context context) {
		ArrayList<Event> events;
		Event event;
		if (context != null) {
			String SORT_ORDER = "start ASC";
			Cursor cursor = context.getContentResolver().query(
				CalendarProvider.CONTENT_URI,
				new String[] { "event_id",
						"event",
						"recursiontype",
						"start", 
						"color",
						"remindertype", 
						"calendartype",
						"referenceid" ,
						"deleted",
						"unique_id"}, null, null, SORT_ORDER);
			cursor.moveToFirst();
			events = new ArrayList<Event>();
			
			for (int i = 0; i < cursor.getCount(); i++) {
				long start_mil;
				try {
					start_mil = Long.parseLong(cursor.getString(3));
				} catch (Exception e) {
					cursor.moveToNext();
					continue;
				}
				int color = Event.DEFAULT_EVENT_COLOR;
				try {
					color = cursor.getInt(4);
				} catch (Exception e) {
	
				}
				event = new Event(-1, cursor.getLong(0), start_mil, cursor.getString(9), cursor.getString(7));
				event.setName(cursor.getString(1));
				event.setRecursionType(cursor.getInt(2));
				event.setColor(color);
				event.setReminderType(cursor.getInt(5));
				event.setCalendarType(cursor.getInt(6));
				event.setDeleted(cursor.getInt(8));
				events.add(event);
	
				if (IConstants._DEBUG)
					Log.e("event", event.getTitle() + "- " + cursor.getInt(8));
	
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			events = new ArrayList<Event>();
		}
		return events;
	}
	
	/**
	 * Returns the colour of each non-deleted local event starting on the given day, one entry per
	 * event, so a colour can appear more than once; the list is empty for a null context or when
	 * nothing matches.
	 */
	public static List<Integer> getMarkers(Context context, Day day) {
		List<Integer> markers = new ArrayList<Integer>();
		if (context != null) {
			Cursor cursor = null;
			
			Calendar c_start = Calendar.getInstance();
			c_start.set(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
			c_start.set(Calendar.MILLISECOND, 0);
			Calendar c_end = Calendar.getInstance();
			c_end.set(day.getYear(), day.getMonth(), day.getDay(), 23, 59, 59);
			c_end.set(Calendar.MILLISECOND, 999);
			String selection = "((start >= " + c_start.getTimeInMillis() + ") AND (start <= " + c_end.getTimeInMillis() + ")) AND deleted = 0";
			cursor = context.getContentResolver().query(
					CalendarProvider.CONTENT_URI,
					new String[] { "color" }, selection, null, null);

			if (cursor != null && cursor.moveToFirst())
				do {
					int color;
					try {
						color = cursor.getInt(0);
					} catch (Exception e) {
						// An unreadable colour becomes -1, and -1 is never added to the list.
						color = -1;
					}
					if (color != -1)
						markers.add(color);
				} while (cursor.moveToNext());
			cursor.close();
		}
		
        return markers;
	}
}
