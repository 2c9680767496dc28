package com.zennotec.utils;

import android.content.Context;

import com.zennotec.MyApplication;

/**
 * Access to the application object from any context.
 */
public class HBaseUtils {

	public static MyApplication getGDApplication(Context context) {
		// Throws ClassCastException if the application object is not a MyApplication.
		return (MyApplication) context.getApplicationContext();
	}
}
