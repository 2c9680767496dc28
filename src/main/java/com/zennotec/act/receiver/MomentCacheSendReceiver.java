/*
 * Forwards each broadcast it receives to MomentCacheSendService, passing the action in the "name"
 * extra so the service decides what to do with it.
 */
package com.zennotec.act.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennotec.MyApplication;

/**
 * 说说发送不成功  数据缓存 接收广播
 */
public class MomentCacheSendReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getAction();
		Intent service = new Intent(context, MomentCacheSendService.class);
		service.putExtra("name", name);
		context.startService(service);
		// Boot completion also restarts the application's push service, and the application is
		// kept in a static field.
		if(!name.equals(Intent.ACTION_BOOT_COMPLETED)){
			return;
		}
		if(context.getApplicationContext() instanceof MyApplication){
			Log.e("push", "Boot_Receiver:重启push服务");
			application = (MyApplication)context.getApplicationContext();
			application.startPushService();
		}
	}

	private static MyApplication application;
}
