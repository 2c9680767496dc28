/*
 * Chooses the first screen at launch and then closes itself. If a user id is held in memory or in
 * settings, it calls the application's login-time and statistics helpers and opens ZennotecACT
 * with the user name and mixed feed type; otherwise it clears the local cache and opens
 * FakeZennotecACT. In both cases it calls the account send helper when the stored flag from
 * HSetting.getJHSuc is false.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennotec.MyApplication;
import com.zennotec.utils.HBaseUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;

public class EntryPointActivity extends Activity {
	private final String TAG = getClass().getSimpleName();

	private final boolean QQ_FLAG = false;

	private Application application;
	
	private String ispush = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = super.getApplication();
		Intent intent = getIntent();
		// Null when launched without the extra; a non-blank value is passed on to ZennotecACT.
		ispush = intent.getStringExtra("IS_PUSH_STARTED");
		
		Log.e("push_enter",ispush+"=======");
		initState();
	}

	private void initState() {
		Intent intent = null;

		boolean isHasUid = hasUid();
		if (isHasUid) {
			MyApplication mApplication = (MyApplication) getApplication();

			mApplication.staLoginTime();

			Hutils.statisticsSend(getApplicationContext());
			intent = new Intent(EntryPointActivity.this, ZennotecACT.class);
			intent.putExtra("name", HSetting.getUserName(EntryPointActivity.this));
			intent.putExtra("feedType", ZennotecACT.FeedType.MIXED);
			
			// A missing or blank extra sends the reconnect broadcast instead of forwarding the
			// extra.
			if( (ispush == null)|| (ispush.trim().equals("")) ){
				Intent intents=new Intent("com.zennotec.push.ACTION_RECONNECT");
				sendBroadcast(intents);
			}else{
				intent.putExtra("IS_PUSH_STARTED", ispush);
			}

			startActivity(intent);
			Log.d(TAG, "EntryPointActivity ---> ZennotecACT");

		} else {
			HBaseUtils.getGDApplication(getApplicationContext()).clearCahce();// 没有用户，清除本地缓存

			intent = new Intent(EntryPointActivity.this, FakeZennotecACT.class);
			startActivity(intent);
			Log.d(TAG, "EntryPointActivity ---> FakeZennotecACT");
		}

		boolean isSuc = HSetting.getJHSuc(EntryPointActivity.this);
		if (!isSuc) {
			Hutils.ActAccountSend(getApplicationContext());
		}
		// Runs after either startActivity, so going back from the next screen does not return
		// here.
		finish();
	}

	/**
	 * @return 判断当前是否需要跳往那个界面的
	 */
	private boolean hasUid() {
		boolean isHasUid = true;
		// The static field is checked first; only when it is empty is the stored uid read, and a
		// non-empty result is cached there for later checks.
		if (TextUtils.isEmpty(MyApplication.uId)) {
			String uid = HSetting.getUserUid(getApplicationContext());
			if (TextUtils.isEmpty(uid)) {
				isHasUid = false;
			} else {
				MyApplication.uId = uid;
			}
		}
		return isHasUid;
	}

}
