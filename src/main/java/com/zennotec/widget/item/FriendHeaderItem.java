/*
 * Header row for a friend that stores the Friend and the listener. newView casts
 * createCellFromXml's result for friends_finder_item_tool_dialog to ItemView, and
 * FriendHeaderItemView fills that view from the Friend.
 */
package com.zennotec.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.zennotec.model.Friend;
import com.zennotec.widget.ItemChildViewOnclickListen;
import com.zennotec.widget.itemview.ItemView;

import www.enjoysay.com.R;

public class FriendHeaderItem extends AbsItem {

	public FriendHeaderItem(ItemChildViewOnclickListen lis, Friend friend) {
		this.lis = lis;
		this.friend = friend;
	}

	@Override
	public ItemView newView(Context c, ViewGroup parent) {
		return (ItemView) createCellFromXml(c,
				R.layout.friends_finder_item_tool_dialog, parent);
	}
	
}
