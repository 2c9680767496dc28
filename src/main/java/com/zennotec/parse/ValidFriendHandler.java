package com.zennotec.parse;

import android.content.Context;

import com.zennotec.parse.pojo.ValidFriendData;

import org.xml.sax.SAXException;

/**
 * Reply of vldfriend: the asked user's uid and friend state fs (0 friend, 1 sent, 2 received,
 * 3 none) go into a new ValidFriendData.
 */
public class ValidFriendHandler extends BaseHandler {
	private ValidFriendData data;

	public ValidFriendHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newValidFriendData();
		// Also kept in a typed field, so endElement can write uid and fs without a cast.
		setData(data);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("uid")) {
			data.uid = text();
		} else if (localName.equals("fs")) {
			// A non-numeric fs throws and stops the parse.
			data.fs = Integer.parseInt(text());
		}
	}
}
