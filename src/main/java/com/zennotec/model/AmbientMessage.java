/*
 * Serializable record of public string fields, whose getPhotoUrl builds an image address by
 * passing ip and ns to Hutils.getImageUrl.
 */
package com.zennotec.model;

import com.zennotec.utils.Hutils;

import java.io.Serializable;

public class AmbientMessage implements Serializable{

	public String ni;
	public String ns;
	public String num;
	public String uid;
	public String z;
	public String ip;
	public String getPhotoUrl(){
		return Hutils.getImageUrl(ip,ns);
	}
}
