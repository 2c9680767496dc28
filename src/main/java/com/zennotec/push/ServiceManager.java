package com.zennotec.push;

import android.content.Context;
import android.content.Intent;

import com.zennotec.model.Constants;
import com.zennotec.utils.HSetting;

/**
 * Starts and stops the app's push service, handing it the notification icon.
 */
public class ServiceManager {
	private Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * Must be set before startService, which puts the icon into the intent.
	 */
	public void setNotificationIcon(int icon) {
		this.notificationIcon = icon;
	}

	public void startService() {
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra(Constants.NOTIFICATION_ICON, notificationIcon);
		context.startService(intent);
		// Records the requested state right after asking for the start.
		HSetting.savePushStartState(context, true);
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
		HSetting.savePushStartState(context, false);
	}
}
