/*
 * Runs a finger-drawing screen. onCreate configures one Paint, hands it to a PaintPathView, then
 * wires a top bar, a bottom toolbar, nine color blocks and two popup windows; every later tool
 * choice changes that same Paint object in place. Color blocks and the brush and eraser buttons go
 * through viewSelect, and the seek bar sets stroke width. The next button writes the canvas to a
 * file and opens ShareMomentACT with its path. A gallery or camera picture returns through
 * onActivityResult and becomes the canvas background, and a broadcast registered in onCreate and
 * released in onDestroy can close the screen or delete the saved file.
 */
package com.zennotec.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.dialogs.ColorPickerDialog;
import com.zennotec.model.Constants;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.views.ColorBlockView;
import com.zennotec.views.PaintPathView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import www.enjoysay.com.R;

/**
 * Implements OnColorChangedListener so a ColorPickerDialog can push a chosen color into
 * colorChanged.
 */
public class ScrawlActivity extends BaseActivity implements ColorPickerDialog.OnColorChangedListener {
	/**
	 * The one Paint given to canvasPaintView; color, width and eraser handlers below mutate it
	 * rather than replacing it.
	 */
	private Paint mPaint;
	private PaintPathView canvasPaintView;
	private BlurMaskFilter mBlur;
	private EmbossMaskFilter mEmboss;
	private ZennoTecUtils zennoTecUtils;
	private DialogUtils dialogUtils;
	// 临时保存涂鸦文件
	private File savedFile = null;
	private Uri savedUri = null;

	private PopupWindow brushSelectWindow;
	private PopupWindow picSelectWindow;
	private TabHost tabHost;

	private Button picPaint;
	private ImageButton paintView;
	private ImageButton eraseView;
	private TextView seekText;
	private View brushLayout;

	private View picLayout;
	private ImageButton picBtn, cameraBtn;

	// topbar
	private Button cancelBtn, nextBtn;
	private ImageView logoView;
	private TextView topText;

	// bottom bar
	private Button clearBitmap;
	private Button redoBitmap;
	private Button setPaint;

	/**
	 * Holds b1 to b9 in order, so index i is block b(i+1), letting a single loop attach the focus
	 * listener.
	 */
	private ColorBlockView[] colorBlocks;
	private ColorBlockView b1;
	private ColorBlockView b2;
	private ColorBlockView b3;
	private ColorBlockView b4;
	private ColorBlockView b5;
	private ColorBlockView b6;
	private ColorBlockView b7;
	private ColorBlockView b8;
	private ColorBlockView b9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zennoTecUtils = new ZennoTecUtils(this);
		dialogUtils = new DialogUtils(this);

		// Must run before any findViewById, which searches this content view.
		this.setContentView(R.layout.scrawl_tab);

