/*
 * Builds the cells of one Gregorian month for a seven-column grid. refreshDays moves the shared
 * calendar to the 1st, and populateMonth fills dayList with three runs: the end of the previous
 * month up to the first weekday, every day of the month flagged as this month, and the next
 * month's first days to complete the last week. getCustomView binds each Day to a recycled
 * day_view row and shows a today frame, selected or default styling, and event markers from
 * CalendarUtils when hasMarker is set. days() exposes the live list, so the owning view can toggle
 * isSelected and then call notifyDataSetChanged.
 */
package com.synebex.BohraCalendar.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.IConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GregorianCalendarAdapter extends BaseAdapter {
	/**
	 * mDaysShown counts the cells added during populateMonth. mYear is the shown year, and
	 * daysInMonth also uses it for the leap-year test.
	 */
	int mDaysShown, mYear;
	/**
	 * Captured once in the constructor, so the today highlight compares cells against the date at
	 * which the adapter was created.
	 */
	private GregorianCalendar mCalendarToday;

	private Context context;
	private GregorianCalendar cal;
	private ArrayList<Day> dayList = new ArrayList<Day>();
	/**
	 * Month lengths indexed by 0-based month; February is stored as 28, and daysInMonth adds the
	 * leap day.
	 */
	private final int[] mDaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private LayoutInflater vi;
	private boolean hasMarker;

	public GregorianCalendarAdapter(Context context, GregorianCalendar cal,
			boolean hasMarker) {

		this.mDaysShown = 0;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cal = cal;
		this.context = context;
		this.hasMarker = hasMarker;
		this.mCalendarToday = (GregorianCalendar) GregorianCalendar
				.getInstance();
		refreshDays(this.cal);
	}

	@Override
	public int getCount() {
		// The grid shows every cell populateMonth builds: whole weeks, six rows at most.
		return dayList.size();

	}

	@Override
	public Day getItem(int position) {
		return dayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the list itself, so callers' changes to isSelected appear on the next getView.
	 */
	public ArrayList<Day> days() {
		return dayList;
	}

	/**
	 * Returns the 0-based month before cal's month, wrapping January (0) around to December (11).
	 */
	public int getPrevMonth() {
		if (cal.get(GregorianCalendar.MONTH) == cal
				.getActualMinimum(GregorianCalendar.MONTH)) {
			cal.set(GregorianCalendar.YEAR, cal.get(GregorianCalendar.YEAR));
		}
		int month = cal.get(GregorianCalendar.MONTH);
		if (month == 0) {
			month = 11;
		} else {
			month--;
		}
		return month;
	}

	public int getMonth() {
		return cal.get(GregorianCalendar.MONTH);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are built by getCustomView whenever the inflater is present.
		if (vi != null) {
			return getCustomView(position, view, parent);
		} else {
			View v = vi.inflate(R.layout.day_view, null);
			FrameLayout today = (FrameLayout) v.findViewById(R.id.today_frame);
			Day d = dayList.get(position);
			if (d.getYear() == mCalendarToday.get(GregorianCalendar.YEAR)
					&& d.getMonth() == mCalendarToday
							.get(GregorianCalendar.MONTH)
					&& d.getDay() == mCalendarToday
							.get(GregorianCalendar.DAY_OF_MONTH)) {
				today.setVisibility(View.VISIBLE);
			} else
				today.setVisibility(View.GONE);

			TextView dayTV = (TextView) v.findViewById(R.id.textView1);
			FontFactory.setHelvetiacRegular(dayTV);

			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
			dayTV.setVisibility(View.VISIBLE);

			rl.setVisibility(View.VISIBLE);

			Day day = dayList.get(position);

			if (day.getDay() == 0) {
				rl.setVisibility(View.GONE);
			} else {
				dayTV.setVisibility(View.VISIBLE);
				dayTV.setText(String.valueOf(day.getDay()));
			}

			if (today.getVisibility() != View.VISIBLE
					&& day.isSelected == false) {
				dayTV.setTextColor(context.getResources().getColor(
						R.color.date_number_text_color));
				dayTV.setBackgroundResource(R.drawable.date_number_background);
			} else {
				dayTV.setTextColor(Color.WHITE);
				if (day.isSelected)
					dayTV.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			if (day.isThisMonth() == false) {
				dayTV.setTextColor(Color.WHITE);
			}
			return v;
		}
	}

	/**
	 * Holds the looked-up child views as the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView dayTV;
		LinearLayout rl;
		FrameLayout today;
		LinearLayout linMarker;
	}

	private View getCustomView(int position, View view, ViewGroup parent) {
		View row = view;
		ViewHolder holder = null;
		if (row == null) {
			row = vi.inflate(R.layout.day_view, null);
			holder = new ViewHolder();
			holder.dayTV = (TextView) row.findViewById(R.id.textView1);
			holder.rl = (LinearLayout) row.findViewById(R.id.rl);
			holder.today = (FrameLayout) row.findViewById(R.id.today_frame);
			holder.linMarker = (LinearLayout) row.findViewById(R.id.linMarker);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Day d = dayList.get(position);
		if (d.getYear() == mCalendarToday.get(GregorianCalendar.YEAR)
				&& d.getMonth() == mCalendarToday
						.get(GregorianCalendar.MONTH)
				&& d.getDay() == mCalendarToday
						.get(GregorianCalendar.DAY_OF_MONTH)) {
			holder.today.setVisibility(View.VISIBLE);
		} else
			holder.today.setVisibility(View.GONE);
		FontFactory.setHelvetiacRegular(holder.dayTV);

		holder.dayTV.setVisibility(View.VISIBLE);

		holder.rl.setVisibility(View.VISIBLE);

		Day day = dayList.get(position);
		// Markers are looked up for each binding. INVISIBLE rather than GONE keeps the marker
		// row's space, so cells with and without events stay the same height.
		if(hasMarker){
			List<Integer> markers = CalendarUtils.getMarkers(context, day);
			if (markers.size() > 0) {
				setMarkers(markers, holder.linMarker);
			} else {
				holder.linMarker.setVisibility( View.INVISIBLE);
			}
		}
		else{
			holder.linMarker.setVisibility( View.INVISIBLE);
		}

		// A cell that is neither today nor selected gets the default colours. Otherwise the text
		// is white, and selection takes precedence over the today drawable when a day is both.
		if (holder.today.getVisibility() != View.VISIBLE
				&& day.isSelected == false) {
			holder.dayTV.setTextColor(context.getResources().getColor(
					R.color.date_number_text_color));
			holder.dayTV
					.setBackgroundResource(R.drawable.date_number_background);
		} else {
			holder.dayTV.setTextColor(Color.WHITE);
			if (day.isSelected)
				holder.dayTV.setBackgroundResource(R.drawable.day_selected);
			else
				holder.dayTV.setBackgroundResource(R.drawable.today);
		}
		if (day.getDay() == 0) {
			holder.rl.setVisibility(View.GONE);
		} else {
			holder.dayTV.setVisibility(View.VISIBLE);
			holder.dayTV.setText(String.valueOf(day.getDay()));
		}
		// Applied last, so out-of-month cells get white text whatever colour was chosen above.
		if (day.isThisMonth() == false) {
			holder.dayTV.setTextColor(Color.WHITE);
		}
		return row;
	}

	// Shows the marker child views whose indices (the Event.COLOR_* values) are listed in markers
	private void setMarkers(List<Integer> markers, LinearLayout linMarker) {
		linMarker.setVisibility(View.VISIBLE);
		// Every child is hidden first, because a recycled row may still show markers from another
		// day. Values outside the five colours show nothing.
		for (int j = 0; j < linMarker.getChildCount(); j++) {
			linMarker.getChildAt(j).setVisibility(View.GONE);
		}
		for (int i = 0; i < markers.size(); i++) {
			int color = markers.get(i);
			if (color == Event.COLOR_FAMILY) {
				linMarker.getChildAt(0).setVisibility(View.VISIBLE);
			} else if (color == Event.COLOR_FRIENDS) {
				linMarker.getChildAt(1).setVisibility(View.VISIBLE);
			} else if (color == Event.COLOR_ISLAM) {
				linMarker.getChildAt(2).setVisibility(View.VISIBLE);
			} else if (color == Event.COLOR_PERSONAL) {
				linMarker.getChildAt(3).setVisibility(View.VISIBLE);
			} else if (color == Event.COLOR_OTHERS) {
				linMarker.getChildAt(4).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This changes the caller's calendar in place. In CalendarView that object is the view's own
	 * cal, so the view's date also moves to the 1st.
	 */
	public void refreshDays(GregorianCalendar cal) {

		this.cal = cal;
		this.cal.set(GregorianCalendar.DAY_OF_MONTH, 1);

		if (dayList != null)
			populateMonth();
	}

	private void populateMonth() {
		dayList.clear();

		mDaysShown = 0;
		mYear = cal.get(GregorianCalendar.YEAR);
		int mMonth = cal.get(GregorianCalendar.MONTH);

		if (IConstants._DEBUG)
			Log.e("calender refresed", "date:" + cal.get(GregorianCalendar.DATE)
					+ ",year:" + mYear + ",month" + mMonth);

		// cal is on day 1, so DAY_OF_WEEK here is the weekday of the 1st, converted to a
		// Sunday-first column.
		int firstDay = getDay(cal.get(GregorianCalendar.DAY_OF_WEEK));

		int prevDay;

		// prevDay is the first previous-month date shown. March 2024 starts on a Friday (column 5)
		// and February 2024 has 29 days, so prevDay = 29 - 5 + 1 = 25, and the leading cells are
		// 25 to 29 February.
		if (mMonth == 0) {
			prevDay = daysInMonth(11) - firstDay + 1;
		} else {
			prevDay = daysInMonth(mMonth - 1) - firstDay + 1;
		}

		Day d;
		for (int i = 0; i < firstDay; i++) {
			// Leading cells belong to the previous month; for January that is December of mYear -
			// 1.
			d = new Day(prevDay + i, mMonth > 0 ? mYear : mYear - 1,
					((mMonth - 1) >= 0) ? mMonth - 1 : 11);
			dayList.add(d);
			mDaysShown++;
		}

		int daysInMonth = daysInMonth(mMonth);
		for (int i = 1; i <= daysInMonth; i++) {
			d = new Day(i, mYear, mMonth);
			d.setThisMonth(true);
			dayList.add(d);
			mDaysShown++;
		}

		int mDaysNextMonth = 1;
		// Pads the last row with the next month's first days up to a whole week. March 2024: 5
		// leading cells + 31 days = 36, and 6 trailing cells make 42.
		while (mDaysShown % 7 != 0) {
			// Trailing cells belong to the next month; for December that is January of mYear + 1.
			d = new Day(mDaysNextMonth, mMonth < 11 ? mYear : mYear + 1,
					(mMonth + 1) > 11 ? (0) : (mMonth + 1));
			d.setThisMonth(false);
			dayList.add(d);
			mDaysShown++;
			mDaysNextMonth++;
		}

		if (IConstants._DEBUG)
			Log.e("day loength", dayList.size() + "");

	}

	/**
	 * month is 0-based. The leap test uses mYear, so February 2024 gives 29 and February 2023
	 * gives 28.
	 */
	private int daysInMonth(int month) {
		int daysInMonth = mDaysInMonth[month];
		if (month == Calendar.FEBRUARY && cal.isLeapYear(mYear)) {
			++daysInMonth;
		}

		return daysInMonth;
	}

	// Column index of a weekday, Sunday first
	private int getDay(int day) {

		switch (day) {

		case Calendar.MONDAY:
			return 1;
		case Calendar.TUESDAY:
			return 2;
		case Calendar.WEDNESDAY:
			return 3;
		case Calendar.THURSDAY:
			return 4;
		case Calendar.FRIDAY:
			return 5;
		case Calendar.SATURDAY:
			return 6;
		}

		// Sunday, and any value not matched above, maps to column 0.
		return 0;
	}

}
