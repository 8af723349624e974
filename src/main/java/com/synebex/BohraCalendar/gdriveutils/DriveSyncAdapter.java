/*
 * Runs each sync that Android starts for this adapter on the adapter's own sync thread, by handing
 * the account and the provider client to a new DriveSyncer.
 */
package com.synebex.BohraCalendar.gdriveutils;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Android calls this for each sync requested for the events provider; the Drive file is synced by
 * DriveSyncer.
 */
public class DriveSyncAdapter extends AbstractThreadedSyncAdapter {

	public DriveSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		// extras, authority and syncResult are not passed on, so nothing in a sync request changes
		// what DriveSyncer is given.
		new DriveSyncer(getContext(), provider, account).performSync();
	}
}
