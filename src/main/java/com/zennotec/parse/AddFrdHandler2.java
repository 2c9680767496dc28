/*
 * Turns a SAX reply into one Friend whose Response holds moments, with their users, emotions and
 * comments, plus a friend-request message and an activity-popup message. startDocument creates the
 * Friend and Response and hands the Friend to setData. startElement pushes each tag and allocates
 * the object that an opening v, v1, v2, v3, v4 or v5 stands for. handleText writes text into the
 * object of the innermost open container. endElement files a finished user, emotion or comment
 * into the current moment, and a finished moment into the response. The current* fields and
 * tagStack are shared by these callbacks, so the order of SAX events decides where each value
 * lands.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.AmbientMessage;
import com.zennotec.model.Comment;
import com.zennotec.model.Emotion;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.Friend;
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

/**
 * Fills a Friend and its Response from the reply. A stack of open tag names sends each element's
 * text by its own tag and, where names repeat, by its parent tag.
 */
public class AddFrdHandler2 extends BaseHandler {
	private Friend friend;
	/**
	 * Names of the open elements, innermost on top. startElement pushes and endElement pops; every
	 * other place that reads a parent pops it and pushes it back, so the depth stays matched.
	 */
	Stack<String> tagStack;
	/**
	 * The same Response object as friend.res, kept for short access.
	 */
	Response res;
	/**
	 * Moment opened by the latest v. Tags such as w, ci, md, to, ctp and pc write to it whatever
	 * their parent, so a v must have started earlier in the document.
	 */
	Moment currentMoment;
	/**
	 * User opened by the latest v1, added to currentMoment.users when that v1 closes.
	 */
	User currentUser;
	/**
	 * Comment opened by the latest v3, with its own user and place ready for its children.
	 */
	Comment currentComment;
	/**
	 * Emotion opened by the latest v2, with a fresh User for its ns, uid, ni and fs children.
	 */
	Emotion currentEmotion;

