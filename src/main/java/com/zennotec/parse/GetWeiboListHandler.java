package com.zennotec.parse;

import android.content.Context;

import com.zennotec.model.WeiboPOJO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply of wblt into a new WeiboListData: each v element becomes one WeiboPOJO with its site id,
 * authorization state oa and url, added to the list when v closes.
 */
public class GetWeiboListHandler extends BaseHandler {
	private List<WeiboPOJO> list;
	private WeiboPOJO pojo;

	public GetWeiboListHandler(Context context) {
		super(context);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		WeiboListData data = dataCreator.newWeiboListData();
		// The list is attached before parsing starts, so entries added later appear in the data
		// object.
		list = new ArrayList<WeiboPOJO>();
		data.setListdata(list);
		setData(data);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("v")) {
			// Each v gets a new object, so entries never share fields.
			pojo = new WeiboPOJO();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("id")) {
			pojo.setId(text());
		} else if (localName.equals("oa")) {
			pojo.setOa(text());
		} else if (localName.equals("url")) {
			pojo.setUrl(text());
		} else if (localName.equals("v")) {
			// Added only when v closes, after its id, oa and url are set.
			list.add(pojo);
		}
	}
}
