/*
 * Posts the notification for both receivers. doReminderWork reads the title and body extras,
 * falling back to defaults when either is missing. It builds a single auto-cancelling notification
 * with sound, and tapping it opens MainActivity.
 */
package com.synebex.BohraCalendar.reminderutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.synebex.BohraCalendar.MainActivity;
import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.utils.IConstants;

public class ReminderService extends WakeReminderIntentService  {	
	public ReminderService()	{		super("ReminderService");	}
	@Override
	void doReminderWork(Intent intent)		{
		if(IConstants._DEBUG)Log.d("ReminderService", "Doing work.");
		String title = "Bohra Calendar";
		String message = "alam notified";
		// getExtras is assumed non-null; both receivers put extras before starting this service.
		if (intent.getExtras().getString("title") != null) {
			title = intent.getExtras().getString("title");
		}
		if (intent.getExtras().getString("body") != null) {
			message = intent.getExtras().getString("body");
		}
		try {
			showNotificationV4(this, title, message);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private void showNotificationV4(Context mContext, String title, String message) throws Exception {
		
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent1 = new Intent(mContext, MainActivity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent1, 0);

		Notification notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(title)
				.setContentTitle(title) 
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).build();
		notification.contentIntent = pendingIntent;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new reminder replace the one still shown rather than add
		// another.
		notificationManager.notify(0, notification);
	}

}
