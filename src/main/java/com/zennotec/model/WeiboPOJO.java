package com.zennotec.model;

/**
 * One bound weibo account from the wblt reply: site id, authorization state oa and its url.
 */
public class WeiboPOJO {
	private String id;
	/**
	 * The authorization state is kept as the reply's text, unparsed and unchecked.
	 */
	private String oa;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOa() {
		return oa;
	}

	public void setOa(String oa) {
		this.oa = oa;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
