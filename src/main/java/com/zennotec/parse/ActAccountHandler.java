package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of the account activation (jh); only the status header, kept in a new ActAccountData.
 */
public class ActAccountHandler extends BaseHandler {

	public ActAccountHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// This must come after super.startDocument(), which resets the holder to null.
		setData(dataCreator.newActAccountData());
	}
}
