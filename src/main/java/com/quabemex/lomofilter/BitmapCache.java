package com.quabemex.lomofilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Filter overlays decoded from drawable resources, each decoded once and then kept.
 */
public class BitmapCache {

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static BitmapCache instance;
	private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Decodes each resource at most once and returns the same Bitmap on every later call. A
	 * resource that fails to decode maps to null, so the next call decodes it again.
	 */
	public synchronized Bitmap getBitmap(int resId, Context context) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}
}
