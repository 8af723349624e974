/*
 * Drives the main activity's menu and its back button, and checks what shows on screen: the
 * fragment title, whether the menu panel is open, and which row image is selected. title() and
 * menuShown() read that state after each click.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {

	private String title() {
		return text(R.id.textFragmentTitle);
	}

	private boolean menuShown() {
		// The menu panel is taken to be the view three parents above the Gregorian row, and its
		// visibility tells whether the menu is open.
		return ((View) activity.findViewById(R.id.mainmenu_gregorian).getParent().getParent()
				.getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuRowsShowTheirScreensAndHighlightTheRow() {
		startApp();
		int[] rows = { R.id.mainmenu_gregorian, R.id.mainmenu_hijri, R.id.mainmenu_events,
				R.id.mainmenu_settings };
		int[] images = { R.id.mainmenu_gregorian_image, R.id.mainmenu_hijri_image,
				R.id.mainmenu_events_image, R.id.mainmenu_settings_image };
		String[] titles = { "Gregorian Calendar", "Hijri Calendar", "Events", "Settings" };
		// Visits Hijri, Events, Settings and then Gregorian, so each row is picked while another
		// screen shows and the loop ends on the start screen.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			click(R.id.calendar_menu);
			assertTrue(menuShown());
			click(rows[i]);
			assertFalse(menuShown());
			assertEquals(titles[i], title());
			for (int j = 0; j < images.length; j++) {
				// Only the picked row's image may be selected.
				assertEquals(i == j, activity.findViewById(images[j]).isSelected());
			}
		}
		// Picking Gregorian again while it shows must keep the same fragment instance under the
		// tag "greogorian" rather than replace it.
		Object shown = activity.getSupportFragmentManager().findFragmentByTag("greogorian");
		click(R.id.mainmenu_gregorian);
		assertTrue(shown == activity.getSupportFragmentManager().findFragmentByTag("greogorian"));
	}

	@Test
	public void backShowsAHintThenLeaves() {
		startApp();
		// On the root screen the first back press only shows a hint toast; the second one finishes
		// the activity.
		activity.onBackPressed();
		idle();
		assertEquals(activity.getText(R.string.message_on_back_button),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFromAStackedScreenReturnsToTheOneBelow() {
		startApp();
		click(R.id.btnAddEvent);
		assertEquals("Add Event", title());
		activity.onBackPressed();
		idle();
		assertEquals("Gregorian Calendar", title());
		assertFalse(activity.isFinishing());
		// Back from a stacked screen pops it without showing the hint toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
