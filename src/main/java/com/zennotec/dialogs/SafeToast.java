/*
 * Shows a toast only while the activity is not finishing, reporting whether it was shown; the
 * String overload makes a long toast.
 */
package com.zennotec.dialogs;

import android.app.Activity;
import android.widget.Toast;

public class SafeToast extends SafeWindow {

	public static boolean show(Toast toast, Activity activity) {
		if (isSafe(activity)) {

			toast.show();
			return true;
		} else {
			return false;
		}
	}

	public static boolean show(String text, Activity activity) {
		final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
		return show(toast, activity);
	}
}
