package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.adapter.FrdListAdapter;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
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

import java.io.IOException;
import java.util.ArrayList;

import www.enjoysay.com.R;

/**
 * 主页-好友
 */
public class FriendsListACT extends BaseActivity {
	/**
	 * Screen listing a user's friends; it works as the owner's editable list or as a read-only
	 * list of someone else's friends.
	 */
	private final String TAG = FriendsListACT.class.getSimpleName();
	private TextView frd_num, frd_tit, emptyView;
	private RelativeLayout add_frd;
	private Button edit_frd;
	private ListView frd_listview;

	private Context instance;
	private GFriends gFriends;
	private FrdListAdapter friendsAdapter;
	private View progressDLG;
	private String uid, username;
	private ZennoTecUtils zennoTecUtils;
	private ProgressDialog progressDialog;
	private Friend friend;
	private int state, fs;
	protected final int RESULT_DEL = 0;
	protected final int RESULT_UPLOAD_CONTACTS = 1;
	protected final int RESULT_REUPLOAD_CONTACTS = 2;
	public boolean isEdit = false;
	private boolean isItemClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);
		instance = this;
		zennoTecUtils = new ZennoTecUtils();
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("name");
		// State defaults to 1; a value of 2 shows the owner's "share after" view and is sent to
		// the server as fs.
		fs = getIntent().getIntExtra("state", 1);

		gFriends = application.dataCreator.newGFriends();

		initView();
	}

	private void initView() {
		frd_num = (TextView) findViewById(R.id.frd_num);
		add_frd = (RelativeLayout) findViewById(R.id.add_frd);
		frd_tit = (TextView) findViewById(R.id.frd_tit);
		edit_frd = (Button) findViewById(R.id.edit_frd);
		progressDLG = findViewById(R.id.small_progress_spinner);
		progressDLG.setVisibility(View.VISIBLE);
		frd_listview = (ListView) findViewById(R.id.frd_list);
		emptyView = (TextView) findViewById(R.id.emptyView);

		add_frd.setOnClickListener(listener);
		edit_frd.setVisibility(View.GONE);

		// Only when the shown uid is the signed-in user do the edit button and its listener become
		// active.
		if (Tools.stringEquals(HSetting.getUserUid(instance), uid)) {
			edit_frd.setOnClickListener(listener);
			edit_frd.setVisibility(View.VISIBLE);

			if (fs==2) {//分享后
				findViewById(R.id.edit_view).setVisibility(View.GONE);
				frd_tit.setText(R.string.share_after);
				findViewById(R.id.frd_more).setVisibility(View.GONE);
			}
		} else {//主页-好友
			findViewById(R.id.edit_view).setVisibility(View.GONE);
			findViewById(R.id.frd_more).setVisibility(View.GONE);
			// Count starts at 0 here; setNumFriends fills in the real number after loading.
			frd_tit.setText(getString(R.string.friends_owner_name, username, 0));
		}

		friendsAdapter = new FrdListAdapter(gFriends.friends, instance, isEdit);
		friendsAdapter.setFriendOprInterface(friendOprInterface);
		frd_listview.setAdapter(friendsAdapter);
		frd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Friend friend = gFriends.friends.get(position);
				User user = new User();
				user.uid = friend.uid;
				user.username = friend.ni;
				user.state = friend.state + "";
				user.topColor = friend.topColor;

				// The shared click flag blocks a second profile open from a quick double tap until
				// it is reset.
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(user, FriendsListACT.this);
				}
			}
		});

		progressDLG.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& progressDLG.getVisibility() == View.VISIBLE) {
					progressDLG.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list is requested again on every resume, so returning from the add-friend screen
		// refreshes it.
		reqFriends();
	}
	@Override
	protected void onStop() {
		super.onStop();
		isItemClick = false;
		Log.e(tag, "=======onStop=======");
	}

	private HDialog dialog = new HDialog() {
		@Override
		public void show() {

		}

		@Override
		public void setPercent(int percentage) {

		}

		@Override
		public void hit() {
			progressDLG.setVisibility(View.GONE);
			// Replaces the local reference with the freshly parsed result, so gFriends.friends may
			// now be a new list.
			gFriends = application.dataCreator.getGFriends();
			if (gFriends != null) {
				String result = gFriends.srsh_s3;
				if (Tools.stringEquals(result, "OK")) {
					updataApdate();
				} else {
					dialogUtils.showAlertDialog(
							getString(R.string.error_generic_title), result,
							null, null, -1, false);
				}
			} else {
				Toast.makeText(instance, R.string.fiend_get_failure,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			// On network failure the cached list is still shown, so an earlier result stays
			// visible.
			updataApdate();
			progressDLG.setVisibility(View.GONE);
			Toast.makeText(instance, R.string.error_net_failure,
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Updates counts and either the list or the empty view; a null or empty friend list shows the
	 * empty view.
	 */
	protected void updataApdate() {
		setNumFriends();
		if (gFriends.friends != null && gFriends.friends.size() > 0) {
			emptyView.setVisibility(View.GONE);
			friendsAdapter.setListData(gFriends.friends, isEdit);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			friendsAdapter.setListData(new ArrayList<Friend>(), isEdit);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_frd:
				Hutils.updateStatistics(FriendsListACT.this, "add_frd");
				Intent intent = new Intent(instance, FriendsToolACT.class);
				intent.putExtra("uid", uid);
				intent.putExtra("name", username);
				startActivity(intent);
				break;
			case R.id.edit_frd:
				// Editing is ignored when there is nothing to edit.
				if (gFriends.friends == null || gFriends.friends.size() <= 0)
					return;

				if (isEdit) {
					isEdit = false;
					edit_frd.setText(getString(R.string.edit));
					friendsAdapter
							.setListData(gFriends.friends, isEdit);
				} else {
					Hutils.updateStatistics(FriendsListACT.this, "frd_edit");
					isEdit = true;
					edit_frd.setText(getString(R.string.done));
					friendsAdapter
							.setListData(gFriends.friends, isEdit);
				}
				break;
			default:
				break;
			}
		}
	};

    private void reqFriends() {
        User user = new User();
        user.uid = uid;
        user.username = username;

        //初始化缓存数据
        application.dataCreator.getGFriends().user = user;

		XMLRequestBodyers.FriendsXML friendsXML = new XMLRequestBodyers.FriendsXML(instance);
        friendsXML.uid = uid;
        friendsXML.fs = fs;
        XmlProtocol friendsPro = new XmlProtocol(
                HandlerFactory.creator(
                        HandlerFactory.TYPE_FRIENDS,
                        instance),
                "http://api.app.example/api/real/", friendsXML.toXml()
                .getBytes(), dialog, instance);
        application.addTask(friendsPro.asTask());
    }

	private FrdListAdapter.FriendOprInterface friendOprInterface = new FrdListAdapter.FriendOprInterface() {

		@Override
		public void oprateCallback(int pos, FriendOpration fo) {
			// The chosen friend is kept in a field because the reply callbacks and the delete
			// dialog read it later.
			friend = gFriends.friends.get(pos);
			Log.d(TAG, "oprateCallback pos:" + pos + ", fo:" + fo + ", f:"
					+ friend);
			if (fo == FriendOpration.AFTER) {
				// AFTER sends f=2 and SHARE sends f=1; state keeps f so the reply handlers can
				// choose their message.
				submit(2);
			}
			if (fo == FriendOpration.SHARE) {
				submit(1);
			}
			if (fo == FriendOpration.DEL) {
				dialogUtils.showAlertDialog(
						"",
						getString(R.string.friends_dialog_stop_title, friend.ni),
						null, back, RESULT_DEL, true);
			}
		}
	};

	/**
	 * 接受或拒绝请求
	 */
	private void submit(int f) {
		state = f;
		progressDialog = dialogUtils.showProgress(getString(
				f == 1 ? R.string.progress_dialog_accepting_request
						: R.string.progress_dialog_rejecting_request,
				friend.ni));
		XMLRequestBodyers.AddFrdXML addFrdXML = new XMLRequestBodyers.AddFrdXML(instance);
		addFrdXML.f = f;
		addFrdXML.fuid = friend.uid;
		XmlProtocol addFrdPro = new XmlProtocol(HandlerFactory.creator(
				HandlerFactory.TYPE_ADD_FRIENDS, instance),
				"http://api.app.example/api/real/", addFrdXML.addFrdCommitXml().getBytes(),
				oprDialog, instance);
		application.addTask(addFrdPro.asTask());
	}

	private HDialog oprDialog = new HDialog() {
		@Override
		public void show() {

		}

		@Override
		public void setPercent(int percentage) {

		}

		@Override
		public void hit() {
			dismissProgress();
			// The friend is removed from the list before the status is checked, so it disappears
			// whatever the server answered.
			gFriends.friends.remove(friend);
			friendsAdapter.setListData(gFriends.friends, isEdit);
			// This local friend is the parsed reply and shadows the selected friend field.
			Friend friend = application.dataCreator.getFriend();
			if (friend != null
					&& Tools.stringEquals(friend.srsh_s3,
							"OK")) {

				updataApdate();

				Toast.makeText(instance,
						state == 1 ? R.string.share_success
								: R.string.after_success, Toast.LENGTH_SHORT)
						.show();
			} else
				Toast.makeText(instance, R.string.invite_failure,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error() {
			dismissProgress();
			// After a failed accept the friend stays with state 0; after a failed reject it is
			// removed.
			if (state == 1) {
				gFriends.friends.get(gFriends.friends.indexOf(friend)).state = 0;
			} else {
				gFriends.friends.remove(friend);
			}
			friendsAdapter.setListData(gFriends.friends, isEdit);
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Handles confirm dialogs; resultCode tells which prompt was answered.
	 */
	protected DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			switch (resultCode) {
			case RESULT_DEL:
				// Confirming a stop-sharing prompt sends the delete request for the selected
				// friend.
				progressDialog = dialogUtils
						.showProgress(getString(
								R.string.progress_dialog_stopping_sharing,
								friend.ni));
				XMLRequestBodyers.DelFriendsXML delFXML = new XMLRequestBodyers.DelFriendsXML(instance);
                delFXML.fuid = friend.uid;

                XmlProtocol addFrdPro = new XmlProtocol(HandlerFactory.creator(
						HandlerFactory.TYPE_ADD_FRIENDS, instance),
						"http://api.app.example/api/real/", delFXML.toXml().getBytes(),
						delDialog, instance);
				application.addTask(addFrdPro.asTask());
				break;
			case RESULT_REUPLOAD_CONTACTS:
				uploadAddressBook();
				break;
			case RESULT_UPLOAD_CONTACTS:
				// The value 2 is saved as the upload-contacts setting before reloading the list.
				HSetting.saveUserUploadContacts(2, instance);
				reqFriends();
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			Log.d(tag, "doNegativeClick");
			switch (resultCode) {
			case RESULT_UPLOAD_CONTACTS:
				// The progress dialog is created on first use and reused afterwards.
				if (progressDialog == null) {
					progressDialog = dialogUtils
							.showProgress(R.string.export_contacts);
				} else {
					progressDialog.setMessage(getString(R.string.export_contacts));
					progressDialog.isShowing();
				}

				// Exports contacts to XML and zips them off the main thread; 1 means the zip is
				// ready, 0 no contacts, -1 failure.
				new AsyncTask<Void, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Void... params) {
						ContactOprator co = new ContactOprator();
						ArrayList<Friend> fs = co
								.getAllContactsForFriend(instance);
						if (fs != null && fs.size() > 0) {
							publishProgress(0);
							try {
								XMLRequestBodyers.BaseXML base = new XMLRequestBodyers.BaseXML(instance) {
									@Override
									public String toXml() {
										return getBaseXML();
									}
								};
								hutils.spliceXML(base.toXml(), fs);
								new ZipUtil().zip(Constants.BACKUP_ZIP_PATH, Constants.BACKUP_XML_PATH);

								return 1;
							} catch (Exception e) {
								e.printStackTrace();
								return -1;
							} finally {
								// The XML is deleted whatever the outcome; only the zip is kept
								// for upload.
								zennoTecUtils.delFile(Constants.BACKUP_XML_PATH);
							}
						} else
							return 0;
					}
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						switch (result) {
						case 1:
							uploadAddressBook();
							break;
						case 0:
							dismissProgress();
							Toast.makeText(instance,
									R.string.address_book_empty,
									Toast.LENGTH_SHORT).show();
							break;
						case -1:
							dismissProgress();
							Toast.makeText(instance,
									R.string.backup_address_book_failure,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
					@Override
					protected void onProgressUpdate(Integer... values) {
						// Progress 0 marks the switch from exporting to zipping.
						progressDialog
								.setMessage(getString(R.string.export_zip));
						super.onProgressUpdate(values);
					}
				}.execute();
				break;
			}
		}
	};
	/**
	 * 上传通讯录
	 */
	private HDialog uploadDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percentage) {
		}

		@Override
		public void hit() {
			dismissProgress();
			BaseData baseData = application.dataCreator.getBaseData();
			if (baseData != null) {
				if (Tools.stringEquals(baseData.srsh_s3, "OK")) {
					zennoTecUtils.delFile(Constants.BACKUP_ZIP_PATH);
					HSetting.saveUserUploadContacts(1, instance);
					reqFriends();
				} else {

					dialogUtils.showAlertDialog(baseData.srsh_s4,
							getString(R.string.reupload_address_book),
							null, back, RESULT_REUPLOAD_CONTACTS,
							true);
				}
			} else {
				dialogUtils.showAlertDialog(
						R.string.upload_address_book_failure,
						R.string.reupload_address_book, null, back,
						RESULT_REUPLOAD_CONTACTS, true);
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	private HDialog delDialog = new HDialog() {
		@Override
		public void show() {

		}

		@Override
		public void setPercent(int percentage) {

		}

		@Override
		public void hit() {
			dismissProgress();
			// As with accept and reject, the friend leaves the list before the reply status is
			// checked; on error too.
			gFriends.friends.remove(friend);
			friendsAdapter.setListData(gFriends.friends, isEdit);
			Friend friend = application.dataCreator.getFriend();
			if (friend != null
					&& Tools.stringEquals(friend.srsh_s3,
							"OK")) {
				setNumFriends();
			} else
				Toast.makeText(instance, R.string.invite_failure,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error() {
			dismissProgress();
			gFriends.friends.remove(friend);
			friendsAdapter.setListData(gFriends.friends, isEdit);
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Sends the zip made by the export task; needs progressDialog to be non-null, which the
	 * upload-contacts path ensures.
	 */
	private void uploadAddressBook() {
		try {
			progressDialog.setMessage(getString(R.string.upload_contacts));
			byte[] bytes = zennoTecUtils.readFile(Constants.BACKUP_ZIP_PATH);
			HFormFile hFormFile = new HFormFile("backup.zip", bytes, "zip",
					"zip");
			XMLRequestBodyers.PostFileXML pFileXML = new XMLRequestBodyers.PostFileXML(instance,
					new HFormFile[] { hFormFile });

			XmlProtocol postPro = new XmlProtocol(HandlerFactory.creator(
					HandlerFactory.TYPE_BASE, instance),
					"https://api.app.example/api/real/", pFileXML.toXmlBytes(),
					uploadDialog, instance);
			postPro.upload(true);
			// This upload task is queued with the extra argument 1, unlike the other requests
			// here.
			application.addTask(postPro.asTask(), Constants.TASKTYPE_GET);

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(instance, R.string.upload_address_book_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides a visible loading spinner and is consumed; only a second press goes on
		// to normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDLG.getVisibility() == View.VISIBLE) {
				progressDLG.setVisibility(View.GONE);

				return true;
			} else
				super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setNumFriends() {
		// The title holds the count only when viewing another user's friends.
		if (!Tools.stringEquals(HSetting.getUserUid(instance), uid)) {
			frd_tit.setText(getString(R.string.friends_owner_name, username,
					gFriends.friends != null ? gFriends.friends.size() : 0));
		}
		frd_num.setText(String.format(getString(R.string.frd_num),
				gFriends.friends != null ? gFriends.friends.size() : 0));
	}

	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public enum FriendOpration {
		SHARE,
		AFTER,
		DEL
	}
}
