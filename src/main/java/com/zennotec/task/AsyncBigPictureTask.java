/*
 * Loads a large picture into an ImageView. A default image is shown first, then the bitmap cache
 * is tried, and on a miss the picture is downloaded in the background into a file in the hidden
 * camera folder. After a successful download, a ZennotecACT or FakeZennotecACT host with an
 * adapter only gets notifyDataSetChanged, while any other host has the file decoded into the view.
 * A PhotoActivity host has its progress dismissed on the empty-name, cache-hit and download paths,
 * and is closed with a toast when the download fails.
 */
package com.zennotec.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennotec.act.FakeZennotecACT;
import com.zennotec.act.ZennoTecAdapter;
import com.zennotec.act.ZennotecACT;
import com.zennotec.act.PhotoActivity;
import com.zennotec.image.BitmapCache;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import www.enjoysay.com.R;

/**
 * 请求大图线程
 */
public class AsyncBigPictureTask {
	
	/** 日志记录 */
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private String ip;
	/** 图片名称 */
	private String pictureName;
	private ImageView imageView;
	private ZennoTecAdapter adapter;
	private BitmapCache bitmapCache;
	private File photoFile = null;
	private ZennoTecUtils zennoTecUtils;
	private Hutils hutils;
	private ImgProccess imgProccess;
	
	public AsyncBigPictureTask(Context context, ZennoTecAdapter adapter, String ip,
			String pictureName, ImageView imageView, BitmapCache bitmapCache) {
		this(context, ip, pictureName, imageView, bitmapCache);
		this.adapter = adapter;
	}
	
	public AsyncBigPictureTask(Context context, String ip, String pictureName,
			ImageView imageView, BitmapCache bitmapCache) {
		this.context = context;
		this.ip = ip;
		this.pictureName = pictureName;
		this.imageView = imageView;
		this.bitmapCache = bitmapCache;
		this.zennoTecUtils = new ZennoTecUtils();
		this.hutils = new Hutils();
		this.imgProccess = new ImgProccess();
	}

	/**
	 * A defResouceId above 0 is shown while loading, otherwise the small default; w and h set the
	 * requested size.
	 */
	public void onExcute(int defResouceId, final int w, final int h) {
		reqPhotoPic(defResouceId, w, h);
	}
	
	/**
	 * 从服务端请求大图
	 */
	private void reqPhotoPic(int defResouceId, final int w, final int h) {
		// 默认加载图片
		if (imageView != null) {
			if (defResouceId > 0) {
				imageView.setImageResource(defResouceId);	
			} else {
				imageView.setImageResource(R.drawable.people_friend_default);// 默认加载小图片
			}
		}
		
		// An empty name reports success, so a PhotoActivity host stops its progress but stays
		// open.
		if (Tools.isEmpty(pictureName)) {
			dismissDialog(true);
			return;
		}
		
		// 是否支持缓存
		if (bitmapCache != null) {
			// The same name, with ".jpg" appended only when pictureName has no dot, is used for
			// the cache key and the download file.
			Bitmap bmp = bitmapCache.getBitmap(Tools.subString(pictureName) + (pictureName.contains(".") ? "" : ".jpg"), context);
			
			Log.d("parser", "bitmap = " + bmp);
			if(bmp != null) {
				if ((Activity)context instanceof PhotoActivity) {
					PhotoActivity photoActivity = (PhotoActivity) context;
					photoActivity.setBitmap(bmp);
				}
				if(imageView.getDrawable() != null){
					// Clearing the old drawable's callback stops it from still pointing at this
					// view once it is replaced.
					imageView.getDrawable().setCallback(null);
				}

				imageView.setImageDrawable(new BitmapDrawable(bmp));
				dismissDialog(true);
				return;
			}
		}
		
		photoFile = new File("/sdcard/DCIM/Camera/.zennotec",
				Tools.subString(pictureName) + (pictureName.contains(".") ? "" : ".jpg"));
		
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				// 0 stays 0, other values below 100 become 200 and larger ones are kept; e.g. w=50
				// gives 200, w=0 gives 0, w=640 gives 640.
				int mw = (w == 0) ? 0 : (w < 100 ? 200 : w);
				int mh = (h == 0) ? 0 : (h < 100 ? 200 : h);
				
				String url = (ip.contains("http://") ? "" : "http://") + ip + "/api/real/pic" + "?f=" + "jpg" + "&n=" + pictureName.replace("_max", "") + "&w=" + mw + "&h=" + mh;
				try {
					int flen = hutils.getImgFromServer(new URL(url), context, photoFile.toString());
					
					// Only a positive length counts as success; otherwise the file at photoFile is
					// deleted and false is returned.
					if (flen > 0) {
						return true;
					} else {
						zennoTecUtils.delFile(photoFile.toString());
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			// Runs on the UI thread; a false result closes a PhotoActivity host through
			// dismissDialog.
			protected void onPostExecute(Boolean result) {
				dismissDialog(result);
				if (result) {
					if (context instanceof ZennotecACT && adapter != null) {
						adapter.notifyDataSetChanged();
					} else if(context instanceof FakeZennotecACT && adapter != null){
						adapter.notifyDataSetChanged();
					} else {
						showImg();
					}
				}
			};
		}.execute();
	}
	private void showImg() {
		Bitmap bitmap = imgProccess.showImage(photoFile, imageView);
		try {
			if ((Activity)context instanceof PhotoActivity) {
				PhotoActivity photoActivity = (PhotoActivity) context;
				photoActivity.setBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求结束.并返回状态
	 * @param successed true 成功 false 失败
	 */
	private void dismissDialog(boolean successed) {
		// A context that is not an Activity makes the cast throw, and the empty catch turns that
		// into doing nothing.
		try {
			if ((Activity)context instanceof PhotoActivity) {
				PhotoActivity photoActivity = (PhotoActivity) context;
				photoActivity.dismissProgress();
				
				if (!successed) {
					photoActivity.finish();
					Toast.makeText(context, R.string.loading_picture_failure, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			
		}
	}
}
