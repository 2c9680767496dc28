/*
 * Drives an analog-and-digital clock view: each `update` with a new time refreshes the digital
 * time and a relative date label, queues one rotation per hand, and posts a runnable on the
 * subclass's Handler to start them. Each hand plays its queued rotations one after another,
 * because its end listener pulls the next one. `show` and `hide` fade and slide the root view in
 * or out through posted runnables. A hide that arrives while anything is animating sets a flag,
 * and the hide is retried when a hand queue drains or the in animation ends. Subclasses supply the
 * current time and the Handler.
 */
package com.zennotec.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zennotec.views.animation.InOutAnimation;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import www.enjoysay.com.R;

public abstract class LLClock {

    public final String TAG = LLClock.class.getSimpleName();

    private final static DateTimeFormatter timeFormat;
    private final static DateTimeFormatter dayOfWeekFormat;
    private final static DateTimeFormatter dayOfYearFormat;
    private final static DateTimeFormatter fullDateFormat;

    private final static Interpolator clockInterpolator;

    static {
        timeFormat = DateTimeFormat.shortTime();
        dayOfWeekFormat = DateTimeFormat.forPattern("EEEE");
        dayOfYearFormat = DateTimeFormat.forPattern("MMMM d");
        fullDateFormat = DateTimeFormat.forPattern("MMMM d, YYYY");
        clockInterpolator = new LinearInterpolator();
    }

    /**
     * Reused by getTargetLocation as the output array for getLocationOnScreen, so no array is
     * allocated per call.
     */
    private final int[] coords = new int[2];
    /**
     * Pending rotations per hand, taken from the front. The listeners and ClockHand touch them
     * only while holding the matching lock object below.
     */
    private final List<Animation> hourAnimationQueue = new LinkedList<Animation>();
    private final List<Animation> minuteAnimationQueue = new LinkedList<Animation>();
    private final Object hourAnimationQueueLock = new Object();
    private final Object minuteAnimationQueueLock = new Object();

    private final Context applicationContext;
    private final TextView digitalDate;
    private final View hourHand;
    private final View target;
    private final View minuteHand;
    private final TextView digitalTime;
    private final View rootView;

    private volatile boolean isHourAnimating;
    private volatile boolean isMinuteAnimating;
    private volatile boolean isVisible;
    private volatile boolean isViewAnimatingIn;
    private volatile boolean isViewAnimatingOut;
    /**
     * Set by ToHide when a hide had to be deferred; cleared by show and by hideIfWaiting once it
     * acts on it.
     */
    private volatile boolean hideIsWaitingForAnimationsToFinish;

    /**
     * Last time passed to update; null until the first update, so the first rotations start from 0
     * degrees.
     */
    private DateTime mDateTime;
    /**
     * Refreshed from getNow on each digital text update and used as "today" when choosing the date
     * label.
     */
    private DateTime now;

    public LLClock(View view) {
        applicationContext = view.getContext().getApplicationContext();
        rootView = view;
        hourHand = rootView.findViewById(R.id.clock_face_hour);
        minuteHand = rootView.findViewById(R.id.clock_face_minute);
        digitalTime = (TextView) rootView.findViewById(R.id.clock_digital_time);
        digitalDate = (TextView) rootView.findViewById(R.id.clock_digital_date);
        target = rootView.findViewById(R.id.clock_target);
        this.now = getNow();
        this.mDateTime = null;
        // The in and out animations are built once and reused; their listeners maintain isVisible
        // and the in/out animating flags.
        animIn = new ClockAnimation(InOutAnimation.Direction.IN, rootView, new InAnimListener());
        animOut = new ClockAnimation(InOutAnimation.Direction.OUT, rootView, new OutAnimListener());
    }

    /**
     * 30 degrees per hour on a 12-hour dial plus half a degree per minute, e.g. 15:20 gives 3*30 +
     * 20*0.5 = 100.
     */
    private static float getHourAngle(DateTime now) {
        float deg = ((float) (now.getHourOfDay() % 12)) * 30;
        deg += ((float) now.getMinuteOfHour()) * .5f;
        return deg;
    }

