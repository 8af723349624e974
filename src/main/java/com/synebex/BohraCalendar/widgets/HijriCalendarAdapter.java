/*
 * Builds the cells of a month grid for one Hijri month and binds each cell's view. refreshDays
 * takes a Hijri date and moves the shared Gregorian calendar to the first of that Hijri month to
 * find its weekday. populateHijriMonths then fills dayList and islamicDayList with the last days
 * of the previous Hijri month, every day of the month, and the first days of the next until the
 * count is a multiple of seven. getView, through getCustomView, reads both lists at the same
 * position: the Gregorian Day drives the today, selection and marker checks, and the Hijri date
 * supplies the number shown and the out-of-month colour.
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
import com.synebex.BohraCalendar.model.SimpleDate;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.GregIslamicUtils;
import com.synebex.BohraCalendar.utils.IConstants;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month grid for one Hijri month, laid out Sunday first in rows of seven. Index i of dayList (the
 * Gregorian Day) and index i of islamicDayList (the Hijri date shown) describe the same cell, so
 * both lists are always cleared and filled together.
 */
public class HijriCalendarAdapter extends BaseAdapter {

	/**
	 * Holds the views found in one inflated day_view so a recycled row skips the findViewById
	 * calls; it is stored as the row's tag.
	 */
	static class ViewHolder{
		TextView dayTV;
		LinearLayout rl;
		LinearLayout linMarker;
		FrameLayout today;
	}
	
	/**
	 * When false, getCustomView never asks CalendarUtils for markers and keeps the marker strip
	 * invisible.
	 */
	boolean hasMarker;
	/**
	 * Gregorian month names indexed by the zero-based Calendar month; WeekView reads this array
	 * directly.
	 */
	public static String[] _months = {"January", "February", "March", "April",
		"May", "June", "July", "August", "September", "October", "November",
		"December"};
	/**
	 * Hijri month names indexed by Hijri month minus one, so month 9 gives index 8; WeekView and
	 * the index from getMonth both use it this way.
	 */
	public static String[] islamicMonths ={ "Muharram al-Haraam", "Safar al-Muzaffar", "Rabi al-Awwal", "Rabi al-Aakhar", "Jumada al-Ula", "Jumada al-Ukhra", "Rajab al-Asab", "Shaban al-Karim", 
		"Ramadan al-Moazzam", "Shawwal al-Mukarram", "Zilqad al-Haraam", "Zilhaj al-Haraam"  
	};
	int mYear;
	private ArrayList<Day> dayList=new ArrayList<Day>();
	private ArrayList<SimpleDate> islamicDayList=new ArrayList<SimpleDate>();
	private LayoutInflater vi;
	private Context context;
	/**
	 * Running count of cells added by populateHijriMonths; it is reset there first because the
	 * padding loop stops when the count reaches a multiple of seven.
	 */
	int mDaysShown=0;
	/**
	 * This is the caller's calendar object itself; refreshDays moves it to the Gregorian date of
	 * the first of the shown Hijri month.
	 */
	private GregorianCalendar cal;
	/**
	 * Taken once when the adapter is built and compared against each cell to mark today, so it
	 * does not move on by itself later.
	 */
	private GregorianCalendar mCalendarToday;
	/**
	 * Zero-based Hijri month of the grid, set by populateHijriMonths.
	 */
	private int monthIndex=0;
	
	
	public HijriCalendarAdapter(Context context,GregorianCalendar cal,boolean hasMarker)
	{
		vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cal=cal;
		this.context=context;
		this.hasMarker=hasMarker;
		mCalendarToday=(GregorianCalendar) GregorianCalendar.getInstance();
		// SimpleDate months are one-based, so Calendar's zero-based MONTH gets one added.
		SimpleDate gregToday =new SimpleDate(mCalendarToday.get(GregorianCalendar.YEAR), mCalendarToday.get(GregorianCalendar.MONTH) +1, mCalendarToday.get(GregorianCalendar.DATE));
		SimpleDate hijriToday=GregIslamicUtils.GregToIslamic(gregToday);
		
		// Fills both lists in the constructor, so getCount and getItem work before any refresh.
		refreshDays(hijriToday);
		
	}

