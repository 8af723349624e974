/*
 * Behaves exactly as a ListView; it only gives layouts a class of its own for the event list.
 */
package com.synebex.BohraCalendar.widgets.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The event list, shown through a SectionListAdapter.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
