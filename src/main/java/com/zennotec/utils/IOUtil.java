/*
 * Copies the content behind a Uri into a new temp file in the app's private files directory,
 * streaming it through copy in 8 KB chunks.
 */
package com.zennotec.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	
	public static File copyToFilesDir(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		File dir = context.getFilesDir();
		// A null suffix gives ".tmp", and each call gets a unique name, so earlier copies are
		// never overwritten. Nothing here deletes the file.
		File tmp = File.createTempFile("copy", null, dir);
		FileOutputStream fos = new FileOutputStream(tmp);
		BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
		copy(in, bos);
		closeQuietly(in);
		closeQuietly(bos);
		return tmp;
	}

	/**
	 * Reads until read returns -1 and returns the byte count; e.g. a 20000-byte stream might
	 * arrive as 8192, 8192 and 3616. Neither stream is closed here.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		while (true) {
			int r = in.read(buf);
			if (r == -1) {
				break;
			}
			out.write(buf, 0, r);
			total += r;
		}
		return total;
	}

	public static void closeQuietly(Closeable closeable) throws IOException {
		if (closeable != null) {
			closeable.close();
		}
	}
	
}
