/*
 * A grow-in effect: a set that scales a view up from nothing around its centre while fading it in.
 * It always passes Direction.IN with no views, so the InOutAnimation constructor calls only
 * addInAnimation and then applies the given duration to the whole set.
 */
package com.zennotec.views.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ComposerButtonGrowAnimationIn extends InOutAnimation
{

	public ComposerButtonGrowAnimationIn(long duration)
	{
		super(InOutAnimation.Direction.IN, duration, new View[0]);
	}

	@Override
	protected void addInAnimation(View[] viewsAnimatingIn)
	{
		// Pivot values of 0.5 relative to self make the scale grow outward from the view's centre,
		// not from its top-left corner.
		final ScaleAnimation scaleIn = new ScaleAnimation(0f, 1f,
				0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		addAnimation(scaleIn);
		
		final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		addAnimation(alpha);
	}

	@Override
	protected void addOutAnimation(View[] viewsAnimatingOut)
	{

	}

}
