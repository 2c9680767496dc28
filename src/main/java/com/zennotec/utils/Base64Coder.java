package com.zennotec.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard padded Base64 of UTF-8 text, without line breaks.
 */
public class Base64Coder {

	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String s) {
		// Throws IllegalArgumentException on text that is not valid Base64, including text with
		// line breaks.
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
