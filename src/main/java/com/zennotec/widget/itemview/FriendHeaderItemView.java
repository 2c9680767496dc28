/*
 * Header row showing a friend's network icon, name and memo. prepareItemView finds the three
 * views, which must exist before setObject fills them from a FriendHeaderItem's Friend.
 */
package com.zennotec.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.model.Friend;
import com.zennotec.widget.item.FriendHeaderItem;
import com.zennotec.widget.item.Item;

import www.enjoysay.com.R;

public class FriendHeaderItemView extends LinearLayout implements ItemView {

	
	private final String TAG = FriendHeaderItemView.class.getSimpleName();
	private TextView memo;
	private TextView name;
	private ImageView photo;

	public FriendHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendHeaderItemView(Context context) {
		this(context, null);
	}

	@Override
	public void prepareItemView() {
		photo = (ImageView) findViewById(R.id.network_icon);
		name = (TextView) findViewById(R.id.name);
		memo = (TextView) findViewById(R.id.memo);
	}

	@Override
	public void setObject(Item item) {
		FriendHeaderItem mitem;
		try{
			mitem = (FriendHeaderItem)item;
			Friend friend = mitem.friend;
			// Type 1 selects the contacts icon, and every other value shows the email icon.
			photo.setImageResource(friend.type == 1 ? R.drawable.network_contacts : R.drawable.network_email);
			name.setText(friend.ni);
			memo.setText(friend.memo);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
