/*
 * Shows a second-level cover picture in an ImageView. A nonempty file with the same name in the
 * hidden camera folder is shown directly. Otherwise the picture is downloaded into that file in
 * the background and shown once the download succeeds. An empty picture name does nothing, and a
 * failed download leaves the view as it was.
 */
package com.zennotec.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zennotec.utils.Hutils;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 请求系统2级封面
 */
public class AsyncCoverPicTask {
	private Context context;
	private String ip;
	private String pictureName;
	private ImageView imageView;
	private int mResizeH;
	private File photoFile = null;
	private ZennoTecUtils zennoTecUtils;
	private Hutils hutils;
	
	public AsyncCoverPicTask(Context context, String ip, String pictureName, ImageView imageView) {
		this.context = context;
		this.ip = ip;
		this.pictureName = pictureName;
		this.imageView = imageView;
		// context must be an Activity, as it is cast here for ZennoTecUtils, which supplies the
		// screen height.
		this.zennoTecUtils = new ZennoTecUtils((Activity)context);
		this.hutils = new Hutils();
	}
	
	public void onExcute(int w, int h, int resizeH) {
		reqPhotoPic(w, h, resizeH);
	}
	
	/**
	 * 从服务端请求图片
	 * @param resizeH 加载图片高度值
	 */
	private void reqPhotoPic(final int w, final int h, int resizeH) {
		if (Tools.isEmpty(pictureName)) {
			return;
		}
		photoFile = null;
		// Unlike the other loaders, ".jpg" is appended even when the name already has a dot.
		photoFile = new File("/sdcard/DCIM/Camera/.zennotec",
				Tools.subString(pictureName) + ".jpg");

		if(resizeH <= 0){
			// A zero or negative resizeH defaults to a third of the screen height; e.g. 1920 gives
			// 640.
			mResizeH = zennoTecUtils.getScreenHeight()/3;
		}else{
			mResizeH = resizeH;
		}
		
		if (photoFile.exists() && photoFile.length() > 0) {
			showImg();
		}else {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// Zero or negative sizes become 100; e.g. w=0, h=300 requests 100x300.
					int mw = w <= 0 ? 100 : w;
					int mh = h <= 0 ? 100 : h;
					String url = "http://" + ip + "/api/real/pic" + "?f=" + "jpg" + "&n=" + pictureName + "&w=" + mw + "&h=" +mh;
					try {
						int flen = hutils.getImgFromServer(new URL(url), context, photoFile.toString());
						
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
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						showImg();
					}
				}
			}.execute();
		}
	}
	private void showImg(){
		ImgProccess imgProccess = new ImgProccess();
		
		imgProccess.showImage(photoFile, imageView);
	}
}
