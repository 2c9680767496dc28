/*
 * Shows the friends shared with another user, whose uid and name arrive as intent extras. onCreate
 * queues a common-friends XML request for that uid on the application's task pool. The anonymous
 * HDialog callback reads the parsed GFriends from the application's data creator, appends one
 * empty Friend as a trailing placeholder row, and refreshes the screen. The adapter draws every
 * row except the last as avatar plus nickname, and draws the last as a "see all common friends of
 * name" line. The title count and the click listener both leave that final row out.
 */
package com.zennotec.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.model.User;
import com.zennotec.parse.Download;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import java.io.File;
import java.util.ArrayList;

import www.enjoysay.com.R;

/**
 * 共同好友列表
 */
public class CommonFriendsListACT extends BaseActivity  {

	private TextView frdTitle;
	private View progressDLG;
	private ListView mListview;

	private CommonFrdListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * The activity kept as a Context for inflating rows, building requests, downloads and toasts.
	 */
	private Context instance;

	private ImgProccess imgProccess;

	private GFriends gFriends;
	/**
	 * Shared by the adapter, the title and the click listener. It starts empty, and hit replaces
	 * the reference with the server's list plus one placeholder, so getCount reads the new list on
	 * the next notifyDataSetChanged.
	 */
	private ArrayList<Friend> friends;

