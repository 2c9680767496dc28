package com.zennotec.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.InviteFrdData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.BaseData;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.provider.ContactOprator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ZipUtil;
import com.zennotec.widget.ItemAdapter;
import com.zennotec.widget.ItemChildViewOnclickListen;
import com.zennotec.widget.item.FriendHeaderItem;
import com.zennotec.widget.item.FriendItem;
import com.zennotec.widget.item.Item;
import com.zennotec.widget.itemview.FriendItemView;
import com.zennotec.widget.itemview.ItemView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

public class FriendsToolACT extends BaseActivity {

	private final String TAG = FriendsToolACT.class.getSimpleName();
	private TextView top_title;
	private String uid;
	private String username;
	private InputMethodManager imm;
	private FriendItem selectItem;
	private Context instance;
	private ListView listView;

	LinearLayout footer_layout;
	LinearLayout foot;
	TextView more;
	private ProgressBar mProgressBar2;
	private EditText searchKey;
	private ProgressBar progressbar;
	protected final int RESULT_INVITE = 0;

	protected final int RESULT_UPLOAD_CONTACTS = 1 ;
	protected final int RESULT_REUPLOAD_CONTACTS = 2 ;
	private boolean notRefresh;
	private String key;
	private Friend addFriend;
	private ArrayList<FriendItemView.Lables> lables;
	private ProgressDialog progressDialog;
	private ZennoTecUtils zennoTecUtils;
	private int loadedCount;

	private int totalCount;

	private boolean isMore = false;

	private ArrayList<Friend> searchFriends = new ArrayList<Friend>();

	private ArrayList<Friend> friends;
	private ItemAdapter itemAdapter;

