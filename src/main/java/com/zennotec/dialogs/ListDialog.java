/*
 * Shows a tappable list dialog built from labels paired with Runnables, optionally with a negative
 * button and a dismiss listener. Labels and callbacks sit in two parallel lists, so the row index
 * the dialog reports on a tap selects the matching Runnable. Setters return this for chaining.
 * show() reads every option at the moment it is called, so all items and settings must be added
 * first, and it does nothing visible once the activity is finishing.
 */
package com.zennotec.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ListDialog {

	/**
	 * Cancels the dialog and nothing more; the one-argument setCancelButton falls back to it.
	 */
	private static final DialogInterface.OnClickListener DEFAULT_CANCEL_LISTENER = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	private final AlertDialog.Builder builder;

	/**
	 * Index i of items and index i of onClicks belong together; only addItem appends, and it
	 * appends to both.
	 */
	private final List items;
	private final List onClicks;

	private String cancelText;
	private DialogInterface.OnClickListener onCancel;
	private DialogInterface.OnDismissListener onDismiss;
	private final Activity activity;

	public ListDialog(Activity activity) {
		this.activity = activity;
		builder = new AlertDialog.Builder(this.activity);
		items = new ArrayList();
		onClicks = new ArrayList();
	}

	/**
	 * A null label becomes an empty string, so the array later given to setItems holds no null
	 * entry; onClick is run when this row is tapped.
	 */
	public ListDialog addItem(String item, Runnable onClick) {
		
		Log.e("ListDialog"," addItem :"+item);
		if (item == null) {
			item = "";
		}
		items.add(item);
		onClicks.add(onClick);
		return this;
	}

	private class CancelClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}

	}

	/**
	 * which is the tapped row, counted in addItem order: the second item added gives which 1 and
	 * runs onClicks.get(1).
	 */
	private class ItemClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			((Runnable) onClicks.get(which)).run();
		}
	}

	public ListDialog setCancelButton(String text) {
		return setCancelButton(text, DEFAULT_CANCEL_LISTENER);
	}

	public ListDialog setCancelButton(String text,
			DialogInterface.OnClickListener onCancel) {
		cancelText = text;
		this.onCancel = onCancel;
		return this;
	}

	public ListDialog setOnDismissListener(
			DialogInterface.OnDismissListener onDismiss) {
		this.onDismiss = onDismiss;
		return this;
	}

	public void show() {
		
		Log.e("ListDialog", "ListDialog --> show ");
		CharSequence[] items0 = new CharSequence[items.size()];
		// The cast holds because every element is a String, which is a CharSequence.
		items0 = (CharSequence[]) items.toArray(items0);

		final DialogInterface.OnClickListener listener = new ItemClickListener();
		builder.setItems(items0, listener);
		// Without a cancel text no negative button is added, even if a listener was set.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, onCancel);
		}
		final AlertDialog dialog = builder.create();

		if (onDismiss != null) {
			dialog.setOnDismissListener(onDismiss);
		}

		Log.e("ListDialog", " before SafeDialog.show ");
		// When the activity is finishing the dialog is created but not shown.
		SafeDialog.show(dialog, activity);
	}

	public ListDialog withTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}
}
