/*
 * Turns SAX events into a MusicData. Each "v" element yields a Music, which is handed to the data
 * when it closes. Each "vl" element yields a MusicInfo, which is appended to that Music's
 * musicInfos when it closes. The last started element name routes text to the data (k1, l1), the
 * Music (wbi, wbm) or the MusicInfo. Without a prior isFirst call, parsing extends the MusicData
 * and Music that dataCreator already holds.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.Music;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Same scheme as RecMusicHandler, for the results of a music search.
 */
public class SchMusicHandler extends BaseHandler {
	private String tagName = null;
	MusicData musicData;
	Music music;
	Music.MusicInfo info;
	/**
	 * Never reset here, so after one isFirst() call every following parse by this handler starts
	 * from new objects.
	 */
	boolean isFirst = false;
	
	public void isFirst() {
		this.isFirst = true;
	}

	public SchMusicHandler(Context context) {
		super(context);
	}

	@Override
	protected void handleText(String content) throws SAXException {
		// Each field takes the element's whole text, however the parser split it.
		if (tagName != null && !tagName.equals("pt")) {
			if (tagName.equals("k1")) {
				musicData.setK1(content);
			} else if (tagName.equals("l1")) {
				musicData.setL1(content);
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
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			musicData.setMusic(music);
		} else if (localName.equals("vl")) {
			if (music.musicInfos == null) {
				music.musicInfos = new ArrayList<Music.MusicInfo>();
			}
			music.musicInfos.add(info);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (isFirst) {
			musicData = dataCreator.newMusicData();
		} else {
			musicData = dataCreator.getMusicData();
		}
		setData(musicData);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			if (isFirst) {
				music = new Music();
			} else {
				music = musicData.getMusic();
			}
		} else if (localName.equals("vl")) {
			// music.new MusicInfo() needs a Music from an earlier "v"; while music is still null
			// it throws NullPointerException.
			info = music.new MusicInfo();
		}
	}

}
