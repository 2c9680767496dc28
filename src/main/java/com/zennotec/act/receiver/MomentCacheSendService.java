/*
 * Keeps moment posts that failed to send on internal storage, one serialized file each under
 * send_cache, and resends them one at a time while a network is available. Failed posts wait on
 * the application's momentStack until a commit_failure broadcast makes the service write them out.
 * Connectivity, boot and commit_failure broadcasts are caught by MomentCacheSendReceiver, which
 * starts this service again with the action as the "name" extra, so every trigger enters through
 * onStart. A pass lists the cache files. A Handler loop then reads one file and queues its
 * request, and the HDialog callbacks delete the file and advance, or retry, before the next step.
 * When no files remain, the service asks the application to stop it.
 */
package com.zennotec.act.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.parse.BaseHandler;
import com.zennotec.parse.pojo.BaseData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * 说说发送不成功  数据缓存 发送服务
 */
public class MomentCacheSendService extends Service {
	
	private static MyApplication application;
	private static String TAG = MomentCacheSendService.class.getSimpleName();
	/**
	 * Both log helpers print only when this is true, so as set the service logs nothing.
	 */
	private static boolean printlnLog = false;
	private MomentCacheSendReceiver connectReceiver;
	private MomentCacheSendReceiver writeReceiver;
	private ConnectivityManager cm;
	/**
	 * True while a pass over the cache files runs; onStart checks it so that a further broadcast
	 * does not restart a pass midway.
	 */
	private boolean isReSending;
	/**
	 * sendIndex points into files for the current pass; sendingFile and sendData are the file and
	 * payload of the request in flight, and the hit callback deletes that file on success.
	 */
	private int sendIndex;
	private File[] files;
	private File sendingFile = null;
	private SendCacheData sendData;
	/**
	 * Message codes for sendHandler: PREPARE_SEND loads the file at sendIndex, and SENDING posts
	 * the loaded payload.
	 */
	private static final int SENDING = 0;
	private static final int PREPARE_SEND = 1;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = (MyApplication)super.getApplication();
		cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		connectReceiver = new MomentCacheSendReceiver();
		writeReceiver = new MomentCacheSendReceiver();
		// While the service lives, these receivers route connectivity changes and commit_failure
		// broadcasts back into onStart through startService.
		registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(writeReceiver, new IntentFilter("commit_failure"));
		LogE("============onCreate===================");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending steps are dropped first, so no queued message reads files or calls the
		// application once the service is gone.
		sendHandler.removeMessages(PREPARE_SEND);
		sendHandler.removeMessages(SENDING);
		if(connectReceiver != null){
			unregisterReceiver(connectReceiver);
		}
		if(writeReceiver != null){
			unregisterReceiver(writeReceiver);
		}
		sendingFile = null;
		files = null;
		sendData = null;
		postMomentPro = null;
		LogE("============onDestroy===================");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent != null){
			String name = intent.getStringExtra("name");
			LogE(name + "============onStart===================");
			if(name != null){
				if(name.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					NetworkInfo ni = cm.getActiveNetworkInfo(); 
					if(ni != null && ni.isAvailable()){
						//有可用网络连接
						LogI("==========有网络连接===============");
					}
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					State wifi = wifiInfo != null ? wifiInfo.getState() : null;
					State mobile = mobileInfo != null ? mobileInfo.getState() : null;
					if (mobile != null && State.CONNECTED == mobile) {
		                LogI("==========手机网络连接成功===============");
		                // A running pass is left alone; with both networks connected, the start
		                // here sets isReSending, so the Wi-Fi branch below skips its own start
		                // unless this one found no files.
		                if(isReSending){
		                	return;
		                }
		                startSendMomentCache();
		            }
					if (wifi != null && State.CONNECTED == wifi) {
		                LogI("==========无线网络连接成功===============");
		                if(!isReSending){
		                	startSendMomentCache();
		                }
		            }
				}else if(name.equals(Intent.ACTION_BOOT_COMPLETED)){
					LogE("===========系统开机了===============");
					/** 开机时若网络已连接则发送缓存*/
					NetworkInfo ni = cm.getActiveNetworkInfo(); 
					if(ni != null && ni.isAvailable()){
						//有可用网络连接
						LogI("==========有网络连接==直接发送数据=============");
						if(!isReSending){
		                	startSendMomentCache();
		                }
					}else{
						LogI("==========系统无网络连接，不发送缓存===============");
					}
				}else if(name.equals("commit_failure") && application.momentStack != null && !application.momentStack.isEmpty()){
					//存缓存
					SendCacheData sData = null;
					Enumeration<SendCacheData> en = application.momentStack.elements();
					while(en.hasMoreElements()){
						sData = en.nextElement();
						SavedData data = new SavedData(application, sData);
						boolean isSaved = data.save();
						// Only entries whose save succeeded leave the stack, so a failed save
						// stays queued for a later commit_failure.
						if(isSaved){
							application.momentStack.remove(sData);
						}
					}
					//若网络连接正常 直接进行发送
					NetworkInfo ni = cm.getActiveNetworkInfo(); 
					if(ni != null && ni.isAvailable()){
						//有可用网络连接
						LogI("==========有网络连接==直接发送数据=============");
						if(!isReSending){
		                	startSendMomentCache();
		                }
					}
				}
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds the service, so the PREPARE_SEND and SENDING
	 * steps run one after another on that thread.
	 */
	private Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PREPARE_SEND:
				LogE("正在准备发送数据================");
				// At the end of the listing, or with no listing, the pass is over: the flag is
				// cleared so a later broadcast can start a new pass, and the service asks to be
				// stopped.
				if(files == null || files.length <= sendIndex){
					LogE("没有可发送的数据了================");
					isReSending = false;
					application.stopMomentCacheSendService();
				 	break;
				}
				sendingFile = files[sendIndex];
				SavedData data = SavedData.getSavedData(sendingFile);
				// An unreadable file is skipped and the pass moves on to the next one.
				if(data != null){
					sendData = data.getData();
					sendHandler.sendEmptyMessage(SENDING);
					LogI(sendData.getSendInfo() + "=========================");
				}else{
					sendIndex++;
					sendHandler.sendEmptyMessage(PREPARE_SEND);
				}
				break;
			case SENDING:
				LogE("开始发送================");
				sendMomentCache();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Starts a pass at index 0 over a fresh listing, in whatever order listFiles returns, and
	 * loads the first file directly. For example, with files [a, b] where a cannot be read,
	 * sendIndex becomes 1 and PREPARE_SEND then loads b.
	 */
	private synchronized void startSendMomentCache(){
		isReSending = true;
		sendIndex = 0;
		files = getCacheFiles();
		if(files == null || files.length <= 0){
			isReSending = false;
			application.stopMomentCacheSendService();
		 	return;
		}
		if(sendIndex < files.length){
			sendingFile = files[sendIndex];
			SavedData data = SavedData.getSavedData(sendingFile);
			if(data != null){
				LogI("==========启动发送缓存数据===============");
				sendData = data.getData();
				sendHandler.sendEmptyMessage(SENDING);
				Log.i(TAG, sendData.getSendInfo() + "=========================");
			}else{
				// A failed read moves the index and the pass continues with the next file.
				sendIndex++;
				sendHandler.sendEmptyMessage(PREPARE_SEND);
			}
		}
	}
	
	/**
	 * Returns null when send_cache has never been made, which callers treat like an empty
	 * directory.
	 */
	private File[] getCacheFiles(){
		File saveDirFile = application.getFileStreamPath("send_cache");
		if(saveDirFile != null && saveDirFile.exists()){
			return saveDirFile.listFiles();
		}
		return null;
	}
	
	private XmlProtocol postMomentPro = null;// 提交说说
	/**
	 * Callback given to every XmlProtocol request; the result of each send arrives here and
	 * decides the next step of the pass.
	 */
	public HDialog ntifyDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			application.needRefreshFlag = MyApplication.ReFreshFlag.REFRESH;
			// Success is judged by the base data the application parsed for the reply.
			BaseData data = application.dataCreator.getBaseData();
			if (data != null && data.isOk()) {
				LogE("数据发送成功==========hit======");
				// On success the file is deleted and the cursor moves on; at the end of the
				// listing the directory is read again, so posts cached during the pass are picked
				// up from index 0.
				if(sendingFile != null && sendingFile.exists()){
					sendingFile.delete();
					sendIndex++;
					if(files != null && files.length == sendIndex){
						files = getCacheFiles();
						if(files == null || files.length == 0){
							isReSending = false;
						 	application.stopMomentCacheSendService();
						}else{
							sendIndex = 0;
						}
					}
				}
				sendHandler.sendEmptyMessage(PREPARE_SEND);
				application.forceRefresh();
			} else {
				LogE("数据发送失败==========hit======");
				// Failure leaves sendIndex as it is, so the same file is read and sent again after
				// one second.
				sendHandler.sendEmptyMessageDelayed(PREPARE_SEND, 1000);
			}
		}

		@Override
		public void error() {
			LogE("数据发送失败==========error======");
			// Same retry as a failed reply: the current file is sent again after 1000 ms.
			sendHandler.sendEmptyMessageDelayed(PREPARE_SEND, 1000);
		}

		@Override
		public void setPercent(int percent) {
		}
	};
	
	/**
	 * Builds the request for the loaded payload with ntifyDialog as its callback and queues it on
	 * the application's task list; shareType 1 also marks it as an upload. Nothing is queued while
	 * sendData is null.
	 */
	private void sendMomentCache(){
		if(sendData != null){
			if (sendData.getShareType() != 1) { 
				postMomentPro = new XmlProtocol(new BaseHandler(this),"http://api.moments.example/api/real/",sendData.getSendData(), ntifyDialog, application);
			} else {
				postMomentPro = new XmlProtocol(new BaseHandler(this), "http://api.moments.example/api/real/", sendData.getSendData(), ntifyDialog, application);
				postMomentPro.upload(true);
			}
			application.addTask(postMomentPro.asTask(), Constants.TASKTYPE_GET);
		}
	}
	
	private static void LogE(String msg){
		if(printlnLog){
			Log.e(TAG, msg);
		}
	}
	
	private static void LogI(String msg){
		if(printlnLog){
			Log.i(TAG, msg);
		}
	}
	/**
	 * 存储文件类
	 */
	public static class SavedData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * save writes this object itself, so both this directory and data are stored in the cache
		 * file.
		 */
		private File saveDirFile;

		/**
		 * Creates send_cache in the app's files area on first use; the mkdirs result is only
		 * logged.
		 */
		public SavedData(Context context, SendCacheData sData) {
			saveDirFile = null;
			data = sData;
			saveDirFile = context.getFileStreamPath("send_cache");
			if(saveDirFile != null && !saveDirFile.exists()){
				boolean isMk = saveDirFile.mkdirs();
				LogI(isMk + "===");
			}
		}

		public SendCacheData getData() {
			return data;
		}

		public void setData(SendCacheData data) {
			this.data = data;
		}

		private SendCacheData data;

		/**
		 * Returns true only when writeObject finished without an IOException.
		 */
		public synchronized boolean save() {
			// The file is named by the current time in milliseconds, moved forward past any
			// name already taken.
			long stamp = System.currentTimeMillis();
			File file = new File(saveDirFile,stamp + ".cache");
			// For example, if 1700.cache exists, 1701.cache is tried, then 1702.cache, until a
			// free name turns up.
			while(file.exists()){
				file = new File(saveDirFile,(++stamp) + ".cache");
			}
			boolean flag;
			ObjectOutputStream objOut;
			BufferedOutputStream bufOut;
			objOut = null;
			bufOut = null;
			flag = false;
			try {
				FileOutputStream fout = new FileOutputStream(file);
				bufOut = new BufferedOutputStream(fout, 8192);
				objOut = new ObjectOutputStream(bufOut);
				objOut.writeObject(this);
				flag = true;
			} catch (FileNotFoundException e) {
				LogE(e.toString());
			} catch (IOException e) {
				LogE(e.toString());
			} finally {
				// Closing the object stream flushes it and closes the buffered and file streams
				// beneath it.
				if(objOut != null){
					try {
						objOut.close();
					} catch (IOException e) {
						LogE(e.toString());
					}
				}
			
				if(bufOut != null){
					try {
						bufOut.close();
					} catch (IOException e) {
						LogE(e.toString());
					}
				}
			}
			return flag;
		}

		/**
		 * Reads one cache file back. Any failure, including a file that holds something other than
		 * SavedData, is logged and gives null, and the pass then skips that file.
		 */
		public synchronized static SavedData getSavedData(File file) {
			SavedData dataObj = null;
			FileInputStream fin;
			BufferedInputStream bufferedInputStream = null;
			ObjectInputStream objIn = null;
			try {
				fin = new FileInputStream(file);
				bufferedInputStream = new BufferedInputStream(fin, 8192);
				objIn = new ObjectInputStream(bufferedInputStream);
				Object obj = objIn.readObject();
				dataObj = (SavedData) obj;
			} catch (Exception fnfException) {
				LogE(fnfException.toString());
			}
			return dataObj;
		}
	}
}
