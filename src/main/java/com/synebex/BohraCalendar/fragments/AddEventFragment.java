/*
 * A form screen for creating an event from a name, a date, a calendar kind, a type, an alert and a
 * recurrence choice. The chosen date is held in startYear, startMonth and startDay, with
 * selectedDay alongside. It starts as today, is replaced by the "startDay" argument when one is
 * given, and is replaced again whenever updateDay is called. Calendar kind position 0 shows the
 * date as yyyy-MM-dd; any other position shows the Hijri date converted from those Gregorian
 * fields. Done runs SaveAsync, which saves off the UI thread, refreshes the calendar and list
 * fragments it finds by tag, and pops the back stack.
 */
package com.synebex.BohraCalendar.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.fragments.adapter.TypeSpinnerAdapter;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Clicks on the date row, Cancel and Done all arrive at the single onClick switch below, keyed by
 * view id.
 */
public class AddEventFragment extends Fragment implements OnClickListener {

	private EditText _etEventName;
	private RelativeLayout _relDate;
	private View _mainmenuButton;
	private AppScreenManager _screenManager;
	private Spinner _spinnerCalendarType;
	private Spinner _spinnerEventAlert;
	private Spinner _spinnerType;
	private Spinner _spinnerRecurrenceType;
	private LinearLayout _linCancel;
	private LinearLayout _linDone;

	private TextView tvSelectedDate;

	/**
	 * Text for tvSelectedDate, rebuilt each time the date or the calendar kind changes.
	 */
	private String dateString = "";

