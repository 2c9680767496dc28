/*
 * Collects the values entered during sign-up; the two local image locations are held as strings
 * and converted to and from Uri by their accessors.
 */
package com.zennotec.model;

import android.net.Uri;

import java.io.Serializable;

public class RegisterSession implements Serializable {

	private static final long serialVersionUID = 1L;
	public String birthday;
	public String emailAddress;
	public String name;
	public int gender;
	private String localCoverUri;
	private String localUserImageUri;
	public String password;
	public String phone;
	public int coverNum = -1;
	public String cid = "";
	public String sys_covername;
	public int topColor;

	/**
	 * Every new session starts with gender 2, alongside coverNum -1 and an empty cid from the
	 * field initializers.
	 */
	public RegisterSession() {
		this.gender = 2;
	}

	/**
	 * A null stored string gives a null Uri; otherwise Uri.parse rebuilds the Uri from the text
	 * saved by the setter.
	 */
	public Uri getLocalCoverUri() {
        return this.localCoverUri != null ? Uri.parse(this.localCoverUri) : null;
	}

	public Uri getLocalUserImageUri() {
        return this.localUserImageUri != null ? Uri.parse(this.localUserImageUri) : null;
	}

	/**
	 * A null Uri clears the stored string instead of storing text.
	 */
	public void setLocalCoverUri(Uri uri) {
		this.localCoverUri = uri != null ? uri.toString() : null;
	}

	public void setLocalUserImageUri(Uri uri) {
		this.localUserImageUri = uri != null ? uri.toString() : null;
	}

	@Override
	public String toString() {
		return "RegisterSession [birthday=" + birthday + ", birth:" + ((birthday != null) ? birthday : "") + ", coverNum="
				+ coverNum + ", emailAddress="
				+ emailAddress + ", name=" + name + ", gender=" + gender
				+ ", localCoverUri=" + localCoverUri + ", localUserImageUri="
				+ localUserImageUri + ", password=" + password + ", phone="
				+ phone + "]";
	}
}
