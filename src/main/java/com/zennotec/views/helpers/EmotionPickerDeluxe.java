/*
 * A popup emotion picker for a feed moment that adds to the base picker a list of who has seen the
 * moment, a comment button and, on the user's own moments, a delete button. show records the
 * moment, blanks the seen-it slots, sizes the comment button and applies the private padlock
 * before handing off to the base show. Once the entry animation ends, afterEmotionAnimation wires
 * the comment button and requests the seen-it list; a successful reply is rendered only if that
 * moment is still the visible one. Deleting goes from a confirmation dialog to a progress dialog,
 * then a queued XML request, and on an OK reply removes the moment from the adapter.
 */
package com.zennotec.views.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDefaultDialog;
import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.act.BaseActivity;
import com.zennotec.act.ZennoTecAdapter;
import com.zennotec.act.ZennotecACT;
import com.zennotec.act.PermalinkActivity;
import com.zennotec.model.Constants;
import com.zennotec.model.Emotion;
import com.zennotec.model.Moment;
import com.zennotec.model.User;
import com.zennotec.parse.GetSeenItsHandler;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.parse.pojo.DelPostMomentData;
import com.zennotec.parse.pojo.GetSeenItsData;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.animation.InOutAnimation;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.enjoysay.com.R;

public class EmotionPickerDeluxe extends EmotionPicker {

	private final static int xOffsetDp = 65324;
	private final static int yOffsetDp = 230;

	/**
	 * Comment button widths in dp; the narrower one leaves room for the delete button, which is
	 * shown only on the current user's own moments.
	 */
	private final static int commentBoxWithoutDeleteButtonDp = 202;
	private final static int commentBoxWithDeleteButtonDp = 175;

	private XmlProtocol col;

	/**
	 * Moment the picker was last shown for; seen-it callbacks compare against it so a late reply
	 * for an earlier moment is dropped.
	 */
	private Moment visibleMoment;

	private final ZennoTecAdapter adapter;

	private final TextView seenItText;
	private final View deleteButton, commentButton;

	private final View padlock;
	String tag = "EmotionPickerDeluxe";

	private DialogUtils dialogUtils;
	private ProgressDialog progressDialog;

	public EmotionPickerDeluxe(BaseActivity context, ZennoTecAdapter adapter) {
		super(context, R.drawable.emotion_picker_deluxe);
		this.adapter = adapter;
		// Child views are looked up inside emotionButtonsWrapper, inherited from EmotionPicker,
		// after super has run with the deluxe drawable.
		this.seenItText = (TextView) emotionButtonsWrapper.findViewById(R.id.emotion_seenit_text);
		this.commentButton = emotionButtonsWrapper.findViewById(R.id.emotion_comment_button);
		this.deleteButton = emotionButtonsWrapper.findViewById(R.id.emotion_delete_button);

		this.padlock = emotionButtonsWrapper.findViewById(R.id.emotion_padlock);
		dialogUtils = new DialogUtils(context);
	}

	/**
	 * Hides the picker and opens the permalink screen with request code 4, so the result comes
	 * back to the activity's onActivityResult.
	 */
	private class OpenPermalinkClickListener implements View.OnClickListener {

		private final Moment moment;

		OpenPermalinkClickListener(Moment moment) {

			this.moment = moment;
		}

		@Override
		public void onClick(View v) {
		
			hide();
			
			Log.e(tag, "\n\nmomentId = " + moment.id + " , ctp = " + moment.ctp + "======\n\n");
			Intent intent = PermalinkActivity.intentForMoment(activity, moment.id, true, moment.ctp);
			activity.startActivityForResult(intent, 4);
		}

	}

	private class ViewUserClickListener implements View.OnClickListener {

		final User user;

		ViewUserClickListener(final User user) {

			this.user = user;
		}

		@Override
		public void onClick(View v) {
			hide();

			// The shared clicked flag stops repeated taps from opening the user view more than
			// once while it is set.
			if (!ZennoTecUtils.isClicked()) {
				ZennoTecUtils.setClicked(true);
				ZennoTecUtils.viewUser(user, activity);
			}
		}

	}

