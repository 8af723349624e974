/*
 * Shows a Hijri calendar screen with a header for the selected day, a collapsed week strip, an
 * expandable month grid and a list of that day's events. Day taps from either calendar go through
 * setDayDate. It updates the header and, when the day changed, asks the Day to load its events
 * with this fragment as callback, so results land in eventRetrieved and fill the adapter. Tapping
 * the expand bar posts a message to mHandler, which runs openCalendarView or openWeekView.
 * isAnimating then blocks further toggles and list clicks until the slide ends. The selected day
 * is read from MainActivity.selectedDay when the view is created and written back in onDestroy.
 */
package com.synebex.BohraCalendar.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.fragments.adapter.CalendarEventAdapter;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.BohraWeekLayout;
import com.synebex.BohraCalendar.widgets.CalendarView;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;
import com.synebex.BohraCalendar.widgets.WeekView;
import com.synebex.BohraCalendar.widgets.anim.AnimationListenerImp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HijriCalendarFragment extends Fragment implements View.OnClickListener, CalendarView.OnMonthChangeListener,
		CalendarView.OnDayClickListener, WeekView.OnWeekDayClickListener, Day.OnEventRetriveListener,
		WeekView.OnMonthChangeListerner {

	private RelativeLayout relCalenderHeader;
	/**
	 * Screen height in pixels; the default is replaced by the display height in onCreateView
	 * before the offsets are derived from it.
	 */
	private int height = 800;
	/**
	 * Vertical translation of linMainView in the collapsed week layout; moveFromOffset is the
	 * smaller translation used when the month grid is open.
	 */
	private float moveToOffset = 70;
	private float moveFromOffset = 10;
	/**
	 * True while the week strip is the visible mode; toggleViews flips it after posting the
	 * message for the other mode.
	 */
	private boolean isWeekView = true;
	/**
	 * Set at the start of each open animation and cleared in its onAnimationEnd, so a second tap
	 * cannot start a toggle mid-slide.
	 */
	private boolean isAnimating = false;
	private TextView tvDate, tvDay, tvMonth, tvYear;
	private LinearLayout linearList;

	private Day selctedDay;
	private AppScreenManager _screenManager;
	private View _mainmenuButton;

	private ImageButton btnAddEvent;
	private BohraWeekLayout weekView;
	private ListView listEvents;
	private CalendarEventAdapter mAdapter;
	private BohraCalendarLayout calendarView;
	private Button btnToday;
	private LinearLayout linMainView;
	private ImageView imgArrow;
	private LinearLayout linDateView;
	/**
	 * Last day setDayDate handled, used to skip reloading events when the same day is set again.
	 */
	private Day previousDay;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("HijriCalendar");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hijri_calender, container, false);
		// The hosting activity must be MainActivity, or this cast throws.
		_screenManager = (MainActivity) getActivity();
		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);
		_mainmenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_screenManager.showScreen(IConstants.HIJRI_CAL, IConstants.MAIN_MENU);
			}
		});
		((TextView) rootView.findViewById(R.id.textFragmentTitle)).setText("Hijri Calendar");
		FontFactory.setRobotoRegular(rootView.findViewById(R.id.textFragmentTitle));

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		// With a height of 800 px, moveToOffset is 800 / 11.43 ≈ 70 and moveFromOffset is 70 / 7 =
		// 10, which matches the field defaults.
		moveToOffset = height / 11.43f;
		moveFromOffset = moveToOffset / 7f;
		// Must run after the offsets are computed, because initilizeViews ends with firstTime,
		// which reads moveToOffset.
		initilizeViews(rootView);

		// Restores the shared selection into the week strip and both month views before the header
		// is filled.
		selctedDay = MainActivity.selectedDay;
		weekView.getMainView().setSelectedDay(selctedDay);
		calendarView.getMainView().reset(selctedDay);
		calendarView.getAnotherView().reset(selctedDay);
		setDayDate(selctedDay);
		rootView.findViewById(R.id.lin_expand).setOnClickListener(this);
		btnToday.setOnClickListener(this);

		// The empty view is added to the list's parent and is shown by the ListView whenever the
		// adapter has no events.
		View emptyView = inflater.inflate(R.layout.events_empty_view, container, false);
		((ViewGroup) listEvents.getParent()).addView(emptyView);
		listEvents.setEmptyView(emptyView);

		mAdapter = new CalendarEventAdapter(this);
		listEvents.setAdapter(mAdapter);
		listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isAnimating)
					return; // do nothing.

				Event e = mAdapter.getItem(position);
				// Events whose calendar type is -1 are not opened for editing.
				if (e == null || e.getCalendarType() == -1) {
					return;
				}

				EditEventFragment fragment = new EditEventFragment();
				Bundle args = new Bundle();
				args.putString(EditEventFragment.KEY_EVENT_REF_ID, e.getRefernceId());
				fragment.setArguments(args);

				// The edit screen is added over activityFrame rather than replacing it, and the
				// back stack entry returns here. HijriDatePickerFragment finds it by
				// TAG_EDIT_EVENTS.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.activityFrame, fragment, IConstants.TAG_EDIT_EVENTS)
						.addToBackStack(IConstants.TAG_HIJRI).commit();
			}
		});

		return rootView;
	}

	private void initilizeViews(View rootView) {
		// parent views
		calendarView = (BohraCalendarLayout) rootView.findViewById(R.id.calendar);
		weekView = (BohraWeekLayout) rootView.findViewById(R.id.calendarWeek);
		listEvents = (ListView) rootView.findViewById(R.id.listEvents);
		linearList = (LinearLayout) rootView.findViewById(R.id.linearList);
		relCalenderHeader = (RelativeLayout) rootView.findViewById(R.id.relCalenderHeader);
		linMainView = (LinearLayout) rootView.findViewById(R.id.linCalendarMainView);
		tvDate = (TextView) rootView.findViewById(R.id.tvTodayDate);
		tvDay = (TextView) rootView.findViewById(R.id.tvToday);
		tvMonth = (TextView) rootView.findViewById(R.id.tvMonthName);
		btnToday = (Button) rootView.findViewById(R.id.btnToday);
		linDateView = (LinearLayout) rootView.findViewById(R.id.linearVariable);
		imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
		btnAddEvent = (ImageButton) rootView.findViewById(R.id.btnAddEvent);
		tvYear = (TextView) rootView.findViewById(R.id.tvCalendarYear);
		// call backs
		calendarView.getMainView().setOnDayClickListener(this);
		calendarView.getMainView().setOnMonthChangeListener(this);

		weekView.setOnDayClickListener(this);
		weekView.getMainView().registerOnMonthChangeListerner(this);
		btnAddEvent.setOnClickListener(this);

		// initilize calendars
		calendarView.initializeCalendar();
		// fonts
		FontFactory.setRobotoLight(tvMonth);
		FontFactory.setRobotoLight(tvYear);
		FontFactory.setHelvetiacRegular(btnToday);
		FontFactory.setRobotoThin(tvDate);
		FontFactory.setRobotoLight(tvDay);

		// call only one time for translation
		firstTime();
	}

	@Override
	public void onDestroy() {
		// Keeps the selection in MainActivity so the next instance of this screen reopens on the
		// same day.
		MainActivity.selectedDay = selctedDay;
		super.onDestroy();
	}

	/**
	 * Message 100 opens the month grid and 200 opens the week strip. Because sendEmptyMessage
	 * queues the message, toggleViews finishes resetting views and flipping isWeekView before the
	 * animation starts.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				openCalendarView();
			} else if (msg.what == 200) {
				openWeekView();
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnToday:
			// Moves every calendar to today, then takes the week strip's selection as the new
			// selected day.
			calendarView.setToday();
			weekView.getMainView().setToday();
			weekView.getAnotherView().setToday();
			selctedDay = weekView.getMainView().getSelectedDay();
			setDayDate(selctedDay);
			break;
		case R.id.lin_expand:
			if (isAnimating)
				break;
			toggleViews();
			break;
		case R.id.btnAddEvent:
			AddEventFragment fragment = new AddEventFragment();
			Bundle args = new Bundle();
			// Day is passed as a Serializable. calendarType 1 is the value this screen passes for
			// new events.
			args.putSerializable("startDay", selctedDay);
			args.putInt("calendarType", 1);
			fragment.setArguments(args);
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.activityFrame, fragment, IConstants.TAG_ADD_EVENTS).addToBackStack(IConstants.TAG_HIJRI)
					.commit();
			break;

		default:
			break;
		}

	}

	/**
	 * When leaving the week strip, both month views are reset to the selected day so the grid
	 * opens on it. When leaving the grid, the header and week strip are refreshed and the arrow
	 * points up.
	 */
	private void toggleViews() {

		if (isWeekView) {
			mHandler.sendEmptyMessage(100);
			calendarView.getMainView().reset(selctedDay);
			calendarView.getAnotherView().reset(selctedDay);
		} else {
			mHandler.sendEmptyMessage(200);
			Day d = selctedDay;
			setDayDate(d);
			weekView.getMainView().setSelectedDay(selctedDay);
			imgArrow.setImageResource(R.drawable.up_arrow);
		}

		isWeekView = !isWeekView;

	}

	/**
	 * The list is brought to the front and slides in from the bottom. Only when it finishes is the
	 * month grid hidden and the week strip shown. Meanwhile linMainView moves down to the
	 * collapsed offset and the date text scales up.
	 */
	private void openWeekView() {
		isAnimating = true;

		listEvents.bringToFront();
		linearList.bringToFront();
		Animation animation = getAnimationFromBottom();
		animation.setAnimationListener(new AnimationListenerImp() {

			@Override
			public void onAnimationStart(Animation animation) {
				weekView.bringToFront();
				linearList.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				calendarView.setVisibility(View.INVISIBLE);
				weekView.setVisibility(View.VISIBLE);
				isAnimating = false;

			}
		});
		linearList.startAnimation(animation);

		animateShrink();
		scaleUpText(tvDate, tvDay);

	}

	/**
	 * The grid is made visible first so it is behind the list as the list slides down. The list is
	 * removed from layout only after the slide ends, and the header moves up to the expanded
	 * offset.
	 */
	private void openCalendarView() {
		isAnimating = true;
		calendarView.setVisibility(View.VISIBLE);
		imgArrow.setImageResource(R.drawable.down_arrow);
		Animation animation = getAnimationToBottom();
		animation.setAnimationListener(new AnimationListenerImp() {

			@Override
			public void onAnimationStart(Animation animation) {
				weekView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				linearList.setVisibility(View.GONE);
				calendarView.bringToFront();
				isAnimating = false;

			}
		});
		linearList.startAnimation(animation);

		animateExpand();
		scaleDownText(tvDate, tvDay);

	}

	/**
	 * Both views are only null-checked; the animation is run on their container linDateView, with
	 * any running one cleared first.
	 */
	private void scaleDownText(View dateView, View dayView) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.text_scale_down_view);
		if (animation != null) {
			animation.reset();
			if (dateView != null && dayView != null) {
				linDateView.clearAnimation();
				linDateView.startAnimation(animation);

			}
		}
	}

	private void scaleUpText(View dateView, View dayView) {

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.text_scale_up_view);
		if (animation != null) {
			animation.reset();
			if (dateView != null && dayView != null) {
				linDateView.clearAnimation();
				linDateView.startAnimation(animation);

			}
		}

	}

	public void animateExpand() {
		// Animates from the collapsed to the expanded translation over 500 ms; with an 800 px
		// display that is about 70 px down to 10 px.
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY", moveToOffset, moveFromOffset);
		oa.setDuration(500);
		oa.start();
	}

	/**
	 * A 10 ms move to moveToOffset places the header at the collapsed position that matches the
	 * initial week-strip mode.
	 */
	public void firstTime() {
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY", moveToOffset - 1, moveToOffset);
		oa.setDuration(10);
		oa.start();
	}

	public void animateShrink() {
		// The reverse of animateExpand: from moveFromOffset back to moveToOffset in 500 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY", moveFromOffset, moveToOffset);
		oa.setDuration(500);
		oa.start();
	}

	/**
	 * Returns the loaded, reset animation after clearing any animation on linearList. It returns
	 * null if the resource did not load or linearList is not yet bound.
	 */
	private Animation getAnimationFromBottom() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_from_bottom_view);
		if (animation != null) {
			animation.reset();
			if (linearList != null) {
				linearList.clearAnimation();
				return animation;
			}
		}
		return null;

	}

	private Animation getAnimationToBottom() {

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_to_bottom_view);
		if (animation != null) {
			animation.reset();
			if (linearList != null) {
				linearList.clearAnimation();
				return animation;
			}
		}
		return null;

	}

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {

		selctedDay = day;
		setDayDate(day);
		if (IConstants._DEBUG)
			Log.e("selected date", selctedDay.getDay() + "");

	}

	@Override
	public void onDayClicked(Day d) {
		selctedDay = d;
		setDayDate(d);
	}

	/**
	 * Callers must assign selctedDay before calling, because the event reload compares selctedDay,
	 * not d, with previousDay. The Day month is used as a 0-based Calendar month, which is why one
	 * is added for SimpleDate. The weekday name comes from "EEEE" in the default locale.
	 */
	private void setDayDate(Day d) {
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		c.set(d.getYear(), d.getMonth(), d.getDay());
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
		String weekDay = dayFormat.format(c.getTime());
		tvDay.setText(weekDay);

		// if first time calling selected or refreshing
		if (previousDay == null || !selctedDay.isEqual(previousDay))
			selctedDay.retrieveEvents(getActivity(), this);

		// The Hijri conversion works on a 1-based Gregorian month, and so does the returned Hijri
		// month.
		SimpleDate gregToday = new SimpleDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
		// Two-digit day, so Hijri day 5 shows as "05".
		tvDate.setText(String.format("%02d", hijriToday.getDay()));
		int monthIndex = 0;
		// Maps Hijri months 1 to 12 onto array slots 0 to 11. For example, month 9 gives slot 8,
		// and a month of 0 or less falls back to slot 0.
		if (hijriToday.getMonth() - 1 >= 0)
			monthIndex = hijriToday.getMonth() - 1;
		tvMonth.setText("" + HijriCalendarAdapter.islamicMonths[(monthIndex % 12)]);
		tvYear.setText(hijriToday.getYear() + "H");
		previousDay = selctedDay;

	}

	@Override
	public void onMonthChanged(Calendar calendar, String monthName, SimpleDate hijriToday) {
		int monthIndex = 0;
		if (hijriToday.getMonth() - 1 >= 0)
			monthIndex = hijriToday.getMonth() - 1;
		tvMonth.setText("" + HijriCalendarAdapter.islamicMonths[(monthIndex % 12)]);
		tvYear.setText(hijriToday.getYear() + "H");

	}

	@Override
	public void eventRetrieved(ArrayList<Event> events) {
		if (IConstants._DEBUG)
			Log.e("event size", events.size() + "");
		mAdapter.setEvents(events);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads events for the current day without the previousDay check in setDayDate.
	 */
	public void refresh() {
		if (IConstants._DEBUG)
			Log.e("refresh called", selctedDay.toString() + "");
		selctedDay.retrieveEvents(getActivity(), this);
	}

	@Override
	public void onMonthChange(String monthName, String year) {
		tvMonth.setText(monthName);
		tvYear.setText(year);
	}

}