	@Override
	public int getCount() {
        // Every cell is shown: whole weeks, so 6 leading cells plus 30 days is 36, padded to 42.
        return  dayList.size();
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
	 * Returns the adapter's own list rather than a copy; refreshDays clears and refills it, so a
	 * held reference sees later months.
	 */
	public ArrayList<Day> days(){
		return dayList;
	}

	/**
	 * Zero-based, so it can index islamicMonths directly.
	 */
	public int getMonth() {
        return monthIndex;
    }
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		View v=convertView;
		TextView dayTV;
		RelativeLayout rl;
		Day day;
		// With an inflater present, getCustomView does all the binding and reuses convertView.
		if(vi!=null){
			v=getCustomView(position, convertView, parent);
		}else{
			
		
		v = vi.inflate(R.layout.day_view, null);
		FrameLayout today=(FrameLayout) v.findViewById(R.id.today_frame);
		Day d=dayList.get(position);
		if(d.getYear()==mCalendarToday.get(GregorianCalendar.YEAR) && d.getMonth()== mCalendarToday.get(GregorianCalendar.MONTH) && d.getDay()==mCalendarToday.get(GregorianCalendar.DATE)){
			today.setVisibility(View.VISIBLE);
		}else {
			today.setVisibility(View.GONE);
		}
		  dayTV=(TextView) v.findViewById(R.id.textView1);
		  rl=(RelativeLayout) v.findViewById(R.id.rl);		
		
		  FontFactory.setHelvetiacRegular(dayTV);
		  dayTV.setVisibility(View.VISIBLE);
		  rl.setVisibility(View.VISIBLE);
		
		 day=dayList.get(position);
		if(today.getVisibility()!=View.VISIBLE && !day.isSelected)
		{
			dayTV.setTextColor(context.getResources().getColor(R.color.date_number_text_color));
			dayTV.setBackgroundResource(R.drawable.date_number_background);
		}else
        {
        	  //setting white color when a date is anable or disabled 
        	  dayTV.setTextColor(Color.WHITE);
        
			if(day.isSelected )
				dayTV.setBackgroundColor(context.getResources().getColor(R.color.transparent));
  
		
		  
        }
		
		//check is current month and white text for no current month
        SimpleDate islamic =islamicDayList.get(position);
	    if(!islamic.isThismonth){
	    	 dayTV.setTextColor(Color.WHITE);
	    }
		
		
		if(day.getDay() == 0) {
			rl.setVisibility(View.GONE);
	    }
	    else {
	    	dayTV.setVisibility(View.VISIBLE);
	    	dayTV.setText(String.valueOf(islamic.getDay()));
	    	
	    }
		}
		return v;
	}

