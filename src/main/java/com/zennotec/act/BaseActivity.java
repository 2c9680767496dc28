/*
 * Common base for the app's activities: onCreate fills the shared fields (application, creator,
 * dialogUtils, hutils) and registers broadcast receivers, and onDestroy removes them again. Two
 * broadcasts link all live instances. "ACTION_LOGOUT" finishes every one of them, and
 * "ACTION_FINISH_NON_HOME_ACTIVITIES" finishes all but a mixed-feed ZennotecACT. An activity
 * started with the IS_PUSH_STARTED extra takes a back path that makes sure a home screen exists
 * before it closes. It also supplies helpers for dialogs, toasts, the soft keyboard, intent extras
 * and a timed splash fade.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zennotec.MyApplication;
import com.zennotec.dialogs.SafeDialog;
import com.zennotec.dialogs.SafeToast;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.animation.InOutAnimation;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executor;

import www.enjoysay.com.R;

public abstract class BaseActivity extends Activity
{
	static final boolean ENABLE_HIERARCHY_VIEWER = true;

	/**
	 * Simple class name of the concrete subclass, used as the log label.
	 */
	protected String tag = getClass().getSimpleName();
	public MyApplication application;
	/**
	 * Holds the IS_PUSH_STARTED extra from the starting intent; onBackPressed and the finish
	 * receiver compare it with the string "IS_PUSH_STARTED".
	 */
	public String is_push_started ;
	protected DataCreator creator;
	protected DialogUtils dialogUtils;
	protected Hutils hutils;
	RelativeLayout top;
	int color;
	private Executor taskExecutor;
	private BroadcastReceiver finishAllNonHomeActivities = null;
	
	/**
	 * True for every activity except a ZennotecACT whose isMixedFeed() is true. Casting to
	 * BaseLiaisonActivity assumes ZennotecACT extends it.
	 */
	private boolean isNonHomeActivity() {
		if((!(this instanceof ZennotecACT))
				|| ((this instanceof ZennotecACT) && (!((BaseLiaisonActivity)this).isMixedFeed()))) {
			return true;
		} else {
			return false;
		}
	}
	
	

	public static Intent broadcastIntentForLocationChange(
		Location currentLocation)
	{
		return new Intent("ACTION_LOCATION_CHANGED")
			.putExtra("location", currentLocation);
	}

	/**
	 * The OK button has no listener, so tapping it only dismisses the dialog.
	 */
	public static AlertDialog createAlertDialog(Context context, String title,
		String message)
	{
		return new AlertDialog.Builder(context).setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok, null).create();
	}

	protected boolean caresAboutLocation()
	{
		return false;
	}

	public final MyApplication getMyApplication()
	{
		return (MyApplication) super.getApplication();
	}

	protected void hideRootView()
	{
		findViewById(android.R.id.content).setVisibility(View.GONE);
	}

	public static void showAlertDialog(Activity activity, String title,
		String message)
	{
		SafeDialog.show(createAlertDialog(activity, title, message), activity);
	}
	
	protected void hideSoftKeyboard()
	{
		// Without a focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
			IBinder windowToken = getCurrentFocus().getWindowToken();
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (ENABLE_HIERARCHY_VIEWER)
			
			super.onCreate(savedInstanceState);
		// Set here, so subclasses can use these fields once their own onCreate has called super.
		application = getMyApplication();
		creator = application.dataCreator;
		dialogUtils = new DialogUtils(this);
		hutils = new Hutils();
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Every instance listens for logout, and onDestroy unregisters this receiver
		// unconditionally.
		initRegisterReceiver();    
		Log.i("base", tag+"======onCreate=============") ;
		
		Log.i("dawn", "oncreate isNonHomeActivity = "+isNonHomeActivity()+" act = "+tag) ;
		is_push_started = getIntent().getStringExtra("IS_PUSH_STARTED") ;
		// onDestroy repeats this check to unregister, so its answer must stay the same for the
		// activity's whole life for the calls to match.
		if(isNonHomeActivity()) {
			finishAllNonHomeActivities = new FinishAllNonHomeActivitiesReceiver();
			IntentFilter filter = new IntentFilter() ;
			filter.addAction("ACTION_FINISH_NON_HOME_ACTIVITIES") ;
			this.registerReceiver(finishAllNonHomeActivities, filter) ;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Re-read from HSetting on every start, so a new value takes effect when the activity
		// comes back; layouts without R.id.top are left alone.
		color = HSetting.getTopBackGround(this) ;
		top = (RelativeLayout) findViewById(R.id.top) ;
		if(top != null) {
			setTopBackGround() ;
		}
	}
	
	/**
	 * Depends on color and top from onStart; a subclass calling it earlier sees their defaults.
	 */
	public void setTopBackGround() {
		ViewUtils.setTop(color,top) ;
	}
	private void initRegisterReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_LOGOUT");
		registerReceiver(logoutReceiver, filter); 
	}

	public Executor getTaskExecutor()
	{
		return taskExecutor;
	}
	
	/**
	 * Every registered non-home activity finishes on receipt, including this one if it is
	 * non-home.
	 */
	protected void sendFinishNonHomeActivitiesBroadcast() {
		Intent intent = new Intent().setAction("ACTION_FINISH_NON_HOME_ACTIVITIES") ;
		sendBroadcast(intent) ;
	}
	
	public void showAlertDialog(String title, String message)
	{
		showAlertDialog(this, title, message);
	}

	protected void showRootView()
	{
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}
	
	protected void showSplashScreen(View splash)
	{
		splash.setVisibility(View.VISIBLE);
		// Clickable so that touches on the splash do not reach the views below while it is shown.
		splash.setClickable(true);		
		SplashRunnable runnable = new SplashRunnable(splash);
		// After one second the splash fades out over another second and is then hidden.
		splash.postDelayed(runnable, DateUtils.SECOND_IN_MILLIS);
	}
	
	public static <T> T getExtraByClass(Intent intent, Class<T> klazz)
	{
		// The extra's key is the class simple name: for example, Location.class reads the extra
		// stored under "Location". The cast is unchecked, so a value of another type fails only
		// where the caller uses it.
		String key = klazz.getSimpleName();
		Serializable additionalData = intent.getSerializableExtra(key);
		Object extra = (Object) additionalData;
		if (additionalData == null)
			extra = null;
		return (T) extra;
	}
	
	public void toastError(String errMsg)
	{
		SafeToast.show(errMsg, this);
	}
	
	protected String getEditTextContent(EditText editText)
	{
		// Returns the trimmed text, or null when only whitespace was entered: "  ab " gives "ab"
		// and "   " gives null.
		String text = editText.getText().toString().trim();
		if (text.length() == 0)
			text = null;
		return text;
	}
	
	protected void showDialogInner(int id)
	{
		// Removing first drops the cached dialog for this id, so showDialog calls onCreateDialog
		// again and rebuilds it with the current state.
		removeDialog(id);
		showDialog(id);
	}

	public void logOutOfApp()
	{
		// The local logout happens before the broadcast; then every activity holding
		// logoutReceiver finishes, this one included.
		getMyApplication().logout();
		sendLogoutBroadcast();
	}

	private void sendLogoutBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("ACTION_LOGOUT");		
		sendBroadcast(intent);
	}
	
	private final BroadcastReceiver logoutReceiver = new LogoutReceiver();
	
	private class LogoutReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_LOGOUT"))
				finish();
		}
	}
	
	private class SplashRunnable implements Runnable
	{
		final View splash;
		private final BaseActivity base = BaseActivity.this;
		final Runnable after = null;
		
		SplashRunnable(View splashscreen)
		{
			splash = splashscreen;	
		}
		
		public void run()
		{			
			SplashFadeAnimation fadeAnimation = new SplashFadeAnimation(1000L);			
			SplashAnimationListener listener = new SplashAnimationListener();			
			fadeAnimation.setAnimationListener(listener);
			splash.startAnimation(fadeAnimation);
		}
		
		private class SplashFadeAnimation extends InOutAnimation
		{
			protected void addInAnimation(View[] views){}
			
			protected void addOutAnimation(View[] views)
			{
				AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
				addAnimation(alphaanimation);
			}
			
			SplashFadeAnimation(long time)
			{
				super(1, time, new View[0]);
			}
		}

		
		private class SplashAnimationListener implements Animation.AnimationListener
		{
			public void onAnimationEnd(Animation animation)
			{
				// Setting GONE rather than leaving it transparent stops the clickable splash from
				// still catching touches.
				splash.setVisibility(View.GONE);
				if (after != null)
					after.run();					
			}
			
			public void onAnimationRepeat(Animation animation){ }
			public void onAnimationStart(Animation animation){ }
		}
	}
	
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Mirrors the two registrations in onCreate: logout always, and the finish receiver only
		// under the same isNonHomeActivity check.
		unregisterReceiver(logoutReceiver) ;
		Log.i("dawn", "onDestroy isNonHomeActivity = "+isNonHomeActivity()+" act = "+tag) ;
		if(isNonHomeActivity()) {
			unregisterReceiver(finishAllNonHomeActivities) ;
		}
	 }
     
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 if(keyCode == KeyEvent.KEYCODE_MENU) {
			 // The menu key opens MenuACT with the stored user uid, and the event still goes on to
			 // the default handling.
			 Intent intent = new Intent(this,MenuACT.class) ;
			 intent.putExtra("uid", HSetting.getUserUid(this)) ;
			 startActivity(intent) ;
		 }
		 
		return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		// Resets the shared clicked flag each time an activity comes to the front, logging when it
		// was left set.
		if (ZennoTecUtils.isClicked()) {
			Log.e(tag, "点击事件归位****BaseActivity*****");
		}
		ZennoTecUtils.setClicked(false);
		
	 }
	 
	 @Override
	 public void onBackPressed() {
		 // Only push-started activities take the home-checking path; all others use the normal
		 // back handling.
		 if((is_push_started != null) && is_push_started.equals("IS_PUSH_STARTED")) {
			 finishActivityToHome() ;
		 }else {
			Log.e("base", "****BaseActivity**正常执行backspace退出当前页面***"+tag) ;
			super.onBackPressed();
		 }
		
	 }
	 
	 private void finishActivityToHome() {
		 boolean needCreateHome = true ;
		 ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE) ;
		 // Scans up to ten running tasks for one whose root is ZennotecACT in this app's package;
		 // finding one means home exists, and this activity simply finishes.
		 List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(10); 
		 if(tasksInfo != null && tasksInfo.size() > 0) {
			 for(int i = 0 ; i < tasksInfo.size() ; i ++ ) {
				 Log.i("base", tasksInfo.get(i).baseActivity.getClassName()+"====="+tasksInfo.get(i).baseActivity.getPackageName()) ;
				 if((tasksInfo.get(i).baseActivity.getClassName().equals("com.zennotec.act.ZennotecACT")
						 && tasksInfo.get(i).baseActivity.getPackageName().equals("www.enjoysay.com"))) {
					 needCreateHome = false ;
					 break ;
				 }
			 }
		 }
		 // When no home task is found, EntryPointActivity is started with CLEAR_TOP and the push
		 // flag passed on; this activity finishes in both cases.
		 if(needCreateHome) {
			 Intent intent = new Intent(this, EntryPointActivity.class) ;
			 intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP) ;
			 intent.putExtra("IS_PUSH_STARTED", is_push_started) ;
			 startActivity(intent) ;
			 Log.e("base", "****BaseActivity**重新进入程序***"+tag) ;
		 }else {
			 Log.e("base", "****BaseActivity**首页已经创建，退出当前 页面***"+tag) ;
		 }
		 finish() ;
	 }
	 
	 private class FinishAllNonHomeActivitiesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_FINISH_NON_HOME_ACTIVITIES")) {
				boolean homeNotAtRoot = false ;
				ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE) ;
				// Only the front task is checked; if its root is not ZennotecACT, home is brought
				// up with CLEAR_TOP before this activity finishes, keeping the push flag.
				List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1); 
				if(tasksInfo != null && tasksInfo.size() > 0) {
					if(!tasksInfo.get(0).baseActivity.getClassName().equals("com.zennotec.act.ZennotecACT")) {
						homeNotAtRoot = true ;
					}
				}
				if(homeNotAtRoot) {
					Intent intentTo = new Intent(context,ZennotecACT.class) ;
					intentTo.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP) ;
					if((is_push_started != null) && is_push_started.equals("IS_PUSH_STARTED")) {
						intentTo.putExtra("IS_PUSH_STARTED", is_push_started) ;
					}
					context.startActivity(intentTo) ;
				}
				// Finishes whether or not home had to be started.
				finish() ;
			}
			
		 }
		 
	 }
	 
}
