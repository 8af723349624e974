/*
 * Backs the event list with an EventArrayAdapter that starts with an empty list. setEvents swaps
 * in another day's events without redrawing, so the list changes on screen only once the caller
 * notifies.
 */
package com.synebex.BohraCalendar.fragments.adapter;

import android.support.v4.app.Fragment;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.widgets.list.EventArrayAdapter;

import java.util.ArrayList;

/**
 * The selected day's events on the calendar screens, in the event list's rows: the title and the
 * type's colour.
 */
public class CalendarEventAdapter extends EventArrayAdapter {

	public CalendarEventAdapter(Fragment fragment) {
		super(fragment.getActivity(), R.id.textEventName, new ArrayList<Event>());
	}

	/**
	 * Replaces the shown events; the caller notifies the change.
	 */
	public void setEvents(ArrayList<Event> events) {
		// Keeps clear and addAll from each notifying on their own.
		setNotifyOnChange(false);
		clear();
		addAll(events);
	}
}
