package com.zennotec.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDefaultDialog;
import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.dialogs.ListDialog;
import com.zennotec.image.BitmapCache;
import com.zennotec.model.Constants;
import com.zennotec.model.Moment;
import com.zennotec.model.Response;
import com.zennotec.model.SysCover;
import com.zennotec.model.User;
import com.zennotec.parse.BaseHandler;
import com.zennotec.parse.ChangeUserData;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.push.Notifier;
import com.zennotec.task.AsyncCovBaseTask;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ImageUtils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.ComposerLayout;
import com.zennotec.views.InOutImageButton;
import com.zennotec.views.ObservableListView;
import com.zennotec.views.animation.ComposerButtonAnimation;
import com.zennotec.views.animation.ComposerButtonGrowAnimationIn;
import com.zennotec.views.animation.ComposerButtonGrowAnimationOut;
import com.zennotec.views.animation.InOutAnimation;
import com.zennotec.views.helpers.ActivityPopUpBar;
import com.zennotec.views.helpers.Clock;
import com.zennotec.views.helpers.EmotionPickerDeluxe;
import com.zennotec.views.helpers.OverlayPlayer;
import com.quabemex.lomofilter.LomoFilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import www.enjoysay.com.R;

/**
 * Fields such as application, hutils and color, and getMyApplication(), are not declared here, so
 * they are inherited through BaseLiaisonActivity.
 */
public class ZennotecACT extends BaseLiaisonActivity {
	private static String tag = "ZennotecACT";
	/**
	 * Set to true when the popup bar's animation ends (see init) and cleared by animaIn after one
	 * use, so only the first close after a popup uses animaIn's first translate form.
	 */
	private boolean first_show = false;
	/**
	 * Guards the one-time build of scale_black_bg_out and scale_black_bg_in in
	 * toggleComposerButtons2, which reads the measured positions of the flag and black background
	 * views and so runs on the first toggle rather than in onCreate.
	 */
	private boolean anim_init = false;
	/**
	 * Latest Response from the cache or from the server; MyOnScrollListener does not ask for older
	 * moments while it is still null.
	 */
	private Response res;
	/**
	 * One of the FeedType values, read from the "feedType" extra, with MIXED as the default.
	 */
	private int feedType;
	/**
	 * Set by load() and reset by ClearDataTask; while it is set, a further load() only marks the
	 * data as loaded and does not read the cache again.
	 */
	private boolean initialized = false;
	/**
	 * True only between onCreate and the first onLoadFinally, so the feed is not refreshed right
	 * after it is created.
	 */
	private boolean justCreated;
	private boolean loaded = false;
	/**
	 * Set only by refreshFeed's incremental branch and cleared by the hit or error handlers of the
	 * requests; while set, refreshFeed returns at once and RefreshVisibleItems does nothing.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set after an activity returns RESULT_OK and after LoadDataTask ends; the next onLoadFinally
	 * uses it up and skips one automatic refresh.
	 */
	private boolean dontRefresh;
	private String username;
	protected final String TAG = ZennotecACT.class.getSimpleName();

	/**
	 * Values of the "feedType" intent extra; isMixedFeed also treats a feed with no uid as MIXED,
	 * whatever its type.
	 */
	public static final class FeedType {
		public static final int FRIEND = 0;
		public static final int MIXED = 1;
		public static final int SELF = 2;
		public static final int NONFRIEND = 3;
	}

	private View splash;

	private View timelineTrack;

	private View composerButtonFlag;

	private EmotionPickerDeluxe feedEmotionPicker;

	private DateTime now;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Button qa_bar_menu;
	private ComposerLayout composerLayout;
	private View clockView;
	private TextView titleView;
	private View qa_bar_friends;
	private View qaBar;
	private View listFooter;
	private ObservableListView mListView;
	/** The feed resumed last and not yet destroyed, which MyApplication.forceRefresh refreshes. */
	public static ZennotecACT lastResumed;
	private Clock clockScrollerHelper;
	private MyMediaPlayer mediaPlayer;
	private ProgressBar progressbar;
	private OverlayPlayer player;
	private MixAdapter adapter;
	RelativeLayout top;
	String response_tps;
	private View composerButtonPhoto;
	private View composerButtonMusic;

	// 新地点
	private View composerButtonPlace;
	// 分享思想
	private View composerButtonThought;
	// 分享人
	private View composerButtonPeople;
	// 入睡/醒来
	private View composerButtonSleep;

	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;
	private View composerButtonsShowHideButtonIcon2;
	/**
	 * True while the composer fan is open; toggleComposerButtons2 flips it at its end and
	 * reshowComposer sets it to false when it closes the fan.
	 */
	private boolean areButtonsShowing;

	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;

