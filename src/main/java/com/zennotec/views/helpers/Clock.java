package com.zennotec.views.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zennotec.utils.ViewUtils;
import com.zennotec.views.animation.InOutAnimation;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import www.enjoysay.com.R;

public abstract class Clock
{
	/**
	 * Gives subclasses argument-free start and end callbacks and ignores repeats.
	 */
	abstract class MyAnimationListener implements Animation.AnimationListener
	{
		abstract void onAnimationEnd();

		abstract void onAnimationStart();

		@Override
		public final void onAnimationEnd(final Animation animation)
		{
			onAnimationEnd();
		}

		@Override
		public final void onAnimationRepeat(final Animation animation)
		{
		}

		@Override
		public final void onAnimationStart(final Animation animation)
		{
			onAnimationStart();
		}
	}

	/**
	 * Transition Effect to animate view in and out
	 */
	class ClockAnimation extends InOutAnimation
	{
		/**
		 * Animation Duration in Millis
		 */
		private static final long DURATION_MILLIS = 300;

		private final int translateAmount;

		public ClockAnimation(final int direction, final View root,
				final Animation.AnimationListener listener)
		{
			super(direction, DURATION_MILLIS, new View[0]);
			translateAmount = ViewUtils.dipToPx(root.getContext().getApplicationContext(), 20);
			setAnimationListener(listener);
		}

		@Override
		protected void addInAnimation(final View[] viewsAnimatingIn)
		{
			final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			addAnimation(fadeIn);

			final TranslateAnimation slideIn = new TranslateAnimation(translateAmount, 0, 0, 0);
			addAnimation(slideIn);
		}

		@Override
		protected void addOutAnimation(final View[] viewsAnimatingOut)
		{
			final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			addAnimation(fadeOut);

			final TranslateAnimation slideOut = new TranslateAnimation(0, translateAmount, 0, 0);
			addAnimation(slideOut);
		}

	}

	private class AnimIn extends MyAnimationListener
	{
		@Override
		public void onAnimationEnd()
		{
			isViewAnimatingIn = false;
			hideIfWaiting();
		}

		@Override
		void onAnimationStart()
		{
			isViewAnimatingIn = true;
			isVisible = true;
		}
	}

	private class AnimOut extends MyAnimationListener
	{
		@Override
		public void onAnimationEnd()
		{
			isViewAnimatingOut = false;
			isVisible = false;
		}

		@Override
		void onAnimationStart()
		{
			isViewAnimatingOut = true;
		}
	}

	private class HourAnimatingListener extends MyAnimationListener
	{
		@Override
		public void onAnimationEnd()
		{
			// When the queue is empty the hand is idle, so a pending hide is tried;
			// otherwise the next queued rotation runs straight after this one.
			synchronized (hourAnimationQueueLock)
			{
				if (hourAnimationQueue.isEmpty())
				{
					// A hide that was asked for runs once both hands stop.
					isHourAnimating = false;
					hideIfWaiting();
				}
				else
				{
					final Animation next = (Animation) hourAnimationQueue.remove(0);
					hourHand.startAnimation(next);
				}
			}
		}

		@Override
		void onAnimationStart()
		{
			isHourAnimating = true;
		}
	}

	private class MinuteAnimationListener extends MyAnimationListener
	{
		@Override
		public void onAnimationEnd()
		{
			synchronized (minuteAnimationQueueLock)
			{
				if (minuteAnimationQueue.isEmpty())
				{
					isMinuteAnimating = false;
					hideIfWaiting();
				}
				else
				{
					final Animation next = (Animation) minuteAnimationQueue.remove(0);
					minuteHand.startAnimation(next);
				}
			}
		}

		@Override
		void onAnimationStart()
		{
			isMinuteAnimating = true;
		}

	}

