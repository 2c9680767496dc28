/*
 * A vertical slide that moves a view from its own position to a fixed pixel offset above or below
 * it.
 */
package com.zennotec.views.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation
{
	
	public final class Direction
	{
		public static final int DOWN = 2;
		public static final int UP = 3;
	}

	public final int yOffset;
	
	public ComposerSlideAnimation(int yOffset, int direction)
	{
		// The offset is negated only for UP, so any other value, DOWN included, slides downward;
		// for example yOffset 60 with UP ends at y = -60.
		super(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ((direction == Direction.UP)?-yOffset :yOffset));
		this.yOffset = ((direction == Direction.UP)?-yOffset :yOffset);
	}
	
}
