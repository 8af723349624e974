/*
 * Shows a Gregorian calendar screen that switches between a week strip and a full month grid, with
 * a list of the selected day's events beneath. The fragment listens for day clicks and month
 * changes from both widgets and keeps the current selection in selctedDay. Each new selection
 * updates the header labels and asks the Day to load its events, which come back through
 * eventRetrieved into the list adapter. Switching views posts a Handler message (100 or 200) that
 * slides the list container and moves the main layout by translationY, while isAnimating blocks
 * toggles and list clicks until the slide ends. The selection is read from
 * MainActivity.selectedDay on creation and written back on destroy.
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
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.BohraWeekLayout;
import com.synebex.BohraCalendar.widgets.CalendarView;
import com.synebex.BohraCalendar.widgets.WeekView;
import com.synebex.BohraCalendar.widgets.anim.AnimationListenerImp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This is the gregorian calendar fragment.
 */
public class GregorianCalendarFragment extends Fragment implements View.OnClickListener,
		CalendarView.OnMonthChangeListener, CalendarView.OnDayClickListener, WeekView.OnWeekDayClickListener,
		Day.OnEventRetriveListener, WeekView.OnMonthChangeListerner {

	private BohraCalendarLayout calendarView;
	private BohraWeekLayout weekView;
	private ListView listEvents;
	private LinearLayout linearList, linMainView;
	private RelativeLayout relCalenderHeader;
	private ImageButton btnAddEvent;
	private TextView tvDate, tvDay, tvMonth;
	/**
	 * Placeholder until onCreateView replaces it with the display height in pixels.
	 */
	private int height = 800;
	/**
	 * translationY of the main layout in week (collapsed) mode. For example, a height of 800 gives
	 * 800 / 11.43 ≈ 70, which matches this default.
	 */
	private float moveToOffset = 70;
	/**
	 * translationY in month (expanded) mode, one seventh of moveToOffset. For example, 70 / 7 =
	 * 10.
	 */
	private float moveFromOffset = 10;
	private Button btnToday;
	private LinearLayout linDateView;
	/**
	 * Starts true because firstTime places the main layout at the collapsed week offset.
	 * toggleWeekView flips it as soon as a switch is queued, so it holds the mode being switched
	 * to.
	 */
	private boolean isWeekView = true;
	private ImageView imgArrow;
	private CalendarEventAdapter mAdapter;
	private Day selctedDay;
	private TextView tvYear;
	/**
	 * Set true when openWeekView or openCalendarView starts a slide, and cleared in that slide's
	 * onAnimationEnd.
	 */
	private boolean isAnimating = false;
	private View _mainmenuButton;
	private AppScreenManager _screenManager;

	// 100 opens the month view, 200 opens the week view.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				openCalendarView();
			} else if (msg.what == 200) {
				openWeekView();
			}

		};
	};
	/**
	 * The day for which events were last requested. setDayDate uses it to skip reloading when the
	 * same day is chosen again.
	 */
	private Day previousDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_greog_calender,
				container, false);

		// Assumes the host activity is MainActivity. Any other host makes this cast throw
		// ClassCastException.
		_screenManager = (MainActivity) getActivity();
		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);

		_mainmenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_screenManager.showScreen(IConstants.GREGORIAN_CAL, IConstants.MAIN_MENU);
			}
		});

		TextView tvTitle=((TextView) rootView.findViewById(R.id.textFragmentTitle));
		tvTitle.setText("Gregorian Calendar");
		FontFactory.setRobotoRegular(tvTitle);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The offsets below scale with this height, so the slide distance fits the screen.
		height = display.getHeight();
		moveToOffset = height / (float) 11.43;
		moveFromOffset = moveToOffset / 7;
		// Must run before the next lines, which use the weekView, calendarView and tvMonth
		// references bound there.
		initilizeViews(rootView);
		
		// setDayDate dereferences this value, so MainActivity.selectedDay must be set before the
		// fragment is created.
		this.selctedDay = MainActivity.selectedDay;
		weekView.getMainView().setSelectedDay(selctedDay);
		calendarView.getMainView().reset(selctedDay);
		calendarView.getAnotherView().reset(selctedDay);
		setDayDate(this.selctedDay);

		
		// This runs after setDayDate, so on creation the header shows the selected day's month.
		DateFormat df = new SimpleDateFormat("MMMM");
		// The Day month is passed straight in as the Calendar month field, so it follows
		// Calendar's zero-based months.
		String month = df.format(new GregorianCalendar(selctedDay.getYear(), selctedDay.getMonth(),
				selctedDay.getDay()).getTime());
		tvMonth.setText(month);

		rootView.findViewById(R.id.lin_expand).setOnClickListener(this);
		btnToday.setOnClickListener(this);

		// The empty view is added to the list's own parent so it is part of the layout and
		// setEmptyView can show it when the adapter has no rows.
		View emptyView = inflater.inflate(R.layout.events_empty_view,
				container, false);

		((ViewGroup) listEvents.getParent()).addView(emptyView);

		listEvents.setEmptyView(emptyView);
		mAdapter = new CalendarEventAdapter(this);
		listEvents.setAdapter(mAdapter);

		listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while the list container is sliding.
				if (isAnimating) {
					return;
				}

				Event e = mAdapter.getItem(position);
				// A null item or a calendar type of -1 marks a row that has no editable event, so
				// the tap does nothing.
				if (e == null || e.getCalendarType() == -1) {
					return;
				}
				EditEventFragment fragment = new EditEventFragment();
				Bundle args = new Bundle();
				args.putString(EditEventFragment.KEY_EVENT_REF_ID,
						e.getRefernceId());
				fragment.setArguments(args);
				// Adds the edit screen over activityFrame and puts it on the back stack, so Back
				// returns to this calendar.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_out_right)
						.add(R.id.activityFrame, fragment,
								IConstants.TAG_EDIT_EVENTS)
						.addToBackStack(IConstants.TAG_GREGORIAN).commit();
			}
		});
		return rootView;
	}

	private void initilizeViews(View rootView) {

		calendarView = (BohraCalendarLayout) rootView.findViewById(R.id.calendar);
		weekView = (BohraWeekLayout) rootView.findViewById(R.id.calendarWeek);
		listEvents = (ListView) rootView.findViewById(R.id.listEvents);
		linearList = (LinearLayout) rootView.findViewById(R.id.linearList);
		relCalenderHeader = (RelativeLayout) rootView
				.findViewById(R.id.relCalenderHeader);
		linMainView = (LinearLayout) rootView
				.findViewById(R.id.linCalendarMainView);
		tvDate = (TextView) rootView.findViewById(R.id.tvTodayDate);
		tvDay = (TextView) rootView.findViewById(R.id.tvToday);
		tvMonth = (TextView) rootView.findViewById(R.id.tvMonthName);
		btnToday = (Button) rootView.findViewById(R.id.btnToday);
		linDateView = (LinearLayout) rootView
				.findViewById(R.id.linearVariable);
		imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
		btnAddEvent = (ImageButton) rootView.findViewById(R.id.btnAddEvent);
		tvYear = (TextView) rootView.findViewById(R.id.tvCalendarYear);

		calendarView.getMainView().setOnDayClickListener(this);
		calendarView.getMainView().setOnMonthChangeListener(this);
		weekView.setOnDayClickListener(this);
		weekView.getMainView().registerOnMonthChangeListerner(this);

		btnAddEvent.setOnClickListener(this);
		calendarView.initializeCalendar();

		FontFactory.setRobotoLight(tvMonth);
		FontFactory.setRobotoLight(tvYear);
		FontFactory.setRobotoThin(tvDate);
		FontFactory.setRobotoLight(tvDay);
		FontFactory.setHelvetiacRegular(btnToday);
		// Places the main layout at the collapsed offset so the first layout matches isWeekView
		// being true.
		firstTime();
	}

	@Override
	public void onDestroy() {
		// Saving the selection here lets the next instance of this fragment reopen on the same
		// day.
		MainActivity.selectedDay = this.selctedDay;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnToday:
			// Every calendar widget moves to today, and the week view's selected day is then read
			// back, so the widgets decide which Day counts as today.
			calendarView.setToday();
			weekView.getMainView().setToday();
			weekView.getAnotherView().setToday();
			this.selctedDay = weekView.getMainView().getSelectedDay();
			setDayDate(this.selctedDay);
			break;
		case R.id.lin_expand:
			// A toggle during a slide would flip isWeekView while the other animation's listener
			// is still pending.
			if (isAnimating) {
				return;
			}
			toggleWeekView();
			break;
		case R.id.btnAddEvent:

			AddEventFragment fragment = new AddEventFragment();
			Bundle args = new Bundle();
			args.putSerializable("startDay", selctedDay);
			args.putInt("calendarType", 0);

			fragment.setArguments(args);

			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.activityFrame, fragment, IConstants.TAG_ADD_EVENTS)
					.addToBackStack(IConstants.TAG_GREGORIAN).commit();
			break;

		default:
			break;
		}

	}

	private void toggleWeekView() {

		// The message is handled on a later turn of the main loop, so the month pages are reset
		// before the slide begins. The down arrow is set inside openCalendarView.
		if (isWeekView) {
			mHandler.sendEmptyMessage(100);
			// Reset both month pages to the selected day.
			calendarView.getMainView().reset(this.selctedDay);
			calendarView.getAnotherView().reset(this.selctedDay);
		} else {
			mHandler.sendEmptyMessage(200);
			// setDayDate sees the same day as previousDay here, so only the labels refresh and no
			// events are reloaded.
			Day d = this.selctedDay;
			setDayDate(d);
			weekView.getMainView().setSelectedDay(this.selctedDay);
			imgArrow.setImageResource(R.drawable.up_arrow);
		}

		isWeekView = !isWeekView;

	}

	private void openWeekView() {
		isAnimating = true;
		// Raising the list container above the calendar widgets lets it slide up over the month
		// grid.
		listEvents.bringToFront();
		linearList.bringToFront();
		Animation animation = getAnimationFromBottom();

		animation.setAnimationListener(new AnimationListenerImp() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Showing the list at the start of the slide, and hiding the month grid only at
				// the end, keeps the grid visible beneath the moving list.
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
		// Runs alongside the slide, moving the main layout from the expanded offset to the
		// collapsed one over 500 ms.
		animateShrink();
		scaleUpText(tvDate, tvDay);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("GreogorianCalendar");
	}

	/**
	 * Shows the calendar view.
	 */
	private void openCalendarView() {
		isAnimating = true;
		imgArrow.setImageResource(R.drawable.down_arrow);
		calendarView.setVisibility(View.VISIBLE);
		Animation animation = getAnimationToBottom();
		animation.setAnimationListener(new AnimationListenerImp() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The week strip is hidden at once. The list stays visible until the slide ends,
				// and only then is the month grid brought to the front.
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
	 * Both scale helpers animate linDateView, the container of the date and day labels. Their two
	 * arguments serve only as a null guard.
	 */
	private void scaleDownText(View dateView, View dayView) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.text_scale_down_view);
		if (animation != null) {
			animation.reset();

			if (dateView == null || dayView == null) {
				return;
			}
			linDateView.clearAnimation();
			linDateView.startAnimation(animation);

		}
	}

	private void scaleUpText(View dateView, View dayView) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.text_scale_up_view);
		if (animation != null) {
			animation.reset();

			if (dateView == null || dayView == null) {
				return;
			}
			linDateView.clearAnimation();
			linDateView.startAnimation(animation);

		}
	}

	/**
	 * Moves the main view to its expanded position.
	 */
	public void animateExpand() {
		// Moves the main layout from the collapsed offset to the expanded one. With a height of
		// 800, that is roughly 70 to 10 pixels over 500 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY",
				moveToOffset, moveFromOffset);
		oa.setDuration(500);
		oa.start();
	}

	public void firstTime() {
		// A 10 ms move of one pixel that in effect snaps the layout to the collapsed offset
		// without a visible slide.
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY",
				moveToOffset - 1, moveToOffset);
		oa.setDuration(10);
		oa.start();
	}

	/**
	 * Moves the main view to its collapsed position.
	 */
	public void animateShrink() {
		ObjectAnimator oa = ObjectAnimator.ofFloat(linMainView, "translationY",
				moveFromOffset, moveToOffset);
		oa.setDuration(500);
		oa.start();
	}

	/**
	 * Returns null if the animation resource fails to load or linearList is not yet bound.
	 * Otherwise it clears any running animation on the list so the new one starts from its first
	 * frame.
	 */
	private Animation getAnimationFromBottom() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_from_bottom_view);
		if (animation != null) {
			animation.reset();

			if (linearList == null) {
				return null;
			}
			linearList.clearAnimation();
			return animation;
		}
		return null;
	}

	private Animation getAnimationToBottom() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_to_bottom_view);
		if (animation != null) {
			animation.reset();

			if (linearList == null) {
				return null;
			}
			linearList.clearAnimation();
			return animation;
		}
		return null;
	}

	/**
	 * Called by the month grid when a day is clicked.
	 */
	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position,
			long id, Day day) {

		this.selctedDay = day;
		setDayDate(day);
	}

	/**
	 * Called by the week strip when a day is clicked.
	 */
	@Override
	public void onDayClicked(Day d) {
		this.selctedDay = d;
		setDayDate(d);
	}

	/**
	 * Sets the selected date for the display.
	 * 
	 * @param d
	 *            - The date.
	 */
	private void setDayDate(Day d) {
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar
				.getInstance();
		// Only the date fields change, and the time of day stays at the current time. The weekday
		// and month names follow the default locale.
		c.set(d.getYear(), d.getMonth(), d.getDay());
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
		String weekDay = dayFormat.format(c.getTime());
		tvDay.setText(weekDay);
		// Pads the day to two digits. For example, 5 shows as "05".
		tvDate.setText(String.format("%02d", d.getDay()));
		DateFormat df = new SimpleDateFormat("MMMM");
		String month = df.format(c.getTime());
		tvMonth.setText(month);
		tvYear.setText("" + d.getYear());
		// The check reads selctedDay rather than d, and every caller sets selctedDay to the same
		// day first. The first call always loads because previousDay is null, while choosing the
		// same day again skips the reload.
		if (previousDay == null || !this.selctedDay.isEqual(previousDay)) {
			this.selctedDay.retrieveEvents(getActivity(), this);
		}
		previousDay = this.selctedDay;
	}

	@Override
	public void onMonthChanged(Calendar calendar, String monthName,
			SimpleDate date) {

		// Paging the month grid only changes the header, and selctedDay stays as it is.
		tvMonth.setText(monthName);
		tvYear.setText(calendar.get(Calendar.YEAR) + "");

	}

	@Override
	public void eventRetrieved(ArrayList<Event> events) {
		if (IConstants._DEBUG) {
			Log.e("event size", events.size() + "");
		}
		// Replaces the list contents with the loaded events, then redraws the list.
		mAdapter.setEvents(events);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads events even when the day has not changed, because it bypasses the previousDay check
	 * in setDayDate. It also re-centres the week strip on the selected date.
	 */
	public void refresh() {
		if (IConstants._DEBUG) {
			Log.e("refresh called", selctedDay.toString() + "");
		}
		Day d = this.selctedDay;
		d.retrieveEvents(getActivity(), this);
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar
				.getInstance();
		c.set(d.getYear(), d.getMonth(), d.getDay());
		weekView.getMainView().initializeDate(c);
	}

	@Override
	public void onMonthChange(String monthName, String year) {
		tvMonth.setText(monthName);
		tvYear.setText(year);
	}

}
