/*
 * Shows a scrolling feed as an ArrayAdapter whose items are RowModel objects that each build their
 * own row view, with an optional cover row at index 0 followed by one row per Moment. Server
 * responses come in through appendResult and prependResult: each installs or updates the cover
 * first, then adds or merges moments, keeping momentIdsToFeedRows in step with the adapter list,
 * and finally drops deleted ids. Moment rows lay out by moment.type and attach click handlers that
 * open place, person, permalink, photo, video or artist screens. They share
 * openEmotionPickerMomentId and isLoading with the cover and the emotion buttons. onStop turns the
 * current rows back into a Response and empties the adapter, while subclasses supply the ListView,
 * the clock, the refresh action and the emotion picker.
 */
package com.zennotec.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.dialogs.ListDialog;
import com.zennotec.image.BitmapCache;
import com.zennotec.model.AmbientMessage;
import com.zennotec.model.Comment;
import com.zennotec.model.Cover;
import com.zennotec.model.Moment;
import com.zennotec.model.Response;
import com.zennotec.model.User;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.task.AsyncBigPictureTask;
import com.zennotec.task.AsyncCoverPicTask;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.CameraController;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.TimeUtil;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.helpers.CommentsRenderer;
import com.zennotec.views.helpers.EmotionButtonBehavior;
import com.zennotec.views.helpers.MusicViewHelper;
import com.zennotec.views.helpers.OverlayPlayer;
import com.zennotec.views.helpers.ViewHelper;
import com.zennotec.views.holders.CoverViewHolder;
import com.zennotec.views.holders.FeedViewHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

import www.enjoysay.com.R;

/**
 * Abstract base for the feed screens; the constructor casts the context to both Activity and
 * BaseLiaisonActivity, so any other context type fails with a ClassCastException.
 */
public abstract class ZennoTecAdapter extends ArrayAdapter {

	private final String tag = ZennoTecAdapter.class.getSimpleName();

	private Activity activity;
	private final CameraController cameraController;
	private final OverlayPlayer overlayPlayer;
	/**
	 * Moment id to row model for every feed row currently in the adapter; the add and insert
	 * helpers put into it, deleteMoment removes from it and onStop clears it, so containsMomentId
	 * reflects what the list holds.
	 */
	private final LinkedHashMap momentIdsToFeedRows;
	private int feedType;
	private DataCreator dataCreator;
	/**
	 * Id of the moment whose emotion picker is open, or null; FeedEmotionPickerButton.render
	 * compares each row's id with it to decide pressed or released.
	 */
	private String openEmotionPickerMomentId;
	private boolean busyFetching;
	/**
	 * Set by setLoadingState and read when drawing the cover refresh button, which spins while
	 * this is true.
	 */
	private boolean isLoading;
	private final CommentsRenderer commentsRenderer;

	public ZennoTecAdapter(Context context, int type, OverlayPlayer op,
			DataCreator dc) {
		// Resource id -1 is passed because getView is overridden and rows are inflated by the row
		// models, so ArrayAdapter's own inflation is never used.
		super(context, -1);
		this.activity = (Activity) context;
		this.cameraController = new CameraController(activity);
		this.overlayPlayer = op;
		this.momentIdsToFeedRows = new LinkedHashMap();
		commentsRenderer = new CommentsRenderer((BaseLiaisonActivity) context);
		this.feedType = type;
		this.dataCreator = dc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item is a RowModel; the ListView only hands back a convertView of the same view
		// type, so render can trust the holder found in its tag.
		RowModel model = (RowModel) getItem(position);
		return model.render(position, convertView);
	}

	@Override
	public int getViewTypeCount() {
		return ViewHelper.getItemViewTypeCount();
	}

	/**
	 * Cover rows and other non-feed rows give ViewHelper a null moment, while feed rows give their
	 * moment; this keeps recycled views per moment type, which MomentRowModel.render depends on
	 * because it inflates the type-specific body only for a fresh view.
	 */
	@Override
	public int getItemViewType(int position) {
		RowModel model = (RowModel) getItem(position);

		Moment moment = null;
		if (model instanceof FeedRowModel) {
			moment = ((FeedRowModel) model).getMoment();
		}

		if (moment != null) {
			Log.e(tag, "-----------------------------  position = " + position
					+ " , type = " + moment.type);
		}

		return ViewHelper.getItemViewType(moment);
	}

	/**
	 * This only runs inside ZennotecACT and only when the response carries a cover. If the adapter
	 * already has rows, item 0 is assumed to be a CoverRowModel and is updated in place. Otherwise
	 * a cover row matching feedType is created first: FRIEND and SELF get a friend cover, MIXED
	 * gets the dashboard cover.
	 */
	private void setCover(Response response) {
		Log.i("tmp", "设置 封面");
		if (activity != null && activity instanceof ZennotecACT) {
			if (response != null && response.cover != null) {
				if (getCount() != 0) {
					((CoverRowModel) getItem(0)).update(response);
				} else {
					CoverRowModel model = null;
					Log.d(tag, "feedType:" + feedType);
					switch (feedType) {
					case ZennotecACT.FeedType.FRIEND:
					case ZennotecACT.FeedType.SELF:
						model = new FriendCoverRowModel(response.cover);
						break;
					case ZennotecACT.FeedType.MIXED:
						model = new DashboardCoverRowModel(response.cover,
								getFriendRequests(response));
						break;
					default:
						// do nothing
						break;
					}

					// The new row is added before update so that update's notifyDataSetChanged
					// redraws a list that already contains the cover.
					add(model);

					((CoverRowModel) getItem(0)).update(response);
				}
			}
		}
	}

	/**
	 * Runs setCover first so the cover sits at index 0 before any moment is appended. Ids already
	 * present are skipped rather than merged, and deletions run last, so a moment that is both
	 * listed and deleted in one response ends up removed.
	 */
	public void appendResult(Response response) {
		Log.i("tmp", " appendResult ");
		setCover(response);

		if (response.moments != null) {
			Log.e("out", " appendResult --> 数量:" + response.moments.size());
			for (Moment moment : response.moments) {
				if (!containsMomentId(moment.id)) {
					if (feedType == ZennotecACT.FeedType.MIXED) {
						addMixedFeedMomentToEndOfFeed(moment);
					} else {
						addMomentToEndOfFeed(moment);
					}
				}
			}
		}

		if (response.deleted_moments != null) {
			deleteMoments(response.deleted_moments);
		}
	}

	/**
	 * Moments are inserted one by one at index 1, just under the cover, so the list is reversed
	 * first to keep the response order: for [A, B, C] it becomes [C, B, A], and inserting C, then
	 * B, then A at index 1 leaves cover, A, B, C. Collections.reverse reorders response.moments in
	 * place. Ids already shown are merged through updateMoment and keep their position.
	 */
	public void prependResult(Response response) {
		Log.i("tmp", " prependResult ");
		setCover(response);
		if (response.moments != null) {
			Collections.reverse(response.moments);
			for (Moment moment : response.moments) {
				if (containsMomentId(moment.id)) {
					updateMoment(moment);
				} else {
					if (feedType == ZennotecACT.FeedType.MIXED) {
						addMixedFeedMomentToTopOfFeed(moment);
					} else {
						addMomentToTopOfFeed(moment);
					}
				}
			}
		}
		if (response.deleted_moments != null) {
			deleteMoments(response.deleted_moments);
		}
	}

	/**
	 * 混合好友以及人物Feed
	 * 
	 * @param moment
	 */
	private void addMixedFeedMomentToEndOfFeed(Moment moment) {
		// Same as the plain path, but wraps the moment in MixedFeedRowModel so the row also shows
		// the author's avatar.
		MixedFeedRowModel mixedFeed = new MixedFeedRowModel(moment);
		addMomentToEndOfFeed(mixedFeed);
	}

	private void addMixedFeedMomentToTopOfFeed(Moment moment) {
		MixedFeedRowModel mixedFeed = new MixedFeedRowModel(moment);
		addMomentToTopOfFeed(mixedFeed);
	}

	/**
	 * Registers the id before inserting at the end, so containsMomentId already sees it for the
	 * next moment in the same response.
	 */
	private void addMomentToEndOfFeed(MomentRowModel mixedFeed) {
		momentIdsToFeedRows.put(mixedFeed.getMoment().id, mixedFeed);
		insert(mixedFeed, getCount());
	}

	/**
	 * 一般Feed
	 * 
	 * @param moment
	 */
	private void addMomentToEndOfFeed(Moment moment) {
		MomentRowModel model = new MomentRowModel(moment);
		addMomentToEndOfFeed(model);
	}

