/*
 * Fills a reusable feed row with a moment's emotion avatars and a short comment thread, and wires
 * taps to profile, place and permalink screens. renderCommentsForRow is the entry point: it gets
 * or creates the row's FeedThreadHolder and hides every slot. It then fills the emotion row
 * through makeEmotionsView, and up to three comment slots plus an ellipsis line through
 * makeCommentView and makeEllipsisView. The inner listeners share ZennoTecUtils' clicked flag, and
 * a tap is ignored while that flag is set.
 */
package com.zennotec.views.helpers;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zennotec.act.BaseLiaisonActivity;
import com.zennotec.act.ZennotecACT;
import com.zennotec.act.PermalinkActivity;
import com.zennotec.act.PlaceDetailACT;
import com.zennotec.dialogs.ListDialog;
import com.zennotec.model.Comment;
import com.zennotec.model.Emotion;
import com.zennotec.model.Moment;
import com.zennotec.model.User;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.holders.BaseFeedThreadHolder;
import com.zennotec.views.holders.FeedThreadHolder;

import java.util.List;

import www.enjoysay.com.R;

public class CommentsRenderer {

	/**
	 * Used for strings, image loading and launching screens; whether it is a ZennotecACT decides
	 * which tap handlers get attached.
	 */
	private final BaseLiaisonActivity activity;
	private final String tag = getClass().getSimpleName();

	public CommentsRenderer(BaseLiaisonActivity context) {
		this.activity = context;
	}

	/**
	 * Every slot is hidden first so content bound for a previous moment doesn't show through when
	 * the row view is reused.
	 */
	private static void hideAllViews(List<? extends BaseFeedThreadHolder> holders) {
		for(BaseFeedThreadHolder holder:holders) {
			holder.hide();
		}
	}

	/**
	 * Builds the body from the comments_body_for_feed template with the username and body, turning
	 * newlines into br tags before HTML parsing. isFirst is not read here, and hasTotal alone
	 * decides whether the slot's divider shows.
	 */
	private void makeCommentView(FeedThreadHolder.CommentHolder holder, Comment comment, boolean isFirst, boolean hasTotal, View.OnClickListener feedClickListener) {
		Log.e("out"," makeCommentView ");
		Spanned html = Html.fromHtml(ViewHelper.newLineToBr(activity.getString(R.string.comments_body_for_feed,
				comment.user.username, Tools.isEmptyAndReturn(comment.body))));
		holder.body.setText(html);
		ViewUtils.linkify(holder.body,feedClickListener);
		// Both branches show getCommentAge2: with a named place the text is set verbatim,
		// otherwise it is parsed as HTML first.
		if (comment.place != null && !TextUtils.isEmpty(comment.place.place_name)) {

			String cmt_age = ViewHelper.getCommentAge2(activity, comment);

			holder.sub.setText("" + cmt_age);
		} else {

			Spanned age2 = Html.fromHtml(ViewHelper.getCommentAge2(activity, comment));
			holder.sub.setText(age2);
		}

		Log.d(tag, comment.toString());
		new AsyncPhotoTask(activity, comment.user.ip,
				comment.user.ns, holder.photo).onExcute();
		// Avatar taps open the profile only inside ZennotecACT; elsewhere the photo keeps whatever
		// listener the reused view already had.
		if (activity instanceof ZennotecACT) {
			holder.photo.setOnClickListener(new UserPhotoClickListener(
					comment.user));
		}
		holder.divider.setVisibility(hasTotal ? View.VISIBLE : View.GONE);
		holder.show();
	}

	/**
	 * Substitutes total into comments_ellipsis_text; isFirst is not read.
	 */
	private void makeEllipsisView(FeedThreadHolder.EllipsisHolder holder, int total, boolean isFirst) {
		Log.e("out"," makeEllipsisView ");
		String text = activity.getString(R.string.comments_ellipsis_text, total);
		holder.text.setText(text);
		holder.show();
	}

