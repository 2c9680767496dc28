/*
 * Loads a small avatar into an ImageView. The default picture is set at once; then a nonempty file
 * in the hidden camera folder is shown directly, or a 100x100 copy is downloaded into it in the
 * background. Before a finished download is shown, the view's R.id.activity_photo tag is checked
 * against this task.
 */
package com.zennotec.task;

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

import www.enjoysay.com.R;

/**
 * 请求小头像线程
 */
public class AsyncPhotoTask {
	
	/** 日志记录 */
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private String ip;
	private String pictureName;
	private ImageView imageView;
	private File photoFile = null;
	private ZennoTecUtils zennoTecUtils;
	private Hutils hutils;
	private ImgProccess imgProccess;
	
	public AsyncPhotoTask(Context context, String ip, String pictureName, ImageView imageView) {
		this.context = context;
		this.ip = ip;
		this.pictureName = pictureName;
		this.imageView = imageView;
		this.zennoTecUtils = new ZennoTecUtils();
		this.hutils = new Hutils();
		this.imgProccess = new ImgProccess();
	}
	
	public void onExcute() {
		reqPhotoPic();
	}
	
	/**
	 * 从服务端请求图片
	 */
	private void reqPhotoPic() {
		imageView.setImageResource(R.drawable.people_friend_default);// 默认加载小图片
		// A recycled view shows only the picture of the task that bound it last.
		imageView.setTag(R.id.activity_photo, this);
		
		// The tag is set before this check, so an empty name still stops an earlier pending task
		// from drawing over the default.
		if (Tools.isEmpty(pictureName)) {
			return;
		}
		photoFile = new File("/sdcard/DCIM/Camera/.zennotec",
				Tools.subString(pictureName) + (pictureName.contains(".") ? "" : ".jpg"));
		File pareFile = new File(photoFile.getParent());
		// Creates the folder before any download writes into it.
		if (!pareFile.isDirectory()) {
			pareFile.mkdirs();
		}
		
		if (photoFile.exists() && photoFile.length() > 0) {
			showImg();
		} else {
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean doInBackground(Void... params) {
					String url = (ip.contains("http://") ? "" : "http://") + ip + "/api/real/pic" + "?f=" + "jpg" + "&n=" + pictureName + "&w=100&h=100";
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
				};
				protected void onPostExecute(Boolean result) {
					// A failed download leaves the default image in place.
					if (result && imageView.getTag(R.id.activity_photo) == AsyncPhotoTask.this) {
						showImg();
					}
					super.onPostExecute(result);
				};
			}.execute();
		}
	}
	/**
	 * Uses showPhoto, not showImage as the cover and big-picture loaders do.
	 */
	private void showImg() {
		imgProccess.showPhoto(photoFile, imageView);
	}
	
}
