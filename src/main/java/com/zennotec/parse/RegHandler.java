/*
 * Builds a new User from SAX events and keeps a stack of open element names, so text goes to the
 * field of the innermost open element. startDocument creates the User and the stack, startElement
 * pushes a name, endElement pops one, and endDocument drops the stack. Text in "ni" is
 * Base64-decoded and text in "sex" is parsed as a number.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.User;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.Tools;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegHandler extends BaseHandler {
	private final String TAG = RegHandler.class.getSimpleName();
	private Stack<String> tagStack;
	private User user;

	public RegHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String data) throws SAXException {
		// Popping and then pushing the name back acts as a peek; text that arrives with no element
		// open would throw EmptyStackException.
		String tagName = tagStack.pop();
		Log.d(TAG, "tagName:" + tagName + " ==>" + data);
		if (tagName.equals("ni")) {
			user.username = Base64Coder.decodeString(data);
		} else if (tagName.equals("uid")) {
			user.uid = data;
		} else if (tagName.equals("bi")) {
			user.birthday = data;
		} else if (tagName.equals("sex")) {
			// Empty text gives 2; any other non-numeric text makes parseInt throw
			// NumberFormatException.
			user.gender = Tools.isEmpty(data) ? 2 : Integer.parseInt(data);
		} else if (tagName.equals("tps")) {
			user.topColor = data;
		} else if (tagName.equals("em")) {
			user.email = data;
		} else if (tagName.equals("mo")) {
			user.mo = data;
		}
		tagStack.push(tagName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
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
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	        throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagStack.push(localName);
	}

}
