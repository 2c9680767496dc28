package com.zennotec.views.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet
{

	/**
	 * Direction constants, used instead of a Java enum
	 */
	public static final class Direction
	{

		public final static int IN = 0;

		public static final int OUT = 1;
	}

	/**
	 * Direction animating in or out
	 */
	public final int direction;

	/**
	 * Builds the in or out animations for the given direction.
	 * 
	 * @param direction Direction.IN or Direction.OUT
	 * @param duration Amount of time to perform animation over in millis
	 * @param views The views to add animations to
	 */
	public InOutAnimation(final int direction, final long duration, final View[] views)
	{
		// true makes every child share this set's interpolator.
		super(true);

		this.direction = direction;

		// Subclass hooks run from this constructor, before any subclass field is assigned, so they
		// must not read their own instance fields. A direction other than IN or OUT adds no
		// children.
		if (direction == Direction.IN)
		{
			addInAnimation(views);
		}
		else if (direction == Direction.OUT)
		{
			addOutAnimation(views);
		}

		// Set after the children are added so the set's duration applies to each of them.
		setDuration(duration);
	}

	/**
	 * Add animations to the in effect of the set.
	 * 
	 * @param viewsAnimatingIn
	 */
	protected abstract void addInAnimation(View[] viewsAnimatingIn);

	/**
	 * Add animations to the out effect of the set.
	 * 
	 * @param viewsAnimatingOut
	 */
	protected abstract void addOutAnimation(View[] viewsAnimatingOut);

}
