/*
 * Feeds the event type spinner from a string array resource. Each entry is drawn as an event row,
 * and its icon is filled with the colour at the same position in COLORS. The open drop-down list
 * uses the very same rows.
 */
package com.synebex.BohraCalendar.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synebex.BohraCalendar.R;

/**
 * The event type spinner: each entry of the array, in Event.COLOR_* order, beside its type's
 * colour.
 */
public class TypeSpinnerAdapter extends ArrayAdapter<CharSequence> {
	/**
	 * Indexed by spinner position, so the array must list the types in this order and hold at most
	 * five entries, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] COLORS = { R.color.event_family, R.color.event_friends,
			R.color.event_islam, R.color.event_personal, R.color.event_others };

	public TypeSpinnerAdapter(Context context, int arrayId) {
		super(context, R.layout.row_calendar_event_item, context.getResources().getTextArray(
				arrayId));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one, since every row has the same layout.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.row_calendar_event_item,
					parent, false);
		}
		((TextView) row.findViewById(R.id.textEventName)).setText(getItem(position));
		row.findViewById(R.id.imgIcon).setBackgroundColor(
				getContext().getResources().getColor(COLORS[position]));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
