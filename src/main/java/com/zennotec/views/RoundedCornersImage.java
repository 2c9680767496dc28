package com.zennotec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import www.enjoysay.com.R;

/**
 * ImageView whose picture is clipped to a rounded rectangle; the radius comes from the
 * cornerRadius dimension attribute, 6dp by default.
 */
public class RoundedCornersImage extends ImageView {

	private final float radius;

	public RoundedCornersImage(Context context) {
		this(context, null);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = cornerRadius(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		clipRounded(canvas, this, radius);
		super.onDraw(canvas);
		canvas.restore();
	}

	/** The cornerRadius attribute, 6dp when it is not given. */
	public static float cornerRadius(Context context, AttributeSet attrs) {
		// attrs may be null, as from the one-argument constructor; the default radius is then
		// used.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);
		float radius = a.getDimension(R.styleable.RoundedCornersImage_cornerRadius,
				6 * context.getResources().getDisplayMetrics().density);
		// A typed array must be recycled once it has been read.
		a.recycle();
		return radius;
	}

	/** Clips the canvas to a rounded rectangle the size of the view. */
	public static void clipRounded(Canvas canvas, View view, float radius) {
		// A new path on each call, sized to the view's current bounds.
		Path clip = new Path();
		clip.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), radius, radius,
				Path.Direction.CW);
		// Callers save the canvas before this and restore it after drawing, or the clip stays on
		// for whatever follows.
		canvas.clipPath(clip);
	}

}