	private View getCustomView(int position,View convertView,ViewGroup parent){
		View row = convertView;
		ViewHolder holder;
		Day day;
		// A fresh row is inflated and its views cached in a ViewHolder tag. A recycled row reuses
		// the cached views, so every view below is set again on each call to clear the previous
		// day's state.
		if(row==null){
			row = vi.inflate(R.layout.day_view, null);
			holder=new ViewHolder();
			holder.dayTV = (TextView) row.findViewById(R.id.textView1);
			holder.rl = (LinearLayout) row.findViewById(R.id.rl);
			holder.today=(FrameLayout) row.findViewById(R.id.today_frame);
			holder.linMarker=(LinearLayout) row.findViewById(R.id.linMarker);
			row.setTag(holder);
		}
		else{
			holder=(ViewHolder) row.getTag();
		}
		
		Day d=dayList.get(position);
		// Day keeps a zero-based month like Calendar.MONTH, so the three fields compare directly.
		if(d.getYear()==mCalendarToday.get(GregorianCalendar.YEAR) 
		   && d.getMonth()== mCalendarToday.get(GregorianCalendar.MONTH) 
		   && d.getDay()==mCalendarToday.get(GregorianCalendar.DATE)){
			
			holder.today.setVisibility(View.VISIBLE);
		}else {
			holder.today.setVisibility(View.GONE);
		}
	
		FontFactory.setHelvetiacRegular(holder.dayTV);
		holder.dayTV.setVisibility(View.VISIBLE);
		// Made visible again because a recycled row may have been hidden for a zero day.
		holder.rl.setVisibility(View.VISIBLE);
		
		day=dayList.get(position);
		
		// Markers are looked up for the cell on every bind; INVISIBLE keeps the strip's space, so
		// cells with and without markers keep the same height.
		if(hasMarker)
		{
			 List<Integer> markers =CalendarUtils.getMarkers(context, day);
			 if(markers.size()>0){
				 setMarkers(markers,holder.linMarker);
			 }
			 else holder.linMarker.setVisibility(View.INVISIBLE);
		}else{
			holder.linMarker.setVisibility(View.INVISIBLE);
		}
		
		// Plain cells get the normal colour and background. Today or a selected day gets white
		// text, and the selected drawable wins when a day is both.
		if(holder.today.getVisibility()!=View.VISIBLE && !day.isSelected)
		{
			 holder.dayTV.setTextColor(context.getResources().getColor(R.color.date_number_text_color));
			 holder.dayTV.setBackgroundResource(R.drawable.date_number_background);
		}else
        {
        	  holder.dayTV.setTextColor(Color.WHITE);
			if(day.isSelected ){
				holder.dayTV.setBackgroundResource(R.drawable.day_selected);
			}else holder.dayTV.setBackgroundResource(R.drawable.today);
			
        }
	
		 //check is current month and white text for no current month
        SimpleDate islamic =islamicDayList.get(position);
	    // Runs after the branch above, so a cell outside the Hijri month is white even when it is
	    // today or selected.
	    if(!islamic.isThismonth){
	    	 holder.dayTV.setTextColor(Color.WHITE);
	    }
		
		// A day of 0 hides the whole cell; otherwise the number shown is the Hijri day, not the
		// Gregorian one.
		if(day.getDay() == 0) {
			holder.rl.setVisibility(View.GONE);
	    }
	    else {
	    	holder.dayTV.setVisibility(View.VISIBLE);
	    	holder.dayTV.setText(String.valueOf(islamic.getDay()));
	    	
	    }
		
		
		return row;
	}
	
