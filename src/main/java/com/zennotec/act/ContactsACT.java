/*
 * Builds an invite screen that merges the device's contacts with the user's already registered
 * friends, shows them in one searchable list, and sends invites or friend requests. The contacts
 * load in an AsyncTask while a server request for registered friends runs through the
 * application's task queue. Whichever result arrives second merges both lists through
 * addToFriends, since each setter checks whether the other list is already present. List redraws
 * go through mHandler as message codes. The key field decides whether row clicks and invite
 * results use friends or searchFriends.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.InviteFrdData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.provider.ContactOprator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.widget.ItemAdapter;
import com.zennotec.widget.ItemChildViewOnclickListen;
import com.zennotec.widget.item.FriendHeaderItem;
import com.zennotec.widget.item.FriendItem;
import com.zennotec.widget.item.Item;
import com.zennotec.widget.itemview.FriendItemView;
import com.zennotec.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

public class ContactsACT extends BaseActivity {
	private Context instance;

	private EditText searchKey;

	private ListView listView;

	private ItemAdapter itemAdapter;

	private ProgressDialog progressDialog;

	/**
	 * Friend whose row button was tapped last; both the invite and friend-request response
	 * callbacks look it up to update its row.
	 */
	private Friend addf;

	/**
	 * Merged list shown when no search is active: registered friends first, then contacts not
	 * matched to any of them.
	 */
	private ArrayList<Friend> friends;// contacts 数据

	private ArrayList<Friend> searchFriends; // 搜索的数据

	/**
	 * Stays null until contraleDialog.hit copies the parsed server result from
	 * application.dataCreator.
	 */
	private ArrayList<Friend> inviteFriends;// 注册过的Friends

	private ContactOprator contactOprator;

	/**
	 * Phone numbers first, then emails, of the tapped contact; callBack uses the dialog's chosen
	 * index directly into this array.
	 */
	private String[] all;// 邀请人的所有email/phones

	/**
	 * Passed as the result code to showChoiceAlertDialog (the 0 argument) and matched again in
	 * callBack.
	 */
	protected final int RESULT_SMS_EMAIL = 0; // 短信和邮箱

	/**
	 * Empty while the full list is shown and non-empty during a search; row clicks and the invite
	 * response pick their list by this value.
	 */
	private String key;

	private InputMethodManager imm;

	private TextView top_title;

	private final String TAG = ContactsACT.class.getSimpleName();

	/**
	 * Written on the AsyncTask's background thread and read on the main thread after
	 * onPostExecute.
	 */
	private ArrayList<Friend> contactfriends;// 本地contacts 数据

	private String uid;

	private String username;

	/** 0: 刷新全部列表, 1: 刷新搜索列表, 2: 显示进度框, 3: 关闭进度框并刷新全部列表 **/
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				progressDialog = dialogUtils.showProgress(R.string.progress_dialog_loading_by_contacts);
				break;
			// Case 3 falls through into case 0, so after the progress dialog closes the full list
			// is rebuilt as well.
			case 3:
				dismissProgress();
			case 0:
				addDataToAdapter(friends, true);
				break;
			case 1:
				addDataToAdapter(searchFriends, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.friends_finder);
		friends = new ArrayList<Friend>();
		searchFriends = new ArrayList<Friend>();
		contactOprator = new ContactOprator();

		this.uid = getIntent().getStringExtra("uid");
		this.username = getIntent().getStringExtra("name");

		initView();// 初始化UI

		// Queued rather than run at once, so the loading dialog appears once onCreate has
		// returned.
		mHandler.sendEmptyMessage(2);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				contactfriends = contactOprator.getAllContactsForFriend(instance);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// Merges the loaded contacts into friends; message 3 then closes the progress
				// dialog and redraws the list.
				setContactFriends();
				mHandler.sendEmptyMessage(3);
				super.onPostExecute(result);
			}
		}.execute();

		initData();

		// Asks the server which contacts are registered users for this uid; the result arrives
		// through contraleDialog.
		XMLRequestBodyers.InviteFrdXML inviteFrdXML = new XMLRequestBodyers.InviteFrdXML(instance);
		inviteFrdXML.uid = uid;
		XmlProtocol invitePro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_CONTACT_REGISTER_FRIENDS, instance), "http://api.chat.example/api/real/",
				inviteFrdXML.inviteFrdCommitXml().getBytes(), contraleDialog, instance);
		application.addTask(invitePro.asTask());
	}

	/**
	 * Callbacks for the registered-friends request; show and setPercent do nothing, and only hit
	 * and error react.
	 */
	private HDialog contraleDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int progress) {
		}

		@Override
		public void hit() {
			inviteFriends = application.dataCreator.getInviteFriends();
			setRegistFriends();
		}

		@Override
		public void error() {
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Hides the left, right and logo header views and shows a title in their place, then wires the
	 * list and the search box.
	 */
	private void initView() {
		findViewById(R.id.left).setVisibility(View.GONE);
		findViewById(R.id.right).setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(R.string.invite_tool_contacts_title);

		searchKey = (EditText) findViewById(R.id.search_box);
		listView = (ListView) findViewById(R.id.list_view);
		// friends is still empty at this point, so the list starts blank until the first handler
		// refresh.
		listView.setAdapter(getItemAdapter(friends));
		listView.setOnItemClickListener(itemClickListener);
		searchKey.setHint(R.string.invite_by_contacts_hint);
		searchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that Tools.isEmpty reports as empty, or a lone "-" after trimming, counts
				// as no search and restores the full list.
				if (!Tools.isEmpty(s.toString()) && !s.toString().trim().equals("-")) {
					search(s.toString());
				} else {
					key = "";
					resetFriends();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Losing focus hides the keyboard and also drops the search, so the full list comes back.
		searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(searchKey, 0);
				} else {
					imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
					key = "";
					resetFriends();
				}
			}
		});
	}

	/**
	 * Runs after contacts load. If registered friends already arrived, addToFriends rebuilds
	 * friends from both lists; otherwise the contacts are simply appended. No redraw here, since
	 * the caller sends message 3.
	 */
	private void setContactFriends() {
		if (inviteFriends != null && inviteFriends.size() > 0) {
			if (contactfriends != null && contactfriends.size() > 0) {
				addToFriends();
			}
		} else {
			if (contactfriends != null && contactfriends.size() > 0) {
				friends.addAll(contactfriends);
			}
		}
	}

	/**
	 * Runs after the server response. With no contacts loaded yet only registered friends are
	 * shown, and setContactFriends merges them later. A redraw is requested even when the server
	 * list is empty.
	 */
	private void setRegistFriends() {
		if (inviteFriends != null && inviteFriends.size() > 0) {
			if (contactfriends != null && contactfriends.size() > 0) {
				addToFriends();
			} else {
				friends.addAll(inviteFriends);
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	// contactfriends 中存的是本地联系人 ，inviteFriends是注册过的 , 剔除本地联系人中已经被
	// 在注册过的 (inviteFriends) 中排登记过的
	private synchronized void addToFriends() {
		ArrayList<Friend> temp = new ArrayList<Friend>();
		int cSize = contactfriends.size();
		for (int i = 0; i < cSize; i++) {
			boolean isContact = false;
			Friend cfri = contactfriends.get(i);// 本地联系人
			try {
				String cPhone = "";

				String cEmail = "";
				// Empty strings stand in for a missing number or email, so the isEmpty checks
				// below skip that comparison.
				if (cfri.phoneNum != null && cfri.phoneNum.length > 0) {
					cPhone = cfri.phoneNum[0];
				}
				if (cfri.emails != null && cfri.emails.length > 0) {
					cEmail = cfri.emails[0];
				}
				for (int j = 0, iSize = inviteFriends.size(); j < iSize; j++) {
					Friend ifri = inviteFriends.get(j);

					String iPhone = "";
					String iEmail = "";
					if (ifri.phoneNum != null && ifri.phoneNum.length > 0) {
						iPhone = ifri.phoneNum[0];
					}
					if (ifri.emails != null && ifri.emails.length > 0) {
						iEmail = ifri.emails[0];
					}
					if ((!Tools.isEmpty(cPhone) && Tools.stringEquals(cPhone, iPhone))
							|| (!Tools.isEmpty(iEmail) && Tools.stringEquals(cEmail, iEmail))) {// 本地联系人中如果存在已经注册登记的就不放到
																								// 还没有注册列表中
						isContact = true;
					}
				}
				if (!isContact) {
					temp.add(cfri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// temp is never null; both branches start friends with the registered list, and only the
		// first adds leftover contacts.
		if (temp != null && temp.size() > 0) {// 已经注册登记的和没有注册登记的到一个friends里
			friends.clear();
			friends.addAll(inviteFriends);
			friends.addAll(friends.size(), temp);
		} else {
			friends.clear();
			friends.addAll(inviteFriends);
		}
	}

	/**
	 * Plain concatenation of registered friends then contacts, with no duplicate check, followed
	 * by a full redraw.
	 */
	private synchronized void setDatas() {
		friends.clear();
		if (inviteFriends != null && inviteFriends.size() > 0) {
			friends.addAll(inviteFriends);
			if (contactfriends != null && contactfriends.size() > 0) {
				friends.addAll(inviteFriends.size(), contactfriends);
			}
		} else {
			if (contactfriends != null && contactfriends.size() > 0) {
				friends.addAll(contactfriends);
			}

		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Only points a new InviteFrdData at the same friends list object; the instance is not kept.
	 */
	private void initData() {
		InviteFrdData d = new InviteFrdData();
		d.frds = friends;
	}

	/**
	 * Type 0 becomes a FriendItem carrying its index p, types 1–3 become header rows, and any
	 * other type is skipped, so the adapter can hold fewer rows than friends.
	 */
	private ItemAdapter getItemAdapter(List<Friend> friends) {
		ItemChildViewOnclickListen butl = new FriendItemClickListener();
		ArrayList<FriendItemView.Lables> states = new ArrayList<FriendItemView.Lables>();
		List<Item> items = new ArrayList<Item>();
		for (int p = 0; p < friends.size(); p++) {
			Friend f = friends.get(p);
			switch (f.type) {
			case 0:
				items.add(new FriendItem(butl, f, "friend", states, p));
				break;
			case 1:
			case 2:
			case 3:
				FriendHeaderItem fhi = new FriendHeaderItem(butl, f);
				items.add(fhi);
				break;
			default:
				break;
			}
		}
		itemAdapter = new ItemAdapter(application, items);
		return itemAdapter;
	}

	/**
	 * With isClearPrevious false, the current adapter count is used as the index of the first
	 * friend not yet added. Every caller here passes true, so the adapter is cleared and refilled.
	 */
	private void addDataToAdapter(List<Friend> friends, boolean isClearPrevious) {
		ItemChildViewOnclickListen butl = new FriendItemClickListener();
		ArrayList<FriendItemView.Lables> states = new ArrayList<FriendItemView.Lables>();
		int startAdd = 0;

		if (isClearPrevious) {
			itemAdapter.clear();
		} else {
			startAdd = itemAdapter.getCount();
		}

		for (int p = isClearPrevious ? 0 : startAdd; p < friends.size(); p++) {
			Friend f = friends.get(p);
			switch (f.type) {
			case 0:
				itemAdapter.add(new FriendItem(butl, f, "friend", states, p));
				break;
			case 1:
			case 2:
			case 3:
				itemAdapter.add(new FriendHeaderItem(butl, f));
				break;
			default:
				break;
			}
		}

		if (isClearPrevious) {
			// Setting the adapter again makes the ListView redraw every row from the start.
			listView.setAdapter(itemAdapter);
		} else {
			itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The clicked position is used directly as an index into friends, or into searchFriends while
	 * a search is active.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Friend fri;
			if (Tools.isEmpty(key)) {
				fri = friends.get(position);
			} else {
				fri = searchFriends.get(position);
			}
			// Rows for unregistered contacts ignore a row tap; they are invited through the row's
			// button instead.
			if (!fri.isContact) {// 联行人不执行任何操作
				Intent intent = new Intent();
				if (fri.state == 0) {
					User user = new User();
					hutils.intentPutUidAndNameToUser(user, fri.uid, fri.ni);
					// A shared clicked flag stops a second tap from opening the profile twice.
					if (!ZennoTecUtils.isClicked()) {
						ZennoTecUtils.setClicked(true);
						ZennoTecUtils.viewUser(user, ContactsACT.this);
					}
				} else {
					// Passes the tapped Friend to NonFriendACT as a Serializable extra.
					intent.setClass(instance, NonFriendACT.class);
					Bundle b = new Bundle();
					b.putSerializable("friend", fri);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Handles the button inside a row: a contact gets an SMS or email invite, and a registered
	 * user gets a friend request.
	 */
	class FriendItemClickListener implements ItemChildViewOnclickListen {

		@Override
		public void onClick(View v, Item item, ItemView view) {
			if (item instanceof FriendItem) {
				addf = ((FriendItem) item).friend;
				if (addf.isContact) {
					// For example, two phones and one email give all length 3: indexes 0–1 are
					// phones and index 2 is the email.
					int eLen = addf.emails != null ? addf.emails.length : 0;
					int pLen = addf.phoneNum != null ? addf.phoneNum.length : 0;
					all = new String[eLen + pLen];
					if (addf.phoneNum != null) {
						for (int i = 0; i < pLen; i++) {
							all[i] = addf.phoneNum[i];
						}
					}
					if (addf.emails != null) {
						for (int i = 0; i < eLen; i++) {
							all[i + pLen] = addf.emails[i];
						}
					}
					// Several addresses open a choice dialog, one is sent at once, and none does
					// nothing.
					if (all.length > 1) {
						Context context = new android.view.ContextThemeWrapper(instance, android.R.style.Theme_Light);
						dialogUtils.showChoiceAlertDialog(
								String.format(getString(R.string.invite_by_contacts_confirm_contact_field), addf.ni),
								context, all, callBack, 0, R.string.cancel, true);
					} else if (all.length == 1) {
						String pe = all[0];
						// A numeric value is sent as a phone number, anything else as an email.
						if (Tools.isNumeric(pe)) {
							send("", pe);
						} else {
							send(pe, "");
						}
					}
				} else {
					// Reuses the progress dialog created by the handler's loading message, giving
					// it a new message text.
					progressDialog.setMessage(getString(R.string.loading_sys));
					progressDialog.show();
					XMLRequestBodyers.AddFrdXML frdXML = new XMLRequestBodyers.AddFrdXML(instance);
					frdXML.f = 0;
					frdXML.fuid = addf.uid;
					XmlProtocol pro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_ADD_FRIENDS, instance), "http://api.chat.example/api/real/",
							frdXML.addFrdCommitXml().getBytes(), addFrdDialog, instance);
					// The response is handled by addFrdDialog.
					application.addTask(pro.asTask());
				}
			}
		}
	}

	/**
	 * whichButton is the chosen index in all, which keeps the order phones then emails.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int whichButton, int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case RESULT_SMS_EMAIL:
				String pe = all[whichButton];
				if (Tools.isNumeric(pe)) {
					send("", pe);
				} else {
					send(pe, "");
				}
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			dialog.dismiss();
		}
	};

	/**
	 * Exactly one of email or phoneNum is non-empty; the request is queued as TASKTYPE_GET and its
	 * response goes to dialog.
	 */
	private void send(final String email, final String phoneNum) {
		progressDialog = dialogUtils.showProgress(R.string.connecting, false);
		XMLRequestBodyers.SendEmailsXML xml = new XMLRequestBodyers.SendEmailsXML(instance);
		xml.email = email;
		xml.phone = phoneNum;
		XmlProtocol emailXML = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_BY_EMAIL, instance), "https://api.chat.example/api/real/user",
				xml.invitByEmailAndPhoneXML().getBytes(), dialog, instance);
		application.addTask(emailXML.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * A non-empty key rebuilds searchFriends from friends; the text watcher only calls this with
	 * non-empty text.
	 */
	private void search(String key) {
		if (Tools.isEmpty(key)) {
			this.key = "";
			searchFriends.addAll(friends);
		} else {
			this.key = key;
			searchFriends.clear();
			setSearchFriends(key, friends);
		}
	}

	/**
	 * Each friend's display name is reset first, so rows that no longer match lose old
	 * highlighting. A friend that throws is skipped, and message 1 redraws the search list.
	 */
	private void setSearchFriends(String key, ArrayList<Friend> datas) {
		for (int i = 0, length = datas.size(); i < length; i++) {
			Friend f = datas.get(i);
			f.mTemName = f.ni;
			try {
				if (searchForName(key, f)) {
					searchFriends.add(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Matches when the name starts with key ignoring case, or contains key exactly. Example: name
	 * "Anna" with key "an" matches as a prefix, and with key "nn" matches as a substring. A key
	 * longer than the name never matches.
	 */
	private boolean searchForName(String key, Friend f) throws NullPointerException {
		boolean flag = false;
		if (f.ni.length() >= key.length()) {
			if (f.ni.substring(0, key.length()).toUpperCase().equals(key.toUpperCase())) {
				flag = true;
				f.mTemName = f.ni.replaceFirst(key, replaceFirstColorFirst(key));
			} else if (f.ni.contains(key)) {
				flag = true;
				f.mTemName = f.ni.replaceFirst(key, replaceFirstColorFirst(key));
			}
		}
		return flag;
	}

	/**
	 * Wraps the key in an HTML font tag so the row can show the matched text in color.
	 */
	private String replaceFirstColorFirst(String key) {
		return "<font color='#f36c21'>" + key + "</font>";
	}

	/**
	 * Drops any search highlighting and redraws the full list.
	 */
	private void resetFriends() {
		if (friends != null) {
			for (Friend f : friends) {
				f.mTemName = f.ni;
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Callbacks for the SMS or email invite; on success the tapped friend's state becomes 0 in
	 * whichever list is active.
	 */
	private HDialog dialog = new HDialog() {
		@Override
		public void show() {
		}

		@Override
		public void setPercent(int progress) {
		}

		@Override
		public void hit() {
			dismissProgress();
			User u = application.dataCreator.getUserInstance();
			if (u != null) {
				if (u.isOk()) {
					if (Tools.isEmpty(key)) {
						int index = friends.indexOf(addf);
						Log.d("parser", ".............indexOf = " + index);
						// Guards the get below against an index past the end of friends.
						if (friends.size() < index + 1) {
							return;
						}
						if (index == -1) {
							return;
						}
						friends.get(index).state = 0;
					} else {
						int i = searchFriends.indexOf(addf);
						if (i == -1) {
							return;
						}
						searchFriends.get(i).state = 0;
					}
					itemAdapter.notifyDataSetChanged();
				} else {
					// Shows the server's own message field from the parsed User.
					Toast.makeText(instance, u.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(instance, R.string.invite_failure, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Callbacks for the friend request; an "OK" srsh_s3, ignoring case, marks the tapped friend
	 * with state 1.
	 */
	private HDialog addFrdDialog = new HDialog() {
		@Override
		public void show() {
		}

		@Override
		public void setPercent(int progress) {
		}

		@Override
		public void hit() {
			dismissProgress();
			Friend f = application.dataCreator.getFriend();
			if (f != null) {
				if (Tools.stringEqualsIgnoreCase(f.srsh_s3, "OK")) {
					// searchFriends holds the same Friend objects as friends, so this lookup also
					// finds a row tapped during a search.
					int index = friends.indexOf(addf);
					friends.get(index).state = 1;
					itemAdapter.notifyDataSetChanged();
					Toast.makeText(instance, R.string.invite_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(instance, f.srsh_s4, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(instance, R.string.invite_failure, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