	/**
	 * Runs animations which have been put into the queues for execution
	 */
	private class StartClockHandAnimations implements Runnable
	{
		@Override
		public void run()
		{

			// Starts the head of each queue only if that hand is idle; a busy hand picks up the
			// rest from its end listener.
			synchronized (hourAnimationQueueLock)
			{
				if (!hourAnimationQueue.isEmpty() && !isHourAnimating)
				{
					final Animation next = (Animation) hourAnimationQueue.remove(0);
					hourHand.startAnimation(next);
				}
			}
			synchronized (minuteAnimationQueueLock)
			{
				if (!minuteAnimationQueue.isEmpty() && !isMinuteAnimating)
				{
					final Animation nextMin = (Animation) minuteAnimationQueue.remove(0);
					minuteHand.startAnimation(nextMin);
				}
			}
		}
	}

	private class TryToHideTask implements Runnable
	{
		@Override
		public void run()
		{

			// A clock that is already hidden is left alone. While anything animates, the hide is
			// deferred to the hand end listeners through hideIfWaiting.
			if (isVisible)
			{
				if (isAnimating())
				{
					hideIsWaitingForAnimationsToFinish = true;
				}
				else
				{
					hideIsWaitingForAnimationsToFinish = false;
					rootView.startAnimation(animOut);
				}
			}
		}
	}

	private class TryToShowTask implements Runnable
	{
		@Override
		public void run()
		{
			// While the out animation runs, this task posts itself again and retries on a later
			// loop pass until the hide finishes.
			if (isViewAnimatingOut)
			{
				final Handler eventLoop = getHandler();
				eventLoop.removeCallbacks(this);
				eventLoop.post(this);
			}
			else if (!isVisible)
			{
				rootView.startAnimation(animIn);
			}
		}
	}

	/**
	 * Number of degrees the clock hand should rotate in 1 hour
	 */
	private static final float ANGLE_PER_HOUR = 30.0f;

	/**
	 * Number of degrees the hour hand should rotate in 1 minute
	 */
	private static final float ANGLE_PER_HOUR_PER_MINUTE = ANGLE_PER_HOUR / 60.0f;

	/**
	 * Number of degrees the clock hand should rotate in 1 minute
	 */
	private static final float ANGLE_PER_MINUTE = 6.0f;

	/**
	 * Duration in millis of the hour animation
	 */
	private static final float ROTATION_DURATION_HOUR = 1000;

	/**
	 * Duration in millis of the minute animation
	 */
	private static final float ROTATION_DURATION_MINUTE = 333.3333f;

	private static final Interpolator clockInterpolator = new LinearInterpolator();

	private static final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEEE");

	private static final DateTimeFormatter dayOfYearFormat = DateTimeFormat.forPattern("MMMM d日");

	private static final DateTimeFormatter fullDateFormat = DateTimeFormat
			.forPattern("MMMM d日, YYYY");
	private static final DateTimeFormatter timeFormat = DateTimeFormat.shortTime();

	private static float getHourAngle(final DateTime now)
	{
		/* Mod 12 to convert pm times to am */
		final int hour = now.getHourOfDay() % 12;
		final int minute = now.getMinuteOfHour();
		final float angle = (hour * ANGLE_PER_HOUR);
		final float changeForMinute = minute * ANGLE_PER_HOUR_PER_MINUTE;
		return angle + changeForMinute;
	}

