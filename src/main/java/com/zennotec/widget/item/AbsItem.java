/*
 * Shared fields for friend items: a type string, the Friend shown, and the listener that
 * FriendItemView's button calls.
 */
package com.zennotec.widget.item;

import com.zennotec.model.Friend;
import com.zennotec.widget.ItemChildViewOnclickListen;

public abstract class AbsItem extends Item {
	public String type;
	public Friend friend;
	public ItemChildViewOnclickListen lis;
}