	private HDialog searchDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int i) {

		}

		@Override
		public void hit() {
			GFriends friends = application.dataCreator.getSearchFriends();
			if (Tools.stringEqualsIgnoreCase(friends.srsh_s3, "OK")) {
				if (friends.friends != null) {
					// keep only results not already in the local search list
					ArrayList<Friend> temps = new ArrayList<Friend>();
					int fSize = friends.friends.size();
					for (int i = 0; i < fSize; i++) {
						boolean temp = false;
						Friend nFriend = friends.friends.get(i);
						int lsize = FriendsToolACT.this.searchFriends.size();
						for (int j = 0; j < lsize; j++) {
							if (Tools.stringEquals(nFriend.uid,
									FriendsToolACT.this.searchFriends.get(j).uid)) {
								temp = true;
								break;
							}
						}
						if (!temp) {
							temps.add(nFriend);
						}
					}
					setSearchFriends(key, temps);
				}
			}
		}

		@Override
		public void error() {

		}
	};


	private HDialog dialog = new HDialog() {
		@Override
		public void show() {
		}

		@Override
		public void setPercent(int i) {
		}

		@Override
		public void hit() {
			dismissProgress();
			Friend friend = application.dataCreator.getFriend();
			if (Tools.stringEquals(friend.srsh_s3, "OK")) {
				try {
					if (Tools.isEmpty(key)) {
						friends.get(
								friends.indexOf(addFriend)).state = 1;
					} else {
						searchFriends.get(
								searchFriends
										.indexOf(addFriend)).state = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				itemAdapter.notifyDataSetChanged();
			} else if (friend.srsh_s3.equals("ERR")) {
				if(friend.srsh_r3.equals("MESSGAE")){
					Toast.makeText(instance, friend.srsh_s4,Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(instance, R.string.error_sharing_title,
						Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(instance, R.string.error_sharing_title,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!Tools.isEmpty(key)) {
				Log.e(TAG, "========!Tools.isEmpty(key)=========");
				Friend f = searchFriends.get(position);
				Intent intent = new Intent(instance, NonFriendACT.class);
				Bundle b = new Bundle();
				b.putSerializable("friend", f);
				intent.putExtras(b);
				if (itemAdapter.getItem(position) instanceof FriendItem) {
					selectItem = (FriendItem) itemAdapter.getItem(position);
					notRefresh = true;
				}
				startActivityForResult(intent, 17);
			} else {
				if (position == 0) {
					Intent intent = new Intent(instance, ContactsACT.class);
					hutils.intentPutUidAndName(intent, uid, username);
					startActivityForResult(intent, 17);

				} else if (position == 1) {
					Hutils.updateStatistics(FriendsToolACT.this,
							"invite_frd");
					Intent intent = new Intent(instance, InviteACT.class);
					hutils.intentPutUidAndName(intent, uid, username);
					startActivityForResult(intent, 17);

				} else if (position > 1) {
					Log.e(TAG, "========position > 1=========");
					Friend f = friends.get(position);
					Intent intent = new Intent(instance, NonFriendACT.class);
					Bundle b = new Bundle();
					b.putSerializable("friend", f);
					intent.putExtras(b);
					if (itemAdapter.getItem(position) instanceof FriendItem) {
						selectItem = (FriendItem) itemAdapter.getItem(position);
						notRefresh = true;
					}
					startActivityForResult(intent, 17);
				}
			}

		}
	};

	private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialogInterface, int i,
				int dialogID) {
			switch (dialogID) {
			case 0:
				dialogInterface.dismiss();
				break;
			case 1:
				HSetting.saveUserUploadContacts(
						2, instance);
				inviteFriends();
				break;
			case 2:
				uploadAddressBook();
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialogInterface, int i,
				int dialogId) {
			switch (dialogId) {
			case 0:
				dialogInterface.dismiss();
				inviteFriends();
				break;
			case 1:
				Log.d(tag, "progressDialog:" + progressDialog);
				if (progressDialog == null) {
					progressDialog = dialogUtils.showProgress(
							R.string.export_contacts, false);
				} else {
					progressDialog.setMessage(getString(R.string.export_contacts));
					progressDialog.isShowing();
				}
				new AsyncTask<Void, Integer, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						Integer result = 0;
						ContactOprator co = new ContactOprator();
						ArrayList<Friend> fs = co
								.getAllContactsForFriend(FriendsToolACT.this.instance);
						if ((fs != null) && (fs.size() > 0)) {
							publishProgress(0);
							try {
								XMLRequestBodyers.BaseXML baseXml = new XMLRequestBodyers.BaseXML(
										instance) {
									@Override
									public String toXml() {
										return getBaseXML();
									}
								};
								hutils.spliceXML(baseXml.toXml(), fs);
								new ZipUtil().zip(Constants.BACKUP_ZIP_PATH,
										Constants.BACKUP_XML_PATH);
								result = 1;
							} catch (Exception e) {
								result = -1;
								e.printStackTrace();
							} finally {
								zennoTecUtils
										.delFile(Constants.BACKUP_XML_PATH);
							}
						}
						return result;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						switch (result) {
						case -1:
							dismissProgress();
							Toast.makeText(
									instance,
									R.string.backup_address_book_failure,
									Toast.LENGTH_SHORT).show();
							inviteFriends();
							break;
						case 0:
							dismissProgress();
							Toast.makeText(instance,
									R.string.address_book_empty,
									Toast.LENGTH_SHORT).show();
							HSetting.saveUserUploadContacts(
									1,
									instance);
							inviteFriends();
							break;
						case 1:
							uploadAddressBook();
							break;
						}
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						progressDialog.setMessage(getString(R.string.export_zip));
						super.onProgressUpdate(values);
					}
				}.execute();
				break;
			}
		}
	};

	private HDialog hdialog = new HDialog() {
		@Override
		public void show() {
		}

		@Override
		public void setPercent(int i) {
		}

		@Override
		public void hit() {
			progressbar.setVisibility(View.GONE);
			ArrayList<Friend> addMore = null;
			if (friends != null) {
				InviteFrdData frd = application.dataCreator.getFriends();
				addMore = frd.frds;
				if (!isMore) {
					friends.clear();
					setOtherData(friends);
				}
				friends.addAll(application.dataCreator.getFriends().frds);
			}
			updataApdate(!isMore ? friends : addMore);
			isMore = false;
			
		}

		@Override
		public void error() {
			progressbar.setVisibility(View.GONE);
			Toast.makeText(instance, R.string.error_net_failure,
					Toast.LENGTH_SHORT).show();
			isMore();
		}
	};
	private HDialog uploadDialog = new HDialog() {

		public void show() {

		}

		public void setPercent(int i) {

		}

		public void hit() {
			dismissProgress();
			BaseData baseData = application.dataCreator
					.getBaseData();
			if (baseData != null) {
				if (Tools.stringEquals(baseData.srsh_s3, "OK")) {
					zennoTecUtils
							.delFile(Constants.BACKUP_ZIP_PATH);
					HSetting.saveUserUploadContacts(
							1, instance);
					inviteFriends();
				} else {
					dialogUtils.showAlertDialog(baseData.srsh_s4,
							getString(R.string.reupload_address_book),
							null, back,
							RESULT_REUPLOAD_CONTACTS, true);
				}
			} else {
				dialogUtils.showAlertDialog(
						R.string.upload_address_book_failure,
						R.string.reupload_address_book, null, back,
						RESULT_REUPLOAD_CONTACTS, true);
			}
		}

		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.e(TAG, "==========onCreate===============");
		instance = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.friends_finder);
		zennoTecUtils = new ZennoTecUtils();
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("name");
		initView();
		if (Tools.isEmpty(key)) {
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (notRefresh) {
			notRefresh = false;
			Log.e(TAG, "========position > 1=========");
		} else {
			Log.i("parser", "resume........");
			if (Tools.isEmpty(key)) {
				if (Tools.stringEquals(uid, HSetting.getUserUid(instance))) {
					switch (HSetting.getUserUploadContacts(instance)) {
					case 0:
						dialogUtils.showAlertDialog(
								R.string.contact_zennotec_lable,
								R.string.contact_zennotec, R.string.cancel_allow,
								R.string.confirm_good, null, back,
								RESULT_UPLOAD_CONTACTS, true);
						break;
					case 1:
					case 2:
						inviteFriends();
						break;
					}
				} else {
					inviteFriends();	
				}
					

			} else {
				searchFriendsFromNet(key);
			}
		}
	}

	private void initView() {
		findViewById(R.id.left).setVisibility(View.GONE);
		findViewById(R.id.right).setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(R.string.friends_button_add);

		footer_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_main, null);
		foot = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.ref2, null);
		foot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				LoadMore();
			}
		});
		mProgressBar2 = (ProgressBar) foot.findViewById(R.id.refbar);
		mProgressBar2.setVisibility(View.GONE);

		more = (TextView) foot.findViewById(R.id.ref);

		searchKey = (EditText) findViewById(R.id.search_box);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
		listView.addFooterView(footer_layout);
		searchKey.setHint(R.string.invite_by_path_hint);
		searchKey.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((Tools.isEmpty(s.toString()))
						|| (s.toString().trim().equals("-"))) {
					key ="" ;
					resetFriends();
				} else {
					search(s.toString());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(searchKey, 0);
				} else {
					imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
				}
			}
		});
	}

	protected void search(String key) {
		this.key = key;
		if (Tools.isEmpty(key)) {
			this.key = "";
			searchFriends.addAll(friends);
		} else {
			searchFriends.clear();
			searchFriendsFromNet(key);
			setSearchFriends(key, friends);
		}
	}

	private synchronized void setSearchFriends(String key,
			List<Friend> resultFriends) {
		if (!Tools.isEmpty(key)) {
			int fSize = resultFriends.size();
			for (int i = 0; i < fSize; i++) {
				Friend f = resultFriends.get(i);
				f.mTemName = f.ni;
				try {
					if (searchForName(key, f)) {
						searchFriends.add(f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			addDataToAdapter(searchFriends, true);
		} else {
			resetFriends();
		}
	}

	public void searchFriendsFromNet(String key) {
		if (footer_layout.getChildCount() != 0) {
			footer_layout.removeAllViews();
		}
		XMLRequestBodyers.FriendsXML friendsXML = new XMLRequestBodyers.FriendsXML(instance);
		friendsXML.key = key;
		FriendsToolACT.this.key = key;
		XmlProtocol xmlPro = new XmlProtocol(
				HandlerFactory.creator(HandlerFactory.TYPE_SEARCHER_FRIENDS, instance),
				"http://api.service.example/api/real/", friendsXML
						.searchFriendsXML().getBytes(), searchDialog, instance);
		FriendsToolACT.this.application.addTask(xmlPro.asTask());
	}

	private boolean searchForName(String key, Friend f)
			throws NullPointerException {
		boolean per = false;
		if (f.ni.length() >= key.length()) {
			String s = f.ni.substring(0, key.length());
			if (s.toUpperCase().equals(key.toUpperCase())) {
				per = true;
			} else if (f.ni.contains(key)) {
				per = true;
			}
			if (per) {
				f.mTemName = f.ni
						.replaceFirst(key, replaceFirstColorFirst(key));
			}
		}
		return per;
	}

	private String replaceFirstColorFirst(String string) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<font color='#f36c21'>").append(string)
				.append("</font>");
		return sBuffer.toString();
	}

	private void resetFriends() {
		Log.i("parser", "friends = " + this.friends
				+ "size = "
				+ ((this.friends != null) ? this.friends.size() : 0));
		if (friends != null) {
			if (footer_layout.getChildCount() != 0) {
				footer_layout.removeAllViews();
			}
			footer_layout.addView(foot);
			for (Friend temF : friends) {
				temF.mTemName = temF.ni;
			}
			addDataToAdapter(friends, true);
		}

		if (friends.size() == 2) {
			if (footer_layout.getChildCount() != 0) {
				footer_layout.removeAllViews();
			}
			footer_layout.addView(foot);
			inviteFriends();
		}
	}

	private void initData() {
		friends = new ArrayList<Friend>();
		friends.clear();
		setOtherData(friends);
		this.listView.setAdapter(getItemAdapter(friends));
	}

	private void setOtherData(ArrayList<Friend> friends) {
		Log.d(TAG, "setOtherData");
		Friend temF = new Friend();
		temF.type = 3;
		temF.ni = this.getString(R.string.invite_tool_email_title);
		temF.memo = this.getString(R.string.invite_tool_email_message);
		friends.add(0, temF);
		temF = new Friend();
		temF.type = 1;
		temF.ni = this.getString(R.string.invite_tool_contacts_title);
		temF.memo = this.getString(R.string.invite_tool_contacts_message);
		friends.add(0, temF);

	}

	private ItemAdapter getItemAdapter(List<Friend> pojos) {
		AddFriendClickListener listener = new AddFriendClickListener();
		ArrayList<FriendItemView.Lables> lables = new ArrayList<FriendItemView.Lables>();
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < pojos.size(); i++) {
			Friend p = pojos.get(i);
			switch (p.type) {
			case 0:
				FriendItem friendItem = new FriendItem(listener, p, "friend", lables, i);
				items.add(friendItem);
				break;
			case 1:
			case 2:
			case 3:
				FriendHeaderItem headerItem = new FriendHeaderItem(listener, p);
				items.add(headerItem);
				break;
			}
		}
		itemAdapter = new ItemAdapter(application, items);
		return itemAdapter;
	}

	private synchronized void addDataToAdapter(List<Friend> pojos,
			boolean isSearch) {

		AddFriendClickListener listener = new AddFriendClickListener();
		lables = new ArrayList<FriendItemView.Lables>();
		itemAdapter.clear();
		for (int i = 0; i < pojos.size(); i++) {
			Friend p = pojos.get(i);
			switch (p.type) {
			case 0:
				FriendItem friendItem = new FriendItem(listener, p, "friend", lables, i);
				itemAdapter.add(friendItem);
				break;
			case 1:
			case 2:
			case 3:
				FriendHeaderItem headerItem = new FriendHeaderItem(listener, p);
				itemAdapter.add(headerItem);
				break;
			}
		}
		listView.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();
	}

	private synchronized void addDataToAdapter2(List<Friend> pojos,
			boolean isSearch) {

		AddFriendClickListener listener = new AddFriendClickListener();
		int count = itemAdapter.getCount();
		for (int i = 0; i < pojos.size(); i++) {
			Friend p = pojos.get(i);
			switch (p.type) {
			case 0:
				FriendItem friendItem = new FriendItem(listener, p, "friend", lables, count + i);
				itemAdapter.add(friendItem);
				break;
			case 1:
			case 2:
			case 3:
				FriendHeaderItem headerItem = new FriendHeaderItem(listener, p);
				itemAdapter.add(headerItem);
				break;
			}
		}
		itemAdapter.notifyDataSetChanged();
	}

	private void inviteFriends() {
		progressbar.setVisibility(View.VISIBLE);
		isMore = false;
		XMLRequestBodyers.InviteFrdXML frdXML = new XMLRequestBodyers.InviteFrdXML(instance);
		frdXML.k1 = 0;
		frdXML.g1 = Constants.num_per_page;
		frdXML.uid = uid;
		XmlProtocol addFrdPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_INVIT_FRIENDS,
				instance), "http://api.service.example/api/real/", frdXML.toXml()
				.getBytes(), hdialog, instance);
		application.addTask(addFrdPro.asTask());
	}

	protected void updataApdate(ArrayList<Friend> newFriends) {
		if (isMore) {
			 addDataToAdapter2(newFriends, true);
		} else {
			 addDataToAdapter(newFriends, true);
		}
		isMore();
	}

	private void isMore() {
		InviteFrdData frd = application.dataCreator.getFriends();
		loadedCount = frd.k1;
		totalCount = frd.l1;
		setMore(loadedCount < totalCount);
	}

	private void uploadAddressBook() {
		try {
			progressDialog.setMessage(getString(R.string.upload_contacts));
			byte[] bytes = zennoTecUtils
					.readFile(Constants.BACKUP_ZIP_PATH);
			HFormFile hFormFile = new HFormFile("backup.zip", bytes,
					"zip", "zip");
			XMLRequestBodyers.PostFileXML pFileXML = new XMLRequestBodyers.PostFileXML(
					instance, new HFormFile[] { hFormFile });
			XmlProtocol postPro = new XmlProtocol(HandlerFactory.creator(
					HandlerFactory.TYPE_BASE, instance), "https://api.service.example/api/real/",
					pFileXML.toXmlBytes(), uploadDialog, instance);
			postPro.upload(true);
			application.addTask(postPro.asTask(), Constants.TASKTYPE_GET);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(instance, R.string.upload_address_book_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requstCode, int resultCode, Intent intent) {
		switch (requstCode) {
		case 17:
			if (resultCode == Activity.RESULT_OK) {
				if (selectItem != null) {
					selectItem.friend.state = 1;
					itemAdapter.setNotifyOnChange(true);
					itemAdapter.notifyDataSetChanged();
				}
			}
			Log.e(TAG, "===============onActivityResult===========");
			break;
		default:
			break;

		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void LoadMore() {
		isMore = true;
		this.foot.setEnabled(false);
		this.mProgressBar2.setVisibility(View.VISIBLE);
		this.more.setText(R.string.loading2);
		progressbar.setVisibility(View.VISIBLE);
		XMLRequestBodyers.InviteFrdXML frdXML = new XMLRequestBodyers.InviteFrdXML(instance);
		Log.d("parser", "k1 = " + loadedCount);
		frdXML.k1 = loadedCount;
		frdXML.g1 = Constants.num_per_page;
		frdXML.uid = uid;
		XmlProtocol addFrdPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_INVIT_FRIENDS,
				instance), "http://api.service.example/api/real/", frdXML.toXml()
				.getBytes(), hdialog, instance);
		application.addTask(addFrdPro.asTask());
	}

	private void setMore(boolean hasMore) {

		if (hasMore) {
			footer_layout.removeAllViews();
			footer_layout.addView(foot);
		} else {
			footer_layout.removeAllViews();
		}
		mProgressBar2.setVisibility(View.INVISIBLE);
		more.setText(R.string.more);
		foot.setEnabled(true);
	}

	class AddFriendClickListener implements ItemChildViewOnclickListen {

		@Override
		public void onClick(View view, Item item, ItemView itemView) {
			progressDialog = dialogUtils
					.showProgress(R.string.progress_dialog_sharing);
			FriendItem mitem = (FriendItem) item;
			addFriend = mitem.friend;
			XMLRequestBodyers.AddFrdXML addFrdXML = new XMLRequestBodyers.AddFrdXML(
					instance);

			addFrdXML.f = 0;
			addFrdXML.fuid = addFriend.uid;
			XmlProtocol addFrdPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_ADD_FRIENDS,
					instance), "http://api.service.example/api/real/", addFrdXML
					.addFrdCommitXml().getBytes(), dialog, instance);
			application.addTask(addFrdPro.asTask());
		}
	}
}
