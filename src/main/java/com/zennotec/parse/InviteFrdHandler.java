/*
 * Builds an InviteFrdData from an XML friend list as SAX events arrive. startDocument creates and
 * registers the result, startElement records the current tag and opens a Friend at each v1, the
 * text handler fills that Friend or the k1 and l1 counters, and endElement appends the finished
 * Friend. The friend field is shared across these callbacks, so uid, ni, ns, fs and mo are
 * expected inside a v1.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Friend;
import com.zennotec.utils.Base64Coder;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InviteFrdHandler extends BaseHandler {
	private List<Friend> friends;
	private InviteFrdData frdData;
	/**
	 * Null between an end tag and the next start tag, so text there, such as whitespace between
	 * elements, is ignored.
	 */
	private String tagName = null;
	private Friend friend;

	public InviteFrdHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String data) throws SAXException {
		if (tagName != null) {
			if (tagName.equals("uid")) {
				friend.uid = data;
			} else if (tagName.equals("ni")) {
				friend.ni = Base64Coder.decodeString(data);
			} else if (tagName.equals("ns")) {
				friend.photoName = data;
			} else if (tagName.equals("fs")) {
				// Unlike k1 and l1 below, a non-numeric fs value is not caught and its
				// NumberFormatException leaves handleText.
				friend.state = Integer.parseInt(data);
			} else if (tagName.equals("mo")) {
				// Replaced on every mo element, so a later mo overwrites an earlier number.
				friend.phoneNum = new String[1];
				friend.phoneNum[0] = data;
			} else if (tagName.equals("k1")) {
				try {
					// On non-numeric text the exception is logged and k1 keeps its previous value.
					frdData.k1 = Integer.valueOf(data);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (tagName.equals("l1")) {
				try {
					frdData.l1 = Integer.valueOf(data);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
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
		tagName = null;
		if (localName.equals("v1")) {
			friends.add(friend);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		frdData = new InviteFrdData();
		// Holds the same list object as frdData.frds, so adding here in endElement fills the
		// result directly.
		friends = frdData.frds;
		setData(frdData);
		dataCreator.setFriends(frdData);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagName = localName;
		if (localName.equals("v1")) {
			friend = new Friend();
		} else if (localName.equals("ns")) {
			friend.photoIp = attributes.getValue("ip");
		}
	}
}
