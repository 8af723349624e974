/*
 * Holds one calendar event: its ids, title, start time in milliseconds, recurrence, reminder,
 * color, calendar type, a deleted flag and a unique id used to match events across stores. section
 * is a two-line label with the Gregorian date and the matching Hijri date. It is computed only by
 * setSection, which both constructors and reset call. equals decides which fields count when
 * synced events are compared during a merge.
 */
package com.synebex.BohraCalendar.model;

import android.util.Log;

import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Event {

	/**
	 * Color categories are stored as plain ints. DEFAULT_EVENT_COLOR is used when a stored color
	 * cannot be read.
	 */
	public static final int COLOR_FAMILY = 0;
	public static final int COLOR_FRIENDS = 1;
	public static final int COLOR_ISLAM = 2;
	public static final int COLOR_PERSONAL = 3;
	public static final int COLOR_OTHERS = 4;
	public static final int DEFAULT_EVENT_COLOR = COLOR_OTHERS;

	public static final int RECURSION_TYPE_NONE = 0;
	public static final int RECURSION_TYPE_WEEKLY = 1;
	public static final int RECURSION_TYPE_MONTHLY = 2;
	public static final int RECURSION_TYPE_YEARLY = 3;
	public static final int DEFAULT_RECURSION_TYPE = RECURSION_TYPE_NONE;

	private long eventId;
	private String name;
	private long start;
	private int recursionType = DEFAULT_RECURSION_TYPE;
	/**
	 * Stores calendar corresponding Event
	 */
	private long calendarId;

	/**
	 * Defaults to -1 when no reminder time has been set.
	 */
	private long reminderTime = -1;

	private int calendarType = 0;
	private int color;
	/**
	 * This public display label is built by setSection and read directly rather than through a
	 * getter.
	 */
	public String section;
	private String referenceId;
	private int reminderType = 0;

	public long getEventId() {
		return eventId;
	}

	public Event(long calendarId, long eventID, long startMills) {
		eventId = eventID;
		setCalendarId(calendarId);
		start = startMills;
		setSection();
	}

	public Event(long calendarId, long eventID, long startMills, String unique,
			String refrerence) {
		eventId = eventID;
		setCalendarId(calendarId);
		start = startMills;
		unique_id = unique;
		referenceId = refrerence;
		setSection();
	}

	/**
	 * Calendar months are zero-based, so one is added before the Gregorian-to-Islamic conversion;
	 * for example, a start in March gives month 3. The label is the long Gregorian date, a
	 * newline, then the Hijri date from getHijriDate.
	 */
	public void setSection() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartInMillis());
		SimpleDate gregToday = new SimpleDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
		section = getStartDate("EEEE,dd MMMM,yyyy ") + "\n"
				+ getHijriDate(hijriToday);
	}

	public String getStartDate(String dateFormat) {
		// Formats start in the device's default locale and time zone, so the same event can show a
		// different day on another device.
		final DateFormat df = new SimpleDateFormat(dateFormat,
				Locale.getDefault());

		String date = df.format(start);
		return date;
	}

	public long getStartInMillis() {
		return start;
	}

	@Override
	public String toString() {
		return "unique:" + unique_id + " event_id:" + eventId + "/ name:"
				+ name + "/ startDate:" + getStartDate("dd/MM/yyyy")
				+ "/ color:" + color;
	}

	public long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

	public long getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(long reminderTime) {
		this.reminderTime = reminderTime;
	}

	/**
	 * Copies the fields of the given event into this one and recomputes the
	 * section.
	 * 
	 * @param event
	 *            the event to copy from
	 */
	public void reset(Event event) {
		// recursionType, deleted and unique_id are not copied here, so they keep this event's own
		// values.
		eventId = event.eventId;
		name = event.name;
		start = event.start;
		this.calendarId = event.calendarId;
		this.calendarType = event.calendarType;
		this.color = event.color;
		this.reminderTime = event.reminderTime;
		this.referenceId = event.referenceId;
		this.reminderType = event.reminderType;
		setSection();
	}

	/**
	 * Retrieves the recursion (renew) type of the event.
	 * 
	 * @see #RECURSION_TYPE_NONE
	 * @see #RECURSION_TYPE_WEEKLY
	 * @see #RECURSION_TYPE_MONTHLY
	 * @see #RECURSION_TYPE_YEARLY
	 * 
	 * @return the recursion type of the event
	 */
	public int getRecursionType() {
		return recursionType;
	}

	/**
	 * May receive one of the following values: #RECURSION_TYPE_NONE,
	 * #RECURSION_TYPE_WEEKLY, #RECURSION_TYPE_MONTHLY, #RECURSION_TYPE_YEARLY.
	 * 
	 * @param recursionType
	 *            the type to set
	 */
	public void setRecursionType(int recursionType) {
		this.recursionType = recursionType;
	}

	public static String getHijriDate(SimpleDate simple) {
		String date = "";
		// The Hijri month is 1-based while the name array is 0-based, so month 9 reads index 8.
		// The result is the day, a space, the month name, a comma, then the year followed by H.
		String monthName = HijriCalendarAdapter.islamicMonths[simple.getMonth() - 1];
		if (IConstants._DEBUG) {
			Log.e("islamic month name", monthName);
		}
		if (simple != null) {
			date = simple.getDay() + " " + monthName + ","
					+ simple.getYear() + "H";
		}
		return date;
	}

	public int getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(int calendarType) {
		this.calendarType = calendarType;
	}

	public int getReminderType() {
		return reminderType;
	}

	public void setReminderType(int reminderType) {
		this.reminderType = reminderType;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getTitle() {
		return name;
	}

	public String getRefernceId() {
		return referenceId;
	}

	public void setRefernceId(String refernceId) {
		this.referenceId = refernceId;
	}

	/**
	 * deleted is an int flag: mergeEvents skips adding events where it is 1, and Day's query
	 * selects only rows where it is 0.
	 */
	private int deleted = 0;
	/**
	 * Empty by default. The five-argument constructor and setUnique_id replace it.
	 */
	private String unique_id = "";

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Any Event argument is routed to the field-by-field overload, and other objects fall back
		// to identity comparison.
		if (o instanceof Event) {
			return this.equals((Event) o);
		} else {
			return super.equals(o);
		}
	}

	public boolean equals(Event o) {
		// Unique id and reference id are compared ignoring case. Name, color, recursion type,
		// reminder time and type, start and deleted must match exactly. eventId, calendarId and
		// calendarType are not compared, so two copies differing only in those count as equal,
		// which lets mergeEvents treat them as already present.
		return o.unique_id.equalsIgnoreCase(unique_id) && o.name.equals(name)
				&& o.color == color && o.recursionType == recursionType
				&& o.referenceId.equalsIgnoreCase(referenceId)
				&& o.reminderTime == reminderTime
				&& o.reminderType == reminderType && o.start == start
				&& o.deleted == deleted;
	}

	public String getUnique_id() {
		return unique_id;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

}
