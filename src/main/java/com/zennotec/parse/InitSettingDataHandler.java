/*
 * Builds a SettingData from a SAX stream. startDocument gets it from the data creator, and
 * handleText stores text according to the last opened element name. The two photo elements, nsp
 * and nsc, each create a PhotoInfo on start from their ip attribute and take ns from their text;
 * on end they are passed to the data as the user icon and user cover. tagName is not reset on
 * element end.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.PhotoInfo;
import com.zennotec.utils.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses profile settings into one SettingData. An element's text goes to the field it names,
 * when the element closes.
 */
public class InitSettingDataHandler extends BaseHandler {

	/**
	 * user_icon and user_cover hold the photo being read between its element's start and end.
	 */
	SettingData data;
	PhotoInfo user_icon,user_cover;
	private String tagName = null;

	public InitSettingDataHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String con) throws SAXException {
		if (tagName != null) {
			if (tagName.equals("cs")) {
				data.setLocation(con);
			} else if (tagName.equals("uid")) {
				data.setUid(con);
			} else if (tagName.equals("ni")) {
				// Only the nickname is Base64-decoded; every other field is stored as raw text.
				data.setNi(Base64Coder.decodeString(con));
			} else if (tagName.equals("bi")) {
				data.setBi(con);
			} else if (tagName.equals("sex")) {
				data.setSex(con);
			} else if (tagName.equals("mo")) {
				data.setMo(con);
			} else if (tagName.equals("afs")) {
				data.setAfs(con);
			} else if (tagName.equals("ffs")) {
				data.setFfs(con);
			} else if (tagName.equals("mts")) {
				data.setMts(con);
			} else if (tagName.equals("mps")) {
				data.setMps(con);
			} else if (tagName.equals("es")) {
				data.setEs(con);
			} else if (tagName.equals("nsp")) {
				// user_icon is created at the nsp start, so nsp text always has a PhotoInfo to
				// write into, and likewise user_cover for nsc.
				user_icon.ns=con;
			} else if (tagName.equals("nsc")) {
				user_cover.ns=con;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("nsp")) {
			// Each nsp or nsc end passes the PhotoInfo made at its own start to the setter, so a
			// later nsp or nsc element passes a new object.
			data.setUser_icon(user_icon);
		} else if (localName.equals("nsc")) {
			data.setUser_cover(user_cover);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newSettingData();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("nsp")) {
			user_icon=new PhotoInfo();
			user_icon.ip=attributes.getValue("ip");
		} else if (localName.equals("nsc")) {
			user_cover=new PhotoInfo();
			user_cover.ip=attributes.getValue("ip");
		}
	}
}
