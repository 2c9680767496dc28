/*
 * Data for one app recommendation row: the AppRecommend record and whether it is installed, which
 * AppRecommendItemView reads to style its button. newView casts the result of createCellFromXml
 * for app_recommend_item to ItemView, passing null rather than the parent.
 */
package com.zennotec.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.zennotec.parse.pojo.AppRecommend;
import com.zennotec.widget.itemview.ItemView;

import www.enjoysay.com.R;

public class AppRecommendItem extends Item {

	public AppRecommend recommend;
	public boolean isInstall;

	public AppRecommendItem(AppRecommend recommend, boolean isInstall) {
		this.recommend = recommend;
		this.isInstall = isInstall;
	}

	/**
	 * isInstall defaults to false, so the row shows a clickable install button.
	 */
	public AppRecommendItem(AppRecommend recommend) {
		this.recommend = recommend;
		this.isInstall = false;
	}

	@Override
	public ItemView newView(Context c, ViewGroup parent) {
		return (ItemView) createCellFromXml(c, R.layout.app_recommend_item,
				null);
	}

}
