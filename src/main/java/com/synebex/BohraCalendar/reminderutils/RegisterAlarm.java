package com.synebex.BohraCalendar.reminderutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules the daily broadcast to AlarmReceiver.
 */
public class RegisterAlarm {
	AlarmManager alarmManager;
	Context mContext;
	PendingIntent pendingIntent;

	public RegisterAlarm(Context mContext) {
		this.mContext = mContext;
	}

	public void init() {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		// The same intent and request code 0 always map to one PendingIntent, so cancel removes
		// any earlier schedule.
		pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * AlarmReceiver acts only from 09:00 on, so earlier values here produce no notification.
	 */
	public void createAlarmControler(int hourOfDay, int minute) {
		init();

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);

		// If this time has already passed today, the first alarm is tomorrow's, so a start after it
		// posts nothing; then it fires every 24 hours.
		if (cal.getTimeInMillis() <= System.currentTimeMillis())
			cal.add(Calendar.DATE, 1);
		long firstTime = cal.getTime().getTime();
		// Repeating on every 24 hour interval
		alarmManager.cancel(pendingIntent);
		Log.e("", "firstTime: " + firstTime);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public void cancelAlarmControler() {
		init();
		alarmManager.cancel(pendingIntent);
	}

}
