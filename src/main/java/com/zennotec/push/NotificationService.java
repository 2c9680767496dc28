package com.zennotec.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.zennotec.model.Constants;

/**
 * The push service: while it runs, each pushed message (ACTION_SHOW_NOTIFICATION with its text in
 * NOTIFICATION_DATA) becomes a notification. No push transport is part of the app's code here.
 */
public class NotificationService extends Service {
	private final String TAG = NotificationService.class.getSimpleName();
	private int icon;

	/**
	 * Only ACTION_SHOW_NOTIFICATION produces a notification. The other registered actions are only
	 * logged.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "push action: " + action);
			if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
				new Notifier(NotificationService.this).notify(icon,
						intent.getStringExtra(Constants.NOTIFICATION_DATA));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Constants.ACTION_SHOW_NOTIFICATION);
		filter.addAction(Constants.ACTION_NOTIFICATION_CLICKED);
		filter.addAction(Constants.ACTION_NOTIFICATION_CLEARED);
		filter.addAction(Constants.ACTION_RECONNECT);
		// Not exported, so broadcasts from other apps never reach this receiver.
		registerReceiver(pushReceiver, filter, RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Without the extra, the icon from an earlier start is kept. Before any start it is 0.
			icon = intent.getIntExtra(Constants.NOTIFICATION_ICON, icon);
		}
		// Sticky, so after the system kills the service it may restart it with a null intent,
		// hence the null check above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
