/*
 * Downloads a URL into a local file as a task. Each constructor wraps a DataDown in an HttpTask
 * with this object as the listener; the second also passes a byte array to HttpTask, and asTask
 * exposes the task for a TaskPool. DataDown opens the file in onConnected and writes each received
 * chunk. It reports percent through the inherited onPercentChannged and closes the file once the
 * received byte count equals the size given at connection.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.HDialog;
import com.zennotec.utils.Hutils;

import miriren.core.net.HttpDownload;
import miriren.core.task.EventTask;
import miriren.core.task.HttpTask;
import miriren.core.task.TaskPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Download extends DownHandler{

	private HttpTask mTask;
	private Context mContext;
	
	public Download(String url ,String local ,HDialog dialog ,Context mContext ){
		super(dialog);
		mTask = new HttpTask(new DataDown(url,local,this) ,this);
		this.mContext = mContext;
	}
	
	public Download(String url ,String local ,HDialog dialog,byte[]txt,Context mContext){
		super(dialog);
		mTask = new HttpTask(new DataDown(url,local,this),txt,this);
		this.mContext = mContext;
	}

	
	public TaskPool.Task asTask() {
		return mTask;
	}
	
	private class DataDown extends HttpDownload{

		private String mLocal;
		private String mUrl;
		private int mLength = 0;
		private FileOutputStream mFile;
		private EventTask.PercentListener mListener;
		private int mCurrent = 0;
		
		DataDown(String url ,String local ,EventTask.PercentListener ls){
			mUrl = url;
			mLocal = local;
			mListener = ls;
		}
		
		@Override
		protected void received(byte[] buf, int size)  {
			try {
				mFile.write(buf, 0, size);
				mCurrent += size;
				if (mListener != null) {
					// The count is widened to long before multiplying so large files do not
					// overflow int; for example, 5000 of 20000 bytes gives 500000 / 20000 = 25.
					mListener.onPercentChannged((int) ((long) mCurrent * 100 / mLength));
				}
				if (mCurrent == mLength) {
					mFile.close();
				}
			} catch (IOException e) {
				// On a write failure the partial file at mLocal is deleted and the error is only
				// printed, so received returns normally.
				File tmp = new File(mLocal);
				tmp.delete();
				e.printStackTrace();
			}
		}

		@Override
		protected String getRange() {
			return null;
		}

		@Override
		protected boolean onConnected(int size ,String cType) {
			// onConnected returns true only after the output file is open and the size is
			// recorded; an empty local path or a file that cannot be opened yields false.
			if(!"".equals(mLocal)&&mLocal != null){
				try {
					mFile = new FileOutputStream(mLocal);
					mLength = size ;
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected String url(){
			// cmwap is passed true only when Hutils reports CMWAP and not Wi-Fi; the URL itself is
			// returned unchanged.
			boolean isWifi = Hutils.isCMWAP(mContext)&&(!Hutils.isWifi(mContext));
	        cmwap(isWifi);
			return mUrl;
		}
		
	}
	
}