	/**
	 * Get RotateAnimation from previousTime to nextLatestTime
	 * 
	 * @param previousTime Old time, or null to start from zero
	 * @param nextLatestTime
	 */
	private Animation getHourAnimation(final DateTime previousTime, final DateTime nextLatestTime)
	{
		// A null previous time means the first update, so the hand sweeps from 12.
		final float previousAngle = (previousTime == null) ? 0.0f : Clock.getHourAngle(previousTime);

		final float unnormalizedNewAngle = Clock.getHourAngle(nextLatestTime);

		// Adjusts the target by 360 degrees so the rotation takes the short forward or backward
		// path.
		final float newAngle = Clock.normalizeNowAngle(previousAngle, unnormalizedNewAngle,
				previousTime, nextLatestTime);
		final int fromX = RotateAnimation.RELATIVE_TO_SELF;
		final int fromY = RotateAnimation.RELATIVE_TO_SELF;
		final float pivotXValue = 0.5f;
		final float pivotYValue = 0.5f;

		final float fromAngle = (previousTime == null) ? 0.0f : previousAngle;

		final Animation hourAnim = new RotateAnimation(fromAngle, newAngle, fromX, pivotXValue,
				fromY, pivotYValue);
		// Fill after holds the hand at its end angle, since the view itself is never rotated.
		hourAnim.setFillAfter(true);
		hourAnim.setFillEnabled(true);
		final float diffAngle = newAngle - previousAngle;
		// The duration scales with the sweep: 1000 ms per full turn, so 90 degrees takes 250 ms.
		hourAnim.setDuration(Math.round(ROTATION_DURATION_HOUR * Math.abs(diffAngle) / 360.0f));
		hourAnim.setAnimationListener(hourAnimationListener);
		hourAnim.setInterpolator(Clock.clockInterpolator);
		return hourAnim;
	}

	private static float getMinuteAngle(final DateTime now)
	{
		final int minute = now.getMinuteOfHour();
		// For example, minute 45 gives 45*6 = 270 degrees.
		return minute * ANGLE_PER_MINUTE;
	}

	/**
	 * Get RotateAnimation from previousTime to nextLatestTime
	 * 
	 * @param previousTime Old time, or null to start from zero
	 * @param nextLatestTime
	 */
	private Animation getMinuteAnimation(final DateTime previousTime, final DateTime nextLatestTime)
	{
		final float previousAngle = (previousTime == null) ? 0.0f : Clock
				.getMinuteAngle(previousTime);
		final float unnormalizedNewAngle = Clock.getMinuteAngle(nextLatestTime);
		final float newAngle = Clock.normalizeNowAngle(previousAngle, unnormalizedNewAngle,
				previousTime, nextLatestTime);
		final float fromAngle = (previousTime == null) ? 0.0f : previousAngle;
		final int fromX = RotateAnimation.RELATIVE_TO_SELF;
		final int fromY = RotateAnimation.RELATIVE_TO_SELF;
		final float pivotXValue = 0.5f;
		final float pivotYValue = 0.5f;

		final Animation minuteAnimation = new RotateAnimation(fromAngle, newAngle, fromX,
				pivotXValue, fromY, pivotYValue);
		minuteAnimation.setFillAfter(true);
		minuteAnimation.setFillEnabled(true);
		final float diffAngle = newAngle - previousAngle;
		// 333.3 ms per full turn, so a minute hand turns three times as fast as the hour hand; 180
		// degrees takes about 167 ms.
		minuteAnimation.setDuration(Math.round((Clock.ROTATION_DURATION_MINUTE * Math
				.abs(diffAngle)) / 360.0f));
		minuteAnimation.setAnimationListener(minuteAnimationListener);
		minuteAnimation.setInterpolator(Clock.clockInterpolator);
		return minuteAnimation;
	}

	/**
	 * Call this when an animation has completed in hour or minute hand to
	 * determine if the clock should be hidden.
	 */
	private void hideIfWaiting()
	{
		// Hides only once both hands are idle and a hide was requested; the flag is cleared first
		// so one request gives one hide.
		if (hideIsWaitingForAnimationsToFinish && !isHourAnimating && !isMinuteAnimating)
		{
			hideIsWaitingForAnimationsToFinish = false;
			hide();
		}
	}