	private ImageView getSeenItEmotion(int index) {
		return getSeenItImageView(index, "emotion_seenit_emo_");
	}

	// Looks up numbered view ids (prefix + index) by reflection; null once no such id exists.
	private ImageView getSeenItImageView(int index, String prefix) {
		ImageView res = null;
		try {
			// The id name is prefix plus index, e.g. prefix emotion_seenit_ and index 3 resolve
			// R.id.emotion_seenit_3.
			Field imgViewField = R.id.class.getField(prefix + index);
			int resourceId = imgViewField.getInt(R.id.class);
			res = (ImageView) emotionButtonsWrapper.findViewById(resourceId);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			res = null;
		}

		return res;
	}

	private ImageView getSeenItPhoto(int index) {
		return getSeenItImageView(index, "emotion_seenit_");
	}

	private void initDeleteButton(Moment moment) {
		// Only drops the previous listener; show installs the new one right after this call.
		deleteButton.setOnClickListener(null);
	}

	private void render(Moment moment, List<User> users) {

		// Private moments skip the seen-it list, but the adapter's emotion buttons are still
		// refreshed at the end.
		if (!moment.isPrivate) {
			Resources res = this.activity.getResources();

			int numSeen = moment.seenItsTotal;
			Log.e(tag, "联网获取的访问人数量: " + moment.seenItsTotal);
			// The total is passed twice: once to choose the plural form, once as the format
			// argument.
			String seenText = res.getQuantityString(R.plurals.emotion_picker_deluxe_seenit, moment.seenItsTotal,
					moment.seenItsTotal);
			this.seenItText.setText(seenText);

			// Keyed by uid so that seen-it users, which are separate objects, can be matched to
			// emotions; a later emotion from the same uid overwrites an earlier one.
			final Map<String, Integer> emotionForUserUid = new LinkedHashMap<String, Integer>();
			for (Emotion emotion : moment.emotions)
				emotionForUserUid.put(emotion.user.uid, emotion.emotion_type);

			final Map<User, Integer> emotionForUser = new LinkedHashMap<User, Integer>();
			final Map<User, Integer> noEmotionForUser = new LinkedHashMap<User, Integer>();
			// current user first, then users with an emotion, then the rest
			final Map<User, Integer> orderedUsers = new LinkedHashMap<User, Integer>();
			
			
			for (User user : users) {
				final String key = HSetting.getUserUid(activity);
				// The current user goes first only when currentEmotionType is above -1; otherwise
				// they are sorted like anyone else.
				if (key.equals(user.uid) && moment.currentEmotionType > -1) {
					orderedUsers.put(user, moment.currentEmotionType);
				} else if (emotionForUserUid.containsKey(user.uid)) {
					final Integer emotion_type = emotionForUserUid.get(user.uid);
					emotionForUser.put(user, emotion_type);
				} else {
					noEmotionForUser.put(user, null);
				}
			}
			// LinkedHashMap keeps insertion order, so the result looks like [me, A(emo), B(emo),
			// C, D].
			orderedUsers.putAll(emotionForUser);
			orderedUsers.putAll(noEmotionForUser);
			
			int count = 0;
			for (User user : orderedUsers.keySet()) {
				ImageView seenItPhoto = getSeenItPhoto(count);

				// Users beyond the number of slots are not shown.
				if (seenItPhoto == null)
					break;
				
				Integer emotion_type = orderedUsers.get(user);
				// A null value, from the no-emotion group, becomes -1, meaning no badge.
				emotion_type = emotion_type == null ? -1 : emotion_type;
				
				if (emotion_type > -1) {
					// Relies on an emotion_seenit_emo_N view existing for every emotion_seenit_N
					// slot.
					ImageView seenItEmotion = getSeenItEmotion(count);
					int emotionIcon = ViewHelper.getExtraSmallEmotionIcon(emotion_type);
					seenItEmotion.setImageResource(emotionIcon);					
				}
				
				Log.d(tag, user.toString());
				new AsyncPhotoTask(activity,user.ip,user.ns,seenItPhoto).onExcute();
				seenItPhoto.setOnClickListener(new ViewUserClickListener(user));

				count++;
			}

		}

		this.adapter.refreshAllVisibleEmotionButtons();
	}

