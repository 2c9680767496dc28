package com.zennotec.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * One colour swatch of the scrawl palette. The colour is the view's background; a tap focuses the
 * block, and the focused block is marked as selected with a white frame.
 */
public class ColorBlockView extends View {

	private final Paint framePaint = new Paint();

	public ColorBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		// Needed as well, or a tap would not move focus and the frame would never show.
		setFocusableInTouchMode(true);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		// 3dp, e.g. 6px at density 2.
		framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Each block redraws itself on gaining and on losing focus, so the frame moves with the
		// focus.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isFocused()) {
			// The stroke is centred on the rectangle's edge; a half-width inset keeps all of it
			// inside the view.
			float inset = framePaint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
		}
	}

}
