package com.zennotec.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.model.Constants;

import www.enjoysay.com.R;

/**
 * Posts a pushed message as a notification whose tap opens the app with the IS_PUSH_STARTED extra,
 * and tells an open feed to refresh.
 */
public class Notifier {
	/**
	 * Static so that clearAllNotification can reach it. Every constructor sets it again.
	 */
	private static NotificationManager notificationManager;
	/**
	 * A shared counter, so each notification gets its own id and does not replace an earlier one.
	 */
	private static int nextId = 1;
	private Context context;

	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists is allowed, so every Notifier can do this.
		notificationManager.createNotificationChannel(new NotificationChannel(Constants.SP_NAME_PUSH,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
	}

	public void notify(int icon, String message) {
		Intent intent = new Intent(context, EntryPointActivity.class);
		intent.putExtra(Constants.IS_PUSH_STARTED, Constants.IS_PUSH_STARTED);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int id = nextId++;
		// Using the id as request code keeps each PendingIntent distinct. With a single code,
		// FLAG_UPDATE_CURRENT would rewrite the intent of older notifications, since the intents
		// differ only in extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, Constants.SP_NAME_PUSH)
				.setSmallIcon(icon).setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setContentIntent(contentIntent).setAutoCancel(true).build();
		notificationManager.notify(id, notification);
		// The IS_PUSH_STARTED string doubles as the action of the refresh broadcast.
		context.sendBroadcast(new Intent(Constants.IS_PUSH_STARTED));
	}

	/**
	 * Does nothing until some Notifier has been created.
	 */
	public static void clearAllNotification() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
