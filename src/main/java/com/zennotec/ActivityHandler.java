/*
 * Bridges task progress callbacks to an HDialog by posting each dialog call through a Handler, so
 * the dialog runs on the thread whose Looper that Handler took at construction. An optional
 * BeforeTaskSuccess hook runs just before the success call is posted.
 */
package com.zennotec;

import android.os.Handler;

import miriren.core.task.EventTask;

public class ActivityHandler implements EventTask.ProgressListener{

	private HDialog mDialog;
	private Handler mHandler;
	private BeforeTaskSuccess beforeTaskSuccess;
	
	public ActivityHandler(HDialog d){
		mDialog=d;
		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be built on a thread that has one.
		mHandler=new Handler();
	}
	
	public ActivityHandler(HDialog d,BeforeTaskSuccess bTaskSucce){
		this(d);
		beforeTaskSuccess=bTaskSucce;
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
		// The hook runs synchronously on the task's calling thread, before hit() is queued.
		if(beforeTaskSuccess!=null)
			beforeTaskSuccess.beforeSuccess();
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
	
	
	public static interface BeforeTaskSuccess{
		public void beforeSuccess();
	}
	
}
