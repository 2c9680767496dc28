/*
 * Builds the app recommendation data from a SAX reply. Each w1 element becomes a sort group and
 * each v inside it a recommendation, while k1 and l1 fill the top-level data. startElement records
 * tagName and starts a new group or item, handleText writes text into the object being built, and
 * endElement files the item into its group's list and the group into sortList. endDocument then
 * attaches sortList to the data passed to setData.
 */
package com.zennotec.parse;

import android.content.Context;

import com.zennotec.parse.pojo.AppRecommend;
import com.zennotec.parse.pojo.AppRecommendData;
import com.zennotec.parse.pojo.AppRecommentSortData;
import com.zennotec.utils.Base64Coder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 应用推荐
 *
 */
public class AppRecommendHandler extends BaseHandler {
	
	private AppRecommendData data;
	/**
	 * Groups seen so far. Created by the first w1; stays null if the reply has none, and
	 * endDocument then stores null.
	 */
	private List<AppRecommentSortData> sortList; 
	private AppRecommentSortData sort; 
	/**
	 * Items of the current group. Reset to null at each w1 and created by its first v, so a group
	 * without items gets a null list.
	 */
	private List<AppRecommend> recommendList; 
	private AppRecommend recommend;
	
	/**
	 * Name of the last element started, used by handleText to pick the setter.
	 */
	private String tagName;

	public AppRecommendHandler(Context mContext) {
		super(mContext);
	}

	@Override
	protected void handleText(String tem) throws SAXException {
		// Text is routed by tagName, which is the element now closing.
		if (tagName.equals("k1")) {
			data.setK1(tem);
		} else if (tagName.equals("l1")) {
			data.setL1(tem);
		} else if (tagName.equals("id")) {
			// id, name and n go to the current group, so a w1 must come before them.
			sort.setId(tem);
		} else if (tagName.equals("name")) {
			sort.setName(Base64Coder.decodeString(tem));
		} else if (tagName.equals("n")) {
			sort.setN(tem);
		} else if (tagName.equals("w")) {
			// The w, w2 and url texts arrive Base64-encoded; ns, ps, xz and s are stored as given.
			recommend.setW(Base64Coder.decodeString(tem));
		} else if (tagName.equals("w2")) {
			recommend.setW2(Base64Coder.decodeString(tem));
		} else if (tagName.equals("ns")) {
			recommend.setNs(tem);
		} else if (tagName.equals("url")) {
			recommend.setUrl(Base64Coder.decodeString(tem));
		} else if (tagName.equals("ps")) {
			recommend.setPs(tem);
		} else if (tagName.equals("xz")) {
			recommend.setXz(tem);
		} else if (tagName.equals("s")) {
			recommend.setS(tem);
		}
	}
	
	

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		data.setRecommendSortList(sortList);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("w1")) {
			if (sortList != null && sort != null) {
				sort.setRecommentList(recommendList);
				sortList.add(sort);
			}
		} else if (localName.equals("v")) {
			// An item is added only when a group and its list exist; recommend was created by the
			// matching v start.
			if (recommendList != null && sort != null) {
				recommendList.add(recommend);
			}
		}
	}



	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		data = dataCreator.getRecommendData();
		setData(data);
	}




	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		tagName = localName;
		if (tagName.equals("w1")) {
			if (sortList == null) {
				sortList = new ArrayList<AppRecommentSortData>();
			}
			sort = new AppRecommentSortData();
			recommendList = null;
		} else if (tagName.equals("v")) {
			if (recommendList == null) {
				recommendList = new ArrayList<AppRecommend>();
			}
			recommend = new AppRecommend();
		}
	}

}
