/*
 * Rebuilds a flat list of rows from the wrapped EventArrayAdapter whenever that adapter reports a
 * change, then passes the change on to its own observers. The wrapped adapter draws the event
 * rows, and this class draws the header rows as plain text items. Clicks are turned back into
 * wrapped-adapter indices before they reach the listener set with setOnItemClickListener.
 */
package com.synebex.BohraCalendar.widgets.list;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synebex.BohraCalendar.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the events of an EventArrayAdapter with a header row, the event's section text, before
 * each run of events that share a section. Rows are list positions; linked items are indices into
 * the wrapped adapter. A row keeps its event, so it still finds the event's index after events
 * before it are removed from the wrapped list. Header rows are not enabled.
 */
public class SectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * These view types drive the ListView's recycling. Because getViewTypeCount returns 2, a
	 * header view is never handed back as convertView for an event row, nor the other way round.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater inflater;
	private final EventArrayAdapter linkedAdapter;
	/**
	 * For each row, its event, or the section text of a header row.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	private AdapterView.OnItemClickListener onItemClickListener;

	public SectionListAdapter(LayoutInflater inflater, EventArrayAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		// The rows must be rebuilt before this adapter notifies, or the list would ask for counts
		// and views from the old rows.
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				updateSections();
				notifyDataSetInvalidated();
			}
		});
		updateSections();
	}

	/**
	 * Adds a header only where the section differs from the previous event's. Sections A, A, B, A
	 * give the rows A, e1, e2, B, e3, A, e4, so a section that comes back later gets a second
	 * header. Each event's section must be non-null, and starting from null gives the first event
	 * a header.
	 */
	private void updateSections() {
		rows.clear();
		String previous = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			Event event = linkedAdapter.getItem(i);
			if (!event.section.equals(previous)) {
				rows.add(event.section);
				previous = event.section;
			}
			rows.add(event);
		}
	}

	/**
	 * The index in the linked adapter of the event at this row, or -1 for a header row.
	 */
	public int getLinkedPosition(int listRow) {
		Object row = rows.get(listRow);
		// ArrayAdapter.getPosition finds the event with equals, so when two events are equal, both
		// rows map to the first one's index.
		return row instanceof Event ? linkedAdapter.getPosition((Event) row) : -1;
	}

	/**
	 * The row that shows the event at this index of the linked adapter, or -1 when none does.
	 */
	public int listPositionByLinkedItem(int linkedItem) {
		// linkedItem must not be negative, and an index past the end gives -1. With the rows A,
		// e1, e2, B, e3, linked index 2 (e3) gives row 4.
		return linkedItem < linkedAdapter.getCount() ? rows.indexOf(linkedAdapter
				.getItem(linkedItem)) : -1;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Passes a click on an event row to the listener, with the event's index in the linked
	 * adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int linked = getLinkedPosition(position);
		// Clicks on header rows, and clicks made before a listener is set, are dropped.
		if (linked != -1 && onItemClickListener != null) {
			onItemClickListener.onItemClick(parent, view, linked, id);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Event ? TYPE_ITEM : TYPE_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int linked = getLinkedPosition(position);
		// A header row is never enabled; an event row is enabled exactly when the wrapped adapter
		// says so.
		return linked != -1 && linkedAdapter.isEnabled(linked);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int linked = getLinkedPosition(position);
		if (linked != -1) {
			// The recycled view always comes from an event row, because the view types keep the
			// two kinds apart.
			return linkedAdapter.getView(linked, convertView, parent);
		}
		View header = convertView;
		if (header == null) {
			// simple_list_item_1 is a single TextView, which the cast below relies on.
			header = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) header).setText((String) rows.get(position));
		return header;
	}
}
