/*
 * Binds a list of activity entries to rows of activity_list_item. Each row shows the author's
 * icon, an optional emotion badge, an optional content picture, a title, a time and text. Both
 * pictures are read from a cache folder on external storage when the file exists and is non-empty;
 * otherwise a Download task fetches them over HTTP on the hosting BaseActivity's application. A
 * view tag keyed by R.id.activity_photo records which file each ImageView expects, and
 * PhotoDialog.hit checks it so a finished download only lands on a view that still wants that
 * file.
 */
package com.zennotec.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.HDialog;
import com.zennotec.act.BaseActivity;
import com.zennotec.parse.Download;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;
import com.zennotec.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

public class ActivityListAdapter extends BaseAdapter {
	/**
	 * Must be a BaseActivity at run time, because both picture requests cast it to reach its
	 * application's task queue.
	 */
	Activity activity;
	LayoutInflater inflater;
	/**
	 * The adapter's own copy of the entries; the constructor and setListData copy into it, so
	 * later changes to the caller's list are not seen here.
	 */
	List<com.zennotec.model.Activity> acts;
	private ImgProccess imgProccess;

	public ActivityListAdapter(List<com.zennotec.model.Activity> activitys, Activity act) {
		activity = act;
		inflater = LayoutInflater.from(act);
		acts = new ArrayList<com.zennotec.model.Activity>();
		acts.addAll(activitys);
		imgProccess = new ImgProccess();
	}

	/**
	 * Replaces the rows but does not notify observers; the list redraws only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setListData(List<com.zennotec.model.Activity> activitys) {
		acts.clear();
		acts.addAll(activitys);
	}

	@Override
	public int getCount() {
		return acts.size();
	}

	@Override
	public Object getItem(int position) {
		return acts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow an entry across setListData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		com.zennotec.model.Activity act = acts.get(position);
		ViewHolder viewHolder;
		// A recycled row already holds its ViewHolder in the view tag, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.actor_icon = (ImageView) convertView
					.findViewById(R.id.activity_actor_photo);
			viewHolder.act_emotion = (ImageView) convertView
					.findViewById(R.id.activity_emotion);
			viewHolder.act_photo = (AsyncImageView) convertView
					.findViewById(R.id.activity_photo);
			viewHolder.act_title = (TextView) convertView
					.findViewById(R.id.activity_moment_description);
			viewHolder.act_create_time = (TextView) convertView
					.findViewById(R.id.activity_elapsed_time);
			viewHolder.act_content = (TextView) convertView
					.findViewById(R.id.activity_blurb);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		reqPhotoPic(act, viewHolder.actor_icon);
		// Only entries whose act type is 5 show an emotion badge; every other type hides it so a
		// recycled row does not keep an old badge.
		if (act.getAct_type() == 5) {
			int inx = getActivityEmotion(act.getEmotion_type());
			viewHolder.act_emotion.setImageResource(inx);
			viewHolder.act_emotion.setVisibility(View.VISIBLE);
		} else {
			viewHolder.act_emotion.setVisibility(View.GONE);
		}
		// Visibility is reset first because a recycled row may have been hidden by an earlier
		// entry without a photo name.
		viewHolder.act_photo.setVisibility(View.VISIBLE);
		if (Tools.isEmpty(act.getUser_photo().ns)) {
			viewHolder.act_photo.setVisibility(View.GONE);
		} else {
			reqContentPic(act,viewHolder.act_photo);
		}
		if (act.getTitle() == null || TextUtils.isEmpty(act.getTitle())) {
			viewHolder.act_title.setVisibility(View.GONE);
		} else {
			viewHolder.act_title.setText(act.getTitle());
			viewHolder.act_title.setVisibility(View.VISIBLE);
		}

		viewHolder.act_create_time.setText(act.getCreate_time());
		viewHolder.act_content.setText(act.getContent());

		return convertView;
	}

	/**
	 * Maps the emotion code to a small drawable: 0 smile, 1 wink, 2 heart, 3 sad, 4 gasp; any
	 * other code yields 0.
	 */
	private static int getActivityEmotion(int ind) {
		switch (ind) {
		case 0:
			return R.drawable.emotion_icn_smile_small;
		case 2:
			return R.drawable.emotion_icn_heart_small;
		case 1:
			return R.drawable.emotion_icn_wink_small;
		case 3:
			return R.drawable.emotion_icn_sad_small;
		case 4:
			return R.drawable.emotion_icn_gasp_small;
		}
		return 0;
	}

