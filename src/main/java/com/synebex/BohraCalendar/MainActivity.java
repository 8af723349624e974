/*
 * Hosts the app's screens in one fragment container behind a left sliding menu, swapping
 * Gregorian, Hijri, events and settings fragments through showScreen, which the menu calls back
 * through the AppScreenManager interface. onCreate sets the static selectedDay to today, registers
 * the reminder alarm, loads a banner ad and shows the Gregorian screen. When Google Play Services
 * is present but no device account has the saved name, it opens an account picker. The chosen name
 * is kept in the default shared preferences under selected_account_preference, and
 * onActivityResult stores it and, if autoSync is on, sets up automatic and periodic sync for
 * PROVIDER. onStart and onStop each request a manual sync when autoSync is on.
 */
package com.synebex.BohraCalendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SyncInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.synebex.BohraCalendar.fragments.EventListFragment;
import com.synebex.BohraCalendar.fragments.GregorianCalendarFragment;
import com.synebex.BohraCalendar.fragments.HijriCalendarFragment;
import com.synebex.BohraCalendar.fragments.SettingFragment;
import com.synebex.BohraCalendar.model.Day;
import com.synebex.BohraCalendar.reminderutils.RegisterAlarm;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.utils.NMainMenu;
import com.synebex.BohraCalendar.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements AppScreenManager,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Static, so any class can read it; every onCreate resets it to today, built from day of
	 * month, year and Calendar's zero-based month, in that argument order.
	 */
	public static Day selectedDay;
	private SlidingMenu _menuDrawer;
	private NMainMenu _mainMenu;

	/**
	 * Id of the screen last shown by showScreen; a request for the id already stored here is
	 * ignored.
	 */
	private int _currentScreen;
	/**
	 * Counts back presses at the root of the back stack: the first press only warns, the next
	 * finishes. It is reset only when a fragment is popped.
	 */
	private int _backBtnCount;
	private GoogleAccountManager mAccountManager;
	/**
	 * Used by both the account picker and the Play Services resolution, so both results reach the
	 * same branch of onActivityResult.
	 */
	final int REQ_AUTH = 1;
	final String TG = "GDAA";
	private SharedPreferences mPreferences;
	public static final String[] ACCOUNT_TYPE = { "com.google" };
	/**
	 * Content authority used by every sync request and sync setting in this class.
	 */
	public static final String PROVIDER = "com.synebex.BohraCalendar.calendarprovider";

	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdView adView;

	@Override
	protected void onDestroy() {
		// adView stays null only if onCreate did not reach loadAd.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty_frame);
		_menuDrawer = new SlidingMenu(this);
		_menuDrawer.setMode(SlidingMenu.LEFT);
		_menuDrawer.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		_menuDrawer.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		_menuDrawer.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		_mainMenu = new NMainMenu(this);
		
		// The menu reports item choices back to showScreen through this activity.
		_mainMenu.setScreenManager(this);
		_menuDrawer.setMenu(_mainMenu);

		mAccountManager = new GoogleAccountManager(this);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Calendar cal = Calendar.getInstance();
		MainActivity.selectedDay = new Day(cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		
		RegisterAlarm reminderManager = new RegisterAlarm(
				this);
		reminderManager.createAlarmControler(9,0);

		FontFactory.getInstance(this);
		
		// loadAd looks up linAds in the content view, so it must run after setContentView.
		loadAd();

		// The 0 passed as the current screen only matters if it equals MAIN_MENU, which would
		// close the drawer.
		showScreen(0, IConstants.GREGORIAN_CAL);

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {

			Toast.makeText(this, "missing GOOGLE Play Services",
					Toast.LENGTH_LONG).show();

		} else {

			// If no device account has the saved name, the picker opens so the user can choose
			// one.
			Account account = getPreferenceAccount();
			if (account == null) {
				chooseAccount();
			}

		}
	}

	/**
	 * Requests a manual, non-expedited sync of PROVIDER for the saved account; does nothing if
	 * autoSync is off (default on) or no account has the saved name.
	 */
	private void syncNow() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean autoSync = prefs.getBoolean("autoSync", true);

		if (!autoSync)
			return;

		String accName = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("selected_account_preference", "");

		Account account = mAccountManager.getAccountByName(accName);

		if (account != null) {
			Bundle bndl = new Bundle();
			bndl.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
			bndl.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
			bndl.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

			ContentResolver.requestSync(account, PROVIDER, bndl);
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		// The tracker needs its context before activityStart is called on it.
		EasyTracker.getInstance().setContext(this);
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.activityStart(this);

		syncNow();

	}

	@Override
	public void onStop() {
		// A sync is requested each time the activity leaves the screen, as onStart does when it
		// appears.
		syncNow();

		super.onStop();

		EasyTracker.getInstance().activityStop(this);

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		int fragCounts = getSupportFragmentManager().getBackStackEntryCount();
		if (IConstants._DEBUG) {
			Log.e("count", ":" + fragCounts);
		}
		// Because showFragment keeps exactly one back stack entry, fragCounts is usually 1.
		// Example: counter 0, stack 1 gives a toast and counter 1; the next press finishes. Deeper
		// stacks pop one entry and reset the counter.
		if (_backBtnCount == 0 && fragCounts <= 1) {
			Toast.makeText(this, getText(R.string.message_on_back_button),
					Toast.LENGTH_SHORT).show();
			_backBtnCount++;
		} else if (fragCounts <= 1) {
			finish();
		} else {
			super.onBackPressed();
			_backBtnCount = 0;
		}

	}

	/**
	 * This method clears the back stack, replaces the current fragment present
	 * in the container by new fragment and adds the transaction to back stack.
	 * And also adds a tag to the fragment which helps to retrieve the fragment
	 * by its tag.
	 * 
	 * @see clearBackStack
	 * @param aFragment
	 *            New fragment to add
	 * @param aTag
	 *            Tag to add identify the fragment
	 */
	private void showFragment(Fragment aFragment, String aTag) {
		// Clearing first leaves one entry after the replace, so back never returns to an earlier
		// screen.
		clearBackStack();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.activityFrame, aFragment, aTag).addToBackStack(null);
		ft.commit();
	}

	/**
	 * This method is responsible for clearing the fragment stack. If the
	 * fragment stack is not empty, then it pops all the entries, including the
	 * first one.
	 */
	private void clearBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		// popBackStack is asynchronous, so the pop is queued ahead of the replace that
		// showFragment commits next.
		if (manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = manager
					.getBackStackEntryAt(0);
			// Popping inclusively from the first entry's id removes that entry and all above it;
			// with three entries, all three go.
			manager.popBackStack(first.getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.synebex.BohraCalendar.utils.AppScreenManager#showScreen(int,
	 * int)
	 */
	@Override
	public void showScreen(int aCurrentSceen, int aScreenToShow) {
		UIUtils.hideVirtualKeyboard(this);
		// A current screen of MAIN_MENU means the call comes from the menu, so the drawer is closed
		// first.
		if (aCurrentSceen == IConstants.MAIN_MENU) {
			_menuDrawer.showContent();
		}

		// Reselecting the screen already shown does nothing, so its fragment is not rebuilt.
		if (_currentScreen != aScreenToShow) {
			switch (aScreenToShow) {

			case IConstants.MAIN_MENU:
				// opening the menu does not change the current screen
				_menuDrawer.showMenu();
				return;
			case IConstants.GREGORIAN_CAL:
					Fragment fragment = new GregorianCalendarFragment();
					showFragment(fragment, IConstants.TAG_GREGORIAN);
					// Menu highlight indices run 0 to 3 for Gregorian, Hijri, events and settings.
					_mainMenu.setHighLight(0);
				break;

			case IConstants.HIJRI_CAL:
					HijriCalendarFragment hijrifragment = new HijriCalendarFragment();
					showFragment(hijrifragment, IConstants.TAG_HIJRI);
					_mainMenu.setHighLight(1);
				break;
			case IConstants.EVENTS:
					EventListFragment fragmentEvent = new EventListFragment();
					showFragment(fragmentEvent, IConstants.TAG_EVENTS);
					_mainMenu.setHighLight(2);
				break;
			case IConstants.SETTINGS:
					SettingFragment fragmentSetting = new SettingFragment();
					showFragment(fragmentSetting, IConstants.TAG_SETTINGS);
					_mainMenu.setHighLight(3);
				break;
			// An unknown id shows nothing but is still stored as the current screen below.
			default:
				break;
			}

			_currentScreen = aScreenToShow;
		}

	}

	private void chooseAccount() {
		// With alwaysPromptForAccount false, the picker may return at once when only one Google
		// account exists.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				ACCOUNT_TYPE, false, null, null, null, null);
		startActivityForResult(intent, REQ_AUTH);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// A fragment's request (support-v4 keeps its index in the high bits) goes to that
		// fragment. REQ_AUTH is also used by startResolutionForResult, so resolution results
		// arrive here too. Any other request or result only shows a toast.
		if ((requestCode >> 16) != 0) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQ_AUTH && resultCode == Activity.RESULT_OK) {
			// The name is saved first, so setAccount's lookup of the old account returns this same
			// account, which it turns off and then back on.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("selected_account_preference",
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			editor.commit();
			Account account = getPreferenceAccount();
			// A name that matches no device account reopens the picker.
			if (account != null) {
				// With autoSync off, the account is saved but no sync is set up.
				if (mPreferences.getBoolean("autoSync", true))
					setAccount(account);
			} else
				chooseAccount();
		} else {
			Toast.makeText(this, "No Account configured for Data Sync",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult rslt) {
		// Without a resolution only a toast shows; otherwise Play Services starts its resolution
		// screen, whose result returns under REQ_AUTH.
		if (!rslt.hasResolution()) {

			Toast.makeText(this, "connect fail", Toast.LENGTH_LONG).show();

		} else {
			try {// calling starts the resolution --* popup activity
				rslt.startResolutionForResult(this, REQ_AUTH);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		if (IConstants._DEBUG == true) {
			Log.e("CONNECTED", "connrect");
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// do nothing

	}

	/**
	 * Moves sync to acc. Automatic sync is turned off for the previously saved account, the new
	 * name is saved, then automatic and periodic sync are turned on and a sync is requested. A
	 * null acc does nothing.
	 */
	private void setAccount(Account acc) {
		if (acc != null) {
			// turn off previous account, setting shared preference = current
			// info
			Account old = getPreferenceAccount();
			if (old != null)
				ContentResolver
						.setSyncAutomatically(old, PROVIDER, false);

			// create shared preference with current info
			SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("selected_account_preference", acc.name);
			ed.commit();

			setSyncFrequency(acc);
			syncNow(acc);
		}
	}

	/**
	 * Unlike syncNow(), this requests the sync without checking the autoSync preference or looking
	 * up the saved name.
	 */
	private void syncNow(Account a) {
		Bundle bndl = new Bundle();
		bndl.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
		bndl.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
		bndl.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

		List<SyncInfo> currentSyncs = ContentResolver.getCurrentSyncs();

		for (SyncInfo cSync : currentSyncs) {
			if (cSync.authority.equals(PROVIDER)) {
			}
		}

		ContentResolver.requestSync(a, PROVIDER, bndl);
	}

	private void setSyncFrequency(Account a) {
		if (a != null) {
			// addPeriodicSync takes the period in seconds, so the default 900 syncs every 15
			// minutes. A non-numeric stored value makes parseLong throw NumberFormatException.
			String syncPeriodString = mPreferences
					.getString("sync_frequency_preference",
							"900");

			// Enable syncing automatically
			ContentResolver.setSyncAutomatically(a, PROVIDER,
					true);

			// Turn on periodic sync for every X seconds
			ContentResolver.addPeriodicSync(a, PROVIDER,
					new Bundle(), Long.parseLong(syncPeriodString));
		}
	}

	/**
	 * Returns the device account with the saved name, or null when none matches.
	 */
	private Account getPreferenceAccount() {
		return mAccountManager.getAccountByName(mPreferences.getString(
				"selected_account_preference", ""));
	}

	private void loadAd() {
		adView = new AdView(this);
	    // SMART_BANNER sizes the ad to the screen width.
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    
	    // findViewById searches the content view set in onCreate, and the cast needs linAds to be
	    // a LinearLayout.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.linAds);
	    layout.addView(adView);
	    
	    AdRequest adRequest = new AdRequest.Builder()
		.build();

	    adView.loadAd(adRequest);
	    
	}
}
