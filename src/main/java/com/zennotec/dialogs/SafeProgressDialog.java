/*
 * Keeps the settings for a ProgressDialog and builds it lazily in show(), holding at most one
 * instance at a time. All three methods lock this object and share the dialog field. show creates
 * the dialog only when none exists and the activity is not finishing. dismiss closes it and clears
 * the field, so a later show builds a fresh one. Exceptions are printed and swallowed, so callers
 * never see a failure.
 */
package com.zennotec.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class SafeProgressDialog extends SafeDialog {

	private ProgressDialog dialog;

	private final Activity activity;
	private final CharSequence title;
	private final CharSequence message;
	private final boolean indeterminate;
	private final boolean cancelable;
	private final DialogInterface.OnCancelListener cancelListener;

	public SafeProgressDialog(Activity activity, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super();
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.indeterminate = indeterminate;
		this.cancelable = cancelable;
		this.cancelListener = cancelListener;
	}

	public void dismiss() {
		synchronized (this) {
			try {
				if (dialog != null) {
					SafeDialog.dismiss(dialog, activity);
					// Cleared even when the activity is finishing and no dismiss happened.
					dialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isShowing() {
		synchronized (this) {
			try {
				// No dialog yet, or already dismissed, counts as not showing.
				return dialog != null ? dialog.isShowing() : false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	public void show() {
		synchronized (this) {
			try {
				if (dialog == null && isSafe(activity)) {
					dialog = ProgressDialog.show(activity, title, message,
							indeterminate, cancelable, cancelListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
