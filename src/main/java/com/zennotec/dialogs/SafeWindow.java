/*
 * An activity counts as usable for windows unless it is finishing.
 */
package com.zennotec.dialogs;

import android.app.Activity;

public class SafeWindow {

	public static boolean isSafe(Activity activity) {
		return !activity.isFinishing();
	}
}
