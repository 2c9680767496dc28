package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zennotec.views.animation.ComposerSlideAnimation;

/**
 * Layout holding the composer buttons that can be shifted up or down from where its parent lays it
 * out. A ComposerSlideAnimation started on it leaves it moved by the animation's offset when it
 * ends; resetPosition puts it back.
 */
public class ComposerLayout extends RelativeLayout {

	private Animation animation;
	/**
	 * Sum of all moves since the last reset, in pixels; the translation is always set to this.
	 */
	private int offsetY;

	public ComposerLayout(Context context) {
		super(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves the layout by dy pixels on top of any earlier move; a negative dy moves it up.
	 */
	public void moveDown(int dy) {
		offsetY += dy;
		setTranslationY(offsetY);
	}

	public void resetPosition() {
		offsetY = 0;
		setTranslationY(0);
	}

	@Override
	public void startAnimation(Animation a) {
		super.startAnimation(a);
		// Remembered so onAnimationEnd can tell whether it was a slide.
		animation = a;
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Only a slide shifts the layout, and the shift stays after the animation has finished.
		if (animation instanceof ComposerSlideAnimation) {
			moveDown(((ComposerSlideAnimation) animation).yOffset);
		}
		animation = null;
	}

}
