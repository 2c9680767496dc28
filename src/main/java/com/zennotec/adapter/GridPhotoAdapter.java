/*
 * Fills a grid with rounded photos of People. Each cell decodes the person's photo bytes every
 * time it is bound, or shows the default avatar when there are none.
 */
package com.zennotec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennotec.po.People;
import com.zennotec.views.RoundedCornersImage;

import java.util.ArrayList;

import www.enjoysay.com.R;

public class GridPhotoAdapter extends BaseAdapter {
	private final String TAG = GridPhotoAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy, so changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<People> contactList;

	class ImageHold {
		RoundedCornersImage photoView;
	}

	public GridPhotoAdapter(Context context, LayoutInflater inflater,
			ArrayList<People> contacts) {
		mContext = context;
		mInflater = inflater;
		contactList = contacts;
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int item) {
		return contactList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View container, ViewGroup parent) {
		ImageHold imagHold = null;
		People contact = null;

		// A new cell is inflated only when none is recycled; both paths then read the holder from
		// the tag.
		if (container == null) {
			imagHold = new ImageHold();
			container = mInflater.inflate(R.layout.photo, null);
			imagHold.photoView = (RoundedCornersImage) container
					.findViewById(R.id.photo);
			container.setTag(imagHold);
		}
		imagHold = (ImageHold) container.getTag();

		contact = contactList.get(position);

		if (contact.mPhoto == null) {
			imagHold.photoView.setImageResource(R.drawable.moment_avatar);
		} else {
			// The bytes are decoded again each time the cell is bound; no bitmap is kept between
			// binds.
			imagHold.photoView.setImageBitmap(BitmapFactory.decodeByteArray(
					contact.mPhoto, 0, contact.mPhoto.length));
		}
		return container;
	}

}
