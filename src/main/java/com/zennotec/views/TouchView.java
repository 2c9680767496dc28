package com.zennotec.views;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * ImageTouchView that also zooms with a two-finger pinch about the point between the fingers.
 */
public class TouchView extends ImageTouchView {

	private final PointF mid = new PointF();
	private float startDistance;

	public TouchView(Context context, int displayW, int displayH) {
		super(context, displayW, displayH);
	}

	@Override
	protected void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Uses only the first two pointers; a third finger does not change the scale.
			startDistance = distance(event);
			// Fingers almost on top of each other give no usable distance to scale by.
			if (startDistance > 10f) {
				beginChange();
				// Fixed when the second finger goes down; the pinch scales about this point, not
				// about the fingers' current middle.
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			// Pointer down and pointer up never reach the one-finger drag.
			return;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger ends the zoom without returning to drag; dragging starts again only
			// at the next down.
			mode = NONE;
			return;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				// E.g. fingers moving from 100px to 150px apart give 1.5, applied to the saved
				// matrix.
				float scale = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
				applyMatrix();
				return;
			}
			break;
		}
		super.handleTouch(event);
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
