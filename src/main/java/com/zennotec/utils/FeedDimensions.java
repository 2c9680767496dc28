package com.zennotec.utils;

import android.content.Context;

/**
 * Emotion bubble widths: DP constants are converted to pixels for each screen.
 */
public class FeedDimensions {

	/**
	 * DIP width of the emotions in comment bubbles. This is used to work out how many emotions to show below the user's comment.
	 */
	public static final int COMMENT_EMOTION_PHOTO_WIDTH_DP = 32;

	/**
	 * Margin from the right edge of the screen to the text in expanded comment items
	 */
	public static final int COMMENT_MARGIN_FROM_DISPLAY_RIGHT_EDGE_DP = 10;

	/**
	 * Margin from the left edge of the screen to the text in user-only comment items
	 */
	public static final int COMMENT_MARGIN_FROM_DISPLAY_LEFT_EDGE_USER_DP = 60;

	/**
	 * Margin from the left edge of the screen to the text in mixed comment items
	 */
	public static final int COMMENT_MARGIN_FROM_DISPLAY_LEFT_EDGE_MIXED_DP = COMMENT_MARGIN_FROM_DISPLAY_LEFT_EDGE_USER_DP + 31;

	/**
	 * Amount of padding for emotion photos on the left side
	 */
	public static final int EMOTION_PADDING_LEFT_DP = 4;

	/**
	 * Amount of padding for emotion photos on the right side
	 */
	public static final int EMOTION_PADDING_RIGHT_DP = EMOTION_PADDING_LEFT_DP;

	/**
	 * Returns the width in pixels available for emotion photos in a comment bubble
	 * 
	 * @see #getMaxEmotionsForCommentBubble(Context, boolean)
	 * 
	 * @param context
	 *            the Context
	 * @param isAlsoMixedSentence
	 *            whether the emotion-only is a user-only comment (e.g. made entirely of emotions) or a mixed comment (user-only comment followed by text after
	 *            the emotions)
	 * @return width in pixels of the bubble content
	 */
	public static int getEmotionBubbleContentWidth(Context context, boolean isAlsoMixedSentence) {
		final int screenWidth = ViewUtils.getDisplayWidth(context);
		int marginPx = 0;
		if (isAlsoMixedSentence) {
			// 109 dp for mixed comments and 78 dp otherwise are taken off the screen width; these
			// constants do not come from the DP fields above.
			marginPx = ViewUtils.dipToPx(context, 109.0F);
		} else {
			marginPx = ViewUtils.dipToPx(context, 78.0F);
		}
		return screenWidth - marginPx;
	}

	/**
	 * Returns the number of emotions that can be used to make an emotion-only comment (e.g. one that consists of only the user's emotions, no text body)
	 * 
	 * @see #getEmotionBubbleContentWidth(Context, boolean)
	 * 
	 * @param context
	 *            the Context
	 * @param isAlsoMixedSentence
	 *            whether the comment is a mixed comment
	 * @return number of emotion photos that can appear in a emotion-only comment for a Feed Entry
	 */
	public static int getMaxEmotionsForCommentBubble(Context context, boolean isAlsoMixedSentence) {
		final int containerWidth = getEmotionBubbleContentWidth(context, isAlsoMixedSentence);
		final int itemWidth = ViewUtils.dipToPx(context, COMMENT_EMOTION_PHOTO_WIDTH_DP);
		// Integer division rounds down. On a 1080 px screen at density 3, 1080-234=846 px wide,
		// items of 96 px give 8 emotions.
		return containerWidth / itemWidth;
	}

}
