/*
 * Callback that reports a layout change as four ints: x, y, w and h.
 */
package com.zennotec.views.listeners;

public interface LayoutChangedListener {
	void onLayoutChanged(int x, int y, int w, int h);
}
