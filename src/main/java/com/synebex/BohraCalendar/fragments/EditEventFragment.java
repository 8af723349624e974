/*
 * Edits one stored calendar event. onCreateView loads the event named by the reference id in the
 * arguments, seeds the start date fields and selectedDay from its start time, builds the form and
 * then fills it. Tapping the date opens a Gregorian or Hijri picker fragment, chosen by the
 * calendar-type spinner; updateDay replaces the stored date and redisplays it. Done validates the
 * name and runs SaveAsync, which writes in the background and then refreshes the calendar and
 * event-list fragments found by tag before popping the back stack. startYear, startMonth,
 * startDay, selectedDay, dateString and event are shared by all of these steps.
 */
package com.synebex.BohraCalendar.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditEventFragment extends Fragment implements OnClickListener {
	private EditText _etEventName;
	private TextView tvSelectedDate;
	private RelativeLayout _relDate;
	private Spinner _spinnerCalendarType;
	private Spinner _spinnerType;
	private Spinner _spinnerEventAlert;
	private Spinner _spinnerRecurrenceType;
	private LinearLayout _linCancel;
	private LinearLayout _linDone;
	private String dateString = "";
	/**
	 * These default to today as of when the fragment object is built; startMonth is 0-based, as
	 * Calendar gives it.
	 */
	private Calendar c = Calendar.getInstance();
	private int startYear = c.get(Calendar.YEAR);
	private int startMonth = c.get(Calendar.MONTH);
	private int startDay = c.get(Calendar.DAY_OF_MONTH);
	private Event event;
	private Day selectedDay;
	/**
	 * Position of the event in the event list, passed back to EventListFragment.refresh after a
	 * single-event save; it stays 0 when the KEY_POS argument is absent.
	 */
	private int index = 0;
	private View _mainmenuButton;
	private AppScreenManager _screenManager;
	private ProgressDialog mProgressDialog;

	public static String KEY_EVENT_REF_ID = "event_ref";
	public static String KEY_POS = "index";

	/**
	 * Hides the keyboard when the finger lifts, and returns false so the spinner still handles the
	 * touch and opens its list.
	 */
	private OnTouchListener spinnerOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				UIUtils.hideVirtualKeyboard(getActivity());
			}
			return false;
		}
	};

	/**
	 * getChildAt(0) is the view showing the current choice; it can be null before layout, hence
	 * the check, and it is restyled white on transparent in Roboto Light.
	 */
	private OnItemSelectedListener spinnerSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			TextView tv = ((TextView) parent.getChildAt(0));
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

	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view named "EditEvent" to Google Analytics each time the fragment
		// starts.
		EasyTracker.getTracker().sendView("EditEvent");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_add_event, container,
				false);
		// The cast needs the host activity to be a MainActivity; it serves the main-menu button.
		_screenManager = (MainActivity) getActivity();
		if (getArguments() != null) {
			event = CalendarUtils.getEventByReferenceId(getActivity(),
					getArguments().getString(KEY_EVENT_REF_ID));
			final Calendar cal = Calendar.getInstance();
			// With no matching event the calendar keeps the current time, so the form starts on
			// today.
			if (event != null) {
				cal.setTimeInMillis(event.getStartInMillis());

			}
			// Day takes day, year and then month, the month being Calendar's 0-based value.
			selectedDay = new Day(cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

			startYear = selectedDay.getYear();
			startMonth = selectedDay.getMonth();
			startDay = selectedDay.getDay();
			if (getArguments().containsKey(KEY_POS)) {
				index = getArguments().getInt(KEY_POS, 0);
			}
		}
		initializeViews(rootView);

		// setValues needs the views that initializeViews has just looked up, so the order matters;
		// with no event the fields stay blank.
		if (event != null) {
			setValues();
		}
		_mainmenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_screenManager.showScreen(IConstants.EVENTS, IConstants.MAIN_MENU);
			}
		});
		((TextView) rootView.findViewById(R.id.textFragmentTitle))
				.setText("Edit Event");

		FontFactory.setRobotoRegular(rootView
				.findViewById(R.id.textFragmentTitle));
		return rootView;
	}

	private void setValues() {
		_etEventName.setText(event.getTitle());
		// The stored colour is used directly as the position in the type spinner.
		_spinnerType.setSelection(event.getColor());
		// The remainder keeps the position at 0 or 1, so any other stored value still selects one
		// of these two positions.
		_spinnerCalendarType.setSelection(event.getCalendarType() % 2);
		// The remainder keeps the position within the adapter, e.g. 4 entries and a stored
		// reminder type of 5 select position 1.
		_spinnerEventAlert.setSelection(event.getReminderType()
				% _spinnerEventAlert.getAdapter().getCount());
	}

	/**
	 * Updates the stored date and shows it in the selected calendar: the Gregorian yyyy-MM-dd form,
	 * e.g. 2013, month 0, day 5 gives "2013-01-05", or its Hijri form.
	 */
	public void updateDay(Day selctedDay) {
		this.selectedDay = selctedDay;
		startYear = selectedDay.getYear();
		startMonth = selectedDay.getMonth();
		startDay = selectedDay.getDay();
		// Position 0 is the Gregorian calendar; any other position shows the Hijri form of the
		// same stored Gregorian date.
		if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
			dateString = startYear + "-"
					+ String.format("%02d", startMonth + 1) + "-"
					+ String.format("%02d", startDay);
		} else {
			// SimpleDate takes a 1-based month, so a stored month of 0 becomes 1.
			SimpleDate gregToday = new SimpleDate(startYear, startMonth + 1, startDay);
			SimpleDate hijriToday = GregIslamicUtils.GregToIslamic(gregToday);
			dateString = Event.getHijriDate(hijriToday);
		}

		tvSelectedDate.setText(dateString);
	}

	private void initializeViews(View rootView) {
		_relDate = (RelativeLayout) rootView.findViewById(R.id.linearDate);
		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);
		_etEventName = (EditText) rootView.findViewById(R.id.etEventName);
		_spinnerCalendarType = (Spinner) rootView
				.findViewById(R.id.spinnerCalendarType);
		_spinnerEventAlert = (Spinner) rootView
				.findViewById(R.id.spinnerEventAlert);

		_spinnerType = (Spinner) rootView.findViewById(R.id.spinnerType);
		_spinnerRecurrenceType = (Spinner) rootView
				.findViewById(R.id.spinnerRecurrenceType);
		tvSelectedDate = (TextView) rootView.findViewById(R.id.tvDateSelected);
		// Recurrence and alert share the plain styling listener; the calendar-type spinner gets
		// its own listener below, which also redraws the date.
		_spinnerRecurrenceType.setOnItemSelectedListener(spinnerSelected);

		_spinnerEventAlert.setOnItemSelectedListener(spinnerSelected);
		_spinnerCalendarType.setOnTouchListener(spinnerOnTouch);
		_spinnerType.setOnTouchListener(spinnerOnTouch);
		_spinnerRecurrenceType.setOnTouchListener(spinnerOnTouch);
		_spinnerEventAlert.setOnTouchListener(spinnerOnTouch);
		// Changing the calendar type only changes how the date is shown: the stored Gregorian
		// startYear, startMonth and startDay are converted afresh each time, with the same logic
		// as updateDay.
		_spinnerCalendarType
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {

						if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
							dateString = startYear
									+ "-"
									+ String.format("%02d", startMonth + 1)
									+ "-" + String.format("%02d", startDay);
						} else {
							SimpleDate gregToday = new SimpleDate(startYear,
									startMonth + 1, startDay);
							SimpleDate hijriToday = GregIslamicUtils
									.GregToIslamic(gregToday);
							dateString = Event.getHijriDate(hijriToday);
						}
						tvSelectedDate.setText(dateString);

						TextView tv = ((TextView) parent.getChildAt(0));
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

		TypeSpinnerAdapter adapter = new TypeSpinnerAdapter(getActivity(),
				R.array.select_type);
		_spinnerType.setAdapter(adapter);
		_linCancel = (LinearLayout) rootView.findViewById(R.id.linCancel);
		_linDone = (LinearLayout) rootView.findViewById(R.id.linDone);

		FontFactory.setRobotoLight(rootView.findViewById(R.id.btnCancel));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.btnDone));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvAlertType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvCalType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvEventType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.etEventName));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvDateTitle));
		FontFactory.setRobotoLight(rootView
				.findViewById(R.id.tvEventRecurrenceType));
		FontFactory.setRobotoLight(rootView.findViewById(R.id.tvDateSelected));
		_relDate.setOnClickListener(this);

		_linCancel.setOnClickListener(this);
		_linDone.setOnClickListener(this);

		// The date is shown in Gregorian form first; the calendar-type listener rewrites it when a
		// selection is reported.
		dateString = startYear + "-" + String.format("%02d", startMonth + 1)
				+ "-" + String.format("%02d", startDay);

		tvSelectedDate.setText(dateString);
		checkAndDisableDate();
	}

	// Recurrence types above 5 lock the date, calendar type and alert. Without a stored event
	// there is nothing to save.
	private void checkAndDisableDate() {
		if (event == null) {
			_linDone.setEnabled(false);
			return;
		}
		// The stored recursion type is used directly as the recurrence spinner position.
		_spinnerRecurrenceType.setSelection(event.getRecursionType());

		// A recursion type of 6 or more, for example, leaves only the name, type and recurrence
		// editable.
		if (event.getRecursionType() > 5) {
			_relDate.setEnabled(false);
			_spinnerCalendarType.setEnabled(false);
			_spinnerEventAlert.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearDate:
			UIUtils.hideVirtualKeyboard(getActivity());
			if (_spinnerCalendarType.getSelectedItemPosition() == 0) {
				// The picker gets the stored Gregorian year, 0-based month and day under "year",
				// "month" and "date". It is added on top of activityFrame and recorded under
				// TAG_EDIT_EVENTS, so going back returns to this form.
				GregDatePickerFragment datepicker = new GregDatePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("year", startYear);
				bundle.putInt("month", startMonth);
				bundle.putInt("date", startDay);
				datepicker.setArguments(bundle);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.activityFrame, datepicker,
								IConstants.TAG_GREG_DATEPICKER)
						.addToBackStack(IConstants.TAG_EDIT_EVENTS).commit();

			} else {
				// The Hijri picker receives the same Gregorian values and keys as the Gregorian
				// one.
				HijriDatePickerFragment datepicker = new HijriDatePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("year", startYear);
				bundle.putInt("month", startMonth);
				bundle.putInt("date", startDay);
				datepicker.setArguments(bundle);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.activityFrame, datepicker,
								IConstants.TAG_HIJRI_DATEPICKER)
						.addToBackStack(IConstants.TAG_EDIT_EVENTS).commit();

			}

			break;
		case R.id.linCancel:
			UIUtils.hideVirtualKeyboard(getActivity());
			// Cancel leaves without writing anything.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.linDone:
			UIUtils.hideVirtualKeyboard(getActivity());
			// Checking before the task starts means an empty name never shows the saving dialog.
			if (!validateFields()) {
				Toast.makeText(getActivity(), "Enter Event Name First",
						Toast.LENGTH_SHORT).show();
				return;
			}

			new SaveAsync().execute();

			break;

		}
	}

	private void saveAndExit() {

		if (!validateFields()) {
			Toast.makeText(getActivity(), "Enter Event Name First",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			UIUtils.hideVirtualKeyboard(getActivity());
			if (event.getRecursionType() != Event.RECURSION_TYPE_NONE) {
				int Row = CalendarUtils.updateEvent(getActivity(), _etEventName
						.getText().toString(), selectedDay,
						_spinnerType.getSelectedItemPosition(),
						_spinnerEventAlert.getSelectedItemPosition(),
						_spinnerCalendarType.getSelectedItemPosition(),
						event.getEventId(),
						_spinnerRecurrenceType.getSelectedItemPosition(),
						event.getRefernceId());

				if (IConstants._DEBUG)
					Log.e("url", Row + " Update successfully");
			} else {
				int Row = CalendarUtils.updateEvents(getActivity(),
						_etEventName.getText().toString(), selectedDay,
						_spinnerType.getSelectedItemPosition(),
						_spinnerEventAlert.getSelectedItemPosition(),
						_spinnerCalendarType.getSelectedItemPosition(),
						event.getEventId(),
						_spinnerRecurrenceType.getSelectedItemPosition(),
						event.getRefernceId());

				if (IConstants._DEBUG)
					Log.e("url", Row + " Update successfully");
			}

			Fragment f = getActivity().getSupportFragmentManager()
					.findFragmentByTag(IConstants.TAG_GREGORIAN);
			if (f != null && f instanceof GregorianCalendarFragment) {
				((GregorianCalendarFragment) f).refresh();
			}

			f = getActivity().getSupportFragmentManager().findFragmentByTag(
					IConstants.TAG_HIJRI);
			if (f != null && f instanceof HijriCalendarFragment) {
				((HijriCalendarFragment) f).refresh();
			}

			f = getActivity().getSupportFragmentManager().findFragmentByTag(
					IConstants.TAG_EVENTS);
			if (f != null && f instanceof EventListFragment) {
				event = CalendarUtils.getEventByUniqueId(getActivity(),
						getArguments().getString(KEY_EVENT_REF_ID));

				List<Event> list = new ArrayList<Event>();
				list.add(event);
				((EventListFragment) f).refresh(index, list);
			}
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Only an empty field fails; a name made only of spaces passes.
	 */
	private boolean validateFields() {
		boolean isValid = false;
		if (_etEventName.getText() != null
				&& _etEventName.getText().length() > 0) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Writes the edit off the main thread, then refreshes the open calendar screens and the event
	 * list and closes this form.
	 */
	private class SaveAsync extends AsyncTask<Void, Void, Long> {

		/**
		 * Set only on the recurring branch; onPostExecute uses it to reload the whole series when
		 * more than one row was written.
		 */
		String referenceId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			UIUtils.hideVirtualKeyboard(getActivity());
			// The dialog is kept in the fragment field so that both onPostExecute and
			// onDestroyView can dismiss it.
			mProgressDialog = ProgressDialog.show(getActivity(), "Saving...",
					"Please wait", false);
		}

		@Override
		protected Long doInBackground(Void... params) {
			long Row;
			// A single updateEvent happens only when both the stored and the chosen recurrence are
			// none; every other combination goes through updateDeleteEvents, with selectedDay
			// passed for both of its date arguments.
			if (_spinnerRecurrenceType.getSelectedItemPosition() == Event.RECURSION_TYPE_NONE
					&& event.getRecursionType() == Event.RECURSION_TYPE_NONE) {

				Row = CalendarUtils.updateEvent(getActivity(), _etEventName
						.getText().toString(), selectedDay,
						_spinnerType.getSelectedItemPosition(),
						_spinnerEventAlert.getSelectedItemPosition(),
						_spinnerCalendarType.getSelectedItemPosition(),
						event.getEventId(),
						_spinnerRecurrenceType.getSelectedItemPosition(),
						event.getRefernceId());

				if (IConstants._DEBUG)
					Log.e("url", Row + " Update successfully");
			} else {

				Row = CalendarUtils.updateDeleteEvents(getActivity(),
						_etEventName.getText().toString(), selectedDay,
						selectedDay, _spinnerType.getSelectedItemPosition(),
						_spinnerEventAlert.getSelectedItemPosition(),
						_spinnerCalendarType.getSelectedItemPosition(),
						event.getEventId(),
						_spinnerRecurrenceType.getSelectedItemPosition(),
						event.getRefernceId());

				if (IConstants._DEBUG)
					Log.e("url", Row + " Update successfully");
				referenceId = event.getRefernceId();
			}

			// The returned row count decides in onPostExecute whether one event or the whole
			// series is reloaded.
			return Row;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// A screen left while saving is no longer in an activity: nothing to refresh or close.
			if (getActivity() == null) {
				return;
			}

			Fragment f = getActivity().getSupportFragmentManager()
					.findFragmentByTag(IConstants.TAG_GREGORIAN);
			if (f != null && f instanceof GregorianCalendarFragment) {
				((GregorianCalendarFragment) f).refresh();
			}

			f = getActivity().getSupportFragmentManager().findFragmentByTag(
					IConstants.TAG_HIJRI);
			if (f != null && f instanceof HijriCalendarFragment) {
				((HijriCalendarFragment) f).refresh();
			}

			f = getActivity().getSupportFragmentManager().findFragmentByTag(
					IConstants.TAG_EVENTS);
			if (f != null && f instanceof EventListFragment) {
				// A count of 0 or 1 reloads the one event and refreshes it at index. A larger
				// count, such as 3, reloads every event sharing referenceId and passes position -2
				// to refresh.
				if (result <= 1) {
					event = CalendarUtils.getEventByReferenceId(getActivity(),
							getArguments().getString(KEY_EVENT_REF_ID));

					List<Event> list = new ArrayList<Event>();
					list.add(event);
					((EventListFragment) f).refresh(index, list);
				} else {
					List<Event> events = CalendarUtils.getEventsByRefId(
							getActivity(), referenceId);
					((EventListFragment) f).refresh(-2, events);
				}
			}
			// Popping the back stack closes this form and returns to the screen beneath it.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

}
