package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Friend;
import com.zennotec.utils.Base64Coder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply of addcontrols: the registered users found in the uploaded contacts, into the list from
 * dataCreator.newInviteFriends(). Each v1 becomes one Friend (uid, ni, ns@ip, fs as state); its
 * mo and em elements, which may repeat, become phoneNum and emails. The status header goes into a
 * new BaseData.
 */
public class ContactRegisterFrdHandler extends BaseHandler {
	private List<Friend> friends;
	private Friend friend;
	private List<String> phones;
	private List<String> emails;

	public ContactRegisterFrdHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// There is no setData call, so the header goes into the BaseData that BaseHandler creates
		// at the first element.
		friends = dataCreator.newInviteFriends();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Fresh phone and email lists for each v1, so numbers never carry over from one friend to
		// the next.
		if (localName.equals("v1")) {
			friend = new Friend();
			phones = new ArrayList<String>();
			emails = new ArrayList<String>();
		} else if (localName.equals("ns")) {
			// The ip attribute is only available at the start tag. The photo name in the ns text
			// only arrives at its end.
			friend.photoIp = attributes.getValue("ip");
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Read at every end tag, though only the matched elements use it.
		String value = text();
		if (localName.equals("uid")) {
			friend.uid = value;
		} else if (localName.equals("ni")) {
			// ni arrives as Base64 of UTF-8 text.
			friend.ni = Base64Coder.decodeString(value);
		} else if (localName.equals("ns")) {
			friend.photoName = value;
		} else if (localName.equals("fs")) {
			// A non-numeric fs throws NumberFormatException and stops the parse.
			friend.state = Integer.parseInt(value);
		} else if (localName.equals("mo")) {
			phones.add(value);
		} else if (localName.equals("em")) {
			emails.add(value);
		} else if (localName.equals("v1")) {
			// Arrays are built only when v1 closes, after all of its mo and em elements have been
			// read.
			friend.phoneNum = phones.toArray(new String[phones.size()]);
			friend.emails = emails.toArray(new String[emails.size()]);
			friends.add(friend);
		}
	}
}
