package com.zennotec.parse.pojo;

/**
 * One recommended app (v): title w, description w2, icon name ns and link url; every field stays
 * null until set.
 */
public class AppRecommend {
	/**
	 * Each field stays null until its setter runs. Nothing here checks for empty text.
	 */
	private String w;
	private String w2;
	private String ns;
	private String url;
	private String ps;
	private String xz;
	private String s;

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getW2() {
		return w2;
	}

	public void setW2(String w2) {
		this.w2 = w2;
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public void setXz(String xz) {
		this.xz = xz;
	}

	public void setS(String s) {
		this.s = s;
	}
}