    /**
     * 6 degrees per minute, e.g. minute 45 gives 270.
     */
    private static float getMinuteAngle(DateTime now) {
        float deg = ((float) now.getMinuteOfHour()) * 6;
        return deg;
    }

    /**
     * Rotates the minute hand about its own centre from the old time's angle to the new one.
     * Duration is 333.33 ms per full turn, e.g. 10:15 to 10:45 is 90 to 270 degrees, so
     * round(180*333.3333/360) = 167 ms.
     */
    private Animation getMinuteAnimation(DateTime old, DateTime now) {
        float minuteA;
        if (old == null) {
            minuteA = 0;
        } else {
            minuteA = getMinuteAngle(old);
        }

        float minuteB = getMinuteAngle(now);
        minuteB = normalizeNowAngle(minuteA, minuteB, old, now);

        Animation clockFace = new RotateAnimation(minuteA, minuteB,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);

        // Fill-after keeps the end rotation applied once the animation stops, so the hand stays at
        // the new time.
        clockFace.setFillAfter(true);
        clockFace.setFillEnabled(true);

        float delta = Math.abs(minuteB - minuteA);
        long duration = Math.round((delta * 333.3333f) / 360);

        clockFace.setDuration(duration);
        // The shared listener starts the next queued minute rotation when this one ends.
        clockFace.setAnimationListener(minuteAnimationListener);
        clockFace.setInterpolator(clockInterpolator);

        return clockFace;
    }

    /**
     * Same scheme as the minute hand but 1000 ms per full turn; e.g. first update at 3:00 rotates
     * 0 to 90 degrees in 250 ms.
     */
    private Animation getHourAnimation(DateTime old, DateTime now) {
        float hourA;
        if (old == null) {
            hourA = 0;
        } else {
            hourA = getHourAngle(old);
        }
        float hourB = getHourAngle(now);
        hourB = normalizeNowAngle(hourA, hourB, old, now);

        Animation rotateHour = new RotateAnimation
                (hourA, hourB,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);

        rotateHour.setFillAfter(true);
        rotateHour.setFillEnabled(true);

        float delta = Math.abs(hourB - hourA);
        long duration = Math.round((delta * 1000) / 360);

        rotateHour.setDuration(duration);
        rotateHour.setAnimationListener(hourAnimationListener);
        rotateHour.setInterpolator(clockInterpolator);

        return rotateHour;
    }

    protected abstract DateTime getNow();

    /**
     * Acts only when a hide was deferred and both hands are idle. It goes through hide, so the out
     * animation still waits for the 500 ms delay and ToHide's own checks.
     */
    private void hideIfWaiting() {
        if (hideIsWaitingForAnimationsToFinish && !isHourAnimating && !isMinuteAnimating) {
            hideIsWaitingForAnimationsToFinish = false;
            hide();
        }
    }

    /**
     * Makes the rotation run clockwise when time moves forward and counter-clockwise when it moves
     * back. E.g. forward from minute 50 (300) to minute 10 (60) turns 60 into 420, a +120 turn.
     * Going back, an end angle above the start has 360 subtracted.
     */
    private static float normalizeNowAngle(float firstAngle, float rawNowAngle, DateTime old, DateTime now) {

        float adjustedNowAngle = rawNowAngle;

        if (old == null) {
            adjustedNowAngle = rawNowAngle;
        } else {
            if (now.getMillis() > old.getMillis()) {
                adjustedNowAngle = adjustedNowAngle < firstAngle ? adjustedNowAngle + 360 : adjustedNowAngle;
            } else {
                adjustedNowAngle = adjustedNowAngle > firstAngle ? adjustedNowAngle - 360 : adjustedNowAngle;
            }
        }

        return adjustedNowAngle;
    }

    protected abstract Handler getHandler();

