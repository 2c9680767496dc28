/*
 * FrameLayout that keeps the last animation given to startAnimation; when that is an
 * InOutAnimation it makes itself visible as the animation starts and sets its final visibility
 * from the animation's direction as it ends. It also reports changed layout bounds to an optional
 * LayoutChangedListener.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zennotec.views.animation.InOutAnimation;
import com.zennotec.views.listeners.LayoutChangedListener;

public class InOutFrameLayout extends FrameLayout {

    public InOutFrameLayout(Context context) {
        super(context);
    }

    public InOutFrameLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    protected void onAnimationEnd() {
        super.onAnimationEnd();

        if(animation instanceof InOutAnimation) {
            InOutAnimation inoutanimation = (InOutAnimation)animation;
            // Direction 1 leaves the layout GONE afterwards; any other value leaves it VISIBLE.
            setVisibility(inoutanimation.direction != 1 ? View.VISIBLE : View.GONE);
        }
    }

    protected void onAnimationStart() {
        super.onAnimationStart();

        if(animation instanceof InOutAnimation) {
            setVisibility(View.VISIBLE);
        }
    }

    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        super.onLayout(flag, i, j, k, l);
        // Only layouts whose bounds changed are reported, with the new left, top, right and
        // bottom.
        if(flag && layoutChangedListener != null)
            layoutChangedListener.onLayoutChanged(i, j, k, l);
    }

    public void setLayoutChangedListener(LayoutChangedListener layoutchangedlistener) {
        layoutChangedListener = layoutchangedlistener;
    }

    public void startAnimation(Animation animation1) {
        super.startAnimation(animation1);
        animation = animation1;
        // postInvalidate on the root view, usable off the UI thread too, redraws the whole tree
        // with the animation.
        getRootView().postInvalidate();
    }

    private Animation animation;
    private LayoutChangedListener layoutChangedListener;
}
