/*
 * Supplies list rows for events, inflating each row once and reusing it through a holder stored in
 * the row's tag. It highlights rows whose start time falls on the current local day. The bounds of
 * today are fixed once in the constructor as a range from midnight to the next midnight. While
 * rows render, getCustomView records the first today position and a flag, which callers read
 * through isHaveToday and todayPos. Each event's color number selects one of five color resources.
 */
package com.synebex.BohraCalendar.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.FontFactory;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter for the Event List
 *
 */
public class EventArrayAdapter extends ArrayAdapter<Event> {
    private final List<Event> listItems;
    private final LayoutInflater inflater;
    private final Context con;
    /**
     * Local midnight starting today, inclusive. With milisMax, the next midnight and exclusive, it
     * bounds isToday and never changes after construction.
     */
    final long milisMin;
    final long milisMax;
    /**
     * Set only during rendering, so it stays false until a today row has actually been drawn.
     */
    private boolean isHaveTodayEvent = false;
    /**
     * Indexed by Event.getColor(), so a color value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Integer[] icons = {R.color.event_family, R.color.event_friends, R.color.event_islam, R.color.event_personal, R.color.event_others};

    /**
     * Position of the first today row rendered, or -1 while none has been drawn.
     */
    int todayPos = -1;

    public EventArrayAdapter(Context context, int textViewResourceId, List<Event> listItems) {
        super(context, textViewResourceId, listItems);
        con = context;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = listItems;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        milisMin = cal.getTimeInMillis();
        // Adding one calendar day rather than a fixed 24 hours keeps the end at the next midnight
        // across daylight-saving changes.
        cal.add(Calendar.DATE, 1);
        milisMax = cal.getTimeInMillis();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only items whose calendar id is -1 can be enabled; every other item reports itself
        // disabled.
        if (listItems.get(position).getCalendarId() == -1)
            return super.isEnabled(position);
        else
            return false;
    }

    public boolean isHaveToday() {
        return isHaveTodayEvent;
    }

    public int todayPos() {
        return todayPos;
    }

    // Called when rendering the list
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final ViewHolder holder;
        // A fresh row looks up its views and sets its font once; a recycled row reuses the holder
        // kept in its tag.
        if (row == null) {
            holder = new ViewHolder();

            row = inflater.inflate(R.layout.row_calendar_event_item, null);
            holder.tvTitle = (TextView) row.findViewById(R.id.textEventName);
            holder.imgIcon = row.findViewById(R.id.imgIcon);
            holder.lin = (LinearLayout) row.findViewById(R.id.rl);
            FontFactory.setRobotoLight(holder.tvTitle);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        Event currentItem = listItems.get(position);
        if (currentItem != null) {

            if (isToday(currentItem.getStartInMillis())) {
                // Only the first today position rendered is kept; later today rows leave it
                // unchanged.
                if (todayPos == -1)
                    todayPos = position;
                row.setBackgroundResource(R.drawable.list_today_events_selector);
                isHaveTodayEvent = true;
            } else {
                // Both branches set a background, so a recycled row never keeps the previous
                // item's today highlight.
                row.setBackgroundResource(R.drawable.list_events_selector);
            }

            holder.tvTitle.setText(currentItem.getTitle());
            int color = con.getResources().getColor(icons[currentItem.getColor()]);
            holder.imgIcon.setBackgroundColor(color);
        }

        return row;
    }

    private boolean isToday(long millis) {
        // With today's midnight at M, a start of exactly M counts as today, but M plus one day
        // does not.
        return (millis >= milisMin && millis < milisMax);
    }

    class ViewHolder {
        TextView tvTitle;
        View imgIcon;
        LinearLayout lin;

    }

}
