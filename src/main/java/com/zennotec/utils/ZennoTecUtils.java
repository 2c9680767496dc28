/*
 * Gathers media and navigation helpers for an Android app: launching the camera or gallery,
 * turning content or file URIs into bytes or downsampled bitmaps, reading and writing files,
 * opening a URL in a browser, and opening a user's profile screen. Most image readers share one
 * route: getInputStreamFromUri picks a ContentResolver stream or a plain file stream, the data is
 * decoded with a sample size, and ImgProccess rescales it against the display size. Screen
 * measures need the Activity given to the constructor. Static state is a click flag and the
 * capture file set by startImageCapture; viewUser clears the flag when its friend-state request
 * ends.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennotec.HDefaultDialog;
import com.zennotec.MyApplication;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.act.ZennotecACT;
import com.zennotec.model.Constants;
import com.zennotec.model.User;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.parse.pojo.ValidFriendData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import www.enjoysay.com.R;

public class ZennoTecUtils {
	private final String TAG = getClass().getSimpleName();
	private Activity act;
	/**
	 * Static, so one flag is shared by every instance and by the static viewUser callbacks, which
	 * reset it to false on both success and error.
	 */
	private static boolean isClicked;
	public static boolean isClicked() {
		return isClicked;
	}

	public static void setClicked(boolean isClicked) {
		ZennoTecUtils.isClicked = isClicked;
	}

	public ZennoTecUtils() {
	}

	/**
	 * Only this constructor sets act, which getMetrics needs; with the no-argument constructor the
	 * screen-size methods would dereference null.
	 */
	public ZennoTecUtils(Activity act) {
		this.act = act;
	}

	/**
	 * Reads the metrics of the activity's default display each time, so width and height reflect
	 * the current orientation rather than a cached value.
	 */
	private DisplayMetrics getMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);

		return metric;
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * Request codes 15 and 19 select the photo file and the photo capture flag; any other code
	 * selects the cover file and the cover flag. The camera is told to write a full-size JPEG to
	 * that file instead of returning a thumbnail.
	 */
	public void startImageCapture(Activity activity, int requestCode) {
		String fileName = "";
		Hutils.updateStatistics(activity, "take_photo");
		if (requestCode != 15 && requestCode != 19) {
			fileName = "cover_temp";
			HSetting.saveCaptureCover(true, (Context) activity);
		} else {
			fileName = "photo_temp";
			HSetting.saveCapturePhoto(true, (Context) activity);
		}

		// Stored in the static field, so a later capture replaces the file any earlier one pointed
		// to. The name matches the path getFileImage builds, so getFileImage(context,
		// "photo_temp") reads this same file.
		mCurrentPhotoFile = new File("/sdcard/DCIM/Camera/.zennotec", fileName + ".jpg");

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Inserts an empty row into the external images store to obtain a target URI, saves that URI
	 * in settings so it can be found after the camera returns, and hands it to the camera as the
	 * output location.
	 */
	public void startCameraForPhotoResult(Activity activity, int actionTake) {
		try {
			ContentResolver contentresolver = activity.getContentResolver();
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentValues contentvalues = new ContentValues();
			Uri uri1 = contentresolver.insert(uri, contentvalues);
			HSetting.setTakeCaptureUri(activity, uri1);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", uri1);
			intent.putExtra("outputFormat", "JPEG");
			activity.startActivityForResult(intent, actionTake);
		} catch (RuntimeException e) {
			new DialogUtils(activity).showAlertDialog(
					R.string.error_generic_title, R.string.error_camera, null,
					null, -1, false);
		}
	}

	/**
	 * Returns the intent without starting it; the caller launches it and receives the chosen image
	 * URI in its result.
	 */
	public Intent openFileImageGridACT() {
		Intent localIntent = new Intent("android.intent.action.GET_CONTENT")
				.setType("image/*").addCategory("android.intent.category.OPENABLE");
		return localIntent;
	}

	/**
	 * Decodes at a quarter of the width and height (inSampleSize 4, so a 4000x3000 file gives
	 * 1000x750). If direct decoding yields null, it reads the raw bytes and decodes them with the
	 * same options; any exception is logged and null is returned.
	 */
	public Bitmap getFileImage(Context context, String localPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			String picName = "/sdcard/DCIM/Camera/.zennotec" + File.separator + localPath
					+ ".jpg";
			bitmap = BitmapFactory.decodeFile(picName, options);
			if (bitmap == null) {
				byte[] data = getBytesFromPic(context, picName);
				bitmap = getPicFromBytes(data, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getFileImage Error");
		}

		return bitmap;
	}

	/**
	 * Resolves a media URI to its file path through the DATA column. The context must be an
	 * Activity because a managed query is used; an empty string is returned when the query gives
	 * no cursor or anything fails.
	 */
	public String getPath(Context context, Uri uri) {
		String productName = android.os.Build.MANUFACTURER;
		Log.i("parser", "product = " + productName);
		String result = "";
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = ((Activity) context).managedQuery(uri, proj, null, null,
					null);
			if (cursor == null) {
				return result;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read; a URI matching no row leaves the cursor before any row,
			// so getString throws and the catch keeps the empty result.
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getPath2 Error");
		} finally {
			// On SDK versions above 13 the cursor is first released from the activity's
			// management, and it is then closed here in every case.
			if (getAndroidSDKVersion() > 13) {
				((Activity) context).stopManagingCursor(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	public Bitmap getBitmapForLocalImage(Context context, Uri uri, int viewWidth) {
		return null;
	}

	public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Accumulates the stream into a ByteBuffer of fixed capacity bufsiz, reading 4096 bytes at a
	 * time. Input longer than bufsiz makes put throw BufferOverflowException; the result is
	 * exactly the number of bytes read, so an empty stream gives an empty array.
	 */
	public byte[] getBytesFromInputStream(InputStream is, int bufsiz)
			throws IOException {
		int total = 0;
		byte[] bytes = new byte[4096];
		ByteBuffer bb = ByteBuffer.allocate(bufsiz);
		while (true) {
			int read = is.read(bytes);
			if (read == -1)
				break;
			bb.put(bytes, 0, read);
			total += read;
		}
		byte[] content = new byte[total];
		// Flipping switches the buffer from writing to reading so get starts at position 0 and
		// copies the total bytes written.
		bb.flip();
		bb.get(content, 0, total);
		return content;
	}

	/**
	 * Media content URIs are first resolved to a file path; anything else is taken to be a file
	 * path already.
	 */
	public byte[] getBytesFromPic(Context context, String urifile)
			throws IOException {
		if (urifile.contains("content://media/external")) {
			urifile = getPath(context, Uri.parse(urifile));
		}
		return readFile(urifile);
	}

	/**
	 * The input stream is closed in finally even when reading throws, and the exception still
	 * reaches the caller.
	 */
	public byte[] readFile(String fPath) throws IOException {
		File file = new File(fPath);
		FileInputStream fileInput = null;
		byte[] buff;
		try {
			fileInput = new FileInputStream(file);
			buff = input2byte(fileInput);
		} finally {
			Tools.closeStream(fileInput);
		}
		return buff;
	}

	/**
	 * Reads in 100-byte chunks until read returns zero or less. Only the internal output stream is
	 * closed here; the caller keeps ownership of inStream and must close it.
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = null;
		byte[] buffer;
		try {
			swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			int rc = 0;
			while ((rc = inStream.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			buffer = swapStream.toByteArray();
		} finally {
			Tools.closeStream(swapStream);
		}
		return buffer;

	}

	/**
	 * Creates or overwrites the file with the whole array; the stream is closed whether or not the
	 * write succeeds.
	 */
	public void writefile(byte[] content, File filename) throws Exception {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(filename);
			outStream.write(content);
		} finally {
			Tools.closeStream(outStream);
		}
	}

	public void delFile(String fPath) {
		File f = new File(fPath);
		if (f.exists()) {
			f.delete();
		}
	}

	public byte[] getBytesFromUri(Context context, String localPath)
			throws IOException {
		return getBytesFromUri(context, Uri.parse(localPath));
	}

	/**
	 * Returns null for a null URI without opening anything. A missing file surfaces as
	 * FileNotFoundException after the stack trace is printed, and a failure while closing is
	 * rethrown too.
	 */
	public byte[] getBytesFromUri(Context context, Uri localUri)
			throws IOException {
		byte[] buffer = null;
		InputStream inputstream = null;
		if (localUri != null) {
			try {
				inputstream = getInputStreamFromUri(context, localUri);
				buffer = input2byte(inputstream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}

		return buffer;
	}

	/**
	 * Decodes at half width and height in RGB_565, which uses 2 bytes per pixel instead of 4, then
	 * crops and encodes to a square of Constants.PHOTO_PIC_WH on each side, returning the encoded
	 * bytes.
	 */
	public byte[] getBytesFromUriForPhoto(Context context, Uri localUri)
			throws IOException {
		byte[] buffer = null;
		InputStream inputstream = null;
		if (localUri != null) {
			try {
				inputstream = getInputStreamFromUri(context, localUri);

				ImgProccess imgProccess = new ImgProccess();

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 2;
				o.inJustDecodeBounds = false;
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeStream(inputstream, null, o);

				bitmap = imgProccess.imageCrop(bitmap);
				buffer = imgProccess.decodeBitmapForPhoto(bitmap, Constants.PHOTO_PIC_WH, Constants.PHOTO_PIC_WH);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return buffer;
	}

	/**
	 * Decodes the stream at full resolution and then has ImgProccess fit it to the display size; a
	 * null URI returns null.
	 */
	public Bitmap getBitmapFromUri(Context context, Uri localUri)
			throws IOException {
		Bitmap bitmap = null;
		InputStream inputstream = null;
		if (localUri != null) {
			try {
				inputstream = getInputStreamFromUri(context, localUri);
				bitmap = BitmapFactory.decodeStream(inputstream);
				int w = ViewUtils.getDisplayWidth(context);
				int h = ViewUtils.getDisplayHeight(context);
				bitmap = new ImgProccess().decodeBitmap(bitmap, w, h);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 按宽度采样解码图片，再按屏幕尺寸处理
	 */
	public Bitmap getBitmapFromUriByOption(Context context, Uri localUri, int w)
			throws IOException {
		Bitmap bitmap = null;
		InputStream inputstream = null;
		if (localUri != null) {
			// Decoding is sampled by width first, so a large image is shrunk before the
			// display-size step; if sampled decoding gives null, the result stays null.
			try {
				inputstream = getInputStreamFromUri(context, localUri);
				Bitmap originalBmp = getBitmapFromInputStreamByOption(
						inputstream, w);
				if (originalBmp != null) {
					bitmap = new ImgProccess().decodeBitmap(originalBmp,
							ViewUtils.getDisplayWidth(context),
							ViewUtils.getDisplayHeight(context));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 读取整个输入流，按宽度w(默认600)计算采样率后解码
	 */
	public static Bitmap getBitmapFromInputStreamByOption(
			InputStream inputstream, int w) {
		// Buffers the whole stream in memory so it can be decoded twice: once for bounds only and
		// once for pixels.
		byte[] buffer = new byte[1024];
		int length = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap mBitmap = null;
		boolean isError = true;
		try {
			while ((length = inputstream.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.flush();
			byte[] bmpByte = baos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decoding allocates no pixels and only fills outWidth
			// and outHeight, which the sample size needs.
			opts.inJustDecodeBounds = true;
			opts.inPurgeable = true;
			if (bmpByte != null) {
				mBitmap = BitmapFactory.decodeByteArray(bmpByte, 0,
						bmpByte.length, opts);
			} else {
				mBitmap = BitmapFactory.decodeStream(inputstream, null, opts);
			}
			opts.inJustDecodeBounds = false;
			// The sample size is the integer ratio of image width to the target width, at least 1.
			// Example: a 2400-pixel-wide image with w = 0 uses 600, giving 4; with w = 1080 and
			// 3000 pixels it gives 2; a 500-pixel image gives 1, so it is never upscaled.
			int dfw = w <= 0 ? 600 : w;
			int simpleSize = opts.outWidth / dfw;
			if (simpleSize < 1) {
				simpleSize = 1;
			}
			opts.inSampleSize = simpleSize;
			System.gc();
			if (bmpByte != null) {
				mBitmap = BitmapFactory.decodeByteArray(bmpByte, 0,
						bmpByte.length, opts);
			} else {
				mBitmap = BitmapFactory.decodeStream(inputstream, null, opts);
			}
			isError = false;
		} catch (IOException e) {
			e.printStackTrace();
			isError = true;
		} finally {
			try {
				// The input stream is closed here, so callers that also close it close it a second
				// time.
				baos.close();
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (isError || mBitmap == null) { // 出错或解码失败时仍用原来的解码方式
				mBitmap = BitmapFactory.decodeStream(inputstream);
			}
		}
		return mBitmap;
	}

	/**
	 * 分享说说时解码图片
	 */
	public Object[] getBitmapFromUriForShareMoment(Context context,
			Uri localUri) throws Exception {
		Object[] result = null;

		Log.d(TAG, "getBitmapFromUriForShareMoment:" + localUri);
		if (localUri != null) {
			Bitmap bitmap = null;
			InputStream inputstream = null;
			try {
				inputstream = getInputStreamFromUri(context, localUri);
				bitmap = getBitmapFromInputStreamByOption(inputstream,
						ViewUtils.getDisplayWidth(context));
				if (bitmap != null) {
					result = new ImgProccess().decodeBitmapForShareMoment(
							bitmap, ViewUtils.getDisplayWidth(context),
							ViewUtils.getDisplayHeight(context));
				} else {
					Log.e("ZennoTecUtils ----> line:438", "originalBmp is null");
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					Tools.closeStream(inputstream);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}

				System.gc();
			}
		}

		return result;
	}

	/**
	 * Treats the capture as successful only when the stream reports available bytes. When it does
	 * not, or opening fails, the media row and its file are deleted so an empty entry does not
	 * remain.
	 */
	public boolean isTakeCaptureSuccess(Context context, Uri tempUri) {
		boolean isExist = false;
		try {
			InputStream inputstream = getInputStreamFromUri(context, tempUri);
			if (inputstream != null) {
				// available() is used as a non-empty check; a stream that reports 0 before any
				// read counts as failure.
				if (inputstream.available() > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			} else {
				isExist = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isExist) {
			delUri(context, tempUri);
		}
		return isExist;
	}

	/**
	 * Takes column index 1 of the first row as the file path and deletes that file, then removes
	 * the row from the content provider.
	 */
	public void delUri(Context context, Uri tempUri) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(tempUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(1);
				File f = new File(path);
				f.delete();
			}
			cursor.close();
		}
		cr.delete(tempUri, null, null);
	}

	/**
	 * URIs containing the media content prefix go through the ContentResolver; any other URI
	 * string is turned into a path by Tools.subMNTString and opened as a plain file, which throws
	 * FileNotFoundException if it does not exist.
	 */
	private InputStream getInputStreamFromUri(Context context, Uri uri)
			throws FileNotFoundException {
		InputStream inputstream;
		if (uri.toString().contains("content://media/")) {
			inputstream = context.getContentResolver().openInputStream(uri);
		} else {
			String realPath = uri.toString();
			realPath = Tools.subMNTString(realPath);
			inputstream = new FileInputStream(new File(realPath));
		}
		return inputstream;
	}

	/**
	 * Opens the URL with a view intent aimed at a specific built-in browser component, chosen by
	 * manufacturer, model and SDK level checks.
	 */
	public static void openUrl(String theUrl, Context theContext) {
		String productName = android.os.Build.MANUFACTURER;
		String modelName = android.os.Build.MODEL;
		Log.i("parser", "product = " + productName + "SDKversion = "
				+ getAndroidSDKVersion() + " model = " + modelName);

		Intent marketIntent = new Intent();
		marketIntent.setAction(Intent.ACTION_VIEW);

		Uri content_uri_browsers = Uri.parse(theUrl);
		marketIntent.setData(content_uri_browsers);
		if (productName.equals("Xiaomi")) {
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");

		} else if (modelName.equals("Nexus S") && getAndroidSDKVersion() > 13) {
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setClassName("com.google.android.browser",
					"com.android.browser.BrowserActivity");
		} else if (getAndroidSDKVersion() == 14
				|| (getAndroidSDKVersion() > 14 && modelName
						.equals("Galaxy Nexus"))) {
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setClassName("com.google.android.browser",
					"com.android.browser.BrowserActivity");
		} else {
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");

		}
		// When the chosen browser component is not installed, the component is cleared so the
		// system resolves the URL to any app that can view it.
		if (marketIntent.resolveActivity(theContext.getPackageManager()) == null) {
			marketIntent.setComponent(null);
		}
		theContext.startActivity(marketIntent);
	}

	/**
	 * Parses the SDK level string; a value that is not a number yields 0, which fails every
	 * version comparison above 13 in this class.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	/**
	 * Decodes the whole file at full size and shows it; decode errors are only printed, leaving
	 * the view unchanged.
	 */
	public void showResizeImage(File f, ImageView view, int width, int height) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(f.toString());
			view.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static File mCurrentPhotoFile;

	/**
	 * True when no user id is stored in settings, including an empty one.
	 */
	public static boolean hasNotUserId(Context ctt) {
		return TextUtils.isEmpty(HSetting.getUserUid(ctt));
	}
	/**
	 * Opens the profile screen for a user. Viewing oneself opens the self feed at once; for anyone
	 * else a friend-state request is sent first, and the screen opens only after it succeeds.
	 */
	public static void viewUser(final User u,Activity activity) {
		
		String self = HSetting.getUserUid(activity);
		Log.e("ZennoTecUtils", "self = " + self + " , anothor = " + u.uid+ ", user:"+u);
		// Cleared before the request so a stale friend flag does not carry over when the reply has
		// no data.
		u.isFriend = false;
		if (self.equals(u.uid)) {
			u.username = HSetting.getUserName(activity);
			Intent intent = new Intent(activity, ZennotecACT.class);
			intent.putExtra("uid", u.uid);
			intent.putExtra("name", u.username);
			intent.putExtra("feedType", ZennotecACT.FeedType.SELF);
			activity.startActivity(intent);
		} else {
			HDefaultDialog d = new HDefaultDialog() {
				@Override
				public void show() {
					super.show();
				}
				@Override
				public void hit() {
					// The response is read from the application-wide DataCreator, which the
					// request stores its parsed result in.
					DataCreator dataCreator = 
							((MyApplication)activity.getApplication()).getDataCreator();
					ValidFriendData data = dataCreator.getValidFriendData();
					if (data!=null) {
						// The numeric state is also kept as a string, the same form viewUser2
						// later reads from u.state.
						u.state= data.fs+"";
						Log.d("xml", "u.state:"+data.fs);
						// Maps the state: 0 friend, 1 outgoing request, 2 incoming request, 3 not
						// a friend; other values change no flag.
						switch (data.fs) {
						case 0:
							u.isFriend = true;
							break;
						case 1:
							u.is_outgoing_request = true;
							break;
						case 2:
							u.is_incoming_request = true;
							break;
						case 3:
							u.isFriend = false;
							break;
						default:
							break;
						}
					}
					activity.startActivity(ZennotecACT.intentForAnotherUser(activity, u));
					ZennoTecUtils.setClicked(false);
				}
				@Override
				public void error() {
					ZennoTecUtils.setClicked(false);
					Toast.makeText(activity, R.string.loading_failure, Toast.LENGTH_LONG).show();
				}
			};
			XmlProtocol validFriendCol = null;
			XMLRequestBodyers.ValidFriendsXML xml = new XMLRequestBodyers.ValidFriendsXML(activity);
			xml.fuid = u.uid;
			xml.uid = self;
			// The request runs through ReadySkip, which calls hit or error on the dialog callbacks
			// when it completes.
			ReadySkip api = new ReadySkip(d, xml, validFriendCol ,activity);
			api.ValidFriend();
		}
	}
	/**
	 * Opens a profile without any network request, setting the friend flags from the state string
	 * already held on the user with the same 0 to 3 mapping as viewUser; an unmatched or null
	 * state leaves the flags as they were.
	 */
	public static void viewUser2(User user, Activity activity) {
		final User u= user;
		String self = HSetting.getUserUid(activity);
		if (self.equals(user.uid)) {
			Intent intent = new Intent(activity, ZennotecACT.class);
			intent.putExtra("uid", user.uid);
			intent.putExtra("name", user.username);
			intent.putExtra("feedType", ZennotecACT.FeedType.SELF);
			activity.startActivity(intent);
		}else {
			if (Tools.stringEquals(u.state, "0")) {
				u.isFriend = true;
			} else if (Tools.stringEquals(u.state, "1")) {
				u.is_outgoing_request = true;
			} else if (Tools.stringEquals(u.state, "2")) {
				u.is_incoming_request = true;
			} else if (Tools.stringEquals(u.state, "3")) {
				u.isFriend = false;
			}
			activity.startActivity(ZennotecACT.intentForAnotherUser(activity, u));
		}
	}
}