	/**
	 * Inserting at index 1 assumes a row already exists at index 0, normally the cover; on an
	 * empty adapter this position is out of bounds.
	 */
	private void addMomentToTopOfFeed(MomentRowModel model) {
		momentIdsToFeedRows.put(model.getMoment().id, model);
		insert(model, 1);
	}

	private void addMomentToTopOfFeed(Moment moment) {
		MomentRowModel model = new MomentRowModel(moment);
		addMomentToTopOfFeed(model);
	}

	/**
	 * feed流中发生的变化更新
	 * 
	 * @param moment
	 */
	public void updateMoment(Moment moment) {

		// Copies the incoming moment into the Moment object the row already holds, so the row
		// model keeps its identity and shows the new data on its next render; ids not in the feed
		// are ignored.
		if (containsMomentId(moment.id)) {

			Log.i(tag, "差量更新的ID：" + moment.id + " , 新的评论数: "
					+ moment.comments.size());

			Moment originalMoment = ((FeedRowModel) momentIdsToFeedRows
					.get(moment.id)).getMoment();
			originalMoment.copyFrom(moment);

		}
	}

	/**
	 * 更新已有动态的评论、表情和用户
	 * 
	 * @param listMoment
	 */
	public void updateMoments(List<Moment> listMoment) {
		// Overwrites only comments, currentEmotionType, emotions, seenItsTotal and user on
		// matching moments, leaving every other field as it was; unknown ids are skipped, and one
		// notifyDataSetChanged at the end redraws the list.
		for (Moment moment : listMoment) {

			if (containsMomentId(moment.id)) {

				Log.i(tag, "差量更新的ID：" + moment.id + " , 新的评论数: "
						+ moment.comments.size());

				Moment originalMoment = ((FeedRowModel) momentIdsToFeedRows
						.get(moment.id)).getMoment();
				originalMoment.comments = moment.comments;
				originalMoment.currentEmotionType = moment.currentEmotionType;
				originalMoment.emotions = moment.emotions;
				originalMoment.seenItsTotal = moment.seenItsTotal;
				originalMoment.user = moment.user;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * feed流中发生的变化更新
	 * 
	 * @param response
	 */
	public void updateMoments(Response response) {
		// Same field-by-field merge as the List overload, applied to response.moments with extra
		// logging of each new comment body.
		List<Moment> listMoment = response.moments;

		for (Moment moment : listMoment) {

			if (containsMomentId(moment.id)) {
				Log.i(tag, "差量更新的ID：" + moment.id + " , 新的评论数: "
						+ moment.comments.size());

				for (Comment comment : moment.comments) {
					Log.i(tag, "新的评论内容：" + comment.body);
				}

				Moment originalMoment = ((FeedRowModel) momentIdsToFeedRows
						.get(moment.id)).getMoment();
				originalMoment.comments = moment.comments;
				originalMoment.currentEmotionType = moment.currentEmotionType;
				originalMoment.emotions = moment.emotions;
				originalMoment.seenItsTotal = moment.seenItsTotal;
				originalMoment.user = moment.user;
			}
		}

		notifyDataSetChanged();
	}

	public boolean containsMomentId(String id) {
		return momentIdsToFeedRows.containsKey(id);
	}

	/**
	 * Callers are expected to pass a known id, as deleteMoments does after checking
	 * containsMomentId; the map entry goes first, then the row leaves the adapter.
	 */
	public void deleteMoment(String id) {
		FeedRowModel row = (FeedRowModel) momentIdsToFeedRows.get(id);
		momentIdsToFeedRows.remove(id);
		remove(row);
	}

	/**
	 * Each element is cast to String; ids not present in the feed are skipped.
	 */
	public void deleteMoments(List list) {
		Iterator iterator = list.iterator();
		Log.e("delete", "delete_size = " + list.size());
		while (iterator.hasNext()) {
			String id = (String) iterator.next();
			if (containsMomentId(id)) {
				Log.e("delete", "delete_id = " + id);
				deleteMoment(id);
			}
		}
	}

	private AmbientMessage getFriendRequests(Response response) {
		return response.friendRequest;
	}

	/**
	 * Walks adapter positions from the first to the last visible one, also bounded by getCount so
	 * visible positions beyond the adapter's items are never read. Each visible feed row gets a
	 * new FeedEmotionPickerButton over its current child view and is re-rendered, so the pressed
	 * state follows openEmotionPickerMomentId without rebuilding the list.
	 */
	public void refreshAllVisibleEmotionButtons() {
		Log.e("ZennoTecAdapter", " refreshAllVisibleEmotionButtons ");
		ListView lv = getListView();
		if (lv != null) {
			int start = lv.getFirstVisiblePosition();
			int end = lv.getLastVisiblePosition();
			int last = this.getCount();
			for (int i = start; i <= end && i < last; i++) {
				if (getItem(i) instanceof FeedRowModel) {
					FeedEmotionPickerButton b = getEmotionPickerButton(i);
					if (b != null) {
						b.render();
					}
				}
			}
		}
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position: with
	 * the first visible at 5, position 7 maps to child 2. Returns null when there is no list or no
	 * child at that index.
	 */
	private FeedEmotionPickerButton getEmotionPickerButton(int position) {
		Moment moment = ((FeedRowModel) getItem(position)).getMoment();

		ListView lv = getListView();
		View v = null;

		if (lv != null) {
			int pos = lv.getFirstVisiblePosition();
			pos = position - pos;
			v = lv.getChildAt(pos);
		}

		FeedEmotionPickerButton b = null;

		if (v != null) {
			View x = v.findViewById(R.id.comment_button);
			b = new FeedEmotionPickerButton(moment, x);
		}

		return b;
	}

	/**
	 * Clearing the id before the refresh makes every visible button render as released.
	 */
	public void onEmotionPickerHide() {
		Log.e("ZennoTecAdapter", "onEmotionPickerHide");
		openEmotionPickerMomentId = null;
		refreshAllVisibleEmotionButtons();
	}

	/**
	 * Called from DashboardCoverRowModel.render on every cover render.
	 */
	abstract void updateClock();

	/**
	 * Invoked by the refresh button on the dashboard cover.
	 */
	abstract void onClickRefreshButton();

	/**
	 * Invoked by a row's comment button after it has marked itself as the open picker; iconView is
	 * that row's comment_button_icon.
	 */
	abstract void toggleEmotionPicker(Moment moment, View iconView);

	/**
	 * Used to find on-screen child views; it may return null, which the callers check.
	 */
	abstract ListView getListView();

	public void refreshMoment(String momentId) {
	}

	/**
	 * Stores the flag, then restarts or stops the spin directly on the visible cover refresh
	 * button, without a data-set change; only a DashboardCoverRowModel at index 0 is touched.
	 */
	public void setLoadingState(boolean flag) {

		Log.e(tag, "setLoadingState isLoading = flag = " + flag);

		isLoading = flag;

		if (getCount() > 0
				&& (getItem(0) instanceof DashboardCoverRowModel)) {

			DashboardCoverRowModel headerModel = (DashboardCoverRowModel) getItem(0);
			headerModel.animateCoverRefreshButton();
		}
	}

	/**
	 * Walks every row once. A cover row supplies response.cover, and a dashboard cover also sets
	 * an empty users map and its pending friend request; feed rows add their Moment objects in
	 * list order. An empty adapter yields a Response with an empty moments list and no cover. The
	 * map and the adapter are then cleared, so the returned Response holds the only remaining
	 * references to the rows' data.
	 */
	public Response onStop() {

		Log.e(tag, " adapter.onStop ");

		Response response = new Response();

		response.moments = new ArrayList();

		int type = 0;

		int length = getCount();

		while (type != length) {
			if (getItem(type) instanceof CoverRowModel) {
				CoverRowModel model = (CoverRowModel) getItem(type);
				response.cover = model.cover;

				if (model instanceof FriendCoverRowModel) {
					Log.e("tmp", " onStop  ---> " + "  regtime = "
							+ (response.cover.regtime) + " , totalMoments = "
							+ (response.cover.totalMoments));
				}

				if (model instanceof DashboardCoverRowModel) {
					response.users = new LinkedHashMap<>();
					AmbientMessage am = ((DashboardCoverRowModel) model).friendRequest;
					if (am != null) {
						response.friendRequest = am;
					}
				}
			} else if (getItem(type) instanceof FeedRowModel) {
				Moment m = ((FeedRowModel) getItem(type)).getMoment();
				response.moments.add(m);
			}

			type++;

			if (type >= length) {
				break;
			}
		}
		momentIdsToFeedRows.clear();
		clear();
		notifyDataSetChanged();
		return response;
	}

	public void reset() {
	}

	/**
	 * Stores the inverse, so passing true clears hasFriendRequestAnimated and lets the next cover
	 * render play the slide-in again, while false suppresses it.
	 */
	public void setPerformFriendRequestAnimationIn(boolean enter) {
		if (getCount() > 0
				&& (getItem(0) instanceof DashboardCoverRowModel)) {
			DashboardCoverRowModel model = (DashboardCoverRowModel) getItem(0);
			model.hasFriendRequestAnimated = !enter;
		}
	}

	/**
	 * The flag is consumed by the next cover render, and only while a request is shown and has
	 * already slid in.
	 */
	public void setPerformFriendRequestAnimationOut(boolean out) {
		if (getCount() > 0
				&& (getItem(0) instanceof DashboardCoverRowModel)) {
			DashboardCoverRowModel model = (DashboardCoverRowModel) getItem(0);
			model.performFriendRequestAnimationOut = out;
		}
	}

	public boolean fetchingContent() {
		return busyFetching;
	}

	/**
	 * A row that builds its own view: render gets the adapter position and the view to recycle
	 * (possibly null) and must return the row's view.
	 */
	public interface RowModel {
		public View render(int i, View view);
	}

	/**
	 * Rows backed by a Moment; only these are merged by id, saved by onStop and refreshed by
	 * refreshAllVisibleEmotionButtons.
	 */
	public interface FeedRowModel extends RowModel {
		public Moment getMoment();
	}

	// ===================== BEGIN MODELS
	// ==================================================================

	/** 封面的父类 **/
	public abstract class CoverRowModel implements RowModel {
		/**
		 * Layout inflated for a fresh cover view; coverImageId is handed to CoverViewHolder to
		 * find the image inside it.
		 */
		private int coverRowLayout;
		private int coverImageId;
		private boolean useHighResCoverPhoto;
		protected Moment moment;
		protected Cover cover;

		/**
		 * Subclasses size the cover image's parent; carve is the height of the bottom_gray strip,
		 * which they add to the image height.
		 */
		protected abstract void setDimensions(LayoutParams lp, int carve);

		/**
		 * Reuses the holder stored in the view's tag when recycling; otherwise inflates and tags a
		 * new one, so later casts of getTag to CoverViewHolder hold.
		 */
		public View render(int position, View convertView) {
			View v;
			CoverViewHolder holder;

			if (convertView != null) {
				v = convertView;
				holder = (CoverViewHolder) v.getTag();
			} else {
				LayoutInflater inflater = activity.getLayoutInflater();
				v = inflater.inflate(coverRowLayout, null);
				holder = new CoverViewHolder(this, v, coverImageId);
				v.setTag(holder);
			}
			LayoutParams lp = ((View) holder.image.getParent())
					.getLayoutParams();
			int carve = 0;
			View bottomGray = v.findViewById(R.id.bottom_gray);
			if (bottomGray != null) {
				carve = bottomGray.getLayoutParams().height;
			}

			setDimensions(lp, carve);

			// Outside FRIEND and NONFRIEND feeds, tapping the image opens the take-or-choose-photo
			// prompt with the cover title; subclasses may replace this listener after calling
			// super.
			if (cover != null && feedType != ZennotecACT.FeedType.FRIEND
					&& feedType != ZennotecACT.FeedType.NONFRIEND) {

				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						cameraController.promptToTakeOrChoosePhoto(activity,
								1,
								8, activity.getString(R.string.set_cov));
					}
				});
			}
			return v;
		}

		public CoverRowModel(Cover initCover, int coverRow, int coverImage) {
			cover = initCover;
			coverRowLayout = coverRow;
			coverImageId = coverImage;
			useHighResCoverPhoto = ViewUtils.supportsHighRes(activity);
		}

		/**
		 * Keeps the current cover when the response carries none; otherwise swaps it and redraws
		 * the list.
		 */
		public void update(Response response) {
			if (response.cover != null) {

				cover = response.cover;

				notifyDataSetChanged();
			}
		}
	}

	/** 人物 的封面Model **/
	public class FriendCoverRowModel extends CoverRowModel {
		public FriendCoverRowModel(Cover cover) {
			super(cover, R.layout.friend_cover_row, R.id.cover_image);
		}

		/**
		 * 注册至今的时长
		 */
		public String getUserAge(User user) {
			// Parses the account creation time and describes how long ago it was, measured against
			// the current time.
			DateTime created_at = TimeUtil.parse(user.created_at);
			String userAge = TimeUtil.getGeneralAge(activity, created_at,
					new DateTime());
			return userAge;
		}

		@Override
		protected void setDimensions(LayoutParams lp, int carve) {
			try {

				// A square image plus the strip: a display width of 1080 with a 20 px carve gives
				// 1080 x 1100. Any exception is swallowed and leaves the layout params as they
				// were.
				lp.width = ViewUtils.getDisplayWidth(activity);
				lp.height = lp.width + carve;
			} catch (Exception e) {
			}
		}

		/**
		 * Builds the base cover, then fills the friend header: avatar, name, moment count and
		 * registration text, plus click handlers.
		 */
		public View render(int position, View convertView) {
			View v = super.render(position, convertView);
			CoverViewHolder coverholder = (CoverViewHolder) v.getTag();

			if (cover != null) {

				if (cover.user != null) {
					new AsyncPhotoTask(activity, cover.user.ip, cover.user.ns,
							coverholder.friend.userPhoto).onExcute();// 加载头像
				}

				// 点击用户头像
				coverholder.friend.userPhoto
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Log.d(tag, "set photo");
								if (activity instanceof ZennotecACT) {
									String uid2 = ((ZennotecACT) activity)
											.getFeedUserId();
									String uid = HSetting
											.getUserUid(activity);
									if (!Tools.stringEquals(uid2, uid)) {
										Intent i = PhotoActivity.intentFor(
												activity,
												cover.user.ip,
												cover.user.ns);
										activity.startActivity(i);
										return;
									}
								}
								cameraController
										.promptToTakeOrChoosePhoto(
												activity,
												0,
												8, activity
														.getString(R.string.set_pic));
							}
						});
				int covHeight = ((View) coverholder.image.getParent())
						.getLayoutParams().width;

				new AsyncCoverPicTask(activity, cover.ip, cover.ns,
						coverholder.image).onExcute(
						ViewUtils.getDisplayWidth(activity),
						ViewUtils.getDisplayHeight(activity), covHeight);

				// 点击封面
				coverholder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(tag, "set cover");
						if (activity instanceof ZennotecACT) {
							String uid2 = ((ZennotecACT) activity).getFeedUserId();
							String uid = HSetting.getUserUid(activity);
							if (!Tools.stringEquals(uid2, uid)) {
								return;
							}
						}

						cameraController.promptToTakeOrChoosePhoto(activity,
								1,
								8, activity.getString(R.string.set_cov));
					}
				});
				coverholder.friend.userName.setText(cover.user.fullName());

				Resources r = activity.getResources();
				NumberFormat numberFormat = NumberFormat.getIntegerInstance();
				// The plural form is chosen from totalMoments, and the number is formatted with
				// the locale's grouping, e.g. 1234 becomes "1,234" in an English locale.
				String moments = r.getQuantityString(
						R.plurals.user_stats_moments, cover.totalMoments,
						numberFormat.format(cover.totalMoments));

				String regtime = cover.regtime;
				String delimiter = activity
						.getString(R.string.user_stats_delimiter);

				// Stats line is the registration text, the delimiter string, then the moment
				// count.
				String user_stats = regtime + delimiter + moments;

				Log.e("ZennoTecAdapter", "user_stats = " + user_stats);

				coverholder.friend.userStats.setText(user_stats);

			}

			return v;
		}

		@Override
		public void update(Response response) {

			super.update(response);

			Log.i("tmp", "  update 更新 封 面  " + "  regtime = "
					+ (cover.regtime) + " , totalMoments = "
					+ (cover.totalMoments));
		}

	}

	/** Feed 顶部封面的 Model **/
	public class DashboardCoverRowModel extends CoverRowModel {

		/**
		 * Pending friend request shown in the popup; update replaces it only when a response
		 * carries one, and tapping the popup clears it.
		 */
		public AmbientMessage friendRequest;
		/**
		 * True once the slide-in has played for the current request, so re-renders don't replay
		 * it.
		 */
		private boolean hasFriendRequestAnimated;
		/**
		 * Asks the next render to slide the popup out; it is reset once that animation starts.
		 */
		private boolean performFriendRequestAnimationOut;

		public DashboardCoverRowModel(Cover cover, AmbientMessage request) {
			super(cover, R.layout.mixed_feed_cover_row, R.id.cover_image);
			friendRequest = request;
			Log.d(tag, "DashboardCoverRowModel cover.user:" + cover.user);
		}

		protected void setDimensions(LayoutParams lp, int carve) {
			try {
				lp.width = ViewUtils.getDisplayWidth(activity);

				// Half the display width plus the strip, using integer division: width 1080 and
				// carve 20 give a height of 560.
				lp.height = lp.width / 2 + carve;

				Log.e("out", "cover_h = " + lp.height);
			} catch (Exception e) {
			}
		}

		/**
		 * 封面
		 */
		public View render(int position, View convertView) {
			View v = super.render(position, convertView);
			CoverViewHolder holder = (CoverViewHolder) v.getTag();

			if (cover != null) {
				// The dashboard cover always shows the logged-in user: the uid and username are
				// overwritten from stored settings, so the avatar tap opens one's own profile.
				if (cover.user == null) {
					cover.user = new User();
				}
				cover.user.uid = HSetting.getUserUid(activity);
				cover.user.username = HSetting.getUserName(activity);

				Log.d(tag, "cover:" + cover);

				if (cover.user != null) {
					new AsyncPhotoTask(activity, cover.user.ip, cover.user.ns,
							holder.dashboard.userPhoto).onExcute();// 加载头像
				}

				int covHeight = ((View) holder.image.getParent())
						.getLayoutParams().height;

				new AsyncCoverPicTask(activity, cover.ip, cover.ns, holder.image)
						.onExcute(ViewUtils.getDisplayWidth(activity),
								ViewUtils.getDisplayWidth(activity), covHeight);

				// Unlike the friend cover, a tap here opens the cover prompt without an ownership
				// check.
				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(tag, "set cover from homeself");

						cameraController.promptToTakeOrChoosePhoto(activity,
								1,
								8, activity.getString(R.string.set_cov));
					}
				});

				// 点击个人头像 跳转到详细页面
				holder.dashboard.userPhoto
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Log.e("ZennotecAdapter",
										"------点击头像6-------");
								// The shared clicked flag is set before navigating, so further
								// taps are ignored while it stays set.
								if (!ZennoTecUtils.isClicked()) {
									ZennoTecUtils.setClicked(true);
									Hutils.updateStatistics(activity,"round_head");
									ZennoTecUtils.viewUser(cover.user, activity);
								}
							}
						});

			}
			// Runs on every cover render so the subclass can update its clock display.
			updateClock();

			// Opens the friends list with argument 2 and drops the request, so the popup is hidden
			// on the next render.
			holder.dashboard.requestPopUp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (activity instanceof ZennotecACT) {// 跳转到朋友界面
						Hutils.updateStatistics(activity,"frd_notice");
						((ZennotecACT) activity).jumpFriendsListACT(2);
						friendRequest = null;
					}
				}
			});

			// First render with a request: the popup is shown and slides in, and
			// hasFriendRequestAnimated becomes true. A later render with
			// performFriendRequestAnimationOut set plays the slide-out instead, resets both flags
			// and hides the popup when it finishes. If the out flag is already set on the first
			// render, the slide-out starts right after the slide-in and replaces it.
			if (friendRequest != null) {// 有好友请求
				Log.i("DashboardCoverRowModel", "呈现好友请求");

				friendRequest.getPhotoUrl();

				new AsyncPhotoTask(activity, friendRequest.ip,
						friendRequest.ns, holder.dashboard.requestPhoto)
						.onExcute();// 加载头像
				String request = friendRequest.z;

				holder.dashboard.requestText.setText(request);

				holder.dashboard.requestPopUp.setVisibility(View.VISIBLE);
				if (!hasFriendRequestAnimated) {
					hasFriendRequestAnimated = true;
					Animation a = AnimationUtils.loadAnimation(activity,
							R.anim.cover_requests_in);
					holder.dashboard.requestPopUp.startAnimation(a);
				}

				Log.i("DashboardCoverRowModel", "hasFriendRequestAnimated = "
						+ hasFriendRequestAnimated
						+ " , performFriendRequestAnimationOut = "
						+ performFriendRequestAnimationOut);

				if (hasFriendRequestAnimated && performFriendRequestAnimationOut) {
					performFriendRequestAnimationOut = false;
					hasFriendRequestAnimated = false;
					Animation a = AnimationUtils.loadAnimation(activity,
							R.anim.cover_requests_out);
					// fillAfter keeps the popup at its final frame until the listener sets it to
					// GONE.
					a.setFillAfter(true);
					a.setAnimationListener(new HideRequestPopUpListener(holder));
					holder.dashboard.requestPopUp.startAnimation(a);
				}
			}

			else {
				// INVISIBLE keeps the popup's space in the layout, whereas the slide-out listener
				// uses GONE.
				holder.dashboard.requestPopUp.setVisibility(View.INVISIBLE);
			}

			// Reapplied on every render because a recycled cover view may still carry the previous
			// spin state.
			animateCoverRefreshButton(holder.dashboard.refreshButton);

			holder.dashboard.refreshButton
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							onClickRefreshButton();
						}
					});

			return v;
		}

		/**
		 * Starts the refresh_rotate animation while loading and clears any animation otherwise.
		 */
		private void animateCoverRefreshButton(View b) {

			Log.e(tag, "animateCoverRefreshButton  ---> isLoading = "
					+ isLoading);

			if (isLoading) {

				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.refresh_rotate);
				b.startAnimation(anim);
			} else {
				b.clearAnimation();
			}
		}

		@Override
		public void update(Response response) {
			// A response without a friend request keeps the current one; super then swaps the
			// cover and redraws.
			if (response.friendRequest != null) {
				AmbientMessage request = getFriendRequests(response);
				if (request != null) {
					friendRequest = request;
				}
			}
			super.update(response);
		}

		/**
		 * Assumes the first visible child is the cover row; when it has no cover_refresh view, for
		 * instance after scrolling, nothing happens.
		 */
		public void animateCoverRefreshButton() {
			ListView lv = getListView();
			if (lv != null && lv.getChildCount() > 0) {
				View v = lv.getChildAt(0);
				View button = v.findViewById(R.id.cover_refresh);
				if (button != null) {
					animateCoverRefreshButton(button);
				}
			}
		}

		/**
		 * Hides the popup once the slide-out finishes.
		 */
		private class HideRequestPopUpListener implements
				Animation.AnimationListener {
			final CoverViewHolder viewHolder;

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				viewHolder.dashboard.requestPopUp.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			HideRequestPopUpListener(CoverViewHolder coverviewholder) {
				super();
				viewHolder = coverviewholder;
			}
		}

	}

	/** 想法Listener **/
	private class ThoughtListener implements View.OnClickListener {
		private Moment moment;

		/**
		 * Lists each tagged user and, when the place has non-empty j and w, the place; the comment
		 * entry is always added but does not count as an item. With no users and no place the
		 * dialog is skipped and the permalink opens directly with request code 4, without the
		 * user-id and NONFRIEND check that the comment entry applies.
		 */
		public void onClick(View v) {

			Log.e(tag, "点击 想法");

			ListDialog dialog = new ListDialog(activity);
			dialog.setCancelButton(activity.getString(R.string.dialog_cancel));

			boolean hasItems = false;
			if (moment.users != null) {
				for (User u : moment.users) {
					hasItems = true;
					dialog.addItem(u.fullName(),
							new ViewThoughtPersonRunnable(u));
				}
			}

			if (moment.place != null && !TextUtils.isEmpty(moment.place.j)
					&& !TextUtils.isEmpty(moment.place.w)) {
				hasItems = true;
				dialog.addItem(moment.place.place_name,
						new OpenThoughtPlaceRunnable());
			}

			dialog.addItem(activity.getString(R.string.feed_dialog_comment),
					new OpenCommentRunnable());

			if (hasItems) {
				dialog.show();
			} else {
				Intent i = PermalinkActivity.intentForMoment(activity,
						moment.id, false, moment.ctp);
				activity.startActivityForResult(i, 4);
				Log.e(tag, "进入评论页面6");
			}

		}

		public ThoughtListener(Moment moment) {
			super();
			this.moment = moment;
		}

		private class ViewThoughtPersonRunnable implements Runnable {
			final User person;

			public void run() {
				Log.e("ZennotecAdapter", "------点击头像4-------");
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(person, activity);
				}
			}

			ViewThoughtPersonRunnable(User user) {
				super();
				person = user;
			}
		}

		/**
		 * Opens the moment's place as a VISITOR place detail.
		 */
		private class OpenThoughtPlaceRunnable implements Runnable {

			public void run() {
				Intent i = PlaceDetailACT.intentForPlace(activity, moment.place,
						moment.ctp, moment.id, PlaceDetailACT.PlaceType.VISITOR);
				activity.startActivity(i);
				Log.e("place==", "======place 5=======");
			}

			OpenThoughtPlaceRunnable() {
				super();
			}
		}

		/**
		 * Opens the permalink with the flag set to true, only when a user id is stored and the
		 * feed is not NONFRIEND.
		 */
		private class OpenCommentRunnable implements Runnable {

			public void run() {
				if (!ZennoTecUtils.hasNotUserId(activity)
						&& feedType != ZennotecACT.FeedType.NONFRIEND) {
					Intent i = PermalinkActivity.intentForMoment(activity,
							moment.id, true, moment.ctp);
					activity.startActivityForResult(i, 4);
					Log.e(tag, "进入评论页面5");
				}
			}

			OpenCommentRunnable() {
				super();
			}
		}
	}

	/** 音乐Listener **/
	private class MusicListener implements View.OnClickListener {

		private Moment moment;

		/**
		 * The artist entry is added first and is not counted; without users or a place with j and
		 * w, the artist screen opens directly by artistId. moment.itunesMusic must be non-null
		 * here.
		 */
		public void onClick(View v) {
			ListDialog dialog = new ListDialog(activity);
			dialog.setCancelButton(activity.getString(R.string.dialog_cancel));

			String artist = moment.itunesMusic.artistName;
			dialog.addItem(artist, new OpenArtistRunnable());

			boolean hasItems = false;// persons
			if (moment.users != null) {
				for (User u : moment.users) {
					hasItems = true;
					dialog.addItem(u.fullName(), new ViewMusicPersonRunnable(u));
				}
			}

			if (moment.place != null && !TextUtils.isEmpty(moment.place.j)
					&& !TextUtils.isEmpty(moment.place.w)) {
				hasItems = true;
				dialog.addItem(moment.place.place_name,
						new OpenMusicPlaceRunnable());
			}

			if (hasItems) {
				dialog.show();
			} else {
				Intent i = ArtistActivity
						.intentForITunesId(activity, moment.itunesMusic.artistId);
				activity.startActivity(i);
			}
		}

		public MusicListener(Moment moment) {
			super();
			this.moment = moment;
		}

		private class ViewMusicPersonRunnable implements Runnable {
			final User person;

			public void run() {
				Log.e("ZennotecAdapter", "------点击头像5-------");
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(person, activity);
				}
			}

			ViewMusicPersonRunnable(User user) {
				super();
				person = user;
			}
		}

		private class OpenArtistRunnable implements Runnable {

			public void run() {
				Intent i = ArtistActivity.intentForITunesId(activity,
						moment.itunesMusic.artistId);
				activity.startActivity(i);
			}

			OpenArtistRunnable() {
				super();
			}
		}

		private class OpenMusicPlaceRunnable implements Runnable {

			public void run() {
				Intent i = PlaceDetailACT.intentForPlace(activity, moment.place,
						moment.ctp, moment.id, PlaceDetailACT.PlaceType.VISITOR);
				activity.startActivity(i);
				Log.e("place==", "======place 6=======");
			}

			OpenMusicPlaceRunnable() {
				super();
			}
		}
	}

	/** 参与者列表Listener **/
	private class ListPersonHomeListener implements View.OnClickListener {
		private Moment moment;

		/**
		 * The first user is only recorded; hasItems turns true on the second, so one user opens
		 * that profile directly, two or more show a dialog listing all of them, and none falls
		 * back to the permalink when allowed. moment.users must be non-null.
		 */
		public void onClick(View v) {
			ListDialog dialog = new ListDialog(activity);
			dialog.setCancelButton(activity.getString(R.string.dialog_cancel));

			User user = null;
			boolean hasItems = false;
			for (User u : moment.users) {
				if (user == null) {
					user = u;
				} else {
					hasItems = true;
				}

				dialog.addItem(u.fullName(), new ViewUserRunnable(u));
			}

			if (hasItems) {
				dialog.show();
			} else {
				if (user != null) {
					Log.e("ZennotecAdapter", "------点击头像3-------");
					if (!ZennoTecUtils.isClicked()) {
						ZennoTecUtils.setClicked(true);
						ZennoTecUtils.viewUser(user, activity);
					}
				}
				else {
					if (!ZennoTecUtils.hasNotUserId(activity)
							&& feedType != ZennotecACT.FeedType.NONFRIEND) {
						Intent i = PermalinkActivity.intentForMoment(activity,
								moment.id, false, moment.ctp);
						activity.startActivityForResult(i, 4);
						Log.e(tag, "进入评论页面4");
					}
				}
			}
		}

		public ListPersonHomeListener(Moment moment) {
			super();
			this.moment = moment;
		}

		private class ViewUserRunnable implements Runnable {
			final User user;

			public void run() {
				Log.e("ZennotecAdapter", "------点击头像2-------");
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(user, activity);
				}
			}

			ViewUserRunnable(User user) {
				super();
				this.user = user;
			}
		}

	}

	/** 醒来以及睡觉Listener **/
	private class AwakeSleepListener implements View.OnClickListener {

		/**
		 * A place with non-empty j and w opens as a LOCAL place detail; otherwise the permalink
		 * opens, when a user id is stored and the feed is not NONFRIEND.
		 */
		public void onClick(View v) {

			Log.e(tag, "moment.id = " + moment.id);
			if (moment.place != null && !TextUtils.isEmpty(moment.place.j)
					&& !TextUtils.isEmpty(moment.place.w)) {
				Intent i = PlaceDetailACT.intentForPlace(activity, moment.place,
						moment.ctp, moment.id, PlaceDetailACT.PlaceType.LOCAL);
				activity.startActivity(i);
				Log.e("place==", "======city 3=======");
			} else {
				if (!ZennoTecUtils.hasNotUserId(activity)
						&& feedType != ZennotecACT.FeedType.NONFRIEND) {
					Intent i = PermalinkActivity.intentForMoment(activity,
							moment.id, false, moment.ctp);
					activity.startActivityForResult(i, 4);
					Log.e(tag, "进入评论页面3");
				}
			}
		}

		private Moment moment;

		public AwakeSleepListener(Moment moment) {
			super();
			this.moment = moment;
		}
	}

	/** 带作者头像的混合Feed **/
	public class MixedFeedRowModel extends MomentRowModel {

		/**
		 * Inflates the mixed outer frame and, only for a fresh view, the type-specific body inside
		 * feed_post_body, then tags the holder. Passing this view to super.render as its
		 * convertView makes the base render reuse that holder instead of inflating its own layout.
		 */
		public View render(int position, View convertView) {

			View v;

			if (convertView != null) {
				v = convertView;
			} else {
				LayoutInflater inflater = activity.getLayoutInflater();
				v = inflater.inflate(R.layout.mixed_feed_activity_item, null);
			}

			FeedViewHolder holder;

			if (convertView == null) {
				ViewGroup postBodyView = (ViewGroup) v
						.findViewById(R.id.feed_post_body);
				LayoutInflater inflater = activity.getLayoutInflater();
				int layoutId = ViewHelper.getFeedLayoutId(moment);
				inflater.inflate(layoutId, postBodyView);
				holder = new FeedViewHolder(v, moment);
				v.setTag(holder);
			} else {
				holder = (FeedViewHolder) v.getTag();
			}

			holder.mixed.authorPhoto.setVisibility(View.VISIBLE);

			// Unlike the plain row, the author avatar is shown and loaded on every render.
			new AsyncPhotoTask(getContext(), moment.user.ip, moment.user.ns,
					holder.mixed.authorPhoto).onExcute();// 加载头像

			if (activity instanceof ZennotecACT) {
				holder.mixed.authorPhoto.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.e(tag,
										"点击的 UID = " + moment.user.uid
												+ " , "
												+ moment.user.uid);

						Log.e("ZennotecAdapter", "------点击头像11-------");
						// 点击个人头像 跳转到详细页面
						if (!ZennoTecUtils.isClicked()) {
							ZennoTecUtils.setClicked(true);
							Hutils.updateStatistics(activity,"frd_head");
							ZennoTecUtils.viewUser(moment.user, activity);
						}
					}
				});
			}

			return super.render(position, v);
		}

		public MixedFeedRowModel(Moment moment) {
			super(moment);
		}

		/**
		 * Takes off the author avatar column as well, the same 52 dp as AUTHOR_AVATAR_WIDTH_DP: at
		 * density 3 on a 1080 px display, 735 becomes 579.
		 */
		protected int getMainContentWidth() {
			return super.getMainContentWidth()
					- ViewUtils.dipToPx(activity, 52);
		}
	}

	/** 展示的Feed **/
	public class MomentRowModel implements FeedRowModel {
		/**
		 * Widths and offsets in dp, converted with ViewUtils.dipToPx before being used in the
		 * width calculations below.
		 */
		protected static final int AUTHOR_AVATAR_WIDTH_DP = 52;
		private static final int MUSIC_ARTWORK_WRAPPER_WIDTH_DP = 42;
		private static final int COMMENT_BUTTON_WIDTH_DP = 68;
		private static final int MAIN_CONTENT_OFFSET_LEFT_DP = 47;
		private static final int USER_PAGE_OFFSET_LEFT_DP = 21;
		private static final int USER_PAGE_PHOTO_PADDING_LEFT_DP = 9;
		private static final int THUMBNAIL_COMMENTS_PADDING_LEFT_DP = 38;
		private static final int THUMBNAIL_PADDING_RIGHT_DP = 9;
		private static final int MIXED_THUMBNAIL_PADDING_LEFT_DP = 3;
		private static final int MAIN_TEXT_OFFSET_TOP_DP = 9;
		private static final int MAIN_TEXT_WITH_NO_SUBTEXT_OFFSET_TOP_DP = 6;

		protected final Moment moment;
		private Integer mainContentPaddingTop;

		/**
		 * Sizes the thumbnail wrapper to the available width and scales its height by the image's
		 * aspect ratio, then hides both moment dots. At density 3 on a 1080 px display, MIXED
		 * gives 1080 - 9 - 27 - 156 = 888 px, and a 400 x 300 image then gets a height of
		 * round(300 * 2.22) = 666. An imageWidth of 0 makes the ratio infinite, so Math.round
		 * yields Integer.MAX_VALUE, or 0 when imageHeight is also 0.
		 */
		private void drawThumbnailCell(FeedViewHolder viewHolder,
				FeedViewHolder.ThumbnailViewHolder thumbnailViewHolder,
				int imageWidth, int imageHeight, String thumbnailImageUrl) {

			// Determine the left offset; user pages use a raw pixel padding

			int leftOffset = ViewUtils.dipToPx(activity,
					MIXED_THUMBNAIL_PADDING_LEFT_DP);
			int rightOffset;

			if (feedType == ZennotecACT.FeedType.FRIEND
					|| feedType == ZennotecACT.FeedType.SELF) {

				leftOffset = USER_PAGE_PHOTO_PADDING_LEFT_DP;

				int t = thumbnailViewHolder.root.getPaddingTop();
				int r = thumbnailViewHolder.root.getPaddingRight();
				int b = thumbnailViewHolder.root.getPaddingBottom();

				thumbnailViewHolder.root.setPadding(leftOffset, t, r, b);
			}

			// Set the layout dimensions of the main container

			LayoutParams lp = thumbnailViewHolder.wrapper.getLayoutParams();
			rightOffset = ViewUtils.dipToPx(activity,
					THUMBNAIL_PADDING_RIGHT_DP);
			lp.width = ViewUtils.getDisplayWidth(activity) - leftOffset
					- rightOffset;

			if (feedType == ZennotecACT.FeedType.MIXED) {

				int photo_w = ViewUtils.dipToPx(activity,
						AUTHOR_AVATAR_WIDTH_DP);
				lp.width -= photo_w;
			}

			float ratio = (float) lp.width / imageWidth;
			lp.height = Math.round(imageHeight * ratio);

			thumbnailViewHolder.wrapper.setLayoutParams(lp);

			// Show the thumbnail image

			thumbnailViewHolder.image.setVisibility(View.VISIBLE);

			viewHolder.bigMomentDot.setVisibility(View.GONE);
			viewHolder.smallMomentDot.setVisibility(View.GONE);

			// Adjust comment cell bounds

			thumbnailViewHolder.comments.setPadding(0, 0, 0, 0);
		}

		/**
		 * Estimates the line count as each visible text's unwrapped width divided by the space,
		 * rounded up; a main text exactly filling the space counts as 2. Top padding is max(15dp -
		 * (lines - 1) * textSize / 2, 0), applied to the main text when visible, else to the sub
		 * text. At density 3 with textSize 42, main 1500 px and sub 300 px in 800 px: lines = 2 +
		 * 1 = 3, so the padding is 45 - 42 = 3.
		 */
		private void positionMainContent(TextView mainText, TextView subText,
				int maintextTotalSpace) {

			// Position main text and sub text with offset

			int textWidthUnwrapped = 0;

			if (mainText.getVisibility() == View.VISIBLE) {

				int w1 = ViewUtils.getTextViewWidth(mainText);

				if (w1 == maintextTotalSpace) {
					textWidthUnwrapped = 2;
				} else {
					textWidthUnwrapped = (int) Math.ceil(w1
							/ (double) maintextTotalSpace);
				}
			}

			if (subText.getVisibility() == View.VISIBLE) {

				int w2 = ViewUtils.getTextViewWidth(subText);
				textWidthUnwrapped += (int) Math.ceil(w2
						/ (double) maintextTotalSpace);
			}

			float baseOffset = ViewUtils.dipToPx(activity, 15);
			float lineOffset = (textWidthUnwrapped - 1) * mainText.getTextSize() / 2;

			int paddingTop = (int) Math.max(baseOffset - lineOffset, 0);

			Log.e("tmp", "paddingTop = " + paddingTop + " , w1 = "
					+ ViewUtils.getTextViewWidth(mainText) + " , w2 = "
					+ ViewUtils.getTextViewWidth(subText));

			if (mainText.getVisibility() == View.VISIBLE) {
				mainText.setPadding(mainText.getPaddingLeft(), paddingTop,
						mainText.getPaddingRight(),
						mainText.getPaddingBottom());
			} else if (subText.getVisibility() == View.VISIBLE) {
				subText.setPadding(subText.getPaddingLeft(), paddingTop,
						subText.getPaddingRight(), subText.getPaddingBottom());
			}
		}

		public View render(int position, View convertView) {

			View v = null;
			FeedViewHolder holder;

			// A recycled view keeps the body layout inflated for an earlier moment, which matches
			// only because getItemViewType separates rows by moment type.
			if (convertView != null) {

				v = convertView;
				holder = (FeedViewHolder) v.getTag();

			} else {

				LayoutInflater inflater = activity.getLayoutInflater();
				v = inflater.inflate(R.layout.feed_activity2_item, null);
				ViewGroup postBodyView = (ViewGroup) v
						.findViewById(R.id.feed_post_body);

				int layoutId = ViewHelper.getFeedLayoutId(moment);
				activity.getLayoutInflater().inflate(layoutId, postBodyView);
				holder = new FeedViewHolder(v, moment);
				v.setTag(holder);
			}

			// Paddings are zeroed on every render so nothing carries over from a recycled row.
			holder.timeline.setPadding(0, 0, 0, 0);
			holder.feedBody.setPadding(0, 0, 0, 0);

			int userpage_leftOffset;

			if (feedType == ZennotecACT.FeedType.FRIEND
					|| feedType == ZennotecACT.FeedType.SELF) {
				userpage_leftOffset = ViewUtils.dipToPx(activity,
						USER_PAGE_OFFSET_LEFT_DP);
			}

			Log.e(tag, "moment.headline = " + moment.headline
					+ " , moment.subheadline = " + moment.subheadline
					+ ", pos = " + position);
			Log.e(tag, "type = " + Moment.MomentType.momentTypes[moment.type]
					+ " , ambientType = " + moment.ambient.subtype
					+ ", pos = " + position);
			// The row listener is cleared before the type switch so a recycled view never keeps
			// another moment's handler; each case installs its own where it needs one.
			v.setOnClickListener(null);

			holder.bigMomentDot.setVisibility(View.VISIBLE);
			holder.smallMomentDot.setVisibility(View.GONE);

			Context context = activity;
			ViewHelper.setDotColor(context, holder.bigMomentDot, moment);
			ViewHelper.setDotColor(context, holder.smallMomentDot, moment);

			int postType = ViewHelper.getFeedPostTypeResourceId(moment);

			Log.e("out", "postType = " + postType);

			holder.momentDotType.setImageResource(postType);

			if (moment.user != null) {
				new AsyncPhotoTask(context, moment.user.ip, moment.user.ns,
						holder.peoplePhoto);
			} else {
				holder.peoplePhoto.setImageResource(R.color.moment_dot_people);
			}

			// The people avatar is hidden by default; only the people-style cases show it again.
			holder.peoplePhoto.setVisibility(View.GONE);

			Spanned main = null, sub = null;

			// Drops one trailing newline, then removes every remaining one, and stores the result
			// back into the moment: "Hi\nthere\n" becomes "Hithere", and later renders see that
			// text.
			if (moment.headline != null) {

				if (moment.headline.endsWith("\n")) {
					int index = moment.headline.lastIndexOf("\n");
					moment.headline = moment.headline.substring(0, index);
				}

				moment.headline = moment.headline.replace("\n", "");

				String htmlString = ViewHelper.newLineToBr(moment.headline);
				main = Html.fromHtml(htmlString);
			}

			// Only one trailing newline is dropped and the inner ones become line breaks: "a\nb\n"
			// renders as "a" and "b" on two lines.
			if (moment.subheadline != null) {

				if (moment.subheadline.endsWith("\n")) {
					int index = moment.subheadline.lastIndexOf("\n");
					moment.subheadline = moment.subheadline.substring(0, index);
				}

				String htmlString = ViewHelper.newLineToBr(moment.subheadline);
				sub = Html.fromHtml(htmlString);
			}

			// The case bodies use holder.ambient, music, people, photo, place, thought and video
			// respectively; other types get only the comment button and comments handling below.
			switch (moment.type) {
			case 0:

				// Always set the main and sub text regardless of Ambient
				// subtype

				ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
				ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

				// Use a small dot for ambients that are not big

				if (!moment.ambient.isBigAmbient()) {
					holder.bigMomentDot.setVisibility(View.GONE);
					holder.smallMomentDot.setVisibility(View.VISIBLE);
					holder.momentDotType.setImageResource(0);
				}

				// Default click for ambients opens a LOCAL place detail; the subtypes below may
				// replace it.
				if (activity instanceof ZennotecACT) {

					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = PlaceDetailACT.intentForPlace(activity,
									moment.place, moment.ctp, moment.id,
									PlaceDetailACT.PlaceType.LOCAL);
							activity.startActivity(i);
							Log.e("place==", "======city 1=======");

							Log.e(tag, "动态提醒*********");
						}
					});
				}

				// Subtypes 1 and 2 use AwakeSleepListener, 3 restores the big dot and opens the
				// author's profile, 4 and 8 open a LOCAL place, 5 and 6 render like a people row,
				// and 7 opens moment.user; any other subtype keeps the place click set above.
				switch (moment.ambient.subtype) {

				case 1:

					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

					if (activity instanceof ZennotecACT) {
						v.setOnClickListener(new AwakeSleepListener(moment));
						Log.e(tag, "睡觉*********");
					}

					break;

				case 2:
					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);
					if (activity instanceof ZennotecACT) {
						v.setOnClickListener(new AwakeSleepListener(moment));
						Log.e(tag, "睡醒*********");
					}
					break;

				case 3:

					holder.bigMomentDot.setVisibility(View.VISIBLE);
					holder.smallMomentDot.setVisibility(View.GONE);

					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

					// ZennotecACT换封面
					if (activity instanceof ZennotecACT) {
						Log.e(tag, "PersonHomeListener 1******************");
						v.setOnClickListener(new PersonHomeListener(moment));
						Log.e(tag, "替换封面*********");
					}

					break;

				case 4:
				case 8:

					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

					if (activity instanceof ZennotecACT) {
						v.setOnClickListener(new View.OnClickListener() {// 进入地点页面
									public void onClick(View v) {

										Intent i = PlaceDetailACT
												.intentForPlace(
														activity,
														moment.place,
														moment.ctp,
														moment.id,
														PlaceDetailACT.PlaceType.LOCAL);
										activity.startActivity(i);
										Log.e("place==", "======city 2=======");

										Log.e(tag, "位置*********");
									}
								});
					}

					break;

				case 5:
				case 6:

					holder.bigMomentDot.setVisibility(View.GONE);
					holder.smallMomentDot.setVisibility(View.VISIBLE);

					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

					if (activity instanceof ZennotecACT) {
						v.setOnClickListener(new ListPersonHomeListener(moment));
					}

					Log.d(tag, "friend moment.photo.photo:"
							+ moment.photo.photo);

					// Picks the last user with non-empty ip and ns, falling back to the first: for
					// [A without photo, B with, C with] it loads C.
					if (moment.users != null && moment.users.size() > 0) {

						User user = null;
						for (User u : moment.users) {

							if (!TextUtils.isEmpty(u.ip)
									&& !TextUtils.isEmpty(u.ns)) {
								user = u;
							}
						}

						if (user == null) {
							user = moment.users.get(0);
						}

						new AsyncPhotoTask(context, user.ip, user.ns,
								holder.peoplePhoto).onExcute();// 加载头像

					}

					holder.peoplePhoto.setVisibility(View.VISIBLE);

					// The big dot is re-shown in white, overriding the color set by setDotColor
					// above.
					holder.bigMomentDot.setVisibility(View.VISIBLE);
					int white = activity.getResources()
							.getColor(R.color.white);

					ViewHelper.setDotColor(holder.bigMomentDot, white);

					break;

				case 7:

					ViewHelper.setTextOrMakeGone(holder.ambient.main, main);
					ViewHelper.setTextOrMakeGone(holder.ambient.sub, sub);

					if (activity instanceof ZennotecACT) {
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Log.e("ZennotecAdapter",
												"------点击头像7-------");
								if (!ZennoTecUtils.isClicked()) {
									ZennoTecUtils.setClicked(true);
									ZennoTecUtils.viewUser(moment.user, activity);
								}

								Log.e(tag, "加入*********");
							}
						});
					}

					break;

				default:
					break;
				}

				positionMainContent(holder.ambient.main, holder.ambient.sub,
						getMainContentWidth());

				break;

			// The artwork column is taken off the text width before positioning; the play action
			// goes to the shared overlay player.
			case 1:

				MusicViewHelper.populateFeed(holder.music, moment,
						new OnClickListener() {
							public void onClick(View v) {
								overlayPlayer.play(moment.itunesMusic);
							}
						});

				int mainContentWidth = getMainContentWidth();
				int musicArtworkWidthWithMargin = ViewUtils.dipToPx(activity,
						MUSIC_ARTWORK_WRAPPER_WIDTH_DP);
				mainContentWidth -= musicArtworkWidthWithMargin;

				positionMainContent(holder.music.main, holder.music.sub,
						mainContentWidth);

				if (activity instanceof ZennotecACT) {
					v.setOnClickListener(new MusicListener(moment));
				}

				break;

			case 2:

				ViewHelper.setTextOrMakeGone(holder.people.main, main);// 人物
				ViewHelper.setTextOrMakeGone(holder.people.sub, sub);// 时间

				positionMainContent(holder.people.main, holder.people.sub,
						getMainContentWidth());

				// Uses the first non-null user for the avatar, or the default drawable when there
				// is none; moment.users must be non-null here.
				Iterator<User> iterator = moment.users.iterator();
				User user = null;

				Log.i(tag, " MomentType.people --> 参与人数量："
						+ moment.users.size());
				while (iterator.hasNext()) {
					user = iterator.next();
					if (user != null)
						break;
				}

				if (user != null) {
					new AsyncPhotoTask(context, user.ip, user.ns,
							holder.peoplePhoto).onExcute();// 加载头像
				} else {

					holder.peoplePhoto
							.setImageResource(R.drawable.people_friend_default);
				}

				holder.peoplePhoto.setVisibility(View.VISIBLE);

				if (activity instanceof ZennotecACT) {

					// One user and no place opens that profile; a place or a second user shows the
					// dialog, since the first user alone sets no item. A place with no users opens
					// the place directly, and neither falls back to the permalink when allowed.
					v.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							ListDialog dialog = new ListDialog(activity);
							dialog.setCancelButton(activity
									.getString(R.string.dialog_cancel));

							User user = null;
							boolean hasItems = false;

							if (moment.users != null) {
								for (User u : moment.users) {
									if (user == null) {
										user = u;
									} else {
										hasItems = true;
									}

									dialog.addItem(u.fullName(),
											new ViewPersonRunnable(u));
								}
							}

							if (moment.place != null
									&& !TextUtils.isEmpty(moment.place.j)
									&& !TextUtils.isEmpty(moment.place.w)) {

								class OpenPlaceRunnable implements Runnable {
									public void run() {
										Intent i = PlaceDetailACT
												.intentForPlace(
														activity,
														moment.place,
														moment.ctp,
														moment.id,
														PlaceDetailACT.PlaceType.VISITOR);
										activity.startActivity(i);
										Log.e("place==", "======place 1=======");
									}
								}

								hasItems = true;
								dialog.addItem(moment.place.place_name,
										new OpenPlaceRunnable());
							}

							if (user != null && hasItems) {
								dialog.show();
							} else if (user != null) {

								Log.e("ZennotecAdapter", "------点击头像9-------");
								if (!ZennoTecUtils.isClicked()) {
									ZennoTecUtils.setClicked(true);
									ZennoTecUtils.viewUser(user, activity);
								}
							} else if (hasItems) {// 地点

								Intent i = PlaceDetailACT.intentForPlace(
										activity, moment.place, moment.ctp,
										moment.id,
										PlaceDetailACT.PlaceType.VISITOR);
								activity.startActivity(i);
								Log.e("place==", "======place 2=======");
							} else {
								if (!ZennoTecUtils.hasNotUserId(activity)
										&& feedType != ZennotecACT.FeedType.NONFRIEND) {
									Intent i = PermalinkActivity
											.intentForMoment(activity,
													moment.id, false,
													moment.ctp);
									activity.startActivityForResult(i,
											4);
									Log.e(tag, "进入评论页面1");
								}
							}
						}
					});

				}
				break;

			case 3:

				int smallWidth = moment.photo.photo.smallWidth;
				int smallHeight = moment.photo.photo.smallHeight;

				String thumbnailImageUrl = moment.photo.photo.getSmallUrl();

				drawThumbnailCell(holder, holder.photo, smallWidth,
						smallHeight, thumbnailImageUrl);

				Log.d(tag, "photo:" + moment.photo.photo);

				// Loads the full picture through the shared BitmapCache, with black as the
				// placeholder color and the small dimensions for sizing; the adapter itself is
				// passed to the task.
				new AsyncBigPictureTask(context, ZennoTecAdapter.this,
						moment.photo.photo.ip, moment.photo.photo.ns,
						holder.photo.image, BitmapCache.getInstance())
						.onExcute(R.color.black, smallWidth, smallHeight);

				holder.photo.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						Intent i = PhotoActivity.intentFor(activity,
								moment.photo.photo.ip, moment.photo.photo.ns);

						activity.startActivity(i);
					}
				});

				break;

			case 4:

				ViewHelper.setTextOrMakeGone(holder.place.main, main);
				ViewHelper.setTextOrMakeGone(holder.place.sub, sub);

				positionMainContent(holder.place.main, holder.place.sub,
						getMainContentWidth());

				// The place entry is always added but not counted; with any users the dialog
				// shows, otherwise the place opens directly with the headline passed as the
				// "place_title" extra.
				if (activity instanceof ZennotecACT) {

					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							boolean hasItems = false;
							ListDialog dialog = new ListDialog(activity);
							dialog.setCancelButton(activity
									.getString(R.string.dialog_cancel));

							class OpenVisitorPlaceRunnable implements Runnable {
								public void run() {
									Intent i = PlaceDetailACT.intentForPlace(
											activity, moment.place, moment.ctp,
											moment.id,
											PlaceDetailACT.PlaceType.VISITOR);
									activity.startActivity(i);
									Log.e("place==", "======place 3=======");
								}
							}

							dialog.addItem(moment.place.place_name,
									new OpenVisitorPlaceRunnable());

							if (moment.users != null) {

								for (User u : moment.users) {
									hasItems = true;
									dialog.addItem(u.fullName(),
											new ViewVisitorRunnable(u));
								}
							}

							if (hasItems) {
								dialog.show();
							} else {

								Intent i = PlaceDetailACT.intentForPlace(
										activity, moment.place, moment.ctp,
										moment.id,
										PlaceDetailACT.PlaceType.VISITOR);
								i.putExtra("place_title", moment.headline);
								activity.startActivity(i);
								Log.e("place==", "======place 4=======");
							}
						}
					});
				}
				break;

			case 5:

				holder.thought.main.setText(main);

				if (activity instanceof ZennotecACT) {
					// The same listener handles taps on the row and on links in the text.
					v.setOnClickListener(new ThoughtListener(moment));
					ViewUtils.linkify(holder.thought.main, new ThoughtListener(
							moment));
				}

				break;

			case 6:

				smallWidth = moment.video.photo.smallWidth;
				smallHeight = moment.video.photo.smallHeight;
				thumbnailImageUrl = moment.video.photo.getSmallUrl();

				// Sized like a photo row; tapping opens VideoActivity with request code 5.
				drawThumbnailCell(holder, holder.video, smallWidth,
						smallHeight, thumbnailImageUrl);

				holder.video.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						Intent i = VideoActivity.intentFor(activity,
								moment.video.video);

						activity.startActivityForResult(i,
								5);
					}
				});

				break;

			default:
				break;
			}

			// Every render redraws the button state. A tap marks this moment as the open one,
			// refreshes every visible button so only this one looks pressed, and then asks the
			// subclass to toggle the picker at the icon.
			if (holder.commentButton != null) {

				FeedEmotionPickerButton button = new FeedEmotionPickerButton(
						moment, holder.commentButton);

				button.render();

				if (activity instanceof ZennotecACT) {

					// Captured in a local because the anonymous listener needs a variable that is
					// effectively final.
					View commentButtonView = holder.commentButton;

					holder.commentButton
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									openEmotionPickerMomentId = moment.id;
									refreshAllVisibleEmotionButtons();

									View iconView = commentButtonView
											.findViewById(R.id.comment_button_icon);
									toggleEmotionPicker(moment, iconView);
								}
							});
				}
			}

			if (holder.commentsWrapper != null) {

				// Tapping the comments opens the permalink, logging a comment_click statistic
				// first, but only when a user id is stored and the feed is not NONFRIEND.
				commentsRenderer.renderCommentsForRow(holder.commentsWrapper,
						holder.commentThread, moment, new OnClickListener() {
							public void onClick(View v) {

								if (!ZennoTecUtils.hasNotUserId(activity)
										&& feedType != ZennotecACT.FeedType.NONFRIEND) {

									Hutils.updateStatistics(activity,"comment_click");
									Intent i = PermalinkActivity
											.intentForMoment(activity,
													moment.id, false, moment.ctp);
									activity.startActivityForResult(i,
											4);
									Log.e(tag, "进入评论页面2");
								}
							}
						});
			}

			return v;
		}

		public MomentRowModel(Moment moment) {
			this.moment = moment;
		}

		public Moment getMoment() {
			return moment;
		}

		/**
		 * At density 3 on a 1080 px display: outside MIXED the offset is 47 + 68 + 21 = 136 dp
		 * (408 px), leaving 672; in MIXED it is 115 dp (345 px), leaving 735.
		 */
		protected int getMainContentWidth() {
			int offset = MAIN_CONTENT_OFFSET_LEFT_DP + COMMENT_BUTTON_WIDTH_DP;

			if (feedType != ZennotecACT.FeedType.MIXED) {
				offset += USER_PAGE_OFFSET_LEFT_DP;
			}

			return ViewUtils.getDisplayWidth(activity) - ViewUtils.dipToPx(activity, offset);
		}

		private class ViewVisitorRunnable implements Runnable {
			final User person;

			public void run() {
				Log.e("ZennotecAdapter", "------点击头像10-------");
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(person, activity);
				}
			}

			ViewVisitorRunnable(User user) {
				super();
				person = user;
			}
		}

		private class ViewPersonRunnable implements Runnable {// 朋友的圈子的列表
			final User person;

			public void run() {
				Log.e("ZennotecAdapter", "------点击头像8-------");
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(person, activity);
				}
			}

			ViewPersonRunnable(User user) {
				super();
				person = user;
			}
		}

	}

	/**
	 * Rebuilt whenever a row renders or visible buttons refresh; the pressed state comes from
	 * openEmotionPickerMomentId.
	 */
	class FeedEmotionPickerButton extends EmotionButtonBehavior {

		public void render() {

			// Calling equals on the row's id handles a null open id: with no picker open, every
			// button releases.
			if (moment.id.equals(openEmotionPickerMomentId)) {
				press();
			} else {
				release();
			}
			// Counts below 2 show no number: 1 gives an empty label and 5 gives "5".
			setText(moment.seenItsTotal < 2 ? "" : Integer
					.toString(moment.seenItsTotal));
		}

		public FeedEmotionPickerButton(Moment moment, View button) {
			super(activity, moment, button);
		}
	}

	/**
	 * Opens the moment author's profile, guarded by the shared clicked flag like the other profile
	 * taps.
	 */
	private class PersonHomeListener implements View.OnClickListener {
		private Moment moment;

		public void onClick(View v) {

			Log.e("ZennotecAdapter", "------点击头像1--%%-----");
			if (!ZennoTecUtils.isClicked()) {
				ZennoTecUtils.setClicked(true);
				ZennoTecUtils.viewUser(moment.user, activity);
			}
		}

		public PersonHomeListener(Moment moment) {
			super();
			this.moment = moment;
		}
	}

	// ===================== END MODELS
	// ======================================================================

}
