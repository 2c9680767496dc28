/*
 * Fills a GetSeenItsData from a SAX stream. Each v1 element yields a User that is appended to
 * data.users when it closes, and l1 text sets seenItTotal. Tags are pushed in startElement and
 * popped in endElement; handleText reads the top tag by pop-and-push to choose the field. The
 * stack exists only between startDocument and endDocument.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Emotion;
import com.zennotec.model.User;
import com.zennotec.parse.pojo.GetSeenItsData;
import com.zennotec.utils.Base64Coder;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSeenItsHandler extends BaseHandler  {

	public  GetSeenItsData data;
	public  List<User> users;
	User u;
	Stack<String> tagStack;
	Emotion e;

	public GetSeenItsHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String s) throws SAXException {
		// Returning before the pop keeps the stack balanced when there is no text.
		if (s == null)
			return;
		String tag = tagStack.pop();
		if (tag.equals("uid")) {
			u.uid = s;
		} else if (tag.equals("ns")) {
			u.ns = s;
		} else if (tag.equals("l1")) {
			data.seenItTotal = Integer.parseInt(s);
		} else if (tag.equals("fs")){
			// Any fs value other than the string 3 marks the user as a friend, including empty
			// text.
			u.isFriend = !"3".equals(s);
		} else if (tag.equals("ni")) {
			u.username = Base64Coder.decodeString(s);
		} else if (tag.equals("exp")) {
			// exp is written to the Emotion created with the current user; empty or non-numeric
			// text becomes -1 instead of failing the parse.
			try {
				if (s == null || s.equals("")) {
					e.emotion_type = -1;
				} else {
					e.emotion_type = Integer.valueOf(s);
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				e.emotion_type = -1;
			}
		}
		tagStack.push(tag);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v1")) {
			users.add(u);
		}
		tagStack.pop();
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		tagStack = new Stack<String>();
		data = dataCreator.newGetSeenItsData();
		// users refers to data.users, so the appends in endElement land in the data passed to
		// setData.
		users = data.users;
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri,localName, qName, attributes);
		if (localName.equals("v1")) {
			u = new User();
			e = new Emotion();
		} else if (localName.equals("ns")) {
			u.ip = attributes.getValue("ip");
		}
		tagStack.push(localName);
	}
}