	/**
	 * In order to smoothly transition the clock hands from 12 back to 1
	 * position we need to add a full rotation to the hand locations if the new
	 * angle is behind the previous one
	 */
	private static float normalizeNowAngle(final float valuePrevious, final float valueNew,
			final DateTime previousTime, final DateTime nextLatestTime)
	{
		float result;
		/* If no previous time, return valueNew */
		if (previousTime == null)
		{
			result = valueNew;
		}
		else
		{
			final long nextTimeMillis = nextLatestTime.getMillis();
			final long prevTimeMillis = previousTime.getMillis();
			/*
			 * nextLatestTime is greater than previous time, this indicates that
			 * nextLatestTime is after previousTime
			 */
			if (nextTimeMillis > prevTimeMillis)
			{
				if (valueNew >= valuePrevious)
				{
					/*
					 * valueNew is greater than previous value, or valueNew is
					 * equal to previous valueNew, return valueNew
					 */
					result = valueNew;
				}
				else
				{
					result = valueNew + 360.0f;
				}
			}
			else
			{
				/*
				 * nextLatestTime is not after previousTime
				 */
				if (valueNew > valuePrevious)
				{
					/*
					 * Bring the valueNew around to cause rotation and for
					 * animation direction to be correct.
					 */
					result = valueNew - 360.0f;
				}
				else
				{
					/*
					 * valueNew is not greater than valuePrevious, return valueNew
					 * and allow animation to go from high value to lower value,
					 * 11->1 for example
					 */
					result = valueNew;
				}
			}
		}
		return result;
	}

	private final Runnable startClockHandAnimations = new Clock.StartClockHandAnimations();

	/**
	 * Runnable to handle hide logic to determine if the clock should actually
	 * transition off the screen
	 */
	private final Runnable tryToHide = new TryToHideTask();

	/**
	 * Runnable that starts the show animation once any hide animation has
	 * finished
	 */
	private final Runnable tryToShow = new TryToShowTask();

	private final View rootView;
	private final View hourHand;
	private final View minuteHand;
	private final TextView digitalTime;
	private final TextView digitalDate;

	private final View target;

	private DateTime now;

	private DateTime dateTime;
	private final ClockAnimation animIn;
	private final ClockAnimation animOut;
	private final MyAnimationListener hourAnimationListener = new HourAnimatingListener();

	private final MyAnimationListener minuteAnimationListener = new MinuteAnimationListener();
	/**
	 * Reused buffer for getLocationOnScreen, so no array is allocated per call.
	 */
	private final int[] coords = new int[2];
	/**
	 * Animation state flags
	 */
	private volatile boolean isHourAnimating;
	private volatile boolean isMinuteAnimating;
	private volatile boolean isViewAnimatingIn;
	private volatile boolean isViewAnimatingOut;
	private volatile boolean isVisible;
	private volatile boolean hideIsWaitingForAnimationsToFinish;

	/**
	 * Animations to be run on each clock hand
	 */
	private final List hourAnimationQueue = new LinkedList();

	private final List minuteAnimationQueue = new LinkedList();

	/**
	 * Hand listeners and StartClockHandAnimations take these locks to check and pop the queues;
	 * update adds to them without locking.
	 */
	private final Object hourAnimationQueueLock = new Object();

	private final Object minuteAnimationQueueLock = new Object();
	private final Context applicationContext;

	/**
	 * Binds the clock views found under rootView.
	 */
	public Clock(final View rootView)
	{
		applicationContext = rootView.getContext().getApplicationContext();

		this.rootView = rootView;
		hourHand = this.rootView.findViewById(R.id.clock_face_hour);
		minuteHand = this.rootView.findViewById(R.id.clock_face_minute);
		digitalTime = (TextView) this.rootView.findViewById(R.id.clock_digital_time);
		digitalDate = (TextView) this.rootView.findViewById(R.id.clock_digital_date);
		this.target = this.rootView.findViewById(R.id.clock_target);
		now = getNow();
		dateTime = null;
		animIn = new ClockAnimation(InOutAnimation.Direction.IN, this.rootView, new AnimIn());
		animOut = new ClockAnimation(InOutAnimation.Direction.OUT, this.rootView, new AnimOut());
	}

	protected abstract Handler getHandler();

	protected abstract DateTime getNow();

