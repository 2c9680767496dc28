package com.zennotec.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen picture that can be dragged with one finger; a double tap zooms in on the tapped
 * point and the next one goes back to the fitted picture. Zoom goes from the scale that fits the
 * picture into the view up to MAX_ZOOM times the scale at which it covers the display (displayW x
 * displayH). A new picture starts fitted again.
 */
public class ImageTouchView extends ImageView {

	/**
	 * Touch modes; ImageTouchView itself only ever sets NONE or DRAG.
	 */
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	protected static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	protected final Matrix matrix = new Matrix();
	protected final Matrix savedMatrix = new Matrix();
	protected final PointF start = new PointF();
	protected int mode = NONE;
	private final int displayW;
	private final int displayH;
	private final GestureDetector gestureDetector;

	public ImageTouchView(Context context, int displayW, int displayH) {
		super(context);
		this.displayW = displayW;
		this.displayH = displayH;
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 1% margin counts float rounding near the fitted scale as still
						// fitted, so a tap at fit zooms in instead of refitting.
						if (getScaleType() == ScaleType.MATRIX && currentScale() > fitScale() * 1.01f) {
							Drawable d = getDrawable();
							// Lays the picture out as FIT_CENTER would while staying in MATRIX
							// mode.
							matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
									new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
							setImageMatrix(matrix);
						} else {
							// Starts from the matrix on screen, so the first double tap also works
							// while the view still draws FIT_CENTER.
							beginChange();
							matrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
							applyMatrix();
						}
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A new picture must start fitted; FIT_CENTER also drops any zoom or drag left from the
		// previous one.
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a picture with a size (not a plain colour placeholder) can be moved.
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
			return false;
		}
		// The double-tap detector sees every event, and the drag handling still runs afterwards.
		gestureDetector.onTouchEvent(event);
		handleTouch(event);
		return true;
	}

	/**
	 * One-finger drag; subclasses add more gestures and pass the rest on here.
	 */
	protected void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			beginChange();
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The offset is measured from the down point, so it is applied to the saved matrix
				// rather than added to the current one.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				applyMatrix();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
	}

	/**
	 * Takes over the matrix the current scale type draws with, so changes start from what is
	 * shown, and remembers it in savedMatrix.
	 */
	protected void beginChange() {
		if (getScaleType() != ScaleType.MATRIX) {
			// getImageMatrix holds what FIT_CENTER laid out; copying it keeps the picture from
			// jumping when the scale type switches.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		savedMatrix.set(matrix);
	}

	protected float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// X scale only; every scale applied here is even, so it stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	protected float fitScale() {
		Drawable d = getDrawable();
		return Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
	}

	private float maxScale() {
		Drawable d = getDrawable();
		// E.g. a 400x300 picture on a 1080x1920 display covers it at 6.4, so the cap is 25.6.
		return MAX_ZOOM * Math.max((float) displayW / d.getIntrinsicWidth(),
				(float) displayH / d.getIntrinsicHeight());
	}

	/**
	 * Keeps the zoom in range and the picture on the view: centred along a side where it is
	 * smaller than the view, with no gap at the edges where it is larger. Then shows it.
	 */
	protected void applyMatrix() {
		float scale = currentScale();
		float min = fitScale();
		// The cap can come out below the fit scale; fit then wins.
		float max = Math.max(min, maxScale());
		if (scale < min || scale > max) {
			// Scales about the view centre back onto the nearest limit; e.g. scale 0.5 with fit
			// 0.8 gets a factor of 1.6.
			float fix = (scale < min ? min : max) / scale;
			matrix.postScale(fix, fix, getWidth() / 2f, getHeight() / 2f);
		}
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		// The offsets are worked out on the bounds after the scale fix.
		matrix.postTranslate(fitOffset(rect.left, rect.right, getWidth()),
				fitOffset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float fitOffset(float from, float to, int size) {
		// With a view of 100, a picture spanning 10..70 moves by 10 to 20..80; one spanning
		// 20..180 moves by -20.
		if (to - from <= size) {
			return (size - (to - from)) / 2 - from;
		} else if (from > 0) {
			return -from;
		} else if (to < size) {
			return size - to;
		}
		return 0;
	}

}