	/**
	 * Binds by index up to the smaller list, so with 7 emotions and 5 holders only the first 5
	 * show and the other emotions are dropped.
	 */
	private void makeEmotionsView(List<FeedThreadHolder.EmotionItemHolder> holders, List<Emotion> emotions) {
		final int size = emotions.size();
		final int max = holders.size();

		for (int i = 0; i < size && i < max; i++) {
			Emotion emotion = emotions.get(i);
			FeedThreadHolder.EmotionItemHolder holder = holders.get(i);

			Log.d(tag, emotion.toString());
			new AsyncPhotoTask(this.activity, emotion.user.ip, emotion.user.ns, holder.photo).onExcute();
			if (activity instanceof ZennotecACT) {
				holder.photo.setOnClickListener(new UserClickListener(emotion.user));
			}

			// A negative emotion_type leaves the icon view as it already was.
			if (emotion.emotion_type > -1) {
				int extra = ViewHelper.getExtraSmallEmotionIcon(emotion.emotion_type);
				holder.emotion.setImageResource(extra);
			}

			holder.show();
		}
	}

	public void renderCommentsForRow(View view, ViewGroup thread, Moment moment, View.OnClickListener feedClickListener) {
	    Log.e("CommentsRenderer", "renderCommentsForRow count = " + moment.comments.size());
		FeedThreadHolder holder = null;
		// The holder is cached in the view's tag, so a recycled row reuses the child views it
		// already found.
		if (view.getTag() == null) {
			holder = new FeedThreadHolder(activity, view);
			view.setTag(holder);
		} else {
			holder = (FeedThreadHolder) view.getTag();
		}

		// The row stays GONE unless there are emotions or at least one rendered comment.
		view.setVisibility(View.GONE);

		hideAllViews(holder.comments);
		hideAllViews(holder.emotionRow.emotions);
		holder.emotionRow.hide();
		holder.ellipsis.hide();

		thread.setOnClickListener(feedClickListener);

		List<Comment> renderedList = ViewHelper.createRenderedComments(
				this.activity, moment);
		int cmt_list_size = renderedList.size();
		int total_comment = moment.ci;

		boolean showEmotionRow = moment.emotions.isEmpty() != true;

		if (showEmotionRow) { // Makes Emotion Row View
			makeEmotionsView(holder.emotionRow.emotions, moment.emotions);
			// With comments below, the emotion row gets a divider and no bottom padding; without
			// them it gets 4dp of bottom padding and no divider.
			holder.emotionRow.divider.setVisibility(cmt_list_size > 0 ? View.VISIBLE : View.GONE);

			int left = holder.emotionRow.root.getPaddingLeft();
			int top = holder.emotionRow.root.getPaddingTop();
			int right = holder.emotionRow.root.getPaddingRight();
			int pixels = ViewUtils.dipToPx(activity.getApplicationContext(), cmt_list_size > 0 ? 0.0F : 4.0F);
			holder.emotionRow.root.setPadding(left, top, right, pixels);
			holder.emotionRow.show();
			view.setVisibility(View.VISIBLE);
		}

		if (cmt_list_size > 0) { // Makes Comment Row View
			view.setVisibility(View.VISIBLE);
          	boolean has_more = false;
          	Log.e("out"," count = "+total_comment+" list_cmt_size = "+cmt_list_size + " , height = "+ view.getHeight());
          	
          	// A title entry at index 0 goes into slot 0, with a divider whenever total_comment is
          	// nonzero.
          	if(renderedList.get(0).isTitle) {
          		makeCommentView(holder.comments.get(0), renderedList.get(0), !showEmotionRow, total_comment != 0,feedClickListener);
          	}
          
			// The ellipsis shows when the total exceeds 3, when 2 entries were rendered for a
			// total of 3, when 3 were rendered with a leading title and a total of 3, or when 4
			// were rendered. Any other 3-entry case puts index 0 into slot 0 with a divider.
			if (total_comment > 3) {// 大于三条
				makeEllipsisView(holder.ellipsis, total_comment, !showEmotionRow);
			} else if (cmt_list_size == 2 && total_comment == 3) {
				makeEllipsisView(holder.ellipsis, total_comment, !showEmotionRow);
			} else if (cmt_list_size == 3) {

				if (renderedList.get(0).isTitle && total_comment == 3) {// 等于3条带头的
					makeEllipsisView(holder.ellipsis, total_comment, !showEmotionRow);
				} else {
					makeCommentView(holder.comments.get(0), renderedList.get(0), !showEmotionRow, true,feedClickListener);
				}
			} else if (cmt_list_size == 4) {

				makeEllipsisView(holder.ellipsis, total_comment, !showEmotionRow);
			}

			// For type 3 or 6 moments in ZennotecACT, tapping slot 0 opens the moment menu, and
			// its body is linkified again with no feed listener.
			if (!has_more && activity instanceof ZennotecACT && (moment.type == 3 || moment.type == 6)) {

				holder.comments.get(0).root.setOnClickListener(new MomentClickListener(moment));
				ViewUtils.linkify(holder.comments.get(0).body, null);
			}

			// Slots 1 and 2 always take the last two rendered entries, skipping titles. Rendered
			// [title, A, B] fills slots 0, 1 and 2 in that order. Rendered [A] leaves slots 0 and
			// 1 hidden and puts A in slot 2 with no divider.
			if (cmt_list_size > 1 && !renderedList.get(cmt_list_size - 2).isTitle) {
				makeCommentView(holder.comments.get(1), renderedList.get(cmt_list_size - 2), false, true,feedClickListener);
			}

			if (cmt_list_size > 0 && !renderedList.get(cmt_list_size - 1).isTitle) {
				makeCommentView(holder.comments.get(2), renderedList.get(cmt_list_size - 1), false, false,feedClickListener);
			}
		}
	}

