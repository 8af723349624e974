/*
 * Shows the locally stored events as a sectioned, time-ordered list with a loading spinner, an
 * empty-state label, a Today button and an add button. AsyncLoadEvents reads and sorts the events
 * off the UI thread, then builds an EventArrayAdapter wrapped in a SectionListAdapter.
 * listSectionItems is the shared state: the loader replaces it, click handlers index into it, and
 * deleteAllSelectedEvents and refresh change it and then notify the adapters. A tap opens the edit
 * screen. A long press on Honeycomb or later starts a contextual action mode whose delete action
 * removes the checked events.
 */
package com.synebex.BohraCalendar.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.list.EventArrayAdapter;
import com.synebex.BohraCalendar.widgets.list.SectionListAdapter;
import com.synebex.BohraCalendar.widgets.list.SectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventListFragment extends Fragment {

	/**
	 * Replaced as a whole by each background load; elsewhere it is changed in place, so the
	 * adapters must be notified afterwards.
	 */
	private List<Event> listSectionItems = new ArrayList<Event>();
	private EventArrayAdapter arrayAdapter;
	
	private SectionListAdapter sectionAdapter;

	private SectionListView listView;
	private Button btnToday;
	private ImageButton btnAddEvent;
	private TextView underDevelopment;
	private ProgressBar loading;
	/**
	 * True from the long press that starts the action mode until onDestroyActionMode, and switches
	 * what a tap on a row does.
	 */
	private boolean isInDeleteMode = false;
	private AppScreenManager _screenManager;
	private View _mainmenuButton;
    /**
     * Non-null only while the contextual action bar is shown; a long press is ignored while it is
     * set.
     */
    private ActionMode mActionMode;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("Events");    
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_events_calender,
				container, false);
		
		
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
        textFragTitle.setText("Events");
        FontFactory.setRobotoRegular(rootView.findViewById(R.id.textFragmentTitle));
        
		btnToday = (Button) rootView.findViewById(R.id.btn_today);
		btnAddEvent = (ImageButton) rootView.findViewById(R.id.addEvent);
		
		underDevelopment = (TextView) rootView.findViewById(R.id.underDevelopment);
		loading = (ProgressBar) rootView.findViewById(R.id.loading);
	
		// Stays visible until the load's onPostExecute hides it.
		loading.setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.listEvents).setVisibility(View.VISIBLE);
		
		rootView.findViewById(R.id.underDevelopment).setVisibility(View.GONE);

		listView = (SectionListView)rootView.findViewById(R.id.section_list_view);
		
		btnToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToToday();
			}

		});

		btnAddEvent.setVisibility(View.VISIBLE);

		FontFactory.setHelvetiacRegular(btnToday);
		btnAddEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddEvent();
			}

		});
		// Every new view starts a fresh load; the adapters, click listeners and initial scroll are
		// all set when it finishes.
		new AsyncLoadEvents().execute();
		
		return rootView;
	}

	private void openAddEvent() {
		AddEventFragment addFragment = new AddEventFragment();
		getActivity().getSupportFragmentManager().beginTransaction()
		.add(R.id.activityFrame,addFragment,IConstants.TAG_ADD_EVENTS)
		.addToBackStack(IConstants.TAG_EVENTS)
		.commit();
	}
	String todayText = "";
	/**
	 * Finds the first event starting at or after today's midnight, maps that item index to a list
	 * row through the section adapter, and puts row pos-1 at the top. For events starting
	 * yesterday, today at 09:00 and tomorrow, i is 1; if every event is in the past, i equals the
	 * list size. An unmapped index (-1) falls back to pos 1, so row 0 is shown.
	 */
	private void scrollToToday() {

		Calendar cal = Calendar.getInstance();
		// Truncating to midnight keeps events from earlier today from being skipped.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long milis = cal.getTimeInMillis();
		todayText = cal.get(Calendar.DATE)+"";
		int i = 0;
		for (Event item: listSectionItems) {
			if(item.getStartInMillis() >= milis)
			{
				break;
			}
			i++;
		}
		int pos = 0;
			
		if(sectionAdapter!=null)
		{
			pos = sectionAdapter.listPositionByLinkedItem(i);
			if(pos==-1) pos = 1;
		}
		if(IConstants._DEBUG)
		Log.e("values", pos+"" );
		
		listView.setSelectionFromTop(pos-1, 0);
	}	

	/**
	 * The background step only reads and sorts. All view and adapter work happens in onPostExecute
	 * on the UI thread.
	 */
	private class AsyncLoadEvents extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			listSectionItems = CalendarUtils.readLocalEvents(getActivity());
			// Sorting is skipped for a null result or a list of fewer than two events.
			if (listSectionItems != null && listSectionItems.size() > 1) {
				Collections.sort(listSectionItems, new EventComparator());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A screen left while loading is no longer in an activity: nothing to show.
			if (getActivity() == null) {
				return;
			}
			loading.setVisibility(View.GONE);
			// Fresh adapters are built on every load, so a reload replaces the ones that wrap the
			// old list.
			arrayAdapter = new EventArrayAdapter(getActivity(),
					 R.id.textEventName, listSectionItems);
			sectionAdapter = new SectionListAdapter(getActivity()
					.getLayoutInflater(), arrayAdapter);
			if(sectionAdapter!=null)
			listView.setAdapter(sectionAdapter);

			if (listSectionItems != null && listSectionItems.size() != 0)
				underDevelopment.setVisibility(View.GONE);
			else
				underDevelopment.setVisibility(View.VISIBLE);

			// Taps on the list view are handed to the section adapter, which calls the listener
			// set just below.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sectionAdapter.onItemClick(parent, view,position, id);
				}
				
			});
			
			sectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// In delete mode a tap opens nothing; the title is refreshed from the checked
					// count, for example "2 Event Selected".
					if (isInDeleteMode) {
						deselect();
						view.setSelected(true);
						
						if (mActionMode != null) {
							mActionMode.setTitle(listView.getCheckedItemCount()
									+ " Event Selected");
						}
					} else {
						if(IConstants._DEBUG)
						Log.e("event postion", position+"");
						// The position received here is used directly as an index into
						// listSectionItems.
						Event e = listSectionItems.get(position);
						// Events with calendar type -1 do not open the edit screen.
						if(e!=null && e.getCalendarType()!=-1)
						{
							EditEventFragment editFragment = new EditEventFragment();
							Bundle args = new Bundle();
							args.putString(EditEventFragment.KEY_EVENT_REF_ID, e.getRefernceId());
							args.putInt(EditEventFragment.KEY_POS, position);
							editFragment.setArguments(args);
							getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim
							        .slide_in_left, R.anim.slide_out_right)
									.add(R.id.activityFrame,editFragment,IConstants.TAG_EDIT_EVENTS).addToBackStack("editEvent")
									.commit();
						}

					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Called when the user long-clicks on someView

				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The contextual action mode is only started on API 11 or later; on older
					// versions the long press returns false and is not consumed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						if (mActionMode != null) {
							return false;
						}
						// Multiple-choice mode is switched on and old checks are cleared before
						// the action bar starts, so only the pressed row is checked at first.
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						listView.clearChoices();
						// Start the CAB using mActionModeCallback
						mActionMode = getActivity().startActionMode(
								mActionModeCallback);
						view.setSelected(true);
						isInDeleteMode = true;
						listView.setItemChecked(position, true);
						if (mActionMode != null) {
							mActionMode
									.setTitle(listView.getCheckedItemCount()
											+ " Event Selected");
						}

						return true;
					} else {
						return false;
					}
				}
			});

			// This runs after the adapter is set, so the section adapter can map the item index to
			// a row.
			scrollToToday();
			btnToday.setVisibility(View.VISIBLE);
		}

	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false tells the framework the menu did not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Closing the mode after the delete triggers onDestroyActionMode, which leaves delete
			// mode.
			case R.id.action_delete:
				deleteAllSelectedEvents();
				mode.finish(); // Action picked, so close the CAB
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Every row is unchecked and the choices are cleared first. Choice mode is reset in a
			// posted Runnable, so it changes only after the current pass of the UI thread's
			// message loop.
			for (int i = 0; i < listView.getCount(); i++) {
				listView.setItemChecked(i, false);
			}
			listView.clearChoices();
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			});
			isInDeleteMode = false;
			mActionMode = null;
		}
	};

	/**
	 * Calls setItemChecked(false) on each row that the list reports as not checked. Checked rows
	 * keep their state, and an exception on a row is printed and that row is skipped.
	 */
	private void deselect() {

		int len = listView.getCount();
		SparseBooleanArray checked = listView.getCheckedItemPositions();

		for (int i = 0; i < len; i++) {
			if (checked.get(i) == false) {
				try {
					listView.setItemChecked(i, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void deleteAllSelectedEvents() {

		int len = listView.getCount();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// A delete of 1 row removes the event locally; if any delete removed more, the adapter
		// is told of the local removals and the whole list is reloaded. Any failed delete is reported.
		int i = 0,deletedRows = 0;
		boolean reload = false, failed = false;
		for (i = 0; i < len; i++) {
			if (checked.get(i) == true) {
				try {
					// A list row is mapped back to an item index before the event is read.
					int pos = sectionAdapter.getLinkedPosition(i);
					Event e = listSectionItems.get(pos);
					if(IConstants._DEBUG)
					{
						Log.e("TAAG", e.getTitle());
					}
					deletedRows = CalendarUtils.deleteLocalEventRefById
							(getActivity(), e.getRefernceId());
					if(deletedRows==1)
						listSectionItems.remove(e);
					else if(deletedRows > 1)
						reload = true;
					else
						failed = true;
				} catch (Exception ex) {
					// An exception on one row marks the run as failed, and the loop goes on to the
					// remaining checked rows.
					ex.printStackTrace();
					failed = true;
				}

			}
		}
		if(failed)
			Toast.makeText(getActivity(), "Some events could not be deleted",
					Toast.LENGTH_SHORT).show();
		if(reload)
		{
			// The reload replaces the list and the adapters when it finishes.
			arrayAdapter.notifyDataSetChanged();
			new AsyncLoadEvents().execute();
		}
		else 
		{
			if(arrayAdapter!=null)
				arrayAdapter.notifyDataSetChanged();
			
			// The section adapter is only notified while the list and the array adapter both still
			// hold items.
			if(listSectionItems.size() >0 && arrayAdapter.getCount() > 0)
			{	
				sectionAdapter.notifyDataSetChanged();
			}
		 if (listSectionItems != null && listSectionItems.size() != 0)
					underDevelopment.setVisibility(View.GONE);
		 else
					underDevelopment.setVisibility(View.VISIBLE);
	   }
	}


	/**
	 * An index of -2 reloads everything, and -1 appends all of events. Any other index overwrites
	 * the item at that index with events.get(0), which needs a non-empty list.
	 */
	public void refresh(int index,List<Event> events){
		if(index == -2)
		{
			new AsyncLoadEvents().execute();
		}
		else
		{	
			if(index!= -1)
			{	
				Event e = listSectionItems.get(index);
				e.reset(events.get(0));
			}
			else
			{	
		      listSectionItems.addAll(events);
			}
			// Re-sorting keeps the in-place changes in the same start-time order the loader
			// produces.
			if (listSectionItems != null && listSectionItems.size() > 1) {
				Collections.sort(listSectionItems, new EventComparator());
			}
			if (listSectionItems != null && listSectionItems.size() != 0)
				underDevelopment.setVisibility(View.GONE);
			else
				underDevelopment.setVisibility(View.VISIBLE);
			
			// Until a load has built the adapters, only the list and the empty-state label change.
			if(arrayAdapter!=null && sectionAdapter!=null)
			{
				arrayAdapter.notifyDataSetChanged();
				sectionAdapter.notifyDataSetChanged();
				
			}
		}
		
	}


	/**
	 * Orders events by start time in whole seconds. Starts at 10:00:00 and 10:00:30 give -30, so
	 * the earlier one comes first. Two starts within the same second compare as equal, and an
	 * exception during the comparison also yields 0.
	 */
	class EventComparator implements Comparator<Event> {
		public int compare(Event s1, Event s2) {
			int r = 0;
			try {
				long s1Time = s1.getStartInMillis()/1000;
				long s2Time = s2.getStartInMillis()/1000;
				r = (int) (s1Time - s2Time);
			} catch (Exception e) {
			}
			return r;
		}
	}
	

}
