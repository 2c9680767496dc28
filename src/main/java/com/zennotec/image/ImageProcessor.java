/*
 * Contract for one step that takes a Bitmap and returns a processed Bitmap.
 */
package com.zennotec.image;

import android.graphics.Bitmap;

public abstract interface ImageProcessor {
	public abstract Bitmap processImage(Bitmap bitmap);
}
