/*
 * Wraps a root view that is shown or hidden, where GONE also frees its layout space.
 */
package com.zennotec.views.holders;

import android.view.View;

public abstract class BaseFeedThreadHolder {
	public final View root;

	public BaseFeedThreadHolder(View root) {
		this.root = root;
	}

	public void show() {
		root.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		root.setVisibility(View.GONE);
	}
}
