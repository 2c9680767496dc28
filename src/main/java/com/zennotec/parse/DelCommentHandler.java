package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of a comment delete (delpost); only the status header, kept in a new DelCommentData.
 */
public class DelCommentHandler extends BaseHandler {

	public DelCommentHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// This must follow super.startDocument(), which would otherwise clear the holder.
		setData(dataCreator.newDelCommentData());
	}
}
