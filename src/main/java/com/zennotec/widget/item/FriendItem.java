/*
 * Data for one friend row in the finder list: the Friend, a type string, the row position and a
 * labels list. FriendItemView reads type to choose how the photo loads, and reads pos with lables
 * to decide whether this row shows a label.
 */
package com.zennotec.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.zennotec.model.Friend;
import com.zennotec.widget.ItemChildViewOnclickListen;
import com.zennotec.widget.itemview.FriendItemView;
import com.zennotec.widget.itemview.ItemView;

import java.util.ArrayList;

import www.enjoysay.com.R;

public class FriendItem extends AbsItem {

	/**
	 * FriendItemView appends entries to this list, so any list handed to several items is updated
	 * for all of them.
	 */
	public ArrayList<FriendItemView.Lables> lables;
	public int pos;

	public FriendItem(ItemChildViewOnclickListen lis, Friend friend,
			String type, ArrayList<FriendItemView.Lables> lables, int pos) {
		this.lis = lis;
		this.friend = friend;
		this.type = type;
		this.lables = lables;
		this.pos = pos;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	@Override
	public ItemView newView(Context c, ViewGroup parent) {
		return (ItemView) createCellFromXml(c, R.layout.friends_finder_item,
				parent);
	}
	
}
