/*
 * Shows a preview feed to a visitor who is not signed in, with buttons that lead to registration
 * or sign-in. onCreate builds the layout, wraps a MyMediaPlayer in an OverlayPlayer, and hands a
 * FakeAdapter to setupAdapter, which wraps it in FakeZennotecAdapter, attaches it to the list and
 * calls refresh. refresh sends an "index" request through ReadySkip, and its HDialog callback
 * reads the Response from the shared DataCreator, appends it to the feed and hides the loading
 * footer. Screens opened for registration or sign-in report back through onActivityResult, which
 * starts the intent they return and closes this screen.
 */
package com.zennotec.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennotec.HDialog;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Moment;
import com.zennotec.model.Response;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ImageUtils;
import com.zennotec.utils.IntentBuilder;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.FeedFetchingAdapter;
import com.zennotec.views.helpers.OverlayPlayer;

import java.io.File;
import java.io.IOException;

import www.enjoysay.com.R;

public class FakeZennotecACT extends BaseLiaisonActivity {

	/**
	 * Passed into each ReadySkip and then replaced by its getHome() result, so every refresh hands
	 * the previous protocol object back in.
	 */
	private XmlProtocol refreshCol;
	private ListView listView;
	private View listFooter;
	private FakeZennotecAdapter fakeAdapter;
	private FakeAdapter adapter;
	private Response res;
	private DataCreator dataCreator;
	private MyMediaPlayer mediaPlayer;
	private OverlayPlayer overlayPlayer;
	private View splash;
	private View qaBar;
	private Button login_btn;
	private Button register_btn;
	private Context instance;
	/**
	 * RETURN_FROM_ACCOUNT_CREATION and RETURN_FROM_SIGNIN are request codes for the screens this
	 * activity starts, while REGISTER and SIGNIN are the result codes that onActivityResult acts
	 * on.
	 */
	private static final int RETURN_FROM_ACCOUNT_CREATION = 1;
	private static final int RETURN_FROM_SIGNIN = 2;
	public static final int REGISTER = 101;
	public static final int SIGNIN = 201;

	Button top_left;
	Button top_right;

	/**
	 * Builds the intent that opens this screen.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, FakeZennotecACT.class).build();
	}

	@Override
	public void onActivityResult(final int i, final int j, final Intent intent) {
		super.onActivityResult(i, j, intent);

		if (intent == null) {
			Log.i("dawn", "i = " + i + " j = " + j + " intent action = null!!!!!");
		}
		// For result 101 or 201 the intent sent back is started and this screen finishes, so Back
		// does not return to the preview; any other result leaves this screen open.
		if (j == REGISTER) {
			startActivity(intent);
			finish();
		} else if (j == SIGNIN) {
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible overlay player and only leaves the screen when none is
		// showing.
		if (overlayPlayer.isVisible()) {
			overlayPlayer.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean caresAboutLocation() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		// DataCreator belongs to the application and is where the refresh callback reads its
		// Response.
		this.dataCreator = this.application.dataCreator;

		setContentView(R.layout.fake_feed_activity2);
		setTopView();
		splash = findViewById(R.id.splash);
		showSplashScreen(splash);
		this.register_btn = (Button) findViewById(R.id.register_button);
		this.login_btn = (Button) findViewById(R.id.login_button);
		this.listView = (ListView) findViewById(R.id.list_view);
		this.register_btn.setOnClickListener(this.doClick);
		this.login_btn.setOnClickListener(this.doClick);
		// Initialize and setup feed.
		View overlayView = findViewById(R.id.feed_overlay_player);
		// The media player is owned here and released in onDestroy; the overlay player only drives
		// it.
		this.mediaPlayer = new MyMediaPlayer();
		this.overlayPlayer = new OverlayPlayer(this, this.mediaPlayer,
				overlayView);

		// The 1 is the feed type passed on to ZennoTecAdapter, and the overlay player must exist
		// before this adapter is built.
		this.adapter = new FakeAdapter(this, 1, this.overlayPlayer);
		// Must run after listView is found, because setupAdapter adds the footer to it and starts
		// the first refresh.
		this.setupAdapter(this.adapter);

		this.qaBar = findViewById(R.id.include_header);
		this.qaBar.setOnClickListener(this.doClick);
		View mView = findViewById(R.id.timeline_track);
		// Converts 72 dip to pixels for the current screen and uses it as the timeline track's
		// left padding.
		int padding = ViewUtils.dipToPx(getApplicationContext(), 72.0F);
		mView.setPadding(padding, 0, 0, 0);
	}

	/**
	 * Hides both top bar buttons, since this screen uses its own register and login buttons.
	 */
	private void setTopView() {
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		top_left.setVisibility(View.GONE);
		top_right.setVisibility(View.GONE);
	}