	static class ViewHolder {
		ImageView actor_icon, act_emotion;
		AsyncImageView act_photo;
		TextView act_title, act_create_time, act_content;
	}

	/**
	 * Shows the default friend picture at once and clears the expected-file tag, so a recycled
	 * icon whose new entry has no icon name rejects a late download for the old entry. With a
	 * name, the file is the cache folder plus Tools.subString of the name plus ".jpg"; the URL
	 * uses the icon's ip as host and its name as the n parameter, asking for a 100 by 100 jpg.
	 */
	private void reqPhotoPic(com.zennotec.model.Activity act, ImageView iv) {
		iv.setImageResource(R.drawable.people_friend_default);
		iv.setTag(R.id.activity_photo, null);
		if (!Tools.isEmpty(act.getUser_icon().ns)) {
			final File photoFile = new File(
					"/sdcard/DCIM/Camera/.zennotec", Tools.subString(act
							.getUser_icon().ns) + ".jpg");
			iv.setTag(R.id.activity_photo, photoFile);
			if (photoFile.exists() && photoFile.length() > 0) {
				imgProccess.showPhoto(photoFile, iv);
			} else {
				String url = "http://" + act.getUser_icon().ip
						+ "/api/real/pic?f=jpg&n=" + act.getUser_icon().ns
						+ "&w=100&h=100";
				final Download download = new Download(url,
						photoFile.toString(), new PhotoDialog(photoFile, iv),
						activity);
				((BaseActivity) activity).application.addTask(download.asTask(),
						0x02);
			}
		}
	}
	
	/**
	 * The view is cleared first, so until the download finishes a recycled view shows no
	 * picture rather than the previous row's.
	 */
	private void reqContentPic(com.zennotec.model.Activity act,ImageView iv){
		iv.setImageDrawable(null);
		if (!Tools.isEmpty(act.getUser_photo().ns)) {
			final File picFile = new File(
					"/sdcard/DCIM/Camera/.zennotec", Tools.subString(act
							.getUser_photo().ns) + ".jpg");
			iv.setTag(R.id.activity_photo, picFile);
			if (picFile.exists() && picFile.length() > 0) {
				// A cached content picture is decoded through ImgProccess.bitmapScale with 50,
				// while a downloaded one is shown later through showPhoto in PhotoDialog.hit.
				Bitmap bmp = ImgProccess.bitmapScale(picFile.toString(), 50);
				iv.setImageBitmap(bmp);
			} else {
				String url = "http://" + act.getUser_photo().ip
						+ "/api/real/pic?f=jpg&n=" + act.getUser_photo().ns
						+ "&w=100&h=100";
				final Download download = new Download(url,
						picFile.toString(), new PhotoDialog(picFile, iv),
						activity);
				((BaseActivity) activity).application.addTask(download.asTask(),
						0x02);
			}
		}
	}

	/**
	 * Download callback tied to one file and one ImageView; only hit acts, so progress and errors
	 * leave the view as it was set before the request.
	 */
	private class PhotoDialog implements HDialog {
		File picFile;
		ImageView iv;

		public PhotoDialog(File photoFile, ImageView iv) {
			this.picFile = photoFile;
			this.iv = iv;
		}

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		/**
		 * The ImageView may have been recycled for another row by the time this runs, so the image
		 * is only shown if the view still expects this file.
		 */
		@Override
		public void hit() {
			if (picFile.equals(iv.getTag(R.id.activity_photo))) {
				imgProccess.showPhoto(picFile, iv);
			}
		}

		@Override
		public void error() {
		}

	}

}
