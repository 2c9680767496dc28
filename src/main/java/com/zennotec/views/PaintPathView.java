/*
 * A finger-drawing view that paints strokes into an offscreen bitmap over an optional centred
 * background image. Each finished stroke is stored with a copy of its paint, so changing the
 * background or removing the latest stroke clears the bitmap and repaints the stored strokes.
 * onSizeChanged must run before touch drawing or saving, since it creates the bitmap, its canvas
 * and the size used for centring. saveBitmap composes white, background and strokes into a new
 * bitmap.
 */
package com.zennotec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaintPathView extends View {
	public Bitmap mBitmap;
	public Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private float mX, mY;
	/**
	 * Moves under 4 pixels on both axes add no curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private Bitmap bgBmp;
	private Paint savePaint;
	private int mW;
	private int mH;
	private int bgBmpPosX;
	private int bgBmpPosY;
	private List<DrawPath> savePath;

	public PaintPathView(Context c, Paint mPaint) {
		super(c);
		this.mPaint = mPaint;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		savePath = new ArrayList<DrawPath>();
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Made afresh at each size change, so earlier drawing on the old bitmap is lost while
		// savePath is kept.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mW = w;
		mH = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (bgBmp != null) {
			canvas.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}

	public void changeCanvas(Bitmap bitmap) {
		if (bgBmp != null && !bgBmp.isRecycled()) {
			bgBmp.recycle();
		}
		bgBmp = null;
		bgBmp = bitmap;
		if (mW > bgBmp.getWidth()) {
			// Centres a smaller background: a 480 wide view with a 320 wide bitmap gives 80;
			// larger bitmaps are placed at 0.
			bgBmpPosX = (mW - bgBmp.getWidth()) / 2;
		} else {
			bgBmpPosX = 0;
		}
		if (mH > bgBmp.getHeight()) {
			bgBmpPosY = (mH - bgBmp.getHeight()) / 2;
		} else {
			bgBmpPosY = 0;
		}

		Log.e("PaintPathView", "bgBmpPostX:" + bgBmpPosX + "  bgBmpPostY:"
				+ bgBmpPosY);

		// Clearing draws the new background into the stroke bitmap, then the stored strokes are
		// repainted over it.
		clearCanvas();
		if (savePath != null && savePath.size() > 0) {
			for (Iterator iterator = savePath.iterator(); iterator.hasNext();) {
				DrawPath drawPath = (DrawPath) iterator.next();
				mCanvas.drawPath(drawPath.path, drawPath.paint);

			}

		}
		invalidate();

	}

	public Bitmap saveBitmap() {
		Bitmap bmp = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		if (bgBmp != null) {
			canvas.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		return bmp;
	}

	public void clearBitmap() {
		if (bgBmp != null && !bgBmp.isRecycled()) {
			bgBmp.recycle();
		}
		bgBmp = null;
		if (savePath != null && savePath.size() > 0) {
			savePath.clear();

		}
		clearCanvas();
		invalidate();
	}

	private void clearCanvas() {
		if (mCanvas != null) {
			mCanvas.drawColor(Color.WHITE);
			if (bgBmp != null) {
				mCanvas.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
			}
		}
	}

	private void touch_start(float x, float y) {

		mPath = new Path();
		// A copy, so later changes to the shared paint do not alter how this stroke is repainted.
		savePaint = new Paint(mPaint);
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		dp = new DrawPath(mPath, savePaint);
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint of the last accepted point and the new one, which smooths the
			// stroke.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;

		}
		mCanvas.drawPath(mPath, mPaint);
	}

	private void touch_up() {
		// Finishes the path at the last accepted point before the stroke is stored.
		mPath.lineTo(mX, mY);
		savePath.add(dp);
		mPath = null;
		savePaint = null;

	}

	private class DrawPath {
		public Paint paint;
		public Path path;

		public DrawPath(Path path, Paint paint) {
			this.paint = paint;
			this.path = path;

		}
	}

	private DrawPath dp;

	public void redo() {

		// With no strokes stored, the background is dropped so the cleared bitmap is plain white.
		if (savePath != null && savePath.size() == 0) {
			if (bgBmp != null) {
				bgBmp = null;
			}
		}

		clearCanvas();
		if (savePath != null && savePath.size() > 0) {

			Log.i("dawn", "savePath.size() = " + savePath.size());
			// Removes only the most recent stroke; the rest are redrawn in their original order.
			savePath.remove(savePath.size() - 1);
			for (Iterator iterator = savePath.iterator(); iterator.hasNext();) {
				DrawPath drawPath = (DrawPath) iterator.next();
				mCanvas.drawPath(drawPath.path, drawPath.paint);
				Log.i("dawn", "mCanvas.drawPath drawPath.path ="
						+ drawPath.path + " mPaint = " + drawPath.paint);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		default:
			break;
		}
		// Consuming every event keeps move and up events coming to this view.
		return true;
	}
}
