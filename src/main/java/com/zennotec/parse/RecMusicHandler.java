/*
 * Builds a MusicData from SAX events. Each "v" element opens a Music, which is stored into the
 * data when it closes. Each "vl" element opens a MusicInfo, which is appended to the current
 * Music's musicInfos when it closes. The name of the last started element decides whether text
 * goes to the data (k1, l1), the Music (wbi, wbm) or the MusicInfo. Calling isFirst before parsing
 * makes the handler start from new objects instead of the ones dataCreator already holds.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Music;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecMusicHandler extends BaseHandler {
	private String tagName = null;
	MusicData data;
	Music music;
	Music.MusicInfo info;
	
	/**
	 * Set only by isFirst() and never cleared here, so it stays on for every later parse by this
	 * instance.
	 */
	boolean isFirst = false;
	
	public void isFirst() {
		this.isFirst = true;
	}
	
	public RecMusicHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String content) throws SAXException {
		// Each field takes the element's whole text, however the parser split it. "pt" text is
		// ignored.
		if (tagName != null && !tagName.equals("pt")) {
			if (tagName.equals("k1")) {
				data.setK1(content);
			} else if (tagName.equals("l1")) {
				data.setL1(content);
			} else if (tagName.equals("wbi")) {
				music.wbi = content;
			} else if (tagName.equals("wbm")) {
				music.wbm = content;
			} else if (tagName.equals("sid")) {
				info.sid = content;
			} else if (tagName.equals("si")) {
				info.si = content;
			} else if (tagName.equals("sn")) {
				info.sn = content;
			} else if (tagName.equals("sc")) {
				info.sc = content;
			} else if (tagName.equals("surl")) {
				info.surl = content;
			} else if (tagName.equals("icon")) {
				info.icon = content;
			} else if (tagName.equals("ana")) {
				info.ana = content;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("vl")) {
			if (music.musicInfos == null) {
				music.musicInfos = new ArrayList<Music.MusicInfo>();
			}
			music.musicInfos.add(info);
		} else if (localName.equals("v")) {
			data.setMusic(music);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (isFirst) {
			data = dataCreator.newMusicData();
		} else {
			data = dataCreator.getMusicData();
		}
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("vl")) {
			// A "vl" needs a "v" opened before it, because music.new MusicInfo() throws
			// NullPointerException while music is still null.
			info = music.new MusicInfo();
		} else if (tagName.equals("v")) {
			if (isFirst) {
				music = new Music();
			} else {
				// Without isFirst, the Music the data already holds is reused, so new "vl" entries
				// are added after its existing musicInfos.
				music = data.getMusic();
			}
		}
	}

}