	private String name;
	private String uid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.friends_common_list);

		imgProccess = new ImgProccess();
		friends = new ArrayList<Friend>();
		uid = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		initView();
		XMLRequestBodyers.FriendsXML frdsXML=new XMLRequestBodyers.FriendsXML(instance);
		frdsXML.fuid = uid;
		// The dialog field is set by a field initializer during construction, so it is already
		// non-null here and receives the request's hit or error callback.
		XmlProtocol frdsPro=new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_FRIENDS, instance), "http://api.service.example/api/real/",frdsXML.commonFriendsXml().getBytes(),dialog , instance);
		// 加入到任务池中
		application.addTask(frdsPro.asTask());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the title and list are redrawn; before the
		// response arrives the list is empty and the title shows 0.
		updataUI();
	}
	/**
	 * @Description: 初始化 View
	 */
	private void initView() {
		findViewById(R.id.edit_view).setVisibility(View.GONE);
		findViewById(R.id.frd_more).setVisibility(View.GONE);
		frdTitle = (TextView) findViewById(R.id.frd_tit);

		mListview = (ListView) findViewById(R.id.frd_list);

		progressDLG = findViewById(R.id.small_progress_spinner);
		// The spinner stays visible until the request callback's hit or error hides it.
		progressDLG.setVisibility(View.VISIBLE);

		adapter = new CommonFrdListAdapter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(itemListener);
	}
	
	/**准备共同好友的测试数据*/
	private void testData() {
		if(friends==null){
			friends=new ArrayList<Friend>();
		}
		for(int i=0;i<30;i++){
			Friend f=new Friend();
			f.ni = "降落伞"+i;
			friends.add(f);
		}
	}

	/**
	 * @Description: 刷新界面
	 */
	private void updataUI() {

		// One is subtracted for the placeholder row: 5 friends plus the placeholder give size 6
		// and a title count of 5, while an empty list shows 0 instead of -1.
		frdTitle.setText(getString(R.string.comment_friends_num,friends.size()>0?friends.size()-1:0));

		adapter.notifyDataSetChanged();

	}

	/**
	 * @Description: 朋友列表适配器
	 */
	private class CommonFrdListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {


			ViewHolder viewHolder;
			final Friend friend = friends.get(position);

			// A recycled row keeps its ViewHolder in the view tag, so the child lookups run only
			// when a row is first inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.friends_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.my_icon = (ImageView) view
						.findViewById(R.id.friend_picture);
				viewHolder.photoRL=view.findViewById(R.id.photoRL);
				viewHolder.my_nick = (TextView) view
						.findViewById(R.id.friend_name);
				viewHolder.commonfrd=(TextView) view
						.findViewById(R.id.commonfrd);

				viewHolder.awaitingResponse = (TextView) view
						.findViewById(R.id.awaiting_response);
				viewHolder.share = (Button) view.findViewById(R.id.share);
				viewHolder.after = (Button) view.findViewById(R.id.after);
				viewHolder.del_frd = (LinearLayout) view
						.findViewById(R.id.remove_friend_button);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Every visibility is reset because a recycled view may last have been used as the
			// placeholder row, with its avatar and name hidden.
			viewHolder.awaitingResponse.setVisibility(View.GONE);
			viewHolder.share.setVisibility(View.GONE);
			viewHolder.after.setVisibility(View.GONE);
			viewHolder.del_frd.setVisibility(View.GONE);
			viewHolder.commonfrd.setVisibility(View.GONE);
			viewHolder.my_icon.setVisibility(View.VISIBLE);
			viewHolder.my_nick.setVisibility(View.VISIBLE);
			viewHolder.photoRL.setVisibility(View.VISIBLE);
			/*最后一个显示查看全部共同好友*/
			if(position==friends.size()-1){
				// The last position is the empty placeholder Friend, so only the see-all text with
				// the passed-in name is shown.
				viewHolder.my_nick.setVisibility(View.GONE);
				viewHolder.my_icon.setVisibility(View.GONE);
				viewHolder.photoRL.setVisibility(View.GONE);
				viewHolder.commonfrd.setVisibility(View.VISIBLE);
				viewHolder.commonfrd.setText(getString(R.string.comment_friends_see,name));
			}else {	
				viewHolder.my_nick.setText(friend.ni);
				reqPhotoPic(friend, viewHolder.my_icon);
			}
			return view;
		}

		class ViewHolder {
			TextView awaitingResponse;
			ImageView my_icon;
			TextView my_nick;
			Button share;
			Button after;
			LinearLayout del_frd;
			View photoRL;
			TextView commonfrd;
		}

		/**
		 * 获得好友头像
		 */
		private void reqPhotoPic(final Friend friend,
				final ImageView imageView) {
			// The default image and cleared tag keep a recycled view from showing, or later
			// receiving, the previous friend's photo.
			imageView.setImageResource(R.drawable.people_friend_default);
			imageView.setTag(null);
			if (!Tools.isEmpty(friend.photoName)) {
				// The cache file name is Tools.subString(photoName) plus ".jpg". An existing,
				// non-empty file is displayed directly without a download.
				File file = new File("/sdcard/DCIM/Camera/.zennotec",
						Tools.subString(friend.photoName) + ".jpg");
				if (file.exists() && file.length() > 0) {
					imgProccess.showPhoto(file, imageView);
				} else {
					// The tag records which file this view now waits for; PhotoDialog.hit compares
					// against it.
					imageView.setTag(file);
					HDialog ldialog = new PhotoDialog(file, imageView);
					// The server is asked for a 100 by 100 jpg, which Download writes to the cache
					// file path.
					String url = "http://" + friend.photoIp
							+ "/api/real/pic?f=jpg&n=" + friend.photoName
							+ "&w=100&h=100";
					Download load = new Download(url, file.toString(), ldialog,
							instance);
					application.addTask(load.asTask(), Constants.TASKTYPE_DOWN);
				}
			}
		}

		/**
		 * 加载图片，显示图片
		 */
		private class PhotoDialog implements HDialog {
			ImageView imageView;
			File photoFile;

			public PhotoDialog(File photoFile, ImageView imageView) {
				this.photoFile = photoFile;
				this.imageView = imageView;
			}

			public void show() {

			}

			public void hit() {
				// If the row was recycled for another friend before the download finished, the tag
				// no longer equals this file, and the stale photo is not drawn.
				if (photoFile.equals(imageView.getTag())) {
					imgProccess.showPhoto(photoFile, imageView);
				}
			}

			public void setPercent(int percent) {
			}

			public void error() {
			}
		}

	}

	private HDialog dialog = new HDialog() {

		@Override
		public void show() {

		}

		@Override
		public void hit() {
			progressDLG.setVisibility(View.GONE);
			gFriends = application.dataCreator.getGFriends();
			// Both branches append the placeholder and refresh the list. On failure the list keeps
			// what it already held, initially nothing but the placeholder, and a failure toast
			// follows.
			if(gFriends.isOk()){
				friends = gFriends.friends;
				if(friends == null){
					friends = new ArrayList<Friend>();
				}
				friends.add(new Friend());
				updataUI();
			}else {
				if(friends == null){
					friends = new ArrayList<Friend>();
				}
				friends.add(new Friend());
				updataUI();
				Toast.makeText(instance, R.string.common_friends_failure, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void setPercent(int percent) {

		}

		@Override
		public void error() {
			// The network-error path hides the spinner but adds no placeholder, so the list stays
			// empty.
			progressDLG.setVisibility(View.GONE);
			Toast.makeText(instance,R.string.net_error, Toast.LENGTH_SHORT).show();
		}

	};
	
	private AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {

		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// Taps on the placeholder row are ignored. The isClicked flag is set before viewUser
			// so a repeated tap does not open the profile twice.
			if(position!=friends.size()-1){
				Friend f=friends.get(position);
				User user=new User();		
				hutils.intentPutUidAndNameToUser(user, f.uid, f.ni);
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(user, CommonFriendsListACT.this);
				}
			}
			
		}
	};

}
