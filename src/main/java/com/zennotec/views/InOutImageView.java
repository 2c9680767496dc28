/*
 * ImageView that keeps the last animation given to startAnimation; for an InOutAnimation it shows
 * itself as the animation starts and ends GONE for direction 1, VISIBLE otherwise. It also reports
 * changed layout bounds to an optional LayoutChangedListener.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zennotec.views.animation.InOutAnimation;
import com.zennotec.views.listeners.LayoutChangedListener;

public class InOutImageView extends ImageView {
	public InOutImageView(Context paramContext) {
		super(paramContext);
	}

	public InOutImageView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public InOutImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Any other kind of animation leaves visibility unchanged at both start and end.
		if ((this.animation instanceof InOutAnimation)) {
			if (((InOutAnimation) this.animation).direction != 1) {
				setVisibility(0);
				return;
			}
			setVisibility(8);
		}
	}

	protected void onAnimationStart() {
		super.onAnimationStart();
		if ((this.animation instanceof InOutAnimation)) {
			setVisibility(0);
			return;
		}
	}

	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		// Reported only when the bounds changed, with the new left, top, right and bottom.
		if ((paramBoolean) && (this.layoutChangedListener != null))
			this.layoutChangedListener.onLayoutChanged(paramInt1, paramInt2, paramInt3, paramInt4);
	}

	public void setLayoutChangedListener(
			LayoutChangedListener paramLayoutChangedListener) {
		this.layoutChangedListener = paramLayoutChangedListener;
	}

	public void startAnimation(Animation paramAnimation) {
		super.startAnimation(paramAnimation);
		// Kept so onAnimationStart and onAnimationEnd can check its type; the root view is then
		// redrawn through a posted invalidate.
		this.animation = paramAnimation;
		getRootView().postInvalidate();
	}
	
	private Animation animation;
	private LayoutChangedListener layoutChangedListener;
}
