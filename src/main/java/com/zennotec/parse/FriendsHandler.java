/*
 * Builds a GFriends list from a SAX stream. startDocument gets a new GFriends from the data
 * creator, each v1 start creates a Friend, child elements fill it from text or attributes, and
 * each v1 end appends it. tagName holds the element opened last and is cleared on every end, so
 * handleText writes only while it is set.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FriendsHandler extends BaseHandler {

	private GFriends gFriends;
	private Friend friend;
	private String tagName = null;

	public FriendsHandler(Context context) {
		super(context);
	}


	@Override
	protected void handleText(String con) throws SAXException {
		if (tagName != null) {
			if (tagName.equals("uid")) {
				friend.uid = con;
			} else if (tagName.equals("ni")) {
				friend.ni = Base64Coder.decodeString(con);
			} else if (tagName.equals("fs")) {
				// parseInt throws NumberFormatException on empty or non-numeric fs or rd text, and
				// it is not caught here.
				friend.state = Integer.parseInt(con);
			} else if (tagName.equals("ns")) {
				friend.photoName = con;
			} else if (tagName.equals("rd")) {
				friend.rd = Integer.parseInt(con);
			} else if(tagName.equals("tps")) {
				friend.topColor = con;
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
		tagName = null;
		if (localName.equals("v1")) {
			// The friends list is created the first time a v1 closes.
			if(gFriends.friends == null){
				gFriends.friends = new ArrayList<Friend>();
			}
			gFriends.friends.add(friend);
		}
	}


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		gFriends = dataCreator.newGFriends();
		setData(gFriends);
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v1")) {
			friend = new Friend();
		}else if (localName.equals("ns")) {
			// ns and uid write to the Friend made by the enclosing v1, so they are expected only
			// inside a v1.
			friend.photoIp = attributes.getValue("ip");
		} else if (localName.equals("uid")) {
			String tj_string=attributes.getValue("tj");
			// tj is optional: a missing, empty or non-numeric value leaves friend.tj unchanged.
			if(!Tools.isEmpty(tj_string) && Tools.isNumeric(tj_string)) {
				friend.tj=Integer.parseInt(tj_string);
			}
		}
	}
}
