/*
 * Lets the user pick a Gregorian day and hands it back to the add-event or edit-event screen.
 * onCreateView builds the views and, when arguments are given, resets both calendar views to the
 * year, month and date in them and shows that month and year. Day clicks and month changes come
 * only from the main calendar view and update the selected day and the header labels. Done reads
 * the main view's selected day, passes it to whichever add or edit fragment is found by tag, and
 * pops the back stack; Cancel pops it without passing anything.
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
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.utils.UIUtils;
import com.synebex.BohraCalendar.widgets.BohraCalendarLayout;
import com.synebex.BohraCalendar.widgets.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GregDatePickerFragment extends Fragment  implements
        View.OnClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnDayClickListener{

	private TextView tvMonth, tvYear ;
	private Button btnToday;
	private BohraCalendarLayout calendarView;
	private LinearLayout   _linCancel,_linDone;
	/**
	 * Set from the arguments or a day click, but saveAndExit always takes it again from the main
	 * view before using it.
	 */
	private Day selctedDay;
	private AppScreenManager _screenManager;
    private View             _mainmenuButton;
    
    
    @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("GregorianDatePicker");    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_greg_datepicker, container, false);

        initializeView(rootView);
        
        // Without arguments the month label keeps the current month set in initializeView, and the
        // year label is not set here.
        if(getArguments() != null){
        // Bundle.getInt returns 0 for a missing key, so an absent value becomes 0.
        int startYear = getArguments().getInt("year");
        int startMonth = getArguments().getInt("month");
        int startDay = getArguments().getInt("date");
        
        selctedDay = new Day(startDay,startYear,startMonth);
        
        calendarView.getMainView().reset(selctedDay);
        calendarView.getAnotherView().reset(selctedDay);
       
        Calendar calendar = Calendar.getInstance();
        // The month argument goes straight into Calendar.set, so it is zero-based: month 2 shows
        // "March".
        calendar.set(startYear, startMonth, startDay, 0, 0);
        // "MMMM" formats the full month name in the default locale.
        DateFormat df = new SimpleDateFormat("MMMM");
        String month_name = df.format(calendar.getTime());
        
        tvMonth.setText(month_name);
        tvYear.setText(startYear + "");
        
        
        }
        
        
        // The cast requires the host activity to be MainActivity.
        _screenManager = ((MainActivity)getActivity());
        
        _mainmenuButton = rootView.findViewById(R.id.calendar_menu);
        _mainmenuButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                _screenManager.showScreen(IConstants.EVENTS, IConstants.MAIN_MENU);                
            }
        });
        
        TextView textFragTitle = (TextView) rootView.findViewById(R.id.textFragmentTitle);
        textFragTitle.setText("Select Date");
        FontFactory.setRobotoRegular(rootView.findViewById(R.id.textFragmentTitle));
        
	    
	    
	    return rootView;
	}
	
	/**
	 * Looks up the views, wires the Cancel, Done and Today clicks, and sets the month label to the
	 * current month. Day-click and month-change listeners are registered only on the main view,
	 * before the calendar is initialized.
	 */
	private void initializeView(View view) {
		
		calendarView = (BohraCalendarLayout) view.findViewById(R.id.calendar);
		
		tvMonth = (TextView) view.findViewById(R.id.tvMonthName);
		btnToday = (Button)view.findViewById(R.id.btnToday);
		
		 _linCancel     = (LinearLayout) view.findViewById(R.id.linCancel);
		 _linDone   = (LinearLayout) view.findViewById(R.id.linDone);
		 
		 _linCancel.setOnClickListener(this);
		 _linDone.setOnClickListener(this);
		
		tvYear = (TextView) view.findViewById(R.id.tvCalendarYear);
		DateFormat df = new SimpleDateFormat("MMMM");
		String month_name = df.format(Calendar.getInstance().getTime());
		
		tvMonth.setText(month_name);
		calendarView.getMainView().setOnDayClickListener(this);
		calendarView.getMainView().setOnMonthChangeListener(this);
  	     calendarView.initializeCalendar();
  	     
  	   btnToday.setOnClickListener(this);
  	   FontFactory.setRobotoLight(tvMonth);
  	   FontFactory.setRobotoLight(tvYear);
  	   
	   FontFactory.setHelvetiacRegular(btnToday);
		
	}

	/** Called while a day is clicked in the main view */
	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id,
			Day day) {
		// Records the tapped day.
		selctedDay = day;
	}
	
	@Override
	public void onMonthChanged(Calendar calendar, String monthName, SimpleDate date) {
		// Keeps the header in step with the month shown after paging or a reset.
		tvMonth.setText(monthName);
		tvYear.setText(calendar.get(Calendar.YEAR) + "");
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId())
	    {
	    case R.id.linCancel:
	        // The keyboard is hidden before the back stack is popped.
	        UIUtils.hideVirtualKeyboard(getActivity());
	        this.getActivity().getSupportFragmentManager().popBackStack();
	        break;
	    case R.id.linDone:
	        saveAndExit();
	        break;
	    case R.id.btnToday:
	        // Today is handled entirely by the calendar layout.
	        calendarView.setToday();
	        break;
	    default:    
	        break;
	    }
	}

	/**
	 * Both tags are checked in turn, so if an add fragment and an edit fragment both exist, each
	 * receives the day. The instanceof checks keep a fragment of another type under either tag
	 * from being cast. Popping the back stack then returns to the previous screen.
	 */
	private void saveAndExit()
    {
       selctedDay = calendarView.getMainView().getSelectedDay();
	   UIUtils.hideVirtualKeyboard(getActivity());
  	   Fragment addFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_ADD_EVENTS);
       if(addFragment != null && (addFragment instanceof AddEventFragment)) {
           ((AddEventFragment)addFragment).updateDay(selctedDay);
           
       }
       Fragment editFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag(IConstants.TAG_EDIT_EVENTS);
       if(editFragment != null && (editFragment instanceof EditEventFragment)) {
           ((EditEventFragment)editFragment).updateDay(selctedDay);
       }
       this.getActivity().getSupportFragmentManager().popBackStack();
    }
	
}
