/*
 * Caches view lookups for a cover row and picks which groups to fill from the runtime type of the
 * row model. The constructor always finds the cover image, using an id that the caller passes in.
 * It then fills the dashboard group for dashboard rows and the friend group for friend rows. A
 * group that doesn't match the row stays null, so binding code must use only the group that fits
 * the row type it was built for. All lookups happen once, in the constructor, and the public
 * fields keep them for later binding.
 */
package com.zennotec.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.act.ZennoTecAdapter.CoverRowModel;
import com.zennotec.act.ZennoTecAdapter.DashboardCoverRowModel;
import com.zennotec.act.ZennoTecAdapter.FriendCoverRowModel;

import www.enjoysay.com.R;

/**
 * Cover view holder
 * 
 */
public class CoverViewHolder {
	public ImageView image;

	/**
	 * Null unless the row model was a DashboardCoverRowModel.
	 */
	public DashboardViewHolder dashboard;
	public class DashboardViewHolder {
		public ImageView userPhoto;
		public ImageView requestPhoto;
		public TextView requestText;
		public TextView clock;
		public View requestPopUp;
		public View refreshButton;
	}

	/**
	 * Null unless the row model was a FriendCoverRowModel.
	 */
	public FriendViewHolder friend;
	public class FriendViewHolder {
		public ImageView userPhoto;
		public TextView userName;
		public TextView userStats;
	}

	public class NonFriendViewHolder {
		public ImageView coverImage;
		public ImageView userPhoto;
		public TextView topTitle;
		public View progressBar;
		public TextView statusText;

		public TextView commonFriends;

		public TextView addFriend;
		public TextView addingInfo;
		
		public View acceptRejectWrapper;
		public TextView acceptFriend;
		public TextView rejectFriend;
	}

	public CoverViewHolder(CoverRowModel row, View root, int imageId) {
		// Unlike every other lookup here, the image id comes from the caller, so the same holder
		// works with layouts that use different cover-image ids.
		this.image = (ImageView)root.findViewById(imageId);
		
		// The two type checks are independent rather than else-if, so a model that is an instance
		// of both types gets both groups filled.
		if (row instanceof DashboardCoverRowModel) {
			this.dashboard = new DashboardViewHolder();
			this.dashboard.userPhoto = (ImageView)root.findViewById(R.id.cover_user_photo);
			this.dashboard.requestPhoto = (ImageView)root.findViewById(R.id.cover_requests_photo);
			this.dashboard.requestText = (TextView)root.findViewById(R.id.cover_requests_text);
			this.dashboard.clock = (TextView)root.findViewById(R.id.cover_clock);
			this.dashboard.requestPopUp = root.findViewById(R.id.cover_requests);
			this.dashboard.refreshButton = root.findViewById(R.id.cover_refresh);
		}
		
		if (row instanceof FriendCoverRowModel) {
			this.friend = new FriendViewHolder();
			this.friend.userName = (TextView)root.findViewById(R.id.cover_user_name);
			this.friend.userStats = (TextView)root.findViewById(R.id.cover_user_stats);
			this.friend.userPhoto = (ImageView)root.findViewById(R.id.cover_user_photo);
		}
	}
}
