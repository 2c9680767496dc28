/*
 * Starts XML requests through one reused XmlProtocol: each call sets the handler, url and current
 * bytes of groupXML on it, creating it on first use, and queues its task on the application only
 * while it reports stopped. The returned protocol lets the caller follow the request; the private
 * variants also switch on gzip or set a cache key before queuing.
 */
package com.zennotec.parse;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;

import org.xml.sax.helpers.DefaultHandler;

public class PullData {

	private HDialog groupHD;
	private XMLRequestBodyers.IXMLRequestBodyer groupXML;
	private XmlProtocol col;
	private MyApplication appliction;

	public PullData(HDialog groupHD, XMLRequestBodyers.IXMLRequestBodyer groupXML,
			XmlProtocol col, MyApplication appliction) {
		this.groupHD = groupHD;
		this.groupXML = groupXML;
		this.col = col;
		this.appliction = appliction;
	}

	public XmlProtocol getLstmap( DefaultHandler handler, String url) {
		return getInfo(handler, url);
	}

	private void initXmlProtocol( DefaultHandler handler, String url) {
		if (col == null) {
			// toBytes is called on every request, so the body reflects groupXML at that moment.
			col = new XmlProtocol(handler, url, groupXML.toBytes(), groupHD, appliction);
		} else {
			col.reset(handler, url, groupXML.toBytes());
		}
	}

	public XmlProtocol getInfo(DefaultHandler handler, String url) {
		initXmlProtocol(handler, url);
		if (col.isStoped()) {
			appliction.addTask(col.asTask());
		}
		return col;
	}

	private XmlProtocol getInfoGzip(DefaultHandler dh, String url) {
		initXmlProtocol(dh, url);
		col.gzip(true);
		if (col.isStoped()) {
			appliction.addTask(col.asTask());
		}
		return col;
	}

	private XmlProtocol getInfoSetCache(DefaultHandler dh, String url,
			String key) {
		initXmlProtocol(dh, url);
		col.setCache(key);
		if (col.isStoped()) {
			appliction.addTask(col.asTask());
		}
		return col;
	}
}
