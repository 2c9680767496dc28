/*
 * Serializable contact record holding an id, display names, phone, email, photo bytes and a source
 * tag; Comparable orders records by lowercased pinyin, so pinyin must be filled in before sorting.
 */
package com.zennotec.po;

import android.graphics.Bitmap;

import com.zennotec.utils.Tools;

import java.io.Serializable;

public class People implements Serializable,Comparable<People>{
	public enum PeopleType{
		LOCAL_CONTACT,//本地
		NET,//网络或收藏
		SELECT,//预选择
		REGIST_CONTANCT  //本地注册card联系人
	}
	private static final long serialVersionUID = 1L;
	public String uid;
	public int rd,tj;
	public long photoId;
	public String mName;
	public String photoName;
	public String photoIp;
	public String covName;
	public String coverIp;
	public String mTemName;
	
	//Just for the sort people!
	public String pinyin;
	public String mPhone;
	public String mEmail;
	/**
	 * Tags where the record came from, one of the PeopleType values.
	 */
	public PeopleType lable;
	public byte[] mPhoto;
	public Bitmap mEmotion;
	public int state = 1;
	public boolean isChecked = false;
	
	public People(){};
	/**
	 * Both mName and mTemName start out as the given name.
	 */
	public People(String uid,String name,String phone) {
		this.uid = uid;
		this.mName = name;
		this.mTemName = name;
		this.mPhone = phone;
	}
	@Override
	public String toString() {
		return "People [uid=" + uid + ", photoId=" + photoId + ", mName="
				+ mName + ", mPhone=" + mPhone + ", mPhoto=" + mPhoto
				+ ", mEmotion=" + mEmotion + "]";
	}
	
	@Override
	public int compareTo(People another) {
		try{
			String spinyin=Tools.isEmpty(pinyin)?"":pinyin;
			String spinyin2=Tools.isEmpty(another.pinyin)?"":another.pinyin;
			return spinyin.toLowerCase().compareTo(
					   spinyin2.toLowerCase());//用toLowerCase()方法
		}catch (Exception e) {
		}
		return 0;
	}
}
