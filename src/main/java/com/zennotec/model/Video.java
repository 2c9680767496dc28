/*
 * Describes a processed video whose address joins a prefix from setUrl with a file name from
 * setProcessed, which also copies the width and height.
 */
package com.zennotec.model;

import java.io.Serializable;

public class Video implements Serializable {
	public class FileInfo implements Serializable {
		public String	file;
		public int		width;
		public int		height;
	}

	public int		duration;
	public boolean	streamable;
	public int		processedWidth;
	public int		processedHeight;
	private String	processedFileName;
	private String	processedUrlPrefix;

	/**
	 * If either part was never set, the text "null" appears in its place.
	 */
	public String getUrl() {
		return this.processedUrlPrefix + "/" + this.processedFileName;
	}

	public void setProcessed(final FileInfo fileInfo) {
		this.processedFileName = fileInfo.file;
		this.processedWidth = fileInfo.width;
		this.processedHeight = fileInfo.height;
	}

	public void setUrl(final String url) {
		this.processedUrlPrefix = url;
	}
}
