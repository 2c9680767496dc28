/*
 * An ImageView whose height stretches between a base height and the height of its scaled bitmap.
 * setImageBitmap scales the bitmap to the screen width and records its height, setLayout changes
 * the height by a distance and snaps back inside those bounds, and contractSelf shrinks the height
 * back toward the base in steps of 10 pixels every 20 ms on a background task. All three share
 * mParams, which setScreenAndParams can replace.
 */
package com.zennotec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TensileImageView extends ImageView {

	private final String TAG = TensileImageView.class.getSimpleName();
	private int defaltHeight = 100;
	private int perDistance = 10;
	private int perTime = 20;
	private ViewGroup.LayoutParams mParams;

	private int mHeight;
	private int screenW;

	public TensileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Read from the "absHeight" attribute with no namespace, defaulting to 100.
			defaltHeight = attrs.getAttributeIntValue(null, "absHeight",
					defaltHeight);
		}
		mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setScaleType(ScaleType.CENTER);
	}

	public TensileImageView(Context context) {
		this(context, null);
	}

	public TensileImageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * With isMin the height is the base minus distance, otherwise the current height minus
	 * distance. Out of bounds it snaps: base 100, bitmap height 300 and isMin with distance -250
	 * gives 350, so it becomes 300.
	 */
	public void setLayout(int distance, boolean isMin) {
		if (isMin) {
			mParams.height = defaltHeight - distance;
		} else {
			mParams.height -= distance;
		}
		if (isCrossBorder()) {
			mParams.height = isMin ? mHeight : defaltHeight;
		}
		super.setLayoutParams(mParams);
	}

	public void setScreenAndParams(int screenWidth, ViewGroup.LayoutParams params) {
		screenW = screenWidth;
		mParams = params;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Bitmap bitmap = null;
		Log.d(TAG, "bm:" + bm + ", screnW:" + screenW);
		try {
			// scale to the screen width, keeping the aspect ratio
			if (screenW > 100) {
				// A 240x160 bitmap on a 480 wide screen becomes 480x320; widths of 100 or less
				// leave the bitmap as given.
				bitmap = Bitmap.createScaledBitmap(bm, screenW,
						Math.round(screenW * (bm.getHeight() * 1.0f / bm.getWidth())),
						true);
			} else {
				bitmap = bm;
			}
			mHeight = bitmap.getHeight();
			super.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isCrossBorder() {
		return (mParams.height < defaltHeight || mParams.height > mHeight);
	}

	public void contractSelf() {
		if (mParams.height > defaltHeight) {
			new ImageAsync().execute();
		}

	}

	private class ImageAsync extends AsyncTask<Void, Integer, Void> {

		private int height;

		@Override
		protected Void doInBackground(Void... params) {

			// Steps can pass the base: a height of 105 becomes 95 and the loop stops there.
			while (mParams.height > defaltHeight) {
				height = mParams.height - perDistance;
				mParams.height = height;
				publishProgress(height);
				try {
					Thread.sleep(perTime);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread and reapplies the shared params that the background loop has
			// just changed.
			setLayoutParams(mParams);
		}
	}
}