	private void updateDigitalText(final DateTime time)
	{
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) digitalTime
				.getLayoutParams();
		now = getNow();
		// Compares day of year only, so it is meaningful only together with isThisYear. A time
		// later than now gives a negative count and falls into the weekday branch.
		final int numDaysAway = now.getDayOfYear() - time.getDayOfYear();
		final boolean isThisYear = now.getYear() == time.getYear();
		if (numDaysAway == 0 && isThisYear)
		{
			// No date line is shown for today, so the time gets its own top margin in its place.
			params.topMargin = ViewUtils.dipToPx(applicationContext, 7.5f);
			digitalDate.setVisibility(View.GONE);
		}
		else if ((isThisYear) && (numDaysAway == 1))
		{
			digitalDate.setText(R.string.clock_yesterday);
			params.topMargin = applicationContext.getResources().getDimensionPixelOffset(
					R.dimen.clock_scroller_digital_time_top_margin);
			digitalDate.setVisibility(View.VISIBLE);
		}
		else if ((isThisYear) && numDaysAway <= 5)
		{
			digitalDate.setText(dayOfWeekFormat.print(time));
			params.topMargin = applicationContext.getResources().getDimensionPixelOffset(
					R.dimen.clock_scroller_digital_time_top_margin);
			digitalDate.setVisibility(View.VISIBLE);
		}
		else if (isThisYear)
		{
			digitalDate.setText(dayOfYearFormat.print(time));
			params.topMargin = applicationContext.getResources().getDimensionPixelOffset(
					R.dimen.clock_scroller_digital_time_top_margin);
			digitalDate.setVisibility(View.VISIBLE);
		}
		else
		{
			digitalDate.setText(fullDateFormat.print(time));
			params.topMargin = applicationContext.getResources().getDimensionPixelOffset(
					R.dimen.clock_scroller_digital_time_top_margin);
			digitalDate.setVisibility(View.VISIBLE);
		}
		digitalTime.setLayoutParams(params);
		digitalTime.setText(timeFormat.print(time));
	}

	/**
	 * @return The y coordinate of the target view on screen
	 */
	public int getTargetLocation()
	{
		target.getLocationOnScreen(coords);
		return coords[1];
	}

	/**
	 * Hide the clock view, if there are current animations the hide will be
	 * queue to execute asynchronously
	 */
	public void hide()
	{
		// Replaces any pending hide and waits 500 ms, so quick show and hide calls do not flicker.
		final Handler eventLoop = getHandler();
		eventLoop.removeCallbacks(tryToHide);
		eventLoop.postDelayed(tryToHide, 500);
	}

	/**
	 * @return true while a clock hand or the clock view itself is animating
	 */
	public boolean isAnimating()
	{
		return isHourAnimating || isMinuteAnimating || isViewAnimatingIn || isViewAnimatingOut;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	/**
	 * Show the Clock, if there are animations in progress the call will be
	 * queued and executed asynchronously
	 */
	public void show()
	{
		/*
		 * Cancel any pending hide before queueing the show.
		 */
		final Handler eventLoop = getHandler();
		// Cancels any pending hide so a hide requested just before this cannot run after the show.
		eventLoop.removeCallbacks(tryToHide);
		hideIsWaitingForAnimationsToFinish = false;
		eventLoop.removeCallbacks(tryToShow);
		eventLoop.post(tryToShow);
	}

	/**
	 * Update the clock to match time, should be called to update the minutes
	 * and hour hand.
	 * 
	 * @param time
	 */
	public void update(final DateTime time)
	{
		// A null time or a repeat of the last shown time is ignored, so no zero-length rotations
		// are queued.
		if (time != null && !time.equals(dateTime))
		{
			updateDigitalText(time);
			this.hourAnimationQueue.add(getHourAnimation(dateTime, time));
			this.minuteAnimationQueue.add(getMinuteAnimation(dateTime, time));

			// Starts are posted to the handler so they run on its loop; dateTime is set after
			// queuing so the next update animates from this time.
			getHandler().post(startClockHandAnimations);

			dateTime = time;
		}
	}
}
