/*
 * Creates one DriveSyncAdapter when the service starts and returns its binder on every bind, so
 * all of Android's sync calls reach that one adapter.
 */
package com.synebex.BohraCalendar.gdriveutils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service that hands Android the sync adapter's binder.
 */
public class DriveSyncService extends Service {
	private DriveSyncAdapter mSyncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		mSyncAdapter = new DriveSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
