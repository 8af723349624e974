/*
 * Wraps each subclass's reminder work so that one shared partial wake lock is held until the work
 * ends, whether it returns or throws.
 */
package com.synebex.BohraCalendar.reminderutils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from the alarm to the end of its work: the receiver
 * takes the lock with acquireStaticLock before it starts the service, and the lock is released
 * once doReminderWork has run.
 */
public abstract class WakeReminderIntentService extends IntentService {

	private static final String LOCK_NAME = "com.synebex.BohraCalendar.reminderutils.WakeReminder";
	private static PowerManager.WakeLock sLock;

	abstract void doReminderWork(Intent intent);

	public WakeReminderIntentService(String name) {
		super(name);
	}

	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	/**
	 * Synchronized so that the receiver's thread and the worker thread cannot each create a lock
	 * of their own.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (sLock == null) {
			PowerManager powerManager = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			sLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			// Counted, so each acquire needs its own release, and the CPU may sleep only when
			// every started intent has finished. A release with no acquire left throws.
			sLock.setReferenceCounted(true);
		}
		return sLock;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doReminderWork(intent);
		} finally {
			getLock(this).release();
		}
	}
}
