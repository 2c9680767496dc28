package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of the password and invitation requests (forpass, sendemail, sendcode, invitation); only
 * the status header, kept in a new User from dataCreator.
 */
public class ForgetPwdHandler extends BaseHandler {

	public ForgetPwdHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A User holds the header here because these replies carry nothing else.
		setData(dataCreator.newUserInstance());
	}
}
