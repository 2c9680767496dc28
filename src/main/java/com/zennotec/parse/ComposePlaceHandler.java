/*
 * Collects places from a SAX stream into an MFoursquarePlaceData. Each wz element becomes a
 * FoursquarePlace filled from its attributes on start, gets its Base64-decoded name from its text,
 * and is added to listPlace when wz closes. Text under k1 and l1 is stored on the data object
 * itself. Calling isFirst() before parsing makes startDocument take a new holder from the data
 * creator; otherwise it reuses the existing one, so successive documents append to the same list.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.FoursquarePlace;
import com.zennotec.parse.pojo.MFoursquarePlaceData;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.Hutils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ComposePlaceHandler extends BaseHandler {

	FoursquarePlace place;
	MFoursquarePlaceData mFoursquarePlaceData;
	boolean isFirst = false;
	Context context;

	public ComposePlaceHandler(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The flag is never cleared in this class, so every later parse by this instance also starts a
	 * new holder.
	 */
	public void isFirst() {
		isFirst = true;
	}

	@Override
	protected void handleText(String s) throws SAXException {
		// flagName is inherited from BaseHandler; text under wz sets the name of the place created
		// by the most recent wz start.
		if ("wz".equals(flagName)) {
			place.name = Base64Coder.decodeString(s);
		} else if ("k1".equals(flagName)) {
			mFoursquarePlaceData.setK1(s);
		} else if ("l1".equals(flagName)) {
			mFoursquarePlaceData.setL1(s);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("wz".equals(localName)) {
			// place is assigned only in startElement for wz, so each wz end adds the object built
			// at that wz's start.
			mFoursquarePlaceData.listPlace.add(place);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (isFirst) {
			mFoursquarePlaceData = Hutils.getDataCreator(context).newLisMap();
		} else {
			mFoursquarePlaceData = Hutils.getDataCreator(context).getListMap();
		}
		setData(mFoursquarePlaceData);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("wz".equals(localName)) {
			place = new FoursquarePlace();
			place.w = attributes.getValue("w");
			place.j = attributes.getValue("j");
			// Address and category name arrive Base64-encoded in the v and t attributes; the other
			// attributes are stored exactly as given.
			place.address = Base64Coder.decodeString(attributes.getValue("v"));
			place.categoryName = Base64Coder.decodeString(attributes.getValue("t"));
			place.id = attributes.getValue("id");
			place.category = attributes.getValue("z");
			place.n = attributes.getValue("n");
		}
	}

}
