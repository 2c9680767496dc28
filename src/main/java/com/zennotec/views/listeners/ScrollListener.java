/*
 * Callback for a scroll change on a View, passing the offsets l, t, ol and ot.
 */
package com.zennotec.views.listeners;

import android.view.View;

public interface ScrollListener {
	void onScrollChanged(View v, int l, int t, int ol, int ot);
}