	private ImageView composerButton;
	private ImageView composerButton2;
	private LayoutInflater inflater;
	private ImageView composer_button_black;
	private AnimationSet scale_black_bg_out;
	private AnimationSet scale_black_bg_in;
	private View activityPopup;
	private ActivityPopUpBar activityPopUpBar;
	private View activityOverlay;
	private Dialog choiceDialog;
	private DialogUtils dialogUtils;
	private ZennoTecUtils zennoTecUtils;
	/**
	 * Each of these XmlProtocol fields is passed to a new ReadySkip and, except sleepCol, replaced
	 * by the value its getHome or updateVisableMoment call returns, so every request kind holds on
	 * to its latest protocol object.
	 */
	private XmlProtocol loadNewCol;
	private XmlProtocol loadMoreCol;
	private XmlProtocol sleepCol;
	private XmlProtocol refreshVisableCol;
	private XmlProtocol refreshCol;
	/**
	 * The activity itself, set in onCreate; used where a Context is needed inside anonymous
	 * classes.
	 */
	private Context instance;
	private DataCreator dataCreator;
	private ProgressDialog progressDialog;
	/**
	 * A single listener shared by the header, the two top bar buttons and the composer buttons; it
	 * picks its action from the clicked view's id.
	 */
	private View.OnClickListener doClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "doClick vid:" + v.getId());

			switch (v.getId()) {
			case R.id.composer_buttons_show_hide_button:
				Log.d(TAG, "show "+composerButtonsShowHideButton.getVisibility());
				// With the fan open, a tap on the show/hide button opens the photo choice dialog
				// and closes the fan; with the fan closed, it only opens the fan.
				if (areButtonsShowing) {
					startComposerButtonClickedAnimations(
							v,
							new Runnable() {
								@Override
								public void run() {
									choiceDailog();
								}
							});
				} else {
					toggleComposerButtons2();
				}
				break;
			case R.id.composer_button_photo:
				startComposerButtonClickedAnimations(
						v,
						new Runnable() {
							@Override
							public void run() {
								choiceDailog();
							}
						});
				break;
			// The music button opens ScrawlActivity and closes the fan first if it is open, so the
			// fan is not left open when the user comes back.
			case R.id.composer_button_music: {
				Hutils.updateStatistics(ZennotecACT.this, "scraw");
				if(areButtonsShowing){
					toggleComposerButtons2();
				}
				Intent scawlIntent = new Intent(ZennotecACT.this,
						ScrawlActivity.class);
				startActivity(scawlIntent);
			}
				break;
			// A tap on the header closes the fan and jumps the list back to its first row, the
			// cover.
			case R.id.include_header:
				if (areButtonsShowing) {
					toggleComposerButtons2();
				}
				if (mListView != null) {
					mListView.setSelection(0);
				}
				break;
			case R.id.left:
				Intent intent = new Intent(ZennotecACT.this, MenuACT.class);
				intent.putExtra("uid", HSetting.getUserUid(instance));
				startActivity(intent);
				break;
			case R.id.right:
				jumpFriendsListACT(1);
				break;
			}

		}

	};
	/**
	 * Handles the back key on the photo choice dialog: it dismisses the dialog and brings back the
	 * composer button. It returns false, so the dialog still gets the key for its own handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
			if (KeyEvent.KEYCODE_BACK == arg2.getKeyCode()) {
				if (choiceDialog != null) {
					if (choiceDialog.isShowing()) {
						choiceDialog.dismiss();
					}
				}
				reshowComposer();
			}
			return false;
		}
	};

	/**
	 * The indexes in doPositiveClick follow the order of the choices array in choiceDailog: 0
	 * starts the camera, 1 opens the image grid and 2 cancels. Without an SD card, no choice does
	 * anything.
	 */
	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			if (hutils.isHasSDCard(instance)) {
				if (which == 0) {
					zennoTecUtils.startCameraForPhotoResult(ZennotecACT.this, Constants.TAKE_SHARE_PICTURE);
				} else if (which == 1) {
					Intent intent = zennoTecUtils.openFileImageGridACT();
					startActivityForResult(intent, Constants.GRIDACT_SHARE_PICTURE);
				} else if (which == 2) {// 取消
					reshowComposer();
				}
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
		}
	};

	/**
	 * Runs on the main thread. Message 0 shows the upload progress dialog, 1 dismisses it, and 2
	 * checks application.needRefreshFlag. dispatchMessage calls super first, so any callback or
	 * handleMessage runs before the switch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog = dialogUtils.showProgress(R.string.uploading_pic);
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, "needRefreshFlag: " + application.needRefreshFlag);
				// DEFAULT ends the check. REFRESH is reset to DEFAULT and triggers getNewData. Any
				// other value sends message 2 again after 300 ms, so the check repeats until the
				// flag changes.
				if (application.needRefreshFlag != MyApplication.ReFreshFlag.DEFAULT) {
					if (application.needRefreshFlag != MyApplication.ReFreshFlag.REFRESH) {
						// 仍在上传，稍后再检查
						sendEmptyMessageDelayed(2, 300);
						break;
					}
					Log.d(TAG, "threadForRefresh .........");
					application.needRefreshFlag = MyApplication.ReFreshFlag.DEFAULT;
					getNewData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The intent extras are read before super.onCreate because the base class may call
	 * isMixedFeed, which depends on feedType and feedUserId. setUpViews must run before load(),
	 * since initListView reuses the inflater, footer and adapter that it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mStoped = false;
		feedType = getIntent().getIntExtra("feedType", FeedType.MIXED);
		feedUserId = null;
		feedUserId = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.lianluoact);
		// Makes the first onLoadFinally skip refreshFeed; the cache or the initial refresh already
		// provides the data.
		justCreated = true;

		dialogUtils = new DialogUtils(instance);
		zennoTecUtils = new ZennoTecUtils();

		setUpViews();

		if (getIntent().getBooleanExtra("showSplashScreen", false)) {
			showSplashScreen(splash);
		}
		dataCreator = application.dataCreator;
        load();
	}

	/**
	 * Looks up and wires the views. The composer views are found only on the mixed feed, so on
	 * other feeds those fields stay null and every composer method must only run on the mixed
	 * feed.
	 */
	private void setUpViews() {
		Log.i("out", "feedType = " + feedType + " , feedUserId = "
				+ feedUserId + " , username = " + username);
		timelineTrack = findViewById(R.id.timeline_track);

		qa_bar_friends = findViewById(R.id.right);
		qa_bar_friends.setOnClickListener(doClick);

		qa_bar_menu = (Button) findViewById(R.id.left);
		qa_bar_menu.setOnClickListener(doClick);

		clockView = findViewById(R.id.clock);
		top = (RelativeLayout) findViewById(R.id.top);
		clockScrollerHelper = new ClockHelper(clockView);
		titleView = (TextView) findViewById(R.id.top_title);
		if (isMixedFeed()) {
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.logo).setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.of_zennotec, username));
		}

		// The mixed feed moves the timeline track 72 dip to the right, other feeds 41 dip; the
		// value goes through ViewUtils.dipToPx before it is used as left padding.
		float timelinePaddingLeftFloat = (isMixedFeed() ? 72.f : 41.f);
		if (isMixedFeed()) {
			Log.i("out", "isMixedFeed = " + isMixedFeed());
		}
		int timelinePaddingLeft = ViewUtils.dipToPx(this,
				timelinePaddingLeftFloat);
		timelineTrack.setPadding(timelinePaddingLeft, 0, 0, 0);
		composerLayout = (ComposerLayout) findViewById(R.id.composer);
		activityPopup = findViewById(R.id.activity_popup);
		activityOverlay = findViewById(R.id.activity_overlay);
		qaBar = findViewById(R.id.include_header);
		qaBar.setOnClickListener(doClick);

		// 加入点击监听
		activityOverlay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionevent) {
				Log.i(tag, "activityOverlay onTouch  areButtonsShowing = "
						+ areButtonsShowing);
				if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					if (areButtonsShowing) {
						toggleComposerButtons2();
					}
				}
				return false;
			}
		});
		// The two rotate animations are loaded once and reused by animaOut and animaIn for the
		// icon of the show/hide button.
		if (isMixedFeed()) {
			rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this,
					R.anim.rotate_story_add_button_in);
			rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this,
					R.anim.rotate_story_add_button_out);

			composerButtonsWrapper = (ViewGroup) findViewById(R.id.composer_buttons_wrapper);
			composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
			composerButtonsShowHideButtonIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);
			composerButtonsShowHideButtonIcon2 = findViewById(R.id.composer_buttons_show_hide_button_icon2);
			composerButtonsShowHideButton.setVisibility(View.VISIBLE);
			composerButtonMusic = findViewById(R.id.composer_button_music);

			// 新加入地点
			composerButtonPlace = findViewById(R.id.composer_button_place);
			// 新人物
			composerButtonPeople = findViewById(R.id.composer_button_people);
			// 新想法
			composerButtonThought = findViewById(R.id.composer_button_thought);
			// 新睡眠
			composerButtonSleep = findViewById(R.id.composer_button_sleep);
			composerButtonPhoto = findViewById(R.id.composer_button_photo);
			composerButtonFlag = findViewById(R.id.composer_button_flag);
			composerButton = (ImageView) findViewById(R.id.composer_button);
			composerButton2 = (ImageView) findViewById(R.id.composer_button2);
			composer_button_black = (ImageView) findViewById(R.id.composer_button_black);
			Log.i("parser", "HSetting.getTopBackGround(instance) = "
					+ HSetting.getTopBackGround(instance));
			ViewUtils.setPlusColor(HSetting.getTopBackGround(instance),
					composerButton);
			ViewUtils.setPlusColor(HSetting.getTopBackGround(instance),
					composerButton2);
			registerComposerButtonListeners();
		} else {
			composerLayout.setVisibility(View.GONE);
		}

		// The footer is inflated once and added before setAdapter, which older ListView versions
		// require; the getFooterViewsCount check keeps it from being added twice.
		mListView = ((ObservableListView) findViewById(R.id.list_view));
		mListView.setOnTouchListener(new ListTouch());
		mediaPlayer = new MyMediaPlayer();
		player = new OverlayPlayer(this, mediaPlayer,
				findViewById(R.id.feed_overlay_player));

		adapter = new MixAdapter(this, feedType, player);

		// 得到view
		if (listFooter == null) {
			listFooter = inflater.inflate(R.layout.feed_activity2_item_footer,
					null);
		}
		progressbar = (ProgressBar) listFooter.findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);
		progressbar.setIndeterminate(true);
		mListView.setOnScrollListener(new MyOnScrollListener());
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(listFooter);
		}
		mListView.setAdapter(adapter);
		splash = findViewById(R.id.splash);
		init();
	}

	/**
	 * 对一些数据进行初始化
	 */
	private void init() {

		feedEmotionPicker = new EmotionPickerDeluxe(this, adapter);

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				first_show = true;
			}
		};
		activityPopUpBar = new ActivityPopUpBar(this, activityPopup,
				composerLayout, animationListener);

		IntentFilter freshFilter = new IntentFilter();
		freshFilter.addAction("IS_PUSH_STARTED");// 有新的推送
		registerReceiver(refreshReceiver, freshFilter);
	}

	/**
	 * Adds no "uid" extra, so feedUserId stays null and isMixedFeed is true for the new activity.
	 */
	public static Intent intentForMixedFeed(Context context, boolean isNewUser,
			boolean showSplashScreen) {
		return new Intent(context, ZennotecACT.class).putExtra("isNewUser",
				isNewUser).putExtra("feedType", FeedType.MIXED).putExtra(
				"showSplashScreen", showSplashScreen);
	}

	public static final int DLG_EXIT = 99;
	/**
	 * Static and shared by all instances: set by the exit dialog and by onBackPressed on non-mixed
	 * feeds, then read and reset by the next SavedState constructor, which then saves the list
	 * position as 0 with offset 0.
	 */
	private static boolean do_exit = false;

	/**
	 * Wires the composer buttons: photo and music go to doClick; place, thought and people each
	 * get a ComposerLauncher for their activity; the flag button only closes the fan; sleep opens
	 * a menu.
	 */
	private void registerComposerButtonListeners() {
		composerButtonsShowHideButton.setOnClickListener(doClick);
		composerButtonPhoto.setOnClickListener(doClick);
		composerButtonMusic.setOnClickListener(doClick);
		ComposerLauncher lh = new ComposerLauncher(ComposePlaceActivity.class);
		composerButtonPlace.setOnClickListener(lh);
		lh = new ComposerLauncher(ShareMomentACT.class);
		composerButtonThought.setOnClickListener(lh);
		lh = new ComposerLauncher(PeopleSelectACT.class);
		composerButtonPeople.setOnClickListener(lh);
		composerButtonFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleComposerButtons2();
			}
		});
		composerButtonSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a list dialog with sleep, awake and cancel entries. Sleep opens
				// SleepDialog with reshowComposer as its first runnable and refreshFeed(true,
				// false) as its second. Awake sends postAwake. Dismissing the menu also brings
				// back the composer.
				class SleepMenu implements Runnable {
					@Override
					public void run() {
						final ListDialog listDialog = new ListDialog(
								ZennotecACT.this);
						listDialog
								.withTitle(getString(R.string.sleep_dialog_prompt_title));
						String sleepLabel = getString(R.string.sleep_dialog_prompt_sleep);
						listDialog.addItem(sleepLabel, new Runnable() {
							@Override
							public void run() {
								new SleepDialog(ZennotecACT.this, new Runnable() {
									@Override
									public void run() {
										reshowComposer();
									}
								}, new Runnable() {
									@Override
									public void run() {
										refreshFeed(true, false);
									}
								}).show();
							}
						});
						String awakeLabel = getString(R.string.sleep_dialog_prompt_awake);
						listDialog.addItem(awakeLabel, new Runnable() {
							@Override
							public void run() {
								postAwake();
								reshowComposer();
							}
						});
						String cancelLabel = getString(R.string.dialog_cancel);
						listDialog.setCancelButton(cancelLabel);
						listDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										reshowComposer();
									}
								}).show();
					}
				}
				;
				// startComposerButtonClickedAnimations runs SleepMenu at once, before the fan
				// closes, so the menu opens while the fan is still closing.
				startComposerButtonClickedAnimations(v, new SleepMenu());
			}
		});
	}

	/**
	 * If the black background is visible, the fan is open, so it shrinks the background, runs
	 * animaIn and marks the fan closed; toggleComposerButtons2 has already built scale_black_bg_in
	 * in that case. Otherwise it only grows the show/hide button back in over 300 ms with an
	 * overshoot of 2.0.
	 */
	private void reshowComposer() {
		Log.i(tag, "reshowComposer");
		if (composer_button_black.getVisibility() == View.VISIBLE) {
			scale_black_bg_in.setFillAfter(false);
			scale_black_bg_in
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							composer_button_black.setVisibility(View.GONE);
						}
					});
			composer_button_black.startAnimation(scale_black_bg_in);
			animaIn();
			areButtonsShowing = false;
		} else {
			ComposerButtonGrowAnimationIn out_in = new ComposerButtonGrowAnimationIn(
					300);
			OvershootInterpolator interpolator = new OvershootInterpolator(2.0f);
			out_in.setInterpolator(interpolator);
			composerButtonsShowHideButton.startAnimation(out_in);
		}
	}

	/**
	 * Filled on a background thread by postAwake and read back in its onPostExecute; it stays null
	 * when no location is available.
	 */
	private double[] latitu;

	// 发送醒来请求
	private void postAwake() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Hutils.initLa_Lo(ZennotecACT.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				latitu = Hutils.getLatitudeOrLongitude(ZennotecACT.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				XMLRequestBodyers.AwakeSleepXML xml = new XMLRequestBodyers.AwakeSleepXML(
						ZennotecACT.this, HSetting.getUserUid(ZennotecACT.this),
						7);
				if (latitu != null) {
					xml.jing = latitu[1] + "";
					xml.wei = latitu[0] + "";
				}

				HDefaultDialog handle = new HDefaultDialog() {
					@Override
					public void hit() {
						refreshFeed(false, true);
					}

					@Override
					public void error() {

					}
				};
				BaseHandler hand = new BaseHandler(ZennotecACT.this);
				ReadySkip skip = new ReadySkip(handle, xml, sleepCol, ZennotecACT.this);
				skip.postSleep(ReadySkip.url, hand);

			}
		}.execute();

	}

	// 得到ComposerAct
	private static Intent intentForComposer(Context context, Class cls) {
		return new Intent(context, cls);
	}

	/**
	 * Runs afterAnimation at once and only then starts the animations: the InOutImageButton child
	 * with the clicked view's id grows out over 300 ms, and toggleComposerButtons2 closes the fan.
	 * Since the toggle only flips the state, calling this while the fan is closed opens it.
	 */
	private void startComposerButtonClickedAnimations(View clickedButton,
			final Runnable afterAnimation) {
		afterAnimation.run();
		int childCount = composerButtonsWrapper.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (composerButtonsWrapper.getChildAt(i) instanceof InOutImageButton) {
				View currentButton = composerButtonsWrapper.getChildAt(i);
				if (currentButton.getId() == clickedButton.getId()) {
					Animation growOut = new ComposerButtonGrowAnimationOut(300);
					currentButton.startAnimation(growOut);
				}
			}
		}
		toggleComposerButtons2();
	}

	/**
	 * Opens the fan. The show/hide button slides along X from 0 to fromX - toX and back to Y 0,
	 * since toY and toYAdd are 0; for example, with the flag at left 300 and the button at 20, it
	 * moves 280 px right. It starts after 100 ms and lasts 150 ms, then the flag shows and the
	 * button hides. The wrapper's children animate with Direction.IN.
	 */
	private void animaOut() {
		TranslateAnimation translate;
		float fromX = composerButtonFlag.getLeft();
		float toX = composerButtonsShowHideButton.getLeft();
		float toY = 0;
		float toYAdd = 0;
		Log.e("anim", "transY = " + toY);
		translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, fromX - toX,
				TranslateAnimation.ABSOLUTE, toY + toYAdd,
				TranslateAnimation.ABSOLUTE, toY + toYAdd);
		translate.setStartOffset(100);
		translate.setDuration(150);
		translate.setFillAfter(false);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				composerButtonFlag.setVisibility(View.VISIBLE);
				composerButtonsShowHideButton.setVisibility(View.GONE);
			}
		});

		rotateStoryAddButtonIn.setStartOffset(100);
		composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);

		composerButtonsShowHideButton.startAnimation(translate);
		ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN);
	}

	/**
	 * Closes the fan by reversing animaOut. The button starts at the flag's offset and slides to
	 * 0; the flag hides when the slide starts and the button shows when it ends. The first close
	 * after a popup uses the RELATIVE_TO_SELF form and clears first_show. The children animate
	 * with Direction.OUT.
	 */
	private void animaIn() {
		TranslateAnimation translate;
		Animation.AnimationListener li = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				composerButtonFlag.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				composerButtonsShowHideButton.setVisibility(View.VISIBLE);
			}
		};
		float fromX = composerButtonFlag.getLeft();
		float toX = 0;
		float toYAdd = 0;
		float toY = 0;
		Log.e("anim", "first_show = " + first_show);
		if (first_show) {
			int top = composerButtonsShowHideButton.getTop();
			translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
					fromX - composerButtonsShowHideButton.getLeft(),
					TranslateAnimation.ABSOLUTE, toX,
					TranslateAnimation.RELATIVE_TO_SELF, top,
					TranslateAnimation.RELATIVE_TO_SELF, top);
			translate.setDuration(150);
			translate.setFillAfter(false);
			translate.setAnimationListener(li);
			first_show = false;
		} else {
			translate = new TranslateAnimation(fromX
					- composerButtonsShowHideButton.getLeft(), toX,
					-toY + toYAdd, -toY + toYAdd);
			translate.setDuration(150);
			translate.setFillAfter(false);
			translate.setAnimationListener(li);
		}

		composerButtonsShowHideButtonIcon
				.startAnimation(rotateStoryAddButtonOut);
		composerButtonsShowHideButton.startAnimation(translate);
		ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT);
	}

	/**
	 * On first use it builds both background animation sets. out_in_level is the flag's width plus
	 * element 0 of its location. out_out_level is that minus the black view's location plus half
	 * the space to the right of out_in_level. The scale is out_out_level divided by the black
	 * view's width. Example: display 480, flag at 380 with width 60 gives 440; black at 20 gives
	 * 440 - 20 + (480 - 440) / 2 = 440; a width of 88 gives a scale of 5.0.
	 */
	private void toggleComposerButtons2() {
		if (anim_init == false) {
			ScaleAnimation scale_out_y;
			ScaleAnimation scale_out_x;
			scale_black_bg_out = new AnimationSet(false);
			scale_black_bg_in = new AnimationSet(false);
			int dis = ViewUtils.getDisplayWidth(this);
			ViewGroup.LayoutParams layoutParams = composer_button_black.getLayoutParams();
			int while_level = layoutParams.width;
			int out_in_level;
			out_in_level = ((ViewGroup.MarginLayoutParams) composerButtonFlag
					.getLayoutParams()).width
					+ ViewUtils.getViewLocation(composerButtonFlag, this)[0];
			int out_out_level = out_in_level
					- ViewUtils.getViewLocation(composer_button_black, this)[0]
					+ (dis - out_in_level) / 2;
			float scale_num_out = (float) out_out_level / (float) while_level;
			scale_out_y = new ScaleAnimation(1, 1, 1, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale_out_y.setDuration(100);
			scale_out_y.setFillAfter(false);
			// The X pivot at 0.02 keeps the left edge in place, so the black background stretches
			// rightward. The 100 ms offset lets scale_out_y's vertical bump finish first.
			scale_out_x = new ScaleAnimation(1, scale_num_out, 1.05f, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.02f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale_out_x.setDuration(150);
			scale_out_x.setStartOffset(100);
			scale_out_x.setFillAfter(false);
			scale_black_bg_out.addAnimation(scale_out_y);
			scale_black_bg_out.addAnimation(scale_out_x);
			ScaleAnimation scale_in_y;
			ScaleAnimation scale_in_x;

			// The reverse set: the X stretch shrinks back over 150 ms, then a 100 ms Y squeeze
			// from 1.05 to 0.91 starts after it.
			scale_in_x = new ScaleAnimation(scale_num_out, 1, 1.1f, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.02f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale_in_x.setDuration(150);
			scale_in_x.setFillAfter(false);
			scale_in_y = new ScaleAnimation(1, 1, 1.05f, 0.91f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale_in_y.setDuration(100);
			scale_in_y.setStartOffset(150);
			scale_in_y.setFillAfter(false);
			scale_black_bg_in.addAnimation(scale_in_x);
			scale_black_bg_in.addAnimation(scale_in_y);
			anim_init = true;
		}
		// Closing hides the black view when its shrink ends. Opening uses fillAfter(true), so the
		// background stays stretched until the closing set replaces its animation.
		if (areButtonsShowing) {
			scale_black_bg_in.setFillAfter(false);
			scale_black_bg_in
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							composer_button_black.setVisibility(View.GONE);
						}
					});
			composer_button_black.startAnimation(scale_black_bg_in);
			animaIn();
		} else {
			composer_button_black.setVisibility(View.VISIBLE);
			scale_black_bg_out.setFillAfter(true);
			composer_button_black.startAnimation(scale_black_bg_out);
			animaOut();
		}
		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * show a Modal to ask if camera or from album
	 */
	private void choiceDailog() {
		Context instance2 = new ContextThemeWrapper(instance,
				android.R.style.Theme_Light);
		String[] choices = { getString(R.string.camare),
				getString(R.string.local), getString(R.string.cancel) };
		choiceDialog = dialogUtils.showChoiceAlertDialog(
				R.string.post_photo_dialog_title, instance2, choices, callBack,
				0);
		choiceDialog.setOnKeyListener(onKeyListener);
	}

	/**
	 * A count above 1 means at least one moment below the cover row, so only newer moments are
	 * fetched with getNewData, starting from row 1's id. With only the cover or nothing, it resets
	 * the adapter and reloads the first page. isRefreshing is set only on the incremental path.
	 */
	public void refreshFeed(boolean scrollToTop, boolean animate) {
		Log.d(tag, " refreshFeed  ---> isRefreshing = " + isRefreshing
				+ ", animate = " + animate + " , adapter.getCount() = "
				+ (adapter != null ? adapter.getCount() : 0));
		if (isRefreshing) {
			return;
		}
		if (adapter != null && adapter.getCount() > 1) {
			isRefreshing = true;
			if (scrollToTop) {
				scrollToTop();
			}
			getNewData();
		} else {
			adapter.reset();
			refresh(animate);
		}
	}

	/**
	 * Any RESULT_OK sets dontRefresh, so the next onLoadFinally skips its refresh. Camera requests
	 * read the capture uri stored in HSetting and stop if isTakeCaptureSuccess says no image was
	 * taken. Gallery requests take data.getData() and stop on null data, except
	 * GRIDACT_SHARE_PICTURE, which leaves uri null and goes on to the result code check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			dontRefresh = true;
		}
		Uri uri = null;
		switch (requestCode) {
		case Constants.TAKE_PHOTO_PICTURE:
			uri = Uri.parse(HSetting.getTakeCaptureUri(instance));
			if (!zennoTecUtils.isTakeCaptureSuccess(instance, uri)) {
				return;
			}
			break;
		case Constants.GRIDACT_PHOTO:
			if (data == null) {
				return;
			}
			uri = data.getData();
			break;
		case Constants.TAKE_PICTURE:
			uri = Uri.parse(HSetting.getTakeCaptureUri(instance));
			if (!zennoTecUtils.isTakeCaptureSuccess(instance, uri)) {
				return;
			}
			break;
		case Constants.GRIDACT:
			if (data == null) {
				return;
			}
			uri = data.getData();
			break;
		case Constants.TAKE_SHARE_PICTURE:
			uri = Uri.parse(HSetting.getTakeCaptureUri(instance));
			if (!zennoTecUtils.isTakeCaptureSuccess(instance, uri)) {
				return;
			}
			break;
		case Constants.GRIDACT_SHARE_PICTURE:
			if (data != null) {
				uri = data.getData();
			}
			break;
		}
		// Icon requests upload a profile icon and cover requests a cover. Share requests store the
		// uri as preUri; a camera share then waits 220 ms on the timer before opening the filter,
		// and a gallery share opens it at once.
		if (uri != null) {
			Log.e(tag, "=====>>>" + uri.toString());
			if (requestCode == Constants.TAKE_PHOTO_PICTURE || requestCode == Constants.GRIDACT_PHOTO) {
				setUserIcon(uri);
				return;
			} else if (requestCode == Constants.TAKE_PICTURE || requestCode == Constants.GRIDACT) {
				setUserCover(uri);
				return;
			} else {
				HSetting.setPreUri(instance, uri);
				if (requestCode == Constants.TAKE_SHARE_PICTURE) {
					startTimer();
					return;
				} else if (requestCode == Constants.GRIDACT_SHARE_PICTURE) {
					openLomo(uri);
					return;
				}
			}
		}
		// Result code 2002 comes back from the filter activity started by openLomo. Its static
		// result fields give the filtered image and the filter name. A null name counts as
		// "Normal"; a name not in the list records no statistic. The image falls back to the
		// stored preUri when filterImg is null, and ShareMomentACT opens with sharetype 1 and
		// lomo_share set.
		if (resultCode == 2002) {
			String result = LomoFilterActivity.result.filterImg;
			int filterType = LomoFilterActivity.result.filterType;
			String filterName = LomoFilterActivity.result.filterName;
			Log.i("parser", "lomo type = " + filterType + "lomo name = "
					+ filterName);
			if (filterName == null) {
				filterName = "Normal";
			}
			if (filterName.equals("Classic")) {
				Hutils.updateStatistics(instance, "lomo_zer");
			} else if (filterName.equals("hope")) {
				Hutils.updateStatistics(instance, "lomo_fir");
			} else if (filterName.equals("Pro")) {
				Hutils.updateStatistics(instance, "lomo_sec");
			} else if (filterName.equals("B&W")) {
				Hutils.updateStatistics(instance, "lomo_thi");
			} else if (filterName.equals("Sand")) {
				Hutils.updateStatistics(instance, "lomo_for");
			} else if (filterName.equals("Ocean")) {
				Hutils.updateStatistics(instance, "lomo_fif");
			} else if (filterName.equals("Dusk")) {
				Hutils.updateStatistics(instance, "lomo_six");
			} else if (filterName.equals("Hebson")) {
				Hutils.updateStatistics(instance, "lomo_sev");
			} else if (filterName.equals("Loft")) {
				Hutils.updateStatistics(instance, "lomo_eig");
			} else if (filterName.equals("Ink")) {
				Hutils.updateStatistics(instance, "lomo_nin");
			} else if (filterName.equals("Normal")) {
				Hutils.updateStatistics(instance, "lomo_ten");
			}
			Uri urilomo = null;
			if (result != null) {
				Log.i("parser", "result...." + result);
				urilomo = Uri.parse(result);
			} else {
				urilomo = Uri.parse(HSetting.getPreUri(instance));
			}
			Log.i("parser", "urilomo = " + urilomo);
			Intent new_Intent = new Intent(instance, ShareMomentACT.class);
			new_Intent.putExtra("photo", urilomo.toString());
			new_Intent.putExtra("sharetype", 1);
			new_Intent.putExtra("lomo_share", true);
			startActivity(new_Intent);
		}
	}

	/**
	 * Copies this activity's own intent, so its extras go along to the filter activity, and adds
	 * "photo" when a uri is given. It starts with request code 1 and FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void openLomo(Uri uri) {
		Intent intent = new Intent(getIntent());
		intent.setClassName(getBaseContext(),
				"com.quabemex.lomofilter.LomoFilterActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (uri != null)
			intent.putExtra("photo", uri.toString());
		startActivityForResult(intent, 1);
	}

	/**
	 * Message 1 comes from the timer thread. It opens the filter with the stored preUri on the
	 * main thread, then stopTimer drops the Timer and task, because a cancelled Timer or a
	 * TimerTask that has already run cannot be scheduled again.
	 */
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Uri picUri = Uri.parse(HSetting.getPreUri(instance));
				Log.i("parser", "handler imageUri = " + picUri);
				openLomo(picUri);
				stopTimer();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A one-shot delay of 220 ms. The TimerTask runs on the Timer's own thread, so it only sends a
	 * message to handler1 instead of touching views. Both objects are created again after
	 * stopTimer.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler1.sendMessage(message);
				}
			};
		}
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 220);
	}

	// 销毁Timer
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

	/**
	 * 设置头像
	 * 
	 * @param uri
	 */
	public void setUserIcon(Uri uri) {
		Log.d(TAG, "setUserIcon uri:" + uri);
		HFormFile[] files = setUserIconFile(uri);
		mHandler.sendEmptyMessage(0);
		XMLRequestBodyers.ChangeUserIconXML xml = new XMLRequestBodyers.ChangeUserIconXML(this, files);
		xml.setUid(HSetting.getUserUid(instance));
		XmlProtocol xmlcol = new XmlProtocol(
				HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_ICON, this),
				"http://api.feedservice.example/api/real/user", xml.toXmlBytes(), iconDialog, this);
		xmlcol.upload(true);
		application.addTask(xmlcol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * 对头像进行处理 获得HFormFile数组
	 */
	private HFormFile[] setUserIconFile(Uri uri) {
		byte[] mContent = null;
		ArrayList<HFormFile> hForms = new ArrayList<HFormFile>();
		if (uri != null) {
			try {
				mContent = zennoTecUtils.getBytesFromUriForPhoto(this, uri);
				Log.d("SettingsACT",
						"usericon mContent:"
								+ (mContent != null ? mContent.length : 0));
				if (mContent != null) {
					HFormFile formfile = new HFormFile("photo_temp.jpg",
							mContent, "pho", "image/jpg");
					hForms.add(formfile);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		int size = hForms.size();
		HFormFile[] files = new HFormFile[size];
		for (int i = 0; i < size; i++) {
			files[i] = hForms.get(i);
		}
		Log.d("SettingsACT", "usericon files:" + files.length);
		return files;
	}

	/**
	 * 设置封面
	 */
	public void setUserCover(Uri uri) {
		Log.d(TAG, "setUserCover uri:" + uri);
		HFormFile[] files = setCoverFile(uri);
		mHandler.sendEmptyMessage(0);
		XMLRequestBodyers.ChangeUserCoverXML xml = new XMLRequestBodyers.ChangeUserCoverXML(this, files);
		xml.setUid(HSetting.getUserUid(instance));
		XmlProtocol xmlcol = new XmlProtocol(
				HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_COVER, this),
				"http://api.feedservice.example/api/real/user", xml.toXmlBytes(), coverDialog, this);
		xmlcol.upload(true);
		application.addTask(xmlcol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * First reads the bytes with getBytesFromPic using the uri string; if that fails or gives
	 * null, it tries getBytesFromUri. The result is an empty array or one "cover_temp.jpg" file
	 * with field "cov".
	 */
	private HFormFile[] setCoverFile(Uri uri) {

		byte[] mContent = null;
		ArrayList<HFormFile> hForms = new ArrayList<HFormFile>();
		if (uri != null) {
			try {
				mContent = zennoTecUtils.getBytesFromPic(this, uri.toString());
				Log.d("SettingsACT",
						"setCover mContent:"
								+ (mContent != null ? mContent.length : 0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mContent == null) {
				try {
					mContent = zennoTecUtils.getBytesFromUri(instance, uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mContent != null) {
				HFormFile formfile = new HFormFile("cover_temp.jpg", mContent,
						"cov", "image/jpg");
				hForms.add(formfile);
			}
		}
		int size = hForms.size();
		HFormFile[] files = new HFormFile[size];
		for (int i = 0; i < size; i++) {
			files[i] = hForms.get(i);
		}
		Log.d("SettingsACT", "setcover files:" + files.length);
		return files;
	}

	/**
	 * 换头像的回调接口
	 */
	HDialog iconDialog = new HDialog() {
		@Override
		public void show() {
		}

		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			mHandler.sendEmptyMessage(1);
			ChangeUserData cud = null;
			try {
				cud = dataCreator.getChangeUserData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (Tools.stringEquals(cud.srsh_s3, "OK")) {
				forceRefresh();
				HSetting.saveUserPhotoIP(cud.getUsericon().ip
						, ZennotecACT.this);
				HSetting.saveUserPhotoName(cud.getUsericon().ns
						, ZennotecACT.this);
				Toast.makeText(instance, R.string.upd_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(instance, R.string.upd_failure,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			mHandler.sendEmptyMessage(1);
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * 换背景的回调接口
	 */
	HDialog coverDialog = new HDialog() {
		@Override
		public void show() {

		}

		public void setPercent(int percent) {

		}

		@Override
		public void hit() {
			mHandler.sendEmptyMessage(1);
			ChangeUserData cud = null;
			try {
				cud = dataCreator.getChangeUserData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (Tools.stringEquals(cud.srsh_s3, "OK")) {
				forceRefresh();
				Log.i("parser", "top color = " + cud.getTopColor());

				if (cud.getTopColor() != null) {
					color = Integer.parseInt(cud.getTopColor());
					HSetting.saveTopBackGround(ZennotecACT.this, color);
				}
				Toast.makeText(instance, R.string.upd_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(instance, R.string.upd_failure,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void error() {
			mHandler.sendEmptyMessage(1);
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Set before getMoreData starts and cleared by its hit and error and by getNewData's handlers,
	 * so only one request for older moments runs at a time.
	 */
	private boolean busyFetching;
	private boolean thereWasAnException = false;
	private boolean reachedEndOfFeed = false;

	/**
	 * True while getMoreData waits for its answer; onStop stores it through HSetting.saveIsDelete,
	 * so a stopped activity can drop a late result and restore its list at the top.
	 */
	private boolean isLoading = false;

	private boolean mStoped = false;

	/**
	 * The footer's retry button: it clears the error and end flags, redraws the footer with them
	 * cleared, then refreshes the feed.
	 */
	private View.OnClickListener forceRefreshClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			clearErrors();
			reachedEndOfFeed = false;
			updateFooterView(listFooter);
			forceRefresh();
		}
	};

	/**
	 * A user with isFriend == TRUE opens this activity as a FRIEND feed; a null or false isFriend
	 * goes to NonFriendACT with the user's request state.
	 */
	public static Intent intentForAnotherUser(Context context, User user) {
		Log.d(tag, "intentForAnotherUser:" + user);

		if (user.isFriend != null && user.isFriend) {
			Intent intent = new Intent(context, ZennotecACT.class);
			intent.putExtra("uid" , user.uid);
			intent.putExtra("name" , user.username);
			intent.putExtra("feedType", FeedType.FRIEND);
			return intent;
		}
		return NonFriendACT.intentFor(context, user.uid, user.fullName(),
				user.state, user.is_incoming_request, user.is_outgoing_request);
	}
	
	private void scrollToTop(){
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	private String feedUserId;

	// METHODS *****************************************
	@Override
	public boolean isMixedFeed() {
		return (feedUserId == null || feedType == FeedType.MIXED);
	}

	/**
	 * Adds one case to isMixedFeed: a feed whose uid equals the logged-in uid, so a FRIEND feed of
	 * one's own uid counts as self and may store the top color.
	 */
	public boolean isSelf() {
		return (feedUserId == null || feedType == FeedType.MIXED || feedUserId
				.equals(HSetting.getUserUid(instance)));
	}
	/**
	 * Applies the top color from HSetting to both plus buttons each time the activity starts, so a
	 * color stored while it was stopped shows on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (isMixedFeed()) {
			ViewUtils.setPlusColor(HSetting.getTopBackGround(this), composerButton);
			ViewUtils.setPlusColor(HSetting.getTopBackGround(this), composerButton2);
		}
	}
	
	/**
	 * ClearDataTask cleared initialized in onStop, so load() reads the cache and rebuilds the list
	 * again; initComposer then makes sure the composer button is back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		load();

		initComposer();
	}
	
	/**
	 * doInBackground only reads the cache file; all view work happens in onPostExecute on the UI
	 * thread, which always ends with onLoadFinally.
	 */
	private class LoadDataTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			Context context = getApplicationContext();
			return SavedState.getLatest(context, feedUserId);
		}
		@Override
		protected void onPostExecute(Object result) {
			
			super.onPostExecute(result);
			SavedState savedstate = (SavedState) result;
			Log.e(tag, "mListView != null = " + (mListView != null)
					+ " , savedstate != null " + (savedstate != null));
			if (mListView != null && savedstate != null
					) {
				res = savedstate.response;
				// The test below accepts a cache whose response and comments are non-null and
				// whose moments are either null or non-empty; an empty moments list sends it to a
				// fresh refresh.
				loaded = true;
				// 以下判断 数据是否有效
				if (res != null && res.comments != null
						&& (!(res != null && res.moments != null) || res.moments
								.size() > 0)) {
					Log.e(tag, "LoadDataTask ---> onSuccess 本地有缓存. ");
					if (!isMixedFeed()) {
						if (!TextUtils.isEmpty(res.cover.user.username)) {
							titleView.setVisibility(View.VISIBLE);
							titleView.setText(getString(R.string.of_zennotec,
									res.cover.user.username));
						}
					}
					// The cached tps becomes the top color and is kept in response_tps, so
					// ClearDataTask writes it into the next cache.
					if (res.tps != null) {
						color = Integer.parseInt(res.tps);
						response_tps = res.tps;
						Log.i("parser", "缓存 color = " + color);
						ViewUtils.setTop(color, top);
						if(isMixedFeed()){
							ViewUtils.setPlusColor(color, composerButton);
							ViewUtils.setPlusColor(color, composerButton2);
						}
					}
					adapter.appendResult(savedstate.response);
					adapter.notifyDataSetChanged();
					// The IsDelete flag means the last stop happened while older moments were
					// loading; the list then starts at the top and the flag is cleared. Otherwise
					// the saved position and offset are restored.
					if(HSetting.getIsDelete(instance)){
						Log.e("delete", "........onPostExecute");
						mListView.setSelectionFromTop(0, 0);
						HSetting.saveIsDelete(false, instance);
					}else{
						mListView.setSelectionFromTop(
								savedstate.firstVisiblePosition, savedstate.offset);
					}

					if (savedstate.response != null) {
						adapter.setPerformFriendRequestAnimationIn(false);

						res = savedstate.response;
						if (res.cover != null) {
							Log.i(tag, "regtime = " + res.cover.regtime
									+ " , totalMoments = "
									+ res.cover.totalMoments);
						}
					}

					if (savedstate.reachedEnd) {
						Log.e(tag, "缓存中保存了完整的文件" + (adapter.getCount() - 1)
								+ ":" + res.moments.size());
					} else {
						Log.e(tag, "缓存中没有保存完整的文件" + (adapter.getCount() - 1)
								+ ":" + res.moments.size());
					}

					// Example: 41 rows (the cover and 40 moments), 40 moments in res and
					// reachedEnd saved as true gives true; with reachedEnd false, scrolling asks
					// for more. A list with only the cover always counts as ended.
					reachedEndOfFeed = adapter.getCount() == 1
							|| (savedstate.reachedEnd && adapter.getCount() - 1 == res.moments
									.size());

					updateFooterView(listFooter);
					isRefreshing = false;
					// Together with justCreated, this makes the onLoadFinally below skip
					// refreshFeed; instead, the posted runnable updates the visible rows against
					// the server.
					dontRefresh = true;

					handler.post(refreshVisibleItems != null ? refreshVisibleItems
							: new RefreshVisibleItems());
				} else {// 本地缓存信息有误
					Log.i(tag, "LoadDataTask ---> 本地缓存信息有误，重新联网加载");
					if (HSetting.getIsDelete(instance)) {
						HSetting.saveIsDelete(false, instance);
					}
					refresh(false);
					dontRefresh = true;
				}
			} else {
				Log.i(tag, "LoadDataTask ---> onSuccess 本地无缓存");
				refresh(false);
				dontRefresh = true;
			}

			// ************************ finally
			Log.i(tag, "LoadDataTask ---> onFinally ");
			onLoadFinally();
		}
	}

	/**
	 * Queued from onStop. It cancels pending runnables, takes the adapter's data through onStop
	 * and adds response_tps. Without a uid it saves nothing. It then releases the list: it removes
	 * the footer, unbinds the drawables of reclaimed views, sets an empty adapter and nulls
	 * mListView and listFooter. The code that runs later checks these for null.
	 */
	private final class ClearDataTask implements Runnable {
		public void run() {
			handler.removeCallbacks(refreshVisibleItems);
			handler.removeCallbacks(refreshFeed);
			handler.removeCallbacks(updateClockTask);

			Response mResponse = adapter.onStop();
			mResponse.tps = response_tps;
			Log.i("parser", "response_tps;" + response_tps);
			// 保存记录当前状态
			if (hasUid()) {
				// The mixed feed is always cached under the null id, which maps to
				// "zennotecACT.cache".
				if (isMixedFeed()) {// 离开本页面时将类成员置为空
					feedUserId = null;
				}
				// The old file is deleted before the new state is written.
				SavedState savedState = new SavedState(mResponse, feedUserId,
						mListView, reachedEndOfFeed);
				String fileName = SavedState.generateFileName(feedUserId);
				File file = application.getFileStreamPath(fileName);
				if (file.exists()) {// 先删除后写入
					Log.i(tag, " delete lianluoact file cache -----------------");
					file.delete();
				}
				savedState.save(ZennotecACT.this, file);
			}

			adapter.reset();
			if (mListView != null) {
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(listFooter);
				}
				LinkedList<View> bundles = new LinkedList<View>();
				mListView.reclaimViews(bundles);
				for (View view : bundles) {
					ImageUtils.unbindDrawables(view);
				}
				ImageUtils.unbindDrawables(listFooter);
				listFooter = null;
				ArrayAdapter<View> emptyAdapter = new ArrayAdapter<View>(
						getApplicationContext(), -1);
				mListView.setAdapter(emptyAdapter);
				mListView = null;
			}
			// Clearing both flags makes the next load() read the cache again and blocks the scroll
			// and refresh callbacks until it finishes.
			initialized = loaded = false;
		}
	}

	/**
	 * Only the first call in a cycle reads the cache; a repeat call while initialized only sets
	 * loaded.
	 */
	private void load() {
		if (initialized) {
			loaded = true;
			return;
		}

		initialized = true;
		initListView();
		new LoadDataTask().execute();
	}

	/**
	 * Runnables that must wait for loading to finish, such as a ClearDataTask from an early
	 * onStop; onLoadFinally runs them in order and clears the list.
	 */
	private final List onLoadCompleteCallbacks = new LinkedList();

	/**
	 * Looks the list view up again after ClearDataTask nulled it, inflates a new footer if needed,
	 * and attaches the footer before the adapter.
	 */
	private void initListView() {
		if (mListView == null) {
			mListView = (ObservableListView) findViewById(R.id.list_view);
			mListView.setOnTouchListener(new ListTouch());
		}
		mListView.setOnScrollListener(new MyOnScrollListener());
		if (listFooter == null) {
			listFooter = inflater.inflate(R.layout.feed_activity2_item_footer,
					null);
		}
		progressbar = (ProgressBar) listFooter.findViewById(R.id.progressbar);
		progressbar.setIndeterminate(true);
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(listFooter);
		}
		if (adapter != null) {
			mListView.setAdapter(adapter);
		}

		mListView.setFooterDividersEnabled(false);
	}

	/**
	 * Main-thread handler shared by the clock helper and the refresh, clock and reset runnables,
	 * so ClearDataTask can cancel them all in one place.
	 */
	private final Handler handler = new Handler();

	/**
	 * Gives the Clock base class this activity's handler and the time stored in now, which
	 * onResume and UpdateClockScrollerTask set.
	 */
	private final class ClockHelper extends Clock {

		@Override
		protected Handler getHandler() {
			return handler;
		}

		@Override
		protected DateTime getNow() {
			return now;
		}

		ClockHelper(View clock) {
			super(clock);
		}
	}

	/**
	 * Caches the uid from HSetting in the static MyApplication.uId; returns false only when
	 * neither has one, and ClearDataTask then writes no cache.
	 */
	private boolean hasUid() {
		if (TextUtils.isEmpty(MyApplication.uId)) {
			String uid = HSetting.getUserUid(getApplicationContext());
			if (TextUtils.isEmpty(uid)) {
				return false;
			}
			MyApplication.uId = uid;
		}
		return true;
	}

	/**
	 * Moves the clock with the scroll once there are rows. When the last visible position reaches
	 * totalItemCount, which includes the footer, it asks for older moments. Example: first 35,
	 * visible 7, total 42 gives 42 >= 42, so a request starts if none is running, the end was not
	 * reached and at least one moment is loaded.
	 */
	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (!adapter.isEmpty()) {
				updateScroller();
			}

			if (loaded && firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (res != null && !reachedEndOfFeed && !busyFetching) {
					if (adapter.getCount() > 1) {
						busyFetching = true;
						// 调用获取更多的数据
						getMoreData(false);
					}
				}
			}

		}

		/**
		 * Any change of scroll state cancels a pending visible-rows refresh; only an idle list
		 * schedules one after 500 ms, so scrolling again within that time delays it.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			handler.removeCallbacks(refreshVisibleItems);

			if (loaded && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int firstPosition = view.getFirstVisiblePosition();
				int lastPosition = view.getLastVisiblePosition();
				ArrayList<String> ids = new ArrayList<String>();
				int count = adapter.getCount();
				for (int i = firstPosition; i <= lastPosition && i < count; i++) {
					if (adapter.getItem(i) instanceof ZennoTecAdapter.FeedRowModel) {
						String id = ((ZennoTecAdapter.FeedRowModel) adapter.getItem(i))
								.getMoment().id;
						ids.add(id);
					}
				}
				if (!ids.isEmpty()) {
				}
				if (adapter.getCount() > 0) {
					handler.postDelayed(refreshVisibleItems, 500);
				}
			}
		}
	}

	/**
	 * Skipped while a refresh runs, before loading ends, or after the list is released. It maps
	 * the id to md for each visible FeedRowModel; the adapter count bound leaves out the footer
	 * position, and a repeated id keeps its last md.
	 */
	private class RefreshVisibleItems implements Runnable {
		@Override
		public void run() {
			ListView list_view = mListView;
			if (isRefreshing || !loaded || list_view == null) {
				return;
			}
			Map<String, String> maps = new HashMap<String, String>();

			for (int i = list_view.getFirstVisiblePosition(), last = list_view
					.getLastVisiblePosition(), size = adapter.getCount(); i <= last
					&& i < size; i++) {

				ZennoTecAdapter.RowModel rm = (ZennoTecAdapter.RowModel) adapter
						.getItem(i);

				if (rm instanceof ZennoTecAdapter.FeedRowModel) {
					String id = ((ZennoTecAdapter.FeedRowModel) rm).getMoment().id;
					String md = ((ZennoTecAdapter.FeedRowModel) rm).getMoment().md;
					maps.put(id, md);
				}
			}
			if (!maps.isEmpty()) {
				refreshVisable(maps);
			}
		}
	}

	/**
	 * During a move it shows the clock. At the bottom of the list, the first move stores its Y and
	 * later moves add the drag distance to the last over-scroll. Example: start 600, now 560 and
	 * last 0 move the clock 40 px further down. Up or cancel stores the clock's margin offset and
	 * hides it. It returns false, so the list still scrolls.
	 */
	private class ListTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mListView != null 
					&& mListView.getCount()!=0
					&& adapter != null
					&& adapter.getCount()!=0) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					clockScrollerHelper.show();
					if (mListView.reachedListBottom()) {
						if (initialListTouchY == -1) {
							initialListTouchY = (int) event.getY();
						} else {
							final int scrollY = lastClockOverScrollPosition
									+ initialListTouchY - (int) event.getY();
							updateScroller(scrollY);
						}
					} else {
						initialListTouchY = -1;
						lastClockOverScrollPosition = 0;
						updateScroller();
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					initialListTouchY = -1;
					final ViewGroup.MarginLayoutParams clockParams = (ViewGroup.MarginLayoutParams) clockView
							.getLayoutParams();
					lastClockOverScrollPosition = clockParams.topMargin
							- mListView.getPaddingTop();
					handler.post(resetClockOverScrollPositionAfterGone);
					clockScrollerHelper.hide();
				}
			}
			return false;
		}

	}

	/**
	 * Connects the adapter to this activity: clock updates run through the shared handler, the
	 * cover's refresh button calls refreshFeed with animation, and the emotion picker opens on a
	 * moment.
	 */
	private class MixAdapter extends ZennoTecAdapter {

		public MixAdapter(Context context, int mode, OverlayPlayer overlayPlayer) {
			super(context, mode, overlayPlayer, creator);
		}

		@Override
		void updateClock() {
			// Removing before posting keeps a single UpdateClock loop running.
			handler.removeCallbacks(updateClockTask);
			handler.post(updateClockTask);
		}

		@Override
		void onClickRefreshButton() {
			Log.i(TAG, "onClickRefreshButton");
			refreshFeed(false, true);
		}

		@Override
		ListView getListView() {
			return mListView;
		}

		@Override
		void toggleEmotionPicker(Moment moment, View anchor) {
			Log.i("ZennotecACT", " toggleEmotionPicker ");
			feedEmotionPicker.show(moment, anchor);
		}
	}

	/**
	 * Loads the first page: "hom" for the mixed feed, "path" otherwise, for feedUserId or the
	 * user's own uid, with 0, 40 and no older id. A hit replaces the title and colors, appends the
	 * rows and sets the end flag when res.k1 >= res.l1. An error shows a toast and sets the retry
	 * state in the footer.
	 */
	private void refresh(boolean animate) {
		adapter.setLoadingState(animate);
		String uid = feedUserId == null ? HSetting.getUserUid(this)
				: feedUserId;
		XMLRequestBodyers.PathAndHomeXML xml = new XMLRequestBodyers.PathAndHomeXML(this, (isMixedFeed() ? "hom"
				: "path"), uid, 0, 40, null);
		HDialog dialog = new HDialog() {
			@Override
			public void show() {

			}

			public void setPercent(int percent) {

			}

			@Override
			public void hit() {
				loaded = true;
				res = dataCreator.getResponse();
				if (res != null) {
					if (res.cover != null && res.cover.user != null
							&& !TextUtils.isEmpty(res.cover.user.username)) {
						titleView.setVisibility(View.VISIBLE);
						titleView.setText(getString(R.string.of_zennotec,
								res.cover.user.username));
					}
					if (res.tps != null) {
						color = Integer.parseInt(res.tps);
						response_tps = res.tps;
						Log.i("parser", "refreshcolor = " + color);
						if (isSelf()) {
							HSetting.saveTopBackGround(
									ZennotecACT.this, color);
						}
						ViewUtils.setTop(color, top);
						if (isMixedFeed()) {
							ViewUtils.setPlusColor(color,
									composerButton);
							ViewUtils.setPlusColor(color,
									composerButton2);
						}
					}
					adapter.appendResult(res);
					adapter.notifyDataSetChanged();

					reachedEndOfFeed = res.k1 >= res.l1;
					updateFooterView(listFooter);
					adapter.setLoadingState(false);
				}
			}

			@Override
			public void error() {
				Toast.makeText(ZennotecACT.this, R.string.loading_failure,
						Toast.LENGTH_SHORT).show();
				thereWasAnException = true;
				updateFooterView(listFooter);
				adapter.setLoadingState(false);
			}
		};
		
		ReadySkip skip = new ReadySkip(dialog, xml, refreshCol, this);
		refreshCol = skip.getHome();
	}

	/*
	 * 主要是更新adapter里的数据
	 */
	private synchronized void refreshVisable(Map<String, String> maps) {
		String newer_moment_id = adapter.getCount() > 1 ? ((ZennoTecAdapter.MomentRowModel) adapter
				.getItem(1)).getMoment().id
				: null;
		XMLRequestBodyers.UpdatePathAndHomeXML xml = new XMLRequestBodyers.UpdatePathAndHomeXML(this, feedUserId,
				maps, isMixedFeed() ? "homdiff" : "pathdiff", newer_moment_id);
		HDialog dialog = new HDialog() {
			@Override
			public void show() {

			}

			public void setPercent(int percent) {

			}

			@Override
			public void hit() {
				Response res = null;
				res = dataCreator.getUpdateVisable();
				if (res != null) {
					if (!TextUtils.isEmpty(res.cover.user.username)) {
						titleView.setVisibility(View.VISIBLE);
						titleView.setText(getString(R.string.of_zennotec,
								res.cover.user.username));
					}
					if (res.activityPopup != null) {
						MyApplication app = getMyApplication();
						app.unreadActivityCount = Integer
								.valueOf(res.activityPopup.num);
						if (app.unreadActivityCount > 0) {
							app.recentActivityHeadline = res.activityPopup.z;
							app.recentActivityAuthorPhotoUrl = res.activityPopup
									.getPhotoUrl();
							app.amMessage = res.activityPopup;
							activityPopUpBar
									.showPopup(app.unreadActivityCount, true);
							Log.i("push", res.activityPopup.z
									+ " =========================" + app.unreadActivityCount);
						}
					}

					Notifier.clearAllNotification();
					Log.i("push", "clearAllNotification =========================");
					if (res.friendRequest != null && adapter.getCount() > 0) {
						ZennoTecAdapter.DashboardCoverRowModel dcrm = (ZennoTecAdapter.DashboardCoverRowModel) adapter
								.getItem(0);
						dcrm.friendRequest = res.friendRequest;
						Log.i("push", res.friendRequest.ni
								+ " =========================" + res.friendRequest.num);
					}
					if (res.tps != null) {
						color = Integer.parseInt(res.tps);
						response_tps = res.tps;
						Log.i("parser", "color = " + color);

						if (isSelf()) {
							HSetting.saveTopBackGround(ZennotecACT.this, color);
						}
						ViewUtils.setTop(color, top);
						if (isMixedFeed()) {
							ViewUtils.setPlusColor(color, composerButton);
							ViewUtils.setPlusColor(color, composerButton2);
						}
					}
					adapter.prependResult(res);
					adapter.notifyDataSetChanged();
					isRefreshing = false;
				}
			}

			@Override
			public void error() {
				isRefreshing = false;
			}
		};

		ReadySkip skip = new ReadySkip(dialog, xml, refreshVisableCol, this);
		refreshVisableCol = skip.updateVisableMoment();
	}

	/**
	 * Asks for the page older than the adapter's last row with fx "next". A hit with the IsDelete
	 * flag set only clears busyFetching and leaves the flag for LoadDataTask; a hit after onStop
	 * drops the data and marks an error. Otherwise the rows are appended, and fewer than 40
	 * moments ends the feed: 23 ends it, while exactly 40 allows one more request.
	 */
	private void getMoreData(boolean showIntermediantState) {
		isLoading = true;
		if (showIntermediantState) {
			adapter.setLoadingState(true);
		}
		String uid = feedUserId == null ? HSetting.getUserUid(this)
				: feedUserId;
		String olderId = ((ZennoTecAdapter.MomentRowModel) adapter
				.getItem(adapter.getCount() - 1)).getMoment().id;
		XMLRequestBodyers.PathAndHomeXML xml = new XMLRequestBodyers.PathAndHomeXML(this, (isMixedFeed() ? "hom"
				: "path"), uid, 0, 40, olderId);
		xml.fx = "next";
		HDialog dialog = new HDialog() {
			@Override
			public void show() {

			}

			public void setPercent(int percent) {

			}

			@Override
			public void hit() {
				Log.e(tag, "获取更多更旧的数据成功");
				isLoading = false;
				loaded = true;
				if (HSetting.getIsDelete(instance)) {
					Log.e("delete", ".......hit....isdelete = true.........");
					busyFetching = false;
				} else if (mStoped) {
					Log.e(tag, "mStoped = true 说明页面已经不可见了");
					thereWasAnException = true;
				} else {
					res = dataCreator.getResponse();
					adapter.appendResult(res);
					adapter.notifyDataSetChanged();
					if (res.activityPopup != null) {
						MyApplication app = getMyApplication();
						app.unreadActivityCount = Integer
								.valueOf(res.activityPopup.num);
						if (app.unreadActivityCount > 0) {
							app.recentActivityHeadline = res.activityPopup.z;
							app.recentActivityAuthorPhotoUrl = res.activityPopup
									.getPhotoUrl();
							app.amMessage = res.activityPopup;
							activityPopUpBar
									.showPopup(app.unreadActivityCount, true);
						}
					}
					if (res.friendRequest != null && adapter.getCount() > 0) {
						ZennoTecAdapter.DashboardCoverRowModel dcrm = (ZennoTecAdapter.DashboardCoverRowModel) adapter
								.getItem(0);
						dcrm.friendRequest = res.friendRequest;
					}
					Notifier.clearAllNotification();
					Log.e("push", "clearAllNotification =========================");
					busyFetching = false;
					reachedEndOfFeed = res.moments.size() < 40;
					Log.e(tag, "获取到的数据长度res.moments.size():"
							+ res.moments.size());
					if (reachedEndOfFeed) {
						Log.e(tag, "已经加载到最底端了");
					}
					updateFooterView(listFooter);
					adapter.setLoadingState(false);
					isRefreshing = false;
				}
			}

			@Override
			public void error() {
				isLoading = false;
				busyFetching = false;
				adapter.setLoadingState(false);
				isRefreshing = false;
				thereWasAnException = true;
				updateFooterView(listFooter);
			}
		};
		
		ReadySkip skip = new ReadySkip(dialog, xml, loadMoreCol, this);
		loadMoreCol = skip.getHome();
	}

	/**
	 * Runs only when row 1 holds a moment; it asks for rows newer than that id with fx "last" and
	 * prepends them. With no moments it does nothing, so a caller that set isRefreshing keeps it
	 * set. The loading state is shown after the request is sent.
	 */
	private void getNewData() {
		Log.d(tag, "getNewData count:" + adapter.getCount());
		if (adapter.getCount() > 1) {
			String uid = feedUserId == null ? HSetting.getUserUid(this)
					: feedUserId;
			String newerId = ((ZennoTecAdapter.MomentRowModel) adapter.getItem(1))
					.getMoment().id;
			XMLRequestBodyers.PathAndHomeXML xml = new XMLRequestBodyers.PathAndHomeXML(this, (isMixedFeed() ? "hom"
					: "path"), uid, 0, 40, newerId);
			xml.fx = "last";
			HDialog dialog = new HDialog() {
				@Override
				public void show() {
					Log.e(TAG, "show --- > ");
				}

				public void setPercent(int percent) {

				}

				@Override
				public void hit() {
					Log.e(tag, "获取更新的数据成功");
					loaded = true;
					res = dataCreator.getResponse();
					adapter.prependResult(res);
					if (!TextUtils.isEmpty(res.cover.user.username)) {
						titleView.setVisibility(View.VISIBLE);
						titleView.setText(getString(R.string.of_zennotec,
								res.cover.user.username));
					}
					adapter.notifyDataSetChanged();
					busyFetching = false;
					updateFooterView(listFooter);
					adapter.setLoadingState(false);
					isRefreshing = false;
					if (res.tps != null) {
						color = Integer.parseInt(res.tps);
						response_tps = res.tps;
						Log.i("parser", "parser color = " + color);
						if (isSelf()) {
							HSetting.saveTopBackGround(ZennotecACT.this, color);
						}
						ViewUtils.setTop(color, top);
						if (isMixedFeed()) {
							ViewUtils.setPlusColor(color, composerButton);
							ViewUtils.setPlusColor(color, composerButton2);
						}
					}
				}

				@Override
				public void error() {
					Log.e(tag, "获取更新数据失败");
					busyFetching = false;
					adapter.setLoadingState(false);
					isRefreshing = false;
					updateFooterView(listFooter);
				}
			};
			ReadySkip skip = new ReadySkip(dialog, xml, loadNewCol, this);
			loadNewCol = skip.getHome();
			try {
				adapter.setLoadingState(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * On "IS_PUSH_STARTED" while the activity is not stopped, it posts a fresh visible-rows
	 * refresh, which also brings activity popups and friend requests up to date.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.e("push", arg1.getAction() + "====");
			if (!mStoped && handler != null) {
				String action = arg1.getAction();
				if (action != null && action.equals("IS_PUSH_STARTED")) {
					handler.post(new RefreshVisibleItems());
				}
			}
		}
	};
	
	/**
	 * Serialized with Java object streams into the app's private files, so Response and everything
	 * it references must be Serializable. Changing serialVersionUID makes older cache files fail
	 * to read, and getLatest then returns null.
	 */
	public static class SavedState implements Serializable {
		private static final long serialVersionUID = 1L;

		final Response response;
		final int firstVisiblePosition;
		final int offset;
		final String feedId;
		int fileIndex;
		static final String FILE_NAME_TEMPLATE = "%s.cache";
		static final String FILE_NAME_SELF = "self";
		static final String FILE_NAME_EXTENSION = ".cache";
		boolean reachedEnd;

		/**
		 * An empty or null id maps to "zennotecACT.cache"; id "123" maps to "123.cache".
		 */
		private static String generateFileName(String feedId) {
			return (TextUtils.isEmpty(feedId) ? String.format(FILE_NAME_TEMPLATE,
					"zennotecACT") : String.format(
					FILE_NAME_TEMPLATE, feedId));
		}

		public void clearAllCache() {

		}

		/**
		 * Returns null when the file is missing or any read or class error occurs; LoadDataTask
		 * treats null as having no cache and loads from the server.
		 */
		public static SavedState getLatest(Context context, final String feedId) {

			SavedState savedState = null;
			String fileName = generateFileName(feedId);
			File file = context.getFileStreamPath(fileName);
			if (file != null && file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis, 8192);
					ObjectInputStream input = new ObjectInputStream(bis);
					savedState = (SavedState) input.readObject();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			return savedState;
		}

		/**
		 * Writes this object over the given file. Closing the object stream flushes the buffer to
		 * disk; any failure is only logged, and a partly written file then fails in getLatest.
		 */
		public void save(Context context, File file) {
			BufferedOutputStream bos = null;
			ObjectOutputStream objectOutputStream = null;
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos, 8192);
				objectOutputStream = new ObjectOutputStream(bos);
				objectOutputStream.writeObject(this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The saved position is the list's first visible position and the top of its first child;
		 * that top is zero or negative when the row is partly scrolled off. If do_exit is set, it
		 * saves 0 and 0 and resets the flag, so only the next save is affected.
		 */
		public SavedState(Response response, final String feedId,
				ListView listview, boolean allDownLoaded) {
			this.response = response;
			this.reachedEnd = allDownLoaded;
			this.feedId = feedId;

			if (!do_exit) {
				firstVisiblePosition = listview != null ? listview
						.getFirstVisiblePosition() : 0;
				View firstVisible = listview != null ? listview.getChildAt(0)
						: null;
				offset = firstVisible != null ? firstVisible.getTop() : 0;
			} else {
				do_exit = false;
				firstVisiblePosition = 0;
				offset = 0;
			}
			fileIndex = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.onPause();
	}

	/**
	 * Stores isLoading as the IsDelete flag, marks the activity stopped and queues ClearDataTask,
	 * which runs now if loading has finished and otherwise from onLoadFinally.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("delete", ".............stop .... + isLoading = " + isLoading);
		if(isLoading){
			HSetting.saveIsDelete(isLoading, instance);
		}
		mStoped = true;
		clockScrollerHelper.hide();
		enqueueToLoadingCallback(new ClearDataTask());
	}

	/**
	 * mStoped is cleared and lastResumed set before super.onResume. The clock's reference time is
	 * reset, and on a non-mixed feed of the user's own uid the title shows the name from the
	 * intent.
	 */
	@Override
	protected void onResume() {
		mStoped = false;
		lastResumed = this;
		now = DateTime.now();
		if (clockScrollerHelper != null) {
			clockScrollerHelper.hide();
		}
		if (!isMixedFeed()) {
			String uid = HSetting.getUserUid(this);
			if (uid.equals(feedUserId)) {
				titleView = (TextView) findViewById(R.id.top_title);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(getString(R.string.of_zennotec,
						username));
			}
		}
		super.onResume();
	}

	/**
	 * The media player is released before super.onDestroy. lastResumed is cleared only when it
	 * still points at this instance, so a newer resumed feed stays registered.
	 */
	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
		feedUserId = null;
		if (lastResumed == this) {
			lastResumed = null;
		}
	}

	/**
	 * Runs the callback at once when data is loaded; otherwise it waits in onLoadCompleteCallbacks
	 * until onLoadFinally.
	 */
	private void enqueueToLoadingCallback(Runnable callback) {
		if (loaded) {
			callback.run();
		} else {
			onLoadCompleteCallbacks.add(callback);
		}
	}

	/**
	 * Skips one refresh after creation or after dontRefresh, then runs the queued callbacks. A
	 * ClearDataTask among them resets initialized, so loaded stays false in that case. Finally
	 * threadForRefresh handles a pending upload refresh.
	 */
	private void onLoadFinally() {
		Log.i(tag, "justCreated = " + justCreated + " , dontRefresh = "
				+ dontRefresh + " , isRefreshing = " + isRefreshing
				+ ", adapter.count:" + adapter.getCount());
		Log.i(tag,
				"UIThread = " + (Looper.myLooper() == Looper.getMainLooper()));
		if (justCreated || dontRefresh) {
			justCreated = false;
			dontRefresh = false;
		} else {
			Log.i(tag, "onLoadFinally ---> refreshFeed(false) ");
			refreshFeed(false, false);
		}

		for (Iterator iterator = onLoadCompleteCallbacks.iterator(); iterator
				.hasNext();) {
			Runnable callback = (Runnable) iterator.next();
			callback.run();
		}

		onLoadCompleteCallbacks.clear();
		if (initialized) {
			loaded = true;
		}
		threadForRefresh();
	}

	/**
	 * The spinner shows only while there is no error and the end was not reached. The retry button
	 * shows on an error, or when the list holds only the cover and has ended; otherwise it is
	 * hidden. Example: no error and not ended shows the spinner and hides the button. It does
	 * nothing once ClearDataTask has nulled listFooter.
	 */
	private void updateFooterView(View footerView) {
		Log.i(tag, "updateFooterView --> thereWasAnException = "
				+ thereWasAnException + " , reachedEndOfFeed = "
				+ reachedEndOfFeed + " ,busyFetching = " + busyFetching);
		if (listFooter == null) {
			return;
		}
		if (footerView == null) {
			return;
		}
		View progressView = footerView.findViewById(R.id.progressbar);
		int newProgressBarVisibility = (thereWasAnException || reachedEndOfFeed ? View.GONE
				: View.VISIBLE);
		if (reachedEndOfFeed) {
			Log.e(tag, "列表到最底部了");
		}
		progressView.setVisibility(newProgressBarVisibility);
		View forceRefreshButton = footerView.findViewById(R.id.force_refresh);
		if (forceRefreshButton != null) {
			forceRefreshButton.setOnClickListener(forceRefreshClickListener);
			int newForceRefreshButtonVisibility = (!thereWasAnException
					|| reachedEndOfFeed || busyFetching ? View.GONE
					: View.VISIBLE);
			if (adapter.getCount() == 1 && reachedEndOfFeed) {
				newForceRefreshButtonVisibility = View.VISIBLE;
			}
			if (thereWasAnException) {
				newForceRefreshButtonVisibility = View.VISIBLE;
			}
			forceRefreshButton.setVisibility(newForceRefreshButtonVisibility);
		}
	}

	public void clearErrors() {
		thereWasAnException = false;
	}

	/**
	 * Refreshes without scrolling or animation; refreshFeed's isRefreshing guard still applies, so
	 * a call during a running refresh is ignored.
	 */
	public void forceRefresh() {
		Log.d(TAG, "forceRefresh >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		refreshFeed(false, false);
	}

	/**
	 * Back first closes an open emotion picker and takes the key; only after that does the exit
	 * prompt or the default handling apply.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == (KeyEvent.KEYCODE_BACK)) {
			if (feedEmotionPicker.isVisible()) {
				feedEmotionPicker.hide();
				return true;
			}

			String uid = HSetting.getUserUid(this);
			Log.i("out", "myUid = " + uid + "feedUserId = " + feedUserId);
			// The exit prompt appears only on the mixed feed of the logged-in user, and it takes
			// the key, so the feed stays open until the user confirms.
			if ((feedType == FeedType.MIXED && !com.zennotec.utils.Tools
					.isEmpty(feedUserId) && feedUserId.equals(uid))
					|| (feedType == FeedType.MIXED && com.zennotec.utils.Tools
							.isEmpty(feedUserId))) {
				showDialog(DLG_EXIT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming records the exit and online times on the application, clears the bitmap cache and
	 * finishes. do_exit is set in the same click, before onStop saves state, so the next cache
	 * stores position 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_EXIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.is_exit)
					.setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									((MyApplication) getApplication())
											.staExitTime();
									((MyApplication) getApplication())
											.staOnLineTime();
									BitmapCache.getInstance().clearCache();
									finish();
									do_exit = true;
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	public String getFeedUserId() {
		return feedUserId;
	}

	/**
	 * Runs only on the MIXED feed with the fan closed, where reshowComposer just grows the
	 * show/hide button back in.
	 */
	private void initComposer() {
		if (feedType == FeedType.MIXED) {
			if (!areButtonsShowing) {
				reshowComposer();
			}
		}
	}

	/**
	 * REFRESH fetches newer moments now and resets the flag; UPLOADING starts mHandler's 300 ms
	 * check (message 2), which fetches once the flag becomes REFRESH.
	 */
	public void threadForRefresh() {
		if (application.needRefreshFlag == MyApplication.ReFreshFlag.REFRESH) {
			application.needRefreshFlag = MyApplication.ReFreshFlag.DEFAULT;
			getNewData();
		} else if (application.needRefreshFlag == MyApplication.ReFreshFlag.UPLOADING) {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Opens the friends list for the shown feed's uid, or for the user's own uid when the feed has
	 * none, passing fs along.
	 */
	public void jumpFriendsListACT(int fs) {
		Intent intent = new Intent(this, FriendsListACT.class);
		hutils.intentPutUidAndNameState(intent,
				Tools.isEmpty(feedUserId) ? HSetting.getUserUid(instance)
						: feedUserId, username, fs);
		startActivity(intent);
	}

	/**
	 * On a non-mixed feed the next saved position is reset through do_exit. A visible overlay
	 * player takes the back press, and the activity then stays open.
	 */
	@Override
	public void onBackPressed() {
		boolean isBackPress = true;	
		if (!isMixedFeed()) {
			do_exit = true;
		}
		if (player.isVisible()) {
			player.onBackPressed();
			isBackPress = false;
		}
		if (isBackPress) {
			super.onBackPressed();
		}
	}

	/**
	 * Shows a progress dialog and requests system covers with k1 0 and g1 1; reqCovBaseCallBack
	 * reads the result from application.dataCreator and dismisses the dialog.
	 */
	public void reqCovBase() {
		progressDialog = dialogUtils.showProgress(R.string.get_syscover);
		XMLRequestBodyers.GetSysCoverXML xml = new XMLRequestBodyers.GetSysCoverXML(instance);
		xml.k1 = 0;
		xml.g1 = 1;
		new AsyncCovBaseTask(instance, xml.toXml()).execute();
	}

	public void reqCovBaseCallBack() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		SysCover sysCover = application.dataCreator.getSysCover();
		if (sysCover != null) {
			if (Tools.stringEquals(sysCover.srsh_s3, "OK")) {
				SysCover.CovSet covset = null;
				Log.i("parser", "coversets.size = " + sysCover.covSets.size());
				// The last entry of covSets supplies the cid passed to changeCoverSys.
				covset = sysCover.covSets.get(sysCover.covSets.size() - 1);
				String cid = covset.cid;
				changeCoverSys(cid);
			} else {
				Toast.makeText(instance, R.string.reg_cov_failure,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(instance, R.string.reg_cov_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the new progress dialog in progressDialog, so coverDialog's hit or error (message 1)
	 * dismisses it, then queues the cover change for the current uid.
	 */
	private void changeCoverSys(String cid) {
		progressDialog = dialogUtils.showProgress(R.string.update_syscover);
		XMLRequestBodyers.ChangeCoverSysXML xml = new XMLRequestBodyers.ChangeCoverSysXML(
				instance);
		xml.setCid(cid);
		xml.setUid(HSetting.getUserUid(instance));
		XmlProtocol xmlcol = new XmlProtocol(
				HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_COVER, this),
				"http://api.feedservice.example/api/real/user", xml.toXml().getBytes(), coverDialog, this);
		application.addTask(xmlcol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * Starts the given activity for request code 1 through startComposerButtonClickedAnimations,
	 * so the launch happens before the fan closes.
	 */
	class ComposerLauncher implements View.OnClickListener {
		private final Class cls;

		private ComposerLauncher(Class cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			startComposerButtonClickedAnimations(v, new Runnable() {
				@Override
				public void run() {
					final Intent intent = intentForComposer(ZennotecACT.this,
							cls);
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	private void updateScroller() {
		updateScroller(0);
	}

	/**
	 * The clock's top margin is padTop plus the scrollable height times the list's scroll factor,
	 * plus extraOffset, kept between padTop and viewHeight - clockHeight - bottomMargin. Example:
	 * height 800, padTop 100, no popup and factor 0.5 give 100 + 700 * 0.5 = 450; with a 60 px
	 * clock the maximum is 740, so 450 stays.
	 */
	private void updateScroller(int extraOffset) {
		if (mListView != null) {
			final View contentView = ViewUtils.getContentView(this);
			final int viewHeight = contentView.getHeight();
			final int padTop = mListView.getPaddingTop();
			final int clockHeight = clockView.getHeight();
			final ViewGroup.MarginLayoutParams clockParams = (ViewGroup.MarginLayoutParams) clockView
					.getLayoutParams();
			float computeVerticalScrollOffsetFactor = mListView
					.computeVerticalScrollOffsetFactor();
			int bottomMargin = 0;
			// While the popup bar shows, 46 dip at the bottom is left out of the clock's travel.
			if (activityPopUpBar.isShowing()) {
				bottomMargin = ViewUtils
						.dipToPx(getApplicationContext(), 46.0f);
			}
			float scrollableArea = viewHeight - padTop - bottomMargin;
			int newClockTopMargin = Math.round(padTop
					+ scrollableArea
					* computeVerticalScrollOffsetFactor)
					+ extraOffset;
			Log.e("clock", "compute_top_margin = " + newClockTopMargin
					+ " , OffsetFactor = "
					+ computeVerticalScrollOffsetFactor);
			final int maxClockTopMargin = viewHeight - clockHeight - bottomMargin;
			clockParams.topMargin = Math.max(Math.min(newClockTopMargin,
					maxClockTopMargin), padTop);
			clockParams.bottomMargin = -clockHeight;
			clockView.setLayoutParams(clockParams);
			// Posted to the clock view so the row lookup runs after the new margin has been laid
			// out.
			clockView.post(updateClockScrollerTask);
		}
	}

	/**
	 * Finds the row under the clock's target Y. A FeedRowModel shows its moment's creation time,
	 * the cover row shows the current time, and any other row leaves the clock as it is.
	 */
	private class UpdateClockScrollerTask implements Runnable {
		@Override
		public void run() {
			if (mListView != null) {
				final int clockTargetYPosition = clockScrollerHelper
						.getTargetLocation();
				final int dashboardTargetPosition = mListView
						.getItemIndexAtLocation(clockTargetYPosition);
				if (dashboardTargetPosition >= 0
						&& dashboardTargetPosition < adapter.getCount()) {
					final ZennoTecAdapter.RowModel rowModel = (ZennoTecAdapter.RowModel) adapter
							.getItem(dashboardTargetPosition);
					if (rowModel instanceof ZennoTecAdapter.FeedRowModel) {
						org.joda.time.DateTime dateTime = ((ZennoTecAdapter.FeedRowModel) rowModel)
								.getMoment().createdDateTime;
						clockScrollerHelper.update(dateTime);

					} else if (rowModel instanceof ZennoTecAdapter.CoverRowModel) {
						now = DateTime.now();
						clockScrollerHelper.update(now);
					}
				}
			}
		}
	}

	private final Runnable refreshFeed = null;
	private final Runnable refreshVisibleItems = new RefreshVisibleItems();
	private final Runnable resetClockOverScrollPositionAfterGone = new ResetClockOverScrollPositionAfterGone();
	/**
	 * Joda-Time pattern with an unpadded 1-12 hour, a two-digit minute and the halfday text, so
	 * 09:07 in the morning prints as "9:07 AM" in an English locale.
	 */
	private final DateTimeFormatter formatter = new DateTimeFormatterBuilder()
			.appendClockhourOfHalfday(1).appendLiteral(':').appendMinuteOfHour(
					2).appendLiteral(' ').appendHalfdayOfDayText().toFormatter();
	private final Runnable updateClockTask = new UpdateClock();
	private final Runnable updateClockScrollerTask = new UpdateClockScrollerTask();
	/**
	 * -1 marks that no bottom over-scroll drag is being tracked; ListTouch sets it on the first
	 * move at the bottom.
	 */
	private int initialListTouchY;
	private int lastClockOverScrollPosition;

	/**
	 * Re-posts itself while the clock is still visible, removing the pending copy first so only
	 * one waits. Once the clock is hidden, it clears the over-scroll offset and places the clock
	 * again.
	 */
	private class ResetClockOverScrollPositionAfterGone implements Runnable {
		@Override
		public void run() {
			if (clockScrollerHelper.isVisible()) {
				handler.removeCallbacks(this);
				handler.post(this);
			} else {
				lastClockOverScrollPosition = 0;
				updateScroller();
			}
		}
	}

	/**
	 * Writes the current time into the cover_clock view of the list's first child and repeats
	 * every CLOCK_UPDATE_GAP. The loop stops by itself when the list is released or has no
	 * children.
	 */
	private class UpdateClock implements Runnable {
		@Override
		public void run() {
			final ListView listView = mListView;
			if (listView != null && listView.getChildCount() > 0) {
				final View headerView = listView.getChildAt(0);
				final View clockHeaderView = headerView
						.findViewById(R.id.cover_clock);
				final TextView textView = (TextView) clockHeaderView;
				if (textView != null) {
					textView.setText(formatter.print(new DateTime()));
				}
				handler.postDelayed(this, Constants.CLOCK_UPDATE_GAP);
			}
		}
	}
}
