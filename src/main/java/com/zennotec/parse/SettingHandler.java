/*
 * Fills a new SettingData from SAX events. The name of the last started element routes text to the
 * matching setter; "cs" goes to location and "ni" is Base64-decoded. An "nsp" or "nsc" element
 * creates a PhotoInfo that takes its ip from the "ip" attribute and its ns from its text. When the
 * element closes, that PhotoInfo becomes the data's icon or cover.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.PhotoInfo;
import com.zennotec.utils.Base64Coder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SettingHandler extends BaseHandler {
	private String tagName = null;
	SettingData data;
	PhotoInfo user_icon;
	PhotoInfo user_cover;

	public SettingHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String con) throws SAXException {
		// tagName is the element that is closing, so each field gets only its own text.
		if (tagName != null) {
			if (tagName.equals("cs")) {
				data.setLocation(con);
			} else if (tagName.equals("uid")) {
				data.setUid(con);
			} else if (tagName.equals("ni")) {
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
				// tagName becomes "nsp" only in the startElement call that also creates user_icon,
				// so this text lands on the PhotoInfo made for the current element.
				user_icon.ns = con;
			} else if(tagName.equals("nsc")) {
				user_cover.ns = con;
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
		// The PhotoInfo is attached only when its element closes, after its text has been stored.
		if (localName.equals("nsp")) {
			data.setUser_icon(user_icon);
		} else if (localName.equals("nsc")) {
			data.setUser_cover(user_cover);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each document gets its own SettingData.
		data = dataCreator.newSettingData();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("nsp")) {
			user_icon = new PhotoInfo();
			// getValue returns null when the attribute is absent, which leaves ip null.
			user_icon.ip = attributes.getValue("ip");
		} else if (localName.equals("nsc")) {
			user_cover = new PhotoInfo();
			user_cover.ip = attributes.getValue("ip");
		}
	}

}
