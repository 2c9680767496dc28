/*
 * Holds a feed item's comment thread: three fixed comment slots, a row of emotion photos and an
 * ellipsis line. Each part is a holder that can be shown or hidden on its own. The constructor
 * finds the three comment views in order. It then builds the emotion row, which inflates as many
 * emotion items as the activity's feed dimensions allow, chains them left to right inside a
 * RelativeLayout and anchors the divider below the first item. The number of emotion items is
 * fixed once the holder is built.
 */
package com.zennotec.views.holders;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.act.BaseLiaisonActivity;
import com.zennotec.utils.FeedDimensions;
import com.zennotec.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

public class FeedThreadHolder extends BaseFeedThreadHolder {
	public class CommentHolder extends BaseFeedThreadHolder {
		public final ImageView photo;
		public final TextView body;
		public final TextView sub;
		public final View content;
		public final View divider;

		private CommentHolder(View root) {
			super(root);
			this.photo = (ImageView)root.findViewById(R.id.comment_profile_photo);
			this.body = (TextView)root.findViewById(R.id.comment_body);
			this.sub = (TextView)root.findViewById(R.id.comment_sub);
			this.content = root.findViewById(R.id.comment_content);
			this.divider = root.findViewById(R.id.comment_divider);
		}
	}

	public class EmotionItemHolder extends BaseFeedThreadHolder {
		public final ImageView photo;
		public final ImageView emotion;

		private EmotionItemHolder(View root) {
			super(root);
			this.photo = (ImageView)root.findViewById(R.id.feed_emotions_photo);
			this.emotion = (ImageView)root.findViewById(R.id.feed_emotions_type);
		}
	}

	public class EmotionRowHolder extends BaseFeedThreadHolder {
		public final View divider;
		public final List<EmotionItemHolder> emotions;

		/**
		 * Must run after the emotions list exists, since each inflated item is appended to it in
		 * display order.
		 */
		private void initEmotions(BaseLiaisonActivity act, ViewGroup emotionsRoot) {
			
			boolean isMixedFeed = act.isMixedFeed();
			
			// The count depends on the activity's dimensions and on whether the feed is mixed, and
			// that many item views are created up front.
			final int maxEmotionsForCommentBubble = FeedDimensions.getMaxEmotionsForCommentBubble(act, isMixedFeed);
			Log.e("FeedThreadHolder", "MaxEmotionsForCommentBubble = " + maxEmotionsForCommentBubble);
			LayoutInflater inflater = act.getLayoutInflater();
			
			for (int i = 0; i < maxEmotionsForCommentBubble; i++) {
				// Inflating with no parent drops the XML layout params, so addView gives the child
				// default params from emotionsRoot, which makes the RelativeLayout cast below work
				// only when emotionsRoot is a RelativeLayout.
				View emotionRoot = inflater.inflate(R.layout.feed_emotions_item_photo, null);
				emotionsRoot.addView(emotionRoot);
				
				// ids start at 1 so each item can be laid out relative to the previous one
				emotionRoot.setId(i + 1);
				
				RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) emotionRoot.getLayoutParams();
				
				// The first item gets a 4dp left margin and no relative rules, so it sits at the
				// parent's top-left.
				if (i == 0) {
					lp.leftMargin = ViewUtils.dipToPx(act, 4.0f);

				} else if (i == maxEmotionsForCommentBubble) {
					int realWidth = ViewUtils.dipToPx(act, 32.0f);
					int expectedWidth = FeedDimensions.getEmotionBubbleContentWidth(act, isMixedFeed) + 4;
					int delt = expectedWidth - (i * 32);
					
					lp.rightMargin = - (realWidth - delt) ;
				}
				// Each later item lines up with the one whose id equals i, which is the item just
				// before it; for example i = 2 (id 3) goes to the right of id 2 with the same top.
				if (i > 0) {
					lp.addRule(RelativeLayout.ALIGN_TOP, i);
					lp.addRule(RelativeLayout.RIGHT_OF, i);
				}
				emotionRoot.setLayoutParams(lp);

				emotions.add(new EmotionItemHolder(emotionRoot));
			}
			
			// The divider goes below id 1, the first emotion item, and since every item shares
			// that top edge it ends up below the whole row.
			View divider = emotionsRoot.findViewById(R.id.feed_activity_item_emotions_divider);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, 1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			
			divider.setLayoutParams(lp);
		}

		/**
		 * The divider field keeps the same view that initEmotions later repositions.
		 */
		private EmotionRowHolder(BaseLiaisonActivity act, ViewGroup emotionsRoot) {
			super(emotionsRoot);
			this.divider = emotionsRoot.findViewById(R.id.feed_activity_item_emotions_divider);
			
			// Created before initEmotions, which fills it.
			emotions = new ArrayList<EmotionItemHolder>();
			initEmotions(act, emotionsRoot);
		}
	}

	public class EllipsisHolder extends BaseFeedThreadHolder {
		public final TextView text;

		private EllipsisHolder(View root) {
			super(root);
			this.text = (TextView)root.findViewById(R.id.comments_ellipsis_text);
		}
	}

	public final List<CommentHolder> comments;
	public final EmotionRowHolder emotionRow;
	public final EllipsisHolder ellipsis;

	/**
	 * The comments list keeps the layout order: slots 1, 2 and 3 at indexes 0, 1 and 2.
	 */
	public FeedThreadHolder(BaseLiaisonActivity act, View root) {
		super(root);
		View comment1 = root.findViewById(R.id.feed_comments_1);
		View comment2 = root.findViewById(R.id.feed_comments_2);
		View comment3 = root.findViewById(R.id.feed_comments_3);
		comments = new ArrayList<CommentHolder>();
		comments.add(new CommentHolder(comment1));
		comments.add(new CommentHolder(comment2));
		comments.add(new CommentHolder(comment3));
		// This root must be a ViewGroup for the cast, and a RelativeLayout for the layout-param
		// casts in the emotion row.
		ViewGroup emotionsRoot = (ViewGroup)root.findViewById(R.id.feed_comments_emotions);
		this.emotionRow = new EmotionRowHolder(act, emotionsRoot);
		this.ellipsis = new EllipsisHolder(root.findViewById(R.id.feed_comments_ellipsis));
	}
}
