/*
 * Lets the user pick a photo source, then starts the camera or the image grid screen with a
 * request code derived from the prompt's code. promptToTakeOrChoosePhoto skips the prompt on
 * devices without a camera; otherwise initStartDialog shows a list dialog through DialogUtils, and
 * the chosen row index reaches one of the two callbacks below. The onCancel runnable and the open
 * dialog are instance state shared by both callbacks, so one controller handles one prompt at a
 * time. Gallery results go back to the activity through startActivityForResult.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.zennotec.MyApplication;
import com.zennotec.act.ZennotecACT;
import com.zennotec.model.Constants;

import www.enjoysay.com.R;

public class CameraController {

	private final String tag = this.getClass().getSimpleName();

	/**
	 * Activity given to the constructor. The dialog and the callbacks' camera and gallery launches
	 * all use this one; the overloads' own activity parameter is used only for the camera check
	 * and the no-camera gallery launch.
	 */
	private Activity activity;
	public final int RESULT_PICTURE = 2;
	private Dialog dialog;
	private Runnable onCancel;

	public CameraController(Activity activity) {
		this.activity = activity;
	}

	public void promptToTakeOrChoosePhoto(Activity activity, int photoOrCover, int galleryRequestCode, String title) {
		promptToTakeOrChoosePhoto(activity, photoOrCover, galleryRequestCode, title, null);
	}

	public void promptToTakeOrChoosePhoto(Activity activity, int photoOrCover, int galleryRequestCode, String title, final Runnable onCancel) {
		// Without a camera the prompt is skipped and the gallery opens straight away, using
		// galleryRequestCode as the request code.
		if (!((MyApplication) activity.getApplication()).hasCamera()) {
			activity.startActivityForResult(new ZennoTecUtils().openFileImageGridACT(), galleryRequestCode);
		} else {
			// Keeps the runnable of the prompt already on screen, so a repeated call while the
			// dialog shows leaves both onCancel and the dialog unchanged.
			if (dialog == null || !dialog.isShowing()) {
				this.onCancel = onCancel;
			}
			initStartDialog(title, photoOrCover);
		}
	}

	/**
	 * Empty default hooks for photo and video capture, so a subclass overrides only what it needs;
	 * being a non-static inner class, it needs an enclosing controller to be created.
	 */
	public abstract class CaptureSuccessHandler {
		public void successfullyTookPhoto(Uri uri) {
		}

		public void successfullyTookVideo(Uri uri) {
		}
	}

	/**
	 * A title equal to the set_cov string gets a four-row list whose third row asks for a cover;
	 * any other title gets camera, gallery and cancel. photoOrCover travels as the dialog's result
	 * code and comes back to the callback. Passing 0 and false adds no negative button, so every
	 * selection reaches doPositiveClick with its row index.
	 */
	private void initStartDialog(String title, int photoOrCover) {
		if (dialog == null || !dialog.isShowing()) {
			if (title.equals(activity.getString(R.string.set_cov))) {
				String[] items = new String[] { activity.getString(R.string.camare), activity.getString(R.string.local),
						activity.getString(R.string.change_cover), activity.getString(R.string.cancel) };
				Context context = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
				dialog = new DialogUtils(activity).showChoiceAlertDialog(title, context, items, photoWithCoverCallBack, photoOrCover, 0, false);
			} else {
				String[] items = new String[] { activity.getString(R.string.camare), activity.getString(R.string.local), activity.getString(R.string.cancel) };
				Context context = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
				dialog = new DialogUtils(activity).showChoiceAlertDialog(title, context, items, photoCallBack, photoOrCover, 0, false);
			}
		}
	}

	/**
	 * Row indices for the three-item list are 0 camera, 1 gallery and 2 cancel. Example: with
	 * photoOrCover equal to REQUEST_PHOTO, row 1 starts the grid with GRIDACT_PHOTO.
	 */
	private DialogUtils.DialogCallBack photoCallBack = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialogInterface, int which, int photoOrCover) {
			// Cancel with no runnable falls through to the switch, where row 2 hits default and
			// does nothing; the list dialog has already been dismissed before this call.
			if (which == 2 && onCancel != null) {
				onCancel.run();
				return;
			}
			// Neither the camera nor the gallery starts unless Hutils reports an SD card.
			if (new Hutils().isHasSDCard(activity)) {
				// the request code sent on depends on whether the caller passed 0
				switch (which) {
					case 0:
						// A photo prompt asks the camera for a photo result, any other for a cover.
						new ZennoTecUtils().startCameraForPhotoResult(activity, photoOrCover == Constants.REQUEST_PHOTO ? Constants.TAKE_PHOTO_PICTURE
								: Constants.TAKE_PICTURE);
						break;
					case 1:
						activity.startActivityForResult(new ZennoTecUtils().openFileImageGridACT(), photoOrCover == Constants.REQUEST_PHOTO ? Constants.GRIDACT_PHOTO
								: Constants.GRIDACT);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialogInterface, int which, int resultCode) {
			dialogInterface.dismiss();
		}
	};

	/**
	 * Same routing as photoCallBack, shifted for the four-item list: 0 camera, 1 gallery, 2 cover
	 * request, 3 cancel.
	 */
	private DialogUtils.DialogCallBack photoWithCoverCallBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialogInterface, int which, int photoOrCover) {
			if (which == 3 && onCancel != null) {
				onCancel.run();
				return;
			}
			if (new Hutils().isHasSDCard(activity)) {
				switch (which) {
					case 0:
						new ZennoTecUtils().startCameraForPhotoResult(activity, photoOrCover == Constants.REQUEST_PHOTO ? Constants.TAKE_PHOTO_PICTURE
								: Constants.TAKE_PICTURE);
						break;
					case 1:
						activity.startActivityForResult(new ZennoTecUtils().openFileImageGridACT(), photoOrCover == Constants.REQUEST_PHOTO ? Constants.GRIDACT_PHOTO
								: Constants.GRIDACT);
						break;
					case 2:
						// The cover request only goes out from a ZennotecACT; other activities
						// ignore option 2.
						if (activity instanceof ZennotecACT) {
							((ZennotecACT) activity).reqCovBase();
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialogInterface, int which, int resultCode) {
			dialogInterface.dismiss();
		}
	};

}
