package com.zennotec.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zennotec.utils.HBaseUtils;

import java.util.Timer;
import java.util.TimerTask;

import www.enjoysay.com.R;

public class SplashTencentACT extends BaseActivity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_tencent);
		
		// The task runs on the Timer's own thread 2000 ms later, not on the UI thread.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				SplashTencentACT.this.finish();
				// The cache is cleared before FakeZennotecACT starts; this activity has already
				// been asked to finish.
				HBaseUtils.getGDApplication(getApplicationContext()).clearCahce();
				Intent iSplash = new Intent(SplashTencentACT.this, FakeZennotecACT.class);
				startActivity(iSplash);
				Log.d("SplashTencentACT", "EntryPointActivity ---> FakeZennotecACT");
			}
		};
		timer.schedule(task, 2000);
	}
	
}
