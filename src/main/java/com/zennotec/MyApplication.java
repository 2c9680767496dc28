/*
 * Holds app-wide state and services: it creates the shared DataCreator, moment stack and
 * notification id list, starts push listening when a stored uid exists, and sets up task and
 * thread pools. Uploads report through the HDialog from notifiDialog, which shows a status-bar
 * notification. On success it pops the moment stack and reflectively refreshes the visible feed;
 * on failure it hands cached data to a resend service. It also fans low-memory events out to
 * weakly held listeners, and keeps usage timestamps in a content provider row whose values carry
 * numeric prefixes.
 */
package com.zennotec;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.zennotec.act.ZennotecACT;
import com.zennotec.act.receiver.MomentCacheSendService;
import com.zennotec.act.receiver.SendCacheData;
import com.zennotec.db.ZennoTecContentProvider;
import com.zennotec.image.ImageCache;
import com.zennotec.model.AmbientMessage;
import com.zennotec.model.Constants;
import com.zennotec.model.RegisterSession;
import com.zennotec.parse.pojo.BaseData;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.push.ServiceManager;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import miriren.core.task.TaskPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import www.enjoysay.com.R;

public class MyApplication extends Application {
	public DataCreator dataCreator;
	private final String tag=MyApplication.class.getSimpleName();
	/**
	 * Set to an empty string at class load; logout sets it to null.
	 */
	public static String uId;

	static {
		uId = "";
	}

	/**
	 * Shared pool for GET tasks, created in onCreate; the download pool is created on the first
	 * TASKTYPE_DOWN task.
	 */
	private TaskPool taskPool=null;
	private TaskPool down=null;

	private ImageCache mImageCache;
	private ExecutorService mExecutorService;
    private static final int CORE_POOL_SIZE = 5;
    /**
     * Names each executor thread with a counter that starts at 1 and is shared by all threads from
     * this factory.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "GreenDroid thread #" + mCount.getAndIncrement());
        }
    };

	public NotificationManager myNotiManager;
	/**
	 * Moments awaiting upload; a successful hit pops the top entry, and stopping the resend
	 * service or clearCahce empties it.
	 */
	public Stack<SendCacheData> momentStack;
	/**
	 * Notification ids in use, stored as strings; clearNotifyById removes an id when its
	 * notification is cancelled.
	 */
	public List<String> notifiIdList=null;
	/**
	 * 通知客户端重新拉取数据的标志
	 */
	public ReFreshFlag needRefreshFlag =ReFreshFlag.DEFAULT;

	/**
	 * 桌面信息
	 */
	public int unreadActivityCount;
	public String recentActivityHeadline;
	public String recentActivityAuthorPhotoUrl;

	/**
	 * 负责处理推送消息的对象
	 */
	public ServiceManager pushManager = null;//server push manager
	public AmbientMessage amMessage;
	public RegisterSession registerSession;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(tag, "========onCreate=========");
		// The stack and id list are created before anything that uploads or notifies. init then
		// sets up the crash handler, task pool, notification manager and directories, in that
		// order.
		dataCreator = new DataCreator(this);
		momentStack=new Stack<SendCacheData>();
		notifiIdList=new ArrayList<String>();
		startPushService();
		
