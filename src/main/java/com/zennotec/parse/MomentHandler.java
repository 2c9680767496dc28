/*
 * Builds one Moment from an XML response through SAX callbacks, filling the MomentBaseData that
 * startDocument creates and registers with setData. startElement pushes each element name onto
 * tagStack and endElement pops it, so handleText sees its own element on top and the owner just
 * below it: v is the moment, v1 a user, v2 an emotion and v3 a comment. Opening v1, v2 or v3
 * creates a fresh object, child elements fill it, and closing it appends it to the moment's users,
 * emotions or comments list.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.Comment;
import com.zennotec.model.Emotion;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.ItunesMusic;
import com.zennotec.model.Moment;
import com.zennotec.model.PhotoInfo;
import com.zennotec.model.User;
import com.zennotec.parse.pojo.MomentBaseData;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MomentHandler extends BaseHandler {
	/**
	 * Log tag used by endDocument; handleText declares a local of the same name that hides it.
	 */
	private String tag = "MomentHandler";
	MomentBaseData data;
	/**
	 * Names of the open elements, innermost on top; created in startDocument and set to null in
	 * endDocument, so each parse needs its own startDocument first.
	 */
	Stack<String> tagStack;
	/**
	 * currentMoment is taken from data.m when v opens; the three below hold the object for the
	 * innermost open v3, v1 and v2 and are replaced each time such an element opens.
	 */
	Moment currentMoment;
	Comment currentComment;
	User currentUser;
	Emotion currentEmotion;

	public MomentHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String value) throws SAXException {
		String tag;
		int k = 0;
		// Popping the current tag is undone by the push at the end, so the stack is left as it was
		// found.
		tag = tagStack.pop();
		if (tag != null) {
			if (tag.equals("k1") || tag.equals("l1")) {

			} else if (tag.equals("ns")) {
				// the element below the top of the stack tells which object the value belongs to
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					currentMoment.user.ns = value;
				} else if (parent.equals("v1")) {
					currentUser.ns = value;
				} else if (parent.equals("v2")) {
					currentEmotion.user.ns = value;
				} else if (parent.equals("v3")) {
					currentComment.user.ns = value;
				}
				tagStack.push(parent);
			} else if (tag.equals("w")) {
				currentMoment.id = value;
			} else if (tag.equals("ci")) {
				currentMoment.ci = Integer.valueOf(value);
			} else if (tag.equals("fs")) {
				String parent = tagStack.pop();
				if (parent.equals("v1")) {
					// Any fs value other than the string 3, including null, marks the user as a
					// friend: 1 gives true, 3 gives false.
					currentUser.isFriend = !"3".equals(value);
				} else if (parent.equals("v2")) {
					currentEmotion.user.isFriend = !"3".equals(value);
				}
				tagStack.push(parent);
			} else if (tag.equals("i")) {
			} else if (tag.equals("uid")) {
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					// The moment owner gets the uid both on the moment and on its embedded user;
					// emotions and comments likewise keep it in user_id and on their user.
					currentMoment.uid = value;
					currentMoment.user.uid = value;
				} else if (parent.equals("v1")) {
					currentUser.uid = value;
				} else if (parent.equals("v2")) {
					currentEmotion.user_id = value;
					currentEmotion.user.uid = value;
				} else if (parent.equals("v3")) {
					currentComment.user_id = value;
					currentComment.user.uid = value;
				}
				tagStack.push(parent);
			} else if (tag.equals("md")) {
				currentMoment.md = value;
			} else if (tag.equals("to")) {
				currentMoment.headline = Base64Coder.decodeString(value);
			} else if (tag.equals("z")) {
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					// The text is kept encoded here and Base64-decoded only once, in endElement.
					if (currentMoment.subheadline != null) {
						// If one z element's text comes in more than one handleText call, the
						// pieces are joined before the single decode, since Base64 cut at
						// arbitrary points cannot be decoded piece by piece.
						currentMoment.subheadline = currentMoment.subheadline+value;
							
					}else{
						currentMoment.subheadline = value;
					}
				} else if (parent.equals("v3")) {
					if (currentComment.body != null) {
						currentComment.body = currentComment.body+value;
							
					} else {
						currentComment.body = value;
					}
				}
				tagStack.push(parent);
			} else if (tag.equals("ti")) {
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					currentMoment.ti = value;
					// Drops the last two characters before parsing, e.g. a nine-character value
					// keeps its first seven; a one-character value stays whole and a two-character
					// value becomes empty.
					if (currentMoment.ti != null && currentMoment.ti.length() > 1) {
						currentMoment.ti = currentMoment.ti
								.substring(0, currentMoment.ti.length() - 2);
					}

					currentMoment.createdDateTime = TimeUtil
							.parse2(currentMoment.ti);
				} else if (parent.equals("v2")) {

				} else if (parent.equals("v3")) {
					currentComment.created_time = value;
				}
				tagStack.push(parent);
			} else if (tag.equals("tic")) {
				currentMoment.tic = value;
			} else if (tag.equals("wz")) {
				String parent = tagStack.pop();
				if (parent.equals("v")) {
					currentMoment.place.place_name = Base64Coder
							.decodeString(value);
				} else if (parent.equals("v3")) {
					currentComment.place.place_name = Base64Coder
							.decodeString(value);
				}
				tagStack.push(parent);
			} else if (tag.equals("at")) {
				currentMoment.at = value;
			} else if (tag.equals("ns2")) {
				// startElement for ns2 normally creates the photo from its h and w attributes
				// first; the 50 by 50 size applies only when the photo is first created here.
				if (currentMoment.photo == null) {
					currentMoment.photo = new Moment.Photo();
					currentMoment.photo.photo = new PhotoInfo();
					currentMoment.photo.photo.smallHeight = 50;
					currentMoment.photo.photo.smallWidth = 50;
				}
				currentMoment.photo.photo.ns = value;
			} else if (tag.equals("url")) {
				if (currentMoment.itunesMusic == null) {
					currentMoment.itunesMusic = new ItunesMusic();
				}
				currentMoment.itunesMusic.previewUrl = value;
			} else if (tag.equals("icon")) {
				if (currentMoment.itunesMusic == null) {
					currentMoment.itunesMusic = new ItunesMusic();
				}
				currentMoment.itunesMusic.thumbnailUrl = value;
			} else if (tag.equals("wt")) {
				currentMoment.wt = value;
			} else if (tag.equals("pc")) {
				try {
					// pc is stored before the numeric parse, so a non-numeric value keeps the
					// string while seenItsTotal keeps its previous value.
					currentMoment.pc = value;
					currentMoment.seenItsTotal = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (tag.equals("csub")) {
				if(value == null){
					return;
				}
				// Codes 1 to 5 choose a category name; any other number is stored in csub but
				// leaves categoryName as it was.
				currentMoment.foursquarePlace.csub = Integer.valueOf(value);
				k = Integer.valueOf(value);
				switch (k) {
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
				}
			}
				else if (tag.equals("ctp")) {
					// maps the server's content type code to the moment type and ambient subtype
					k = Integer.valueOf(value);
					currentMoment.ctp = value;
					// Worked cases: 4 gives type 1, 9 gives type 0 with ambient subtype 5, and 1
					// and 14 both give type 3; codes outside 1 to 14 leave type and subtype
					// unchanged.
					switch (k) {
					case 1:
						currentMoment.type = 3;
						break;
					case 2:
						currentMoment.type = 2;
						break;
					case 3:
						currentMoment.type = 4;
						break;
					case 4:
						currentMoment.type = 1;
						break;
					case 5:
						currentMoment.type = 5;
						break;
					case 6:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 1;
						break;
					case 7:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 2;
						break;
					case 8:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 6;
						break;
					case 9:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 5;
						break;
					case 10:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 3;
						break;
					case 11:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 4;
						break;
					case 12:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 8;
						break;
					case 13:
						currentMoment.type = 0;
						currentMoment.ambient.subtype = 7;
						break;
					case 14:
						currentMoment.type = 3;
						break;
					default:
						break;

					}
				} else if (tag.equals("mo")) {
					String parent = tagStack.pop();
					if(parent.equals("v1")){
						currentUser.mo = value;
					}
					tagStack.push(parent);
				}else if (tag.equals("w2")) {
					String parent = tagStack.pop();
					if(parent.equals("v2")){
						currentEmotion.id = value;
					}else if (parent.equals("v3")) {
						currentComment.id = value;
					}
					tagStack.push(parent);
				}else if (tag.equals("ni")) 
				{
					String parent = tagStack.pop();
					if (parent.equals("v")) {
						currentMoment.user.username = Base64Coder.decodeString(value);
					}else if (parent.equals("v3")) {
						currentComment.user.username = Base64Coder.decodeString(value);
						
					}else if (parent.equals("v2")) {
						currentEmotion.user.username = Base64Coder.decodeString(value);
						
					} else if(parent.equals("v1")){
						currentUser.username = Base64Coder.decodeString(value);
					}
					tagStack.push(parent);
				}
			else if(tag.equals("exp")){
				// Empty or null text also makes Integer.valueOf throw below; for a v2 parent the
				// catch then sets -1, while for v the moment's currentEmotionType keeps its
				// earlier value.
				if(value == null || "".equals(value)){
					currentEmotion.emotion_type = -1;
				}
				String parent = tagStack.pop();
				try {
					if (parent.equals("v")) {
						currentMoment.currentEmotionType = Integer.valueOf(value);
						
					} else if(parent.equals("v2")){
						currentEmotion.emotion_type = Integer.valueOf(value);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					if (parent.equals("v2")) {
						currentEmotion.emotion_type = -1;
					}
				}
				tagStack.push(parent);
				
			}
				
				

			tagStack.push(tag);

		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Logs the comment count and each commenter's ip and ns, reading currentMoment, so the
		// document is expected to have contained a v element.
		super.endDocument();
		tagStack = null;
		Log.e(tag," ---------------------------- 评论数量："+currentMoment.comments.size());
		int len = currentMoment.comments.size();
		for (int i = 0; i < len; i++) {
			User user = currentMoment.comments.get(i).user;
			Log.e(tag, "ip = "+ user.ip+" , ns = "+ user.ns);
			
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The subheadline and comment body are decoded only here, once their z text has been
		// stored.
		if (localName.equals("v")) {
			currentMoment.subheadline = Base64Coder
					.decodeString(currentMoment.subheadline);
			
		}else if (localName.equals("v1")) {
			currentMoment.users.add(currentUser);
			
		}else if (localName.equals("v2")) {
			currentMoment.emotions.add(currentEmotion);
			
		}else if (localName.equals("v3")) {
			currentComment.body = Base64Coder.decodeString(currentComment.body);
			currentMoment.comments.add(currentComment);
		}
		tagStack.pop();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh stack and data object per document, so a reused handler carries no state from an
		// earlier parse.
		tagStack = new Stack<String>();
		data = dataCreator.newMomentBaseData();
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("v")) {
			// The moment comes from data.m rather than being created here; the fields below are
			// reset each time v opens, so a second v would replace the lists filled by the first.
			currentMoment = data.m;
			currentMoment.ambient = new Moment.Ambient();
			currentMoment.ambient.icon = 1;
			currentMoment.user = new User();
			currentMoment.foursquarePlace = new FoursquarePlace();
			currentMoment.emotions = new ArrayList<Emotion>();
			currentMoment.comments = new ArrayList<Comment>();
		}else if (localName.equals("ns")) {
			// ns carries the user's ip as an attribute while its text, stored by handleText, is
			// the ns value; both go to the user of the parent owner.
			String parent = tagStack.pop();
			if (parent.equals("v")) {
				currentMoment.user.ip =  attributes.getValue("ip");
				
			}else if (parent.equals("v1")) {
				currentUser.ip =  attributes.getValue("ip");
			}else if (parent.equals("v2")) {
				currentEmotion.user.ip =  attributes.getValue("ip");
			}else if (parent.equals("v3")) {
				currentComment.user.ip =  attributes.getValue("ip");
			}
			tagStack.push(parent);
			
		} else if (localName.equals("ns1")) {
			
		} else if (localName.equals("wz")) {
			// A wz whose j or w attribute is the literal string null is skipped; getValue returns
			// null for an absent attribute, so j and w must be present.
			if (attributes.getValue("j").equals("null")
					|| attributes.getValue("w").equals("null"))
				return;
			String parent = tagStack.pop();
			if (parent.equals("v")) {
				if(currentMoment.place == null){
					currentMoment.place = new Moment.Place();
				}
				currentMoment.place.j = attributes.getValue("j");
				currentMoment.place.w = attributes.getValue("w");
				currentMoment.place.t = attributes.getValue("t");
				currentMoment.place.i = attributes.getValue("i");
				currentMoment.place.id = attributes.getValue("id");
				currentMoment.place.b = attributes.getValue("b");
				try {
					currentMoment.foursquarePlace.j = attributes.getValue("j");
					currentMoment.foursquarePlace.w = attributes.getValue("w");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}else if (parent.equals("v3")) {
				if (currentComment.place == null) {
					currentComment.place = new Moment.Place();
				}
				currentComment.place.j = attributes.getValue("j");
				currentComment.place.w = attributes.getValue("w");
				currentComment.place.t = attributes.getValue("t");
				currentComment.place.i = attributes.getValue("i");
				currentComment.place.id = attributes.getValue("id");
				currentComment.place.b = attributes.getValue("b");
				
			}
			tagStack.push(parent);
		} else if (localName.equals("ns3")) {

		} else if(localName.equals("v1")){
			currentUser = new User();
		}else if (localName.equals("ns2")){
			// If h does not parse, w is not read either; a missing attribute also ends in
			// NumberFormatException, since Integer.valueOf(null) throws it.
			if (currentMoment.photo == null) {
				currentMoment.photo = new Moment.Photo();
				currentMoment.photo.photo = new PhotoInfo();
			}
			currentMoment.photo.photo.ip = attributes.getValue("ip");
			try {
				currentMoment.photo.photo.smallHeight = Integer.valueOf(attributes.getValue("h"));
				currentMoment.photo.photo.smallWidth = Integer.valueOf(attributes.getValue("w"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else if (localName.equals("v2")) {
			currentEmotion = new Emotion();
			currentEmotion.user = new User();
			
		}else if (localName.equals("v3")) {
			currentComment = new Comment();
			currentComment.user = new User();
			currentComment.place = new Moment.Place();
		}
		// Pushed after the branches so the ns and wz cases above find their parent on top of the
		// stack.
		tagStack.push(localName);
	}
}
