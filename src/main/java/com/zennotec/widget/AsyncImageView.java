package com.zennotec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zennotec.utils.Hutils;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import www.enjoysay.com.R;

/**
 * ImageView that shows the picture at an http URL. setUrl shows the default image (defaultSrc, or
 * none) at once and downloads the picture in the background; it is shown only if the view still
 * has the same URL when the download ends, so recycled list rows never get a stale picture.
 * inDensity, when set, is the density the downloaded pictures are decoded at.
 */
public class AsyncImageView extends ImageView {

	private static final String TAG = "AsyncImageView";
	// Daemon threads, so pending downloads never keep the process alive.
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Main looper, so results are applied on the UI thread whatever thread the download ran on.
	 */
	private final Handler ui = new Handler(Looper.getMainLooper());
	private int defaultResId;
	private int inDensity;
	private String url;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AsyncImageView, defStyle, 0);
		defaultResId = a.getResourceId(R.styleable.AsyncImageView_defaultSrc, 0);
		// 0 leaves the decoder's own density handling.
		inDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		String attrUrl = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		// A url attribute shows the default image through setUrl.
		if (attrUrl != null) {
			setUrl(attrUrl);
		} else if (defaultResId != 0) {
			setImageResource(defaultResId);
		}
	}

	/**
	 * Null shows only the default image. The same URL again keeps the picture shown or on its way.
	 */
	public void setUrl(String url) {
		// Null always goes on and clears the picture, even when no URL was set.
		if (url != null && url.equals(this.url)) {
			return;
		}
		this.url = url;
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			setImageDrawable(null);
		}
		if (url != null) {
			// A download for an earlier URL keeps running; its result is dropped when it arrives.
			LOADER.execute(new Loader(url));
		}
	}

	private Bitmap download(String url) throws Exception {
		InputStream in = Hutils.getIcon(url, getContext());
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (inDensity > 0) {
				opts.inDensity = inDensity;
				// Scales from inDensity to the screen's; e.g. 160 on a 320dpi screen doubles the
				// size.
				opts.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
			}
			// Null when the stream holds no decodable picture; the loader treats that as a
			// failure.
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			// Closed even when decoding throws.
			in.close();
		}
	}

	private class Loader implements Runnable {
		private final String loadUrl;

		Loader(String loadUrl) {
			this.loadUrl = loadUrl;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				bitmap = download(loadUrl);
			} catch (Exception e) {
				// Any failure is only logged and ends like an undecodable picture.
				Log.w(TAG, "load failed: " + loadUrl + " " + e);
			}
			final Bitmap result = bitmap;
			ui.post(new Runnable() {
				@Override
				public void run() {
					// The view has moved on to another URL or to none, so this result is dropped.
					if (!loadUrl.equals(url)) {
						return;
					}
					// A failed download leaves the default image and forgets the URL, so the
					// next setUrl with it tries again.
					if (result != null) {
						setImageBitmap(result);
					} else {
						url = null;
					}
				}
			});
		}
	}

}
