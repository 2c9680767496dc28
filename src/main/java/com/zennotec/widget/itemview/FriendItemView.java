/*
 * Row view for a friend in the finder list. setObject casts the item to FriendItem, loads the
 * photo, shows the display name, chooses between a checkmark and an invite button, and decides
 * whether a label appears above the row. A photo comes from the Friend's bytes, from a cached
 * file, or from a download that AsyncDownPhotoTask writes to that file and then shows. photoTask
 * ties a download to the row's current binding, and the lables list shared through FriendItem
 * records which label text is already shown and at which position. prepareItemView must run before
 * setObject.
 */
package com.zennotec.widget.itemview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.model.Friend;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;
import com.zennotec.widget.item.FriendItem;
import com.zennotec.widget.item.Item;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import www.enjoysay.com.R;

public class FriendItemView extends LinearLayout implements ItemView {

	private final String TAG = FriendItemView.class.getSimpleName();
	private ImageView photo;
	private TextView name;
	private Button button;
	private TextView lable;
	private View item_lable;
	private ArrayList<Lables> lables;
	private ImageView path_friend_checkmark;
	private ImageView path_badge;
	private FriendItem mitem;
	private Context mContext;
	private Hutils hutils;
	private ImgProccess imgProccess;
	/**
	 * The download started by the latest setObject, or null; a finishing task shows its image only
	 * if it is still this one.
	 */
	private AsyncDownPhotoTask photoTask;