		tabHost = (TabHost) this.findViewById(R.id.TabHost01);
		// A TabHost found by id needs setup() before addTab can be called.
		tabHost.setup();
		View tabview1 = LayoutInflater.from(ScrawlActivity.this).inflate(
				R.layout.scrawl_tab_widget, null);
		((TextView) tabview1.findViewById(R.id.left_img))
				.setText(R.string.scrawl_paint);
		tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.LinearLayout1)
				.setIndicator(tabview1));

		initTopView();

		// Default brush: opaque red, round joins and caps, width 12; initPaintSetPopWindow later
		// reads this width, so this must come first.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		// Built after mPaint is configured because the view receives it in its constructor.
		canvasPaintView = new PaintPathView(this, mPaint);
		LinearLayout paintLinear = (LinearLayout) findViewById(R.id.myview2);
		paintLinear.addView(canvasPaintView);

		this.initScrawlTools();

		this.initColorBlockSelector();

		this.initPaintSetPopWindow();

		this.initPicSelectPopWindow();

		// The receiver field handles this action; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("www.zennotec.com.ScrawlActivity");

		this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// While the paint is still the default red, focusing b2 marks that block selected; gaining
		// focus also fires foucsListener, so viewSelect sets the paint to R.color.two.
		if(mPaint.getColor() == 0xFFFF0000){
			b2.requestFocus();
		}
	}

	private void initTopView() {
		cancelBtn = (Button) this.findViewById(R.id.left);
		cancelBtn.setBackgroundDrawable(null);
		cancelBtn.setText(R.string.cancel);
		// 显示右边按钮
		nextBtn = (Button) this.findViewById(R.id.right);
		nextBtn.setText(R.string.button_next);
		nextBtn.setBackgroundDrawable(null);

		// top bar
		logoView = (ImageView) this.findViewById(R.id.logo);
		// Logo and title are hidden, leaving only the cancel and next buttons on the top bar.
		logoView.setVisibility(View.GONE);
		topText = (TextView) this.findViewById(R.id.top_title);
		topText.setVisibility(View.GONE);

		// top bar listener
		cancelBtn.setOnClickListener(clickListener);
		nextBtn.setOnClickListener(clickListener);
	}

	private void initScrawlTools() {
		clearBitmap = (Button) this.findViewById(R.id.clear_bitmap);
		redoBitmap = (Button) this.findViewById(R.id.redo_bitmap);
		setPaint = (Button) this.findViewById(R.id.setpaint);
		picPaint = (Button) this.findViewById(R.id.pic_paint);

		// buttom bar listener
		clearBitmap.setOnClickListener(clickListener);
		setPaint.setOnClickListener(clickListener);
		redoBitmap.setOnClickListener(clickListener);
		picPaint.setOnClickListener(clickListener);
	}

	private void initColorBlockSelector() {
		colorBlocks = new ColorBlockView[9];
		b1 = (ColorBlockView) this.findViewById(R.id.b1);
		colorBlocks[0] = b1;
		b2 = (ColorBlockView) this.findViewById(R.id.b2);
		colorBlocks[1] = b2;
		b3 = (ColorBlockView) this.findViewById(R.id.b3);
		colorBlocks[2] = b3;
		b4 = (ColorBlockView) this.findViewById(R.id.b4);
		colorBlocks[3] = b4;
		b5 = (ColorBlockView) this.findViewById(R.id.b5);
		colorBlocks[4] = b5;
		b6 = (ColorBlockView) this.findViewById(R.id.b6);
		colorBlocks[5] = b6;
		b7 = (ColorBlockView) this.findViewById(R.id.b7);
		colorBlocks[6] = b7;
		b8 = (ColorBlockView) this.findViewById(R.id.b8);
		colorBlocks[7] = b8;
		b9 = (ColorBlockView) this.findViewById(R.id.b9);
		colorBlocks[8] = b9;

		// Blocks are chosen through focus changes, not clicks, so a block already focused does not
		// fire again until focus leaves it.
		for (int i = 0; i < colorBlocks.length; i++) {
			colorBlocks[i].setOnFocusChangeListener(foucsListener);
		}

	}

	/**
	 * Does nothing when the color is unchanged. Otherwise it sets the paint and clears focus from
	 * a focused color block, so that block no longer looks selected and focusing it again later
	 * fires onFocusChange and reapplies its color.
	 */
	public void colorChanged(int color) {
		if (mPaint.getColor() != color) {
			mPaint.setColor(color);
			if (this.getCurrentFocus() instanceof ColorBlockView) {
				this.getCurrentFocus().clearFocus();
			}
		}
	}

	/**
	 * Returns the saved file's path, or null when canvasPaintView is null. IO errors propagate to
	 * the caller in clickListener. The millisecond timestamp in the name gives each save a new
	 * file.
	 */
	private String saveBitmap() throws Exception {
		String path = null;
		String fileName = "scrawl" + System.currentTimeMillis();
		if (canvasPaintView != null) {
			Bitmap bmp = canvasPaintView.saveBitmap();
			// 将图片保存成文件
			// 1.建立文件路径
			File svaPath = new File("/sdcard/zennotec/img-save/");
			// mkdirs creates every missing directory in the chain, not only the last one.
			if (!svaPath.exists()) {
				svaPath.mkdirs();
			}
			// Stored in a field so the receiver's code 101 can delete it; each save replaces the
			// reference, so only the latest file is tracked.
			savedFile = new File(svaPath, fileName + ".jpg");
			if (!savedFile.exists()) {
				savedFile.createNewFile();
			}
			// 将Bitmap 保存
			FileOutputStream fos = new FileOutputStream(savedFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

			// The stream is flushed and closed before the scan request, so the scanner sees the
			// complete file.
			fos.flush();
			fos.close();

			// This broadcast asks the media scanner to scan the new file so it shows up in
			// gallery apps.
			this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(savedFile)));
			
			path = savedFile.getPath();
		} else {
			Log.e("ScrawlActivity--line 279", "图片保存失败，请初始化画布");
		}
		return path;
	}

	/**
	 * Builds the brush popup: a paint button, an eraser button and a width seek bar with a text
	 * label that follows the thumb.
	 */
	private void initPaintSetPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		this.brushLayout = layoutInflater.inflate(R.layout.paint_set_dlg, null);
		brushSelectWindow = new PopupWindow(brushLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The background plus outside-touchable lets a tap outside dismiss the popup, and
		// focusable lets it take key events such as back.
		brushSelectWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tip_bg));
		brushSelectWindow.setOutsideTouchable(true);
		brushSelectWindow.update();
		brushSelectWindow.setTouchable(true);
		brushSelectWindow.setFocusable(true);

		paintView = (ImageButton) brushLayout.findViewById(R.id.button1);
		// Each button uses both a touch and a focus listener, and both call viewSelect.
		paintView.setOnTouchListener(touchListener);
		paintView.setOnFocusChangeListener(foucsListener);
		eraseView = (ImageButton) brushLayout.findViewById(R.id.button2);
		eraseView.setOnTouchListener(touchListener);
		eraseView.setOnFocusChangeListener(foucsListener);

		seekText = (TextView) brushLayout.findViewById(R.id.seek_text);
		int defaultWidth = this.getPaintDefaultStrokeWidth(mPaint);
		seekText.setText(new StringBuilder(String.valueOf(defaultWidth))
				.toString());
		// Places the label with a fixed 72 where onProgressChanged uses the bar's measured width,
		// which is not yet known before the popup is laid out. For width 12: (12-1)*72/15 = 52 px.
		seekText.setPadding(
				(getPaintDefaultStrokeWidth(mPaint) - 1) * 72 / 15, 0, 0, 0);

		SeekBar seekBar = (SeekBar) brushLayout.findViewById(R.id.seek);
		// Starts the bar at the clamped current width, 12 by default.
		seekBar.setProgress(defaultWidth);
		seekBar.setOnSeekBarChangeListener(seekChangeLis);

	}

	/**
	 * Clamps the paint's width to 1..15 after truncating to int: 12.7 gives 12, 20 gives 15, 0
	 * gives 1, and a null paint gives 1.
	 */
	private int getPaintDefaultStrokeWidth(Paint paint) {
		int strokeWidth = 1;
		if (paint != null) {
			strokeWidth = (int) paint.getStrokeWidth();
			if (strokeWidth > 15) {
				strokeWidth = 15;
			} else if (strokeWidth <= 0) {
				strokeWidth = 1;
			}
		}

		return strokeWidth;
	}

	/**
	 * Builds the picture-source popup; the gallery and camera buttons both go to clickListener.
	 */
	private void initPicSelectPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		this.picLayout = layoutInflater.inflate(R.layout.pic_select_dlg, null);
		picSelectWindow = new PopupWindow(picLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		picSelectWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.tip_bg));
		picSelectWindow.setOutsideTouchable(true);
		picSelectWindow.update();
		picSelectWindow.setTouchable(true);
		picSelectWindow.setFocusable(true);

		picBtn = (ImageButton) picLayout.findViewById(R.id.pic_btn);
		picBtn.setOnClickListener(clickListener);
		cameraBtn = (ImageButton) picLayout.findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(clickListener);
	}

	private void showPopupWindow(PopupWindow popupWindow, View parent,
			int xoff, int yoff) {
		// Shows the popup only if it is not already open, so repeated taps do not stack it.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(parent, xoff, yoff);
		}
	}

	/**
	 * Maps a view id to a paint change. b1 to b9 load colors from resources, button1 restores
	 * normal drawing and button2 makes the brush erase. Any other id is ignored. Every branch
	 * checks the current state first, so repeated calls change nothing.
	 */
	private void viewSelect(int id){
		switch(id){
		case R.id.b1:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.one))
			mPaint.setColor(this.getResources().getColor(R.color.one));
			break;
		}
		case R.id.b2:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.two))
			mPaint.setColor(this.getResources().getColor(R.color.two));
			break;
		}
		case R.id.b3:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.three))
			mPaint.setColor(this.getResources().getColor(R.color.three));
			break;
		}
		case R.id.b4:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.four))
			mPaint.setColor(this.getResources().getColor(R.color.four));
			break;
		}
		case R.id.b5:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.five))
			mPaint.setColor(this.getResources().getColor(R.color.five));
			break;
		}
		case R.id.b6:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.six))
			mPaint.setColor(this.getResources().getColor(R.color.six));
			break;
		}
		case R.id.b7:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.seven))
			mPaint.setColor(this.getResources().getColor(R.color.seven));
			break;
		}
		case R.id.b8:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.eight))
			mPaint.setColor(this.getResources().getColor(R.color.eight));
			break;
		}
		case R.id.b9:{
			if(mPaint.getColor() != this.getResources().getColor(R.color.nine))
			mPaint.setColor(this.getResources().getColor(R.color.nine));
			break;
		}
		// 以下方法为画笔的选择和擦除
		case R.id.button1:{
			// A null xfermode means strokes paint normally over existing pixels.
			if (mPaint.getXfermode() != null) {
				mPaint.setXfermode(null);
			}
			break;
		}
		case R.id.button2:{
			if (mPaint.getXfermode() == null) {

				// CLEAR turns the pixels under the stroke transparent, which makes the brush an
				// eraser; it is only created when no mode is set, so repeated touches reuse it.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			break;
		}
		}
	}
	
	/**
	 * Fires on every touch event, including down, move and up, so viewSelect runs many times per
	 * gesture; its guards keep that harmless.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			viewSelect(v.getId());
			// Returning false leaves the event unconsumed, so the button still handles it,
			// including taking focus.
			return false;
		}
	};
	
	private View.OnFocusChangeListener foucsListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only on gaining focus; losing focus leaves the paint as it is.
			if(hasFocus){
				viewSelect(v.getId());
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left: {
				ScrawlActivity.this.finish();
				break;
			}
			// Saves the canvas, then opens ShareMomentACT with the path as "photo" and sharetype
			// 1. Any exception is only logged and the screen stays open.
			case R.id.right: {
				String pictureSavePath = null;
				try {
					pictureSavePath = saveBitmap();
					Intent intent = new Intent(ScrawlActivity.this,
							ShareMomentACT.class);
					intent.putExtra("photo", pictureSavePath);
					intent.putExtra("sharetype", 1);
					ScrawlActivity.this.startActivity(intent);
				} catch (Exception e) {
					Log.e("FingerPaint", "" + e.toString());
				}
				break;
			}
			case R.id.clear_bitmap: {
				showClearBmpDialog();
				break;
			}
			case R.id.redo_bitmap: {
				canvasPaintView.redo();
				break;
			}
			case R.id.pic_paint: {
				// The offsets shift the dropdown left of and slightly up from the tapped button.
				showPopupWindow(picSelectWindow, v, -45, -10);
				break;
			}
			case R.id.setpaint: {
				showPopupWindow(brushSelectWindow, v, -80, -10);
				break;
			}
			// Same effects as viewSelect's button1 and button2 branches, but applied without
			// checking the current mode.
			case R.id.button1: {
				mPaint.setXfermode(null);
				break;
			}
			case R.id.button2: {
				mPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
				break;
			}
			case R.id.pic_btn: {
				// The popup is dismissed before leaving, so it is not still open on return.
				if (picSelectWindow != null && picSelectWindow.isShowing()) {
					picSelectWindow.dismiss();
				}
				// The chosen image returns in onActivityResult under GRIDACT_SHARE_PICTURE.
				startActivityForResult(zennoTecUtils.openFileImageGridACT(),
						Constants.GRIDACT_SHARE_PICTURE);
				break;
			}
			case R.id.camera_btn: {
				if (picSelectWindow != null && picSelectWindow.isShowing()) {
					picSelectWindow.dismiss();
				}
				zennoTecUtils.startCameraForPhotoResult(ScrawlActivity.this,
						Constants.TAKE_SHARE_PICTURE);
				break;
			}
			}
		}
	};

	/**
	 * The label moves live while dragging, but the paint width changes only on release, using the
	 * raw progress without the label's 1-minimum.
	 */
	private SeekBar.OnSeekBarChangeListener seekChangeLis = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			mPaint.setStrokeWidth(seekBar.getProgress());
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// The label never shows less than 1.
			if (progress <= 0)
				progress = 1;

			seekText.setText(new StringBuilder(String.valueOf(progress))
					.toString());
			// Caps the position at 14 so the label stays inside the bar. With a bar 310 px wide,
			// progress 15 is treated as 14: (310-10)*13/15 = 260 px.
			if (progress > 14) {
				progress = 14;
			}
			seekText.setPadding((seekBar.getWidth() - 10) * (progress - 1)
					/ 15, 0, 0, 0);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;

		Uri fileUri = null;
		// -1 is Activity.RESULT_OK. Cancelled results and unknown request codes leave fileUri
		// null, so nothing changes.
		if (resultCode == -1) {

			switch (requestCode) {

			case Constants.TAKE_SHARE_PICTURE:

				fileUri = Uri.parse(HSetting.getTakeCaptureUri(this));
				// For the camera, the URI is read from HSetting, and the method returns early when
				// the capture did not succeed.
				if (!zennoTecUtils.isTakeCaptureSuccess(this, fileUri)) {
					return;
				}
				break;

			case Constants.GRIDACT_SHARE_PICTURE:
				fileUri = data.getData();
				break;
			}
		}
		if (fileUri != null) {
			Log.e("ScrawlActivity", fileUri.toString());
			try {
				// The canvas target size comes from dimension resources, in pixels.
				float updateHeight = this.getResources().getDimension(R.dimen.scrawl_height); 
				float updateWidth = this.getResources().getDimension(R.dimen.scrawl_width); 
				Log.e(tag,"canvasHeight:"+updateHeight + "  canvasWidht:"+updateWidth);
				photo = zennoTecUtils.getBitmapFromUriByOption(this, fileUri,
						(int) updateWidth);
				if (photo != null) {
					// Camera photos are always resized to the canvas size. Gallery images are
					// resized only when taller or wider than the canvas: with 480x600, a 400x500
					// image keeps its size and an 800x500 one is resized.
					if (requestCode == Constants.TAKE_SHARE_PICTURE
							|| (requestCode == Constants.GRIDACT_SHARE_PICTURE 
							&& (updateHeight < photo.getHeight() 
							|| updateWidth < photo.getWidth()))) {

						photo = new ImgProccess().resizeImage(
								photo, (int)updateWidth, (int)updateHeight);
					}
					if (canvasPaintView != null) {
						// Replaces the canvas background with the decoded picture.
						canvasPaintView.changeCanvas(photo);
					} else {
						Log.e("ScrawlActivity--->line475", "画布背景设置失败，请初始化画布");
					}
				} else {
					Toast.makeText(this,
							R.string.scrawl_get_pic_failure, Toast.LENGTH_SHORT)
							.show();
					Log.e("ScrawlActivity--->line482", "通过Uri获取图片失败");
				}
			} catch (IOException e1) {
				Log.e("ScrawlActivity--->491", e1.toString());

				Toast.makeText(this,
						R.string.scrawl_get_pic_failure, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Asks for confirmation; the positive button wipes the canvas and the negative button only
	 * closes the dialog.
	 */
	private void showClearBmpDialog() {
		dialogUtils.showAlertDialog(R.string.tips,
				R.string.scrawl_clear_canvas, null, new DialogUtils.DialogCallBack() {

					@Override
					public void doPositiveClick(final DialogInterface dialog,
							int which, int resultCode) {
						canvasPaintView.clearBitmap();
					}

					@Override
					public void doNegativeClick(final DialogInterface dialog,
							int which, int resultCode) {
						dialog.dismiss();
					}
				}, 0, true);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 结果值代码：100、关闭当前页面,101、删除当前页面暂存涂鸦文件
			int resultCode = intent.getIntExtra("RESULT", 100);
			if (resultCode == 100) {
				Log.e(tag, "关闭当前页面=============");
				// 关闭当前页面
				ScrawlActivity.this.finish();
			} else if (resultCode == 101) {
				// Deletes only the most recent saved file, and only if one was saved and still
				// exists.
				if (savedFile != null && savedFile.exists()) {
					Log.e(tag, "删除涂鸦文件=============");
					savedFile.delete();
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver in onCreate so the receiver is not left registered after the
		// activity is destroyed.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
