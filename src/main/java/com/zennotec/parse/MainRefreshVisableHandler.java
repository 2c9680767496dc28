/*
 * Builds a Response from a SAX stream of XML tags that holds a profile cover, a list of moments
 * and two ambient messages. startDocument creates the Response and its Cover and hands it to the
 * base class with setData. startElement creates a new object for each container tag (v a moment,
 * v1 a user, v2 an emotion, v3 a comment, v4 and v5 ambient messages) and reads its attributes.
 * handleText writes element text into whichever of those objects is current, and endElement
 * attaches the finished v1, v2 and v3 objects to the current moment and each moment to the
 * Response. All three callbacks share tagStack, which mirrors the open elements. Shared child tags
 * such as ns, uid and ni are routed by the container tag found just below them on tagStack.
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

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MainRefreshVisableHandler extends BaseHandler {

    public MainRefreshVisableHandler(Context context) {
        super(context);
    }

    /**
     * Names of the currently open elements, innermost on top. startElement pushes and endElement
     * pops, so during handleText the top is the element whose text arrived and the entry below it
     * is that element's parent.
     */
    Stack<String> tagStack;

    /**
     * Result for the whole document, created in startDocument and filled until endDocument.
     */
    Response res;

    /**
     * Objects being filled for the innermost open v, v2, cover, v1 and v3 elements; each is
     * replaced when a new element of its kind starts.
     */
    Moment moment;
    Emotion emotion;
    Cover cover;
    User user;
    Comment comment;

    @Override
    protected void handleText(String value) throws SAXException {
        // Popped only to read it; it is pushed back at the end of the method so the pop in
        // endElement stays balanced.
        String tagName = tagStack.pop();

        // Tags k1, l1, cfnum, i and mo carry no data that is stored here
        if (tagName.equals("k1")) {
        } else if (tagName.equals("l1")) {
        } else if (tagName.equals("cv")) {
            cover.ns = value;
        } else if (tagName.equals("tps")) {
            Log.i("parser", "差量刷新MainRefreshVisableHandler color = " + value);
            // Stored as given; the log line only echoes the value.
            res.tps = value;
        } else if (tagName.equals("ctnum")) {
            cover.totalMoments = Integer.valueOf(value);
        } else if (tagName.equals("cfnum")) {

        } else if (tagName.equals("regtime")) {
            cover.regtime = value;
        } else if (tagName.equals("ci")) {
            this.moment.ci = Integer.valueOf(value);
        } else if (tagName.equals("hw")) {
            // Each hw value is appended, so a response can list several deleted moment ids.
            res.deleted_moments.add(value);
        } else if (tagName.equals("ns")) {
            // The parent tag decides the owner: under v the moment's author, v1 a listed user, v2
            // the emotion's author, v3 the comment's author, v4 and v5 the ambient messages. Any
            // other parent, such as cv, names the cover's user, which is created on demand here or
            // in startElement.
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.user.ns = value;

            } else if (tmp.equals("v1")) {
                this.user.ns = value;
            } else if (tmp.equals("v2")) {
                this.emotion.user.ns = value;
            } else if (tmp.equals("v3")) {
                this.comment.user.ns = value;
            } else if (tmp.equals("v4")) {
                this.res.friendRequest.ns = value;
            } else if (tmp.equals("v5")) {
                this.res.activityPopup.ns = value;
            } else {
                if (cover.user == null) {
                    cover.user = new User();
                }

                cover.user.ns = value;
            }
            // Restores the parent so later siblings and endElement see the stack unchanged.
            tagStack.push(tmp);
        } else if (tagName.equals("w")) {
            this.moment.id = value;
        } else if (tagName.equals("fs")) {
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {

            } else if (tmp.equals("v1")) {
                // Only the exact string "3" marks the user as not a friend; "1", "0" or any other
                // text gives true. Under v, v2 and v3 the value is read but not stored.
                user.isFriend = !"3".equals(value);
            } else if (tmp.equals("v2")) {

            } else if (tmp.equals("v3")) {

            }
            tagStack.push(tmp);
        } else if (tagName.equals("i")) {
        } else if (tagName.equals("uid")) {
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.uid = value;
                // The id goes both on the moment and on its author; v2 and v3 likewise fill the
                // plain id field and the nested user.
                this.moment.user.uid = value;
            } else if (tmp.equals("v1")) {
                this.user.uid = value;
            } else if (tmp.equals("v2")) {
                this.emotion.user_id = value;
                this.emotion.user.uid = value;
            } else if (tmp.equals("v3")) {
                this.comment.user_id = value;
                this.comment.user.uid = value;
            } else if (tmp.equals("v4")) {
                res.friendRequest.uid = value;
            } else if (tmp.equals("v5")) {
                res.activityPopup.uid = value;
            }
            tagStack.push(tmp);
        } else if (tagName.equals("md")) {
            this.moment.md = value;
        } else if (tagName.equals("to")) {
            // Text for to, z, ni and wz is Base64 and is decoded with Base64Coder before storing.
            this.moment.headline = Base64Coder.decodeString(value);
        } else if (tagName.equals("z")) {
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.subheadline = Base64Coder.decodeString(value);
            } else if (tmp.equals("v3")) {
                this.comment.body = Base64Coder.decodeString(value);
            } else if (tmp.equals("v4")) {
                res.friendRequest.z = Base64Coder.decodeString(value);
            } else if (tmp.equals("v5")) {
                res.activityPopup.z = Base64Coder.decodeString(value);
            }
            tagStack.push(tmp);
        } else if (tagName.equals("ti")) {
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.ti = value;
                // The raw string is kept in ti, and TimeUtil.parse2 turns it into createdDateTime.
                this.moment.createdDateTime = TimeUtil.parse2(this.moment.ti);
            } else if (tmp.equals("v2")) {

            } else if (tmp.equals("v3")) {
                this.comment.created_time = value;
            } else {

            }
            tagStack.push(tmp);
        } else if (tagName.equals("tic")) {
            this.moment.tic = value;
        } else if (tagName.equals("at")) {
            this.moment.at = value;
        } else if (tagName.equals("ns2")) {
            // The photo may be created here or in startElement for ns2, whichever runs first; in
            // both cases it starts as a 50 by 50 thumbnail until real sizes arrive.
            if (moment.photo == null) {
                moment.photo = new Moment.Photo();
                moment.photo.photo = new PhotoInfo();
                moment.photo.photo.smallHeight = 50;
                moment.photo.photo.smallWidth = 50;
            }
            moment.photo.photo.ns = value;

        }
        else if (tagName.equals("url")) {
            // url and icon share one ItunesMusic object, created by whichever of the two tags
            // comes first.
            if (moment.itunesMusic == null) {
                moment.itunesMusic = new ItunesMusic();
            }
            moment.itunesMusic.previewUrl = value;
        } else if (tagName.equals("icon")) {
            if (moment.itunesMusic == null) {
                moment.itunesMusic = new ItunesMusic();
            }
            moment.itunesMusic.thumbnailUrl = value;
        } else if (tagName.equals("wt")) {
            this.moment.wt = value;
        } else if (tagName.equals("pc")) {
            try {
                // pc is assigned before the parse, so text such as "abc" is still kept in pc while
                // seenItsTotal keeps its previous value.
                this.moment.pc = value;
                this.moment.seenItsTotal = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (tagName.equals("csub")) {
            // handleText() never receives a null string, so this check never fires; a non-numeric
            // csub throws NumberFormatException out of the handler.
            if (value == null) {
                return;
            }
            // The number is stored for any value; only 1 to 5 also set a category name. For
            // example, 4 gives "restaurant", while 9 leaves categoryName unchanged.
            this.moment.foursquarePlace.csub = Integer.valueOf(value);
            int csub = Integer.valueOf(value);
            switch (csub) {
                case 1:
                    this.moment.foursquarePlace.categoryName = "cafe";
                    break;
                case 2:
                    this.moment.foursquarePlace.categoryName = "Food";
                    break;
                case 3:
                    this.moment.foursquarePlace.categoryName = "movie_theater";
                    break;
                case 4:
                    this.moment.foursquarePlace.categoryName = "restaurant";
                    break;
                case 5:
                    this.moment.foursquarePlace.categoryName = "shopping_mall";
                    break;
            }
        } else if (tagName.equals("ctp")) {
            // Maps the wire code to moment.type. Codes 1 and 14 both give 3, and codes 6 to 13
            // give type 0 with an ambient subtype, e.g. ctp 8 gives subtype 6. Codes outside 1 to
            // 14 leave type untouched. The ambient object written here was created when v started.
            int ctp = Integer.valueOf(value);
            switch (ctp) {
                case 1:
                    this.moment.type = 3;
                    break;
                case 2:
                    this.moment.type = 2;
                    break;
                case 3:
                    this.moment.type = 4;
                    break;
                case 4:
                    this.moment.type = 1;
                    break;
                case 5:
                    this.moment.type = 5;
                    break;
                case 6:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 1;
                    break;
                case 7:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 2;
                    break;
                case 8:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 6;
                    break;
                case 9:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 5;
                    break;
                case 10:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 3;
                    break;
                case 11:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 4;
                    break;
                case 12:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 8;
                    break;
                case 13:
                    this.moment.type = 0;
                    this.moment.ambient.subtype = 7;
                    break;
                case 14:
                    this.moment.type = 3;
                    break;
            }
        }
        else if (tagName.equals("mo")) {
        } else if (tagName.equals("w2")) {

            // Under v2 the text is the emotion's id, under v3 the comment's id; under v and v1 it
            // is ignored.
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {

            } else if (tmp.equals("v1")) {

            } else if (tmp.equals("v2")) {
                this.emotion.id = value;
            } else if (tmp.equals("v3")) {
                this.comment.id = value;
            }
            tagStack.push(tmp);
        } else if (tagName.equals("ni")) {
            // Routed like ns, except that the fallback branch writes to cover.user without
            // creating it, so it depends on an earlier ns under the same parent having made it.
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.user.username = Base64Coder.decodeString(value);
            } else if (tmp.equals("v5")) {
                this.res.activityPopup.ni = Base64Coder.decodeString(value);
            } else if (tmp.equals("v4")) {
                res.friendRequest.ni = Base64Coder.decodeString(value);
            } else if (tmp.equals("v3")) {
                this.comment.user.username = Base64Coder.decodeString(value);
            } else if (tmp.equals("v2")) {
                this.emotion.user.username = Base64Coder.decodeString(value);
            } else if (tmp.equals("v1")) {
                this.user.username = Base64Coder.decodeString(value);
            } else {
                this.cover.user.username = Base64Coder.decodeString(value);
            }

            tagStack.push(tmp);
        } else if (tagName.equals("exp")) {
            // The parent is pushed back after the try, so a bad number keeps the stack intact.
            // The catch writes emotion_type only when the parent is v2.
            String tmp = tagStack.pop();
            try {
                if (tmp.equals("v")) {
                    this.moment.currentEmotionType = Integer.valueOf(value);
                } else if (tmp.equals("v2")) {
                    this.emotion.emotion_type = Integer.valueOf(value);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (tmp.equals("v2")) {
                    this.emotion.emotion_type = -1;
                }
            }
            tagStack.push(tmp);
        } else if (tagName.equals("wz")) {
            // Only places under a moment or a comment receive a name; wz under any other parent is
            // read and dropped.
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.place.place_name = Base64Coder.decodeString(value);
            } else if (tmp.equals("v3")) {
                this.comment.place.place_name = Base64Coder.decodeString(value);
            }
            tagStack.push(tmp);
        } else if (tagName.equals("num")) {
            String tmp = tagStack.pop();
            // num is kept only for the two ambient messages and is stored as text, not parsed.
            if (tmp.equals("v4")) {
                this.res.friendRequest.num = value;
            } else if (tmp.equals("v5")) {
                this.res.activityPopup.num = value;
            }
            tagStack.push(tmp);
        }
        tagStack.push(tagName);

    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The stack is dropped after parsing; calling endElement() again without a new
        // startDocument would fail.
        tagStack = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The finished object is attached only after its whole subtree has been read, so all child
        // text is already in it.
        super.endElement(uri, localName, qName);
        if (localName.equals("v")) {
            // The moment already holds its users, emotions and comments, because their end tags
            // closed before v did.
            res.moments.add(moment);
            Log.e("tag", "解析完评论数量: " + moment.emotions.size());
        } else if (localName.equals("v1")) {
            // v1, v2 and v3 go into whichever moment v last created, so they are expected to sit
            // inside a v element.
            moment.users.add(user);
        } else if (localName.equals("v2")) {
            moment.emotions.add(emotion);
        } else if (localName.equals("v3")) {
            moment.comments.add(comment);
        }

        // Removes this element's own name, which startElement pushed.
        tagStack.pop();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh stack per document, so leftovers from an earlier parse cannot shift the parent
        // lookups.
        tagStack = new Stack<String>();

        // The Response comes from the base class's dataCreator; the cover is attached before any
        // element is read, so cv data fills res.cover directly.
        res = dataCreator.newUpdateVisable();
        cover = new Cover();
        res.cover = cover;
        setData(res);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // The cover's ip comes from an attribute on cv; its other fields come from the text of its
        // child tags.
        if (localName.equals("cv")) {
            cover.ip = attributes.getValue("ip");
        } else if (localName.equals("v")) {
            // Every nested part that handleText writes without a null check (user, ambient, place,
            // foursquarePlace and the lists) is created here. photo and itunesMusic stay null and
            // are made only when their tags appear. ambient.icon starts at 1.
            moment = new Moment();
            moment.emotions = new ArrayList<Emotion>();
            moment.ambient = new Moment.Ambient();
            moment.ambient.icon = 1;
            moment.user = new User();
            moment.foursquarePlace = new FoursquarePlace();

            moment.users = new ArrayList<User>();
            moment.comments = new ArrayList<Comment>();
            moment.place = new Moment.Place();
        } else if (localName.equals("v1")) {
            user = new User();
        } else if (localName.equals("v3")) {
            // The comment's user and place are created here so that uid, ni, ns, z, wz and ti text
            // can fill them directly.
            comment = new Comment();
            comment.user = new User();
            comment.place = new Moment.Place();
        } else if (localName.equals("v4")) {
            // A second v4 or v5 replaces the earlier message rather than adding to it.
            res.friendRequest = new AmbientMessage();
        } else if (localName.equals("v5")) {
            res.activityPopup = new AmbientMessage();
        } else if (localName.equals("v2")) {
            emotion = new Emotion();
            emotion.user = new User();
        } else if (localName.equals("ns")) {

            // The ip attribute on ns follows the same parent-based routing as the ns text in
            // handleText.
            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                this.moment.user.ip = attributes.getValue("ip");

            } else if (tmp.equals("v1")) {
                this.user.ip = attributes.getValue("ip");
            } else if (tmp.equals("v2")) {
                this.emotion.user.ip = attributes.getValue("ip");
            } else if (tmp.equals("v3")) {
                this.comment.user.ip = attributes.getValue("ip");
            } else if (tmp.equals("v4")) {
                this.res.friendRequest.ip = attributes.getValue("ip");
            } else if (tmp.equals("v5")) {
                this.res.activityPopup.ip = attributes.getValue("ip");
            } else {
                if (cover.user == null) {
                    cover.user = new User();
                }

                cover.user.ip = attributes.getValue("ip");
            }
            tagStack.push(tmp);
        } else if (localName.equals("wz")) {

            String tmp = tagStack.pop();
            if (tmp.equals("v")) {
                // The place attributes j, w, t, i, id and b are copied as strings without checks;
                // missing ones become null.
                this.moment.place.j = attributes.getValue("j");
                this.moment.place.w = attributes.getValue("w");
                this.moment.place.t = attributes.getValue("t");
                this.moment.place.i = attributes.getValue("i");
                this.moment.place.id = attributes.getValue("id");
                this.moment.place.b = attributes.getValue("b");
            }
            else if (tmp.equals("v3")) {
                this.comment.place.j = attributes.getValue("j");
                this.comment.place.w = attributes.getValue("w");
                this.comment.place.t = attributes.getValue("t");
                this.comment.place.i = attributes.getValue("i");
                this.comment.place.id = attributes.getValue("id");
                this.comment.place.b = attributes.getValue("b");
            }

            tagStack.push(tmp);
        } else if (localName.equals("ns1")) {
        } else if (localName.equals("ns2")) {
            if (moment.photo == null) {
                moment.photo = new Moment.Photo();
                moment.photo.photo = new PhotoInfo();
                moment.photo.photo.smallHeight = 50;
                moment.photo.photo.smallWidth = 50;
            }
            moment.photo.photo.ip = attributes.getValue("ip");

            // If either attribute is missing or not a number, Integer.valueOf throws and both
            // sizes fall back to 50. For example, h="120" with w="x" first sets the height to 120,
            // then the catch resets both to 50.
            try {
                moment.photo.photo.smallHeight = Integer.valueOf(attributes
                        .getValue("h"));
                moment.photo.photo.smallWidth = Integer.valueOf(attributes
                        .getValue("w"));
            } catch (NumberFormatException e) {
                moment.photo.photo.smallHeight = 50;
                moment.photo.photo.smallWidth = 50;
            }
        } else if (localName.equals("ns3")) {
        }
        // Pushed last, so the branches above see the parent on top, while handleText and child
        // elements see this element.
        tagStack.push(localName);
    }


}
