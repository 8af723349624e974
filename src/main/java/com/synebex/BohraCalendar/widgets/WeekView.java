/*
 * Shows one Sunday-to-Saturday week as seven tappable cells, numbered by Gregorian day or, in
 * Islamic mode, by Hijri day. initViews inflates the week_view layout, wires the cells and calls
 * setToday. setToday, setSelectedDay and changeWeek all end in initializeDate, which walks the
 * seven days from that week's Sunday and refills the weeks list, the markers, the highlight and
 * the texts. monthIndex, the month whose days draw black, is a zero-based Calendar month in
 * Gregorian mode and a one-based Hijri month in Islamic mode, and each of those callers sets it
 * before initializeDate reads it.
 */
package com.synebex.BohraCalendar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeekView extends LinearLayout {
	/**
	 * A clone of the date last passed to initializeDate, not the week's Sunday; changeWeek moves
	 * it by whole weeks.
	 */
	private GregorianCalendar calendar;
	OnWeekDayClickListener dayClickListener;
	OnMonthChangeListerner monthChangeListener;
	/**
	 * Day highlighted when it falls in the shown week; its month is zero-based.
	 */
	private Day selctedDay;
	/**
	 * The three id arrays are parallel: index 0 is Sunday's cell and index 6 Saturday's, matching
	 * positions in weeks.
	 */
	int[] textIds={R.id.tvWeek1,R.id.tvWeek2,R.id.tvWeek3,R.id.tvWeek4,R.id.tvWeek5,R.id.tvWeek6,R.id.tvWeek7};
	int[] linIds={R.id.linWeek1,R.id.linWeek2,R.id.linWeek3,R.id.linWeek4,R.id.linWeek5,R.id.linWeek6,R.id.linWeek7};
	int[] linMarkers={R.id.week_marker1,R.id.week_marker2,R.id.week_marker3,R.id.week_marker4,R.id.week_marker5,R.id.week_marker6,R.id.week_marker7};
	/**
	 * The seven Days of the shown week in column order; the click handler maps a cell to its Day
	 * by this index.
	 */
	private List<Day> weeks=new ArrayList<Day>();
	View linDateValues;
	private boolean isIslamicView=false;
	public interface OnWeekDayClickListener{
		  public void onDayClicked(Day day);
	   }
	public interface OnMonthChangeListerner{
		 public void onMonthChange(String monthName,String year);
	}
	 public WeekView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initViews(context, attrs, 0);
	    }
	 
	 public WeekView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs);
	        initViews(context, attrs, defStyle);
	    }
	 public WeekView(Context context, AttributeSet attrs,boolean isIslamic) {
	        super(context, attrs);
	        // Set before initViews so it is the default for the styled attribute and already
	        // applies to the first setToday.
	        this.isIslamicView=isIslamic;
	        initViews(context, attrs, 0);
	  }
	 /**
	  * Compared with each cell's month to decide black or white text.
	  */
	 int monthIndex=0;

	public void registerOnMonthChangeListerner(OnMonthChangeListerner listener){
		this.monthChangeListener=listener;
	}
	
	 public void setOnDayClickListener(OnWeekDayClickListener listener){
		 this.dayClickListener=listener;
	 }
	 
	 public Day getSelectedDay(){
		 return selctedDay;
	 }
	 
	 public void setSelectedDay(Day d){
		 this.selctedDay=d;
		 // Starts from now and then sets the date fields, so the time of day stays the current
		 // one; Day's month is zero-based like Calendar's.
		 GregorianCalendar c=(GregorianCalendar) GregorianCalendar.getInstance();
		 c.set(d.getYear(),d.getMonth(),d.getDay());
		 monthIndex=d.getMonth();
		 // In Islamic mode the month to match is the one-based Hijri month of that day.
		 if(isIslamicView){
			 SimpleDate gregDay=new SimpleDate(c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH)+1,c.get(GregorianCalendar.DATE));
			 SimpleDate hijriDay= GregIslamicUtils.GregToIslamic(gregDay);
			 monthIndex=hijriDay.getMonth() ;
		 }
		 
		 initializeDate(c);
	 }
	 
	  private void initViews(Context context, AttributeSet attrs, int defStyle) {
	        if (attrs != null) {
	            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeekView, defStyle, 0);
	            // The current field value is used when the attribute is absent.
	            isIslamicView=ta.getBoolean(R.styleable.WeekView_isIslamic, this.isIslamicView);
	            ta.recycle();
	        }
	 
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
	       // Inflated without a parent and then added to this layout, with its rl child stretched
	       // to fill it.
	       linDateValues = inflater.inflate(R.layout.week_view, null);
	       LinearLayout rel=(LinearLayout) linDateValues.findViewById(R.id.rl);
	       LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	       rel.setLayoutParams(layoutParams);
	       addView(linDateValues);
	      
	       // Each of the seven cells gets the shared click handler and the font on its text
	       // children.
	       for(int i=0;i<7;i++)
	       {   findViewById(linIds[i]).setOnClickListener(dateClicked);
	    	   setTypeface((LinearLayout)linDateValues.findViewById(linIds[i]));
	       }
	       
	       this.setBackgroundColor(getResources().getColor(R.color.calendar_bg_color));
	       // Needs linDateValues in place, since initializeDate writes into its cells.
	       setToday();
	       this.invalidate();
	   }
	  
	  //method to set font
	  private void setTypeface(LinearLayout v){
		   //set font
		   for(int i=0;i<v.getChildCount();i++){
		     View tv=v.getChildAt(i);
		     if( tv != null && tv instanceof TextView)
		         FontFactory.setHelvetiacRegular(tv);
		   }
	  }
	  
	  /**
	   * Clears the highlight from all seven cells before one is set again.
	   */
	  private void resetSelector(){
		   for(int i=0;i<linIds.length;i++)
		   {
			   linDateValues.findViewById(linIds[i]).setBackgroundResource(R.color.calendar_bg_color);;
		   }
	  }
	  
	  public void setToday(){
		  GregorianCalendar c=(GregorianCalendar) GregorianCalendar.getInstance();
		  int today=c.get(GregorianCalendar.DATE);
		  int month=c.get(GregorianCalendar.MONTH);
		  Day d=new Day(today, c.get(GregorianCalendar.YEAR),month);
		  
		  // Gregorian mode tracks the zero-based month; Islamic mode replaces it with the Hijri
		  // month below.
		  monthIndex =month;
		  if(isIslamicView){
			 SimpleDate gregDay=new SimpleDate(c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH)+1,c.get(GregorianCalendar.DATE));
			 SimpleDate hijriDay= GregIslamicUtils.GregToIslamic(gregDay);
			 monthIndex=hijriDay.getMonth() ;
		   }
		  
		  this.selctedDay=d;
		  initializeDate(c);
	  } 
	  
	  
	  public void initializeDate(GregorianCalendar c){
	    // The field keeps an unmoved clone, while c itself is moved to the week's Sunday and then
	    // seven days on, so the caller's calendar ends a week after that Sunday.
	    this.calendar=(GregorianCalendar) c.clone();
	    weeks.clear();
	    resetSelector();
	    // The highlight goes to the selected day only if it lies in this week.
	    int today =this.selctedDay.getDay();
        int thisMonth=this.selctedDay.getMonth();
        int thisyear=this.selctedDay.getYear();
        
	    int month=c.get(GregorianCalendar.MONTH);
	    Day d=new Day(today, c.get(GregorianCalendar.YEAR),month);
	    
        
	    if(isIslamicView){
	    	SimpleDate gregDay=new SimpleDate(c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH)+1,c.get(GregorianCalendar.DATE));
		    SimpleDate hijriDay= GregIslamicUtils.GregToIslamic(gregDay);
		    month=hijriDay.getMonth();
		    
	    }
	    Date date1=new Date(c.getTimeInMillis());
	   if(IConstants._DEBUG)
	   {
	    	Log.e("day Initialized", "today:" + today + " month:" + month+" date:"+date1.toString());
	    
	    }

	    // Setting DAY_OF_WEEK stays within the calendar's current week, which is made to start on
	    // Sunday whatever the locale, so the strip starts on that week's Sunday.
	    c.setFirstDayOfWeek(GregorianCalendar.SUNDAY);
	    c.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
	    for(int i=0;i<7;i++){
	    	 // Day uses Calendar's zero-based month.
	    	 d=new Day(c.get(GregorianCalendar.DATE), c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH));
	    
           if(this.isIslamicView){
                	 
                SimpleDate gregDay=new SimpleDate(c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH)+1,c.get(GregorianCalendar.DATE));
    		    SimpleDate hijriDay= GregIslamicUtils.GregToIslamic(gregDay);
                 // In Islamic mode a cell counts as this month when its Hijri month equals
                 // monthIndex; in Gregorian mode its zero-based Calendar month must equal it.
                 if(hijriDay.getMonth() == monthIndex) {
                	 d.setThisMonth(true);
                 }
           }
	       else if(d.getMonth() == monthIndex) d.setThisMonth(true);
	       
	       LinearLayout marker=(LinearLayout) linDateValues.findViewById(linMarkers[i]);
	       List<Integer> markers =CalendarUtils.getMarkers(getContext(), d);
	       if(markers.size()>0)
	       {  	
	    	 	// The tag records as a Boolean whether this cell has markers.
	    	 	marker.setTag(true);
	    	 	setMarkers(markers,marker) ;
	       	}
	       else {
	    	   marker.setTag(false);
	    	   marker.setVisibility(View.INVISIBLE);
	       }
	       
	       if(d.getDay() == today && d.getMonth() == thisMonth && d.getYear()==thisyear){
	    	   linDateValues.findViewById(linIds[i]).setBackgroundResource(R.drawable.date_selecter1);
	       }
	       else{
	    	   linDateValues.findViewById(linIds[i]).setBackgroundResource(R.color.calendar_bg_color);
	       }
	       
	       View v=linDateValues.findViewById(textIds[i]);
	       if(v instanceof TextView){
	    	  // Days of the tracked month draw black and the others white.
	    	  if(d.isThisMonth())  ((TextView) v).setTextColor(Color.BLACK);
	    	  else ((TextView) v).setTextColor(Color.WHITE);
	    	  
	    	  // The number shown is the Hijri day in Islamic mode and the Gregorian day otherwise.
	    	  if(this.isIslamicView){
	        	  
	        	 SimpleDate gregDay=new SimpleDate(c.get(GregorianCalendar.YEAR),c.get(GregorianCalendar.MONTH)+1,c.get(GregorianCalendar.DATE));
	    		 SimpleDate hijriDay= GregIslamicUtils.GregToIslamic(gregDay);
		    	 ((TextView) v).setText(new StringBuilder().append(hijriDay.getDay()).toString());
	    	     
	          }
	          else  ((TextView) v).setText(new StringBuilder().append(d.getDay()).toString());
	       }
	       
	       weeks.add(d);
	       // Adding to DATE rolls over month and year ends, so a week spanning them stays
	       // continuous.
	       c.add(GregorianCalendar.DATE, 1);
	    }

	    
	  }
	  
	  /**
	   * Finds the clicked column by id, highlights it, hides its markers until the next
	   * initializeDate, and reports its Day. The listener is called before selctedDay changes, so
	   * getSelectedDay inside the callback still returns the previous day.
	   */
	  private View.OnClickListener dateClicked=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for(int i=0;i<7;i++)
			{
			    if(v.getId()==linIds[i])
			    {
			    	 Day d=weeks.get(i);
			    	 resetSelector();
			    	 if(dayClickListener!=null)
			    		 dayClickListener.onDayClicked(d);
			    	 selctedDay=d;
			    	 linDateValues.findViewById(linIds[i]).setBackgroundResource(R.drawable.date_selecter1);
			    	 linDateValues.findViewById(linMarkers[i]).setVisibility(View.INVISIBLE);
			    	 break;
			    }
			}
			
		}
	};
	
	public void nextWeek(){
		 changeWeek(7);
		
	}
	
	
	/**
	 * Reads the month of the stored date, moves the date by the given days and reads the month
	 * again. For example, in Gregorian mode a date in month 0 that crosses the month end gives
	 * newMonth 1, so the listener receives "February" and the year. Islamic mode sends the Hijri
	 * month name and the year with H appended.
	 */
	private void changeWeek(int days)
	{
		int newMonth=0;
		if(isIslamicView){
			SimpleDate gregDay =new SimpleDate(calendar.get(GregorianCalendar.YEAR),calendar.get(GregorianCalendar.MONTH)+1,calendar.get(GregorianCalendar.DATE));
			SimpleDate hijriDay=GregIslamicUtils.GregToIslamic(gregDay);
			monthIndex=hijriDay.getMonth();
			calendar.add(GregorianCalendar.DATE, days);
			  gregDay =new SimpleDate(calendar.get(GregorianCalendar.YEAR),calendar.get(GregorianCalendar.MONTH)+1,calendar.get(GregorianCalendar.DATE));
			  hijriDay=GregIslamicUtils.GregToIslamic(gregDay);
			 newMonth=hijriDay.getMonth();
		}else{
			  monthIndex=calendar.get(GregorianCalendar.MONTH);
			  calendar.add(GregorianCalendar.DATE, days);
			  newMonth=calendar.get(GregorianCalendar.MONTH);
		}
	    
		// The listener fires only when the month changes and one is registered, but monthIndex is
		// updated in every case.
		if(monthIndex!=newMonth && monthChangeListener!=null)
		{		
					  
			 if(isIslamicView){
				 SimpleDate gregDay =new SimpleDate(calendar.get(GregorianCalendar.YEAR),calendar.get(GregorianCalendar.MONTH)+1,calendar.get(GregorianCalendar.DATE));
				 SimpleDate hijriDay=GregIslamicUtils.GregToIslamic(gregDay);
				     String monthName = HijriCalendarAdapter.islamicMonths[hijriDay.getMonth()-1];
				     monthChangeListener.onMonthChange(monthName, new StringBuilder().append(hijriDay.getYear()).append("H").toString());
			 }else{
				 String monthName = HijriCalendarAdapter._months[newMonth];
				 monthChangeListener.onMonthChange(monthName, ""+calendar.get(GregorianCalendar.YEAR));
			    }
		}
		
		monthIndex=newMonth;
		// initializeDate clones this calendar into the field before moving the object passed in,
		// so the field keeps the shifted date and the week is coloured against the new month.
		initializeDate(calendar);
	}
	
	public void previousWeek(){
		changeWeek(-7);
	}
	
	
	private void setMarkers(List<Integer> markers,LinearLayout linMarker){
		// Markers are looked up by id rather than position. All five are hidden first; each
		// Event.COLOR_* value shows one, and other values show none.
		linMarker.setVisibility(LinearLayout.VISIBLE);
		linMarker.findViewById(R.id.markerFamily).setVisibility(View.GONE);
		linMarker.findViewById(R.id.markerFriends).setVisibility(View.GONE);
		linMarker.findViewById(R.id.markerIslam).setVisibility(View.GONE);
		linMarker.findViewById(R.id.markerPersonal).setVisibility(View.GONE);
		linMarker.findViewById(R.id.markerOthers).setVisibility(View.GONE);
		Log.e("color size", ""+markers.size());
		for(int i=0;i<markers.size();i++)
		{
			int color = markers.get(i);
			if(color == Event.COLOR_FAMILY) linMarker.findViewById(R.id.markerFamily).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_FRIENDS) linMarker.findViewById(R.id.markerFriends).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_ISLAM) linMarker.findViewById(R.id.markerIslam).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_PERSONAL) linMarker.findViewById(R.id.markerPersonal).setVisibility(View.VISIBLE);
			else if(color == Event.COLOR_OTHERS) linMarker.findViewById(R.id.markerOthers).setVisibility(View.VISIBLE);	
		}
	}
	
	
}
