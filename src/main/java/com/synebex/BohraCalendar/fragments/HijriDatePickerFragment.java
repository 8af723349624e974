/*
 * Lets the user pick a date on a month grid and hands it back to an add or edit event screen. When
 * arguments hold a Gregorian year, month and date, the grid and header start there; otherwise the
 * header shows today's Hijri month. Month paging updates the header through onMonthChanged. Done
 * reads the grid's selected day, passes it to any AddEventFragment or EditEventFragment found by
 * tag, then pops the back stack; Cancel only pops it.
 */
package com.synebex.BohraCalendar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.utils.UIUtils;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.CalendarView;
import com.synebex.BohraCalendar.widgets.HijriCalendarAdapter;

import java.util.Calendar;

public class HijriDatePickerFragment extends Fragment implements View.OnClickListener,
		CalendarView.OnMonthChangeListener, CalendarView.OnDayClickListener {

	private BohraCalendarLayout calendarView;
	private TextView tvMonth;
	/**
	 * Updated by day taps, but saveAndExit replaces it with the grid's own selection before use.
	 */
	private Day selctedDay;
	private TextView tvYear;
	private LinearLayout _linCancel;
	private LinearLayout _linDone;
	private AppScreenManager _screenManager;
	private View _mainmenuButton;
	private Button btnToday;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("HijriDatePicker");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hijri_datepicker, container, false);

		initializeView(rootView);
		if (getArguments() != null) {
			// Keys that are absent read as 0. The month is used as a 0-based Calendar month, and
			// the Day constructor takes day, year, month in that order.
			int startYear = getArguments().getInt("year");
			int startMonth = getArguments().getInt("month");
			int startDay = getArguments().getInt("date");
			selctedDay = new Day(startDay, startYear, startMonth);

			calendarView.getMainView().reset(selctedDay);
			calendarView.getAnotherView().reset(selctedDay);

			Calendar calendar = Calendar.getInstance();
			// The time is set to midnight so only the date feeds the Hijri conversion.
			calendar.set(startYear, startMonth, startDay, 0, 0);
			SimpleDate gregToday = new SimpleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE));
			SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
			int monthIndex = 0;
			if (hijriToday.getMonth() - 1 >= 0)
				monthIndex = hijriToday.getMonth() - 1;
			tvMonth.setText("" + HijriCalendarAdapter.islamicMonths[(monthIndex % 12)]);
			tvYear.setText(hijriToday.getYear() + "H");
		}
		_screenManager = (MainActivity) getActivity();
		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);
		_mainmenuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_screenManager.showScreen(IConstants.EVENTS, IConstants.MAIN_MENU);
					}
				});
		((TextView) rootView.findViewById(R.id.textFragmentTitle)).setText("Select Date");
		FontFactory.setRobotoRegular(rootView.findViewById(R.id.textFragmentTitle));
		return rootView;
	}

	private void initializeView(View rootView) {
		calendarView = (BohraCalendarLayout) rootView.findViewById(R.id.calendar);
		tvMonth = (TextView) rootView.findViewById(R.id.tvMonthName);
		btnToday = (Button) rootView.findViewById(R.id.btnToday);

		_linCancel = (LinearLayout) rootView.findViewById(R.id.linCancel);
		_linDone = (LinearLayout) rootView.findViewById(R.id.linDone);

		_linCancel.setOnClickListener(this);
		_linDone.setOnClickListener(this);

		tvYear = (TextView) rootView.findViewById(R.id.tvCalendarYear);

		// Fills the header with today's Hijri month and year; onCreateView overwrites it when
		// arguments name a start date.
		Calendar calendar = Calendar.getInstance();
		SimpleDate gregToday = new SimpleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE));
		SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
		// months are 1-based, the names array is 0-based
		int monthIndex = 0;
		if (hijriToday.getMonth() - 1 >= 0)
			monthIndex = hijriToday.getMonth() - 1;
		tvMonth.setText("" + HijriCalendarAdapter.islamicMonths[(monthIndex % 12)]);
		tvYear.setText(hijriToday.getYear() + "H");

		calendarView.getMainView().setOnDayClickListener(this);
		calendarView.getMainView().setOnMonthChangeListener(this);
		calendarView.initializeCalendar();

		FontFactory.setRobotoLight(tvMonth);
		FontFactory.setRobotoLight(tvYear);
		FontFactory.setHelvetiacRegular(btnToday);

		btnToday.setOnClickListener(this);
	}

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
		// Keeps the tapped day; the month grid also tracks its own selection, which is what Done
		// uses.
		selctedDay = day;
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linCancel:
			// The keyboard is hidden before leaving so it does not stay over the previous screen.
			UIUtils.hideVirtualKeyboard(getActivity());
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.linDone:
			saveAndExit();
			break;
		case R.id.btnToday:
			// Only moves the grid to today; Done then picks up the grid's selection.
			calendarView.setToday();
			break;

		default:
			break;
		}

	}

	/**
	 * The two lookups are independent, so if both an add and an edit screen are on the manager,
	 * both receive the day. Popping afterwards returns to whichever screen opened the picker.
	 */
	private void saveAndExit() {
		selctedDay = calendarView.getMainView().getSelectedDay();
		UIUtils.hideVirtualKeyboard(getActivity());
		Fragment addFragment = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_ADD_EVENTS);
		if (addFragment != null && addFragment instanceof AddEventFragment) {
			((AddEventFragment) addFragment).updateDay(selctedDay);
		}

		Fragment editFragment = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_EDIT_EVENTS);
		if (editFragment != null && editFragment instanceof EditEventFragment) {
			((EditEventFragment) editFragment).updateDay(selctedDay);
		}

		getActivity().getSupportFragmentManager().popBackStack();

	}

}