	/**
	 * Read once when the fragment is built, so the default date is today. The month is zero-based
	 * as in Calendar, which is why every formatter adds 1.
	 */
	private Calendar c = Calendar.getInstance();
	private int startYear = c.get(Calendar.YEAR);
	private int startMonth = c.get(Calendar.MONTH);
	private int startDay = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * Saved as both the start and the end day of the new event.
	 */
	private Day selectedDay;
	/**
	 * Created by SaveAsync and dismissed either when the save finishes or when the view is
	 * destroyed, whichever happens first.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("AddEvent");
	}

	@Override
	public void onDestroyView() {
		// The saving dialog belongs to this screen's window, so it goes with the screen.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_add_event, container, false);

		// The host must be MainActivity, or this cast throws ClassCastException.
		_screenManager = ((MainActivity) getActivity());

		selectedDay = new Day(startDay, startYear, startMonth);

		// Any argument bundle must hold a Day under "startDay"; otherwise selectedDay becomes null
		// and the next line throws.
		if (getArguments() != null) {
			selectedDay = (Day) getArguments().getSerializable("startDay");
			startYear = selectedDay.getYear();
			startMonth = selectedDay.getMonth();
			startDay = selectedDay.getDay();
		}

		// Runs after the date fields are settled, because initializeViews formats them into the
		// date label.
		initializeViews(rootView);

		_mainmenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_screenManager.showScreen(IConstants.EVENTS, IConstants.MAIN_MENU);
			}
		});

		((TextView) rootView.findViewById(R.id.textFragmentTitle)).setText("Add Event");

		FontFactory.setRobotoRegular(rootView.findViewById(R.id.textFragmentTitle));

		return rootView;
	}

	private void initializeViews(View rootView) {

		_relDate = (RelativeLayout) rootView.findViewById(R.id.linearDate);

		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);

		_etEventName = (EditText) rootView.findViewById(R.id.etEventName);

		_spinnerCalendarType = (Spinner) rootView.findViewById(R.id.spinnerCalendarType);
		_spinnerEventAlert = (Spinner) rootView.findViewById(R.id.spinnerEventAlert);
		_spinnerType = (Spinner) rootView.findViewById(R.id.spinnerType);
		_spinnerRecurrenceType = (Spinner) rootView.findViewById(R.id.spinnerRecurrenceType);

		tvSelectedDate = (TextView) rootView.findViewById(R.id.tvDateSelected);
		
		_spinnerEventAlert.setOnItemSelectedListener(spinnerSelected);
		
		_spinnerRecurrenceType.setOnItemSelectedListener(spinnerSelected);

		_spinnerCalendarType.setOnTouchListener(spinnerOnTouch);
		_spinnerType.setOnTouchListener(spinnerOnTouch);
		_spinnerRecurrenceType.setOnTouchListener(spinnerOnTouch);
		_spinnerEventAlert.setOnTouchListener(spinnerOnTouch);
		
		_spinnerCalendarType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The label follows the calendar kind. For example, month index 2 and day 7 give
				// "-03-07" after the year for kind 0, while the Hijri branch first converts the
				// same Gregorian date using a one-based month.
				if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
					dateString = startYear + "-" + String.format("%02d", startMonth + 1) + "-"
							+ String.format("%02d", startDay);
				} else {
					SimpleDate gregToday = new SimpleDate(startYear, startMonth + 1, startDay);
					SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
					dateString = Event.getHijriDate(hijriToday);
				}

				tvSelectedDate.setText(dateString);


				// Child 0 is the view showing the current selection. Restyling it here keeps it
				// white on transparent after every change, and it is null before layout.
				TextView tv = (TextView) parent.getChildAt(0);
				if (tv != null) {
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundColor(Color.TRANSPARENT);
					FontFactory.setRobotoLight(tv);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		TypeSpinnerAdapter adapter = new TypeSpinnerAdapter(getActivity(), R.array.select_type);

		_spinnerType.setAdapter(adapter);
		
		// The default colour constant is used directly as a position in the type list.
		_spinnerType.setSelection(Event.DEFAULT_EVENT_COLOR);

		_linCancel = (LinearLayout) rootView.findViewById(R.id.linCancel);
		_linDone = (LinearLayout) rootView.findViewById(R.id.linDone);

		FontFactory.setRobotoLight(rootView.findViewById(R.id.btnCancel));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.btnDone));

		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvAlertType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvCalType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvEventType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.etEventName));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvDateTitle));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvDateSelected));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvEventRecurrenceType));

		// With the selection listener already attached, this choice is reported after layout. That
		// callback then replaces the Gregorian text set below with the Hijri text whenever the
		// kind isn't 0.
		if (null != getArguments() && getArguments().containsKey("calendarType")) {
			int type = getArguments().getInt("calendarType", 0);
			_spinnerCalendarType.setSelection(type);
		}
		_relDate.setOnClickListener(this);
		_linCancel.setOnClickListener(this);
		_linDone.setOnClickListener(this);

		dateString = startYear + "-" + String.format("%02d", startMonth + 1) + "-" + String.format("%02d", startDay);

		tvSelectedDate.setText(dateString);

		_etEventName.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only action id 255 is consumed, by hiding the keyboard; for any other action the
				// method returns false so default handling still runs.
				if (actionId == 255) {

					UIUtils.hideVirtualKeyboard(getActivity());
					handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Hides the keyboard when a spinner is tapped. It returns false so the spinner still opens its
	 * list.
	 */
	private OnTouchListener spinnerOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				UIUtils.hideVirtualKeyboard(getActivity());
			return false;
		}
	};

	/**
	 * Shared by the alert and recurrence spinners only to restyle the shown item, since their
	 * choices are read only at save time.
	 */
	private OnItemSelectedListener spinnerSelected = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			TextView tv = (TextView) parent.getChildAt(0);
			if (tv != null) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.TRANSPARENT);
				FontFactory.setRobotoLight(tv);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Replaces the chosen date from outside and redraws the label by the same rules as the
	 * calendar kind listener. It needs onCreateView to have run, because it reads the spinner and
	 * the label.
	 */
	public void updateDay(Day selctedDay) {

		selectedDay = selctedDay;
		startYear = selectedDay.getYear();
		startMonth = selectedDay.getMonth();
		startDay = selectedDay.getDay();

		if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
			dateString = startYear + "-" + String.format("%02d", startMonth + 1) + "-"
					+ String.format("%02d", startDay);
		} else {
			SimpleDate gregToday = new SimpleDate(startYear, startMonth + 1, startDay);
			SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
			dateString = Event.getHijriDate(hijriToday);
		}

		tvSelectedDate.setText(dateString);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linearDate:
			UIUtils.hideVirtualKeyboard(getActivity());
			// Both pickers receive the current Gregorian fields: the zero-based month under
			// "month" and the day under "date".
			if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
				GregDatePickerFragment datepicker = new GregDatePickerFragment();
				Bundle b = new Bundle();
				b.putInt("year", startYear);
				b.putInt("month", startMonth);
				b.putInt("date", startDay);
				datepicker.setArguments(b);

				// Using add rather than replace keeps this form alive beneath the picker. The back
				// stack entry lets Back return here with the entered values intact.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.activityFrame, datepicker, IConstants.TAG_GREG_DATEPICKER)
						.addToBackStack(IConstants.TAG_ADD_EVENTS).commit();
			} else {
				HijriDatePickerFragment datepicker = new HijriDatePickerFragment();

				Bundle b = new Bundle();
				b.putInt("year", startYear);
				b.putInt("month", startMonth);
				b.putInt("date", startDay);
				datepicker.setArguments(b);

				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.activityFrame, datepicker, IConstants.TAG_HIJRI_DATEPICKER)
						.addToBackStack(IConstants.TAG_ADD_EVENTS).commit();
			}
			break;
		case R.id.linCancel:
			UIUtils.hideVirtualKeyboard(getActivity());
			// Leaves the form without saving by popping the top back stack entry.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.linDone:
			// Only an empty name blocks saving; a name made only of spaces passes.
			if (!validateFields()) {
				Toast.makeText(getActivity(), "Enter Event Name First", Toast.LENGTH_SHORT).show();
			} else {
				new SaveAsync().execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the save in the background and does the UI work before and after it on the main thread.
	 */
	private class SaveAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			UIUtils.hideVirtualKeyboard(getActivity());
			// Hides the form behind a dialog while the save runs; onPostExecute and onDestroyView
			// both dismiss it.
			mProgressDialog = ProgressDialog.show(getActivity(), "Saving...", "Please wait", false);
		}

		@Override
		protected String doInBackground(Void... params) {

			// Widget values are read here on the background thread. The spinner choices are passed
			// as raw positions, and the returned id is later used to look up the saved events.
			String reId = CalendarUtils.addEvents(getActivity(), _etEventName.getText().toString(), selectedDay,
					selectedDay, _spinnerType.getSelectedItemPosition(), _spinnerEventAlert.getSelectedItemPosition(),
					_spinnerCalendarType.getSelectedItemPosition(), _spinnerRecurrenceType.getSelectedItemPosition());

			return reId;
		}

		@Override
		protected void onPostExecute(String reId) {
			super.onPostExecute(reId);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// A screen left while saving is no longer in an activity: nothing to refresh or close.
			if (getActivity() == null) {
				return;
			}

			// Each calendar fragment found by tag is refreshed so it shows the new event; tags
			// that aren't present are skipped.
			Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_GREGORIAN);
			if (f != null && f instanceof GregorianCalendarFragment) {
				((GregorianCalendarFragment) f).refresh();
			}

			Fragment f1 = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_HIJRI);

			if (f1 != null && f1 instanceof HijriCalendarFragment) {
				((HijriCalendarFragment) f1).refresh();
			}

			Fragment f2 = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_EVENTS);

			if (f2 != null && f2 instanceof EventListFragment) {
				// The event list receives only the events stored under the returned reference id.
				List<Event> events = CalendarUtils.getEventsByRefId(getActivity(), reId);
				((EventListFragment) f2).refresh(-1, events);
			}

			// Closes the form once the save and the refreshes are done.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@SuppressWarnings("unused")
	private void saveAndExit() {
		if (!validateFields()) {
			Toast.makeText(getActivity(), "Enter Event Name First", Toast.LENGTH_SHORT).show();
		} else {

			UIUtils.hideVirtualKeyboard(getActivity());
			String reId = CalendarUtils.addEvents(getActivity(), _etEventName.getText().toString(), selectedDay,
					selectedDay, _spinnerType.getSelectedItemPosition(), _spinnerEventAlert.getSelectedItemPosition(),
					_spinnerCalendarType.getSelectedItemPosition(), _spinnerRecurrenceType.getSelectedItemPosition());

			Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_GREGORIAN);
			if (f != null && f instanceof GregorianCalendarFragment) {
				((GregorianCalendarFragment) f).refresh();
			}

			Fragment f1 = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_HIJRI);

			if (f1 != null && f1 instanceof HijriCalendarFragment) {
				((HijriCalendarFragment) f1).refresh();
			}

			Fragment f2 = getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_EVENTS);

			if (f2 != null && f2 instanceof EventListFragment) {
				List<Event> events = CalendarUtils.getEventsByRefId(getActivity(), reId);
				((EventListFragment) f2).refresh(-1, events);
			}

			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Returns true only when the name field holds at least one character.
	 */
	private boolean validateFields() {
		boolean isValid = false;

		if (_etEventName.getText() != null && _etEventName.getText().length() > 0) {
			isValid = true;
		}

		return isValid;
	}
}
