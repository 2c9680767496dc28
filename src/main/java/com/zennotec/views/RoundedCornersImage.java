package com.zennotec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import www.enjoysay.com.R;

/**
 * ImageView whose picture is clipped to a rounded rectangle; the radius comes from the
 * cornerRadius dimension attribute, 6dp by default.
 */
public class RoundedCornersImage extends ImageView {

	private final float radius;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundedCornersImage(Context context) {
		this(context, null);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);
		radius = a.getDimension(R.styleable.RoundedCornersImage_cornerRadius,
				6 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

}
