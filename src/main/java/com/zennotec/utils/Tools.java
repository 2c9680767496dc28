package com.zennotec.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers for strings, input checks, streams and notification ids.
 */
public class Tools {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * A mainland mobile number: 11 digits starting with 1, optionally after +86 or the 17951
	 * prefix; dashes and spaces are ignored.
	 */
	private static final Pattern MOBILE = Pattern.compile("^(\\+86|17951)?1\\d{10}$");
	/**
	 * Accepts digits only, so "-1", "1.5" and "" all fail.
	 */
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	/**
	 * True for null and for text that is empty after trimming.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns "" for null, otherwise the text itself.
	 */
	public static String isEmptyAndReturn(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Null-safe comparison in which two nulls count as equal.
	 */
	public static boolean stringEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean stringEqualsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean isNumeric(String s) {
		return s != null && DIGITS.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isGoodNumber(String s) {
		return s != null && MOBILE.matcher(s.replace("-", "").replace(" ", "")).matches();
	}

	/**
	 * The last path segment with its leading slash, e.g. "a/b/c" gives "/c" and "c" gives "/c",
	 * so it can be appended to a directory path or passed as a File child.
	 */
	public static String subString(String s) {
		return "/" + s.substring(s.lastIndexOf('/') + 1);
	}

	/**
	 * Turns a file URI string into a plain path ("file:///mnt/sdcard/a.jpg" gives
	 * "/mnt/sdcard/a.jpg"); a plain path comes back unchanged.
	 */
	public static String subMNTString(String s) {
		return s.startsWith("file://") ? s.substring("file://".length()) : s;
	}

	/**
	 * Closes the stream if there is one.
	 */
	public static void closeStream(Closeable c) throws IOException {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Takes the smallest positive id not yet in the list, records it there and returns it.
	 */
	public static int getNotificationId(List<String> ids) {
		// Ids freed by removing their string from the list are reused. With 1, 2 and 4 taken, the
		// next id is 3.
		int id = 1;
		while (ids.contains(String.valueOf(id))) {
			id++;
		}
		ids.add(String.valueOf(id));
		return id;
	}
}
