/*
 * Schedules one exact wake-up broadcast to OnAlarmReceiver per event. The request code is the
 * event id cast to int, so calling setReminder again for the same id replaces that alarm's extras
 * and time instead of adding a second one.
 */
package com.synebex.BohraCalendar.reminderutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ReminderManager {

    private AlarmManager mAlarmManager;
    private Context mContext;

    public ReminderManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
    }

    public void setReminder(long taskId, long when) {
        Intent i = new Intent(mContext, OnAlarmReceiver.class);
        i.putExtra("_id", taskId);
        i.putExtra("_time", when);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) taskId, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, when, pi);
    }
}