	public AddFrdHandler2(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String valueString) throws SAXException {
		// Pops the element and then its parent, so at least two tags must be open. The parent goes
		// back at once and the element at the end, which leaves the stack as it was.
		if (valueString != null) {
			String tagString = tagStack.pop();
			String tem = valueString;
			String fatherTagString = tagStack.pop();
			// Children of c describe the friend itself. Names such as uid, ni and ns repeat
			// elsewhere, so this parent test keeps them apart. For example, ns under c sets
			// photoName here, and the later ns branch then finds no v-parent and writes nothing.
			if (fatherTagString.equals("c")) {
				if (tagString.equals("uid")) {
					this.friend.uid = tem;
				} else if (tagString.equals("ni")) {
					this.friend.ni = Base64Coder.decodeString(tem);
				} else if (tagString.equals("fc")) {
					// fc and fs go through Integer.parseInt, so a non-numeric value throws
					// NumberFormatException out of the handler.
					this.friend.fc = Integer.parseInt(tem);
				} else if (tagString.equals("fs")) {
					this.friend.state = Integer.parseInt(tem);
				} else if (tagString.equals("ns")) {
					this.friend.photoName = tem;
				} else if (tagString.equals("cv")) {
					this.friend.covName = tem;
				}else if(tagString.equals("tps")){
					this.friend.topColor = tem;
				}

			}
			// Restores the parent before the chain below, which pops it again for tags whose
			// meaning depends on it.
			tagStack.push(fatherTagString);

			// k1 and l1 fill the Response at any depth.
			if (tagString.equals("k1")) {
				res.k1 = Integer.valueOf(valueString);
			} else if (tagString.equals("l1")) {
				res.l1 = Integer.valueOf(valueString);
			} else if (tagString.equals("ns")) {
				// The ns text is the file name. Its ip attribute was stored by startElement on the
				// same object, so both parts end up together.
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")) {
					this.currentMoment.user.ns = valueString;
				} else if (fatherTagString.equals("v1")) {
					this.currentUser.ns = valueString;
				} else if (fatherTagString.equals("v2")) {
					this.currentEmotion.user.ns = valueString;
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.user.ns = valueString;
				} else if (fatherTagString.equals("v4")) {
					this.res.friendRequest.ns = valueString;
				} else if (fatherTagString.equals("v5")) {
					this.res.activityPopup.ns = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("w")) {
				this.currentMoment.id = valueString;
			} else if (tagString.equals("ci")) {
				this.currentMoment.ci = Integer.valueOf(valueString);
			} else if (tagString.equals("fs")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v1")) {
					if (this.currentUser != null) {
						// "3" gives isFriend false, and any other value such as "1" gives true.
						this.currentUser.isFriend = !Tools.stringEquals(valueString, "3");
					}
				} else if (fatherTagString.equals("v2")) {
					// Same rule for the user behind an emotion: "3" means not a friend.
					this.currentEmotion.user.isFriend = !"3".equals(valueString);
				} else if (fatherTagString.equals("c")) {
					// Under c the state is stored a second time, with the value the c block above
					// already set.
					this.friend.state = Integer.parseInt(valueString);
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("i")) {
				// the "i" element carries nothing to store
			} else if (tagString.equals("uid")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")) {
					// A moment's owner id goes both to the moment and to its embedded user;
					// emotions and comments below do the same.
					this.currentMoment.uid = valueString;
					this.currentMoment.user.uid = valueString;
				} else if (fatherTagString.equals("v1")) {
					this.currentUser.uid = valueString;
				} else if (fatherTagString.equals("v2")) {
					this.currentEmotion.user_id = valueString;
					this.currentEmotion.user.uid = valueString;
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.user_id = valueString;
					this.currentComment.user.uid = valueString;
				} else if (fatherTagString.equals("v4")) {
					this.res.friendRequest.uid = valueString;
				} else if (fatherTagString.equals("v5")) {
					this.res.activityPopup.uid = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("wz")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")) {
					// The place name arrives Base64-encoded. The wz attributes were already copied
					// onto the same Place in startElement.
					this.currentMoment.place.place_name = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.place.place_name = Base64Coder.decodeString(valueString);
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("md")) {
				this.currentMoment.md = valueString;
			} else if (tagString.equals("to")) {
				this.currentMoment.headline = Base64Coder.decodeString(valueString);
				Log.e("tag2", "m.headline = " + this.currentMoment.headline);
			} else if (tagString.equals("z")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")) {
					this.currentMoment.subheadline = Base64Coder.decodeString(valueString);
					Log.e("tag2", "m.subheadline = " + this.currentMoment.subheadline);
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.body = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v4")) {
					this.res.friendRequest.z = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v5")) {
					this.res.activityPopup.z = Base64Coder.decodeString(valueString);
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("ti")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")){
					this.currentMoment.ti = valueString;
					// The raw string stays in ti, and TimeUtil.parse2 turns it into
					// createdDateTime. Under v2 a ti is read but dropped.
					this.currentMoment.createdDateTime = TimeUtil.parse2(currentMoment.ti);
				} 
				else if (fatherTagString.equals("v2")) {
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.created_time = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("tic")) {
				this.currentMoment.tic = valueString;
			} else if (tagString.equals("at")) {
				this.currentMoment.at = valueString;
			} else if (tagString.equals("num")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v4")) {
					this.res.friendRequest.num = valueString;
				} else if (fatherTagString.equals("v5")) {
					this.res.activityPopup.num = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("ns2")) {
				// Creates the photo if startElement has not, so the file name has a PhotoInfo to
				// land on.
				if (this.currentMoment.photo == null) {
					this.currentMoment.photo = new Moment.Photo();
					this.currentMoment.photo.photo = new PhotoInfo();
				}
				this.currentMoment.photo.photo.ns = valueString;
			} else if (tagString.equals("url")) {
				// url and icon share one ItunesMusic, created by whichever of them comes first.
				if (this.currentMoment.itunesMusic == null) {
					this.currentMoment.itunesMusic = new ItunesMusic();
				}
				this.currentMoment.itunesMusic.previewUrl = valueString;
			} else if (tagString.equals("icon")) {
				if (this.currentMoment.itunesMusic == null) {
					this.currentMoment.itunesMusic = new ItunesMusic();
				}
				this.currentMoment.itunesMusic.thumbnailUrl = valueString;
			} else if (tagString.equals("wt")) {
				this.currentMoment.wt = valueString;
			} else if(tagString.equals("pc")){
				// pc is stored as text before the parse. So a non-numeric value such as "12a"
				// keeps pc but leaves seenItsTotal unchanged, and the exception is only printed.
				try {
					this.currentMoment.pc = valueString;
					this.currentMoment.seenItsTotal = Integer.valueOf(valueString);
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				}
			} else if (tagString.equals("csub")) {
				if (valueString == null) {
					return;
				}
				// csub keeps the raw number and, for 1 to 5, also a category name. For example, 3
				// gives "movie_theater", while 7 keeps csub 7 and leaves categoryName untouched.
				currentMoment.foursquarePlace.csub = Integer.valueOf(valueString);
				int param = Integer.valueOf(valueString);
				switch (param) {
				case 1:
					currentMoment.foursquarePlace.categoryName = "cafe";
					break;
				case 2:
					currentMoment.foursquarePlace.categoryName = "Food";
					break;
				case 3:
					currentMoment.foursquarePlace.categoryName = "movie_theater";
					break;
				case 4:
					currentMoment.foursquarePlace.categoryName = "restaurant";
					break;
				case 5:
					currentMoment.foursquarePlace.categoryName = "shopping_mall";
					break;
				default:
					break;
				}
			} else if (tagString.equals("ctp")) {
				this.currentMoment.ctp = valueString;

				// Examples: ctp 8 gives type 0 with ambient subtype 6, and ctp 11 gives type 0
				// with subtype 4. ctp 1 and 14 both give type 3. Values above 14 keep the ctp
				// string but leave type as it was. The ambient object exists from the start of v,
				// so subtype can be written directly.
				int param = Integer.valueOf(valueString);

				// map the server content type to the moment type and ambient subtype
				switch (param) {
				case 1:
					this.currentMoment.type = 3;
					break;
				case 2:
					this.currentMoment.type = 2;
					break;
				case 3:
					this.currentMoment.type = 4;
					break;
				case 4:
					this.currentMoment.type = 1;
					break;
				case 5:
					this.currentMoment.type = 5;
					break;
				case 6:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 1;
					break;
				case 7:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 2;
					break;
				case 8:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 6;
					break;
				case 9:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 5;
					break;
				case 10:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 3;
					break;
				case 11:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 4;
					break;
				case 12:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 8;
					break;
				case 13:
					this.currentMoment.type = 0;
					this.currentMoment.ambient.subtype = 7;
					break;
				case 14:
					this.currentMoment.type = 3;
					break;
				default:
					break;
				}

			} else if (tagString.equals("mo")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v1")) {
					// mo is read only for entries of the user list; under any other parent it is
					// ignored.
					this.currentUser.mo = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("w2")) {
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v2")) {
					this.currentEmotion.id = valueString;
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.id = valueString;
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("ni")) {
				// Names arrive Base64-encoded and are decoded into whichever object the parent
				// stands for. Under c the friend block above has already stored it.
				fatherTagString = tagStack.pop();
				if (fatherTagString.equals("v")) {
					this.currentMoment.user.username = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v5")) {
					this.res.activityPopup.ni = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v4")) {
					this.res.friendRequest.ni = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v3")) {
					this.currentComment.user.username = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v2")) {
					this.currentEmotion.user.username = Base64Coder.decodeString(valueString);
				} else if (fatherTagString.equals("v1")) {
					this.currentUser.username = Base64Coder.decodeString(valueString);
				}
				tagStack.push(fatherTagString);
			} else if (tagString.equals("exp")) {
				// A non-numeric value sets currentEmotion.emotion_type, when an emotion exists, to -1
				// whichever parent was open.
				try {
					// The parent is popped inside the try, so the catch pushes it back too.
					// Without that, the stack would lose one entry and every later parent lookup
					// would read the wrong tag.
					fatherTagString = tagStack.pop();
					if (fatherTagString.equals("v")) {
						// Under v the number is the moment's own emotion type; under v2 it is the
						// type of that emotion.
						this.currentMoment.currentEmotionType = Integer.valueOf(valueString);
					} else if (fatherTagString.equals("v2")) {
						this.currentEmotion.emotion_type = Integer.valueOf(valueString);
					}
					tagStack.push(fatherTagString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					tagStack.push(fatherTagString);
					if (this.currentEmotion != null) {
						this.currentEmotion.emotion_type = -1;
					}
				}
			}else if(tagString.equals("tps")){
				// Under c, tps has already set friend.topColor above; this line also copies it
				// into the Response at any depth.
				this.res.tps = valueString;
			} 
			
			// Puts the element back so that endElement pops the right tag.
			tagStack.push(tagString);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Drops the stack; the next startDocument makes a new one.
		tagStack = null;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Each finished container joins its owner when it closes. A moment goes to res.moments; a
		// user, emotion or comment goes to a list of the moment open around it. v4 and v5 need no
		// step here because startElement stores them straight on the Response.
		if (localName.equals("v")) {
			this.res.moments.add(this.currentMoment);
		} else if (localName.equals("v1")) {
			this.currentMoment.users.add(this.currentUser);
		} else if (localName.equals("v2")) {
			this.currentMoment.emotions.add(this.currentEmotion);
		} else if (localName.equals("v3")) {
			this.currentMoment.comments.add(this.currentComment);
		}
		// Pops after the checks, matching the push at the end of startElement.
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Fresh state for each document: a new stack, and a new Friend from dataCreator with an
		// empty Response that res points to.
		tagStack = new Stack<String>();
		friend = dataCreator.newFriend();
		friend.res = new Response();
		this.res = friend.res;
		setData(friend);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Attribute-only tags read their parent by popping it and pushing it back, before this
		// element's own name is pushed at the end.
		if (localName.equals("cv")) {
			String parent = tagStack.pop();
			if (parent.equals("c")) {
				friend.coverIp = attributes.getValue("ip");
			}
			tagStack.push(parent);
		} else if (localName.equals("v")) {
			// Every part a child element may write to is allocated here, so the user, emotion,
			// comment, place, ambient and Foursquare tags can fill it without null checks. The
			// ambient icon starts at 1.
			currentMoment = new Moment();
			currentMoment.users = new ArrayList<User>();
			currentMoment.ambient = new Moment.Ambient();
			currentMoment.ambient.icon = 1;
			currentMoment.user = new User();
			currentMoment.foursquarePlace = new FoursquarePlace();
			currentMoment.place = new Moment.Place();
			currentMoment.comments = new ArrayList<Comment>();
			currentMoment.emotions = new ArrayList<Emotion>();
		} else if (localName.equals("v1")) {
			currentUser = new User();
		} else if (localName.equals("ns")) {
			String parent = tagStack.pop();
			if (parent.equals("v")) {
				currentMoment.user.ip = attributes.getValue("ip");
			} else if (parent.equals("v1")) {
				currentUser.ip = attributes.getValue("ip");
			} else if (parent.equals("v2")) {
				this.currentEmotion.user.ip = attributes.getValue("ip");
			} else if (parent.equals("v3")) {
				currentComment.user.ip = attributes.getValue("ip");
			} else if (parent.equals("v4")) {
				this.res.friendRequest.ip = attributes.getValue("ip");
			} else if (parent.equals("v5")) {
				this.res.activityPopup.ip = attributes.getValue("ip");
			} else if (parent.equals("c")) {
				this.friend.photoIp = attributes.getValue("ip");
			}
			tagStack.push(parent);
		} else if (localName.equals("ns1")) {

		} else if (localName.equals("wz")) {
			try {
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					// The j, w, t, i, id and b attributes are copied as strings onto the moment's
					// place; a wz under v3 fills the comment's place instead.
					this.currentMoment.place.j = attributes.getValue("j");
					this.currentMoment.place.w = attributes.getValue("w");
					this.currentMoment.place.t = attributes.getValue("t");
					this.currentMoment.place.i = attributes.getValue("i");
					this.currentMoment.place.id = attributes.getValue("id");
					this.currentMoment.place.b = attributes.getValue("b");
				} else if (parent.equals("v3")) {
					currentComment.place.j = attributes.getValue("j");
					currentComment.place.w = attributes.getValue("w");
					currentComment.place.t = attributes.getValue("t");
					currentComment.place.i = attributes.getValue("i");
					currentComment.place.id = attributes.getValue("id");
					currentComment.place.b = attributes.getValue("b");
				}
				tagStack.push(parent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (localName.equals("ns2")) {
			if (this.currentMoment.photo == null) {
				this.currentMoment.photo = new Moment.Photo();
				this.currentMoment.photo.photo = new PhotoInfo();
			}
			this.currentMoment.photo.photo.ip = attributes.getValue("ip");
			try {
				// Height and width arrive as floats and are truncated, so h="120.7" gives
				// smallHeight 120. An unparsable value sets both to 50.
				float h = Float.valueOf(attributes.getValue("h"));
				float w = Float.valueOf(attributes.getValue("w"));
				this.currentMoment.photo.photo.smallHeight = (int) h;
				this.currentMoment.photo.photo.smallWidth = (int) w;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.currentMoment.photo.photo.smallHeight = 50;
				this.currentMoment.photo.photo.smallWidth = 50;
			}
		} else if (localName.equals("v2")) {
			this.currentEmotion = new Emotion();
			this.currentEmotion.user = new User();
		} else if (localName.equals("v3")) {
			currentComment = new Comment();
			currentComment.user = new User();
			currentComment.place = new Moment.Place();
		} else if (localName.equals("ns3")) {

		} else if (localName.equals("v4")) {
			// Friend-request and activity-popup messages live directly on the Response, so no
			// endElement step is needed to file them.
			this.res.friendRequest = new AmbientMessage();
		} else if (localName.equals("v5")) {
			this.res.activityPopup = new AmbientMessage();
		}
		tagStack.push(localName);
	}
}
