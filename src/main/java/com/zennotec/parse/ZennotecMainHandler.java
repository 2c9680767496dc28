/*
 * Turns one XML response into a Response holding moments (v) with their users (v1), emotions (v2)
 * and comments (v3), plus a cover, friend-request (v4) and activity-popup (v5) messages and the
 * k1, l1 and tps values. startElement creates the object an element opens and pushes its name on
 * tagStack. characters reads the top name, and for tags used under several parents the name
 * beneath it, to choose the target field. endElement adds finished objects to their parent list
 * and pops, while the moment, user, emotion and comment fields carry the object being built
 * between callbacks.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.AmbientMessage;
import com.zennotec.model.Comment;
import com.zennotec.model.Cover;
import com.zennotec.model.Emotion;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.ItunesMusic;
import com.zennotec.model.Moment;
import com.zennotec.model.PhotoInfo;
import com.zennotec.model.Response;
import com.zennotec.model.User;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.TimeUtil;
import com.zennotec.utils.Tools;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ZennotecMainHandler extends BaseHandler {
	/**
	 * Cleared only when an element starts, so it gathers every characters call for the current
	 * element.
	 */
	private StringBuffer buffer = null;
	Moment moment;
	User user;
	Emotion emotion;
	Comment comment;
	Response res;
	Cover cover;
	/**
	 * Open element names with the innermost on top; every startElement pushes one and every
	 * endElement pops one.
	 */
	Stack<String> tagStack;

	public ZennotecMainHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may split one text node into several calls, and each call re-dispatches the
		// whole text so far. For example, chunks "12" then "3" set k1 first to 12 and then to 123.
		buffer.append(ch, start, length);
		String str = buffer.toString();
		if (str != null) {
			// Popping the current name exposes the parent for the branches that pop again; every
			// such pop is pushed back before the final push of tn.
			String tn = tagStack.pop();
			Log.d(ZennotecMainHandler.class.getSimpleName(), tn + ":" + str);
			if (tn.equals("k1")) {
				// Not guarded, so non-numeric k1 or l1 text throws NumberFormatException out of
				// characters.
				res.k1 = Integer.valueOf(str);
			} else if (tn.equals("l1")) {
				res.l1 = Integer.valueOf(str);
			} else if (tn.equals("cv")) {
				cover.ns = str;
			} else if (tn.equals("ctnum")) {
				cover.totalMoments = Integer.valueOf(str);
			} else if (tn.equals("cfnum")) {

			} else if (tn.equals("regtime")) {
				cover.regtime = str;
			} else if (tn.equals("ns")) {
				// The parent element decides whose photo name this is; any parent other than v to
				// v5 goes to cover.user, which is created here if needed.
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					moment.user.ns = str;
				} else if (tn1.equals("v1")) {
					user.ns = str;
				} else if (tn1.equals("v2")) {
					emotion.user.ns = str;
				} else if (tn1.equals("v3")) {
					comment.user.ns = str;
				} else if (tn1.equals("v4")) {
					res.friendRequest.ns = str;
				} else if (tn1.equals("v5")) {
					res.activityPopup.ns = str;
				} else {
					if (cover.user == null) {
						cover.user = new User();
					}
					cover.user.ns = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("w")) {
				moment.id = str;
			} else if (tn.equals("ci")) {
				moment.ci = Integer.valueOf(str);
			} else if (tn.equals("fs")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v1")) {
					if (user != null) {
						// Any fs value other than "3" marks the user as a friend, so "1" gives
						// true and "3" gives false.
						user.isFriend = !Tools.stringEquals(str, "3");
					}
				} else if (tn1.equals("v2")) {
					emotion.user.isFriend = !"3".equals(str);
				}
				tagStack.push(tn1);
			} else if (tn.equals("i")) {
			} else if (tn.equals("uid")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					// A uid is stored both on the owning object and on its User, and emotion and
					// comment follow the same pattern.
					moment.uid = str;
					moment.user.uid = str;
				} else if (tn1.equals("v1")) {
					user.uid = str;
				} else if (tn1.equals("v2")) {
					emotion.user_id = str;
					emotion.user.uid = str;
				} else if (tn1.equals("v3")) {
					comment.user_id = str;
					comment.user.uid = str;
				} else if (tn1.equals("v4")) {
					res.friendRequest.uid = str;
				} else if (tn1.equals("v5")) {
					res.activityPopup.uid = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("wz")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					moment.place.place_name = Base64Coder.decodeString(str);
				} else if (tn1.equals("v3")) {
					comment.place.place_name = Base64Coder.decodeString(str);
				}
				tagStack.push(tn1);
			} else if (tn.equals("md")) {
				moment.md = str;
			} else if (tn.equals("to")) {
				moment.headline = Base64Coder.decodeString(str);
				Log.e("tag2", "m.headline = " + moment.headline);
			} else if (tn.equals("z")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					moment.subheadline = Base64Coder.decodeString(str);
					Log.e("tag2", "m.subheadline = " + moment.subheadline);
				} else if (tn1.equals("v3")) {
					comment.body = Base64Coder.decodeString(str);
				} else if (tn1.equals("v4")) {
					res.friendRequest.z = Base64Coder.decodeString(str);
				} else if (tn1.equals("v5")) {
					res.activityPopup.z = Base64Coder.decodeString(str);
				}
				tagStack.push(tn1);
			} else if (tn.equals("ti")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					moment.ti = str;
					// Both the raw text and a value parsed by TimeUtil.parse2 are kept.
					moment.createdDateTime = TimeUtil.parse2(moment.ti);
				} else if (tn1.equals("v2")) {

				} else if (tn1.equals("v3")) {
					comment.created_time = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("tic")) {
				moment.tic = str;
			} else if (tn.equals("at")) {
				moment.at = str;
			} else if (tn.equals("num")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v4")) {
					res.friendRequest.num = str;
				} else if (tn1.equals("v5")) {
					res.activityPopup.num = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("ns2")) {
				// The photo may already exist from the ns2 start tag and is created here only if
				// it does not.
				if (moment.photo == null) {
					moment.photo = new Moment.Photo();
					moment.photo.photo = new PhotoInfo();
				}
				moment.photo.photo.ns = str;
			} else if (tn.equals("url")) {
				// url and icon both fill one ItunesMusic, created by whichever arrives first.
				if (moment.itunesMusic == null) {
					moment.itunesMusic = new ItunesMusic();
				}
				moment.itunesMusic.previewUrl = str;
			} else if (tn.equals("icon")) {
				if (moment.itunesMusic == null) {
					moment.itunesMusic = new ItunesMusic();
				}
				moment.itunesMusic.thumbnailUrl = str;
			} else if (tn.equals("wt")) {
				moment.wt = str;
			} else if (tn.equals("pc")) {
				try {
					// pc is stored before parsing, so non-numeric text keeps pc and leaves
					// seenItsTotal unchanged.
					moment.pc = str;
					moment.seenItsTotal = Integer.valueOf(str);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (tn.equals("csub")) {
				if (str == null) {
					return;
				}
				// Maps the code to a category name, for example "3" to movie_theater. Codes
				// outside 1 to 5 leave categoryName as it was, and non-numeric text throws out of
				// this method.
				moment.foursquarePlace.csub = Integer.valueOf(str);
				int csub = (Integer.valueOf(str));
				switch (csub) {
				case 1:
					moment.foursquarePlace.categoryName = "cafe";
					break;
				case 2:
					moment.foursquarePlace.categoryName = "Food";
					break;
				case 3:
					moment.foursquarePlace.categoryName = "movie_theater";
					break;
				case 4:
					moment.foursquarePlace.categoryName = "restaurant";
					break;
				case 5:
					moment.foursquarePlace.categoryName = "shopping_mall";
					break;
				}
			} else if (tn.equals("ctp")) {
				moment.ctp = str;
				// Codes 6 to 13 all give type 0 and select an ambient subtype instead; for example
				// "8" gives type 0 with subtype 6. Code 14 gives type 3 like code 1, and any other
				// code leaves type unchanged.
				int ctp = (Integer.valueOf(str));
				switch (ctp) {
				case 1:
					moment.type = 3;
					break;
				case 2:
					moment.type = 2;
					break;
				case 3:
					moment.type = 4;
					break;
				case 4:
					moment.type = 1;
					break;
				case 5:
					moment.type = 5;
					break;
				case 6:
					moment.type = 0;
					moment.ambient.subtype = 1;
					break;
				case 7:
					moment.type = 0;
					moment.ambient.subtype = 2;
					break;
				case 8:
					moment.type = 0;
					moment.ambient.subtype = 6;
					break;
				case 9:
					moment.type = 0;
					moment.ambient.subtype = 5;
					break;
				case 10:
					moment.type = 0;
					moment.ambient.subtype = 3;
					break;
				case 11:
					moment.type = 0;
					moment.ambient.subtype = 4;
					break;
				case 12:
					moment.type = 0;
					moment.ambient.subtype = 8;
					break;
				case 13:
					moment.type = 0;
					moment.ambient.subtype = 7;
					break;
				case 14:
					moment.type = 3;
					break;
				}
			} else if (tn.equals("mo")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v1")) {
					user.mo = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("w2")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v2")) {
					emotion.id = str;
				} else if (tn1.equals("v3")) {
					comment.id = str;
				}
				tagStack.push(tn1);
			} else if (tn.equals("ni")) {
				String tn1 = tagStack.pop();
				if (tn1.equals("v")) {
					moment.user.username = Base64Coder.decodeString(str);
				} else if (tn1.equals("v5")) {
					res.activityPopup.ni = Base64Coder.decodeString(str);
				} else if (tn1.equals("v4")) {
					res.friendRequest.ni = Base64Coder.decodeString(str);
				} else if (tn1.equals("v3")) {
					comment.user.username = Base64Coder.decodeString(str);
				} else if (tn1.equals("v2")) {
					emotion.user.username = Base64Coder.decodeString(str);
				} else if (tn1.equals("v1")) {
					user.username = Base64Coder.decodeString(str);
				} else {
					// Any parent other than v to v5 is treated as the cover's user, which only the
					// ns handling creates.
					cover.user.username = Base64Coder.decodeString(str);
				}
				tagStack.push(tn1);
			} else if (tn.equals("exp")) {
				String tn1 = tagStack.pop();
				try {
					if (tn1.equals("v")) {
						moment.currentEmotionType = (Integer.valueOf(str));
					} else if (tn1.equals("v2")) {
						emotion.emotion_type = (Integer.valueOf(str));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// For an emotion, bad text becomes -1; for a moment, currentEmotionType keeps
					// its previous value.
					if (tn1.equals("v2")) {
						emotion.emotion_type = -1;
					}
				}
				tagStack.push(tn1);
			} else if (tn.equals("tps")) {
				res.tps = str;
			}
			tagStack.push(tn);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// v1, v2 and v3 are added to whichever moment is current when they end, so they belong
		// inside a v; a moment joins res.moments only at its own end.
		if (localName.equals("v")) {
			res.moments.add(moment);
		} else if (localName.equals("v1")) {
			moment.users.add(user);
		} else if (localName.equals("v2")) {
			moment.emotions.add(emotion);
		} else if (localName.equals("v3")) {
			moment.comments.add(comment);
		}
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// State is fresh for each document; the Cover is attached to the Response at once, so
		// cover fields filled later appear in the result.
		buffer = new StringBuffer();
		tagStack = new Stack<String>();
		res = dataCreator.newResponse();
		setData(res);
		cover = new Cover();
		res.cover = cover;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Clearing at the start, rather than at the end, means text read after an end tag is
		// appended to the previous element's text.
		buffer.delete(0, buffer.length());
		if (localName.equals("cv")) {
			cover.ip = attributes.getValue("ip");
		} else if (localName.equals("v")) { // tb - moments
			// Every nested object and list that child elements write into is created up front, so
			// the handlers for v1, v2, v3, wz and csub can assume they exist; photo and
			// itunesMusic are created later, when needed.
			moment = new Moment();
			moment.users = new ArrayList<User>();
			moment.ambient = new Moment.Ambient();
			moment.ambient.icon = 1;
			moment.user = new User();
			moment.foursquarePlace = new FoursquarePlace();
			moment.place = new Moment.Place();
			moment.comments = new ArrayList<Comment>();
			moment.emotions = new ArrayList<Emotion>();
		} else if (localName.equals("v1")) {
			user = new User();
		} else if (localName.equals("ns")) { // 多处用
			// The top is still the parent here, because this element's own name is pushed only at
			// the end of the method.
			String tn = tagStack.pop();
			if (tn.equals("v")) {
				moment.user.ip = attributes.getValue("ip");
			} else if (tn.equals("v1")) {
				user.ip = attributes.getValue("ip");
			} else if (tn.equals("v2")) {
				emotion.user.ip = attributes.getValue("ip");
			} else if (tn.equals("v3")) {
				comment.user.ip = attributes.getValue("ip");
			} else if (tn.equals("v4")) {
				res.friendRequest.ip = attributes.getValue("ip");
			} else if (tn.equals("v5")) {
				res.activityPopup.ip = attributes.getValue("ip");
			} else {
				if (cover.user == null) {
					cover.user = new User();
				}
				cover.user.ip = attributes.getValue("ip");
				// The cover user gets a fixed created_at value.
				cover.user.created_at = "2010-06-28T12:22:22Z";
			}
			tagStack.push(tn);
		} else if (localName.equals("ns1")) {
		} else if (localName.equals("wz")) {
			try {
				String tn = tagStack.pop();
				// Only a moment or comment parent takes the six place attributes; wz under any
				// other parent is ignored.
				if (tn.equals("v")) {
					moment.place.j = attributes.getValue("j");
					moment.place.w = attributes.getValue("w");
					moment.place.t = attributes.getValue("t");
					moment.place.i = attributes.getValue("i");
					moment.place.id = attributes.getValue("id");
					moment.place.b = attributes.getValue("b");
				} else if (tn.equals("v3")) {
					comment.place.j = attributes.getValue("j");
					comment.place.w = attributes.getValue("w");
					comment.place.t = attributes.getValue("t");
					comment.place.i = attributes.getValue("i");
					comment.place.id = attributes.getValue("id");
					comment.place.b = attributes.getValue("b");
				}
				tagStack.push(tn);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (localName.equals("ns2")) {
			if (moment.photo == null) {
				moment.photo = new Moment.Photo();
				moment.photo.photo = new PhotoInfo();
			}
			moment.photo.photo.ip = attributes.getValue("ip");
			// The values are parsed as floats and truncated, so "120.7" gives 120. A missing
			// attribute gives 50, and an unparsable one sets both sizes to 50 even if the other
			// parsed.
			try {
				String tmpH = attributes.getValue("h");
				if(tmpH != null){
					float hh = (Float.valueOf(tmpH));
					moment.photo.photo.smallHeight = (int) hh;
				}else{
					moment.photo.photo.smallHeight = 50;
				}
				
				String tmpW = attributes.getValue("w");
				if(tmpW != null){
					float ww = (Float.valueOf(attributes.getValue("w")));
					moment.photo.photo.smallWidth = (int) ww;
				}else{
					moment.photo.photo.smallWidth = 50;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				moment.photo.photo.smallHeight = 50;
				moment.photo.photo.smallWidth = 50;
			}
		} else if (localName.equals("v2")) {
			// Each new emotion or comment gets its own User, and a comment its own Place, so later
			// uid, ns, ni and wz text has a target.
			emotion = new Emotion();
			emotion.user = new User();
		} else if (localName.equals("v3")) {
			comment = new Comment();
			comment.user = new User();
			comment.place = new Moment.Place();
		} else if (localName.equals("ns3") // 这些会在startElement里放tagStack
				|| localName.equals("v4") || localName.equals("v5")) {
			// For ns3 only the name is pushed; each v4 or v5 replaces the Response's message
			// object, so a later one overwrites an earlier one.
			if (localName.equals("v4")) {
				res.friendRequest = new AmbientMessage();
			} else if (localName.equals("v5")) {
				res.activityPopup = new AmbientMessage();
			}
		}
		// Pushed for every element, including those no branch handles, so endElement always has a
		// matching name to pop.
		tagStack.push(localName);
	}
}
