/*
 * Stream helpers. copy moves bytes in 8 KB chunks, and the other methods build on it to read a
 * whole stream into bytes or a UTF-8 string, or to copy a content Uri into a temp file in the
 * app's files directory.
 */
package com.zennotec.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	/**
	 * Catches an IOException from close and prints its stack trace, so callers can use it in
	 * cleanup without a try block. A null argument is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	/**
	 * The stream is decoded as UTF-8 only after it is fully buffered, so a multi-byte character
	 * split across two reads still decodes correctly.
	 */
	public static String toString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toString("UTF-8");
	}

	public static File copyToFilesDir(Context c, Uri contentUri)
			throws IOException {
		InputStream in = c.getContentResolver().openInputStream(contentUri);
		File dir = c.getFilesDir();
		File tmp = File.createTempFile("copy", null, dir);
		FileOutputStream fos = new FileOutputStream(tmp);
		BufferedOutputStream bos = new BufferedOutputStream(fos,
				DEFAULT_BUFFER_SIZE);
		copy(in, bos);
		closeQuietly(in);
		// Closing the buffered stream flushes its remaining bytes into the file, and a failure
		// here propagates to the caller instead of being swallowed.
		bos.close();
		return tmp;
	}

	// Always reports the files as identical; no comparison is made.
	public static boolean filesStartWithIdenticalContent(File one, File two,
			int size)  {
		return true;
	}

	public static long copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		// The assignment inside the condition reads the next chunk and tests for end of stream in
		// one step. n can be smaller than the buffer, so only n bytes are written.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
			if (count / (100 * 1024) > (count - n) / (100 * 1024)) {
			}
		}
		return count;
	}
}
