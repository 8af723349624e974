/*
 * Tests the edit form that opens when a stored event is tapped: it has to show the stored fields,
 * save a rename in place, refuse an empty name, survive a rotation while saving, and rebuild a
 * series when its recurrence changes. Each test stores one one-off "Urs" for today, opens it from
 * the day list and reads the provider's rows back after Done.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class EditEventTest extends AppTest {

	private Cursor rows() {
		// Column order sets the indices used below: 0 name, 1 colour, 2 recursion type, 3
		// reference id, 4 deleted flag, 5 unique id.
		return activity.getContentResolver().query(CalendarProvider.CONTENT_URI, new String[] {
				"event", "color", "recursiontype", "referenceid", "deleted", "unique_id" }, null,
				null, "_id");
	}

	private int position(int spinner) {
		return ((Spinner) screen().findViewById(spinner)).getSelectedItemPosition();
	}

	/** Opens today's first event from the Gregorian screen's day list. */
	private void openFromDayList() {
		startApp();
		ListView list = (ListView) screen().findViewById(R.id.listEvents);
		// Position 0 is today's first event, the one storeUrs added.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
	}

	private static void storeUrs() {
		Calendar today = Calendar.getInstance();
		CalendarUtils.addEvents(RuntimeEnvironment.getApplication(), "Urs", day(today),
				day(today), Event.COLOR_ISLAM, 2, 0, Event.RECURSION_TYPE_NONE);
	}

	@Test
	public void showsTheStoredEventAndRenamesItInPlace() {
		storeUrs();
		openFromDayList();
		assertEquals("Edit Event", text(R.id.textFragmentTitle));
		assertEquals("Urs", text(R.id.etEventName));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()),
				text(R.id.tvDateSelected));
		assertEquals(Event.COLOR_ISLAM, position(R.id.spinnerType));
		assertEquals(0, position(R.id.spinnerCalendarType));
		assertEquals(2, position(R.id.spinnerEventAlert));
		assertEquals(Event.RECURSION_TYPE_NONE, position(R.id.spinnerRecurrenceType));

		((EditText) screen().findViewById(R.id.etEventName)).setText("Urs Mubarak");
		click(R.id.linDone);
		Cursor c = rows();
		// A single row shows the rename updates the stored event rather than adding another.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Urs Mubarak", c.getString(0));
		assertEquals(0, c.getInt(4));
		assertEquals("Urs Mubarak", ((Event) ((ListView) screen().findViewById(R.id.listEvents))
				.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void turningTheDeviceWhileSavingClosesTheDialogAndKeepsTheEdit() {
		storeUrs();
		openFromDayList();
		((EditText) screen().findViewById(R.id.etEventName)).setText("Urs Mubarak");
		List<Runnable> background = new ArrayList<Runnable>();
		// Holds the background tasks instead of running them, so the test decides when the save
		// ends.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(R.id.linDone);
		Dialog saving = ShadowDialog.getLatestDialog();
		// the edit is stored, and the device turns before the screens are told
		background.forEach(Runnable::run);
		rotate();
		// The progress dialog shown by Done has to be closed by the rotation, not left behind.
		assertFalse(saving.isShowing());
		idle();
		Cursor c = rows();
		c.moveToFirst();
		assertEquals("Urs Mubarak", c.getString(0));
	}

	@Test
	public void aDayPickedInTheHijriPickerShowsInHijriForm() {
		storeUrs();
		openFromDayList();
		((Spinner) screen().findViewById(R.id.spinnerCalendarType)).setSelection(1);
		idle();
		click(R.id.linearDate);
		Calendar picked = Calendar.getInstance();
		// Moves one day back, or forward when this is the 1st of the Hijri month, so the day stays
		// in the Hijri month the picker shows.
		picked.add(Calendar.DAY_OF_MONTH, hijri(picked).getDay() == 1 ? 1 : -1);
		clickInGrid(picked);
		click(R.id.linDone);
		assertEquals("Edit Event", text(R.id.textFragmentTitle));
		assertEquals(Event.getHijriDate(hijri(picked)), text(R.id.tvDateSelected));
	}

	@Test
	public void doneWithoutANameChangesNothing() {
		storeUrs();
		openFromDayList();
		((EditText) screen().findViewById(R.id.etEventName)).setText("");
		click(R.id.linDone);
		// An empty name only shows this toast: the row keeps "Urs" and the form stays open.
		assertEquals("Enter Event Name First", ShadowToast.getTextOfLatestToast());
		Cursor c = rows();
		c.moveToFirst();
		assertEquals("Urs", c.getString(0));
		assertEquals("Edit Event", text(R.id.textFragmentTitle));
	}

	@Test
	public void aNewRecurrenceRebuildsTheSeries() {
		storeUrs();
		openFromDayList();
		((Spinner) screen().findViewById(R.id.spinnerRecurrenceType))
				.setSelection(Event.RECURSION_TYPE_YEARLY);
		idle();
		click(R.id.linDone);
		Cursor c = rows();
		// The old row is kept and 20 yearly occurrences are added, so 21 rows are stored.
		assertEquals(1 + 20, c.getCount());
		c.moveToFirst();
		String old = c.getString(3);
		// Ordered by _id, the first row is the old event, now soft deleted; the new rows are live,
		// yearly and under a new reference id.
		assertEquals(1, c.getInt(4));
		while (c.moveToNext()) {
			assertEquals(0, c.getInt(4));
			assertEquals(Event.RECURSION_TYPE_YEARLY, c.getInt(2));
			assertNotEquals(old, c.getString(3));
		}
	}
}
