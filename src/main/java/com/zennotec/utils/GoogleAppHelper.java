/*
 * Opens the device's map app on a geo: URI or its dialer on a tel: URI through implicit intents.
 * Every startMap overload ends in the six-argument version. That version adds a query label and a
 * zoom level, and when no app handles the intent it shows an error alert with a do-nothing OK
 * button. startPhone only fills in the dialer; it does not place the call.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zennotec.dialogs.SafeDialog;

import www.enjoysay.com.R;

public class GoogleAppHelper {

	private static final Integer DEFAULT_ZOOM = 19;

	private GoogleAppHelper() {
	}

	public static void startMap(Activity activity, Float latitude, Float longtitude, String q, String ll) {
		startMap(activity, latitude, longtitude, q, ll, DEFAULT_ZOOM);
	}

	/**
	 * Builds the query part on an empty URI and appends it to "geo:lat,lng". Example: q "Cafe", ll
	 * "Main St" and z null give q=Cafe (Main St) and z=19, with the text percent-encoded by the
	 * builder.
	 */
	public static void startMap(Activity activity, Float latitude, Float longtitude, String q, String ll, Integer z) {
		try {
			Uri.Builder b = Uri.EMPTY.buildUpon();
			if (q != null) {
				// Whitespace such as tabs or newlines becomes plain spaces before encoding.
				q = q.replaceAll("\\s", " ");
				if (ll != null) {
					ll = ll.replaceAll("\\s", " ");
					q = q + " (" + ll + ")";
					b.appendQueryParameter("q", q);
				} else {
					b.appendQueryParameter("q", q);
				}
			}
			if (z != null) {
				b.appendQueryParameter("z", z.toString());
			} else {
				b.appendQueryParameter("z", DEFAULT_ZOOM.toString());
			}
			String temp = "geo:" + latitude + "," + longtitude;
			temp = temp + b.build().toString();
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp));
			activity.startActivity(mapIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.error_generic_title).setMessage(R.string.error_no_maps_app);
			AlertDialog mAlertDialog = builder.setPositiveButton(R.string.dialog_ok, new NoOpClickListener()).create();
			SafeDialog.show(mAlertDialog, activity);
		}
	}

	/**
	 * Searches by text alone; geo:0.0,0.0 with a q parameter leaves the map app to locate the
	 * query.
	 */
	public static void startMap(Activity activity, String query, Integer z) {
		startMap(activity, 0.0f, 0.0f, query, null, z);
	}

	public static void startPhone(Activity activity, String number) {
		try {
			// Strips every non-digit, so "+1 (555) 010-0199" dials "15550100199" and the plus sign
			// is lost. A null number throws NullPointerException, which this catch does not
			// handle.
			String temp = number.replaceAll("[^0-9]", "");
			Uri uri = Uri.parse("tel:" + temp);
			Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
			activity.startActivity(telIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for the error dialog's OK button, which closes the dialog on its own.
	 */
	private static class NoOpClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int i) {
		}
	}

	@SuppressWarnings("unused")
	private class NoOpInnerClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int i) {
		}
	}

}
