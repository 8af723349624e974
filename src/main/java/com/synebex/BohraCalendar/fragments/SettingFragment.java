/*
 * Lets the user pick the Google account whose data is synced through the calendar provider
 * authority, and lets them switch automatic sync on or off or ask for a sync right away.
 * onCreateView inflates the layout and wires the controls. When Play Services are present but no
 * stored name matches a device account, it opens the account picker. onActivityResult stores the
 * picked name and, if the "autoSync" preference is on, sets up periodic sync and requests one.
 * Every sync helper re-reads the account through getPreferenceAccount, so the stored
 * "selected_account_preference" name is the state they all share.
 */
package com.synebex.BohraCalendar.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SyncInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.utils.AppScreenManager;
import com.synebex.BohraCalendar.utils.FontFactory;
import com.synebex.BohraCalendar.utils.IConstants;

import java.util.List;

public class SettingFragment extends Fragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleAccountManager mAccountManager;

	/**
	 * Request code for the account picker, which onActivityResult matches on; onConnectionFailed
	 * passes the same code to startResolutionForResult.
	 */
	final int REQ_AUTH = 1;

	// Instance of prefs to save the account and setting
	private SharedPreferences mPreferences;

	/**
	 * Sync authority used by every setSyncAutomatically, addPeriodicSync and requestSync call
	 * here, and compared against the running syncs in syncNow.
	 */
	public static final String PROVIDER = "com.synebex.BohraCalendar.calendarprovider";

	// Account
	public static final String[] ACCOUNT_TYPE = new String[] { "com.google" };

	private View _mainmenuButton;
	private AppScreenManager _screenManager;
	private Button _btnSyncNow;
	private CheckBox _check_AutoSync;

	final String TG = "GDAA";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);

		// The host must be MainActivity; any other host makes this cast throw ClassCastException.
		_screenManager = (MainActivity) getActivity();

		_mainmenuButton = rootView.findViewById(R.id.calendar_menu);

		_mainmenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_screenManager.showScreen(IConstants.SETTINGS, IConstants.MAIN_MENU);

			}
		});

		((TextView) rootView.findViewById(R.id.textFragmentTitle))
				.setText("Settings");
		FontFactory.setRobotoRegular(rootView
				.findViewById(R.id.textFragmentTitle));

		// Both managers must exist before initViews, which reads mPreferences to set the checkbox.
		mAccountManager = new GoogleAccountManager(getActivity());

		mPreferences = PreferenceManager.getDefaultSharedPreferences(
				getActivity());

		initViews(rootView);

		// Without Play Services only a toast is shown and no picker opens; Sync Now still works if
		// an account name was stored earlier.
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());

		if (status != ConnectionResult.SUCCESS) {
			Toast.makeText(getActivity(), "missing GOOGLE Play Services",
					Toast.LENGTH_LONG).show();
		} else {
			Account account = getPreferenceAccount();
			// A stored name that no longer matches an account on the device also lands here, so
			// the picker opens again.
			if (account == null) {
				// Prompt the user to select an existing account from which to
				// sync.
				chooseAccount();
			}
		}

		return rootView;
	}

	private void initViews(View rootView) {
		_btnSyncNow = (Button) rootView.findViewById(R.id.btnSyncNow);
		_check_AutoSync = (CheckBox) rootView
				.findViewById(R.id.settings_autosync_check);
		// Defaults to true, so the box starts checked until the user changes it.
		_check_AutoSync.setChecked(mPreferences.getBoolean("autoSync", true));

		_btnSyncNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Account account = getPreferenceAccount();
				// Without a resolvable stored account the button does nothing and does not prompt.
				if (account != null) {
					syncNow(account);
				}
			}
		});

		_check_AutoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit writes the flag synchronously; setAutoSync then only flips the resolver's
				// automatic flag and leaves any periodic interval as it is.
				mPreferences.edit()
						.putBoolean("autoSync", isChecked)
						.commit();
				setAutoSync(isChecked);
			}
		});

	}

	private void chooseAccount() {
		// Limits the picker to the "com.google" type, with no preselected account and false for
		// alwaysPromptForAccount.
		startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
				ACCOUNT_TYPE, false, null, null, null, null), REQ_AUTH);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker, or any other request code reaching this fragment, shows the "No
		// Account configured" toast.
		if (requestCode == REQ_AUTH && resultCode == Activity.RESULT_OK) {
			// Receiving a result from the AccountPicker
			// Save the account name in Preferences and resolve it to an
			// Account object
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("selected_account_preference",
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

			// The name must be committed before getPreferenceAccount reads it back on the next
			// line.
			editor.commit();
			Account account = getPreferenceAccount();

			if (account != null) {
				boolean autoSyncOn = mPreferences.getBoolean("autoSync", true);

				// With auto sync off, the account is stored but nothing is scheduled or requested.
				if (autoSyncOn) {
					setAccount(account);
				}
			} else {
				// A picked name that does not resolve reopens the picker.
				chooseAccount();
			}
		} else {
			Toast.makeText(getActivity(), "No Account configured for Data Sync",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// With no resolution only a toast is shown; otherwise the resolution intent starts on the
		// host activity under REQ_AUTH.
		if (!result.hasResolution()) {
			Toast.makeText(getActivity(), "connect fail", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				result.startResolutionForResult(getActivity(), REQ_AUTH);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		Log.e("CONNECTED", "connrect");

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Set the specified account in the application preferences and make this
	 * account syncable. Then trigger an immediate sync.
	 * 
	 * @param account
	 *            The account from AccountManager to set for syncing
	 * 
	 */
	private void setAccount(Account account) {
		if (account != null) {
			// Save this account to the preferences. Disable the previously
			// chosen account if set.
			Account oldAccount = getPreferenceAccount();
			if (oldAccount != null) {
				// Turns automatic sync off for the currently stored account before the new name is
				// saved. setSyncFrequency turns it back on for the new account, so when both names
				// are the same account it ends up enabled.
				ContentResolver.setSyncAutomatically(oldAccount, PROVIDER,
						false);
			}

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("selected_account_preference", account.name);

			editor.commit();

			setSyncFrequency(account);

			// Trigger an immediate sync.
			syncNow(account);

		}
	}

	/**
	 * Trigger an immediate manual sync for the specified account.
	 * 
	 * @param account
	 *            the account to sync
	 */
	private void syncNow(Account account) {
		// Manual sync for the UI
		Bundle extras = new Bundle();
		// Not expedited, retries allowed, and marked manual; the framework treats a manual sync as
		// user-started, so it runs even while automatic sync is off.
		extras.putBoolean(
				android.content.ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
		extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY,
				false);
		extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL,
				true);
		// The loop only finds whether a sync for this authority is already running; requestSync is
		// issued either way.
		List<SyncInfo> syncList = android.content.ContentResolver
				.getCurrentSyncs();
		for (SyncInfo si : syncList) {
			if (si.authority.equals(PROVIDER)) {
				// You can add a toast, popup or visual indicator here to
				// indicate that we are Syncing
				break;
			}
		}
		android.content.ContentResolver.requestSync(account, PROVIDER, extras);
	}

	@SuppressLint("NewApi")
	private void setSyncFrequency(Account account) {
		if (account != null) {
			// addPeriodicSync takes seconds, so the default "900" gives a sync every 15 minutes; a
			// non-numeric value makes parseLong throw NumberFormatException.
			String syncValue = mPreferences.getString(
					"sync_frequency_preference", "900");
			ContentResolver.setSyncAutomatically(account, PROVIDER, true);
			ContentResolver.addPeriodicSync(account, PROVIDER, new Bundle(),
					Long.parseLong(syncValue));
		}
	}

	private Account getPreferenceAccount() {
		// Returns null when no Google account on the device has the stored name.
		return mAccountManager.getAccountByName(mPreferences.getString(
				"selected_account_preference", ""));
	}

	@SuppressLint("NewApi")
	private void setSyncFrequencyTime(long syncValue) {
		Account account = getPreferenceAccount();
		if (account != null) {
			// addPeriodicSync with the same account, authority and empty extras updates the
			// existing period instead of adding a second one.
			setAutoSync(true);
			ContentResolver.addPeriodicSync(account, PROVIDER, new Bundle(),
					syncValue);
		}
	}

	private void setAutoSync(boolean isAutoEnabled) {
		Account account = getPreferenceAccount();
		// Does nothing when no account is stored, so the saved checkbox state takes effect only
		// once an account exists.
		if (account != null) {
			ContentResolver.setSyncAutomatically(account, PROVIDER,
					isAutoEnabled);
		}
	}

}
