package com.zennotec.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ViewUtils;

import www.enjoysay.com.R;

public class ImageZoomACT extends BaseActivity {

	private Button top_left;
	private Button top_right;
	private ImageView logo;
	private ImageView zoomView;

	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);
		initView();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				ImageZoomACT.this.finish();
				break;

			}
		}
	};

	private void initView() {
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		logo = (ImageView) findViewById(R.id.logo);

		zoomView = (ImageView) findViewById(R.id.zoomview);

		top_left.setVisibility(View.GONE);
		top_right.setBackgroundResource(0);
		top_right.setText(getText(R.string.ok));
		logo.setVisibility(View.GONE);
		top_right.setOnClickListener(clickListener);

		Intent intent = this.getIntent();
		// A missing "photo_name" leaves imageName null, so the contains call in doInBackground
		// throws; the catch there logs it and no image is shown.
		final String imageName = intent.getExtras().getString("photo_name");
		Log.i("parser", "photo_name = " + imageName);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					if (imageName.contains("content://media/")) {
						bitmap = ImgProccess.scaleImg(Uri.parse(imageName),
								ViewUtils.getDisplayWidth(ImageZoomACT.this),
								ImageZoomACT.this);
					} else {
						bitmap = ImgProccess.bitmapScale(imageName,
								ViewUtils.getDisplayWidth(ImageZoomACT.this));
					}
					// publishProgress is how the result reaches the UI thread, because
					// doInBackground may not touch views. A null bitmap skips it and leaves the
					// view empty.
					if (bitmap != null) {
						publishProgress();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

				if (bitmap != null) {
					zoomView.setImageBitmap(bitmap);
				}

				super.onProgressUpdate(values);
			}
		}

		.execute();

	}

	/**
	 * deal touch keyevent
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// The switch reads the code from the event rather than the keyCode parameter. The back key
		// finishes the activity and reports the event as handled.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			ImageZoomACT.this.finish();
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is cleared before the recycle below so that it never draws a recycled bitmap.
		if (zoomView != null)
			zoomView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