	/**
	 * Blanks every avatar slot, its click listener and its badge, and restores the loading text,
	 * so data from a previously shown moment does not linger while the new request runs.
	 */
	private void reset() {

		int count = 0;
		while (true) {
			ImageView seenItPhoto = getSeenItPhoto(count);

			if (seenItPhoto == null)
				break;

			seenItPhoto.setImageResource(R.color.emotion_picker_deluxe_avatar_blank);
			seenItPhoto.setOnClickListener(null);

			ImageView seenItEmotion = getSeenItEmotion(count);
			seenItEmotion.setImageResource(0);

			count++;
		}

		this.seenItText.setText(this.activity.getString(R.string.emotion_picker_deluxe_loading));
	}

	@Override
	public int[] getPickerCoordinates(View view) {

		int[] coords = ViewUtils.getViewLocation(view, activity);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		coords[0] = coords[0] + ViewUtils.dipToPx(activity, -212.0F);
		// Example at density 2: a button at (400, 900) with height 60 gives (400 - 424, 900 - 52 +
		// 30) = (-24, 878), centring the picker vertically on the button.
		coords[1] = coords[1] + ViewUtils.dipToPx(activity, -26.0F) + layoutParams.height / 2;

		return coords;
	}

	/**
	 * In: fade 0 to 1 while sliding up from 30 px below. Out: fade 1 to 0 while sliding 30 px
	 * down. The four-float TranslateAnimation constructor uses absolute pixels.
	 */
	public class FeedEmotionButtonsAnimation extends InOutAnimation {

		public FeedEmotionButtonsAnimation(int type, long startOffset) {
			super(type, startOffset, new View[0]);
		}

		@Override
		protected void addInAnimation(View[] toAnimate) {

			int distance = 30;

			AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
			addAnimation(alphaAnim);

			TranslateAnimation transAnim = new TranslateAnimation(0, 0, distance, 0);
			addAnimation(transAnim);

		}

