/*
 * Forwards task progress events to an HDialog. Each event is posted through a Handler created in
 * the constructor, so the dialog calls run on the thread whose Looper was current at construction.
 * A start shows the dialog, success calls hit, an error calls error, and percent updates call
 * setPercent.
 */
package com.zennotec.parse;

import android.os.Handler;

import com.zennotec.HDialog;

import miriren.core.task.EventTask;

public class DownHandler implements  EventTask.ProgressListener {

	private HDialog mDialog;
	private Handler mHandler;
	public DownHandler(HDialog d){
		mDialog = d;
		mHandler = new Handler();
	}
	
	@Override
	public void onTaskError(EventTask task) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mDialog.error();
			}
		});
	}
	@Override
	public void onTaskStart(EventTask task) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mDialog.show();
			}
		});
	}
	@Override
	public void onTaskSuccess(EventTask task) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mDialog.hit();
			}
		});
	}
	@Override
	public final void onPercentChannged(final int percent) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mDialog.setPercent(percent);
			}
		});
	}
}
