/*
 * Shows a full-screen sleep dialog with a moon-phase image, a ticking clock and the time elapsed
 * since the dialog was shown. show() records the start time, starts two self-rescheduling handler
 * tasks and posts a sleep record of type 6. Dismissal, from the wake button or after a failed
 * post, stops both tasks, posts a type 7 record and runs the onAwake and onAwakeSuccess callbacks.
 * A background AsyncTask started in the constructor fills latitu, and postSleep adds it to the
 * request only once it is non-null. show and dismiss act only while SafeWindow.isSafe accepts the
 * activity.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.HDefaultDialog;
import com.zennotec.HDialog;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.dialogs.SafeDialog;
import com.zennotec.dialogs.SafeWindow;
import com.zennotec.model.Constants;
import com.zennotec.parse.BaseHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.MoonPhase;
import com.zennotec.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import www.enjoysay.com.R;

public class SleepDialog extends Dialog {

	private final BaseActivity activity;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the dialog,
	 * and both tickers run there.
	 */
	private final Handler handler;

	/** Shows the current time. */
	private final TextView currentTime;

	/** Shows the current cumulative sleep duration. */
	private final TextView sleepDuration;

	/** Strings for sleep durations. */
	private final String[] durationStrings;

	/** Update current time view task. */
	private final Runnable updateClockTask;

	/** Update sleep duration view task. */
	private final Runnable updateSleepDurationTask;

	/** Drawable resource IDs for each moon phase. */
	private static final Map<Integer, Integer> MOON_PHASES_TO_DRAWABLES;
	static {
		final Map<Integer, Integer> moonPhasesToDrawables = new HashMap<Integer, Integer>();
		moonPhasesToDrawables.put(1, R.drawable.sleep_moon1);
		moonPhasesToDrawables.put(2,
				R.drawable.sleep_moon2);
		moonPhasesToDrawables.put(3, R.drawable.sleep_moon3);
		moonPhasesToDrawables.put(4,
				R.drawable.sleep_moon4);
		moonPhasesToDrawables.put(5, R.drawable.sleep_moon5);
		moonPhasesToDrawables.put(6, R.drawable.sleep_moon6);
		moonPhasesToDrawables.put(7,
				R.drawable.sleep_moon7);
		moonPhasesToDrawables.put(8,
				R.drawable.sleep_moon8);
		MOON_PHASES_TO_DRAWABLES = moonPhasesToDrawables;
	}

	/** Time in millis since the epoch when the user started the sleep timer. */
	private long startTime;
	/**
	 * Filled by the background task and null until it finishes. postSleep sends element 0 as wei
	 * and element 1 as jing.
	 */
	private double[] latitu;
	private XmlProtocol sleepCol;
	private static String tag = "SleepDialog";
	
	public SleepDialog(BaseActivity activity, Runnable onAwake,
			Runnable onAwakeSuccess) {
		super(activity, R.style.FullscreenDialogWithAnimations);
		
		// onPreExecute runs Hutils.initLa_Lo on the calling thread before doInBackground reads the
		// values off it, so a post made early may go without coordinates.
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Hutils.initLa_Lo(activity);
			}

			@Override
			protected Void doInBackground(Void... params) {
				latitu = Hutils.getLatitudeOrLongitude(activity);
				return null;
			}}.execute();
		
		this.handler = new Handler();
		this.updateClockTask = new ClockTicker();
		this.updateSleepDurationTask = new SleepDurationTicker();

		this.activity = activity;
		this.durationStrings = this.activity.getResources().getStringArray(
				R.array.sleep_dialog_duration);
				
		setContentView(R.layout.sleep_dialog);

		final ImageView imageview = (ImageView) findViewById(R.id.sleep_moon);
		final int phase = MoonPhase.getDisplayPhase(new DateTime());
		// Only phases 1 to 8 are mapped. Any other value makes get return null, and unboxing that
		// into drawableId throws NullPointerException.
		final int drawableId = MOON_PHASES_TO_DRAWABLES.get(phase);
		imageview.setImageResource(drawableId);

		final AwakeDismissListener dismissListener = new AwakeDismissListener(
				onAwake, onAwakeSuccess);
		setOnDismissListener(dismissListener);

		final View view = findViewById(R.id.sleep_wake_button);
		view.setOnClickListener(new WakeButtonListener());

		this.currentTime = (TextView) findViewById(R.id.current_time);
		this.sleepDuration = (TextView) findViewById(R.id.sleep_duration);
	}

	private class SleepDurationTicker implements Runnable {
		@Override
		public void run() {
			updateSleepDuration();
			// Reschedules itself every second until onDismiss removes it from the handler.
			handler.postDelayed(this, 1000);
		}
	}

	private class ClockTicker implements Runnable {
		@Override
		public void run() {
			updateClock();
			// Reschedules itself every CLOCK_UPDATE_GAP milliseconds until onDismiss removes it.
			handler.postDelayed(this, Constants.CLOCK_UPDATE_GAP);
		}
	}

	private class WakeButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	}

	private class AwakeDismissListener implements
			DialogInterface.OnDismissListener {
		final Runnable onAwake;
		final Runnable onAwakeSuccess;

		AwakeDismissListener(Runnable onAwake, Runnable onAwakeSuccess) {
			this.onAwake = onAwake;
			this.onAwakeSuccess = onAwakeSuccess;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Stops both tickers before posting, so neither view updates after dismissal.
			handler.removeCallbacks(updateClockTask);
			handler.removeCallbacks(updateSleepDurationTask);
			HDefaultDialog d = new HDefaultDialog() {
				
				@Override
				public void hit() {
					// onAwakeSuccess runs without a null check and only when the wake post
					// succeeds. A failed wake post does nothing.
					onAwakeSuccess.run();
				}
				
				@Override
				public void error() {
				}
			};
			postSleep(false, d);
			// onAwake runs at once, without waiting for the result of the wake post.
			if (onAwake != null) {
				onAwake.run();
			}
		}
	}

	/**
	 * Splits end minus start into whole hours, minutes and seconds, and picks a pattern by whether
	 * hour and minutes are 0, 1 or more. For example, 3,723,000 ms gives hour 1, minutes 2 and
	 * seconds 3, and uses index 2. The array needs 11 entries: indexes 0 to 5 take three
	 * arguments, 6 and 7 take minutes and seconds, and 8 to 10 take seconds only.
	 */
	static String getDurationString(String[] durationStrings, long start,
			long end) {
		final long elapsedTime = end - start;
		String durationString = "";
		// Format the duration.
		long hour = elapsedTime / TimeUtil.MS_PER_HOUR;
		// Remainder after whole hours, counted in whole minutes.
		long minitues = elapsedTime % TimeUtil.MS_PER_HOUR / TimeUtil.MS_PER_MINUTE;
		long seconds = elapsedTime % TimeUtil.MS_PER_HOUR % TimeUtil.MS_PER_MINUTE / TimeUtil.MS_PER_SECOND;
		Log.e(tag, "hour = " + hour + " , minitues = " + minitues
				+ " , seconds = " + seconds);
		if (hour > 1 && minitues > 1) {
			durationString = String.format(durationStrings[0], hour, minitues,
					seconds);
		} else if (hour > 1 && minitues == 1) {
			durationString = String.format(durationStrings[1], hour, minitues,
					seconds);
		} else if (hour == 1 && minitues > 1) {
			durationString = String.format(durationStrings[2], hour, minitues,
					seconds);
		} else if (hour == 1 && minitues == 1) {
			durationString = String.format(durationStrings[3], hour, minitues,
					seconds);
		} else if (hour > 1) {
			// Reached when minutes is 0. For example, 7,200,000 ms gives hour 2 and minutes 0, and
			// uses index 4.
			durationString = String.format(durationStrings[4], hour, minitues,
					seconds);
		} else if (hour == 1) {
			durationString = String.format(durationStrings[5], hour, minitues,
					seconds);
		} else if (minitues > 1) {
			durationString = String.format(durationStrings[6], minitues,
					seconds);
		} else if (minitues == 1) {
			durationString = String.format(durationStrings[7], minitues,
					seconds);
		} else {
			// Under one minute, seconds alone chooses index 8, 9 or 10, and index 10 covers zero
			// seconds.
			if (seconds > 1) {
				durationString = String.format(durationStrings[8], seconds);
			} else if (seconds == 1) {
				durationString = String.format(durationStrings[9], seconds);
			} else
				durationString = String.format(durationStrings[10], seconds);
		}
		return durationString;
	}

	private void updateClock() {
		final long now = System.currentTimeMillis();
		currentTime.setText(TimeUtil.getTime(now));
	}

	private void updateSleepDuration() {
		final long now = System.currentTimeMillis();
		// startTime is set in show() before this ticker is first posted.
		String rs = getDurationString(durationStrings, startTime, now);
		Log.e("", " updateSleepDuration ---------> s = " + rs);
		sleepDuration.setText(rs);
	}

	@Override
	public void dismiss() {
		/* skip if the calling activity has been destroyed */
		if (SafeWindow.isSafe(activity))
			super.dismiss();
	}

	@Override
	public void show() {
		/* skip if the calling activity has been destroyed */
		if (SafeWindow.isSafe(activity)) {
			super.show();

			// Start the sleep timers.
			startTime = System.currentTimeMillis();
			handler.post(updateClockTask);
			handler.post(updateSleepDurationTask);
			
			HDefaultDialog d = new HDefaultDialog() {
				
				@Override
				public void hit() {
					
				}
				
				@Override
				public void error() {
					final String title = activity.getString(R.string.error_generic_title);
					final String message = activity.getString(R.string.sleep_error_server);
			        AlertDialog alertDialog = BaseActivity.createAlertDialog(
			                activity, title, message);
			        // Closing the error alert also closes this dialog, which triggers
			        // AwakeDismissListener and its wake post.
			        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							SleepDialog.this.dismiss();
						}
					});
			        SafeDialog.show(alertDialog, activity);
				}
			};
			postSleep(true, d);
		          
		}
	}
	
	private void postSleep(boolean mayInCurrent, HDialog d) {
		// true gives type 6, which show() sends, and false gives type 7, which the dismiss
		// listener sends.
		int type = mayInCurrent ? 6 : 7;
		XMLRequestBodyers.AwakeSleepXML bodyBuilder = new XMLRequestBodyers.AwakeSleepXML(activity, HSetting.getUserUid(activity), type);
		// Coordinates are optional, and the request goes without jing and wei while the background
		// lookup is unfinished.
		if(latitu != null) {
			bodyBuilder.jing = latitu[1] + "";
			bodyBuilder.wei = latitu[0] + "";
		}
		BaseHandler h = new BaseHandler(activity);
		ReadySkip rs = new ReadySkip(d, bodyBuilder, sleepCol, activity);
		// The post's outcome reaches d.hit() or d.error().
		rs.postSleep(ReadySkip.url, h);
	}
	
}
