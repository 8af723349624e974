/*
 * Tests the events list screen, which shows every stored event that is not deleted, sorted by
 * start under one header per day. The list's rows are read back as header first lines and event
 * titles to check the order, the empty state, the Today button, editing from the list and deleting
 * a long-pressed selection. Several tests hold background tasks to check what happens while the
 * list is still loading.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class EventListTest extends AppTest {

	private ListView list() {
		return (ListView) screen().findViewById(R.id.section_list_view);
	}

	/** Each row: a header's first line, or an event's title. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			Object row = list().getItemAtPosition(i);
			// A header is the Gregorian line of a section, so only the part before the line break
			// is kept.
			rows.add(row instanceof Event ? ((Event) row).getTitle() : ((String) row).split(
					"\n")[0]);
		}
		return rows;
	}

	private void openList() {
		startApp();
		click(R.id.calendar_menu);
		click(R.id.mainmenu_events);
	}

	private String actionModeTitle() {
		int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText()
				.toString();
	}

	@Test
	public void withoutEventsTheNoEventsTextShowsUntilOneIsAddedFromTheList() {
		openList();
		assertEquals(View.VISIBLE, screen().findViewById(R.id.underDevelopment).getVisibility());
		// With no events there are no rows, not even headers.
		assertEquals(0, list().getCount());
		click(R.id.addEvent);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()),
				text(R.id.tvDateSelected));
		((EditText) screen().findViewById(R.id.etEventName)).setText("Majlis");
		click(R.id.linDone);
		assertEquals("Events", text(R.id.textFragmentTitle));
		assertEquals(View.GONE, screen().findViewById(R.id.underDevelopment).getVisibility());
		// Row 0 is the new day's header, so the event follows at row 1.
		assertEquals(List.of("Majlis"), rows().subList(1, 2));
	}

	@Test
	public void listsEventsByStartUnderDateHeadersAndTodayScrollsToToday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		addEvent("Tomorrow", day, Event.COLOR_FAMILY);
		day.add(Calendar.DAY_OF_MONTH, -2);
		addEvent("Yesterday", day, Event.COLOR_OTHERS);
		day.add(Calendar.DAY_OF_MONTH, 2);
		addEvent("Tomorrow too", day, Event.COLOR_ISLAM);
		Calendar weeksAgo = Calendar.getInstance();
		// The series starts 213 days ago, so occurrences fall on days -3 + 7k from today and never
		// on yesterday, today or tomorrow, leaving their headers to the one-offs.
		weeksAgo.add(Calendar.DAY_OF_MONTH, -7 * 30 - 3);
		CalendarUtils.addEvents(RuntimeEnvironment.getApplication(), "Class", day(weeksAgo),
				day(weeksAgo), Event.COLOR_PERSONAL, 0, 0, Event.RECURSION_TYPE_WEEKLY);
		CalendarUtils.deleteLocalEventRefById(RuntimeEnvironment.getApplication(),
				addEvent("Gone", day, Event.COLOR_ISLAM));
		openList();

		List<String> rows = rows();
		// 260 weekly occurrences on their own days give 260 headers and 260 events, plus 2 headers
		// and 3 events for yesterday and tomorrow.
		assertEquals(2 * 260 + 2 + 3, rows.size());
		int yesterday = rows.indexOf("Yesterday");
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new Event(-1, 0, before.getTimeInMillis()).section.split("\n")[0],
				rows.get(yesterday - 1));
		// Tomorrow's header sits at yesterday + 1, and its two events follow in the order they
		// were added.
		assertEquals(List.of("Tomorrow", "Tomorrow too"), rows.subList(yesterday + 2,
				yesterday + 4));
		assertEquals(View.GONE, screen().findViewById(R.id.underDevelopment).getVisibility());

		list().setSelection(0);
		idle();
		click(R.id.btn_today);
		// the first event from today on is Tomorrow: the list starts at its header
		assertEquals(yesterday + 1, list().getFirstVisiblePosition());
	}

	@Test
	public void leavingTheListWhileItLoadsOpensTheNextScreen() {
		addEvent("Urs", Calendar.getInstance(), Event.COLOR_ISLAM);
		startApp();
		List<Runnable> background = new ArrayList<Runnable>();
		// Holding the tasks lets the test leave the list before its load finishes, then run the
		// load afterwards.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(R.id.calendar_menu);
		click(R.id.mainmenu_events);
		click(R.id.calendar_menu);
		click(R.id.mainmenu_hijri);
		background.forEach(Runnable::run);
		idle();
		// The late load must not pull the app back to the list, so the Hijri screen stays.
		assertEquals("Hijri Calendar", text(R.id.textFragmentTitle));
	}

	@Test
	public void tappingAnEventOpensItForEditingAndTheListShowsTheEdit() {
		addEvent("Urs", Calendar.getInstance(), Event.COLOR_ISLAM);
		openList();
		// Position 1 is the first event, under the header at position 0.
		list().performItemClick(list().getChildAt(1), 1, 0);
		idle();
		assertEquals("Edit Event", text(R.id.textFragmentTitle));
		assertEquals("Urs", text(R.id.etEventName));
		((EditText) screen().findViewById(R.id.etEventName)).setText("Urs Mubarak");
		click(R.id.linDone);
		assertEquals("Events", text(R.id.textFragmentTitle));
		assertEquals(List.of("Urs Mubarak"), rows().subList(1, 2));
	}

	/** The row at this position, scrolled into view. */
	private View row(int position) {
		list().setSelection(position);
		idle();
		// Child views exist only for visible rows, so the index is taken relative to the first
		// visible position.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/** Long presses the first event's row, taps the second's, and presses Delete. */
	private void deleteSelection(String first, String second) {
		int at = rows().indexOf(first);
		// The listener is called directly with the row's view to start the selection mode.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(at), at, 0);
		idle();
		assertEquals("1 Event Selected", actionModeTitle());
		at = rows().indexOf(second);
		list().performItemClick(row(at), at, 0);
		idle();
		assertEquals("2 Event Selected", actionModeTitle());
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Delete runs with background tasks held, so the reload does not finish at once.
		activity.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		// the list is laid out while a reload still runs in the background
		idle();
		background.forEach(Runnable::run);
		idle();
	}

	@Test
	public void longPressSelectsEventsAndDeleteRemovesTheirSeriesInEitherOrder() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		CalendarUtils.addEvents(RuntimeEnvironment.getApplication(), "Weekly", day(day),
				day(day), Event.COLOR_OTHERS, 0, 0, Event.RECURSION_TYPE_WEEKLY);
		day.add(Calendar.DAY_OF_MONTH, 1);
		addEvent("After", day, Event.COLOR_OTHERS);
		day.add(Calendar.DAY_OF_MONTH, 1);
		addEvent("One", day, Event.COLOR_FAMILY);
		addEvent("Two", day, Event.COLOR_FRIENDS);
		addEvent("Three", day, Event.COLOR_ISLAM);
		day.add(Calendar.DAY_OF_MONTH, 1);
		addEvent("Before", day, Event.COLOR_OTHERS);
		day.add(Calendar.DAY_OF_MONTH, 1);
		CalendarUtils.addEvents(RuntimeEnvironment.getApplication(), "Class", day(day),
				day(day), Event.COLOR_PERSONAL, 0, 0, Event.RECURSION_TYPE_WEEKLY);
		openList();
		deleteSelection("One", "Three");
		assertTrue(rows().contains("Two"));
		assertTrue(!rows().contains("One") && !rows().contains("Three"));
		// 2 × 260 + 5 events were stored; deleting One and Three leaves 523 live but all 525 still
		// stored.
		assertEquals(523, CalendarUtils.readLocalEvents(activity).size());
		assertEquals(525, CalendarUtils.readAllLocalEvents(activity).size());

		// a series, then a one-off listed after it
		deleteSelection("Weekly", "After");
		assertTrue(!rows().contains("Weekly") && !rows().contains("After"));
		assertTrue(rows().contains("Before") && rows().contains("Class"));

		// a one-off, then a series listed after it
		deleteSelection("Before", "Class");
		// Only Two and its header remain, so every other row, series included, is gone.
		assertEquals(List.of("Two"), rows().subList(1, rows().size()));
	}
}
