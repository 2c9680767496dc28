package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of the location upload (uplcloc); only the status header, kept in a new UploadPlaceData.
 */
public class UploadPlaceHandler extends BaseHandler {

	public UploadPlaceHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Placed after super.startDocument(), which resets the holder to null.
		setData(dataCreator.newUploadPlaceData());
	}
}
