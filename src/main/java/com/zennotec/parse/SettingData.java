/*
 * Holds setting fields as strings that default to empty, plus two PhotoInfo images that stay null
 * until set. toString writes the string fields as "key=value" pairs joined by ", " in a fixed
 * order. splitSetting reads such a line back into a given SettingData by splitting it and
 * assigning each piece by its position. The two PhotoInfo fields are not part of that text, so
 * they do not survive the round trip.
 */
package com.zennotec.parse;

import com.zennotec.model.PhotoInfo;
import com.zennotec.parse.pojo.BaseData;

public class SettingData extends BaseData {
	private String location = "";
	private String uid = "";
	private String ni = "";
	private String bi = "";
	private String sex = "";
	private String mo = "";
	private String afs = "";
	private String ffs = "";
	private String mts = "";
	private String mps = "";
	private String es = "";
	private PhotoInfo user_icon;
	private PhotoInfo user_cover;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNi() {
		return ni;
	}

	public void setNi(String ni) {
		this.ni = ni;
	}

	public String getBi() {
		return bi;
	}

	public void setBi(String bi) {
		this.bi = bi;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMo() {
		return mo;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}

	public String getAfs() {
		return afs;
	}

	public void setAfs(String afs) {
		this.afs = afs;
	}

	public String getFfs() {
		return ffs;
	}

	public void setFfs(String ffs) {
		this.ffs = ffs;
	}

	public String getMts() {
		return mts;
	}

	public void setMts(String mts) {
		this.mts = mts;
	}

	public String getMps() {
		return mps;
	}

	public void setMps(String mps) {
		this.mps = mps;
	}

	public String getEs() {
		return es;
	}

	public void setEs(String es) {
		this.es = es;
	}
	
	public PhotoInfo getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(PhotoInfo user_icon) {
		this.user_icon = user_icon;
	}

	public PhotoInfo getUser_cover() {
		return user_cover;
	}

	public void setUser_cover(PhotoInfo user_cover) {
		this.user_cover = user_cover;
	}

	@Override
	public String toString() {
		// The key order here must match the case order in splitSetting, which assigns pieces by
		// their index, not by their key.
		return "location=" + location + ", uid=" + uid + ", ni=" + ni
				+ ", bi=" + bi + ", sex=" + sex + ", mo=" + mo + ", afs=" + afs
				+ ", ffs=" + ffs + ", mts=" + mts + ", mps=" + mps + ", es="
				+ es;
	}
	
	/**
	 * Writes into sd rather than this object; this instance's own fields change only when sd is
	 * this.
	 */
	public void splitSetting(SettingData sd, String setting) {
		// Pieces are cut only at a comma followed by the next field's key, so commas inside values stay.
		String[] sds = setting.split(",\\s*(?=(?:uid|ni|bi|sex|mo|afs|ffs|mts|mps|es)=)");
		int len = sds.length;
		String tag = null, tagname;
		// For "location=Home, uid=7, ni=Bo", sds is ["location=Home", "uid=7", "ni=Bo"] and len is
		// 3, so only cases 0 to 2 run and the fields after ni keep their earlier values.
		for (int i = 0; i < len; i++) {
			tagname = sds[i];
			// Any piece that contains "location=" also sets sd.location from the text after the
			// first occurrence, before the switch assigns that piece to its positional field.
			if (tagname.contains("location=")) {
				tag = "location=";
				sd.location = tagname.substring(tagname.indexOf(tag) + tag.length());
			}
			// Pieces beyond index 10 match no case and are skipped.
			switch (i) {
			case 0:// location
				tag = "location=";
				// If a piece lacks its tag, indexOf gives -1, so the substring starts at tag
				// length minus one, e.g. index 2 for "uid=", and keeps a truncated piece. The
				// space that toString puts after each comma is consumed by the split.
				sd.location = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 1:// uid
				tag = "uid=";
				sd.uid = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 2:
				tag = "ni=";
				sd.ni = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 3:
				tag = "bi=";
				sd.bi = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 4:
				tag = "sex=";
				sd.sex = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 5:
				tag = "mo=";
				sd.mo = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 6:
				tag = "afs=";
				sd.afs = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 7:
				tag = "ffs=";
				sd.ffs = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 8:
				tag = "mts=";
				sd.mts = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 9:
				tag = "mps=";
				sd.mps = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			case 10:
				tag = "es=";
				sd.es = tagname.substring(tagname.indexOf(tag) + tag.length());
				break;
			}
		}
	}
}
