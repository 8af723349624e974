/*
 * Tests account choice and sync settings. With no stored account the app asks for a Google
 * account, and a picked account is saved under selected_account_preference and set up for
 * automatic and periodic sync with MainActivity.PROVIDER. assertSetUpForSync holds the checks
 * shared by both pick paths. setUpAccount registers the account with the shadow AccountManager
 * before each test, and syncRequests counts the requests Robolectric recorded for an account.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	private final Account account = new Account("user@gmail.com", "com.google");
	private SharedPreferences prefs;

	@Before
	public void setUpAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Intent picked(String name) {
		return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
	}

	private static int syncRequests(Account account) {
		// With create set to true, getStatus gives an empty status instead of null when nothing
		// was recorded, so a count of 0 can be read.
		return ShadowContentResolver.getStatus(account, MainActivity.PROVIDER, true).syncRequests;
	}

	private void assertSetUpForSync() {
		assertEquals(account.name, prefs.getString("selected_account_preference", null));
		assertTrue(ContentResolver.getSyncAutomatically(account, MainActivity.PROVIDER));
		// The period is in seconds: 900 is fifteen minutes.
		assertEquals(900, ContentResolver.getPeriodicSyncs(account, MainActivity.PROVIDER)
				.get(0).period);
		assertTrue(syncRequests(account) > 0);
	}

	@Test
	public void withoutAnAccountTheAppAsksForOneAndSetsUpItsSync() {
		startApp();
		IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
		// Intents do not compare by value, so only the target component of the standard account
		// chooser is checked.
		assertEquals(AccountManager.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, false, null, null, null, null).getComponent(),
				prompt.intent.getComponent());
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, picked(account.name));
		idle();
		assertSetUpForSync();
	}

	@Test
	public void aCancelledPickLeavesNoAccount() {
		startApp();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult()
				.intent, Activity.RESULT_CANCELED, null);
		idle();
		// A cancelled pick shows this toast and stores no account.
		assertEquals("No Account configured for Data Sync", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("selected_account_preference"));
	}

	@Test
	public void anAccountPickedInSettingsIsStoredAndSetUpWithoutTheToast() {
		startApp();
		// Consumes the prompt raised at start, so the next one read is the prompt from the
		// settings screen.
		shadowOf(activity).getNextStartedActivityForResult();
		click(R.id.calendar_menu);
		click(R.id.mainmenu_settings);
		IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
		// FragmentActivity puts a fragment index into the upper 16 bits of the request code, so a
		// non-zero value shows the prompt was started from the settings fragment and its result
		// must still reach it.
		assertNotEquals(0, prompt.requestCode >> 16);
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, picked(account.name));
		idle();
		assertSetUpForSync();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoSyncSwitchesTheStoredAccountsSyncAndSyncNowRequestsOne() {
		prefs.edit().putString("selected_account_preference", account.name).commit();
		startApp();
		int atStart = syncRequests(account);
		// Starting with an account already stored requests a sync by itself.
		assertTrue(atStart > 0);
		click(R.id.calendar_menu);
		click(R.id.mainmenu_settings);
		CheckBox autoSync = (CheckBox) screen().findViewById(R.id.settings_autosync_check);
		assertTrue(autoSync.isChecked());
		// Unchecking stores autoSync=false and turns automatic sync off for the account; checking
		// again restores both.
		autoSync.performClick();
		assertFalse(prefs.getBoolean("autoSync", true));
		assertFalse(ContentResolver.getSyncAutomatically(account, MainActivity.PROVIDER));
		autoSync.performClick();
		assertTrue(prefs.getBoolean("autoSync", false));
		assertTrue(ContentResolver.getSyncAutomatically(account, MainActivity.PROVIDER));

		int before = syncRequests(account);
		click(R.id.btnSyncNow);
		assertEquals(before + 1, syncRequests(account));
		// The most recent request, from Sync now, is marked manual in its extras.
		assertTrue(ShadowContentResolver.getStatus(account, MainActivity.PROVIDER).syncExtras
				.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
	}

	@Test
	public void theAppRequestsASyncWhenItStartsAndStopsOnlyWhileAutoSyncIsOn() {
		prefs.edit().putString("selected_account_preference", account.name).commit();
		startApp();
		int requests = syncRequests(account);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		// A further activity run through setup, pause and stop adds two requests, one on start and
		// one on stop, while autoSync is on.
		assertEquals(requests + 2, syncRequests(account));
		prefs.edit().putBoolean("autoSync", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		// With autoSync off, neither starting nor stopping adds a request.
		assertEquals(requests + 2, syncRequests(account));
	}
}