	public FriendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		hutils = new Hutils();
		imgProccess = new ImgProccess();
	}

	public FriendItemView(Context context) {
		this(context, null);
	}

	@Override
	public void prepareItemView() {
		photo = (ImageView) findViewById(R.id.image_view);
		path_badge = (ImageView) findViewById(R.id.path_badge);
		name = (TextView) findViewById(R.id.text_view);
		button = (Button) findViewById(R.id.button);
		path_friend_checkmark = (ImageView) findViewById(R.id.path_friend_checkmark);
		lable = (TextView) findViewById(R.id.lable);
		item_lable = findViewById(R.id.item_lable);
		// lable_bottom is hidden for every row.
		findViewById(R.id.lable_bottom).setVisibility(View.GONE);
	}

	@Override
	public void setObject(Item item) {
		CharSequence nametext;
		try {

			// Clearing this first means a download started for the previous binding no longer
			// matches, so its result is dropped.
			photoTask = null;
			mitem = (FriendItem)item;
			Friend friend = mitem.friend;
			lables = mitem.lables;
			
			// Only "friend" items fetch a missing photo; other types use the bytes or the default
			// drawable.
			if (Tools.stringEquals(mitem.type, "friend")) {
				if (friend.mPhoto != null) {
					photo.setImageBitmap(new ImgProccess()
							.Bytes2Bimap(friend.mPhoto));
				} else {
					reqPhotoPic(friend, photo);
				}
			} else {
				Log.d(TAG, "photo:" + photo + ", friend:" + friend);
				photo.setImageBitmap(friend.mPhoto != null ? new ImgProccess()
						.Bytes2Bimap(friend.mPhoto) : BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.people_friend_default));
			}
			
			// An empty ni gives an empty name. Otherwise mTemName is used if it is non-empty, else
			// ni, and either one is parsed as HTML.
			nametext = Tools.isEmpty(friend.ni) ? "" : 
				Tools.isEmpty(friend.mTemName) ? 
						Html.fromHtml(friend.ni) :
							Html.fromHtml(friend.mTemName);

			name.setText(nametext);
			// Both controls are hidden first so a reused row drops the previous friend's button or
			// checkmark.
			button.setVisibility(View.GONE);
			path_friend_checkmark.setVisibility(View.GONE);
			// Contacts get the checkmark only in state 0 and otherwise the non-user invite button;
			// other friends get the checkmark in state 0 or 1 and otherwise the user invite
			// button.
			if (friend.isContact) {
				if (friend.state == 0) {
					path_friend_checkmark.setVisibility(View.VISIBLE);
				} else {
					setButton(R.string.invite_button_for_non_user);
				}
			} else {
				if (friend.state == 1 || friend.state == 0) {
					path_friend_checkmark.setVisibility(View.VISIBLE);
				} else {
					setButton(R.string.invite_button_for_path_user);
				}
			}

			setLable(friend);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the default drawable at once. If photoName is non-empty, it displays the cached file
	 * named from photoName, or downloads that file when it is missing or empty; an empty photoName
	 * keeps the default drawable.
	 */
	private void reqPhotoPic(Friend friend, ImageView imageView) {
		imageView.setImageResource(R.drawable.people_friend_default);
		String photoIp = friend.photoIp;
		String photoName = friend.photoName;
		if (!Tools.isEmpty(photoName)) {
			String photoPath = "/sdcard/DCIM/Camera/.zennotec"
					+ Tools.subString(photoName) + ".jpg";
			File f = new File(photoPath);
			if (!f.exists() || f.length() <= 0) {
				// Requests a 100 by 100 JPEG from the host in photoIp.
				String url = "http://" + photoIp
						+ "/api/real/pic?f=jpg&n=" + photoName + "&w=100&h=100";
				photoTask = new AsyncDownPhotoTask(url, f, imageView);
				photoTask.execute();
			} else {
				imgProccess.showPhoto(f, imageView);
			}
		}
	}

	private class AsyncDownPhotoTask extends AsyncTask<Void, Void, Integer> {

		String url;
		File file;
		ImageView imageView;

		public AsyncDownPhotoTask(String url, File file, ImageView imageView) {
			this.url = url;
			this.file = file;
			this.imageView = imageView;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns getImgFromServer's value, or -1 if building the URL or the download throws;
			// onPostExecute does not check it.
			int flen = -1;
			try {
				flen = hutils.getImgFromServer(new URL(url), mContext,
						file.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flen;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only the task still held in photoTask draws, so a row rebound during the download
			// never shows the old friend's photo.
			if (photoTask == this) {
				imgProccess.showPhoto(file, imageView);
			}
		}

	}

	/**
	 * Each call installs a new listener, which reads mitem at click time and passes the click to
	 * that item's lis together with this view.
	 */
	private void setButton(int buttonId) {
		button.setVisibility(View.VISIBLE);
		button.setText(buttonId);
		button.setOnClickListener(new FriendToolClickListener());
	}

	private class FriendToolClickListener implements OnClickListener {
		private FriendToolClickListener() {
		}

		@Override
		public void onClick(View v) {
			mitem.lis.onClick(v, mitem, FriendItemView.this);
		}
	}

	/**
	 * Picks the label text from friend.lable. It shows the label if no entry in lables has that
	 * text, recording this row's pos, or if the matching entry's pos is this row's pos. Example:
	 * rows 0 and 1 are both "zennotec"; row 0 adds an entry with pos 0 and shows the label, row 1
	 * finds that entry and stays hidden, and rebinding row 0 shows the label again.
	 */
	private void setLable(Friend friend) {
		item_lable.setVisibility(View.GONE);
		String lab = null;
		boolean bl = false;
		int size = 0, i = 0, pos = 0; // lables lable's size
		// Only the value "zennotec" selects friend_on_zennotec; anything else gives
		// friend_into_zennotec.
		if (Tools.stringEquals(friend.lable, "zennotec")) {
			lab = mContext.getString(R.string.friend_on_zennotec);
		} else {
			lab = mContext.getString(R.string.friend_into_zennotec);
		}
		
		Lables l;
		if ((size = lables.size()) != 0) {
			// pos is overwritten on each pass, so after a break it holds the matching entry's
			// position.
			for (; i < size; i++) {
				l = lables.get(i);
				pos = l.pos;
				if (Tools.stringEquals(lab, l.lable)) {
					bl = true;
					break;
				}
			}
			if (!bl) {
				Lables ll = new Lables();
				ll.pos = mitem.pos;
				ll.lable = lab;
				item_lable.setVisibility(View.VISIBLE);
				lable.setText(lab);
				lables.add(ll);
			} else if (pos == mitem.pos) {
				item_lable.setVisibility(View.VISIBLE);
				lable.setText(lab);
			}
		} else {
			l = new Lables();
			l.pos = mitem.pos;
			l.lable = lab;
			item_lable.setVisibility(View.VISIBLE);
			lable.setText(lab);
			lables.add(l);
		}
		
	}

	/**
	 * One shown label: its text and the row position that displays it.
	 */
	public class Lables{
		public int pos;
		public String lable;
	}
	
}
