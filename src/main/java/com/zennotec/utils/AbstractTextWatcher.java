package com.zennotec.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher that ignores the before and during callbacks; subclasses implement
 * afterTextChanged.
 */
public abstract class AbstractTextWatcher implements TextWatcher {

	/**
	 * Left empty so that subclasses only need afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
