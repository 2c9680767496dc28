/*
 * Lets the user pick a song to attach to a shared moment. On start it requests the first page of
 * recommended music; typing in the search box switches to a keyword search that restarts from page
 * one. Both requests go through XmlProtocol to the application's task pool, and their handlers
 * store parsed data in the shared DataCreator. The dialog callback then builds or updates the list
 * adapter. The flags isFirst, isMore and isSearch, together with the last MusicData's K1 and L1,
 * decide whether a call starts a new list or fetches the next page and whether the "more" row is
 * shown. Tapping a song either returns it as result 4 or forwards it to ShareMomentACT.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.adapter.MusicListAdapter;
import com.zennotec.model.Constants;
import com.zennotec.model.Music;
import com.zennotec.parse.MusicData;
import com.zennotec.parse.RecMusicHandler;
import com.zennotec.parse.SchMusicHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.Tools;
import com.zennotec.views.helpers.MusicViewHelper;

import www.enjoysay.com.R;

/**
 * 音乐专辑
 * 
 */
public class ComposeMusicACT extends BaseActivity {

	EditText search_box;
	ListView music_listView;
	DataCreator dataCreator;
	MusicListAdapter adapter;
	LayoutInflater inflater;
	Button top_left, top_right;
	TextView top_title;
	/**
	 * Copied from the current Music on each item click and sent as intent extras.
	 */
	String  wbi, wbm;
	/**
	 * Set by the scroll listener and restored after a later page is merged into the adapter.
	 */
	private int currentFirstPos;
	/**
	 * footer_layout is the permanent list footer; foot is the "more" row, placed inside it only
	 * while more pages remain.
	 */
	LinearLayout footer_layout,foot;
	private ProgressDialog progressDialog;
	String content;
	Music music;
	private XmlProtocol schcol, reccol;
	/**
	 * isFirst stays true until a response has parsed, and it selects page one, the progress dialog
	 * and a fresh adapter. isMore decides whether the "more" row stays.
	 */
	boolean isMore = true;
	boolean isFirst = true;
	TextView more;
	private ProgressBar mProgressBar2;
	MusicViewHelper viewHelper;
	MyMediaPlayer mymediaplayer;
	private MyApplication application;
	String singer_name, song_name,surl,icon,ana;
	private DialogUtils dialogUtils;
	private ShareMomentACT.MomentData mData;
	/**
	 * Chooses which request LoadMore repeats; a text change sets it, and getRecMusicList clears
	 * it.
	 */
	boolean isSearch = false;
	private final String
	TAG = ComposeMusicACT.class.getSimpleName();
	String shareContent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compose_music_activity);
		
		dialogUtils = new DialogUtils(this);

		application = getMyApplication();
		dataCreator = Hutils.getDataCreator(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		getRecMusicList(false);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initTopView();

		search_box = (EditText) findViewById(R.id.search_box);
		search_box.setHint(R.string.compose_music_hint);
		music_listView = (ListView) findViewById(R.id.list_view);
		footer_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_main, null);
		foot = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.ref2, null);
		
		// The footer is added before any adapter is set, which ListView requires on older platform
		// versions.
		music_listView.addFooterView(footer_layout);
		mProgressBar2 = (ProgressBar) foot.findViewById(R.id.refbar);
		mProgressBar2.setVisibility(View.GONE);
		more = (TextView) foot.findViewById(R.id.ref);
		MusicViewHelper.OnStateChangeHandler statechangehandler = new MOnStateChangeHandler();
		viewHelper = new MusicViewHelper(this, mymediaplayer,
				statechangehandler);

		foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LoadMore();
			}
		});
		search_box.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit resets paging so the search starts again from page one with the
				// progress dialog. Empty or whitespace-only text sends nothing and leaves the
				// current list in place.
				isFirst = true;
				isMore = true;
				isSearch = true;

				content = search_box.getText().toString().trim();
				if (content != null && !content.equals("")) {
					getSchMusicList(false);
				}
			}
		});

		music_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {


				// music holds the latest data from hit; subtracting the header count turns the
				// list position into an index into musicInfos. A tap on the footer row indexes
				// past the end, and the exception is caught, so nothing happens.
				wbi = music.wbi;
				wbm = music.wbm;
				try {
					Music.MusicInfo musicinfo = music.musicInfos.get(arg2
							- music_listView.getHeaderViewsCount());
					singer_name = musicinfo.si;
					song_name = musicinfo.sn;
					surl = musicinfo.surl;
					icon = musicinfo.icon;
					ana = musicinfo.ana;
					toShareMoment();
				} catch (Exception e) {

					//有头部,arg2-music_listView.getHeaderViewsCount()是当前点击位置长度
					e.printStackTrace();
				}
			}
		});
		music_listView.setOnScrollListener(scrollListener);
	}

	/**
	 * 初始化头部
	 */
	private void initTopView() {

		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_left.setBackgroundResource(0);
		top_left.setText(getText(R.string.cancel));
		top_title.setText(R.string.compose_music_qa_bar_text);
		top_right.setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);
		top_left.setOnClickListener(clickListener);
	}

	public void LoadMore() {
		// The "more" row stays disabled until onLoadMoreComplete, so repeated taps cannot queue
		// duplicate page requests.
		foot.setEnabled(false);
		mProgressBar2.setVisibility(View.VISIBLE);
		more.setText(R.string.loading2);

		if (isSearch) {
			getSchMusicList(isMore);
		} else {
			getRecMusicList(isMore);
		}
	}

	public void onLoadMoreComplete() {

		// removeAllViews runs first in both branches, so foot is never added a second time to a
		// parent it already belongs to. It is re-added only while isMore is true.
		mProgressBar2.setVisibility(View.INVISIBLE);
		more.setText(R.string.more);
		if (!isMore) {
			footer_layout.removeAllViews();
		} else {
			footer_layout.removeAllViews();
			footer_layout.addView(foot);
		}
		foot.setEnabled(true);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			}
		}
	};

	private void toShareMoment() {

		Intent intent = new Intent();
		// Share type 4 marks a music share for the receiving screen.
		intent.putExtra("sharetype", 4);//分享类型
		intent.putExtra("wbi", wbi);
		intent.putExtra("wbm", wbm);
		intent.putExtra("singer_name", singer_name);
		intent.putExtra("song_name", song_name);
		intent.putExtra("surl", surl);
		intent.putExtra("icon", icon);
		intent.putExtra("ana", ana);
		// A caller that started this screen with extra_request 4 gets the song back as result 4.
		// Otherwise ShareMomentACT is opened with request code 4 and any MomentData kept in mData.
		if (4 == getIntent().getIntExtra("extra_request", 0)) {
			/*请求码为4时直接返回结果，不用传递内容 */
			setResult(4, intent);
			finish();
		} else {
			/*否则需要传递内容到分享说说（ShareMomentACT）*/
			intent.putExtra("sharetype", 4);
			intent.setClass(this, ShareMomentACT.class);
			intent.putExtra("share_moment", mData);
			startActivityForResult(intent, 4);
		}

	}

	public void getRecMusicList(boolean more) {
		// Only the first page shows the blocking progress dialog; later pages rely on the footer
		// spinner set in LoadMore.
		if (isFirst)
			progressDialog = dialogUtils.showProgress(R.string.connecting, false);
		isSearch = false;
		XMLRequestBodyers.RecMusicXML rmusic = new XMLRequestBodyers.RecMusicXML(
				this);
		if (!isFirst) {
			// Later pages reuse K1 from the last response. isMore is true while K1 is below L1: K1
			// "2" and L1 "5" give more pages, while "5" and "5" give none. A non-numeric value
			// makes parseInt throw NumberFormatException.
			MusicData lastmusicData = dataCreator.getMusicData();
			rmusic.setK1(lastmusicData.getK1());
			if (Integer.parseInt(lastmusicData.getK1()) < Integer
					.parseInt(lastmusicData.getL1())) {
				isMore = true;
			} else {
				isMore = false;
			}

		} else {
			rmusic.setK1("1");
		}
		rmusic.setG1(Constants.num_per_page);
		// 处理请求数据返回的解析handler创建
		RecMusicHandler recMusicHandler = new RecMusicHandler(this);
		// 生成Xml协议对象
		if (isFirst)
			recMusicHandler.isFirst();

		reccol = new XmlProtocol(recMusicHandler, "http://api.service.example/api/real/", rmusic.toXml()
				.getBytes(), dialog, this);
		application.addTask(reccol.asTask(), Constants.TASKTYPE_GET);

	}

	public void getSchMusicList(boolean append) {

		if (isFirst)
			progressDialog = dialogUtils.showProgress(R.string.connecting, false);

		XMLRequestBodyers.SchMusicXML smusic = new XMLRequestBodyers.SchMusicXML(
				this);
		if (!isFirst) {
			MusicData lastmusicData = dataCreator.getMusicData();
			smusic.setK1(lastmusicData.getK1());
			if (Integer.parseInt(lastmusicData.getK1()) < Integer
					.parseInt(lastmusicData.getL1())) {
				isMore = true;
			} else {
				isMore = false;
			}

		} else {
			smusic.setK1("1");
		}
		smusic.setG1(Constants.num_per_page);
		smusic.setUid(HSetting.getUserUid(this));
		// The search carries the trimmed keyword and the stored user uid along with the paging
		// fields.
		smusic.setZ(content);
		// 处理请求数据返回的解析handler创建
		SchMusicHandler schMusicHandler = new SchMusicHandler(this);
		// 生成Xml协议对象
		if (isFirst)
			schMusicHandler.isFirst();

		schcol = new XmlProtocol(schMusicHandler, "http://api.service.example/api/real/", smusic.toXml()
				.getBytes(), dialog, this);
		application.addTask(schcol.asTask(), Constants.TASKTYPE_GET);

	}

	/**
	 * 获得歌曲后刷新ListView
	 */
	HDialog dialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			// Callback shared by the recommendation and search requests. If reading MusicData
			// throws, it returns before isFirst is cleared.
			progressDialog.dismiss();
			MusicData musicData;
			try {
				musicData = dataCreator.getMusicData();
			} catch (Exception e1) {
				e1.printStackTrace();

				return;
			}

			// Only an "OK" status updates the list. A null musicInfos means no results, so paging
			// stops and the "more" row is removed.
			if (Tools.stringEquals(musicData.srsh_s3, "OK")) {
				music = musicData.getMusic();
				if (music.musicInfos == null) {
					isMore = false;
					onLoadMoreComplete();
					return;
				}
				// A short page marks the end: with num_per_page 20 and 12 items returned, isMore
				// becomes false and onLoadMoreComplete drops the "more" row.
				if (music.musicInfos.size() < Constants.num_per_page) {
					isMore = false;
				}

				onLoadMoreComplete();
				// The first page gets a new adapter, which also replaces a recommendation list
				// when a search starts. Later pages pass the new Music to the existing adapter and
				// scroll back to currentFirstPos.
				if (isFirst) {
					adapter = new MusicListAdapter(music, ComposeMusicACT.this,
							new MyMediaPlayer());
					music_listView.setAdapter(adapter);
				} else {
					adapter.setListData(music);
					adapter.notifyDataSetChanged();
					music_listView.setSelection(currentFirstPos);

				}

			}
			// isFirst is cleared after any parsed response, including a non-OK one, so the next
			// LoadMore asks for a following page.
			if (isFirst)
				isFirst = false;

		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void error() {

			// The footer is restored only for later pages. isFirst is left unchanged, so after a
			// failed first load the next request starts again from page one.
			progressDialog.dismiss();
			if (!isFirst) {
				onLoadMoreComplete();
			}
			Toast.makeText(ComposeMusicACT.this,R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * 播放音乐后可以用来改变listview
	 */
	private class MOnStateChangeHandler implements MusicViewHelper.OnStateChangeHandler {

		@Override
		public void onStateChange() {

			// Redraws the rows when playback state changes so their play indicators match the
			// player.
			adapter.notifyDataSetChanged();
		}

	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			currentFirstPos = firstVisibleItem;
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A request-2 result carries MomentData, which is kept in mData for the next
		// ShareMomentACT launch. A result code of 4 from any child closes this screen as well.
		if (requestCode == 2) {
			if (data == null) {
				return;
			}
			mData = (ShareMomentACT.MomentData) data.getSerializableExtra("share_moment");
		}
		if (resultCode == 4) {
			finish();
		}
	}

}
