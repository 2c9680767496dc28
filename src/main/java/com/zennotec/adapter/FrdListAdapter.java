/*
 * Shows a friend list in which each row has a photo and a nickname. Depending on the friend's
 * state, a row also has an awaiting-response label or share and after buttons, and in edit mode it
 * has a remove button. Photos come from a cache folder on external storage or, when missing, from
 * a Download task queued on the hosting BaseActivity's application. Button clicks go through
 * FriendClickListener, which records the row position in indexOf and then reports it with the
 * chosen operation to the registered FriendOprInterface.
 */
package com.zennotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.HDialog;
import com.zennotec.act.BaseActivity;
import com.zennotec.act.FriendsListACT;
import com.zennotec.model.Friend;
import com.zennotec.parse.Download;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;

import java.io.File;
import java.util.ArrayList;

import www.enjoysay.com.R;

public class FrdListAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 视图容器
	private ArrayList<Friend> mList;
	/**
	 * Must be a BaseActivity whenever a photo has to be downloaded, since reqPhotoPic casts it to
	 * reach the task queue.
	 */
	private Context context;
	/**
	 * When true, every row shows the remove button.
	 */
	private boolean isEdit;
	private FriendOprInterface friendOprInterface;
	/**
	 * Position of the row last clicked; FriendClickListener writes it just before toOpr reads it.
	 */
	private int indexOf;
	private ImgProccess imgProccess;

	public FrdListAdapter(ArrayList<Friend> listFriends, Context context,
			boolean isEdit) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		mList = new ArrayList<Friend>();
		// A null list is taken as empty here, and the list is copied, so the caller's later
		// changes are not seen.
		mList.addAll(listFriends == null ? new ArrayList<Friend>()
				: listFriends);
		this.isEdit = isEdit;
		imgProccess = new ImgProccess();
	}

	public void setListData(ArrayList<Friend> listFriends, boolean isEdit) {
		mList.clear();
		mList.addAll(listFriends);
		this.isEdit = isEdit;
		// Unlike the constructor, this notifies observers, so the list redraws with the new rows
		// and edit mode.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend friend = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friends_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.my_icon = (ImageView) convertView
					.findViewById(R.id.friend_picture);
			viewHolder.my_nick = (TextView) convertView
					.findViewById(R.id.friend_name);

			viewHolder.share = (Button) convertView.findViewById(R.id.share);
			viewHolder.after = (Button) convertView.findViewById(R.id.after);
			viewHolder.awaitingResponse = (TextView) convertView
					.findViewById(R.id.awaiting_response);
			viewHolder.del_frd = (LinearLayout) convertView
					.findViewById(R.id.remove_friend_button);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All state-dependent views are hidden first, so a recycled row shows only what the
		// current friend's state turns back on.
		viewHolder.awaitingResponse.setVisibility(View.GONE);
		viewHolder.share.setVisibility(View.GONE);
		viewHolder.after.setVisibility(View.GONE);
		reqPhotoPic(friend, viewHolder.my_icon);
		FriendClickListener clickListener = new FriendClickListener(position);

		// State 1 shows the awaiting label, state 2 shows the share and after buttons, and any
		// other state shows neither.
		switch (friend.state) {
		case 1:
			viewHolder.awaitingResponse.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.share.setVisibility(View.VISIBLE);
			viewHolder.after.setVisibility(View.VISIBLE);
			viewHolder.share.setOnClickListener(clickListener);
			viewHolder.after.setOnClickListener(clickListener);
			break;
		default:
			break;
		}

		if (isEdit) {
			viewHolder.del_frd.setVisibility(View.VISIBLE);
		} else {
			viewHolder.del_frd.setVisibility(View.GONE);
		}

		viewHolder.my_nick.setText(friend.ni);
		// The remove button always gets the listener, though it is visible only in edit mode.
		viewHolder.del_frd.setOnClickListener(clickListener);

		return convertView;
	}

	/**
	 * The default picture is shown and the tag cleared first, so a recycled view rejects a late
	 * download for its previous friend. The tag is set to the file path only when a download
	 * starts; a cached photo is shown at once and leaves the tag null.
	 */
	private void reqPhotoPic(Friend friend, ImageView iv) {
		iv.setImageResource(R.drawable.people_friend_default);
		iv.setTag(null);
		if (!Tools.isEmpty(friend.photoName)) {
			final File photoFile = new File(
					"/sdcard/DCIM/Camera/.zennotec", Tools.subString(friend.photoName) + ".jpg");
			if (photoFile.exists() && photoFile.length() > 0) {
				imgProccess.showPhoto(photoFile, iv);
			} else {
				String url = "http://" + friend.photoIp
						+ "/api/real/pic?f=jpg&n=" + friend.photoName+ "&w=100&h=100";
				iv.setTag(photoFile.toString());
				final Download download = new Download(url,
						photoFile.toString(), new PhotoDialog(photoFile, iv),
						context);
				((BaseActivity) context).application.addTask(download.asTask(),
						0x02);
			}
		}
	}

	class ViewHolder {
		ImageView my_icon;
		TextView my_nick, awaitingResponse;
		Button share, after;
		LinearLayout del_frd;
	}

	private class FriendClickListener implements View.OnClickListener {
		int pos;

		public FriendClickListener(int position) {
			pos = position;
		}

		@Override
		public void onClick(View v) {
			// Stored before dispatch so toOpr reports this row; a click on any other view id does
			// nothing.
			indexOf = pos;
			switch (v.getId()) {
			case R.id.share:
				toOpr(FriendsListACT.FriendOpration.SHARE);
				break;
			case R.id.remove_friend_button:
				toOpr(FriendsListACT.FriendOpration.DEL);
				break;
			case R.id.after:
				toOpr(FriendsListACT.FriendOpration.AFTER);
				break;
			}
		}
	}

	/**
	 * Without a registered interface, clicks are ignored.
	 */
	private void toOpr(FriendsListACT.FriendOpration opr) {
		if (friendOprInterface != null) {
			friendOprInterface.oprateCallback(indexOf, opr);
		}
	}

	public void setFriendOprInterface(FriendOprInterface oprInterface) {
		this.friendOprInterface = oprInterface;
	}

	public interface FriendOprInterface {
		void oprateCallback(int pos, FriendsListACT.FriendOpration opr);
	}

	private class PhotoDialog implements HDialog {
		File photoFile;
		ImageView iv;

		public PhotoDialog(File photoFile, ImageView iv) {
			this.photoFile = photoFile;
			this.iv = iv;
		}

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			// Compares the path string with the view's tag, so the photo lands only if this view
			// is still waiting for this file.
			if (photoFile.toString().equals(iv.getTag())) {
				imgProccess.showPhoto(photoFile, iv);
			}
		}

		@Override
		public void error() {
		}

	}

}