		init();
	}

	// 传送分享数据的service
	private Intent service;

	/**
	 * 启动push自动刷新服务
	 */
	public void startPushService() {
		// 从本地读取uid信息
		String uid = HSetting.getUserUid(this);
		// A null, empty or whitespace-only uid counts as logged out, so no push service starts.
		if (uid == null || uid.trim().equals("")) {
			Log.e("push", "未登录状态，不需要开启push监听……");
			// 未进行登录的情况下,不需要push监听功能
		} else {
			Log.e("push", "开启push监听……");
			// 已经登录的状况下，才需要开启push监听功能服务
			if (this.pushManager == null) {
				Log.e("push", "初始化push监听……");
				// Created once and reused; startService below is called on both branches, so a
				// repeated call runs it again on the existing manager.
				this.pushManager = new ServiceManager(this);
				pushManager.setNotificationIcon(R.drawable.ic_stat_notify_path);
			} else {
				Log.e("push", "push监听已存在，不需要重新初始化……");
			}
			pushManager.startService();

		}
	}
	
	/**
	 * 完全的停止push监听功能
	 */
	public void stopPushService() {
		if (pushManager != null) {
			Log.e("push", "停止push监听……");
			// The reference is dropped after stopping, so a later startPushService builds a new
			// manager.
			pushManager.stopService();
			// 清空引用
			this.pushManager = null;
		}
	}
	
	/**
	 * 传送分享数据时程序关闭，将数据缓存。调用service，待activity重启，移交数据进行处理
	 */
	public void startMomentCacheSendService() {
		// The first call starts the service with a name extra and keeps its Intent. Later calls
		// only broadcast the commit_failure action while that Intent is held.
		if (service == null) {
			service = new Intent(this, MomentCacheSendService.class);
			service.putExtra("name", "commit_failure");
			startService(service);
		} else {
			sendBroadcast(new Intent("commit_failure"));
		}
	}

	/**
	 * 停止传送分享数据时程序关闭，将数据缓存的service
	 */
	public void stopMomentCacheSendService (){
		// Acts only if the service was started here; clearing the stack discards any moments still
		// queued for resend.
		if (service != null) {
			stopService(service);
			service = null;
			momentStack.clear();
		}
	}
	
	/**
	 * 通知客户端重新拉取数据的标志
	 */
	public enum ReFreshFlag {
		UPLOADING,
		REFRESH,
		DEFAULT
	}

	/**
	 * 获取dataCreator
	 */
	public DataCreator getDataCreator() {
		return dataCreator;
	}

	private void init() {
		initCrashHander();
		initTashPool();
		initUtils();
		initFile();
	}
	private void initFile() {
		// Creates the icon cache directory and the temporary head-image directory on external
		// storage when they are absent.
		File f = new File("/sdcard/zennotec/.icon/");
		if (!f.exists())
			f.mkdirs();
		
		f = new File("/sdcard/DCIM/Camera/.zennotec");//临时头像图片
		if(!f.isDirectory())
			f.mkdirs();
		
	}
	
	public void setHDialog(int flag){
		
	}

	/**
	 * 注销
	 */
	public void logout() {
		// 关闭push监听功能服务
		stopPushService();
		
		// Push is stopped before the uid and stored data are cleared, and cache files on disk are
		// removed last.
		uId = null;
		this.dataCreator.clearAll();
		HSetting.clearAll(this.getApplicationContext());

		/**
		 * 清空所有的缓存数据
		 */
		clearAllCache();

	}

	/**
	 * 清除所有缓存文件
	 */
	private void clearAllCache() {
		/**
		 * 清空缓存图片的缓存
		 */
		String cacheRootPath = "/data/data/www.enjoysay.com/files/";
		File cacheRoot = new File(cacheRootPath);
		// Only the top level of the files directory is scanned. .cache files are deleted, and each
		// directory whose name contains send_cache has its entries deleted first, because
		// File.delete removes a directory only when it is empty.
		if (cacheRoot.exists() && cacheRoot.isDirectory()) {
			//清空.cache文件
			File[] listFiles = cacheRoot.listFiles();
			for (File f : listFiles) {
				Log.e(tag, f.getName());
				if (f.isFile()&&f.getName().endsWith(".cache")) {
					f.delete();
				}
				//删除断点续传本地缓存
				else if (f.getName().contains("send_cache")&&f.isDirectory()) {
					File[] lf=f.listFiles();
					if(lf!=null){
						for (File fileCache : lf) {
							fileCache.delete();
						}
						f.delete();
					}
					
				}
			}
		}
	}
	public void clearCahce() {
		momentStack.clear();
		// Empties the moment stack and deletes the app-private file named zennotecACT.
		File file = this.getFileStreamPath("zennotecACT");
		if (file.exists()) {
			file.delete();
		}
	}
	public void showNotify(String tag, int nid) {
		/**
		 * 设置通知标记，表示，正在分享，有需要更新的内容
		 */
		needRefreshFlag =ReFreshFlag.UPLOADING;
		// 在顶部通知栏中创建图标
		int icon = R.drawable.ic_stat_notify_comment;
		// Marks an upload in progress; the notification shows the uploading title and the singular
		// form of the uploading text.
		String stext = getString(R.string.notify_uploading_title);
		String content = getResources().getQuantityString(R.plurals.notify_uploading_content, 1);
		// On SDK versions above 13, text that still holds the literal placeholder pair is cut to
		// its first 8 characters.
		if ((ZennoTecUtils.getAndroidSDKVersion() > 13) && content.contains("(%1$s of %2$s)")) {
			content = content.substring(0, 8);
		} 
		Log.e(tag, content);
		long when = System.currentTimeMillis();
		Notification myNoti = new Notification(icon, stext, when);
		Intent notificationIntent = new Intent();
		// The PendingIntent wraps an empty Intent, which serves as the notification's content
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		myNoti.setLatestEventInfo(this, stext, content, contentIntent);
		// A null tag posts under the id alone; otherwise tag and id together identify the
		// notification. clearNotifyById cancels by id only, so it matches the untagged form.
		if (tag == null) {
			myNotiManager.notify(nid, myNoti);
		} else {
			myNotiManager.notify(tag, nid, myNoti);
		}
	}

	public void showNotify(int nid) {
		showNotify(null, nid);
	}

	/**
	 * The cancel runs even for ids not in the list; the list holds the String form of each id.
	 */
	public void clearNotifyById(int nid) {
		myNotiManager.cancel(nid);
		if(notifiIdList.contains(String.valueOf(nid))){
			notifiIdList.remove(String.valueOf(nid));
		}
	}

	public HDialog notifiDialog() {
		HDialog hDialog = new HDialog() {
			// Id of this dialog's notification, chosen on show and reused by hit and error to
			// cancel it.
			private int notifiId=0;
			@Override
			public void show() {
				notifiId= Tools.getNotificationId(notifiIdList);
				showNotify(notifiId);
			}
			@Override
			public void hit() {
				// hit sets REFRESH before checking the result. On success the top moment is popped
				// as uploaded and the feed refresh starts; otherwise the resend service takes over
				// and a failure toast shows.
				needRefreshFlag =ReFreshFlag.REFRESH;
				 BaseData data = dataCreator.getBaseData();
				Log.d(tag, "isOk:"+(data != null && data.isOk())+ ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				clearNotifyById(notifiId);
				if (data!=null && data.isOk()) {
					//上传成功，移除栈顶数据
					momentStack.pop();
					MyApplication.this.forceRefresh();
				}else {
					startMomentCacheSendService();
					Toast.makeText(MyApplication.this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void error() {
				// error resets the flag to DEFAULT rather than REFRESH, so no refresh is
				// signalled.
				needRefreshFlag =ReFreshFlag.DEFAULT;
				clearNotifyById(notifiId);
				Toast.makeText(MyApplication.this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
				startMomentCacheSendService();
			}

			@Override
			public void setPercent(int percent) {
			}
		};
		return hDialog;
	}

	/**
	 * 设置标记，拉取数据
	 */
	public void forceRefresh() {
		Log.e(tag, "forceRefresh=======");
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		// Only the single top task is read. With none, as when a post or resend ends after the
		// app's task is gone, there is no feed to refresh.
		if (runningTasks.isEmpty()) {
			return;
		}
		ActivityManager.RunningTaskInfo rti = runningTasks.get(0);
		ComponentName component = rti.topActivity;
		try {
			Log.d(tag, component.getClassName() + ", isNeedRefresh:" + needRefreshFlag);
			// Only a top activity whose class name contains the feed activity's simple name
			// triggers the refresh. The flag is set to REFRESH before the reflective call, so it
			// stays set even if that call fails.
			if(component.getClassName().contains(ZennotecACT.class.getSimpleName())){
				needRefreshFlag =ReFreshFlag.REFRESH;
				Class<?> classType = Class.forName(component.getClassName());
				// threadForRefresh runs on the running feed, the one resumed last.
				Object classInstance = ZennotecACT.lastResumed;
				// getMethod finds only a public no-argument threadForRefresh; the reflection
				// failures caught below are printed and swallowed.
				Method emptyAddMethod = classType.getMethod("threadForRefresh");
				Log.d(tag, "forceRefresh invoke");
				try {
					if (classInstance != null)
						emptyAddMethod.invoke(classInstance);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化工具类
	 */
	private void initUtils() {
		// showNotify and clearNotifyById rely on this manager, so they need onCreate to have run.
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 初始化捕获
	 */
	private void initCrashHander() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	private void initTashPool() {
		// Guarded so a repeated init keeps the existing pool.
		if(taskPool==null){
			taskPool=new TaskPool(1,4,TaskPool.DEFAULT_RELEASE_DELAY);
		}
	}
	
	public void closeTask() {
		if(taskPool!=null)
			taskPool.invalid();
	}
	public void addTask(TaskPool.Task t){
		// Assumes taskPool exists, which onCreate ensures through init.
		taskPool.addTask(t);
	}
	
	public void addTask(TaskPool.Task t,int type){
		// TASKTYPE_GET tasks share the GET pool, and TASKTYPE_DOWN tasks go to a separate pool
		// created on first use. Any other type is dropped without being queued.
		switch(type){
			case Constants.TASKTYPE_GET:
				taskPool.addTask(t);
				break;
			case Constants.TASKTYPE_DOWN:
				if(down==null){
					down=new TaskPool(1, 15, TaskPool.DEFAULT_RELEASE_DELAY);
				}
				down.addTask(t);
				break;
		}
	}
	
	private Location latestLocation;
	private long latestLocationTime;
	public Location getLatestLocation(){
		long time=System.currentTimeMillis();
		// A location counts only while it is under 10 minutes (600000 ms) old. Stored at 1000000
		// and read at 1500000, it is returned; read at 1700000, the result is null.
		return time-latestLocationTime<10*60*1000?latestLocation:null;
	}
	
	public  ExecutorService getExecutor() {
		if (mExecutorService == null) {
			// Created lazily with CORE_POOL_SIZE fixed threads from sThreadFactory.
			mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
		}
		return mExecutorService;
	}
	
	public ImageCache getImageCache() {
		if (mImageCache == null) {
			// Created on first request and then kept for later calls.
			mImageCache = new ImageCache(this);
		}
		return mImageCache;
	}

	public Class<?> getHomeActivityClass() {
		return null;
	}

	public Intent getMainApplicationIntent() {
		return null;
	}

	/**
	 * Weak references let listeners be collected without unregistering; cleared entries are pruned
	 * during unregister and notification.
	 */
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

	/**
	 * Register an OnLowMemoryListener to be notified when the application
	 * receives a call to onLowMemory.
	 * 
	 * @param listener
	 *            The new listener to re registered
	 * 
	 * @see #unregisterOnLowMemoryListener(OnLowMemoryListener)
	 */
	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
		}
	}

	/**
	 * Unregister an OnLowMemoryListener
	 * 
	 * @param listener
	 *            The listener to unregister
	 * 
	 * @see #registerOnLowMemoryListener(OnLowMemoryListener)
	 */
	public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			OnLowMemoryListener l;
			// i advances only when nothing is removed, since remove shifts later entries left. For
			// [A, cleared, B], unregistering A removes A and then the cleared entry, both at index
			// 0, and keeps B.
			for (int i = 0; i < mLowMemoryListeners.size();) {
				l = mLowMemoryListeners.get(i).get();
				if (l == null || l == listener) {
					mLowMemoryListeners.remove(i);
				}else {
					i++;
				}
			}
		}
	}

	/**
	 * Notify every registered OnLowMemoryListener, dropping the ones that
	 * have been garbage collected.
	 */
	private void lowMemoryImg() {
		OnLowMemoryListener l;
		// Same index handling as unregister: collected listeners are removed in place, and live
		// ones are called in registration order.
		for (int i = 0; i < mLowMemoryListeners.size();) {
			l = mLowMemoryListeners.get(i).get();
			if (l == null) {
				mLowMemoryListeners.remove(i);
			} else {
				l.onLowMemoryReceived();
				i++;
			}

		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		lowMemoryImg();
	}

	public static interface OnLowMemoryListener {
		public void onLowMemoryReceived();
	};

	public boolean hasCamera() {
		PackageManager mPackageManager = this.getPackageManager();
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	public void clear_G_S() {
		// Replaces every row at URI_G_S with one row of defaults. Each value begins with a fixed
		// number and a dot, which the sta methods below keep when they overwrite exit, login_time
		// and online_time.
		ContentResolver r = getContentResolver();
		r.delete(ZennoTecContentProvider.URI_G_S, null, null);
		ContentValues values = new ContentValues();
		values.put("comment_click", "0.0");
		values.put("frd_edit", "1.0");
		values.put("add_frd", "2.0");
		values.put("logout", "3.0");
		values.put("message_active", "4.0");
		values.put("round_head", "5.0");
		values.put("music_icon", "6.0");
		values.put("frd_head", "7.0");
		values.put("message_notice", "8.0");
		values.put("frd_notice", "9.0");
		values.put("online_time", "10.0000000000000");
		values.put("login_time", "11.0000000000000");
		values.put("exit", "12.0000000000000");
		values.put("to_slip", "13.0");
		values.put("invite_frd", "14.0");
		values.put("take_photo", "15.0");
		values.put("menu_click", "16.0");
		values.put("setting", "17.0");
		values.put("scraw", "18.0");
		values.put("lomo_zer", "19.0");
		values.put("lomo_fir", "20.0");
		values.put("lomo_sec", "21.0");
		values.put("lomo_thi", "22.0");
		values.put("lomo_for", "23.0");
		values.put("lomo_fif", "24.0");
		values.put("lomo_six", "25.0");
		values.put("lomo_sev", "26.0");
		values.put("lomo_eig", "27.0");
		values.put("lomo_nin", "28.0");
		values.put("lomo_ten", "29.0");
		r.insert(com.zennotec.db.ZennoTecContentProvider.URI_G_S, values);
	}

	
	public void staExitTime() {
		String time = System.currentTimeMillis()+ "";
		ContentResolver r = this.getContentResolver();
		ContentValues cv = new ContentValues();
		Log.i("out", "exit_time = " + time);
		// The update has no selection, so every row at URI_G_S gets the new exit value: "12."
		// followed by the current millis.
		cv.put("exit", "12." + time);
		r.update(ZennoTecContentProvider.URI_G_S, cv, null, null);
		
	}

	public void staLoginTime() {
		String time = System.currentTimeMillis() + "";
		ContentResolver r = this.getContentResolver();
		ContentValues cv = new ContentValues();
		Log.i("out", "login_time = " + time);
		// Same form as exit: "11." followed by the current time in milliseconds.
		cv.put("login_time", "11." + time);
		r.update(ZennoTecContentProvider.URI_G_S, cv, null, null);
	}

	public void staOnLineTime() {
		ContentResolver r = this.getContentResolver();
		Cursor c = r.query(ZennoTecContentProvider.URI_G_S, new String[] { "login_time" }, null, null, null);
		// Elapsed time is now minus the millis after the first dot of login_time. Reading
		// "11.1000" at 4000 ms stores "10.3000"; after clear_G_S the default parses to 0, so the
		// full current time is stored.
		if (c.moveToNext()) {
			String s = c.getString(c.getColumnIndex("login_time"));
			String begin = s.substring(s.indexOf('.') + 1);
			Log.i("out", "........begin = " + begin);
			c.close();
			Date date1 = new Date(Long.parseLong(begin));
			Date date2 = new Date(System.currentTimeMillis());
			long time = date2.getTime() - date1.getTime();
			ContentValues cv = new ContentValues();
			cv.put("online_time", "10." + time);
			r.update(ZennoTecContentProvider.URI_G_S, cv, null, null);
		}
	}

}
