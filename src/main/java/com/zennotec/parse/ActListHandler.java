/*
 * Parses a SAX XML feed of activities into an ActivityData, producing one Activity per v element.
 * A stack of open tag names tells handleText which element a text value belongs to, and for ni it
 * checks the parent to tell an activity's own name from an actor under v1. startDocument either
 * starts a new list or appends to the list the shared data already holds, depending on isFirst,
 * and endDocument stores the list back. startElement creates the per-element objects act,
 * user_icon and user_photo, and handleText fills them.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.Activity;
import com.zennotec.model.PhotoInfo;
import com.zennotec.model.User;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActListHandler extends BaseHandler {
	Stack<String>				tagStack;
	ActivityData				data;
	List<Activity>				activitys;
	Activity					act;
	User						for_actor_u;
	PhotoInfo					user_photo, user_icon;
	boolean						isFirst		= false;
	public ActListHandler(final Context context) {
		super(context);
	}

	/**
	 * Call this before parsing so that startDocument creates new data instead of appending to the
	 * earlier list; nothing in this class clears the flag, so every later parse on this handler
	 * also starts fresh.
	 */
	public void isFirst() {
		this.isFirst = true;
	}

	@Override
	protected void handleText(final String value) throws SAXException {
		// Pops the tag only to read it and pushes it back at the end, leaving the stack unchanged;
		// endElement does the real pop.
		final String tag = tagStack.pop();
		if (tag.equals("k1")) {
			data.setK1(value);
		} else if (tag.equals("l1")) {
			data.setL1(value);
		} else if (tag.equals("w")) {// 活动ID
			act.setAct_id(value);
		} else if (tag.equals("id")) {
			act.setPost_id(value);
		} else if (tag.equals("i")) {// 活动类型
			// Integer.parseInt throws on empty or non-numeric text here, while exp below skips
			// empty text.
			act.setAct_type(Integer.parseInt(value));
		} else if (tag.equals("uid")) {
			act.setUid(value);
		} else if (tag.equals("ni")) {// 名字
			if (!Tools.isEmpty(value)) {
				// Pops the parent briefly to see which element holds this ni, then restores it.
				final String parent = tagStack.pop();
				if (parent.equals("v")) {
					act.setNi(Base64Coder.decodeString(value));
				} else if (parent.equals("v1")) {
					// A new User is made for each v1 name, so the last one read before v closes is
					// the one attached.
					for_actor_u = new User();
					for_actor_u.username = Base64Coder.decodeString(value);
				}
				tagStack.push(parent);
			}
		} else if (tag.equals("ns")) {// 用户头像
			user_icon.ns = value;
		} else if (tag.equals("to")) {// 活动的title
			Log.i("activity",
					"解码前：" + value + "");
			Log.i("activity",
					"解码后：" + Base64Coder.decodeString(value) + "");
			act.setTitle(Base64Coder.decodeString(value));
		} else if (tag.equals("z")) {// 内容，content
			act.setContent(Base64Coder.decodeString(value));
		} else if (tag.equals("ti")) {// 时间
			act.setCreate_time(value);
		} else if (tag.equals("ns1")) {// 照片路径
			user_photo.ns = value;
		} else if (tag.equals("wz")) {// 地址
			act.setAddr_name(value);
		} else if (tag.equals("exp")) {
			if (!Tools.isEmpty(value)) {
				act.setEmotion_type(Integer.parseInt(value));
			}
		}
		tagStack.push(tag);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		data.setActivitys(activitys);
		// Drops the stack, so a later parse has to begin with startDocument again.
		tagStack = null;
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String name) throws SAXException {
		super.endElement(uri, localName, name);
		tagStack.pop();
		// Closing v attaches whatever actor, icon and photo objects were created last, because
		// these fields are replaced only when a new v1, ns or ns1 arrives.
		if (localName.equals("v")) {
			act.setFor_actor_u(for_actor_u);
			act.setUser_icon(user_icon);
			act.setUser_photo(user_photo);
			activitys.add(act);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// When isFirst is not set, the list from the existing data is reused and new activities
		// are appended to it.
		if (isFirst) {
			data = dataCreator.newActivityData();
			activitys = new ArrayList<Activity>();
		} else {
			data = dataCreator.getActivityData();
			activitys = data.getActivitys();
		}

		setData(data);
		tagStack = new Stack<String>();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String name, final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagStack.push(localName);
		// Each v starts a new Activity; ns and ns1 create PhotoInfo objects whose ip comes from
		// the attribute and whose ns is filled in later from the element text.
		if (localName.equals("v")) {
			act = new Activity();
		} else if (localName.equals("ns")) {// 用户头像
			user_icon = new PhotoInfo();
			user_icon.ip = attributes.getValue("ip");
			Log.i(TAG, "ns.ip=" + attributes.getValue("ip"));
		} else if (localName.equals("ns1")) {// 照片路径
			user_photo = new PhotoInfo();
			user_photo.ip = attributes.getValue("ip");
			Log.i(TAG, "ns1.ip=" + attributes.getValue("ip"));
		} else if (localName.equals("wz")) {// 地址
			Log.i(TAG, "wz.j=" + attributes.getValue("j"));
			Log.i(TAG, "wz.w=" + attributes.getValue("w"));
		}
	}
}
