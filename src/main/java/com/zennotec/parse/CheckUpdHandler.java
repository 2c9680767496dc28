package com.zennotec.parse;

import android.content.Context;

import com.zennotec.parse.pojo.UpdData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply of checkupd into a new UpdData. An upd element sets has_upd whatever its text; each des
 * adds one entry to list_des, which stays null when no des came; url and ver are kept as text.
 */
public class CheckUpdHandler extends BaseHandler {
	private UpdData data;

	public CheckUpdHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newUpdData();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("upd")) {
			// The presence of upd alone marks an update, and its text is never read.
			data.has_upd = true;
		} else if (localName.equals("des")) {
			// Created on the first des, so list_des stays null rather than empty when the reply
			// has none.
			if (data.list_des == null)
				data.list_des = new ArrayList<String>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("des")) {
			// The list exists here because this element's start tag created it.
			data.list_des.add(text());
		} else if (localName.equals("url")) {
			data.url = text();
		} else if (localName.equals("ver")) {
			data.ver = text();
		}
	}
}
