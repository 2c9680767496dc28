/*
 * Manages cached group files, each named by group id in one fixed directory. It tests whether they
 * exist, deletes one or all of them, and passes a cache path with a SAX handler to XmlProtocol,
 * returning that protocol's useCache result.
 */
package com.zennotec.parse;

import com.zennotec.XmlProtocol;

import java.io.File;

import org.xml.sax.helpers.DefaultHandler;

public class CacheHelper {

	public static void delCache_GroupMian(String gid) {
		// The gid is appended to the directory path as the file name.
		File f = new File(cache_zennotec_main + gid);
		if (f.exists()) {
			f.delete();
		}
	}

	public static void delCache_groupMain_all() {
		File f = new File(cache_zennotec_main);
		// listFiles returns null when the directory does not exist, and then nothing is deleted.
		// Only direct entries are removed.
		File[] flist = f.listFiles();
		if (flist != null) {
			for (File ff : flist) {
				ff.delete();
			}
		}
	}

	public static void delCache_all() {
		delCache_groupMain_all();
	}

	public static boolean hasCache(String path) {
		return new File(path).exists();

	}

	public static boolean hasGroupMianCache(String gid) {
		return hasCache(cache_zennotec_main + gid);
	}

	public static final String cache_zennotec_main = "/data/data/miriren.groups/cache/groupmain/";

	public static boolean useCache(DefaultHandler dh, String cachePath) {
		// Only the handler is given; the other constructor arguments are null. setCache points the
		// protocol at the file before useCache runs.
		XmlProtocol xl = new XmlProtocol(dh, null, null, null, null);
		xl.setCache(cachePath);
		return xl.useCache();
	}
}
