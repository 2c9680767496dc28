package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of a moment delete (delhom); only the status header, kept in a new DelPostMomentData.
 */
public class DelPostMomentHandler extends BaseHandler {

	public DelPostMomentHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// This must follow super.startDocument(), which otherwise resets the holder to null.
		setData(dataCreator.newDelPostMomentData());
	}
}
