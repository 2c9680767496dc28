/*
 * ImageButton that shows or hides itself around animations: an InOutAnimation drives visibility
 * through its direction, and any other animation follows the value set with setDir.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.zennotec.views.animation.InOutAnimation;

public class InOutImageButton extends ImageButton
{
	public InOutImageButton(Context paramContext)
	{
		super(paramContext);
	}

	public InOutImageButton(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	protected void onAnimationEnd()
	{
		super.onAnimationEnd();
		if ((this.animation instanceof InOutAnimation))
		{
			if (((InOutAnimation)this.animation).direction == 1)
			{
				// 8 is View.GONE and 0 is View.VISIBLE, so direction 1 ends hidden.
				setVisibility(8);
				return;
			}
			setVisibility(0);
			return;
		} 
		
		// For other animations, dir 1 hides at start and shows at end, dir 0 shows at start and
		// hides at end, and the default -1 leaves visibility alone.
		if(this.dir == 1) {
			setVisibility(0);
		}else if(this.dir == 0) {
			setVisibility(8);
		}
	}

	protected void onAnimationStart()
	{
		super.onAnimationStart();
		if ((this.animation instanceof InOutAnimation))
		{
			setVisibility(0);
			return;
		} else {
			Log.e("anim", "--- dir = "+dir);
			if(this.dir == 1) {
				setVisibility(8); 
				
			}else if(this.dir == 0) {
				setVisibility(0);
			}
		}
		
	}

	public void startAnimation(Animation paramAnimation)
	{
		super.startAnimation(paramAnimation);
		this.animation = paramAnimation;
		getRootView().postInvalidate();
	}
	
	private Animation animation;
	//是否动画隐藏
	private int dir = -1;
	public void setDir(int direction) {
		this.dir = direction;
	}
}
