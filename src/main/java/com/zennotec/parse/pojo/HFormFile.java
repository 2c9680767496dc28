package com.zennotec.parse.pojo;

/**
 * One file part of a multipart upload: file name, raw bytes, form field name and content type,
 * in the order callers pass them.
 */
public class HFormFile {
	private String filename;
	private byte[] data;
	private String formname;
	private String contentType;

	/**
	 * The byte array is kept as given, so changing it later changes what gets uploaded.
	 */
	public HFormFile(String filename, byte[] data, String formname, String contentType) {
		this.filename = filename;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
