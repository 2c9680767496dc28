/*
 * Reads system cover sets into a SysCover. Each v element starts an inner CovSet, which is filled
 * by the ns ip attribute, cid text, ns text and tps text; the v end appends it to covSets,
 * creating the list on first use. k1 and l1 text are parsed as integers onto the SysCover itself.
 * tagName tracks the last opened element and is not cleared on end.
 */
package com.zennotec.parse;

import android.content.Context;
import android.util.Log;

import com.zennotec.model.SysCover;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取系统封面数据<br/>
 */
public class GetSysCoverHandler extends BaseHandler {
	
	private final String TAG = GetSysCoverHandler.class.getSimpleName();
	
	private String tagName = null;
	private SysCover sysCover;
	private SysCover.CovSet coverSet;
	
	public GetSysCoverHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		sysCover=dataCreator.newSysCover();
		setData(sysCover);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			// CovSet is an inner class, so it is created through the sysCover instance.
			coverSet=sysCover.new CovSet();
		} else if (localName.equals("ns")) {
			coverSet.ip = attributes.getValue("ip");
		} 
	}

	@Override
	protected void handleText(String con) throws SAXException {
		// Logs each element's text at debug level.
		Log.d(TAG, "tagName:"+tagName+" ==> "+con);
		if (tagName != null) {
			if (tagName.equals("k1")) {
				// parseInt throws NumberFormatException on empty or non-numeric k1 or l1 text.
				sysCover.k1=Integer.parseInt(con);
			} else if (tagName.equals("l1")) {
				sysCover.l1=Integer.parseInt(con);
			} else if(tagName.equals("cid")){
				coverSet.cid=con;
			}else if(tagName.equals("ns")){
				coverSet.covName=con;
			} else if(tagName.equals("tps")) {
				coverSet.tps=con;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			if(sysCover.covSets==null) {
				sysCover.covSets=new ArrayList<SysCover.CovSet>();
			}
			sysCover.covSets.add(coverSet);
		}
	}
}
