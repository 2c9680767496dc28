package com.zennotec.parse;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Reply of the statistics upload (tj); only the status header, kept in a new StatisticsData.
 */
public class StatisticsHandler extends BaseHandler {

	public StatisticsHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Placed after super.startDocument(), which clears the holder.
		setData(dataCreator.newStatisticsData());
	}
}
