/*
 * Static helpers that show or dismiss a dialog only while its activity is not finishing, returning
 * whether the call went through.
 */
package com.zennotec.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

public class SafeDialog extends SafeWindow {

	public static boolean dismiss(Dialog dialog, Activity activity) {
		if ( isSafe(activity) ) {
			dialog.dismiss();
			return true;
		} else {
			return false;
		}
	}

	public static boolean show(Dialog dialog, Activity activity) {
		
		if ( isSafe(activity) ) {
			
			Log.e("SafeDialog ","isSafe -- > ");
			dialog.show();
			return true;
		} else {
			return false;
		}
	}
}
