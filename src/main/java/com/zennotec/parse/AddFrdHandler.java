/*
 * Parses a SAX XML reply into one Friend object, which dataCreator creates at startDocument.
 * Element names are kept on a stack so handleText knows which element its text belongs to. For fs
 * the parent is checked, so only an fs inside c sets the state. endElement pops each tag, and
 * endDocument discards the stack.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.Friend;
import com.zennotec.utils.Base64Coder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddFrdHandler extends BaseHandler {
	private Friend							friend;
	private Stack<String>				tagStack;

	public AddFrdHandler(final Context context) {
		super(context);
	}

	@Override
	protected void handleText(final String value) throws SAXException {
		// Reads the current tag and pushes it back at the end, so endElement can still pop it.
		final String preTag = tagStack.pop();
		Log.i("parser", "tagName:" + preTag + " = " + value);
		if (preTag != null) {
			if (preTag.equals("uid")) {
				friend.uid = value;
			} else if (preTag.equals("ni")) {
				// ni text arrives Base64-encoded and is stored decoded; the other values are
				// stored as they arrive.
				friend.ni = Base64Coder.decodeString(value);
			} else if (preTag.equals("fc")) {
				// fc and fs go through Integer.parseInt, which throws on empty or non-numeric
				// text.
				friend.fc = Integer.parseInt(value);
			} else if (preTag.equals("fs")) {
				// Pops the parent briefly to check that this fs sits inside c, then restores it.
				final String parent = tagStack.pop();
				if (parent.equals("c")) {
					friend.state = Integer.parseInt(value);
				}
				tagStack.push(parent);
			} else if (preTag.equals("ns")) {
				friend.photoName = value;
			} else if (preTag.equals("cv")) {
				friend.covName = value;
			}else if(preTag.equals("tps")){
				friend.topColor = value;
			}
			tagStack.push(preTag);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String name) throws SAXException {
		super.endElement(uri, localName, name);
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		friend = dataCreator.newFriend();
		setData(friend);
		tagStack = new Stack<String>();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String name, final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagStack.push(localName);
		// The server address comes from the ip attribute, while the name comes from the element
		// text in handleText.
		if (localName.equals("ns")) {
			friend.photoIp = attributes.getValue("ip");
		} else if (localName.equals("cv")) {
			friend.coverIp = attributes.getValue("ip");
		}
	}
}
