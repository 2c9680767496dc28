package com.zennotec.utils;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Builds an Intent step by step; a Serializable extra is keyed by its class's simple name, the
 * key BaseActivity.getExtraByClass reads.
 */
public class IntentBuilder {

	private final Intent intent;

	public IntentBuilder() {
		intent = new Intent();
	}

	public IntentBuilder(Context context, Class<?> cls) {
		intent = new Intent(context, cls);
	}

	public IntentBuilder withExtra(String key, String value) {
		intent.putExtra(key, value);
		return this;
	}

	public IntentBuilder withExtra(Serializable value) {
		// The key is the class name, so two extras of the same class overwrite each other. A null
		// value throws here.
		intent.putExtra(value.getClass().getSimpleName(), value);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
