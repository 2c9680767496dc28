package com.zennotec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zennotec.views.RoundedCornersImage;

/**
 * AsyncImageView whose picture is clipped to a rounded rectangle, as RoundedCornersImage's.
 */
public class AsyncImageRoundCornerView extends AsyncImageView {

	private final float radius;

	public AsyncImageRoundCornerView(Context context) {
		this(context, null);
	}

	public AsyncImageRoundCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same cornerRadius attribute and 6dp default as RoundedCornersImage.
		radius = RoundedCornersImage.cornerRadius(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restored after drawing so the clip does not reach later drawing.
		canvas.save();
		RoundedCornersImage.clipRounded(canvas, this, radius);
		super.onDraw(canvas);
		canvas.restore();
	}

}