    /**
     * Chooses the date label by comparing day-of-year against a fresh getNow. A same-day time
     * hides the label. A difference of 1 shows "Yesterday", more than 5 shows "MMMM d", and
     * anything else within the year shows the weekday name. For example, today day 100 and shown
     * day 98 gives 2, so the weekday. A different year shows the full date.
     */
    private void updateDigitalText(DateTime now) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) digitalTime.getLayoutParams();

        // Overwrites the field so "today" is current at each refresh, not fixed at construction.
        this.now = getNow();


        final int nowDay = this.now.getDayOfYear();
        final int convertedTimeDay = now.getDayOfYear();
        final int difference = nowDay - convertedTimeDay;

        final int nowYear = this.now.getYear();
        final int convertedTimeYear = now.getYear();
        final boolean sameYear = (nowYear == convertedTimeYear);

        if (difference == 0 && sameYear) {
            params.topMargin = ViewUtils.dipToPx(applicationContext, 7.5f);
            digitalDate.setVisibility(View.GONE);
        } else {
            if (sameYear) {
                if (difference == 1) {
                    digitalDate.setText("Yesterday");
                } else if (difference > 5) {
                    digitalDate.setText(dayOfYearFormat.print(now));
                } else {
                    digitalDate.setText(dayOfWeekFormat.print(now));
                }
            } else {
                digitalDate.setText(fullDateFormat.print(now));
            }
            // This margin is a raw pixel value, while the same-day branch converts 7.5 dip.
            params.topMargin = 10;
            digitalDate.setVisibility(View.VISIBLE);
        }

        digitalTime.setLayoutParams(params);
        digitalTime.setText(timeFormat.print(now));
    }

    /**
     * Returns the target view's on-screen y coordinate; index 1 of the location array is y.
     */
    public int getTargetLocation() {
        target.getLocationOnScreen(coords);
        return coords[1];
    }

    /**
     * Removing before posting collapses repeated hide calls into one ToHide run, 500 ms after the
     * last call.
     */
    public void hide() {
        final Handler handler = getHandler();
        handler.removeCallbacks(tryToHide);
        handler.postDelayed(tryToHide, 500);
    }

    public boolean isAnimating() {
        return isHourAnimating || isMinuteAnimating || isViewAnimatingIn || isViewAnimatingOut;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Cancels both a pending and a deferred hide, then posts ToShow once, dropping any earlier
     * pending copy.
     */
    public void show() {
        final Handler handler = getHandler();
        handler.removeCallbacks(tryToHide);
        hideIsWaitingForAnimationsToFinish = false;
        handler.removeCallbacks(tryToShow);
        handler.post(tryToShow);
    }

    public void update(DateTime now) {
        // An equal time does nothing, so repeated updates with the same instant queue no
        // zero-length rotations.
        if (!now.equals(mDateTime)) {
            updateDigitalText(now);

            hourAnimationQueue.add(getHourAnimation(mDateTime, now));
            minuteAnimationQueue.add(getMinuteAnimation(mDateTime, now));
            // ClockHand starts a hand only if it is idle. Otherwise the running rotation's end
            // listener takes the queued one.
            getHandler().post(startClockHandAnimations);

            // Assigned after the animations are built, so they start from the previously shown
            // time.
            mDateTime = now;
        }
    }

    private final Runnable startClockHandAnimations = new ClockHand();

    private final ClockAnimation animIn;

    private final ClockAnimation animOut;

    /**
     * Passes no child views; the add methods ignore their argument and add alpha and horizontal
     * translate parts. In fades in while sliding from 20 dip right to its place; out does the
     * reverse.
     */
    class ClockAnimation extends InOutAnimation {
        private final int translateAmount;

        public ClockAnimation(int direction, View child, Animation.AnimationListener listener) {
            // Direction IN builds the in animation and OUT the out animation, each 300 ms.
            super(direction, 300, new View[0]);
            translateAmount = ViewUtils.dipToPx(child.getContext().getApplicationContext(), 20);
            setAnimationListener(listener);
        }

        @Override
        public void addInAnimation(View[] children) {
            addAnimation(new AlphaAnimation(0, 1));
            addAnimation(new TranslateAnimation(translateAmount, 0, 0, 0));
        }

        @Override
        public void addOutAnimation(View[] children) {
            addAnimation(new AlphaAnimation(1, 0));
            addAnimation(new TranslateAnimation(0, translateAmount, 0, 0));
        }

    }

    /**
     * Adapts Animation callbacks to argument-free methods; repeat events are ignored and the
     * adapter methods are final.
     */
    private abstract class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            onAnimationEnd();
        }

        @Override
        public final void onAnimationRepeat(Animation animation) { /* unused */ }

        @Override
        public final void onAnimationStart(Animation animation) {
            onAnimationStart();
        }

        abstract void onAnimationEnd();

        abstract void onAnimationStart();
    }

    private class HourAnimListener extends MyAnimationListener {

        @Override
        void onAnimationStart() {
            isHourAnimating = true;
        }

        @Override
        void onAnimationEnd() {
            // While chaining, the flag stays true, so a concurrently run ClockHand will not start
            // a second rotation on this hand.
            synchronized (hourAnimationQueueLock) {
                if (hourAnimationQueue.isEmpty()) {
                    isHourAnimating = false;
                    hideIfWaiting();
                } else {
                    Animation a = hourAnimationQueue.remove(0);
                    hourHand.startAnimation(a);
                }
            }
        }
    }

    private final HourAnimListener hourAnimationListener = new HourAnimListener();

    private class MinuteAnimListener extends MyAnimationListener {

        @Override
        void onAnimationStart() {
            isMinuteAnimating = true;
        }

        @Override
        void onAnimationEnd() {
            synchronized (minuteAnimationQueueLock) {
                if (minuteAnimationQueue.isEmpty()) {
                    isMinuteAnimating = false;
                    hideIfWaiting();
                } else {
                    Animation a = minuteAnimationQueue.remove(0);
                    minuteHand.startAnimation(a);
                }
            }
        }
    }

    private final MinuteAnimListener minuteAnimationListener = new MinuteAnimListener();

    private class InAnimListener extends MyAnimationListener {

        @Override
        void onAnimationStart() {
            // The clock counts as visible from the start of the in animation, not its end.
            isViewAnimatingIn = true;
            isVisible = true;
        }

        @Override
        void onAnimationEnd() {
            isViewAnimatingIn = false;
            // A hide requested during the fade-in is carried out here, provided the hands are
            // idle.
            hideIfWaiting();
        }
    }

    private class OutAnimListener extends MyAnimationListener {

        @Override
        void onAnimationStart() {
            isViewAnimatingOut = true;
        }

        @Override
        void onAnimationEnd() {
            isViewAnimatingOut = false;
            // isVisible turns false only when the fade-out completes; until then ToShow keeps
            // reposting itself.
            isVisible = false;
        }
    }

    /**
     * Posted by update; starts the head of each queue only for a hand that is not already
     * animating.
     */
    private class ClockHand implements Runnable {
        @Override
        public void run() {
            synchronized (hourAnimationQueueLock) {
                if (!hourAnimationQueue.isEmpty() && !isHourAnimating) {
                    Animation a = hourAnimationQueue.remove(0);
                    hourHand.startAnimation(a);
                }
            }
            synchronized (minuteAnimationQueueLock) {
                if (!minuteAnimationQueue.isEmpty() && !isMinuteAnimating) {
                    Animation a = minuteAnimationQueue.remove(0);
                    minuteHand.startAnimation(a);
                }
            }
        }
    }

    /**
     * Runs 500 ms after the last hide call and does nothing when the clock is not visible.
     */
    private class ToHide implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "ToHide");
            // While anything is animating, defer hiding until the hand animations finish
            if (isVisible) {
                if (isAnimating()) {
                    hideIsWaitingForAnimationsToFinish = true;
                } else {
                    hideIsWaitingForAnimationsToFinish = false;
                    ClockAnimation anim = animOut;
                    rootView.startAnimation(anim);
                }
            }
        }
    }

    /**
     * While the out animation runs, it reposts itself so the fade-in follows the fade-out. If the
     * clock is already visible it does nothing.
     */
    private class ToShow implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "ToShow");
            if (isViewAnimatingOut) {
                Handler h = getHandler();
                h.removeCallbacks(this);
                h.post(this);
            } else if (!isVisible) {
                ClockAnimation anim = animIn;
                rootView.startAnimation(anim);
            }
        }
    }

    /**
     * Kept as single instances so removeCallbacks in show and hide can cancel pending posts.
     */
    private final Runnable tryToHide = new ToHide();
    private final Runnable tryToShow = new ToShow();
}
