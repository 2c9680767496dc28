/*
 * Shows one moment with its comment thread and lets the user post comments, delete the ones they
 * may delete and pick an emotion. onCreate reads the moment id, ctp and focus strategy from the
 * intent and fetches the moment. Only a successful fetch leads to start(), which renders the
 * moment, its seen-it row and its comments through CommentRenderer, and then wires up the emotion
 * button. Posting and deleting go through server requests whose callbacks update both
 * moment.comments and the rendered rows, which are matched by ids taken from the viewid counter. A
 * failed fetch, or a runtime error other than NumberFormatException while rendering, ends in
 * fail(), which tells the user and usually finishes the activity.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDefaultDialog;
import com.zennotec.HDialog;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Comment;
import com.zennotec.model.Constants;
import com.zennotec.model.Moment;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.MomentHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.CommentData;
import com.zennotec.parse.pojo.DelCommentData;
import com.zennotec.parse.pojo.MomentBaseData;
import com.zennotec.task.AsyncLocationTask;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.IntentBuilder;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.animation.InOutAnimation;
import com.zennotec.views.helpers.EmotionButtonBehavior;
import com.zennotec.views.helpers.EmotionPicker;
import com.zennotec.views.helpers.MomentHelper;
import com.zennotec.views.helpers.OverlayPlayer;
import com.zennotec.views.helpers.PermalinkSeenItPopulator;
import com.zennotec.views.helpers.ViewHelper;

import java.util.ArrayList;

import www.enjoysay.com.R;

public class PermalinkActivity extends BaseActivity
{
	/**
	 * Rows handed to the renderer in start(): for type-5 moments a headline row followed by
	 * moment.comments, otherwise the list built by ViewHelper.
	 */
	ArrayList<Comment> arraylist;
	private PermalinkEmotionButtonBehavior emotionButtonBehavior;
	private CommentRenderer renderer;
	private View carrotWrapper;
	private LinearLayout commentView;
	/**
	 * Created in setUpViews so onBackPressed can query it before the moment loads, then replaced
	 * after a successful load.
	 */
	private PermalinkEmotionPicker emotionPicker;
	private View emotionButton;
	private View focusOff;
	/**
	 * One of the FocusStrategy values from the launching intent, defaulting to
	 * DO_NOT_FOCUS_EDIT_TEXT; applied once in start().
	 */
	private int focusEditTextOnStart;
	private MyMediaPlayer mediaPlayer;
	private View momentWrapper;
	private MomentHelper momentHelper;
	private OverlayPlayer overlayPlayer;

	private ScrollView scrollView;
	private PermalinkSeenItPopulator seenItPopulator;
	private ViewGroup seenItRow;
	private View keyboardOverlay;
	private Button sendButton;
	private EditText editText;

	// these values are read from the launching intent
	private String momentId;
	private String ctp;
	/**
	 * Null until the detail request succeeds; onBackPressed and onConfigurationChanged test it,
	 * while the comment and emotion paths assume it is set.
	 */
	private Moment moment;
	Button top_left;
	Button top_right;
	/**
	 * Id given to the next comment row and then incremented, so rows get 0, 1, 2 and so on in
	 * render order; delete(id) finds a row by this id.
	 */
	public int viewid = 0;
	private ProgressDialog progressDialog;
	private double[] latitu;
	private XmlProtocol cmtCol;
	private XmlProtocol detailCol;
	ImageView logo;
	/**
	 * Assigned before super.onCreate so it is available as the Context for the toasts and dialog
	 * in fail().
	 */
	private Context instance;

	/**
	 * Reports a failed load. A null result gives the load-error toast. A result that is not ok and
	 * carries srsh_r3 uses srsh_s4 as the message, or net_error when that is empty, and srsh_r3
	 * picks the form: ALERT shows a dialog that finishes only on its positive button, MESSGAE a
	 * long toast, anything else a net_error toast. Every other case, including an ok result or a
	 * missing srsh_r3, shows net_error and finishes.
	 */
	private void fail(MomentBaseData data)
	{
		if (data == null)
		{
			String errorText = getString(R.string.error_permalink_load);
			toastError(errorText);
			this.finish();
		}
		else if (data != null && !data.isOk() && data.srsh_r3 != null)
		{
			String msg;
			msg = data.srsh_s4;
			if (msg == null || msg.equals(""))
			{
				msg = getResources().getString(R.string.net_error);
			}
			if (data.srsh_r3.equalsIgnoreCase("ALERT"))
			{
				DialogUtils dialogUtils = new DialogUtils(instance);
				dialogUtils.showAlertDialog(getResources().getString(R.string.tips), msg, null,
						new DialogUtils.DialogCallBack()
						{

							@Override
							public void doPositiveClick(DialogInterface dialog, int which, int resultCode)
							{
								finish();
							}

							@Override
							public void doNegativeClick(DialogInterface dialog, int which, int resultCode)
							{
								dialog.dismiss();
							}
						}, 0, true);
			}
			else if (data.srsh_r3.equalsIgnoreCase("MESSGAE"))
			{
				Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
				Log.i(tag, "data.srsh_r3:" + data.srsh_r3 + "\n data.srsh_s3:" + data.srsh_s3 + "\n data.srsh_s4:"
						+ data.srsh_s4);
				Log.e(tag, "=================&&&======" + msg + "=========*****================================");
				this.finish();

			}
			else
			{
				Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else
		{
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	/**
	 * Builds the launch intent; the extra keys FocusStrategy, momentId and ctp must match those
	 * read in onCreate. For example, focus=true stores FOCUS_EDIT_TEXT, which is 1.
	 */
	public static Intent intentForMoment(Context context, String momentId, boolean focus, String ctp)
	{
		int focusstrategy;
		if (focus)
		{
			focusstrategy = FocusStrategy.FOCUS_EDIT_TEXT;
		}
		else
		{
			focusstrategy = FocusStrategy.DO_NOT_FOCUS_EDIT_TEXT;
		}
		Intent intent = new Intent(context, PermalinkActivity.class);
		intent.putExtra("FocusStrategy", focusstrategy);
		intent.putExtra("momentId", momentId);
		intent.putExtra("ctp", ctp);
		return intent;
	}

	/**
	 * Hides the keyboard and parks focus on the focus_off view so the edit text loses it.
	 */
	private void removeEditTextFocus()
	{
		hideSoftKeyboard();
		focusOff.requestFocus();
	}

	/**
	 * Wraps the moment into the result intent sent from onBackPressed, so the caller receives the
	 * moment with the comments added or removed here.
	 */
	private static Intent resultIntentFor(Moment moment)
	{
		return new IntentBuilder().withExtra(moment).build();
	}

	/**
	 * Posts the edit text as a comment. Null content is ignored, and more than 140 characters is
	 * rejected with a toast, so a 141-character text never reaches the server. While the request
	 * runs, the input and the send button are disabled so Enter or a second tap cannot post twice;
	 * both callbacks enable them again.
	 */
	private void sendComment()
	{

		final String content = getEditTextContent(editText);
		if (content == null)
		{
			return;
		}
		Log.i(tag, "字符个数：" + content.length());
		if (content.length() > 140)
		{
			Toast.makeText(this, R.string.comment_input_over_max, Toast.LENGTH_SHORT).show();
			return;
		}
		editText.setEnabled(false);
		sendButton.setEnabled(false);
		// ctp and w identify the moment being commented on, as in the detail request.
		XMLRequestBodyers.PostCommentXML xml = new XMLRequestBodyers.PostCommentXML(this, HSetting.getUserUid(this));
		xml.ctp = ctp;
		xml.w = momentId;
		xml.z = content;
		xml.jing = "";
		xml.wei = "";
		if (latitu != null)
		{
			// latitu is set by AsyncLocationTask through setLocation(); the longitude (index 1)
			// goes to jing and the latitude (index 0) to wei. If no location has arrived yet both
			// stay empty strings.
			xml.jing = latitu[1] + "";
			xml.wei = latitu[0] + "";
		}
		xml.cloc = "";
		HDefaultDialog callback = new HDefaultDialog()
		{
			@Override
			public void hit()
			{
				// The server result is read from the activity's creator; the returned comment is
				// given the locally typed body and the moment id before it is stored.
				final CommentData data = PermalinkActivity.this.creator.getCommentData();
				if (data != null && data.isOk())
				{
					data.cmt.body = content;
					data.cmt.momentId = moment.id;
					// Added to moment.comments as well as to the view, so the result intent from
					// onBackPressed includes it.
					moment.comments.add(data.cmt);
					renderer.add(data.cmt);
					editText.setText(""); // resets the edittext to empty.
					// Posted so that it runs after the new row is laid out, letting fullScroll
					// reach the real bottom.
					scrollView.post(new Runnable()
					{
						@Override
						public void run()
						{
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
				
				// Re-enabled whether or not the post succeeded; on a non-ok result the typed text
				// stays in place.
				editText.setEnabled(true);
				sendButton.setEnabled(true);
			}

			@Override
			public void error()
			{
				editText.setEnabled(true);
				sendButton.setEnabled(true);
			}
			
		};
		ReadySkip api = new ReadySkip(callback, xml, cmtCol, this);
		api.sendComment();
	}

	/**
	 * Renders the loaded moment and needs moment to be set, so it is only called from the detail
	 * callback.
	 */
	private void start(int focusstrategy)
	{
		Log.e(tag, "start ---> 开始 增加评论");
		try
		{
			if (focusstrategy == FocusStrategy.DO_NOT_FOCUS_EDIT_TEXT)
			{
				focusOff.requestFocus();
			}
			else if (focusstrategy == FocusStrategy.FOCUS_EDIT_TEXT)
			{
				editText.requestFocus();
			}
			arraylist = new ArrayList<Comment>();
			{
				AsyncPhotoTask task = new AsyncPhotoTask(application, moment.user.ip, moment.user.ns,
						(ImageView) findViewById(R.id.author_photo));
				task.onExcute();
			}

			// Type-5 moments show their headline as the first comment row, built from the moment's
			// user, time, place and id, and hide the separate moment view and carrot. Because
			// viewid starts at 0, that row gets id 0, which is how CommentRenderer keeps it from
			// being deletable.
			if (moment.type == 5)
			{
				Comment comment = new Comment();
				if (moment.place != null)
				{
					comment.place = moment.place;
				}
				comment.withBody(moment.headline);
				comment.withUser(moment.user);
				comment.created_time = moment.ti;
				comment.withMomentId(moment.id);
				arraylist.add(comment);
				arraylist.addAll(moment.comments);
				momentWrapper.setVisibility(View.GONE);
				carrotWrapper.setVisibility(View.GONE);
			}
			else
			{
				arraylist.addAll(ViewHelper.createRenderedComments(this, moment));
			}
			final View view = findViewById(R.id.moment);
			momentHelper.populateMoment(view, moment);

			seenItPopulator.populateSeenItRow(this, seenItRow, moment);

			// Created only now because add() reads moment.user and moment.type; sendComment and
			// delComment later use this same renderer.
			renderer = new CommentRenderer(this, commentView);

			Log.e(tag, "评论总数 ：" + arraylist.size());
			if (arraylist.size() > 0)
				Log.e(tag, "评论总数 ：" + arraylist.size() + " , first_cmt_body = " + arraylist.get(0).body);
			for (Comment cmt : arraylist)
			{
				renderer.add(cmt);
			}
		}
		catch (NumberFormatException e)
		{
			// NumberFormatException is a RuntimeException, so it must be caught first; it is only
			// logged and the screen stays open with whatever was already rendered.
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			// Any other runtime error while rendering closes the screen through the null branch of
			// fail().
			fail(null);
		}
	}

	/**
	 * Back first closes the overlay player and the emotion picker, whichever are open. Only when
	 * neither was open does it leave. It returns the moment as an OK result, unless the moment
	 * never loaded or is_push_started is set, in which case the default back behaviour runs.
	 */
	@Override
	public void onBackPressed()
	{
		boolean flag = true;
		if (overlayPlayer.isVisible())
		{
			overlayPlayer.onBackPressed();
			flag = false;
		}
		if (emotionPicker.isVisible())
		{
			emotionPicker.hide();
			flag = false;
		}
		if (flag)
		{
			if (moment != null && is_push_started == null)
			{
				Intent intent = resultIntentFor(moment);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Rebuilds the seen-it row for the new configuration, but only once a moment is loaded.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (moment != null)
			seenItPopulator.populateSeenItRow(this, seenItRow, moment);
	}

	/**
	 * Releases the player created in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Order matters here: views are looked up before listeners and helpers are attached, and the
	 * intent extras are read before getMomentData uses momentId and ctp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.permalink_activity);

		// Started before the views are set up; a location only affects comments sent after
		// setLocation has stored it.
		AsyncLocationTask task = new AsyncLocationTask(this);
		task.execute(new Activity[0]);

		setUpViews();
		View foregroundRelativeLayout = findViewById(R.id.feed_overlay_player);
		mediaPlayer = new MyMediaPlayer();
		overlayPlayer = new OverlayPlayer(this, mediaPlayer, foregroundRelativeLayout);
		momentHelper = new MomentHelper(this, overlayPlayer);

		editText.setOnKeyListener(new DoKeyListener());
		keyboardOverlay.setOnTouchListener(new DoTouchListener());
		// One listener class serves several views and dispatches on the id of the clicked view.
		sendButton.setOnClickListener(new DoClickListener(null));

		seenItPopulator = new PermalinkSeenItPopulator();

		focusEditTextOnStart = getIntent().getIntExtra("FocusStrategy", FocusStrategy.DO_NOT_FOCUS_EDIT_TEXT);

		momentId = getIntent().getStringExtra("momentId");
		ctp = getIntent().getStringExtra("ctp");
		Log.e(tag, "momentId = " + momentId + " , ctp = " + ctp);
		getMomentData();
	}

	/**
	 * Hides both title-bar buttons on this screen, leaving only the logo.
	 */
	private void setTopView()
	{
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		logo = (ImageView) findViewById(R.id.logo);
		top_left.setVisibility(View.GONE);
		top_right.setVisibility(View.GONE);
	}

	private void setUpViews()
	{
		setTopView();
		editText = (EditText) findViewById(R.id.comment_dialog_text_input);
		sendButton = (Button) findViewById(R.id.comment_dialog_send_button);
		keyboardOverlay = findViewById(R.id.keyboard_overlay);
		carrotWrapper = findViewById(R.id.permalink_carrot_wrapper);
		commentView = (LinearLayout) findViewById(R.id.comment_view);
		emotionButton = findViewById(R.id.permalink_seenit_emotion_button);
		focusOff = (View) findViewById(R.id.focus_off);
		momentWrapper = findViewById(R.id.permalink_moment_wrapper);
		scrollView = (ScrollView) findViewById(R.id.permalink_scroll);
		seenItRow = (ViewGroup) findViewById(R.id.permalink_seen_it_row);
		emotionPicker = new PermalinkEmotionPicker();
		// Visible by default; start() hides it again for type-5 moments.
		carrotWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests the moment detail while a progress dialog is shown. show() hides the root view, and
	 * it stays hidden until hit() has rendered the moment. On a non-ok result or an error, the
	 * progress dialog is dismissed and fail() decides what the user sees.
	 */
	private void getMomentData()
	{
		HDefaultDialog callback = new HDefaultDialog()
		{

			@Override
			public void show()
			{
				hideRootView();
			}

			@Override
			public void hit()
			{
				dissmissProgress();
				Log.e(tag, "获取详情成功");
				MomentBaseData data = PermalinkActivity.this.creator.getMomentBaseData();
				if (data != null && data.isOk())
				{
					// Must be assigned before start(), which reads it throughout.
					moment = data.m;
					Log.e(tag, "Thougnt --> username = " + moment.user.username + " , uid = " + moment.user.uid);
					start(focusEditTextOnStart);
					emotionPicker = new PermalinkEmotionPicker();
					Context context = getApplicationContext();
					// 表情 处理事件
					emotionButtonBehavior = new PermalinkEmotionButtonBehavior(context, moment, emotionButton);
					// The count is shown only above one: 2 shows "2", while 0 or 1 leaves the
					// label empty.
					if (moment.seenItsTotal > 1)
					{
						emotionButtonBehavior.setText(Integer.toString(moment.seenItsTotal));
					}
					else
					{
						emotionButtonBehavior.setText("");
					}
					// The emotion button gets its listener only here, after emotionButtonBehavior
					// exists, because the click handler calls press() on it.
					emotionButton.setOnClickListener(new DoClickListener(null));
					showRootView();
				}
				else
				{
					fail(data);
				}
			}

			@Override
			public void error()
			{
				dissmissProgress();
				MomentBaseData data = PermalinkActivity.this.creator.getMomentBaseData();
				fail(data);
			}

			private void dissmissProgress()
			{
				dismissProgress();
			}
		};

		progressDialog = dialogUtils.showProgress(R.string.data_processing);

		XMLRequestBodyers.GetMomentXML xml = new XMLRequestBodyers.GetMomentXML(this, HSetting.getUserUid(this));
		xml.w = momentId;
		xml.ctp = ctp;
		ReadySkip api = new ReadySkip(callback, xml, detailCol, this);
		api.getMoment(ReadySkip.url, new MomentHandler(this));

	}

	/**
	 * Deletes one comment on the server; id is the comment's row id from CommentRenderer. The
	 * request goes to the application task queue. Only a reply whose srsh_s3 is "OK" removes the
	 * row and the entry in moment.comments together. An unreadable reply is dropped after the
	 * progress dialog closes, and any other reply leaves everything unchanged with no message.
	 */
	public void delComment(final Comment comment, final int id)
	{
		progressDialog = dialogUtils.showProgress(progressDialog, R.string.on_delete, false);
		XMLRequestBodyers.DelCommentXML xml = new XMLRequestBodyers.DelCommentXML(this);
		xml.setW(momentId);
		xml.setPid(comment.id);
		HDialog delCommentDialog = new HDialog()
		{

			@Override
			public void setPercent(int index)
			{

			}

			@Override
			public void show()
			{

			}

			@Override
			public void hit()
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				DelCommentData delCommentData;
				try
				{
					delCommentData = creator.getDelCommentData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				if (Tools.stringEquals(delCommentData.srsh_s3, "OK"))
				{
					renderer.delete(id);
					moment.comments.remove(comment);
					Toast.makeText(PermalinkActivity.this, R.string.success_moment_deleted, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error()
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				Toast.makeText(PermalinkActivity.this, R.string.failure_moment_deleted, Toast.LENGTH_SHORT).show();
			}
		};
		XmlProtocol col = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_DELCOMMENT, this), "http://api.service.example/api/real/hom",
				xml.toXml().getBytes(), delCommentDialog, this);
		application.addTask(col.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * Stores the coordinate pair used by the next sendComment.
	 */
	public void setLocation(double[] latitu)
	{

		this.latitu = latitu;
	}

	/**
	 * Null-checked because the progress dialog may never have been shown.
	 */
	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Values carried in the FocusStrategy intent extra; start() acts only on these two, so any
	 * other value leaves focus as the layout sets it.
	 */
	public final class FocusStrategy
	{
		public static final int FOCUS_EDIT_TEXT = 1;
		public static final int DO_NOT_FOCUS_EDIT_TEXT = 0;
	}

	/**
	 * Supplies this screen's drawables and colours to EmotionButtonBehavior for the normal and
	 * pressed states of the emotion button.
	 */
	class PermalinkEmotionButtonBehavior extends EmotionButtonBehavior
	{
		@Override
		protected int getBackgroundPressedResId()
		{
			return R.drawable.thought_emotion_button_pressed;
		}

		@Override
		protected int getBackgroundResId()
		{
			return R.drawable.thought_emotion_button;
		}

		@Override
		protected int getIconPressedResId()
		{
			return R.drawable.thought_moment_icn_emotion_pressed;
		}

		@Override
		protected int getIconResId()
		{
			return R.drawable.thought_moment_icn_emotion;
		}

		@Override
		protected int getShadowColorPressedId()
		{
			return R.color.lighter_gray;
		}

		@Override
		protected int getShadowColorResId()
		{
			return R.color.white;
		}

		@Override
		protected int getTextColorPressedResId()
		{
			return R.color.white;
		}

		@Override
		protected int getTextColorResId()
		{
			return R.color.lighter_gray;
		}

		public PermalinkEmotionButtonBehavior(Context context, Moment moment, View emotionButton)
		{
			super(context, moment, emotionButton);
		}
	}

	/**
	 * Emotion picker for this screen. It animates its buttons in and out, positions itself
	 * relative to the emotion button, and writes the chosen emotion back to the button, the
	 * seen-it row and the moment.
	 */
	class PermalinkEmotionPicker extends EmotionPicker
	{
		private static final int xOffset = 65330;
		private static final int yOffset = 0;

		/**
		 * In-animation uses direction 0 and 50 ms; getAnimationOut uses direction 1 and 150 ms.
		 */
		@Override
		public Animation getAnimationIn()
		{
			return new PermalinkEmotionButtonsAnimation(0, 50L);
		}

		@Override
		public Animation getAnimationOut()
		{
			return new PermalinkEmotionButtonsAnimation(1, 150L);
		}

		/**
		 * Starts at the emotion button's on-screen position and moves 206 dip to the left, keeping
		 * y.
		 */
		@Override
		public int[] getPickerCoordinates(View emotionButton)
		{
			int[] coordinates = ViewUtils.getViewLocation(emotionButton, PermalinkActivity.this);
			coordinates[0] = coordinates[0] + ViewUtils.dipToPx(getApplicationContext(), -206.0F);
			return coordinates;
		}

		/**
		 * Keeps the button icon, the seen-it row and moment.currentEmotionType in step with the
		 * chosen emotion.
		 */
		@Override
		public void onEmotionClick(int emotiontype)
		{
			ImageView imageview = (ImageView) emotionButton.findViewById(R.id.comment_button_icon);
			int iconResId = ViewHelper.getExtraSmallEmotionIcon(emotiontype);
			imageview.setImageResource(iconResId);
			seenItPopulator.updateUserSessionEmotion(emotiontype);
			moment.currentEmotionType = emotiontype;
		}

		/**
		 * Releases the pressed look that the click handler set with press().
		 */
		@Override
		public void onHide()
		{
			emotionButtonBehavior.release();
		}

		@Override
		public void onMomentDeleted()
		{
			finish();
		}

		public PermalinkEmotionPicker()
		{
			super(PermalinkActivity.this, R.drawable.perm_emotion_picker);
		}

		/**
		 * Combines a fade with a 30-pixel horizontal slide: the in-animation moves from 30 px
		 * right back into place while fading in, and the out-animation reverses both.
		 */
		class PermalinkEmotionButtonsAnimation extends InOutAnimation
		{
			@Override
			protected void addInAnimation(View[] views)
			{
				addAnimation(new AlphaAnimation(0.0F, 1.0F));
				addAnimation(new TranslateAnimation(30.0F, 0.0F, 0.0F, 0.0F));
			}

			@Override
			protected void addOutAnimation(View[] views)
			{
				addAnimation(new AlphaAnimation(1.0F, 0.0F));
				addAnimation(new TranslateAnimation(0.0F, 30.0F, 0.0F, 0.0F));
			}

			public PermalinkEmotionButtonsAnimation(int direction, long duration)
			{
				super(direction, duration, new View[0]);
			}
		}
	}

	/**
	 * Long-click handler that remembers which comment and row id to offer for deletion.
	 */
	private class DelCommentClick implements View.OnLongClickListener
	{
		public DelCommentClick(Comment comment, int id)
		{
			this.comment = comment;
			this.id = id;
		}

		private Comment comment;
		private int id;

		@Override
		public boolean onLongClick(View v)
		{
			initStartDialog(comment, id);
			// Returning false reports the long click as not consumed.
			return false;
		}
	}

	/**
	 * First step of deletion: a list with delete and cancel, where only index 0 leads on to the
	 * confirmation in initDialog.
	 */
	private void initStartDialog(final Comment comment, final int id)
	{
		final CharSequence[] items = { getString(R.string.emotion_picker_deluxe_delete_title), getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.comment_delete_title);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					initDialog(comment, id);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirmation dialog; only the neutral yes button starts delComment, while no just closes the
	 * dialog.
	 */
	private void initDialog(final Comment comment, final int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.emotion_picker_deluxe_delete_title);
		builder.setMessage(R.string.comment_delete_message);
		builder.setNeutralButton(R.string.emotion_picker_deluxe_delete_yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				delComment(comment, id);
			}
		}).setNegativeButton(R.string.emotion_picker_deluxe_delete_no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Inflates one comment row per add() call into the comment container, and removes rows by
	 * their row id.
	 */
	class CommentRenderer
	{
		private final LayoutInflater layoutInflater;
		private final ViewGroup container;

		public CommentRenderer(Context context, ViewGroup parent)
		{
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			container = parent;
		}

		public void add(final Comment comment)
		{
			Log.e(tag, "添加评论 body = " + comment.body + " , username = " + comment.user.username + comment.isTitle);
			/* 增加评论 */
			View view = layoutInflater.inflate(R.layout.comment, null);
			TextView textview = (TextView) view.findViewById(R.id.comment_username);
			textview.setText(comment.user.username);
			textview = (TextView) view.findViewById(R.id.comment_body);
			// Line breaks become <br> before HTML parsing so they survive Html.fromHtml; links in
			// the text are then made clickable.
			textview.setText(Html.fromHtml(ViewHelper.newLineToBr(comment.body)));
			ViewUtils.linkify(textview, null);
			textview = (TextView) view.findViewById(R.id.comment_age);
			textview.setText(ViewHelper.getCommentAge2(PermalinkActivity.this, comment));

			View locationView = view.findViewById(R.id.comment_location);
			RelativeLayout comment_item = (RelativeLayout) view.findViewById(R.id.feed_activity_item_comment);
			// The location line is shown only when the comment has a place with a name.
			if (comment.place != null && comment.place.place_name != null)
			{
				textview = (TextView) locationView.findViewById(R.id.comment_location_text);
				textview.setText(comment.place.place_name);
				locationView.setOnClickListener(new DoClickListener(comment));
				locationView.setVisibility(View.VISIBLE);
			}
			else
			{
				locationView.setVisibility(View.GONE);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.comment_profile_photo);
			imageView.setOnClickListener(new DoClickListener(comment));
			Log.d(tag, ">>>>" + comment.toString());

			AsyncPhotoTask task = new AsyncPhotoTask(application, comment.user.ip, comment.user.ns, imageView);
			task.onExcute();

			// Each row's id is the running viewid, which delete() later looks up.
			view.setId(viewid);

			/*------------------------只有cmt创建者和moment的作者能删除评论------------------------*/
			String uid = HSetting.getUserUid(PermalinkActivity.this);
			// Within those users, type 5 skips row id 0 (the headline row built in start()), type
			// 3 skips rows flagged isTitle, and every other type lets any row be deleted.
			if (uid.equals(comment.user.uid) || uid.equals(moment.user.uid))
			{
				/*-------发心情和照片,只有照片描述不能删除评论---------------------*/
				Log.i("parser", "moment.type = " + moment.type + "viewid = " + viewid + comment.isTitle);
				if (moment.type == 5)
				{
					if (viewid != 0)
						comment_item.setOnLongClickListener(new DelCommentClick(comment, viewid));
				}
				else if (moment.type == 3)
				{
					if (!comment.isTitle)
						comment_item.setOnLongClickListener(new DelCommentClick(comment, viewid));
				}
				else
				{
					comment_item.setOnLongClickListener(new DelCommentClick(comment, viewid));
				}
			}
			/*------------------------只有cmt创建者和moment的作者能删除评论------------------------*/
			container.addView(view);
			// Incremented after every row, including rows without a delete handler, so ids stay in
			// step with row order.
			viewid++;
		}

		public void delete(int id)
		{
			View delview = (View) container.findViewById(id);
			container.removeView(delview);
		}
	}

	/**
	 * comment is needed only for the profile-photo case; it is null for the send and emotion
	 * buttons.
	 */
	private class DoClickListener implements View.OnClickListener
	{
		Comment comment;

		public DoClickListener(Comment comment)
		{
			this.comment = comment;

		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.permalink_seenit_emotion_button:
				emotionPicker.show(moment, emotionButton);
				emotionButtonBehavior.press();
				break;
			case R.id.comment_dialog_send_button:
				sendComment();
				break;
			case R.id.comment_location:
				// Opens place details for the moment's place, ctp and id as a LOCAL place.
				Intent intent = PlaceDetailACT.intentForPlace(PermalinkActivity.this, moment.place, moment.ctp,
						moment.id, PlaceDetailACT.PlaceType.LOCAL);
				startActivity(intent);
				break;
			case R.id.comment_profile_photo:
				// While the shared clicked flag in ZennoTecUtils is set, further profile taps are
				// ignored; this code only ever sets the flag.
				if (!ZennoTecUtils.isClicked())
				{
					ZennoTecUtils.setClicked(true);
				}
				else
				{
					return;
				}
				ZennoTecUtils.viewUser(comment.user, PermalinkActivity.this);
				break;

			default:
				break;
			}
		}
	}

	private class DoKeyListener implements View.OnKeyListener
	{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean flag = false;
			// Sends on release of Enter (action 1 is ACTION_UP) and consumes it; every other key
			// passes through, so typing works normally.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 1)
			{
				sendComment();
				flag = true;
			}
			else
			{
				flag = false;
			}
			return flag;
		}

	}

	/**
	 * Touching the keyboard overlay takes focus from the edit text and hides the keyboard;
	 * returning false lets the touch continue to other handlers.
	 */
	private class DoTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			removeEditTextFocus();
			return false;
		}

	}

}
