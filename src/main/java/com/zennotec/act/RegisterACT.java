/*
 * Runs the last registration screen, where the user picks a round profile photo and a square cover
 * image and then submits the account. A picture comes from the camera, the local picker or a
 * server-provided system cover. Picks return through onActivityResult into setPhoto or setCover,
 * which record the URI in application.registerSession, and initPhotoAndCover restores earlier
 * picks from HSetting on create. The refresh button chains reqCovBase, reqCovBaseCallBack,
 * reqCovPic and showCov through application.dataCreator. The done button runs RegisterSubmit,
 * whose upload reports back to submitdialog, and jumpACT saves the new user and finishes with a
 * result.
 */
package com.zennotec.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.SysCover;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.task.AsyncCovBaseTask;
import com.zennotec.task.AsyncDownCov;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.CircularImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import www.enjoysay.com.R;

public class RegisterACT extends BaseActivity {
	private LinearLayout rootview;
	private RelativeLayout coverWrapper;
	private ImageView cover_img;
	private CircularImage user_image;
	protected final int RESULT_NAME = 0;
	protected final int RESULT_PICTURE = 1;
	protected final int RESULT_SET_PICTURE = 2;
	private final int RESULT_REGISTER = 3;
	private final String TAG = RegisterACT.class.getSimpleName();
	private final int SET_PIC = 1;
	private final int SET_COVER = 2;
	private double latitu[];
	private HFormFile[] files;
	private XmlProtocol regPro;
	private User user;
	private Context instance;
	private ZennoTecUtils zennoTecUtils;
	private SysCover sysCover;
	private Bitmap coverImg;
	private Dialog dialog;
	private ImgProccess imgProccess;
	private RelativeLayout refresh_cover_photo_btn;
	private ImageView user_img_blank;
	private int set_pic_cov;
	private boolean isExist;
	private ImageView refresh;
	private boolean isLoading = false;
	private ProgressDialog progressDialog;
	private DialogUtils dialogUtils;
	/**
	 * Any of the three photo views opens the photo chooser, and the cover image opens the cover
	 * chooser.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(tag, v.getId() + "");
			switch (v.getId()) {
			case R.id.user_image_overlay:
			case R.id.user_image:
			case R.id.user_image_blank:
				initStartDialog(SET_PIC);
				break;
			case R.id.cover_image:
				initStartDialog(SET_COVER);
				break;
			case R.id.refresh_cover_photo_button:
				reqCovBase();
				break;
			case R.id.right:
				// With no photo chosen, a warning is shown first under result code SET_COVER. In
				// callBack, its positive button submits anyway and its negative button reopens the
				// photo chooser.
				if (application.registerSession.getLocalUserImageUri() == null) {
					dialogUtils.showAlertDialog(
							R.string.input_picture_info_lable,
							R.string.input_picture_info,
							R.string.confirm_no_thank, R.string.cancel_set_pic,
							null, callBack, SET_COVER, true);
				} else {
					RegisterSubmit();
				}
				break;
			}
		}
	};

	/**
	 * One callback serves every dialog, and resultCode tells them apart. The chooser passes 1,
	 * which equals SET_PIC, and the no-photo warning passes SET_COVER. The registration-error
	 * alert passes RESULT_REGISTER (3), which matches no case here.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			switch (resultCode) {
			case SET_COVER:
				RegisterSubmit();
				break;
			case SET_PIC:
				// Whether the pick is for the photo or the cover comes from set_pic_cov, not
				// resultCode, because the chooser always passes 1. Item 0 is camera, 1 is local,
				// and 2 (cancel) matches no case.
				if (hutils.isHasSDCard(instance)) {
					switch (which) {
					case 0:
						zennoTecUtils.startImageCapture(RegisterACT.this,
								set_pic_cov == SET_PIC ? Constants.TAKE_PHOTO_PICTURE : Constants.TAKE_PICTURE);
						break;
					case 1:
						// The request code is RESULT_PICTURE + 15 = 16 for the photo and
						// RESULT_SET_PICTURE + 10 = 12 for the cover.
						startActivityForResult(
								zennoTecUtils.openFileImageGridACT(),
								set_pic_cov == SET_PIC ? RESULT_PICTURE + 15
										: RESULT_SET_PICTURE + 10);
						break;
					}
				}
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case SET_COVER:
				initStartDialog(SET_PIC);
				break;
			case SET_PIC:

				break;
			}
		}
	};
	private Button top_left;
	private Button top_right;
	/**
	 * Holds the header colour taken from the last system cover. onStart uses it only when there is
	 * no register session.
	 */
	int topColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views must be found before the cover area is sized and earlier picks are restored,
		// since both write into those views.
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.register);
		imgProccess = new ImgProccess();
		zennoTecUtils = new ZennoTecUtils(this);

		dialogUtils = new DialogUtils(instance);
		initView();

		setHeightAndWidthToDisplayWidth(coverWrapper);
		initPhotoAndCover();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.registerSession != null) {
			ViewUtils.setTop(application.registerSession.topColor, top);
		} else {
			ViewUtils.setTop(topColor, top);
		}
	}

	private void initView() {
		coverWrapper = (RelativeLayout) findViewById(R.id.nux_cover_wrapper);
		rootview = (LinearLayout) findViewById(R.id.root_view);
		cover_img = (ImageView) findViewById(R.id.cover_image);
		user_image = (CircularImage) findViewById(R.id.user_image);
		refresh_cover_photo_btn = (RelativeLayout) findViewById(R.id.refresh_cover_photo_button);
		user_img_blank = (ImageView) findViewById(R.id.user_image_blank);
		refresh = (ImageView) findViewById(R.id.refresh);

		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);

		top = (RelativeLayout) findViewById(R.id.top);

		// The top bar loses its left button, and the right button becomes a plain text "done"
		// button.
		top_left.setVisibility(View.GONE);
		top_right.setBackgroundResource(0);
		top_right.setText(getText(R.string.button_done));

		top_right.setOnClickListener(clickListener);
		// Stays hidden until setPhoto shows it and hides the blank placeholder.
		user_image.setVisibility(View.GONE);
		findViewById(R.id.user_image_overlay).setOnClickListener(clickListener);
		cover_img.setOnClickListener(clickListener);
		user_image.setOnClickListener(clickListener);
		user_img_blank.setOnClickListener(clickListener);
		refresh_cover_photo_btn.setOnClickListener(clickListener);

	}

	/**
	 * Makes the view square in effect by setting its height to the display width in pixels, for
	 * example 1080 on a 1080-pixel-wide screen.
	 */
	private void setHeightAndWidthToDisplayWidth(View view) {
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		layoutparams.height = displayWidth;
		view.setLayoutParams(layoutparams);
		view.requestLayout();
	}

	/**
	 * Callers set isLoading before calling, so the icon spins while a cover request runs and stops
	 * otherwise.
	 */
	private void animateCoverRefreshButton(View view) {
		Log.e(tag, "animateCoverRefreshButton  ---> isLoading = " + isLoading);
		if (isLoading) {
			Animation animation = AnimationUtils.loadAnimation(instance,
					R.anim.refresh_rotate);
			view.startAnimation(animation);
		} else {
			view.clearAnimation();
		}
	}

	/**
	 * Does nothing while a chooser is already showing, so repeated taps do not stack dialogs.
	 * Otherwise it records the target in set_pic_cov for callBack to read later.
	 */
	private void initStartDialog(int id) {
		if (dialog != null && dialog.isShowing()) {
		} else {
			set_pic_cov = id;
			String[] items = { getString(R.string.camare),
					getString(R.string.local), getString(R.string.cancel) };
			Context dialogContext = new ContextThemeWrapper(instance,
					android.R.style.Theme_Light);
			dialog = dialogUtils.showChoiceAlertDialog(
					id == SET_PIC ? R.string.set_pic : R.string.set_cov,
					dialogContext, items, callBack, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		// Routes on requestCode only, without checking resultCode. The picker branches run only
		// when data carries a result.
		switch (requestCode) {
		case Constants.TAKE_PICTURE:
			getCoverForTakePicture();
			break;
		case Constants.GRIDACT:
			if (data != null) {
				uri = data.getData();
				getCoverForGrid(uri);
			}
			break;
		case Constants.TAKE_PHOTO_PICTURE:
			getPhotoForTakePicture();
			break;
		case Constants.GRIDACT_PHOTO:
			if (data != null) {
				uri = data.getData();
				getPhotoFroGrid(uri);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * After showing the picked cover, it stores its URI for the next restore, clears the capture
	 * flag and deletes the camera temp cover. It also clears sys_covername so initPhotoAndCover
	 * will not prefer a system cover. An IOException from loading stops it before any of this.
	 */
	private void getCoverForGrid(Uri uri) {
		try {
			Bitmap bitmap = zennoTecUtils.getBitmapFromUri(instance, uri);
			setCover(bitmap, uri);
			HSetting.saveCovUriForGrid(uri.toString(), instance);
			HSetting.saveCaptureCover(false, instance);
			zennoTecUtils.delFile("/sdcard/DCIM/Camera/.zennotec" + File.separator + "cover_temp.jpg");
			application.registerSession.sys_covername = "";
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the camera's "cover_temp" image under a fixed URI. It blanks the saved picker URI so a
	 * restore cannot fall back to an older pick.
	 */
	private void getCoverForTakePicture() {
		Bitmap bitmap = zennoTecUtils.getFileImage(instance, "cover_temp");
		Uri uri = Uri.parse(Constants.TAKE_CAMARO_COVER_PATH);
		setCover(bitmap, uri);
		HSetting.saveCovUriForGrid("", instance);
		application.registerSession.sys_covername = "";
	}

	private void getCoverForSys(String cover_name) {
		File file = new File("/sdcard/DCIM/Camera/.zennotec", cover_name + ".jpg");
		// Shows the cached system cover only when its file exists and is non-empty, and keeps the
		// session's cover id.
		if (file.exists() && file.length() > 0) {
			showCov((int) file.length(), file,
					application.registerSession.cid);
		}
	}

	private void getPhotoFroGrid(Uri uri) {
		try {
			// Decodes at a third of the display width, for example 1080 / 3 = 360.
			Bitmap bitmap = zennoTecUtils.getBitmapFromUriByOption(instance,
					uri, ViewUtils.getDisplayWidth(instance) / 3);
			setPhoto(bitmap, uri);
			HSetting.savePhotoUriForGrid(uri.toString(), instance);
			HSetting.saveCapturePhoto(false, instance);
			zennoTecUtils.delFile("/sdcard/DCIM/Camera/.zennotec" + File.separator + "photo_temp.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getPhotoForTakePicture() {
		Bitmap bitmap = zennoTecUtils.getFileImage(instance, "photo_temp");
		Uri uri = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
		setPhoto(bitmap, uri);
		HSetting.savePhotoUriForGrid("", instance);
	}

	/**
	 * For the photo, a camera capture wins over a picker URI. For the cover, the order is system
	 * cover name, then camera capture, then picker URI. isExist marks that a user cover was
	 * restored, so a later refresh response will not fetch a system picture over it.
	 */
	private void initPhotoAndCover() {
		if (HSetting.getCapturePhoto(instance)) {
			getPhotoForTakePicture();
		} else {
			if (!Tools.isEmpty(HSetting.getPhotoUriForGrid(instance)))
				getPhotoFroGrid(Uri.parse(HSetting
						.getPhotoUriForGrid(instance)));
		}

		if (!Tools.isEmpty(application.registerSession.sys_covername)) {
			getCoverForSys(application.registerSession.sys_covername);
		} else {
			if (HSetting.getCaptureCover(instance)) {
				isExist = true;
				getCoverForTakePicture();
			} else {
				if (!Tools.isEmpty(HSetting.getCovUriForGrid(instance))) {
					isExist = true;
					getCoverForGrid(Uri.parse(HSetting
							.getCovUriForGrid(instance)));
				}
			}
		}
	}

	private void setCover(Bitmap bitmap, Uri uri) {
		try {
			// Clearing cid drops any system cover id, so submission no longer names one.
			if (application.registerSession != null) {
				application.registerSession.setLocalCoverUri(uri);
				application.registerSession.cid = "";
			}
			// The cover is resized to screen width on both sides to fill the square area.
			Bitmap mBitmap = imgProccess.resizeImage(bitmap,
					zennoTecUtils.getScreenWidth(),
					zennoTecUtils.getScreenWidth());
			cover_img.setImageBitmap(mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPhoto(Bitmap bitmap, Uri uri) {
		try {
			if (application.registerSession != null)
				application.registerSession.setLocalUserImageUri(uri);
			// The photo is passed through imageCrop before display, and the blank placeholder is
			// swapped for the image view.
			user_image.setImageBitmap(imgProccess.imageCrop(bitmap));
			user_img_blank.setVisibility(View.GONE);
			user_image.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================ 获取封面start===================//
	private int coverIndex = 0;
	/**
	 * Counts non-null cover responses and drives the requested index in reqCovBase.
	 */
	private int base = 0;

	private void reqCovBase() {
		isLoading = true;
		animateCoverRefreshButton(refresh);
		XMLRequestBodyers.GetSysCoverXML sysCoverXML = new XMLRequestBodyers.GetSysCoverXML(instance);
		// With no response yet, the index is base + 1, for example 1 on the first tap. Once base
		// reaches sysCover.l1 the index becomes base - l1: with l1 = 3, base 3 gives 0 and base 4
		// gives 1.
		if (sysCover != null && base >= sysCover.l1) {
			coverIndex = base - sysCover.l1;
		} else {
			coverIndex = base + 1;
		}
		sysCoverXML.k1 = coverIndex;
		sysCoverXML.g1 = 1;
		new AsyncCovBaseTask(instance, sysCoverXML.toXml()).execute();
	}

	public void reqCovBaseCallBack() {
		// Reads the parsed response from dataCreator. base advances on any non-null response, even
		// a non-OK one.
		sysCover = application.dataCreator.getSysCover();
		if (sysCover != null) {
			base++;
			String status = sysCover.srsh_s3;
			if (Tools.stringEquals(status, "OK")) {
				if (!isExist) {
					reqCovPic();
				}
			} else {
				// A non-OK status is shown as the alert's message text.
				dialogUtils.showAlertDialog(getString(R.string.error_generic_title), status, null, null, -1, false);
			}
		} else {
			isLoading = false;
			animateCoverRefreshButton(refresh);
			dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.reg_cov_failure, null, null, -1, false);
		}
	}

	private void reqCovPic() {
		System.gc();
		int w = cover_img.getWidth();
		int h = cover_img.getHeight();
		Log.i("parser", "coversets.size = " + sysCover.covSets.size());
		// Only the last cover set in the response is used.
		SysCover.CovSet covSet = sysCover.covSets.get(sysCover.covSets.size() - 1);
		String covName = covSet.covName;
		topColor = Integer.parseInt(covSet.tps);
		// Storing the trimmed name and cid in the session lets onStart and initPhotoAndCover reuse
		// this cover later.
		application.registerSession.sys_covername = Tools.subString(covName);
		application.registerSession.cid = covSet.cid;
		Log.i("parser", "topColor = " + topColor);

		application.registerSession.topColor = topColor;
		ViewUtils.setTop(topColor, top);
		File file = new File("/sdcard/DCIM/Camera/.zennotec", Tools.subString(covName) + ".jpg");
		// A cached non-empty file is shown at once. Otherwise the picture is downloaded into that
		// file at the cover view's current pixel size.
		if (file.exists() && file.length() > 0) {
			showCov((int) file.length(), file, covSet.cid);
		} else {
			String reqCovUrl = "http://" + covSet.ip + "/api/real/pic?f=jpg&n=" + covSet.covName + "&w=" + w + "&h=" + h;
			new AsyncDownCov(instance, reqCovUrl, file.toString(), covSet.cid).execute();
		}
		// The spinner stops as soon as the download starts, not when it finishes.
		isLoading = false;
		animateCoverRefreshButton(refresh);
	}

	public void showCov(int flen, File f, String cid) {
		// A zero or negative length is treated as a failed download.
		if (flen <= 0) {
			dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.reg_cov_failure, null, null, -1, false);
		} else {
			try {
				// The view is cleared before the old bitmap is recycled, so it never draws a
				// recycled bitmap.
				if (coverImg != null) {
					cover_img.setImageBitmap(null);
					coverImg.recycle();
					coverImg = null;
				}
				application.registerSession.cid = cid;
				coverImg = BitmapFactory.decodeFile(f.toString());
				// The cover area is square, so the picture is scaled to the screen width both ways.
				coverImg = imgProccess.resizeImage(coverImg, zennoTecUtils.getScreenWidth(), zennoTecUtils.getScreenWidth());
				cover_img.setImageBitmap(coverImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ================ 获取封面end===================//

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key skips super.onKeyDown, while other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The array is sent as la_lo on submit, and stays null if this is never called.
	 */
	public void setLocation(double[] latitu) {
		this.latitu = latitu;
	}

	/**
	 * Handles the registration upload. hit runs on a response and error on a network failure, and
	 * both dismiss the progress dialog first.
	 */
	HDialog submitdialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			dismissProgress();

			user = application.dataCreator.getUserInstance();
			if (user != null) {
				String errorMessage = user.srsh_s4;
				// On "OK" the new user is saved and the screen finishes. Otherwise the server's
				// srsh_s4 text is shown.
				if (Tools.stringEquals(user.srsh_s3, "OK")) {
					jumpACT(user);
					Hutils.UploadPlaceSend(RegisterACT.this, "1");
				} else {
					dialogUtils.showAlertDialog(
							getString(R.string.error_generic_title), errorMessage,
							null, callBack, RESULT_REGISTER,
							false);
				}
			} else {
				dialogUtils.showAlertDialog(R.string.error_generic_title,
						R.string.reg_failure, null, null, -1, false);
			}
		}

		@Override
		public void error() {
			dismissProgress();
			dialogUtils.showAlertDialog(R.string.error_generic_title,
					R.string.net_error, null, null, -1, false);
		}

		@Override
		public void setPercent(int per) {
		}
	};

	private void RegisterSubmit() {
		// Session fields go into RegXML. The gender is sent as text, and the birthday only when it
		// is non-empty.
		progressDialog = dialogUtils.showProgress(
				R.string.connecting,false);
		files = setHForms();
		XMLRequestBodyers.RegXML regXML = new XMLRequestBodyers.RegXML(instance, files);
		regXML.ni = application.registerSession.name;
		regXML.em = application.registerSession.emailAddress;
		regXML.p1 = application.registerSession.password;
		regXML.e1 = application.registerSession.phone;
		regXML.sex = application.registerSession.gender + "";
		if (!Tools.isEmpty(application.registerSession.birthday)) {
			regXML.bi = application.registerSession.birthday;
		}
		regXML.cid = application.registerSession.cid;
		regXML.la_lo = latitu;
		regPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_REGIST, instance),
				"https://api.appservice.example/api/real/user", regXML.toXmlBytes(), submitdialog,
				instance);
		// The protocol is also registered with the application as a task after the upload starts.
		regPro.upload(true);
		application.addTask(regPro.asTask(), Constants.TASKTYPE_GET);
	}

	private void jumpACT(User user) {
		// Persists the uid, name, header colour (parsed as an int), email and phone, and sets
		// MyApplication.uId. It then returns them to the caller as FakeZennotecACT.REGISTER,
		// finishes, and starts the push service.
		HSetting.saveUserUid(user.uid, instance);
		MyApplication.uId = user.uid;
		HSetting.saveUserName(user.username, instance);
		HSetting.saveTopBackGround(instance, Integer.parseInt(user.topColor));
		HSetting.saveUserEmail(user.email, instance);
		HSetting.saveUserPhone(user.mo, instance);

		Intent intent = new Intent(instance, ZennotecACT.class);
		new Hutils().intentPutUidAndName(intent, user.uid, user.username);
		setResult(FakeZennotecACT.REGISTER, intent);
		finish();
		application.startPushService();
	}

	private HFormFile[] setHForms() {
		// Builds the form files in order: the photo under "pho", then the cover under "cov". A
		// part is added only when its URI is set and its bytes are read, so the array holds zero
		// to two entries.
		ArrayList<HFormFile> hFroms = new ArrayList<HFormFile>();
		Uri uri = application.registerSession.getLocalUserImageUri();
		if (uri != null) {
			try {
				byte[] mContent = zennoTecUtils.getBytesFromUriForPhoto(
						instance, uri);
				if (mContent != null) {
					hFroms.add(new HFormFile("photo_temp.jpg", mContent, "pho",
							"image/jpg"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uri = application.registerSession.getLocalCoverUri();
		if (uri != null) {
			try {
				byte[] mContent = zennoTecUtils.getBytesFromUri(instance, uri);
				if (mContent != null) {
					hFroms.add(new HFormFile("cover_temp.jpg", mContent, "cov",
							"image/jpg"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int size = hFroms.size();
		HFormFile[] files = new HFormFile[size];
		for (int i = 0; i < size; i++) {
			files[i] = hFroms.get(i);
		}
		return files;
	}

	private void dismissProgress() {
		// Does nothing when no progress dialog has been shown yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
