/*
 * Parses friend search results into a GFriends taken from dataCreator.newSerchFriends, using the
 * same flow as the friends list. Each v1 start creates a Friend, children fill uid, nickname,
 * state, photo and rd, and the v1 end appends it. Unlike FriendsHandler, tps is not read and
 * tagName is not reset on element end, so it keeps the last opened element's name until the next
 * start.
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

public class FriendsSearchHandler extends BaseHandler {

	private GFriends gFriends;
	private Friend friend;
	private String tagName = null;

	public FriendsSearchHandler(Context context) {
		super(context);
	}


	@Override
	protected void handleText(String con) throws SAXException {
		if (tagName != null) {
			if (tagName.equals("uid")) {
				friend.uid = con;
			} else if (tagName.equals("ni")) {
				// Only nicknames are Base64-decoded; fs and rd go through parseInt, which throws
				// on non-numeric text.
				friend.ni = Base64Coder.decodeString(con);
			} else if (tagName.equals("fs")) {
				friend.state = Integer.parseInt(con);
			} else if (tagName.equals("ns")) {
				friend.photoName = con;
			} else if (tagName.equals("rd")) {
				friend.rd = Integer.parseInt(con);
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
		if (localName.equals("v1")) {
			if(gFriends.friends == null){
				gFriends.friends = new ArrayList<Friend>();
			}
			gFriends.friends.add(friend);
		}
	}


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		gFriends = dataCreator.newSerchFriends();
		setData(gFriends);
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v1")) {
			friend = new Friend();
			// State starts at 3, so a result with no fs element keeps that value; an fs element
			// overrides it.
			friend.state = 3;
		}else if (localName.equals("ns")) {
			friend.photoIp = attributes.getValue("ip");
		} else if (localName.equals("uid")) {
			String tj_string=attributes.getValue("tj");
			if(!Tools.isEmpty(tj_string) && Tools.isNumeric(tj_string)) {
				friend.tj=Integer.parseInt(tj_string);
			}
		}
	}
}
