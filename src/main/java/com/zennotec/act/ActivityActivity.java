/*
 * Lists activity items for the user id passed in the starting intent, loading them page by page
 * and showing them in a ListView with a tap-to-load-more footer. getActList builds an Activity
 * request with an offset and a page size of 15 and sends it through XmlProtocol tasks. The dialog
 * callback reads the parsed ActivityData from the shared DataCreator. The first response creates
 * the adapter; later ones replace its data and restore the scroll position. isFirst, isMore and
 * currentFirstPos carry the paging state between requests. Tapping an item opens either a user
 * profile or a moment permalink, depending on its type.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.adapter.ActivityListAdapter;
import com.zennotec.model.Activity;
import com.zennotec.model.Constants;
import com.zennotec.model.User;
import com.zennotec.parse.ActListHandler;
import com.zennotec.parse.ActivityData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

/** 活动 **/
public class ActivityActivity extends BaseActivity {

	private ListView listView;
	List<Activity> acts;
	private int currentFirstPos;
	ActivityListAdapter adapter;
	Button top_left;
	Button top_right;
	ImageView logo;
	TextView top_title;
	DataCreator dataCreator;
	private ProgressDialog progressDialog;
	private String uid;
	private MyApplication application;
	private DialogUtils dialogUtils;
	private ProgressBar mProgressBar2;

	LinearLayout footer_layout, foot;
	TextView more;
	LayoutInflater inflater;
	/**
	 * isMore decides whether the load-more view stays in the footer, isFirst selects offset 0 and
	 * adapter creation, and isShowing stays true until the first successful hit.
	 */
	boolean isMore = true;
	boolean isFirst = true;
	boolean isShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		dataCreator = Hutils.getDataCreator(this);
		dialogUtils = new DialogUtils(this);
		application = getMyApplication();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		uid = getIntent().getStringExtra("uid");
		progressDialog = dialogUtils.showProgress(R.string.connecting, true);
		getActList(false);
		initView();
		// While isShowing is still true, dismissing the initial progress dialog finishes the
		// activity; error does not clear isShowing, so a failed load that dismisses it closes the
		// screen.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isShowing)
					ActivityActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opening the screen clears the application's unread activity counter.
		getMyApplication().unreadActivityCount = 0;
	}

	private void initView() {
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		logo = (ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(R.string.activity_qa_bar_text);
		top_left.setVisibility(View.GONE);
		top_right.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);

		acts = new ArrayList<Activity>();
		listView = (ListView) findViewById(R.id.list_view);

		// footer_layout is the list's permanent footer; onLoadMoreComplete adds the clickable foot
		// view into it or removes it, rather than changing list footers directly.
		footer_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_main, null);
		foot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ref2,
				null);
		foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadMore();
			}
		});

		mProgressBar2 = (ProgressBar) foot.findViewById(R.id.refbar);
		// 8 is View.GONE, so the spinner stays hidden until LoadMore shows it.
		mProgressBar2.setVisibility(8);
		more = (TextView) foot.findViewById(R.id.ref);

		listView.addFooterView(footer_layout);

		listView.setOnItemClickListener(itemListener);
		listView.setOnScrollListener(scrollListener);

	}

	private XmlProtocol actcol;

	private void getActList(boolean more) {

		XMLRequestBodyers.ActivityXML activityXML = new XMLRequestBodyers.ActivityXML(
				this);
		// The first page starts at offset 0; later pages continue from the K1 value of the last
		// parsed ActivityData.
		if (isFirst) {
			activityXML.setK1("0");
		} else {
			ActivityData data = dataCreator.getActivityData();
			activityXML.setK1(data.getK1());
			// Compares K1 with L1 as integers: K1 "15" and L1 "40" gives true, and a non-numeric
			// value throws NumberFormatException.
			isMore = (Integer.parseInt(data.getK1()) < Integer.parseInt(data
					.getL1()));
		}
		// Page size 15 matches the acts.size() < 15 test in hit that ends paging.
		activityXML.setG1(15);
		activityXML.setUid(uid);

		ActListHandler actListHandler = new ActListHandler(this);
		if (isFirst) {
			actListHandler.isFirst();
		}
		actcol = new XmlProtocol(actListHandler, "http://api.service.example/api/real/act",
				activityXML.toXml().getBytes(), dialog, this);
		application.addTask(actcol.asTask(), Constants.TASKTYPE_GET);
	}

	HDialog dialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			progressDialog.dismiss();
			isShowing = false;
			ActivityData actData = dataCreator.getActivityData();
			// A response whose srsh_s3 is not "OK" only closes the progress dialog and leaves the
			// list and footer untouched.
			if (Tools.stringEquals(actData.srsh_s3, "OK")) {
				acts = actData.getActivitys();
				// A null list means there are no more items, so paging stops and the footer is
				// emptied.
				if (acts == null) {

					isMore = false;
					onLoadMoreComplete();
					;

				} else {
					// A short page, such as 9 items, is taken as the last one.
					if (acts.size() < 15) {
						isMore = false;
					}
					onLoadMoreComplete();
					if (!isFirst) {
						adapter.setListData(acts);
						adapter.notifyDataSetChanged();
						// Restores the first visible row recorded by the scroll listener, so
						// replacing the data does not jump the list to the top.
						listView.setSelection(currentFirstPos);
					} else {
						adapter = new ActivityListAdapter(acts,
								ActivityActivity.this);
						listView.setAdapter(adapter);
						isFirst = false;
					}
				}
			}
		}

		@Override
		public void error() {
			progressDialog.dismiss();
			// Only later loads reset the footer; a failed first load leaves it empty.
			if (!isFirst)
				onLoadMoreComplete();

			Toast.makeText(ActivityActivity.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			currentFirstPos = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	private int act_type;
	private String act_uid;
	private String act_ni;
	private String momentId;
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts header views so the position indexes acts, which holds the list from the
			// latest response.
			Activity a = acts.get(position - listView.getHeaderViewsCount());
			act_uid = a.getUid();
			act_ni = a.getNi();
			act_type = a.getAct_type();
			momentId = a.getPost_id();
			// Types 2 and 6 open the author's profile, skipped when the shared clicked flag is
			// already set; every other type opens the moment by its post id.
			if (act_type == 0x2 || act_type == 0x6) {
				User act_user = new User();
				act_user.username = act_ni;
				act_user.uid = act_uid;
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(act_user, ActivityActivity.this);
				}
			} else {
				// view moment
				PermalinkActivity moment = new PermalinkActivity();
				Intent intent = PermalinkActivity.intentForMoment(
						ActivityActivity.this, momentId, false, null);
				startActivity(intent);

			}

		}
	};

	public void LoadMore() {
		// Disabling the footer and showing the spinner stops a second tap from starting another
		// request before onLoadMoreComplete re-enables it.
		foot.setEnabled(false);
		mProgressBar2.setVisibility(0);
		more.setText(R.string.loading2);
		getActList(isMore);
	}

	public void onLoadMoreComplete() {
		// 4 is View.INVISIBLE; the footer is then rebuilt so foot appears only while more pages
		// remain.
		mProgressBar2.setVisibility(4);
		more.setText(R.string.more);
		if (!isMore) {
			footer_layout.removeAllViews();
		} else {
			footer_layout.removeAllViews();
			footer_layout.addView(foot);
		}
		foot.setEnabled(true);
	}
}
