package com.zennotec.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.zennotec.model.User;
import com.zennotec.model.UserLeader;
import com.zennotec.widget.itemview.ItemView;

import www.enjoysay.com.R;

/**
 * Visitor row of a place. id is the rank label shown as text; isFirst marks the top visitor. name,
 * content, ip and ns describe a visitor without a signed user and stay null for the rows built
 * from a UserLeader.
 */
public class PlaceVistorItem extends Item {

	private String id;
	private UserLeader signedUser;
	private boolean isFirst;
	private String name;
	private String content;
	private String ip;
	private String ns;

	public PlaceVistorItem(String id, UserLeader signedUser, boolean isFirst) {
		this.id = id;
		this.signedUser = signedUser;
		this.isFirst = isFirst;
	}

	public String getId() {
		return id;
	}

	public UserLeader getSignedUser() {
		return signedUser;
	}

	public User getUser() {
		// Needs signedUser; a row built without one must not call this.
		return signedUser.user;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getIp() {
		return ip;
	}

	public String getNs() {
		return ns;
	}

	@Override
	public ItemView newView(Context c, ViewGroup parent) {
		// The root of this layout must implement ItemView for the cast; all rows of this class
		// share it.
		return (ItemView) createCellFromXml(c, R.layout.leader_board_item_visitor,
				parent);
	}

}