	/**
	 * Sets the clicked flag before opening the emotion user's profile.
	 */
	private class UserClickListener implements View.OnClickListener {

		final User user;

		UserClickListener(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			if (!ZennoTecUtils.isClicked()) {
				ZennoTecUtils.setClicked(true);
				ZennoTecUtils.viewUser(user, activity);
			}
		}

	}

	private class UserPhotoClickListener implements View.OnClickListener {

		final User user;

		UserPhotoClickListener(User user) {
			this.user = user;
		}

		public void onClick(View v) {
			if (!ZennoTecUtils.isClicked()) {
				ZennoTecUtils.setClicked(true);
				ZennoTecUtils.viewUser(user, activity);
			}
		}

	}

	/**
	 * Builds a menu from the moment's users, its place and a comment action.
	 */
	private class MomentClickListener implements View.OnClickListener {

		final Moment moment;

		MomentClickListener(Moment moment) {
			this.moment = moment;
		}

		public void onClick(View v) {

			final ListDialog dialog = new ListDialog(activity);
			dialog.setCancelButton(activity.getString(R.string.dialog_cancel));

			boolean hasItem = false;

			if (moment.users != null) {
				for (final User user : moment.users) {
					hasItem = true;
					dialog.addItem(user.username, new UserViewRunnable(user));
				}
			}

			// A place is offered only when both j and w are non-empty.
			if (moment.place != null && !TextUtils.isEmpty(moment.place.j) && !TextUtils.isEmpty(moment.place.w)) {

				hasItem = true;
				dialog.addItem(moment.place.place_name, new Runnable() {
					public void run() {
						Intent intent = PlaceDetailACT.intentForPlace(activity, moment.place, moment.ctp, moment.id, PlaceDetailACT.PlaceType.VISITOR);
						activity.startActivity(intent);
					}
				});
			}

			// Opens the permalink with the flag set to true, but only when hasNotUserId returns
			// false.
			Runnable callback = new Runnable() {
				public void run() {
					if (!ZennoTecUtils.hasNotUserId(activity)) {
						Intent intent = PermalinkActivity.intentForMoment(
								activity, moment.id, true, moment.ctp);
						activity.startActivityForResult(intent, 4);
					}
				}
			};
			dialog.addItem(activity.getString(R.string.feed_dialog_comment), callback);

			// The comment item doesn't count: with no user or place item the menu is skipped and
			// the permalink opens at once with the flag false. Both launches use request code 4.
			if (hasItem) {
				dialog.show();
			} else {
				Intent intent = PermalinkActivity.intentForMoment(activity, moment.id, false, moment.ctp);
				activity.startActivityForResult(intent, 4);
			}

		}

		private class UserViewRunnable implements Runnable {

			final User user;

			UserViewRunnable(User user) {
				this.user = user;
			}

			/**
			 * Same clicked-flag guard as the avatar listeners, for a user picked from the menu.
			 */
			public void run() {
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(user, activity);
				}
			}

		}

	}

}
