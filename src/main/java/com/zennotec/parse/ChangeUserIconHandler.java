/*
 * Parses the user profile sent after an icon change into a ChangeUserData. uid, birth, sex and
 * email are copied as given, the name is Base64-decoded, and nsp and nsc each become a PhotoInfo
 * built in two steps. startElement creates the PhotoInfo with its ip attribute, handleText fills
 * in the ns text, and endElement attaches the finished photo to the data.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.PhotoInfo;
import com.zennotec.utils.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChangeUserIconHandler extends BaseHandler {

	ChangeUserData data;
	PhotoInfo user_icon;
	/**
	 * Created only when an nsc starts; its ns text is filled in before the close attaches it.
	 */
	PhotoInfo user_cover;
	private String tagName = null;
	
	
	public ChangeUserIconHandler(Context mContext) {
		super(mContext);
	}
	
	@Override
	protected void handleText(String con) throws SAXException {
		// Called from endElement, so tagName is the element now closing.
		if (tagName != null) {
			if (tagName.equals("uid")) {
				data.setUid(con);
			} else if (tagName.equals("ni")) {
				data.setUsername(Base64Coder.decodeString(con));
			} else if (tagName.equals("bi")) {
				data.setBirth(con);
			} else if (tagName.equals("sex")) {
				data.setSex(con);
			} else if (tagName.equals("em")) {
				data.setEmail(con);
			} else if (tagName.equals("nsp")) {
				user_icon.ns = con;
			} else if (tagName.equals("nsc")) {
				user_cover.ns = con;
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Cleared before the photo is attached, so handleText ignores any text until the next
		// element starts.
		tagName = null;
		if (localName.equals("nsp")) {
			data.setUsericon(user_icon);
		} else if (localName.equals("nsc")) {
			data.setUsercover(user_cover);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new data object for each document from dataCreator, handed to the base class as the
		// result.
		data = dataCreator.newChangeUserData();
		setData(data);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// tagName names the element whose text endElement hands to handleText.
		tagName = localName;
		if (localName.equals("nsp")) {
			String ip = attributes.getValue("ip");
			user_icon = new PhotoInfo();
			user_icon.ip = ip;
		} else if (localName.equals("nsc")) {
			String ip = attributes.getValue("ip");
			user_cover = new PhotoInfo();
			user_cover.ip = ip;
		}
	}

}
