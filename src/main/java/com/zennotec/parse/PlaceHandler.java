/*
 * Parses a place response into the PlaceData that startDocument creates: top-level counters and
 * the place itself, plus one UserLeader per v element. Each v opens a new UserLeader with its own
 * User, child elements fill the user or the leader, and closing v appends the leader to
 * data.users. startElement pushes each name before anything else and endElement pops it, so
 * handleText always reads its own element on top.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.User;
import com.zennotec.model.UserLeader;
import com.zennotec.parse.pojo.PlaceData;
import com.zennotec.utils.Base64Coder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlaceHandler extends BaseHandler {

	PlaceData data;
	Stack<String> tagStack;
	private UserLeader leader;
	/**
	 * User inside the current leader; null until the first v opens, so uid, ns, ni and wzc are
	 * expected inside a v.
	 */
	User u;

	public PlaceHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String value) throws SAXException {
		String tag;
		tag = tagStack.pop();
		if(tag != null){
			// The element name serves as the log tag.
			Log.i(tag, value);
			if (tag.equals("k1")) {
				data.k1 = Integer.valueOf(value);
				
			} else if (tag.equals("l1")) {
				data.l1 = Integer.valueOf(value);
				
			} else if(tag.equals("pv")){
				data.pv = Integer.valueOf(value);
				
			}else if(tag.equals("mo")){
				data.place.mo = value;
				
			}else if(tag.equals("wx")){
				data.wx = value;
				
			}else if(tag.equals("uid")){
				u.uid = value;
				
			}else if(tag.equals("ns")){
				u.ns = value;
				
			}else if(tag.equals("ti")){
				leader.ti = value;
				
			}else if(tag.equals("ni")){
				u.username = Base64Coder.decodeString(value);
				
			}else if(tag.equals("wzc")){
				u.wzc = value;
				
			}else if(tag.equals("wz")){
				data.place.place_name = Base64Coder.decodeString(value);
				
			}
			tagStack.push(tag);
		}
		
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
		if (localName.equals("v")) {
			data.users.add(leader);
		}
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		tagStack = new Stack<String>();
		data = dataCreator.newPlaceData();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Pushing before the branches keeps the stack balanced even when the wz branch returns
		// early.
		tagStack.push(localName);
		if(localName.equals("v")){
			leader = new UserLeader();
			u = new User();
			leader.user = u;
		}else if(localName.equals("ns")){
			u.ip =  attributes.getValue("ip");
		}else if(localName.equals("wz") ){
			// A literal null in j or w skips all place attributes, leaving earlier values in
			// data.place.
			if(attributes.getValue("j").equals("null") || attributes.getValue("w").equals("null")){
				return;
			}
			data.place.j = attributes.getValue("j");
			data.place.w = attributes.getValue("w");
			data.place.t = attributes.getValue("t");
			data.place.i = attributes.getValue("i");
			data.place.id = attributes.getValue("id");
			data.place.b = attributes.getValue("b");
		}
		
	}
}
