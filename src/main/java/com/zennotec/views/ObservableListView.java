/*
 * A ListView that computes its own scrollbar values in units of SMOOTH_FACTOR per item and tracks
 * whether the list is scrolling up or down. The direction comes from touch velocity or from
 * setSelectionFromTop, and the offset computation uses it to keep the reported offset from moving
 * against the scroll. It also maps a screen y coordinate to an adapter position and reports
 * whether the list sits at its top or bottom.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;

public class ObservableListView extends ListView {

	/**
	 * Each adapter item counts as 100 scroll units, so partly shown items add fractions of 100.
	 */
	private static final int SMOOTH_FACTOR = 100;
	/**
	 * Last offset returned, used to keep the offset moving only in the current direction; reset to
	 * 0 when nothing is shown.
	 */
	private int mOldVSoffset;
	private int mScrollDirection;
	private VelocityTracker mVelocityTracker;
	private final int []mItemCoords = new int[2];

	public ObservableListView(Context context) {
        super(context);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollDirection = ScrollDirection.DOWN;
        mOldVSoffset = 0;
    }

    /**
     * Counts 100 per child, then subtracts the part of the first child above the top and of the
     * last child below the bottom. Example: 5 children, first top -20 and height 80 gives -25,
     * last bottom 520 in a 480 list with height 80 gives -50, so the extent is 425.
     */
    protected int computeVerticalScrollExtent() {
        int count = getChildCount();
        if (count>0) {
            int extent = count*SMOOTH_FACTOR;
            View view = getChildAt(0);
            final int top = view.getTop();
            int height = view.getHeight();
            if (height>0) {
                extent += (top*SMOOTH_FACTOR/height);
            }
            view = getChildAt(count-1);
            final int bottom = view.getBottom();
            height = view.getHeight();
            if (height>0) {
                extent -= ((bottom-getHeight())*SMOOTH_FACTOR/height);
            }

            return extent;
        }
        return 0;
    }

    protected int computeVerticalScrollOffset() {
        int index = getFirstVisiblePosition();
        int count = getChildCount();
        if (index>=0&&count>0) {
            final View view = getChildAt(0);
            final int top = view.getTop();
            int height = view.getHeight();
            if (height>0) {
                // Integer division makes top/height 0 while the first child is less than a full
                // height above the top, so index 3 with top -40 and height 80 gives 300.
                int offfset = (index-top/height+getScrollY()/getHeight())*SMOOTH_FACTOR;
                offfset = Math.max(offfset, 0);
                // Scrolling down the offset never drops below the previous value, scrolling up it
                // never rises, which stops the thumb jumping back as items of different heights
                // pass.
                switch (mScrollDirection) {
                case ScrollDirection.DOWN:
                    offfset = Math.max(offfset, mOldVSoffset);
                    break;
                case  ScrollDirection.UP:
                    offfset=Math.min(offfset, mOldVSoffset);
                default:
                    break;
                }
                mOldVSoffset = offfset;
                return offfset;
            }
        }
        mOldVSoffset = 0;
        return 0;
    }

    /**
     * Fraction of the range scrolled, in 0 to 1 when the offset stays within the range; 0 for an
     * empty adapter.
     */
    public float computeVerticalScrollOffsetFactor() {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange();
        return range>0 ? (float)offset/range :0;
    }

    protected int computeVerticalScrollRange() {
        return Math.max(getCount()*SMOOTH_FACTOR, 0);
    }

    @Override
    public Object getItemAtPosition(int position) {
        return super.getItemAtPosition(position);
    }

    /**
     * Takes y in screen coordinates and scans the visible children in order; returns -1 when the
     * list is empty, when y falls above a child before any match, or below the last child.
     */
    public int getItemIndexAtLocation(int vertical) {
        Log.e("clock", "getItemIndexAtLocation --> y = "+vertical);
        int index = -1;
        if (getCount()>0) {
            final int begIndex = getFirstVisiblePosition();
            final int endIndex = getLastVisiblePosition();
            for (int i= begIndex; i<=endIndex;++i) {
                View view = getChildAt(i-begIndex);
                view.getLocationOnScreen(mItemCoords);
                if (vertical<mItemCoords[1]) {
                    break;
                }
                if (vertical<=mItemCoords[1] + view.getHeight()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker follows the gesture, so the velocity comes from its movements so far. Up and
        // cancel events leave the direction unchanged and end the gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.addMovement(event);
        
        final int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action !=MotionEvent.ACTION_CANCEL) {
            // Units of 1000 give the velocity in pixels per second; only its sign is used.
            velocityTracker.computeCurrentVelocity(1000);
            mScrollDirection = ScrollDirection.fromVelocity(mScrollDirection, velocityTracker);
        } else {
            velocityTracker.recycle();
            mVelocityTracker = null;
        }
        return super.onTouchEvent(event);
    }

    public static class ScrollDirection {
        public static final int UP = 1;
        public static final int DOWN =0;
        /**
         * A positive y velocity gives UP and a negative one DOWN; zero velocity keeps the previous
         * direction.
         */
        public static int fromVelocity(int lastDirection, VelocityTracker velocityTracker) {
            final float yVelocity = velocityTracker.getYVelocity();
            if (yVelocity>0) {
                return UP;
            } else if(yVelocity<0) {
                return DOWN;
            }
            return lastDirection;
        }
    }

    /**
     * True with no children, so an empty list also counts as reaching its ends; otherwise the last
     * adapter item must be shown and end within the view's height.
     */
    public boolean reachedListBottom() {
        if (getChildCount()!=0) {
            final int lastVisiblePos = getLastVisiblePosition();
            final int adapterCount = getCount();
            final int listViewHeight = getHeight();
            final int listLastItemBottom = getChildAt(getChildCount()-1).getBottom();
            return lastVisiblePos==adapterCount-1 && listLastItemBottom<=listViewHeight;
        }
        return true;
    }

    public boolean reachedListEnds() {
        return reachedListTop() || reachedListBottom();
    }

    /**
     * False with no children; true only when item 0 is first and its top rests exactly on the top
     * padding.
     */
    public boolean reachedListTop() {
        return getChildCount() != 0 && getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() == getPaddingTop();
    }

	@Override
    public void setSelectionFromTop(int position, int y) {
        int firstVisPos = getFirstVisiblePosition();
        final int itemHeight ;
        final int top ;
        if (getChildAt(0)==null) {
            top = 0;
            itemHeight = SMOOTH_FACTOR;
        }else {
            top = getChildAt(0).getTop();
            itemHeight = getChildAt(0).getHeight();
        }
        float doub = (float)top*SMOOTH_FACTOR/itemHeight;
        float oldPosition = (float)firstVisPos*SMOOTH_FACTOR+doub;
        float newPosition = position*SMOOTH_FACTOR+y/(float)SMOOTH_FACTOR;
        if (newPosition<oldPosition) {
            mScrollDirection = ScrollDirection.UP;
        }else{
            mScrollDirection = ScrollDirection.DOWN;
        }
        // Compares the target position plus y against the first visible position plus the fraction
        // top/itemHeight to set the direction before the superclass scrolls.
        if (position+y<(float)firstVisPos+(float)top/itemHeight) {
            mScrollDirection = ScrollDirection.UP;
        } else {
            mScrollDirection = ScrollDirection.DOWN;
        }
        super.setSelectionFromTop(position, y);
    }
}
