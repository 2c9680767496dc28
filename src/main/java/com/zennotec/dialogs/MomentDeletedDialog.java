/*
 * Tells the user a moment was deleted, with a single OK button, and runs a caller's callback once
 * the dialog goes away. The callback hangs on the dismiss listener rather than the button, so it
 * also runs when the dialog closes by cancel, since a cancel ends in a dismiss. wasMomentDeleted
 * lets a caller map a failed request to this case.
 */
package com.zennotec.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.apache.http.client.HttpResponseException;

import www.enjoysay.com.R;

public class MomentDeletedDialog {
	private static class MomentDeletedDismissListener implements
			DialogInterface.OnDismissListener {
		final Runnable onMomentDeleted;

		public void onDismiss(DialogInterface dialog) {
			onMomentDeleted.run();
		}

		MomentDeletedDismissListener(Runnable onMomentDeleted) {
			super();
			this.onMomentDeleted = onMomentDeleted;
		}
	}

	private static class DismissClickListener implements
			DialogInterface.OnClickListener {
		public DismissClickListener() {
			super();
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public static void show(Activity activity, Runnable onMomentDeleted) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(R.string.success_moment_deleted).setPositiveButton(
						R.string.dialog_ok, new DismissClickListener());
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new MomentDeletedDismissListener(
				onMomentDeleted));
		// If the activity is finishing, nothing is shown and onMomentDeleted never runs.
		SafeDialog.show(dialog, activity);
	}

	/**
	 * True only for an HttpResponseException with status 404; other exception types, and null,
	 * give false.
	 */
	public static boolean wasMomentDeleted(Exception e) {
		if (!(e instanceof HttpResponseException))
			return false;
		final HttpResponseException hre = (HttpResponseException) e;
		return hre.getStatusCode() == 404;
	}
}
