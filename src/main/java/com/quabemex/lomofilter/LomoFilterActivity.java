/*
 * Lets the user pick a photo filter on a full-screen preview and returns the choice to the caller.
 * onCreate decodes the photo from the "photo" intent extra (or a bundled drawable) into the static
 * original, then builds one rounded thumbnail per filter button with putBtn. Tapping a button runs
 * setLomoType, which filters a fresh copy through the native processImage and shows it, while a
 * highlight slides under the button. The OK button writes JPEGs into a private "lomo" directory
 * and fills the static result before finishing with code 2002; close and load failure finish with
 * 2001.
 */
package com.quabemex.lomofilter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LomoFilterActivity extends Activity implements OnClickListener {

	static {
		// Loads the native library that provides processImage; it runs when the class is first
		// loaded, before any button thumbnail is filtered.
		System.loadLibrary("imageprocessing");
	}

	/**
	 * Static, so bitmapZoom can fall back to it; it holds the decoded photo that every thumbnail
	 * and preview is copied from, and it is cleared on close, OK and onDestroy.
	 */
	private static Bitmap original = null;
	/**
	 * Reused by putBtn as a scratch thumbnail and by setLomoType as the displayed preview; putBtn
	 * leaves it null, so it stays null until a filter is tapped and OK then saves no filter file.
	 */
	Bitmap filterBitmap = null;

	private int currIndex = 0;
	private int offset = 0;// the distance need to move
	private int lomoLayoutY = 0;// the lomoLayou y coordinate
	/**
	 * Screen height minus the bottom bar background's height; it bounds decode subsampling and the
	 * 640-wide preview scaling.
	 */
	private int imageViewHeight = 0;// the imageview height.
	private boolean isShowLomo = true;
	private ImageButton lomoBtn = null;
	private TextView label;
	/**
	 * Last filter button tapped; onClick ignores a repeat tap on it and slides the highlight from
	 * its left edge.
	 */
	private View laseButton = null;
	private boolean isBtn = true;

	Button sourceButton;
	Button grayButton;
	Button reliefButton;
	Button vagueButton;
	Button oilButton;
	Button neonButton;
	Button pixelateButton;
	Button tvButton;
	Button invertButton;
	Button blockkButton;
	Button oldButton;
	Button colorInvet;
	private ImageButton closeBtn;
	private ImageButton okBtn;
	public Bitmap iconZoom;

	private HorizontalScrollView mScrollView;
	LinearLayout imageLayout;
	static public int screenWidth = 0;
	static public int screenHeight = 0;

	private int showLomoBtnY;
	private int lomoButtonHeight;

	RelativeLayout btnLayout;
	private SeekBar seekBar;
	/**
	 * Value reported as result.filterType: 0 for the source button, otherwise the filter index
	 * plus one.
	 */
	private int currentFilterIndex;
	private String filterName;
	/**
	 * Static and shared with the caller, which reads it after this screen finishes; onCreate
	 * resets every field of it.
	 */
	public static FilterResult result = new FilterResult();
	private int bg_width;
	private int buttonViewID;
	private Button button;
	private ImageView imageView;
	private ImageView bg_view;

	public Bitmap classicOverlay;
	public Bitmap oceanOverlay;
	public Bitmap loftMutiply;
	public Bitmap inkOverlay;
	public Bitmap duskOverlay;

	BitmapCache mCache = BitmapCache.getInstance();
	View layout_ShowLomo_after;
	ImageView show_hide_lomo_after;

	private float brightness;
	private LinearLayout showLomoLayout;

	/**
	 * Thumbnail size in pixels for the filter buttons, chosen from the screen width in onCreate
	 * together with zoomInt.
	 */
	int btnX;
	int btnY;

	/**
	 * store the image that should be apply the filter.
	 */
	
	public void readBitMap(Uri uri) {
		// Decodes in two passes: the first reads only the dimensions, the second decodes with a
		// power-of-two subsample so a large photo is not loaded at full size.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = true;
		ContentResolver cr = this.getContentResolver();
		try {
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, opt);
		} catch (FileNotFoundException e) {
			Log.e("Exception", e.getMessage(), e);
		}
		// Samples by the dimension that is further from the view; for a 2000x1500 photo on a
		// 480-wide screen with a 700-high view, |1500-700|=800 is less than |2000-480|=1520, so
		// the width is used.
		Boolean scaleByHeight = Math.abs(opt.outHeight - imageViewHeight) < Math
				.abs(opt.outWidth - screenWidth) ? false : true;
		// Subsamples only when the RGB_565 size (2 bytes per pixel) reaches 80000 bytes, i.e.
		// 40000 pixels such as 200x200.
		if (opt.outHeight * opt.outWidth * 2 >= 80000) {
			// Integer division, then rounded down to a power of two: 2000/480 gives 4, log2(4)=2,
			// so every 4th pixel is kept. A ratio of 0 yields an inSampleSize of 0, which the
			// decoder treats as no subsampling.
			double sampleSize = scaleByHeight ? opt.outHeight / imageViewHeight
					: opt.outWidth / screenWidth;
			opt.inSampleSize = (int) Math.pow(2d,
					Math.floor(Math.log(sampleSize) / Math.log(2d)));
		}
		opt.inJustDecodeBounds = false;
		try {
			// If opening fails here, original is cleared, and onCreate closes the screen right
			// after.
			original = BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, opt);
		} catch (FileNotFoundException e) {
			Log.e("Exception", e.getMessage(), e);
			original = null;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lomofilter);
		System.gc();
		mScrollView = (HorizontalScrollView) findViewById(R.id.lomoScrollView);
		imageLayout = (LinearLayout) findViewById(R.id.image_LinearLayout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.btnbkg);
		int tmpHeight = source.getHeight();
		// Leaves room for the bottom button bar; the preview layout is later sized to this height.
		imageViewHeight = screenHeight - tmpHeight;
		result.filterImg = null;
		result.sourceImg = null;
		result.filterName = null;
		result.filterType = 0;
		Intent lomoIdntent = getIntent();
		// A null extra means no photo was passed, and the bundled test drawable is shown instead.
		String path = lomoIdntent.getStringExtra("photo");
		if (path != null) {
			Uri uri = Uri.parse(path);
			readBitMap(uri);
			if (original == null) {
				// Code 2001 is also what the close button returns, so the caller sees a decode
				// failure as a cancel.
				setResult(2001, null);
				finish();
				return;
			}
		} else {
			original = BitmapFactory.decodeResource(getResources(),
					R.drawable.test);
		}
		int tmpW = original.getWidth();
		int tmpH = original.getHeight();
		isShowLomo = true;
		currentFilterIndex = 0;
		imageView = (ImageView) findViewById(R.id.imageView);

		ViewGroup.LayoutParams para;
		para = imageLayout.getLayoutParams();
		para.height = imageViewHeight;
		imageLayout.setLayoutParams(para);
		showLomoLayout = (LinearLayout) findViewById(R.id.Layout_ShowLomo);
		if (showLomoLayout != null) {
			lomoLayoutY = showLomoLayout.getTop();
		}
		// Per screen width: thumbnail size and the corner radius zoomInt used by
		// createCirclePhoto; any other width takes the 480 sizes with radius 18.
		if (screenWidth == 480) {
			this.btnX = 110;
			this.btnY = 110;
			this.zoomInt = 16;
		} else if (screenWidth == 320) {
			this.btnX = 48;
			this.btnY = 48;
			this.zoomInt = 6;
		} else if (screenWidth == 800) {
			this.btnX = 220;
			this.btnY = 220;
			this.zoomInt = 31;
		} else if (screenWidth == 640) {
			this.btnX = 191;
			this.btnY = 191;
			this.zoomInt = 30;
		} else if (screenWidth == 720) {
			this.btnX = 215;
			this.btnY = 215;
			this.zoomInt = 30;
		} else {
			this.btnX = 110;
			this.btnY = 110;
			this.zoomInt = 18;
		}
		// Must precede the putBtn calls, which copy this thumbnail for every button.
		iconZoom = bitmapZoom(original, btnX, btnY);
		
		sourceButton = (Button) findViewById(R.id.button_change_to_source);
		sourceButton.setText("原图");
		Log.i("filterdev","x=="+sourceButton.getWidth()+"y=="+sourceButton.getHeight());
		// Index 14 is the source button, which putBtn leaves unfiltered; each button's index here
		// matches the one onClick passes to setLomoType.
		putBtn(14, sourceButton);
		
		grayButton = (Button) findViewById(R.id.button_change_to_gray);
		grayButton.setText("经典");
		putBtn(0, grayButton);
		
		reliefButton = (Button) findViewById(R.id.button_change_to_relief);
		reliefButton.setText("复古");
		putBtn(1, reliefButton);
		
		vagueButton = (Button) findViewById(R.id.button_change_to_vague);
		vagueButton.setText("LOMO");
		putBtn(2, vagueButton);
		
		oilButton = (Button) findViewById(R.id.button_change_to_oid);
		oilButton.setText("黑白");
		putBtn(3, oilButton);
		
		neonButton = (Button) findViewById(R.id.button_change_to_neon);
		neonButton.setText("印象");
		putBtn(4, neonButton);
		
		pixelateButton = (Button) findViewById(R.id.button_change_to_pixelate);
		pixelateButton.setText("海洋");
		putBtn(5, pixelateButton);
		
		tvButton = (Button) findViewById(R.id.button_change_to_tv);
		tvButton.setText("回忆");
		putBtn(6, tvButton);
		
		invertButton = (Button) findViewById(R.id.button_change_to_invert);
		invertButton.setText("寂寞");
		putBtn(7, invertButton);
		
		blockkButton = (Button) findViewById(R.id.button_change_to_block);
		blockkButton.setText("年代");
		putBtn(8, blockkButton);
		
		oldButton = (Button) findViewById(R.id.button_change_to_old);
		oldButton.setText("英伦");
		putBtn(9, oldButton);
		
		colorInvet = (Button) findViewById(R.id.button_change_to_3);//负片
		colorInvet.setText("负片");
		// Index 11 jumps past 10, matching the negative-film branch in onClick.
		putBtn(11, colorInvet);

		layout_ShowLomo_after = (View) findViewById(R.id.Layout_ShowLomo_after);
		show_hide_lomo_after = (ImageView) findViewById(R.id.show_hide_lomo_after);
		show_hide_lomo_after.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showHideLomo();

			}
		});

		// add listener.
		grayButton.setOnClickListener((OnClickListener) this);
		vagueButton.setOnClickListener((OnClickListener) this);
		reliefButton.setOnClickListener((OnClickListener) this);
		oilButton.setOnClickListener((OnClickListener) this);
		neonButton.setOnClickListener((OnClickListener) this);
		pixelateButton.setOnClickListener((OnClickListener) this);
		invertButton.setOnClickListener((OnClickListener) this);
		tvButton.setOnClickListener((OnClickListener) this);
		blockkButton.setOnClickListener((OnClickListener) this);
		oldButton.setOnClickListener((OnClickListener) this);
		sourceButton.setOnClickListener((OnClickListener) this);
		colorInvet.setOnClickListener((OnClickListener) this);
		imageView.setImageBitmap(original);
		InitImageView();

		lomoBtn = (ImageButton) findViewById(R.id.show_hide_lomo);
		showLomoBtnY = lomoBtn.getTop();
		lomoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideLomo();
			}
		});
		closeBtn = (ImageButton) findViewById(R.id.close_btn);
		closeBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.close_h);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.close);
				}
				return false;
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.filterImg = null;
				result.sourceImg = null;
				result.filterName = null;
				result.filterType = 0;
				original = null;
				filterBitmap = null;
				LomoFilterActivity.this.setResult(2001, null);
				LomoFilterActivity.this.finish();
			}
		});
		okBtn = (ImageButton) findViewById(R.id.ok_btn);
		okBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.ok_h);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.ok);
				}
				return false;
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both files go into the app's private "lomo" directory; the filter file is
				// written only when a filter preview exists.
				File file = LomoFilterActivity.this.getBaseContext().getDir(
						"lomo", MODE_PRIVATE);
				String filePathString = file.getPath();

				String sourceFileString = filePathString + "source.jpg";
				String filterFileString = null;
				if (filterBitmap != null) {
					filterFileString = filePathString + "filter.jpg";
				}

				try {
					saveBitmap(original, sourceFileString);
					if (filterBitmap != null) {
						saveBitmap(filterBitmap, filterFileString);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Paths are reported even when saving threw, since the exceptions are only
				// printed.
				result.sourceImg = sourceFileString;
				result.filterImg = filterFileString;
				result.filterName = LomoFilterActivity.this.filterName;
				result.filterType = LomoFilterActivity.this.currentFilterIndex;
				// Dropping the static bitmap here lets it be collected after the activity
				// finishes.
				original = null;
				filterBitmap = null;
				LomoFilterActivity.this.setResult(2002, null);
				LomoFilterActivity.this.finish();
			}
		});
	}

	
	/**
	 * Stretches the bitmap to exactly y pixels wide and x high, not keeping aspect: 1000x800 with
	 * x=y=110 scales by 0.11 and 0.1375 to 110x110. A null bitmap falls back to the static
	 * original, and a null result returns the input.
	 */
	public static Bitmap bitmapZoom(Bitmap bitmap, int x, int y) {
		if (bitmap == null) {
			bitmap = original;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		int newWidth = y;
		int newHeight = x;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		if (newBm == null) {
			newBm = bitmap;
		}
		return newBm;
	}

	/**
	 * Corner radius for the button thumbnails, set in onCreate from the screen width.
	 */
	int zoomInt;

	void putBtn(int i, Button button) {
		// Builds one button icon: copies the shared thumbnail to a mutable ARGB_8888 bitmap,
		// filters it in place for indices below 14 except 12 and 13, rounds it, and sets it as the
		// button's top drawable.
		filterBitmap = null;
		filterBitmap = iconZoom.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap overlay = null;
		// Indices 0, 1 and 7 share one overlay texture; indices without a case pass a null overlay
		// to the native filter.
		switch (i) {
		case 0:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 1:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 5:
			overlay = mCache.getBitmap(R.drawable.oceanfilter, this);
			break;
		case 6:
			overlay = mCache.getBitmap(R.drawable.oldfilter, this);
			break;
		case 7:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 8:
			overlay = mCache.getBitmap(R.drawable.loftfilter, this);
			break;
		case 9:
			overlay = mCache.getBitmap(R.drawable.inkfilter, this);
			break;
		default:
			break;
		}
		if (i < 14) {
			if (i == 10) {

				button.setCompoundDrawablesWithIntrinsicBounds(
						null,
						new BitmapDrawable(createCirclePhoto(btnX, btnY,
								filterBitmap, zoomInt)), null, null);
			}
			if (i == 12) {
				button.setCompoundDrawablesWithIntrinsicBounds(
						null,
						new BitmapDrawable(createCirclePhoto(btnX, btnY,
								filterBitmap, zoomInt)), null, null);
			} else if (i == 13) {
				button.setCompoundDrawablesWithIntrinsicBounds(
						null,
						new BitmapDrawable(createCirclePhoto(btnX, btnY,
								filterBitmap, zoomInt)), null, null);
			} else {
				// The same overlay fills all three texture arguments of processImage.
				processImage(filterBitmap, overlay, overlay, overlay, i);
				button.setCompoundDrawablesWithIntrinsicBounds(
						null,
						new BitmapDrawable(createCirclePhoto(btnX, btnY,
								filterBitmap, zoomInt)), null, null);
			}
			button.setCompoundDrawablesWithIntrinsicBounds(
					null,
					new BitmapDrawable(createCirclePhoto(btnX, btnY,
							filterBitmap, zoomInt)), null, null);

		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(null,
					new BitmapDrawable(createCirclePhoto(btnX, btnY,
							filterBitmap, zoomInt)), null, null);

		}
		// Safe to recycle because createCirclePhoto has already drawn the pixels into its own new
		// bitmap.
		distoryBitmap(filterBitmap);
		filterBitmap = null;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases references only; the static original would otherwise outlive the activity.
		original = null;
		filterBitmap = null;
		classicOverlay = null;
		oceanOverlay = null;
		loftMutiply = null;
		inkOverlay = null;
		duskOverlay = null;
	}

	// 保存图片到指定的路径
	public void saveBitmap(Bitmap bitmap, String filePaht) throws IOException {
		File file = new File(filePaht);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90; the stream is flushed and closed only when compress reports
			// success. Open and write failures are printed here, not passed to the caller.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void InitImageView() {
		bg_view = (ImageView) findViewById(R.id.bg);
		Bitmap btnSource = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_h);
		// Adds 26 pixels to the highlight image's height; showHideLomo slides the filter bar by
		// this distance.
		lomoButtonHeight = btnSource.getHeight() + 26;
	}

	/**
	 * 
	 * set the image to apply filter.
	 * 
	 * @param lomoImage
	 * 
	 */
	public void setLomoImage(Bitmap lomoImage, int value) {
		// Copies into a mutable ARGB_8888 bitmap before filtering, so the given bitmap is left
		// untouched.
		original = lomoImage.copy(Bitmap.Config.ARGB_8888, true);
		setLomoType(value);
	}

	/**
	 * Toggles the filter bar: hiding slides it down by lomoButtonHeight, showing slides it back.
	 * With lomoLayoutY 0 and a height of 100, hiding animates 0→100 and showing 100→0.
	 */
	private void showHideLomo() {
		int btnOffset;
		int lastOffset;
		if (isShowLomo) {
			btnOffset = showLomoBtnY + lomoButtonHeight;
			lastOffset = lomoLayoutY;
			offset = lomoLayoutY + lomoButtonHeight;
			// Flipped before the animation so onAnimationEnd reads the new state.
			isShowLomo = false;
		} else {

			// When showing, the collapsed bar is hidden at once so the full bar can slide in.
			layout_ShowLomo_after.setVisibility(View.GONE);
			showLomoLayout.setVisibility(View.VISIBLE);
			lastOffset = lomoLayoutY + lomoButtonHeight;
			offset = lomoLayoutY;
			btnOffset = showLomoBtnY;
			isShowLomo = true;
		}
		TranslateAnimation animation = new TranslateAnimation(0, 0, lastOffset,
				offset);
		animation.setDuration(300);
		showLomoLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (isShowLomo) {

					// Listeners are restored only once the bar is visible again, and removed while
					// it is hidden, so tapping a filter button during or after hiding does
					// nothing.
					grayButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					vagueButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					reliefButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					oilButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					neonButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					pixelateButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					invertButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					tvButton.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					blockkButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					oldButton.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					sourceButton
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					colorInvet
							.setOnClickListener((OnClickListener) LomoFilterActivity.this);
					layout_ShowLomo_after.setVisibility(View.GONE);
					showLomoLayout.setVisibility(View.VISIBLE);

				} else {
					grayButton.setOnClickListener(null);
					vagueButton.setOnClickListener(null);
					reliefButton.setOnClickListener(null);
					oilButton.setOnClickListener(null);
					neonButton.setOnClickListener(null);
					pixelateButton.setOnClickListener(null);
					invertButton.setOnClickListener(null);
					tvButton.setOnClickListener(null);
					blockkButton.setOnClickListener(null);
					oldButton.setOnClickListener(null);
					sourceButton.setOnClickListener(null);
					colorInvet.setOnClickListener(null);
					layout_ShowLomo_after.setVisibility(View.VISIBLE);
					showLomoLayout.setVisibility(View.GONE);
				}
			}
		});
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The top margin is set after the animation starts, moving the bar to its final position
		// by layout rather than by the animation.
		param3.setMargins(0, btnOffset, 0, 0);
		showLomoLayout.setLayoutParams(param3);
	}

	private void setLomoType(int lomoTypeID) {
		// Recycles the previous preview before making the next; the ImageView is pointed at the
		// new bitmap at the end of this method.
		distoryBitmap(filterBitmap);
		filterBitmap = null;
		// Only on 640-wide screens is the copy rescaled: to screenWidth x imageViewHeight when the
		// photo is larger than 640x867, else to its own size.
		if (this.screenWidth == 640) {
			if (original.getHeight() > 867 && original.getWidth() > 640) {
				filterBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
				filterBitmap = bitmapZoom(filterBitmap, imageViewHeight,
						screenWidth);
			} else {
				filterBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
				filterBitmap = bitmapZoom(filterBitmap, original.getHeight(),
						original.getWidth());
			}
		} else {
			filterBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
			Log.i("filterdev", "imageViewHeight="+imageViewHeight+",screenWidth="+screenWidth);
			
		}
		Bitmap overlay = null;
		switch (lomoTypeID) {
		case 0:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 1:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 5:
			overlay = mCache.getBitmap(R.drawable.oceanfilter, this);
			break;
		case 6:
			overlay = mCache.getBitmap(R.drawable.oldfilter, this);
			break;
		case 7:
			overlay = mCache.getBitmap(R.drawable.xprofilter, this);
			break;
		case 8:
			overlay = mCache.getBitmap(R.drawable.loftfilter, this);
			break;
		case 9:
			overlay = mCache.getBitmap(R.drawable.inkfilter, this);
			break;
		default:
			break;
		}
		// Index 14 (source) and indices 12 and 13 show the unfiltered copy; every other index is
		// filtered in place first.
		if (lomoTypeID < 14) {
			if (lomoTypeID == 12) {

			} else if (lomoTypeID == 13) {

			} else {
				processImage(filterBitmap, overlay, overlay, overlay,
						lomoTypeID);
			}
			imageView.setImageBitmap(filterBitmap);
		} else {
			imageView.setImageBitmap(filterBitmap);
		}

	}

	public void onClick(View v) {
		// A repeat tap on the selected button neither refilters nor moves the highlight.
		if (laseButton != v) {
			int left = 0;
			int index = 0;
			int lastleft = 0;
			int modifyX = 0;
			// Per-width horizontal correction for the highlight; widths not listed use 0.
			if (screenWidth == 720) {
				modifyX = 18;
			}
			if (screenWidth == 800) {
				modifyX = 9;
			}
			if (screenWidth == 540) {
				modifyX = 25;
			}
			if (screenWidth == 480) {
				modifyX = 25;
			}
			if (screenWidth == 320) {
				modifyX = 25;
			}
			if (screenWidth == 640) {
				modifyX = 9;
			}
			left = v.getLeft() - modifyX;
			// On the first tap there is no previous button, so the highlight slides from x=0.
			if (laseButton != null)
				lastleft = laseButton.getLeft() - modifyX;

			if (v.getId() == R.id.button_change_to_gray) {
				index = 0;
				filterName = "经典";
			} else if (v.getId() == R.id.button_change_to_relief) {
				index = 1;
				filterName = "复古";
			} else if (v.getId() == R.id.button_change_to_vague) {
				index = 2;
				filterName = "LOMO";
			} else if (v.getId() == R.id.button_change_to_oid) {
				index = 3;
				filterName = "黑白";
			} else if (v.getId() == R.id.button_change_to_neon) {
				index = 4;
				filterName = "印象";
			} else if (v.getId() == R.id.button_change_to_pixelate) {
				index = 5;
				filterName = "海洋";
			} else if (v.getId() == R.id.button_change_to_tv) {
				index = 6;
				filterName = "回忆";
			} else if (v.getId() == R.id.button_change_to_invert) {
				index = 7;
				filterName = "寂寞";
			} else if (v.getId() == R.id.button_change_to_block) {
				index = 8;
				filterName = "年代";
			} else if (v.getId() == R.id.button_change_to_old) {
				index = 9;
				filterName = "英伦";
			} else if (v.getId() == R.id.button_change_to_3) {
				index = 11;
				filterName = "负片";
			} else if (v.getId() == R.id.button_change_to_source) {
				index = 14;
				filterName = "原图";
			}

			// Shifts indices so 0 means the original: the LOMO button (index 2) reports 3, and
			// source (index 14) reports 0.
			if (index == 14) {
				currentFilterIndex = 0;
			} else {
				currentFilterIndex = index + 1;
			}
			setLomoType(index);
			TranslateAnimation animation = new TranslateAnimation(lastleft,
					left, 0, 0);
			// Keeps the highlight at the new button after the 150 ms slide ends.
			animation.setFillAfter(true);
			animation.setDuration(150);

			bg_view.clearAnimation();
			bg_view.setAnimation(animation);
			animation.startNow();
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});

			laseButton = v;
		}
	}

	/**
	 * Returns a new btnX x btnY bitmap holding photoBmp stretched to that size, clipped to a
	 * rectangle with corner radius roundPx; with btnX=110 and zoomInt 16 the corners have radius
	 * 16. The input bitmap is not modified.
	 */
	public Bitmap createCirclePhoto(int btnX, int btnY, Bitmap photoBmp,
			float roundPx) {

		// 根据外框的高宽，来创建一个空白的Bitmap
		// 准备好一个画笔，PorterDuffXfermode参数就是一个设置
		Drawable mDrawable = new BitmapDrawable(photoBmp);

		Bitmap resultBmp = Bitmap
				.createBitmap(btnX, btnY, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(resultBmp);

		final RectF rectF_out = new RectF(0, 0, btnX, btnY);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The gray fill only marks the shape; SRC_IN keeps the photo's colors where this shape is
		// opaque.
		paint.setColor(Color.GRAY);

		// 首先先在Canvas上用背景填充一个圆

		canvas.drawRoundRect(rectF_out, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		mDrawable.setBounds(0, 0, btnX, btnY);

		// The image is drawn into a layer that is composited SRC_IN onto the
		// rounded rectangle when the layer is restored.
		canvas.saveLayer(rectF_out, paint,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		mDrawable.draw(canvas);

		canvas.restore();

		return resultBmp;
	}
	
	/**
	 * distory the bitmap.the birmap do not use.
	 */
	public void distoryBitmap(Bitmap bitmap) {
		// Null and already-recycled bitmaps are skipped, so calling this twice on one bitmap is
		// harmless; the gc call only requests a collection.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
	/**
	 * 
	 * @param original
	 *            need to apply filter image
	 * 
	 * @param classic
	 *            lomo filter effect.
	 */
	public native void processImage(Bitmap original, Bitmap classic,
			Bitmap largeBlur, Bitmap smallBlur, int filterTypeID);
}
