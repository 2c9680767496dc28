/*
 * Keeps the layout's visibility in step with InOutAnimation runs: startAnimation records the
 * animation, the start callback makes the view visible, and the end callback hides it when the
 * animation's direction is 1 and shows it otherwise. Other animation types leave visibility
 * untouched.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zennotec.views.animation.InOutAnimation;

public class InOutRelativeLayout extends RelativeLayout {

	private Animation animation;
	public InOutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public InOutRelativeLayout(Context context){
		super(context);
	}
	protected void onAnimationEnd(){
		super.onAnimationEnd();
		
		if (animation instanceof InOutAnimation)
        {
            // direction 1 means the view is animating out
            if (((InOutAnimation) animation).direction == 1)
                this.setVisibility(View.GONE);
            else
                this.setVisibility(View.VISIBLE);
        }
	}
	protected void onAnimationStart()
    {
        super.onAnimationStart();
        if (animation instanceof InOutAnimation)
            setVisibility(View.VISIBLE);
    }
	public void startAnimation(Animation a)
    {
        super.startAnimation(a);
        // Kept so the start and end callbacks can test whether it is an InOutAnimation and read
        // its direction.
        animation = a;
        getRootView().postInvalidate();
    }
}
