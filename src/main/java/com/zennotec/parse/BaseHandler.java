package com.zennotec.parse;

import android.content.Context;

import com.zennotec.MyApplication;
import com.zennotec.parse.pojo.BaseData;
import com.zennotec.parse.pojo.DataCreator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every reply handler. Reads the status header <srsh><r3/><s3/><s4/></srsh> into the
 * holder given to setData; when no holder was set by the first element, a new BaseData from
 * dataCreator takes it (read back with dataCreator.getBaseData()).
 */
public class BaseHandler extends DefaultHandler {

	protected final String TAG = getClass().getSimpleName();
	protected DataCreator dataCreator;
	/**
	 * Local name of the element started last; null again once an element ends.
	 */
	protected String flagName;
	/**
	 * Holder of the status header fields. It is reset to null at each document start.
	 */
	private BaseData data;
	private boolean inHeader;
	private StringBuilder text = new StringBuilder();

	public BaseHandler(Context context) {
		dataCreator = ((MyApplication) context.getApplicationContext()).getDataCreator();
	}

	/**
	 * Chooses the holder that receives srsh_r3, srsh_s3 and srsh_s4. Subclasses call it from
	 * startDocument, after super.startDocument().
	 */
	public void setData(BaseData data) {
		this.data = data;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The resets let one handler parse several documents in turn. A subclass's setData must
		// run after this call.
		data = null;
		inHeader = false;
		flagName = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		flagName = localName;
		// When no subclass chose a holder, this fallback is created, so header fields never go
		// into null.
		if (data == null) {
			setData(dataCreator.newBaseData());
		}
		if (localName.equals("srsh")) {
			inHeader = true;
		}
		// Text is cleared at every start tag. An element with children therefore sees only the
		// text that came after its last child began.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may deliver one text in several pieces, so it is collected until the end tag.
		text.append(ch, start, length);
	}

	/**
	 * Text of the element that ends now, whole however the parser split it; subclasses read it in
	 * endElement after super.endElement().
	 */
	protected String text() {
		return text.toString();
	}

	/**
	 * Receives the whole text of an element that has no child element, once, as it closes and
	 * before the rest of endElement runs. Handlers that read element text override it.
	 */
	protected void handleText(String text) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// flagName still equals localName only when no child started inside this element. So
		// handleText gets leaf elements only, and never empty text.
		if (localName.equals(flagName) && text.length() > 0)
			handleText(text());
		// r3, s3 and s4 count only inside srsh. Elements with those names elsewhere leave the
		// header alone.
		if (inHeader) {
			if (localName.equals("r3")) {
				data.srsh_r3 = text();
			} else if (localName.equals("s3")) {
				data.srsh_s3 = text();
			} else if (localName.equals("s4")) {
				data.srsh_s4 = text();
			} else if (localName.equals("srsh")) {
				inHeader = false;
			}
		}
		// Cleared so that the enclosing element's end is not mistaken for a leaf.
		flagName = null;
	}
}
