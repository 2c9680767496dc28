/*
 * Converts Chinese text to space-separated pinyin by looking each character up in a raw resource
 * of fixed seven-byte records, then stores the result on Friend or People entries and sorts the
 * lists. The stream must be opened before getPinyin and closed afterwards. getPinyinOpen and the
 * two batch methods keep that order themselves, and the batch methods are synchronized because
 * they share the one stream field.
 */
package com.zennotec.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zennotec.model.Friend;
import com.zennotec.po.People;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import www.enjoysay.com.R;

public class Pinyin {

	Context context;

	AssetManager.AssetInputStream inputStream = null;

	/**
	 * Inclusive range of characters treated as Chinese; its start maps to record zero of the
	 * table.
	 */
	private int PINYIN_BEGIN = 19968;// 一
	private int PINYIN_END = 40869;// 龥

	public Pinyin(Context context) {
		this.context = context;
	}

	public void openInputStream() {
		InputStream inputStream = context
				.getResources().openRawResource(R.raw.pinyin);
		this.inputStream = (AssetManager.AssetInputStream) inputStream;
	}

	public boolean pinyinIsOpen() {
		return this.inputStream != null;
	}

	public String getPinyinOpen(String chinese) {
		openInputStream();
		String pinyin = getPinyin(chinese);
		closeInputStream();
		return pinyin;
	}

	public synchronized void setPinyinForContactBeans(ArrayList<Friend> contactBeans) {

		openInputStream();
		for (int i = 0; i < contactBeans.size(); i++) {
			Friend bean = (Friend) contactBeans.get(i);
			// Entries with an empty name get "#" as their pinyin.
			String pinyin = "#";
			if (!Tools.isEmpty(bean.ni)) {
				pinyin = getPinyin(bean.ni);
			}
			bean.pinyin = pinyin;
		}
		closeInputStream();
		Collections.sort(contactBeans);
	}

	public synchronized void setPinyinForContactPeople(ArrayList<People> peoples) {

		openInputStream();
		for (int i = 0; i < peoples.size(); i++) {
			People bean = (People) peoples.get(i);
			String pinyin = "#";
			if (!Tools.isEmpty(bean.mName)) {
				pinyin = getPinyin(bean.mName);
			}
			bean.pinyin = pinyin;
		}
		closeInputStream();
		Collections.sort(peoples);
	}

	public String getPinyin(String chinese) {
		StringBuffer sb = new StringBuffer();
		if (chinese != null) {
			char[] charsTemp = chinese.toCharArray();
			for (int i = 0; i < charsTemp.length; i++) {
				if (!isChinese(charsTemp[i])) {
					// A space separates a non-Chinese character from a Chinese character just
					// before it, and a Chinese character gets a space before it unless it comes
					// first.
					if (i > 0) {
						if (isChinese(charsTemp[i - 1])) {
							sb.append(" ");
						}
					}
					sb.append(String.valueOf(charsTemp[i]));
				} else {
					if (i != 0) {
						sb.append(" ");
					}
					sb.append(getPinyin(charsTemp[i]));
				}
			}
		} else {
			return "";
		}
		return sb.toString();
	}

	public boolean isChinese(char temp) {
		if (temp >= PINYIN_BEGIN && temp <= PINYIN_END) {
			return true;
		}
		return false;
	}

	public String getPinyin(char chinese) {
		// Each record is seven bytes, so the character two past PINYIN_BEGIN starts at byte 14.
		int skip = ((int) chinese - PINYIN_BEGIN) * 7;
		if (skip < 0 || chinese > PINYIN_END) {
			return String.valueOf(chinese);
		}
		String pinyin = "";
		StringBuffer sb = new StringBuffer();
		byte[] buf = new byte[7];
		try {
			inputStream.skip(skip);
			inputStream.read(buf, 0, 7);
			// Zero bytes pad short syllables and are dropped.
			for (int i = 0; i < buf.length; i++) {
				if (buf[i] != 0) {
					sb.append((char) buf[i]);
				}
			}
			// Resetting lets the next lookup's skip count again from the stream's reset point.
			inputStream.reset();
			pinyin = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(chinese) + " ";
		}
		return pinyin + " ";
	}

	public void closeInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputStream = null;
			}
		}
	}
}
