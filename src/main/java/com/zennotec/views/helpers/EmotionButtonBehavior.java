/*
 * Switches an emotion button between pressed and released looks, choosing the background, icon,
 * text colour and text shadow by moment type: 3, 5 or anything else. The constructor looks up the
 * button's child views once. press and release then read the current user's id from HSetting, and
 * if that user left an emotion of type 0 to 4 on the moment, they show its small icon in place of
 * the default icon. With a null button, press and release do nothing.
 */
package com.zennotec.views.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.model.Emotion;
import com.zennotec.model.Moment;
import com.zennotec.utils.HSetting;

import www.enjoysay.com.R;

public class EmotionButtonBehavior {

	private ImageView background;
	private final View button;
	private final Context context;
	private ImageView icon;
	protected final Moment moment;
	private TextView text;

	public EmotionButtonBehavior(Context context, Moment moment, View button) {
		this.context = context;
		this.moment = moment;
		this.button = button;
		this.init();
	}

	/**
	 * With a null button these fields stay null.
	 */
	private void init() {
		if (button != null) {
			this.background = (ImageView) button.findViewById(R.id.comment_button_image);
			this.icon = (ImageView) button.findViewById(R.id.comment_button_icon);
			this.text = (TextView) button.findViewById(R.id.comment_button_text);
		}
	}

	/**
	 * For type 3 every pressed getter returns the same resource as its released counterpart, so a
	 * photo moment's button looks the same in both states.
	 */
	protected int getBackgroundPressedResId() {
		switch (this.moment.type) {
			case 3:
				return R.drawable.photo_pill;
			case 5:
				return R.drawable.thought_emotion_button_pressed;
		}

		return R.drawable.moment_emotion_button_pressed;
	}

	protected int getBackgroundResId() {
		switch (this.moment.type) {
			case 3:
				return R.drawable.photo_pill;
			case 5:
				return R.drawable.thought_emotion_button;
		}

		return R.drawable.moment_emotion_button;
	}

	protected int getIconPressedResId() {
		switch (this.moment.type) {
			case 3:
				return R.drawable.photo_icn_emo;
			case 5:
				return R.drawable.thought_moment_icn_emotion_pressed;
		}

		return R.drawable.moment_icn_emotion_pressed;
	}

	protected int getIconResId() {
		switch (this.moment.type) {
			case 3:
				return R.drawable.photo_icn_emo;
			case 5:
				return R.drawable.thought_moment_icn_emotion;
		}

		return R.drawable.moment_icn_emotion;
	}

	protected int getShadowColorPressedId() {
		switch (this.moment.type) {
			case 3:
				return R.color.clear;
			case 5:
				return R.color.feed_comment_button_text_shadow_pressed;
		}

		return R.color.lighter_gray;
	}

	protected int getShadowColorResId() {
		switch (this.moment.type) {
			case 3:
				return R.color.clear;
			case 5:
				return R.color.feed_comment_button_text_shadow;
		}

		return R.color.white;
	}

	/**
	 * For type 5 the text goes from lighter_gray to white when pressed; other non-photo types use
	 * the feed_comment_button_text pair.
	 */
	protected int getTextColorPressedResId() {
		switch (this.moment.type) {
			case 3:
				return R.color.white;
			case 5:
				return R.color.white;
		}

		return R.color.feed_comment_button_text_pressed;
	}

	protected int getTextColorResId() {
		switch (this.moment.type) {
			case 3:
				return R.color.white;
			case 5:
				return R.color.lighter_gray;
		}

		return R.color.feed_comment_button_text;
	}

	public void press() {
		if (button != null) {
			background.setImageResource(getBackgroundPressedResId());
			
			Resources res  = context.getResources();
			int textId = getTextColorPressedResId();
			text.setTextColor(res.getColor(textId));

			int shadowId = getShadowColorPressedId();
			// A thin shadow, 2 pixels below the text, in the state's shadow colour.
			text.setShadowLayer(0.1f, 0.0f, 2.0f, res.getColor(shadowId));
			// The last emotion matching the user wins, and -1 means none. With emotion_type 2 the
			// small icon for 2 shows; with 7 or none, the default pressed icon shows.
			int current = -1;
			String userId = HSetting.getUserUid(context);
	        for(Emotion e: moment.emotions) {
	        	if(e.user_id.equals(userId)) {
	        		current = e.emotion_type;
	        	}
	        }
			if(current <= 4 && current >= 0 ) {
	        	int resId = ViewHelper.getSmallEmotionIcon(current);
	        	icon.setImageResource(resId);
	        } else {
	        	int iconId = getIconPressedResId();
	        	icon.setImageResource(iconId);
	        }
		}
	}

	public void release() {
		if (button != null) {

			background.setImageResource(getBackgroundResId());
			
			Resources res  = context.getResources();
			int textId = getTextColorResId();
			text.setTextColor(res.getColor(textId));

			int shadowId = getShadowColorResId();
			text.setShadowLayer(0.1f, 0.0f, 2.0f, res.getColor(shadowId));
			// Same lookup as in press, so a user's chosen emotion icon stays visible after
			// release.
			int current = -1;
			String userId = HSetting.getUserUid(context);
	        for(Emotion e: moment.emotions) {
	        	if(e.user_id.equals(userId)) {
	        		current = e.emotion_type;
	        	}
	        }
			if(current <= 4 && current >= 0 ) {
	        	int resId = ViewHelper.getSmallEmotionIcon(current);
	        	icon.setImageResource(resId);
	        } else {
	        	int iconId = getIconResId();
	        	icon.setImageResource(iconId);
	        }
			
		}
	}

	/**
	 * The text view is only found in init, so this needs a non-null button at construction.
	 */
	public void setText(CharSequence text) {
		this.text.setText(text);
	}

}
