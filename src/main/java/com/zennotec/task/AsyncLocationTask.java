/*
 * Fetches a location for an activity. onPreExecute calls Hutils.initLa_Lo on the UI thread,
 * getLatitudeOrLongitude runs in the background, and the array goes to setLocation on a
 * RegisterACT or PermalinkActivity host.
 */
package com.zennotec.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.zennotec.act.PermalinkActivity;
import com.zennotec.act.RegisterACT;
import com.zennotec.utils.Hutils;

public class AsyncLocationTask extends AsyncTask<Activity, Void, double[]>{
	private Activity act;

	public AsyncLocationTask(Activity activity) {
		this.act = activity;
	}
	
	@Override
	protected double[] doInBackground(Activity... params) {
		return Hutils.getLatitudeOrLongitude(act);
	}
	
	@Override
	protected void onPostExecute(double[] result) {
		if (act instanceof RegisterACT) {
			((RegisterACT)act).setLocation(result);
		} else if (act instanceof PermalinkActivity) {
			((PermalinkActivity)act).setLocation(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Hutils.initLa_Lo(act);
	}
}
