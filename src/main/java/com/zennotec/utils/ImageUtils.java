/*
 * Decodes local images into memory-bounded, orientation-corrected bitmaps, writes scaled JPEG
 * copies, and detaches drawables from view trees. A content Uri is first turned into a File by
 * IOUtils.copyToFilesDir. A bounds-only pass then picks a power-of-two sample size, and a decode
 * loop retries with coarser sampling on OutOfMemoryError. The EXIF orientation then rotates the
 * result. The scaled-file path writes that bitmap to a temp file and deletes the copy, while the
 * unbind and free helpers recurse through a view hierarchy clearing drawable callbacks.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zennotec.act.BaseActivity;
import com.zennotec.dialogs.SafeDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import www.enjoysay.com.R;

public class ImageUtils {
  public static final int PROFILE_PHOTO_UPLOAD_MAX_PX = 640;
  public static final int MOMENT_PHOTO_UPLOAD_MAX_PX = 1080;
  /**
   * Floor for the out-of-memory retry loop: sampling stops getting coarser once either decoded
   * side would be 480 pixels or fewer.
   */
  public static final int MIN_PHOTO_SIZE_PX = 480;

  /**
   * Halves both sides together while both halves stay above max, so the result is a power of two
   * suited to inSampleSize. Example: 4000x3000 with max 1080 halves once to 2000x1500, then stops
   * because 1000 is not above 1080, returning 2; the decoded sides can thus stay above max.
   */
  private int calculateScale(int width, int height, int max) {
    int scale = 1;

    while (width / 2 > max && height / 2 > max) {
      width /= 2;
      height /= 2;
      scale *= 2;
    }

    return scale;
  }


  /**
   * Depth-first walk: each ImageView, including ones nested in ViewGroups, is passed to
   * freeExternalImage.
   */
  public static void freeAllExternalImages(View v) {
    if (v instanceof ImageView) {
      freeExternalImage((ImageView) v);
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        freeAllExternalImages(((ViewGroup) v).getChildAt(i));
      }
    }
  }

  /**
   * Acts only when okToSafelyFreeImage approves, then detaches the drawable's callback from the
   * view and clears the view tag.
   */
  public static void freeExternalImage(ImageView imageview) {
    if (okToSafelyFreeImage(imageview)) {
      BitmapDrawable bitmapdrawable = (BitmapDrawable) imageview.getDrawable();
      if (bitmapdrawable != null) {
        bitmapdrawable.setCallback(null);
      }
      imageview.setTag(null);
    }
  }

  private Bitmap getBitmapForLocalImage(File imgFile, int maxDimension) throws ImageException {
    // Decode image size
    BitmapFactory.Options o = new BitmapFactory.Options();
    // Both sides are kept from the bounds pass so the loop below can bound each of them.
    int width_tmp = 0, height_tmp = 0, scale = 0;
    try {
      // A bounds-only decode fills outWidth and outHeight without allocating pixels.
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new FileInputStream(imgFile), null, o);
      width_tmp = o.outWidth;
      height_tmp = o.outHeight;
      scale = calculateScale(o.outWidth, o.outHeight, maxDimension);
    } catch (Exception e) {
      throw new ImageException("Unable to decode image dimensions. File = " + imgFile, e);
    }

    Bitmap bitmap = null;

    // Each pass opens a fresh stream, and a successful decode breaks out, so the condition is only
    // checked after an OutOfMemoryError, using the already doubled scale. Example: 4000x3000
    // failing at scale 2 retries at 4 (1000x750); failing again moves to 8, where 375 is not above
    // 480, so the loop ends with bitmap still null.
    do {
      try {
        // Decode with inSampleSize
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        o.inPurgeable = true;
        bitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, o);
      } catch (OutOfMemoryError e) {
        bitmap = null;
        System.gc();
        // Downsample further on the next attempt
        scale *= 2;
      } catch (Exception e) {
        throw new ImageException("Unable to decode image. File = " + imgFile, e);
      }

      if (bitmap != null) break;
    } while ((width_tmp / scale) > MIN_PHOTO_SIZE_PX && (height_tmp / scale) > MIN_PHOTO_SIZE_PX);

    Bitmap newBitMap = bitmap;
    int exif = getExifOrientation(imgFile.toString());
    if (exif > 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(exif);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      newBitMap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    // createBitmap may return the source itself, so the source is recycled only when a separate
    // rotated copy exists.
    if (bitmap != newBitMap) bitmap.recycle();

    return newBitMap;
  }

  /**
   * Returns clockwise rotation in degrees. Only the three rotate orientations map to nonzero
   * values; a missing tag (-1), normal or mirrored orientations, or an IOException give 0.
   */
  private static int getExifOrientation(String file) {
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(file);
      if (exif == null) return 0;
    } catch (IOException ex) {
      ex.printStackTrace();
      return 0;
    }
    int degrees = 0;
    int orientation =
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        degrees = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        degrees = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        degrees = 270;
        break;
    }
    return degrees;
  }

  public static boolean okToSafelyFreeImage(ImageView imageview) {
    return false;
  }

  public static void showImageErrorDialog(Activity activity) {
    SafeDialog.show(new AlertDialog.Builder(activity).setTitle(R.string.error_generic_title)
      .setMessage(R.string.loading_picture_failure).setPositiveButton(R.string.confirm, null).create(), activity);
  }

  /**
   * Clears callbacks on the background, the ImageView drawable and both ProgressBar drawables,
   * then recurses into children so drawables stop referring to their views. Null views are
   * ignored.
   */
  public static void unbindDrawables(View v) {
    if (v == null) return;

    if (v.getBackground() != null) {
      v.getBackground().setCallback(null);
    }

    if (v instanceof ImageView) {
      if (((ImageView) v).getDrawable() != null) {
        ((ImageView) v).getDrawable().setCallback(null);
      }
    }

    if (v instanceof ProgressBar) {
      if (((ProgressBar) v).getProgressDrawable() != null) {
        ((ProgressBar) v).getProgressDrawable().setCallback(null);
      }
      if (((ProgressBar) v).getIndeterminateDrawable() != null) {
        ((ProgressBar) v).getIndeterminateDrawable().setCallback(null);
      }
    }

    if (v instanceof ViewGroup) {
      // For list views, reclaimViews gathers on-screen children plus views held in the recycler,
      // so recycled rows get unbound as well as the visible ones.
      if (v instanceof AbsListView) {
        LinkedList<View> recycleViewList = new LinkedList<View>();
        ((AbsListView) v).reclaimViews(recycleViewList);
        if(recycleViewList != null) {
          Iterator<View> iterator = recycleViewList.iterator();
          while (iterator.hasNext()) {
            unbindDrawables(iterator.next());
          }
        }
      }else {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
          unbindDrawables(((ViewGroup) v).getChildAt(i));
        }
      }
    }
  }

  /**
   * Detaches the old drawable's callback before replacing it, so it no longer refers to this view.
   */
  public static void setImage(ImageView imageview, int resId) {
    if (imageview.getDrawable() != null) imageview.getDrawable().setCallback(null);
    imageview.setImageResource(resId);
  }

  public void setImage(ImageView imageview, Bitmap bitmap) {
    if (imageview.getDrawable() != null) imageview.getDrawable().setCallback(null);
    BitmapDrawable d = new BitmapDrawable(bitmap);
    imageview.setImageDrawable(d);
  }

  /**
   * Any failure, including an ImageException from decoding, is rethrown as a new ImageException
   * without message or cause.
   */
  public Bitmap getBitmapForLocalImage(Context context, Uri uri, int maxDimension)
      throws ImageException {
    Bitmap bitmap = null;
    try {
      File orig = IOUtils.copyToFilesDir(context, uri);
      bitmap = getBitmapForLocalImage(orig, maxDimension);
    } catch (Exception e) {
      throw new ImageException();
    }
    return bitmap;
  }


  /**
   * Decodes the copy at maxDimension and writes it as JPEG quality 90 to a temp file prefixed
   * scaledPhoto, with the default .tmp suffix, in the app files directory. It then deletes the
   * copy, recycles the bitmap and returns that temp file.
   */
  public File getFileForScaledLocalImage(Context context, Uri uri, int maxDimension)
      throws ImageException {

    File originalFile;
    try {
      originalFile = IOUtils.copyToFilesDir(context, uri);
    } catch (Exception e) {
      throw new ImageException("Reading original image failed. URI = " + uri, e);
    }

    if (originalFile == null) {
      throw new ImageException(
          "Seemed to have read original image successfully, but did not get a File pointer back. URI = "
              + uri);
    }

    Bitmap resizedPhoto = getBitmapForLocalImage(originalFile, maxDimension);

    File resizedPhotoFile = null;
    FileOutputStream fos = null;
    try {
      resizedPhotoFile = File.createTempFile("scaledPhoto", null, context.getFilesDir());
      fos = new FileOutputStream(resizedPhotoFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
    resizedPhoto.compress(Bitmap.CompressFormat.JPEG, 90, bos);
    IOUtils.closeQuietly(bos);
    originalFile.delete();
    if (resizedPhoto != null) resizedPhoto.recycle();
    return resizedPhotoFile;
  }

  public void fetchImage(final BaseActivity activity, Uri imageUri,
      final OnFetchCompleteListener onFetchCompleteListener) {
  }

  public interface OnFetchCompleteListener {
    void onFetchError(Exception e);

    void onFetchSuccess(Uri uri);
  }

  /**
   * Inner non-static class, so each instance needs an enclosing ImageUtils; the instance methods
   * above create it directly.
   */
  public class ImageException extends Exception {
    public ImageException() {
      super();
    }

    public ImageException(String detailMessage) {
      super(detailMessage);
    }

    public ImageException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