		@Override
		protected void addOutAnimation(View[] toAnimate) {

			int distance = 30;

			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			addAnimation(alphaAnim);

			TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, distance);
			addAnimation(transAnim);

		}

	}

	@Override
	public Animation getAnimationIn() {
		return new FeedEmotionButtonsAnimation(0, 0);
	}

	@Override
	public Animation getAnimationOut() {
		// Types 0 and 1 are used for the entry and exit animations; the exit one is given a start
		// offset of 300.
		return new FeedEmotionButtonsAnimation(1, 300);
	}

	@Override
	public void afterEmotionAnimation() {
		// Runs after the entry animation, so the seen-it request starts only once the picker is on
		// screen, using the moment stored by show.
		commentButton.setOnClickListener(new OpenPermalinkClickListener(visibleMoment));
		getSeenIts(visibleMoment);
	}

	@Override
	public void onEmotionSubmitSuccess() {

		adapter.refreshMoment(visibleMoment.id);
	}

	@Override
	public void onEmotionClick(int emotionType) {

		adapter.onEmotionPickerHide();
	}

	@Override
	public void onHide() {
		adapter.onEmotionPickerHide();
	}

	@Override
	public void onMomentDeleted() {
		// Requires the hosting activity to be a ZennotecACT, or the cast throws.
		this.hide();
		((ZennotecACT) this.activity).refreshFeed(false, false);
	}

	@Override
	public void show(final Moment moment, final View emotionButton) {
		visibleMoment = moment;

		// Clearing first keeps the previous moment's avatars from showing while the new list
		// loads.
		reset();

		 final ViewGroup.LayoutParams layoutParams = commentButton.getLayoutParams();
		if (moment.user.uid.equals(HSetting.getUserUid(activity))) {
			
			initDeleteButton(moment);
			deleteButton.setVisibility(View.VISIBLE);
			layoutParams.width = ViewUtils.dipToPx(this.activity.getApplicationContext(),
					commentBoxWithDeleteButtonDp);
			
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// The confirmation dialog is built from the activity before the picker hides,
					// so it outlives the picker.
					initDialog(moment);
					hide();
				}
			});
		} else {
			
			deleteButton.setVisibility(View.GONE);
			layoutParams.width = ViewUtils.dipToPx(this.activity.getApplicationContext(),
					commentBoxWithoutDeleteButtonDp);
		}
		commentButton.setLayoutParams(layoutParams);
		
		if (moment.isPrivate) {
			// Replaces the loading text set by reset; render leaves it alone because it skips
			// private moments.
			this.seenItText.setText(this.activity.getString(R.string.emotion_picker_deluxe_private));
			this.padlock.setVisibility(View.VISIBLE);

		} else {
			this.padlock.setVisibility(View.GONE);
		}

		// Called last so visibility and sizes are already set when the base picker displays.
		super.show(moment, emotionButton);
	}

	private void getSeenIts(final Moment m) {
		Log.e(tag, "获取访问人");
		HDefaultDialog hdialog = new HDefaultDialog() {
			@Override
			public void hit() {
				Log.e(tag, "获取访问人 成功");
				
				DataCreator dc = ((MyApplication) activity.getApplication()).dataCreator;
				GetSeenItsData data = dc.getSeenItsData();

				// The reply is read from the application's shared DataCreator; it is ignored if
				// the picker has moved to another moment.
				if (m.id.equals(visibleMoment.id)) {
					// Stored on the moment because render reads the total from there.
					m.seenItsTotal = data.seenItTotal;
					render(m, data.users);
				}
			}

			@Override
			public void error() {
				Log.e(tag, "获取访问人 失败");
			}
		};

		XMLRequestBodyers.GetSeenItsXML body = new XMLRequestBodyers.GetSeenItsXML(activity, HSetting.getUserUid(activity));
		body.w = m.id;
		body.ctp = m.ctp;

		ReadySkip api = new ReadySkip(hdialog, body, col, activity);
	
		api.getSeenIts(ReadySkip.url, new GetSeenItsHandler(this.activity));
	}

	/**
	 * Both callbacks close the progress dialog opened in initDialog. Only an srsh_s3 of exactly OK
	 * removes the moment and shows the success toast; any other value leaves the list unchanged
	 * and shows nothing.
	 */
	public void delPostMoment(final Moment moment) {
		XMLRequestBodyers.DelPostMomentXML body = new XMLRequestBodyers.DelPostMomentXML(this.activity);
		body.setW(moment.id);
		body.setCtp(moment.ctp);
		HDialog hdialog = new HDialog() {

			@Override
			public void show() {

			}

			@Override
			public void hit() {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				DataCreator dc = ((MyApplication) activity.getApplication()).dataCreator;
				DelPostMomentData data;
				// A parse failure is only logged; the progress dialog has already been dismissed.
				try {
					data = dc.getDelPostMomentData();
				} catch (Exception e) {

					e.printStackTrace();
					return;
				}

				if (Tools.stringEquals(data.srsh_s3, "OK")) {

					adapter.deleteMoment(moment.id);
					Toast.makeText(activity, R.string.success_moment_deleted, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(activity, R.string.failure_moment_deleted, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void setPercent(int percent) {

			}
		};

		final XmlProtocol protocol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_DELPOSTMOMENT, this.activity),
				"http://api.appservice.example/api/real/hom", body.toXml().getBytes(), hdialog, this.activity);

		MyApplication application = (MyApplication) this.activity.getApplication();
		// The request is queued on the application as a TASKTYPE_GET task rather than run here.
		application.addTask(protocol.asTask(), Constants.TASKTYPE_GET);
	}

	private void initDialog(final Moment moment) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The neutral button confirms; the negative button's listener is empty, since AlertDialog
		// dismisses itself on any button.
		builder.setTitle(R.string.emotion_picker_deluxe_delete_title)
				.setMessage(R.string.emotion_picker_deluxe_delete_message).setNeutralButton(
						R.string.emotion_picker_deluxe_delete_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// showProgress receives the previous dialog and returns the one
								// stored in the field for hit and error to dismiss.
								progressDialog = dialogUtils.showProgress(progressDialog, R.string.on_delete, false);
								delPostMoment(moment);
							}
						}).setNegativeButton(R.string.emotion_picker_deluxe_delete_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
