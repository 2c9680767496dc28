package com.zennotec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Bitmap helpers: decoding files and bytes, scaling, square crops and JPEG encoding.
 */
public class ImgProccess {

	/**
	 * Scales the bitmap to exactly w by h.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		// The aspect ratio is not kept. Filtering is on for smoother scaling.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Cuts the largest centred square out of the bitmap.
	 */
	public Bitmap imageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// The offsets centre the square. For a 400x300 bitmap the side is 300, cut from x 50, y 0.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	public Bitmap cropCenter(Bitmap bitmap) {
		return imageCrop(bitmap);
	}

	/**
	 * Decodes the file and shows it in the view.
	 */
	public void showPhoto(File file, ImageView imageView) {
		showImage(file, imageView);
	}

	/**
	 * Decodes the file, shows it in the view when one is given, and returns the bitmap.
	 */
	public Bitmap showImage(File file, ImageView imageView) {
		// decodeFile gives null for a missing or undecodable file, and the view is then cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * PNG bytes of the bitmap.
	 */
	public byte[] getByteFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Shrinks the bitmap, keeping its aspect ratio, to fit within maxW by maxH; a bitmap that
	 * already fits is returned as it is.
	 */
	public Bitmap decodeBitmap(Bitmap bitmap, int maxW, int maxH) {
		int[] size = fitSize(bitmap, maxW, maxH);
		// When no scaling is needed, the input itself is returned, not a copy.
		if (size[0] == bitmap.getWidth() && size[1] == bitmap.getHeight()) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
	}

	/**
	 * JPEG bytes of the bitmap scaled to w by h.
	 */
	public byte[] decodeBitmapForPhoto(Bitmap bitmap, int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resizeImage(bitmap, w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The width and height (Integers) the picture takes when fitted within maxW by maxH, as
	 * decodeBitmap would scale it.
	 */
	public Object[] decodeBitmapForShareMoment(Bitmap bitmap, int maxW, int maxH) {
		int[] size = fitSize(bitmap, maxW, maxH);
		return new Object[] { size[0], size[1] };
	}

	private static int[] fitSize(Bitmap bitmap, int maxW, int maxH) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The scale is capped at 1, so pictures are never enlarged. For example, 2000x1000 fitted
		// in 800x800 gives scale 0.4 and 800x400.
		float scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
		// Each side is at least 1 pixel, since a very thin picture could otherwise round to 0.
		return new int[] { Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)) };
	}

	/**
	 * Decodes the picture behind a content URI, sampled down near the width, then scaled to
	 * that width with its aspect ratio kept.
	 */
	public static Bitmap scaleImg(Uri uri, int width, Context context) throws FileNotFoundException {
		Bitmap bitmap = ZennoTecUtils.getBitmapFromInputStreamByOption(
				context.getContentResolver().openInputStream(uri), width);
		return scaleToWidth(bitmap, width);
	}

	/**
	 * Decodes the file at the path, sampled down near the width, then scaled to that width with
	 * its aspect ratio kept; null when the file can't be decoded.
	 */
	public static Bitmap bitmapScale(String path, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		// The sample size is an integer ratio of at least 1, so a 3000-wide file at width 1000
		// samples by 3. If the bounds pass fails, outWidth is -1 and the sample stays 1.
		opts.inSampleSize = Math.max(1, opts.outWidth / width);
		return scaleToWidth(BitmapFactory.decodeFile(path, opts), width);
	}

	private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		if (bitmap == null) {
			return null;
		}
		// Integer arithmetic keeps the ratio: 1200x900 scaled to width 600 gives height 450, never
		// less than 1.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
