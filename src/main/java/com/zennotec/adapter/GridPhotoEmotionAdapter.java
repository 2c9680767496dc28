/*
 * Fills a grid with rounded photos of People and, over each photo, that person's emotion bitmap
 * when one exists. Cells are recycled through an ImageHold kept in the view tag, and the photo
 * bytes are decoded on every bind.
 */
package com.zennotec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennotec.po.People;
import com.zennotec.views.RoundedCornersImage;

import java.util.ArrayList;

import www.enjoysay.com.R;

public class GridPhotoEmotionAdapter extends BaseAdapter {
	private final String TAG = GridPhotoEmotionAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held as given, not copied; the constructor reads its size for the log, so it must not be
	 * null.
	 */
	private ArrayList<People> peopleList;

	class ImageHold {
		RoundedCornersImage photoView;
		ImageView emotionView;
	}

	public GridPhotoEmotionAdapter(Context context, LayoutInflater inflater,
			ArrayList<People> contacts) {
		mContext = context;
		mInflater = inflater;
		peopleList = contacts;
		Log.d(TAG, "GridImageAdapter contacts:" + contacts.size());
	}

	@Override
	public int getCount() {
		return peopleList.size();
	}

	@Override
	public Object getItem(int item) {
		return peopleList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View container, ViewGroup parent) {
		Log.d(TAG, "position:" + position);
		ImageHold imagHold = null;
		People contact = null;

		if (container == null) {
			imagHold = new ImageHold();
			container = mInflater.inflate(R.layout.grid_item, null);
			imagHold.photoView = (RoundedCornersImage) container
					.findViewById(R.id.photo);
			imagHold.emotionView = (ImageView) container
					.findViewById(R.id.emotion);
			container.setTag(imagHold);
		}
		imagHold = (ImageHold) container.getTag();
		
		// Both views are made visible first, so a recycled cell hidden by an earlier person shows
		// again when needed.
		imagHold.photoView.setVisibility(View.VISIBLE);
		imagHold.emotionView.setVisibility(View.VISIBLE);

		contact = peopleList.get(position);

		// Without photo bytes the default avatar is shown and the emotion is hidden even if the
		// person has one; with bytes, the emotion shows only when mEmotion is set.
		if (contact.mPhoto == null) {
			imagHold.photoView.setImageResource(R.drawable.moment_avatar);
			imagHold.emotionView.setVisibility(View.GONE);
		} else {
			imagHold.photoView.setImageBitmap(BitmapFactory.decodeByteArray(
					contact.mPhoto, 0, contact.mPhoto.length));
			if (contact.mEmotion == null) {
				imagHold.emotionView.setVisibility(View.GONE);
			} else {
				imagHold.emotionView.setImageBitmap(contact.mEmotion);
			}
		}
		return container;
	}

}
