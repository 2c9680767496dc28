/*
 * Collects UserLeader entries from SAX events into the SignedUserData that dataCreator returns.
 * Each "v" element starts a UserLeader with its own linked User. Text fills the leader, the user,
 * or the data's k1 and l1, and closing "v" appends the entry. At the end of the document, the list
 * built during this parse is handed to the data.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.User;
import com.zennotec.model.UserLeader;
import com.zennotec.parse.pojo.SignedUserData;
import com.zennotec.utils.Base64Coder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SignedUserListHandler extends BaseHandler {
	private String tagName;
	private User user;
	private UserLeader leader;
	private SignedUserData data;
	private List<UserLeader> list;

	public SignedUserListHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String content) throws SAXException {
		// tagName is unset until the first startElement, so text before it would throw
		// NullPointerException.
		if (tagName.equals("k1")) {
			data.setK1(content);
		} else if (tagName.equals("l1")) {
			data.setL1(content);
		} else if (tagName.equals("uid")) {// 用户id
			user.uid = content;
		} else if (tagName.equals("ni")) {// 用户名称
			user.username = Base64Coder.decodeString(content);
		} else if (tagName.equals("ns")) {
			user.ns = content;
		} else if (tagName.equals("ti")) {
			leader.ti = content;
		} else if (tagName.equals("fs")) {
			leader.fs = content;
		} else if (tagName.equals("wzc")) {
			user.wzc = content;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		data.setUserList(list);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			list.add(leader);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.getSignedUserData();
		// A new list is made for each document, so setUserList at the end receives only this
		// parse's entries.
		list = new ArrayList<UserLeader>();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (tagName.equals("v")) {// 用户
			leader = new UserLeader();
			user = new User();
			leader.user = user;
		} else if (tagName.equals("ns")) {
			// Assumes an enclosing "v" has already created user; the ip attribute goes on that
			// user now, and the element's text goes on ns later.
			user.ip = attributes.getValue("ip");
		}
	}
}