	private void setMarkers(List<Integer> markers,LinearLayout linMarker){
		// All markers are hidden first because a recycled row may still show another day's
		// markers. Each Event.COLOR_* value shows the child at that index; other values show
		// nothing.
		linMarker.setVisibility(LinearLayout.VISIBLE);
		for(int j=0;j<linMarker.getChildCount();j++){
			linMarker.getChildAt(j).setVisibility(View.GONE);
		}
		// linMarker needs at least five children in family, friends, Islam, personal, others
		// order; a colour that repeats in the list just shows the same child again.
		for(int i=0;i<markers.size();i++)
		{
			int color = markers.get(i);
			if(color == Event.COLOR_FAMILY) linMarker.getChildAt(0).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_FRIENDS) linMarker.getChildAt(1).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_ISLAM) linMarker.getChildAt(2).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_PERSONAL) linMarker.getChildAt(3).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_OTHERS) linMarker.getChildAt(4).setVisibility(View.VISIBLE);	
		}
	}
	//need to regfresh day with gregorian 
	public void refreshDays(SimpleDate hijriDate){
		// Only the year and month of hijriDate are used; the day is forced to 1 to find the
		// weekday the month starts on.
		SimpleDate islamicDay=new SimpleDate(hijriDate.getYear(),hijriDate.getMonth(),1);
		SimpleDate gregDay=GregIslamicUtils.IslamicToGreg(islamicDay);
		// SimpleDate months are one-based and Calendar's are zero-based, hence the minus one; this
		// changes the caller's calendar.
		cal.set(gregDay.getYear(), gregDay.getMonth()-1, gregDay.getDay());
		if(dayList!=null) populateHijriMonths(hijriDate);
	}	
  
	
	private void populateHijriMonths(SimpleDate hijriToday) {
		mDaysShown = 0;
		 dayList.clear();
		 mYear = cal.get(GregorianCalendar.YEAR);
		 int mMonth = cal.get(GregorianCalendar.MONTH);
		 if(IConstants._DEBUG)
		 {
			 Log.e("calender refresed", "date:"+cal.get(GregorianCalendar.DAY_OF_MONTH)+",year:"+mYear+",month"+mMonth);
		 }
		// Column of the first of the month, Sunday 0 through Saturday 6, which is also the number
		// of previous-month cells that lead the grid.
		int firstDay =getDay( cal.get(GregorianCalendar.DAY_OF_WEEK));
		
		 int islamicMonth=hijriToday.getMonth();
		 int islamicYear=hijriToday.getYear();
		 monthIndex=islamicMonth-1;
		 // The size fetched here, for index islamicMonth-1, sets where the leading run starts:
		 // prevDay is size minus firstDay plus one, so with 30 and firstDay 3 the leading cells
		 // are days 28, 29 and 30.
		 int daysInIslamicMonth=GregIslamicUtils.getMonthSize(islamicMonth-1, islamicYear);
		//getting prev month days
		int prevDay =daysInIslamicMonth-firstDay+1; 
		islamicDayList.clear();
		for(int i=0; i < firstDay;i++){
			
			
			// For month 1 the leading days belong to month 12 of the previous Hijri year. Leading
			// cells keep isThismonth unset, so they draw in white.
			SimpleDate islamicPrevDay=new SimpleDate(islamicMonth -1 >=1 ? islamicYear : islamicYear-1,islamicMonth -1 >=1 ? islamicMonth -1 : 12, prevDay+i );
			SimpleDate gregPrevDay= GregIslamicUtils.IslamicToGreg(islamicPrevDay);
			// SimpleDate's one-based Gregorian month becomes Day's zero-based month.
			Day d =new Day(gregPrevDay.getDay(), gregPrevDay.getYear(), gregPrevDay.getMonth() - 1);
			
			islamicDayList.add( islamicPrevDay);
			dayList.add(d);
			mDaysShown++;
		}
		
			
		// The month's own length, fetched with islamicMonth this time.
		daysInIslamicMonth=GregIslamicUtils.getMonthSize(islamicMonth, islamicYear);
		for(int i=1;i<= daysInIslamicMonth;i++){
			SimpleDate islamicDay=new SimpleDate(islamicYear,islamicMonth, i);
			SimpleDate gregDay= GregIslamicUtils.IslamicToGreg(islamicDay);
			Day d=new Day(gregDay.getDay(), gregDay.getYear(), gregDay.getMonth() - 1);
			// Only these cells count as the shown month.
			islamicDay.isThismonth = true;
			islamicDayList.add(islamicDay);
			dayList.add(d);
			mDaysShown++;
		}
		int mDaysNextMonth=1;
		// Pads with the next Hijri month's days, wrapping month 12 to month 1 of the next year,
		// until the rows are whole weeks: 3 leading cells plus 30 days is 33, so days 1 and 2 are
		// added to make 35. A count already at a multiple of seven adds none.
		while(mDaysShown % 7 !=0){
			SimpleDate  islamicDay=new SimpleDate(islamicMonth + 1 > 12 ? islamicYear +1: islamicYear, islamicMonth + 1 > 12 ? 1: islamicMonth + 1,mDaysNextMonth);
			SimpleDate gregDay= GregIslamicUtils.IslamicToGreg(islamicDay);
			Day d = new Day(gregDay.getDay(), gregDay.getYear(), gregDay.getMonth() - 1);
			islamicDayList.add(islamicDay);
			dayList.add(d);
			mDaysShown++;
			mDaysNextMonth++;
			 
		}
		if(IConstants._DEBUG) Log.e("day loength", ""+dayList.size());
		
		if(IConstants._DEBUG){
			for (int i = 0; i < dayList.size(); i++) {
				Log.e("greg",dayList.get(i).toString());
				Log.e("islamic",islamicDayList.get(i).toString());
			}
		}
		
	}
	
	/**
	 * Turns a Calendar weekday into a Sunday-first column; SUNDAY has no case and keeps the
	 * initial 0, and WEDNESDAY, for example, gives 3.
	 */
	private  int getDay(int day){
		int returnVal=0;
		switch(day)
		{
		
		case GregorianCalendar.MONDAY: returnVal=1;break;
		case GregorianCalendar.TUESDAY: returnVal=2;break;
		case GregorianCalendar.WEDNESDAY: returnVal=3;break;
		case GregorianCalendar.THURSDAY: returnVal=4;break;
		case GregorianCalendar.FRIDAY: returnVal=5;break;
		case GregorianCalendar.SATURDAY: returnVal=6;break;	
		}
		return returnVal;
	}
}
