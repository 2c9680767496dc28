/*
 * Builds one CommentData from a SAX stream. startDocument creates the data with a fresh User,
 * registers it through setData and creates the tag stack. startElement pushes each local name and
 * takes the ns element's ip attribute, handleText routes text by the top tag, and endElement pops.
 * The stack exists only from startDocument to endDocument, so element events must come between
 * those two calls.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.User;
import com.zennotec.parse.pojo.CommentData;
import com.zennotec.utils.Base64Coder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses one comment into a single CommentData. Nested elements are tracked on a stack; an
 * element's text is handled as it closes, while its tag is on top.
 */
public class CommentsHandler extends BaseHandler {

	Stack<String> tagStack;
	CommentData data;
	public CommentsHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String s) throws SAXException {
		// Popping and then pushing the tag back at the end leaves the stack unchanged; the tag on
		// top picks the field, so text under z is Base64-decoded into the comment body.
		String tag = tagStack.pop();
		if (tag.equals("w2")) {
			data.cmt.id = s;
		} else if (tag.equals("z")) {
			data.cmt.body = Base64Coder.decodeString(s);
		} else if (tag.equals("ti")) {
			data.cmt.created_time = s;
		} else if (tag.equals("uid")) {
			data.cmt.user.uid = s;
		} else if (tag.equals("ni")) {
			data.cmt.user.username = Base64Coder.decodeString(s);
		} else if (tag.equals("ns")) {
			data.cmt.user.ns = s;
		} else if (tag.equals("exp")) {
			// Integer.valueOf throws NumberFormatException on empty or non-numeric exp text, and
			// it is not caught here.
			data.cmt.exp_type = Integer.valueOf(s);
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
		// Each pop matches the push in startElement, so the stack depth stays equal to the current
		// element nesting depth.
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		data = dataCreator.newCommentData();
		// The User is created before any element arrives, so uid, ni, ns and the ns ip attribute
		// always have an object to write into.
		data.cmt.user = new User();
		setData(data);
		tagStack = new Stack<String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("ns")) {
			data.cmt.user.ip = attributes.getValue("ip");
		}
		tagStack.push(localName);
	}
}
