/*
 * Shows one month as a vertical stack: an inflated weekday header above a seven-column GridView of
 * Day cells, fed by a GregorianCalendarAdapter or, when isIslamic is set, a HijriCalendarAdapter.
 * The shown month lives in the shared GregorianCalendar cal and, in Hijri mode, also in
 * currentDate. setToday, reset and the month-step methods change that state and post a message to
 * mHandler, which runs rebuildCalendar, then refreshCalendar, then setSelectedDay. setValues must
 * run before any of these, because it creates the adapter they dereference. Clicks and selections
 * mark one Day as selected and hand it to the OnDayClickListener, and each rebuild reports the
 * month to the OnMonthChangeListener.
 */
package com.synebex.BohraCalendar.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener, AdapterView.OnItemSelectedListener {

	public static final int NO_GESTURE = 0;
	public static final int LEFT_RIGHT_GESTURE = 1;
	public static final int UP_DOWN_GESTURE = 2;

	private Context context;
	private OnDayClickListener dayListener;
	private OnDayContextMenuListener contextListener;
	/**
	 * The Gregorian adapter keeps this same instance, and its refreshDays moves it to day 1, so
	 * the view and the adapter always step through months together.
	 */
	private GregorianCalendar cal;

	private GridView calendar;
	private OnMonthChangeListener mOnMonthChangeListener;
	private GregorianCalendarAdapter mAdapter;
	private HijriCalendarAdapter mHijriAdapter;
	/**
	 * Only the four-argument constructor changes these two flags; the other constructors give a
	 * Gregorian grid with markers.
	 */
	private boolean isIslamic = false;
	private boolean hasMarker = true;

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs,
			boolean isIslamic, boolean hasMarker) {
		super(context, attrs);
		this.context = context;
		this.isIslamic = isIslamic;
		this.hasMarker = hasMarker;
		init();
	}

	// 100: jump to today, 101: rebuild the month, 102: reapply the selected day
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no Looper, so it belongs to the thread that created the
			// view. Messages run after the posting call returns, and several queued in one pass
			// are handled in the order they were sent.
			if (msg.what == 100)
				initializeToDate(GregorianCalendar.getInstance());
			else if (msg.what == 101)
				rebuildCalendar();
			else if (msg.what == 102) {
				setSelectedDay(mSelectedDay);
				invalidate();
			}
		}
	};

	private void init() {

		cal = (GregorianCalendar) GregorianCalendar.getInstance();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setOrientation(LinearLayout.VERTICAL);
		calendar = new GridView(context);
		calendar.setLayoutParams(params);
		calendar.setVerticalScrollBarEnabled(false);
		calendar.setHorizontalScrollBarEnabled(false);

		calendar.setVerticalSpacing(2);
		calendar.setHorizontalSpacing(2);

		calendar.setCacheColorHint(Color.TRANSPARENT);

		// Seven columns, one per weekday, so cell index modulo 7 matches the Sunday-first column
		// from GregorianCalendarAdapter.getDay.
		calendar.setNumColumns(7);
		calendar.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		calendar.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent, so its rl child gets explicit full-width layout
		// params before the header is added.
		View v = vi.inflate(R.layout.calendar_week_days_view, null);
		LinearLayout rel=(LinearLayout)v.findViewById(R.id.rl);
		rel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		addView(v);

		setOrientation(LinearLayout.VERTICAL);

		// The grid is added after the header, so in this vertical layout it sits below the weekday
		// names.
		addView(calendar);

		// Only direct TextView children of cv_day_names get the font; nested views are not
		// visited.
		setTypeface((LinearLayout) v.findViewById(R.id.cv_day_names));

		setBackgroundColor(getResources().getColor(R.color.calendar_bg_color));
	}

	private void setTypeface(LinearLayout v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View tv = v.getChildAt(i);
			if (tv != null && tv instanceof TextView) {
				FontFactory.setHelvetiacRegular(tv);
			}
		}
	}

	/**
	 * Creates the adapter for the current mode. In Hijri mode it first computes today's Hijri date
	 * into currentDate, and it seeds mSelectedDay from cal. The selection is applied through
	 * message 102, so it runs after the new adapter is attached.
	 */
	void setValues() {
		if (isIslamic) {
			Calendar mCalendarToday = Calendar.getInstance();
			// Calendar.MONTH is 0-based, so 1 is added before it goes into SimpleDate. For
			// example, March is 2 and is passed as 3.
			SimpleDate gregToday = new SimpleDate(mCalendarToday.get(Calendar.YEAR),
					mCalendarToday.get(Calendar.MONTH) + 1, mCalendarToday.get(Calendar.DATE));
			currentDate = GregIslamicUtils.GregToIslamic(gregToday);
			mHijriAdapter = new HijriCalendarAdapter(context, cal, hasMarker);
			calendar.setAdapter(mHijriAdapter);
		} else {
			mAdapter = new GregorianCalendarAdapter(context, cal, hasMarker);
			calendar.setAdapter(mAdapter);
		}
		// Day takes (day, year, month) with the 0-based Calendar month, the same order and base
		// that populateMonth uses for its cells.
		mSelectedDay = new Day(cal.get(Calendar.DAY_OF_MONTH), cal
				.get(Calendar.YEAR), cal.get(Calendar.MONTH));

		mHandler.sendEmptyMessage(102);
	}

	public void setToday() {
		mHandler.sendEmptyMessage(100);
	}

	private void initializeToDate(Calendar calendar) {
		this.calendar.clearChoices();
		// Sets only year, month and day; the time-of-day fields keep their previous values.
		cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		if (isIslamic) {
			SimpleDate gregToday = new SimpleDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH));
			currentDate = GregIslamicUtils.GregToIslamic(gregToday);
		}
		rebuildCalendar();
		// Selection comes after the rebuild because setSelectedDay searches the adapter's day
		// list, which the rebuild has just replaced.
		setSelectedDay(new Day(calendar.get(Calendar.DAY_OF_MONTH), calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
		invalidate();
	}

	private SimpleDate currentDate;

	/**
	 * Both cal and mSelectedDay are set before message 101 is posted, so the rebuild's
	 * refreshCalendar highlights d inside the new month.
	 */
	public void reset(Day d) {
		cal.set(d.getYear(), d.getMonth(), d.getDay());
		mSelectedDay = d;
		if (isIslamic) {
			SimpleDate gregToday = new SimpleDate(cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			currentDate = GregIslamicUtils.GregToIslamic(gregToday);
			mHandler.sendEmptyMessage(101);
		} else {
			mHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * This is the last chosen day. Every rebuild reapplies it through refreshCalendar, so it
	 * persists across month changes, but it is only highlighted when the shown grid contains it.
	 */
	private Day mSelectedDay;

	/**
	 * This falls back to mSelectedDay when the grid has no selected position, or when that
	 * position is at or beyond the adapter count.
	 */
	public Day getSelectedDay() {
		if (isIslamic) {
			return (calendar.getSelectedItemPosition() != GridView.INVALID_POSITION && calendar
					.getSelectedItemPosition() < mHijriAdapter.getCount()) ? mHijriAdapter
					.getItem(calendar.getSelectedItemPosition())
					: mSelectedDay;
		} else {
			return (calendar.getSelectedItemPosition() != GridView.INVALID_POSITION && calendar
					.getSelectedItemPosition() < mAdapter.getCount()) ? mAdapter
					.getItem(calendar.getSelectedItemPosition())
					: mSelectedDay;
		}
	}

	/**
	 * Clears isSelected on every cell and counts cells until the first one that matches d by day,
	 * month and year. For March 2024, position starts at -1 and reaches 0 on the first cell; the
	 * sixth cell (index 5) is 1 March, so counting stops at 5. If nothing matches, mSelectedDay is
	 * still stored, but no cell is highlighted and no refresh is issued.
	 */
	public void setSelectedDay(Day d) {
		mSelectedDay = d;
		int position = -1;
		boolean isFetched = false;
		if (isIslamic) {
			for (Day day : mHijriAdapter.days()) {
				day.isSelected = false;
				if (!isFetched)
					position++;
				if (day.getMonth() == d.getMonth() && day.getYear() == d.getYear()
						&& d.getDay() == day.getDay()) {
					isFetched = true;
					// Switches d to the adapter's own instance, so isSelected is set on the object
					// the grid actually renders, not on a caller's copy.
					d = day;
				}
			}
		} else {
			for (Day day : mAdapter.days()) {
				day.isSelected = false;
				if (!isFetched)
					position++;
				if (day.getMonth() == d.getMonth() && day.getYear() == d.getYear()
						&& d.getDay() == day.getDay()) {
					isFetched = true;
					d = day;
				}
			}
		}
		if (IConstants._DEBUG)
			Log.e("position", position + "");
		if (isFetched) {
			final int pos = position;
			calendar.clearChoices();
			calendar.clearFocus();
			d.isSelected = true;
			// Posted to the view's queue, so the grid moves its selection after this method,
			// including the notifyDataSetChanged below, has finished.
			post(new Runnable() {
				@Override
				public void run() {
					calendar.setSelection(pos);
				}
			});
			if (isIslamic) {
				mHijriAdapter.notifyDataSetChanged();
			} else
				mAdapter.notifyDataSetChanged();
		}
	}

	public static interface OnDayClickListener {
		public void onDayClicked(AdapterView<?> adapter, View view, int position,
				long id, Day day);

	}

	public static interface OnDayContextMenuListener {
		public void onDayContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo);
	}

	/**
	 * date is currentDate, the Hijri date behind the rebuild.
	 */
	public static interface OnMonthChangeListener {
		public void onMonthChanged(Calendar cal, String monthName, SimpleDate date);
	}

	/**
	 * This runs only when a day listener is set; setOnDayClickListener also registers this view as
	 * the grid's item-click listener. A cell with day 0 is ignored, and so are its selection and
	 * the listener call.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (dayListener != null) {
			Day d;
			if (isIslamic) {
				d = mHijriAdapter.getItem(position);
			} else {
				d = mAdapter.getItem(position);
			}
			if (d.getDay() != 0) {
				if (IConstants._DEBUG)
					Log.e("day onItemClick", "d:" + d.getDay() + " m:"
							+ d.getMonth());
				mSelectedDay = d;
				if (isIslamic) {
					for (Day day : mHijriAdapter.days()) {
						day.isSelected = false;
					}
				} else {
					for (Day day : mAdapter.days()) {
						day.isSelected = false;
					}
				}
				d.isSelected = true;
				if (!isIslamic) {
					mAdapter.notifyDataSetChanged();
				} else {
					mHijriAdapter.notifyDataSetChanged();
				}
				dayListener.onDayClicked(parent, view, position, id, d);
			}
		}
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		if (calendar != null) {
			dayListener = listener;
			calendar.setOnItemClickListener(this);
		}
	}

	public void setOnMonthChangeListener(OnMonthChangeListener mListener) {
		if (calendar != null) {
			mOnMonthChangeListener = mListener;
		}
	}

	/**
	 * This overloads View's setter with a different parameter type. It registers this view on the
	 * grid, so context menus for grid cells are passed to contextListener.
	 */
	public void setOnCreateContextMenuListener(
			OnDayContextMenuListener contextListener) {

		if (calendar != null) {
			this.contextListener = contextListener;
			calendar.setOnCreateContextMenuListener(this);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (contextListener != null) {
			contextListener.onDayContextMenu(menu, v, menuInfo);
		}

	}

	/**
	 * In Hijri mode, months run 1 to 12 and the day resets to 1, so month 1 of year Y becomes
	 * month 12 of Y-1. In Gregorian mode, January jumps to day 1 of December in the previous year.
	 * Otherwise cal is already on day 1 from refreshDays, so lowering MONTH by one lands on day 1
	 * of the month before.
	 */
	public void previousMonth() {
		calendar.clearChoices();
		if (isIslamic) {
			if (currentDate.getMonth() == 1) {
				currentDate = new SimpleDate(currentDate.getYear() - 1, 12, 1);
			} else {
				currentDate = new SimpleDate(currentDate.getYear(), currentDate
						.getMonth() - 1, 1);
			}
			mHandler.sendEmptyMessage(101);
		} else {
			if (cal.get(GregorianCalendar.MONTH) == cal
					.getActualMinimum(GregorianCalendar.MONTH)) {
				cal.set((cal.get(GregorianCalendar.YEAR) - 1), cal
						.getActualMaximum(GregorianCalendar.MONTH), 1);
			} else {
				cal.set(GregorianCalendar.MONTH, cal
						.get(GregorianCalendar.MONTH) - 1);
			}
			mHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * This mirrors previousMonth: month 12 (Hijri) or December (Gregorian) rolls over to month 1
	 * or January of the following year.
	 */
	public void nextMonth() {
		calendar.clearChoices();
		if (isIslamic) {
			if (currentDate.getMonth() == 12) {
				currentDate = new SimpleDate(currentDate.getYear() + 1, 1, 1);
			} else {
				currentDate = new SimpleDate(currentDate.getYear(), currentDate
						.getMonth() + 1, 1);
			}
			mHandler.sendEmptyMessage(101);
		} else {
			if (cal.get(GregorianCalendar.MONTH) == cal
					.getActualMaximum(GregorianCalendar.MONTH)) {
				cal.set((cal.get(GregorianCalendar.YEAR) + 1), cal
						.getActualMinimum(GregorianCalendar.MONTH), 1);
			} else {
				cal.set(GregorianCalendar.MONTH, cal
						.get(GregorianCalendar.MONTH) + 1);
			}
			mHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * Hijri mode replaces the locale month name with an entry from islamicMonths, using the
	 * adapter's month once the adapter is refreshed. currentDate is only assigned in Hijri paths,
	 * so Gregorian listeners receive it as null.
	 */
	private void rebuildCalendar() {
		String monthName = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale
					.getDefault());
		else
			monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale
					.getDefault());

		int monthIndex = 0;
		// The adapter is refreshed before the listener is called, so onMonthChanged sees the new
		// cells and the reapplied selection.
		refreshCalendar(cal);
		if (isIslamic) {
			monthIndex = mHijriAdapter.getMonth();
			monthName = HijriCalendarAdapter.islamicMonths[monthIndex % 12];
			if (IConstants._DEBUG)
				Log.e("islamic month name", monthName);
		}
		if (IConstants._DEBUG)
			Log.e("month index", "" + monthIndex);
		if (mOnMonthChangeListener != null)
			mOnMonthChangeListener.onMonthChanged(cal, monthName, currentDate);
	}

	/**
	 * Gregorian mode rebuilds from cal, which refreshDays moves to day 1, and Hijri mode rebuilds
	 * from currentDate, so the cal parameter is not read there. Both branches then reapply
	 * mSelectedDay to the new list.
	 */
	public void refreshCalendar(GregorianCalendar cal) {
		if (isIslamic) {
			mHijriAdapter.refreshDays(currentDate);
			mHijriAdapter.notifyDataSetChanged();
			this.setSelectedDay(mSelectedDay);
		} else {
			mAdapter.refreshDays(cal);
			mAdapter.notifyDataSetChanged();
			this.setSelectedDay(mSelectedDay);
		}
	}

	 /**
	  * Follows the same steps as onItemClick, but without notifyDataSetChanged, so the new
	  * isSelected flags appear on the grid's next redraw. The result is reported through
	  * onDayClicked.
	  */
	 @Override
	    public void onItemSelected(AdapterView<?> parent, View view,
	                               int position, long id) {
		 if(dayListener != null){

				Day d;
				if(isIslamic){
					d = mHijriAdapter.getItem(position);
				}
				else{
					d = mAdapter.getItem(position);
				}

				if(d.getDay()!=0){

					mSelectedDay=d;

					if(isIslamic){
						for(Day day : mHijriAdapter.days()){
							day.isSelected=false;
						}
					}
					else{
						for(Day day : mAdapter.days()){
							day.isSelected=false;
						}
					}

					d.isSelected=true;

					dayListener.onDayClicked(parent, view, position, id, d);
				}
			}

	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {

	    }

}
