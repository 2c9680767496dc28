package com.zennotec.views.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Counterpart of ComposerButtonGrowAnimationIn for a tapped composer button: it grows to three
 * times its size about its centre while fading out. Being an OUT set, an InOutImageButton hides
 * itself when it ends.
 */
public class ComposerButtonGrowAnimationOut extends InOutAnimation
{

	public ComposerButtonGrowAnimationOut(long duration)
	{
		// No views: the caller starts it on the button itself.
		super(InOutAnimation.Direction.OUT, duration, new View[0]);
	}

	@Override
	protected void addInAnimation(View[] viewsAnimatingIn)
	{

	}

	@Override
	protected void addOutAnimation(View[] viewsAnimatingOut)
	{
		// Pivots at half the view's own size, so the button grows from its centre.
		final ScaleAnimation scaleOut = new ScaleAnimation(1f, 3f,
				1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		addAnimation(scaleOut);

		final AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		addAnimation(alpha);
	}

}
