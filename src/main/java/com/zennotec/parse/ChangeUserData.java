package com.zennotec.parse;

import com.zennotec.model.PhotoInfo;
import com.zennotec.parse.pojo.BaseData;

/**
 * Reply of an icon or cover change: the user's fields, the icon (nsp) and cover (nsc) photos and,
 * for a cover, its top color. Photos and top color stay null until the reply carries them.
 */
public class ChangeUserData extends BaseData {
	private String uid;
	private String username;
	private String birth;
	private String sex;
	private String email;
	/**
	 * Null unless the reply carried an nsp photo.
	 */
	private PhotoInfo usericon;
	/**
	 * Null unless the reply carried an nsc cover photo.
	 */
	private PhotoInfo usercover;
	/**
	 * Set only for a cover change, so it stays null after an icon change.
	 */
	private String topColor;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PhotoInfo getUsericon() {
		return usericon;
	}

	public void setUsericon(PhotoInfo usericon) {
		this.usericon = usericon;
	}

	public PhotoInfo getUsercover() {
		return usercover;
	}

	public void setUsercover(PhotoInfo usercover) {
		this.usercover = usercover;
	}

	public String getTopColor() {
		return topColor;
	}

	public void setTopColor(String topColor) {
		this.topColor = topColor;
	}
}
