package com.zennotec.image;

import android.content.Context;

/**
 * The application's image cache; MyApplication creates it on first request and keeps it.
 */
public class ImageCache {

	/**
	 * Held for as long as the cache lives, which MyApplication keeps.
	 */
	private final Context mContext;

	public ImageCache(Context context) {
		mContext = context;
	}
}
