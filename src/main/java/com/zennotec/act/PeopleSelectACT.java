/*
 * Lets the user pick friends to mention when sharing a moment, merging the device address book and
 * the server friend list into one checkable list with a search box. onCreate loads local contacts
 * on a background task and posts a friends request alongside it; their completions call setContact
 * and setRegist, which both rebuild the shared peoples list through addToPeoples. When a selection
 * exists, setSelectPeoples shows sPeoples, which is the selection on top followed by either
 * peoples or the current search matches. Confirming either returns the selection to the caller or
 * hands it to ShareMomentACT, whose answer comes back through onActivityResult and is applied in
 * onResume.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.adapter.PeopleSelectAdapter;
import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.po.People;
import com.zennotec.provider.ContactOprator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Tools;

import java.util.ArrayList;

import www.enjoysay.com.R;

public class PeopleSelectACT extends BaseActivity{
	protected final String TAG = PeopleSelectACT.class.getSimpleName();

	private ContactOprator contactOprator;
	private Context instance;
	private EditText searchKey;
	private Button right, left;
	private TextView top_title;
	private ListView peopleListView;
	private ProgressDialog progressDialog;
	/**
	 * localCotacts holds device contacts, registPeoples the server friends, peoples the merged
	 * list, searchPeoples the current matches, mSelectPeoples the checked people and sPeoples the
	 * list shown while a selection exists.
	 */
	private ArrayList<People> localCotacts, peoples, registPeoples, searchPeoples,
	mSelectPeoples, sPeoples;
	/**
	 * Its peoples field carries a selection in from the starting intent or back from
	 * ShareMomentACT.
	 */
	private ShareMomentACT.MomentData mData;//分享动态
	private PeopleSelectAdapter adapter;
	private String key;
	private InputMethodManager imm;
	/**
	 * Set from the "isback" extra that ShareMomentACT returns; when true, back reopens
	 * ShareMomentACT instead of finishing.
	 */
	private boolean isBack;
	private LayoutInflater inflater;
	private GFriends gFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.people_select);
		contactOprator = new ContactOprator();
		localCotacts = new ArrayList<People>();
		registPeoples = new ArrayList<People>();
		peoples = new ArrayList<People>();
		searchPeoples = new ArrayList<People>();
		mSelectPeoples = new ArrayList<People>();
		sPeoples = new ArrayList<People>();

		mData = (ShareMomentACT.MomentData) getIntent().getSerializableExtra("share_moment");
		if (mData != null) {
			if (mData.peoples != null) {
				// The incoming selection replaces the empty list before init runs, so the adapter
				// is built with this same list.
				mSelectPeoples = mData.peoples;
			}
		}
		init();
		// Posting to the title view delays creating the progress dialog until the view hierarchy
		// is attached.
		top_title.post(new Runnable() {

			@Override
			public void run() {
				progressDialog = dialogUtils.showProgress(R.string.loading_sys);
			}
		});

		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Reading the address book runs off the main thread; the result is only used
				// afterwards in onPostExecute.
				localCotacts = contactOprator.getAllContacts(instance);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// If server friends are already in registPeoples the two sources are merged here;
				// otherwise only contacts are copied and setRegist merges later.
				setContact();
				Log.d(TAG, "======"+peoples.size());
				dismissProgress();
				// A non-empty selection is shown through sPeoples so the checked people stay on
				// top.
				if (mSelectPeoples != null && mSelectPeoples.size() > 0) {
					setSelectPeoples(mSelectPeoples);
				}else {
					adapter.setListData(peoples);
				}
				super.onPostExecute(result);
			}
		}.execute();
		
		XMLRequestBodyers.FriendsXML friensXML = new XMLRequestBodyers.FriendsXML(instance);
		friensXML.fs = 0;
		XmlProtocol friendsPro = new XmlProtocol(HandlerFactory.creator(
				HandlerFactory.TYPE_FRIENDS, instance), "http://api.service.example/api/real/", friensXML.toXml()
				.getBytes(), reqFriendsDialog, instance);
		// The request runs as an application task and reports back through reqFriendsDialog.
		application.addTask(friendsPro.asTask());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "==========onResume=============");
		
		// The selection in mData is cleared after use, so the returned selection is applied once
		// per result and not on every later resume.
		if (mData != null) {
			if (mData.peoples != null) {
				mSelectPeoples = mData.peoples;
				mData.peoples = null;
				setSelectPeoples(mSelectPeoples);
				// The adapter also receives the returned selection so its check states follow the
				// list coming back from ShareMomentACT.
				adapter.setSelectListData(mSelectPeoples);
			}
		}
	}

	/**
	 * show and setPercent are empty; hit reads the parsed friends from application.dataCreator,
	 * and error only dismisses the progress dialog and shows a network toast.
	 */
	private HDialog reqFriendsDialog = new HDialog() {
		
		@Override
		public void show() {

		}
		
		@Override
		public void setPercent(int percent) {

		}
		
		@Override
		public void hit() {
			Log.e(tag, "*****************************");
			dismissProgress();
			gFriends = application.dataCreator.getGFriends();
			if (gFriends != null) {
				// Only a srsh_s3 equal to "OK" counts as success; otherwise srsh_s4 is shown as
				// the message.
				if (Tools.stringEquals(gFriends.srsh_s3, "OK")) {
					if (gFriends.friends != null&& gFriends.friends.size() > 0) {
						int len = gFriends.friends.size();
						for (int i = 0; i < len; i++) {
							Friend f = gFriends.friends.get(i);
							// Each Friend becomes a People labelled NET, copying uid, tj, rd,
							// state, the name from ni and the photo fields.
							People p = new People();
							p.uid = f.uid;
							p.tj = f.tj;
							p.lable = People.PeopleType.NET;
							p.mName = f.ni;
							p.photoName = f.photoName;
							p.photoIp = f.photoIp;
							p.rd=f.rd;
							p.state=f.state;
							registPeoples.add(p);
						}
					}
					setRegist();
					if (mSelectPeoples!=null&& mSelectPeoples.size()>0) {
						setSelectPeoples(mSelectPeoples);
					}else {
						adapter.setListData(peoples);
					}
				} else {
					Toast.makeText(instance, gFriends.srsh_s4, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(instance, R.string.req_friends_failure, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Copies the selection in reverse order, each copy labelled SELECT, then appends the full list
	 * or the search matches. Example: selection [A, B] with no search key gives [B, A, then every
	 * entry of peoples]. The confirm button is shown only when the selection is non-empty.
	 */
	private void setSelectPeoples(ArrayList<People> selectPeoples) {
	     sPeoples.clear();
	     int size=selectPeoples.size();
	     if (size==0) {
			right.setVisibility(View.GONE);
		}else {
			right.setVisibility(View.VISIBLE);
		}
	     for (int i = size; i > 0; i--) {
			
	    	 People people = new People();
				People p = selectPeoples.get(i-1);
				people.mEmotion = p.mEmotion;
				people.mName = p.mName;
				people.mPhone = p.mPhone;
				people.mEmail = p.mEmail;
				people.mPhoto = p.mPhoto;
				people.mTemName = p.mTemName;
				people.photoId = p.photoId;
				people.photoIp = p.photoIp;
				people.photoName = p.photoName;
				people.uid = p.uid;
				people.lable = People.PeopleType.SELECT;
				sPeoples.add(people);
		}
	     try {
	    	 if (Tools.isEmpty(key)) {
	    		 // Index size is the end of sPeoples here, because it holds exactly the size
	    		 // copies just added.
	    		 sPeoples.addAll(size, peoples);
	    		 }else {
	    			// With a key set but no matches, only the selection is shown.
	    			if(!searchPeoples.isEmpty()){
	    				sPeoples.addAll(size, searchPeoples);
	    			}
	    		 }
			adapter.setListData(sPeoples);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	private void init() {
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		top_title = (TextView) findViewById(R.id.top_title);
		findViewById(R.id.logo).setVisibility(View.GONE);
		left.setText(R.string.cancel);
		right.setText(R.string.confirm);
		left.setBackgroundDrawable(null);
		right.setBackgroundDrawable(null);
		// Confirm stays hidden until setSelectPeoples sees at least one selected person.
		right.setVisibility(View.GONE);
		top_title.setText("@好友");
		top_title.setVisibility(View.VISIBLE);
		searchKey = (EditText) findViewById(R.id.search_box);
		searchKey.setHint(R.string.search_frd);
		peopleListView = (ListView) findViewById(R.id.people_list);
		left.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		adapter = new PeopleSelectAdapter(instance,
				inflater, peoples, mSelectPeoples, checkBoxCallBackListener);
		peopleListView.setAdapter(adapter);
		peopleListView.setOnScrollListener(scollListener);
		setSearchKeyListener();
	}

	private void setContact() {
		if (registPeoples != null && registPeoples.size() > 0) {
			if (localCotacts !=null && localCotacts.size()> 0) {
				addToPeoples();
			}
		}else if (localCotacts !=null && localCotacts.size()> 0){
		   peoples.addAll(localCotacts);
		}
	}

	/**
	 * 获取与本地通讯录不重复的联系人
	 */
	private void addToPeoples() {
		ArrayList<People> temPeoples = new ArrayList<>();
		int size = localCotacts.size();
		for (int i = 0; i < size; i++) {
			boolean matched = false;
			People p = localCotacts.get(i);
			int rSize = registPeoples.size();
			for (int j = 0; j < rSize; j++) {
				People rp = registPeoples.get(j);
				// The emptiness checks stop two blank phones or emails from counting as a match.
				if((!Tools.isEmpty(p.mPhone) && Tools.stringEquals(p.mPhone, rp.mPhone))
						|| (!Tools.isEmpty(p.mEmail) && Tools.stringEquals(p.mEmail,
								rp.mEmail))){
					matched = true;
				}
			}
			if (!matched) {
				temPeoples.add(p);
			}
		}
		if (temPeoples != null && temPeoples.size() > 0) {
			peoples.clear();
			peoples.addAll(registPeoples);
			peoples.addAll(registPeoples.size(), temPeoples);
		}
	}

	/**
	 * Runs after the friends reply is parsed; it merges with contacts if they have loaded, else it
	 * appends the friends alone.
	 */
	private void setRegist() {
		if (registPeoples != null && registPeoples.size() > 0) {

			if (localCotacts !=null && localCotacts.size()> 0) {
				addToPeoples();
			}else {
				peoples.addAll(registPeoples);
			}
			
		}
	}

	/**
	 * Network people go to the front and others to the end; a null list is replaced by a new one.
	 * The method is synchronized on the activity.
	 */
	private synchronized void setData(ArrayList<People> otherPeoples, boolean isNet) {
		Log.d(TAG, "isNet:"+isNet+", size:"+otherPeoples.size());
		if (peoples != null) {
			if (isNet) {
				peoples.addAll(0, otherPeoples);
			} else {
				peoples.addAll(otherPeoples);
			}
		} else {
			peoples = new ArrayList<>();
			peoples.addAll(otherPeoples);
		}
	}
	

	/**
	 * 滑动监听
	 */
	private AbsListView.OnScrollListener scollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
	
		}
	};

	private void setSearchKeyListener() {
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box or a lone "-" clears the key and restores the full unhighlighted
				// list.
				if (Tools.isEmpty(s.toString()) || s.toString().trim().equals("-")) {
					key="";
					resetPeople();
				} else {
					search(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The soft keyboard follows the search box focus: shown on gain, hidden on loss.
		searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "onFocusChange hasFocus:"+hasFocus);
				if (hasFocus) {
					imm.showSoftInput(searchKey, 0);
				}else {
					imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0); 
				}
			}
		});
	}

	/**
	 * The adapter reports the whole new selection on each check change, so sPeoples is rebuilt
	 * from it every time.
	 */
	private PeopleSelectAdapter.CheckBoxCallBackListener checkBoxCallBackListener
	=	new PeopleSelectAdapter.CheckBoxCallBackListener() {
		@Override
		public void onCheckedChanged(ArrayList<People> selectPeoples) {
			setSelectPeoples(selectPeoples);
		}

		@Override
		public void onClickListener() {
			key = "";
			// Clearing the text fires the text watcher, which resets the list to peoples.
			searchKey.setText(key);
			adapter.notifyDataSetChanged();
		}
	};

	
	
	/**
	 * Back runs goBack and menu opens MenuACT with the user uid; false is returned in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, MenuACT.class);
			intent.putExtra("uid", HSetting.getUserUid(this));
			startActivity(intent);
		}
		return false;
	};

	/**
	 * After a return from ShareMomentACT with isback set, back reopens it with the current
	 * selection; otherwise a non-empty selection asks for confirmation before leaving, and an
	 * empty one finishes at once.
	 */
	private void goBack() {
		if (isBack) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend", mSelectPeoples);
			intent.putExtras(bundle);
			intent.putExtra("share_moment", mData);
			intent.putExtra("sharetype", 2);
			intent.setClass(instance, ShareMomentACT.class);
			startActivityForResult(intent, 2);
			
		}else if (mSelectPeoples!=null && mSelectPeoples.size() > 0) {
			// The back callback finishes the screen on the positive button and does nothing on the
			// negative one.
			dialogUtils.showAlertDialog(R.string.back_pressed_warning_title,R.string.back_pressed_warning_message_people,
					null, back, 13, true);
		}else {
			finish();
		}
	}

	private View.OnClickListener clickListener
	=	new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				goBack();
				break;
			case R.id.right:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("friend", mSelectPeoples);
				intent.putExtras(bundle);
				// An extra_request of 2 means the caller waits for a result, so the selection is
				// returned with result code 2; otherwise ShareMomentACT is started with the moment
				// and sharetype 2.
				if (2 == getIntent().getIntExtra("extra_request",0)) {
					setResult(2, intent);
					Log.e(TAG,"=============ShareType.PEOPLE================");
					finish();
				}else {
					Log.e(TAG,"===========else=========ShareType.PEOPLE=========");
					intent.putExtra("share_moment", mData);
					intent.putExtra("sharetype", 2);
					intent.setClass(instance, ShareMomentACT.class);
					startActivityForResult(intent, 2);
				}
				break;
			}
		}
	};



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A missing intent on request 2 closes this screen; otherwise the returned moment and
		// isback are stored, and onResume then applies mData.peoples.
		if (requestCode == 2) {
			if (intent == null) {
				finish();
			}else {
				mData = (ShareMomentACT.MomentData) intent.getSerializableExtra("share_moment");
				isBack = intent.getBooleanExtra("isback", false);
			}	
		}		
	}

	/**
	 * An empty key copies peoples into searchPeoples; any other key clears the matches and filters
	 * peoples by name.
	 */
	private void search(String key) {
		this.key = key;
			if (Tools.isEmpty(key)) {
				this.key = "";
				searchPeoples.addAll(peoples);
			}else {
				searchPeoples.clear();
				setSearchFriends(key, peoples);
			}
	}
	/**
	 * Each mTemName is reset to mName before testing, which removes highlighting from an earlier
	 * key. A failure on one person is caught so the others are still tested, and the matches are
	 * then shown.
	 */
	private void setSearchFriends(String key, ArrayList<People> resultPeoples) {
		
		int size = resultPeoples.size();

		for (int i = 0; i < size; i++) {
			People p = resultPeoples.get(i);
			p.mTemName = p.mName;
			try {
				boolean nameMatch = searchForName(key, p);
				if (nameMatch) {
					searchPeoples.add(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.setListData(searchPeoples);
		
	}
	
	/**
	 * Sends the key to the server friend search; the reply is handled by searchDialog.
	 */
	public void searchFriendsFromNet(String key){
		//网络获取
		XMLRequestBodyers.FriendsXML xml = new XMLRequestBodyers.FriendsXML(instance);
		xml.key=key;
		XmlProtocol xmlPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_SEARCHER_FRIENDS, instance), "http://api.service.example/api/real/", xml.searchFriendsXML()
				.getBytes(),searchDialog, instance);
		application.addTask(xmlPro.asTask());
	}
	
	private HDialog searchDialog = new HDialog() {
		
		@Override
		public void show() {

		}
		
		@Override
		public void setPercent(int percent) {

		}
		
		@Override
		public void hit() {
			// Each returned Friend becomes a SELECT People using its first phone and email. One
			// whose uid is already in sPeoples is kept, one already in searchPeoples is skipped,
			// and the rest are kept. The kept people are then filtered by the current key and
			// added to searchPeoples.
			GFriends searchGFriends = application.dataCreator.getSearchFriends();
			if (Tools.stringEqualsIgnoreCase(searchGFriends.srsh_s3, "OK")) {
				ArrayList<Friend> friends = searchGFriends.friends;
				if (friends != null) {
					ArrayList<People> gPeoples = new ArrayList<People>();
					int size = friends.size();
					for (int i = 0; i < size; i++) {
						People p = new People();
						Friend f = friends.get(i);
						p.mName = f.ni;
						p.mPhone = f.phoneNum != null ? f.phoneNum[0] : "";
						p.mEmail = f.emails != null ? f.emails[0] : "";
						p.mPhoto = f.mPhoto;
						p.mTemName = f.mTemName;
						p.photoId = f.photoId;
						p.photoIp =f.photoIp;
						p.photoName = f.photoName;
						p.uid = f.uid;
						p.lable = People.PeopleType.SELECT;
						boolean matched =false;
						int slen = sPeoples.size();
						for (int j = 0; j < slen; j++) {
							if (Tools.stringEquals
									( sPeoples.get(j).uid,p.uid)) {
								matched = true;
								gPeoples.add(p);
							}
						}
						if (!matched) {
							slen = searchPeoples.size();
							for (int j = 0; j < slen; j++) {
								if (Tools.stringEquals
										( searchPeoples.get(j).uid,p.uid)) {
									matched = true;
								}
							}
							if (!matched) {
								gPeoples.add(p);
							}
						}
					}
					setSearchFriends(key, gPeoples);
				}
			}
		}
		
		@Override
		public void error() {

		}
	};

	/**
	 * A name matches when it is at least as long as the key and either starts with the key
	 * ignoring case or contains it exactly. Example: key "an" and name "Joanna" fail the prefix
	 * test ("Jo"), pass the contains test, and give mTemName "Jo<font
	 * color='#f36c21'>an</font>na". replaceFirst reads the key as a regular expression, and a null
	 * name throws NullPointerException.
	 */
	private boolean searchForName(String key, People p)
			throws NullPointerException {
		boolean found = false;
			if (p.mName.length() >= key.length()
					&& (p.mName.substring(0, key.length()).toUpperCase().equals(key.toUpperCase()) 
							|| p.mName.contains(key)  )) {
				p.mTemName = p.mName.replaceFirst(key, replaceFirstColorFirst(key));
				found = true;
			}
		return found;
	}

	/**
	 * Wraps the key in an HTML font tag with a fixed highlight colour.
	 */
	private String replaceFirstColorFirst(String key) {
		return "<font color='#f36c21'>" + key + "</font>";
	}
	/**
	 * Restores the plain names, shows the full list again and dismisses any progress dialog.
	 */
	private void resetPeople(){
		if (peoples != null) {
			for (People p : peoples) {
				p.mTemName = p.mName;
			}
			adapter.setListData(peoples);
		}
		dismissProgress();
	}
	private void dismissProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	private DialogUtils.DialogCallBack
	back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			finish();
		}
		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {

		}
	};
}
