package com.zennotec.views.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.zennotec.views.InOutImageButton;

/**
 * Moves one composer button out of, or back into, the main composer button. The buttons sit in
 * their wrapper by leftMargin and bottomMargin from its bottom-left corner, where the main button
 * is, so undoing those margins puts a button on the main button.
 */
public class ComposerButtonAnimation extends InOutAnimation
{

	public static final long DURATION = 300;

	private ComposerButtonAnimation(int direction, View view)
	{
		// One view each, so addInAnimation and addOutAnimation read the margins of index 0.
		super(direction, DURATION, new View[] { view });
	}

	/**
	 * Starts the animation on every InOutImageButton in the wrapper, one shortly after the other:
	 * Direction.IN (0) brings them out, Direction.OUT (1) takes them back in and hides them.
	 */
	public static void startAnimations(ViewGroup wrapper, int direction)
	{
		final int count = wrapper.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = wrapper.getChildAt(i);
			if (child instanceof InOutImageButton)
			{
				ComposerButtonAnimation animation = new ComposerButtonAnimation(direction, child);
				// 20 ms per child index, counting non-button children too: the fourth child starts
				// 60 ms after the first.
				animation.setStartOffset(i * 20);
				if (direction == InOutAnimation.Direction.IN)
				{
					// Overshoot carries the buttons past their place before they settle;
					// anticipate pulls them back a little before they leave.
					animation.setInterpolator(new OvershootInterpolator(2f));
				}
				else
				{
					animation.setInterpolator(new AnticipateInterpolator(2f));
				}
				child.startAnimation(animation);
			}
		}
	}

	@Override
	protected void addInAnimation(View[] viewsAnimatingIn)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewsAnimatingIn[0].getLayoutParams();
		// From the main button (leftMargin to the left, bottomMargin down) to the button's own
		// place; e.g. margins 120 and 80 start it at (-120, 80).
		addAnimation(new TranslateAnimation(-params.leftMargin, 0, params.bottomMargin, 0));
	}

	@Override
	protected void addOutAnimation(View[] viewsAnimatingOut)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewsAnimatingOut[0].getLayoutParams();
		// The same path reversed, ending on the main button.
		addAnimation(new TranslateAnimation(0, -params.leftMargin, 0, params.bottomMargin));
	}

}