	private void setupAdapter(final ZennoTecAdapter feedAdapter) {

		// The footer is added before setAdapter because older ListView versions only accept
		// footers added first; it stays visible until data arrives.
		this.listFooter = this.getLayoutInflater().inflate(
				R.layout.fake_feed_activity2_item_footer, null);
		this.listView.addFooterView(this.listFooter);
		this.listView.setFooterDividersEnabled(false);

		// The same ZennoTecAdapter is passed both as the header adapter and as the feed adapter.
		this.fakeAdapter = new FakeZennotecAdapter(feedAdapter, feedAdapter);
		this.listView.setAdapter(this.fakeAdapter);
		// The fetch starts as soon as the adapter is attached, with no user action.
		this.refresh();
	}

	@Override
	protected void onDestroy() {
		// The media player is released before the superclass teardown runs.
		this.mediaPlayer.release();
		super.onDestroy();
		this.listView.removeFooterView(this.listFooter);
		ImageUtils.unbindDrawables(this.listFooter);

		Context context = this.getApplicationContext();
		// An empty ArrayAdapter is swapped in so the list no longer holds the feed adapter before
		// the list reference is dropped.
		ListAdapter nullAdapter = new ArrayAdapter<Object>(context, -1);
		this.listView.setAdapter(nullAdapter);
		this.listView = null;
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pauses overlay playback whenever the screen leaves the foreground.
		this.overlayPlayer.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key skips the superclass handling and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refresh() {
		XMLRequestBodyers.PathAndHomeXML pahX = new XMLRequestBodyers.PathAndHomeXML(this, "index", null, 0, 40, null);
		// Only hit does anything; show, setPercent and error are empty, so a failed fetch leaves
		// the footer showing and the list empty.
		HDialog dialog = new HDialog() {

			@Override
			public void show() {
			}

			@Override
			public void setPercent(int percent) {
			}

			@Override
			public void hit() {

				Log.e("FakeZennotecACT", "获取数据成功");
				res = dataCreator.getResponse();
				// The response read from DataCreator goes to the feed adapter, and the list is
				// told to redraw.
				fakeAdapter.appendMoments(res);
				fakeAdapter.notifyDataSetChanged();

				listFooter.setVisibility(View.GONE);
			}

			@Override
			public void error() {
			}
		};

		ReadySkip readySkip = new ReadySkip(dialog, pahX, refreshCol, this);
		// Keeps the protocol object from this request for the next refresh.
		refreshCol = readySkip.getHome();
	}

	/**
	 * The header bar scrolls the list back to its top, register clears stored session data before
	 * opening RegisterNextACT, and login opens the sign-in screen.
	 */
	private View.OnClickListener doClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_header:
				listView.setSelection(0);
				break;
			case R.id.register_button:
				clear();
				startActivityForResult(new Intent(instance,
						RegisterNextACT.class), RETURN_FROM_ACCOUNT_CREATION);

				break;
			case R.id.login_button:
				startSignInActivity();
				break;
			}
		}
	};

	private void choiceDailog() {

		Context dialogContext = new ContextThemeWrapper(instance,
				android.R.style.Theme_Light);
		String cancel = this.getString(R.string.cancel);
		String startNewPath = this.getString(R.string.start_new_path);
		String login = this.getString(R.string.login);
		// The order of these labels matches the which values in callBack: 0 starts a new account,
		// 1 signs in, and 2 (cancel) matches no case.
		String[] stringArray = { startNewPath, login, cancel };
		dialogUtils.showChoiceAlertDialog(-1, dialogContext, stringArray,
				callBack, 0);
	}

	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int cancel) {
			switch (which) {
			case 0: {
				clear();
				startActivityForResult(new Intent(instance, RegisterACT.class),
						RETURN_FROM_ACCOUNT_CREATION);
				break;
			}
			case 1: {
				startSignInActivity();
				break;
			}
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int cancel) {
			dialog.dismiss();
		}

	};

	/**
	 * Wipes saved settings and the registration session, then deletes two temporary images, so a
	 * new account starts without data left by an earlier one.
	 */
	private void clear() {
		HSetting.clearAll(instance);
		application.registerSession = null;
		String photoUrl = "/sdcard/DCIM/Camera/.zennotec" + File.separator + "photo_temp.jpg";
		String videoUrl = "/sdcard/DCIM/Camera/.zennotec" + File.separator + "cover_temp.jpg";
		ZennoTecUtils zennoTecUtils = new ZennoTecUtils();
		zennoTecUtils.delFile(photoUrl);
		zennoTecUtils.delFile(videoUrl);
	}

	@Override
	public boolean isMixedFeed() {
		return true;
	}

	private void startSignInActivity() {
		Intent signInIntent = new Intent(FakeZennotecACT.this, SignInACT.class);

		startActivityForResult(signInIntent, RETURN_FROM_SIGNIN);
	}

	/**
	 * Opens the mixed feed, passing whether the user just signed up, and closes this screen so
	 * Back does not return to it.
	 */
	private void onSuccessfulSigninOrSignup(final boolean isSignup) {

		Intent successIntent = ZennotecACT.intentForMixedFeed(this, isSignup,
				false);
		FakeZennotecACT.this.startActivity(successIntent);
		FakeZennotecACT.this.finish();
	}

	/**
	 * Feed-fetching adapter whose fetch hooks load nothing, so every row comes from appendMoments,
	 * which refresh calls.
	 */
	private class FakeZennotecAdapter extends FeedFetchingAdapter {

		private boolean reachedEnd;

		@Override
		public boolean containsMomentId(String momentId) {
			// Every id is reported as already present.
			return true;
		}

		@Override
		public void forceRefresh() {
		}

		@Override
		public Moment getLastMoment() {

			// Reads the last row of the inner feed adapter and casts it to FeedRowModel to get its
			// moment.
			int lastFeedItemIndex = this.feedAdapter.getCount() - 1;
			ZennoTecAdapter.FeedRowModel lastFeedItem = (ZennoTecAdapter.FeedRowModel) this.feedAdapter
					.getItem(lastFeedItemIndex);
			return lastFeedItem.getMoment();
		}

		@Override
		public boolean reachedEndOfContent() {
			return this.reachedEnd;
		}

		@Override
		public Response getFeedContentOlderThanLastMoment() {
			// Requests for older content get an empty Response.
			return new Response();
		}

		@Override
		public Response getInitialFeedContent() throws IOException {
			// The initial fetch marks the end of content and returns null, so loading stops after
			// the first page.
			this.reachedEnd = true;
			return null;
		}

		@Override
		public void appendMoments(Response response) {
			this.feedAdapter.appendResult(response);
		}

		final ZennoTecAdapter feedAdapter;

		FakeZennotecAdapter(final ListAdapter headerAdapter,
				final ZennoTecAdapter feedAdapter) {

			// The header adapter goes to the superclass and the feed adapter is kept here;
			// setupAdapter passes the same object for both.
			super(FakeZennotecACT.this, headerAdapter);
			this.feedAdapter = feedAdapter;
		}

		@Override
		public View getFooterView() {
			// Uses the activity's footer, the same view that refresh hides once data arrives.
			return listFooter;
		}

	}

	/**
	 * Feed adapter whose refresh button, emotion picker and clock hooks do nothing, leaving only
	 * row display and playback through the shared overlay player.
	 */
	private class FakeAdapter extends ZennoTecAdapter {

		FakeAdapter(Context activity, int feedType,
				OverlayPlayer overlayPlayer2) {
			super(activity, feedType, overlayPlayer2, FakeZennotecACT.this.creator);
		}

		@Override
		ListView getListView() {
			// Gives the adapter the activity's list, which onDestroy sets to null.
			return listView;
		}

		@Override
		void onClickRefreshButton() {

		}

		@Override
		void toggleEmotionPicker(Moment moment, View box) {

		}

		@Override
		void updateClock() {

		}
	}
}
