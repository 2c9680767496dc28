/*
 * Packs a file into a zip archive and extracts archives into a directory. Extraction walks entries
 * in stream order, creating directories and copying file bytes one at a time, and routes every
 * entry path through entryFile, which rejects paths resolving outside the output directory. unzip
 * rethrows errors, while unzipStatic prints them and returns normally.
 */
package com.zennotec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	 private static final String TAG = ZipUtil.class.getSimpleName();

    /**
     * The archive at zipFileName is created or overwritten; a single input file is stored as one
     * entry named backup.xml.
     */
    public void zip(String zipFileName, String inputFile) throws Exception{
    	zip(zipFileName,new File(inputFile));
    }
    /**
     * The output stream is closed in finally whether or not writing succeeds.
     */
    private void zip(String zipFileName, File targetFile) throws Exception {
        ZipOutputStream out = null;
        try {
			out = new ZipOutputStream(new FileOutputStream(
			        zipFileName));
			zip(out, targetFile, "backup.xml");
		} catch (Exception e) {
			throw e;
		}finally {
			Tools.closeStream(out);
		}
    }
    /**
     * Errors are printed and swallowed, so the caller sees no failure and files written before it
     * remain on disk.
     */
    public void unzipStatic(String zipFileName, String outputDirectory) throws Exception {
        ZipInputStream  in = null;
        FileOutputStream out = null;
        try {
			in = new ZipInputStream(new FileInputStream(zipFileName));
			ZipEntry z;
			String name = "";
			while ((z = in.getNextEntry()) != null) {
			    if (z.isDirectory()) {
			        name = z.getName();
			        // Directory entry names end in a separator, e.g. "img/" becomes "img"; mkdir
			        // creates one level only, so parent entries must come first.
			        name = name.substring(0, name.length() - 1);
			        File f = entryFile(outputDirectory, name);
			        f.mkdir();
			    } else {
			        File f = entryFile(outputDirectory, z.getName());
			        // Creates or truncates the file; its parent directory must already exist.
			        out = new FileOutputStream(f);
			        int b;
			        while ((b = in.read()) != -1)
			            out.write(b);
			        Tools.closeStream(out);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			Tools.closeStream(out);
			Tools.closeStream(in);
		}
	}
    /**
     * Same extraction as unzipStatic, but any error propagates to the caller after the streams are
     * closed.
     */
    public void unzip(String zipFileName, String outputDirectory) throws Exception {
        ZipInputStream in = null;
        FileOutputStream out = null;
        try {
        	in = new ZipInputStream(new FileInputStream(zipFileName));
        	ZipEntry z;
        	String name = "";
        	while ((z = in.getNextEntry()) != null) {
        	    if (z.isDirectory()) {
        	        name = z.getName();
        	        name = name.substring(0, name.length() - 1);
        	        File f = entryFile(outputDirectory, name);
        	        f.mkdir();
        	    } else {
        	        File f = entryFile(outputDirectory, z.getName());
        	        // Returns false if the file exists, and the stream below truncates it anyway.
        	        f.createNewFile();
        	        out = new FileOutputStream(f);
        	        int b;
        	        while ((b = in.read()) != -1)
        	            out.write(b);
        	        Tools.closeStream(out);
        	    }
        	}
		} catch (Exception e) {
			throw e;
		}finally {
			Tools.closeStream(out);
			Tools.closeStream(in);
		}
    }
    /**
     * Canonical paths resolve ".." and symlinks; e.g. output "/data/x" with name "../y" resolves
     * to "/data/y", which fails the prefix check and throws.
     */
    private static File entryFile(String outputDirectory, String name) throws IOException {
        String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
        File f = new File(outputDirectory + File.separator + name);
        String path = f.getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/xy" from passing as inside
        // "/data/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + name);
        }
        return f;
    }
    /**
     * Recurses through directories; each file gets an entry named base, and the next putNextEntry
     * closes the previous entry.
     */
    private void zip(ZipOutputStream out, File f, String base) throws Exception {
    	try {
			if (f.isDirectory()) {
			    File[] fl = f.listFiles();
			    for (int i = 0; i < fl.length; i++) {
			        zip(out, fl[i], base + fl[i].getName());
			    }
			} else {
			    FileInputStream in = null;
			    try {
			    	out.putNextEntry(new ZipEntry(base));
			    	in = new FileInputStream(f);
			    	int b;
			    	while ((b = in.read()) != -1)
			    	    out.write(b);
				} catch (Exception e) {
					throw e;
				}finally {
					Tools.closeStream(in);
				}
			}
		} catch (Exception e) {
			throw e;
		}
    }
}
