/*
 * Downloads a cover from a full URL into fPath on a background thread. Then, on the UI thread, it
 * stores the file name without its extension as the registration session's sys_covername. A
 * RegisterACT host also gets showCov with the length, file and cid; a RegisterNextACT host only
 * gets the name.
 */
package com.zennotec.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zennotec.act.RegisterACT;
import com.zennotec.act.RegisterNextACT;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.Tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownCov extends AsyncTask<String, Void, String>{
	private final String TAG = AsyncDownCov.class.getSimpleName();
	private Context mContext;
	private String url;
	private String fPath;
	/**
	 * Stays null when the download throws, and is still handed to showCov in that case.
	 */
	private Integer flen;
	private Hutils hutils;
	private String mCid;
	
	public AsyncDownCov(Context context,String url,String fPath,String cid){
		this.mContext = context;
		this.mCid = cid;
		this.url = url;
		this.fPath = fPath;
		this.hutils = new Hutils();
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			flen = hutils.getImgFromServer(new URL(url), mContext, fPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is a fixed empty string; the outcome travels in flen.
		return "";
	}
	@Override
	protected void onPostExecute(String result) {
		if((Activity)mContext instanceof RegisterACT){
			RegisterACT registerAct = (RegisterACT)mContext;
			try {
				
				// Drops the extension; "/abc1.jpg" gives "/abc1". With no dot the end index is -1,
				// which throws and is caught below.
				String name = Tools.subString(fPath).substring(0, Tools.subString(fPath).lastIndexOf('.'));
				Log.i("parser", "cover name = " + name);
				registerAct.application.registerSession.sys_covername = name;
				
				registerAct.showCov(flen, new File(fPath), mCid);
			}catch (Exception e) {
				e.printStackTrace();
				// Failures in naming or in showCov are only printed and logged with flen, fPath
				// and mCid.
				Log.e(TAG, "flen:" + flen + ", fPath:" + fPath + ", mcid:" + mCid);
			}
		}else if((Activity)mContext instanceof RegisterNextACT){
			RegisterNextACT registerNextAct = (RegisterNextACT)mContext;
			try {
				// Same stripping as above; a name without a dot throws and is just printed.
				String name = Tools.subString(fPath).substring(0, Tools.subString(fPath).lastIndexOf('.'));
				Log.i("parser", "cover name = " + name);
				registerNextAct.application.registerSession.sys_covername = name;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
}
