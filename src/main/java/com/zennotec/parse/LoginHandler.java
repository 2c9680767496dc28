/*
 * Fills one User from a login response. startDocument gets the User from dataCreator and registers
 * it, and a stack of open element names tells the text handler which field the current text
 * belongs to. startElement also reads ip attributes and the upd flag, and endDocument attaches the
 * collected des strings to the User.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.User;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.Tools;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends BaseHandler {

	private final String TAG = LoginHandler.class.getSimpleName();

	/**
	 * Open element names with the innermost on top; startElement pushes and endElement pops, so
	 * each start must be matched by an end.
	 */
	private Stack<String> tagStack;
	private User user;
	private ArrayList<String> list_des;

	public LoginHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String data) throws SAXException {
		// The name is popped and pushed back at the end, so this only reads the top and leaves the
		// stack as it was for endElement.
		String tagName = tagStack.pop();
		Log.d(TAG, "tagName:" + tagName + " ==> " + data);
		if (tagName.equals("uid")) {
			user.uid = data;
		} else if (tagName.equals("ni")) {
			user.username = Base64Coder.decodeString(data);
		} else if (tagName.equals("bi")) {
			user.birthday = data;
		} else if (tagName.equals("sex")) {
			user.sex = data;
		} else if (tagName.equals("sip")) {
			user.sip = data;
		} else if (tagName.equals("em")) {
			user.email = data;
		} else if (tagName.equals("nsp")) {
			user.photoName = data;
		} else if (tagName.equals("nsc")) {
			user.covName = data;
		} else if (tagName.equals("fce")) {
			user.fce = data;
		} else if (tagName.equals("url")) {
			user.url = data;
		} else if (tagName.equals("des")) {
			// Each des element adds one entry with its whole text.
			list_des.add(data);
		} else if (tagName.equals("ver")) {
			user.ver = data;
		} else if (Tools.stringEquals(tagName, "mo")) {
			user.mo = data;
		} else if (tagName.equals("tps")) {
			user.topColor = data;
		}
		// Without this push, the following endElement would pop the parent element's name instead.
		tagStack.push(tagName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
		// list_des is created only at the first des element, so des_list is null when the response
		// has none.
		user.des_list = list_des;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		user = dataCreator.newUserInstance();
		setData(user);
		tagStack = new Stack<String>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagStack.push(localName);
		if (localName.equals("nsp")) {
			user.photoIp = attributes.getValue("ip");
		} else if (localName.equals("nsc")) {
			user.covIp = attributes.getValue("ip");
		} else if (localName.equals("upd")) {
			// The flag is set by the element's presence alone; handleText has no upd branch, so
			// any text is not read.
			user.has_upd = true;
		} else if (localName.equals("des")) {
			// Created once and kept across des elements so that all of them collect into one list.
			if (list_des == null)
				list_des = new ArrayList<String>();
		}
	}
}
