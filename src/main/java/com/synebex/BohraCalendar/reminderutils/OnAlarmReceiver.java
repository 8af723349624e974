/*
 * Handles the one-shot alarm scheduled by ReminderManager.setReminder. It reads the row id and
 * scheduled time, and acts only if that time is not more than 500 ms ahead of now. It then looks
 * the event up in CalendarProvider, and when the row still exists with a reminder time set and is
 * not deleted, it starts ReminderService with the event name as body.
 */
package com.synebex.BohraCalendar.reminderutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.IConstants;

import java.util.Calendar;

public class OnAlarmReceiver extends BroadcastReceiver {
  private static final String TAG = OnAlarmReceiver.class
      .getCanonicalName();

  /**
   * These keys match the extras ReminderManager writes and ReminderService reads.
   */
  public static final String KEY_TITLE = "title";
  public static final String KEY_BODY = "body";
  public static final String KEY_ROWID = "_id";
  public static final String KEY_TIME = "_time";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (IConstants._DEBUG)
      Log.e(TAG, "Received wake up from alarm manager.");
    long rowid = intent.getExtras().getLong(KEY_ROWID);
    long time = intent.getExtras().getLong(KEY_TIME);
    Calendar cal = Calendar.getInstance();
    long currentTime = cal.getTimeInMillis();
    if (IConstants._DEBUG)
      Log.e("here we go", rowid + " time:" + time + "  ctime:" + currentTime);

    // An alarm delivered up to 500 ms early still counts; one for a time further ahead is ignored.
    if (time <= (currentTime + 500)) {
      boolean isValid = getEventById(context, rowid, time);
      if (!isValid) {
        if (IConstants._DEBUG)
          Log.e("here we go", "" + rowid);
      }
    }
  }

  private boolean getEventById(Context context, long id, long time) {
    boolean found = false;
    String selection = "remindertime" + "!=-1" + " AND "
        + "_id" + " = " + id + " AND "
        + "deleted" + " = 0";

    try {
      String[] projection = { "event", "color", "remindertype" };
      Cursor c = context.getContentResolver().query(
          CalendarProvider.CONTENT_URI, projection, selection, null, null);
      found = c.moveToFirst();
      if (found) {
        String title = "Bohra Calendar App";
        String message = "Bohra Calendar";
        // message ends as the event name in the last matching row.
        do {
          message = c.getString(0);
          Log.e("remindertype",c.getInt(2)+"");
        } while (c.moveToNext());

        WakeReminderIntentService.acquireStaticLock(context);
        Intent i = new Intent(context, ReminderService.class);
        i.putExtra(KEY_ROWID, id);
        i.putExtra(KEY_TITLE, title);
        i.putExtra(KEY_BODY, message);
        context.startService(i);
      }
      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // True only when the query matched a row; false also when the query threw before that.
    return found;
  }
}
