package com.zennotec.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * Colour picker: a ring of hues around a disc showing the chosen colour. Touching the ring picks
 * its hue; tapping the disc passes the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ColorPickerView(getContext(), initialColor));
	}

	private class ColorPickerView extends View {
		private final float ringRadius;
		private final float discRadius;
		private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColorPickerView(Context context, int color) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			ringRadius = 100 * density;
			discRadius = 32 * density;
			// Hue h sits at angle h clockwise from the right, matching the angle read in onTouchEvent.
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
			}
			ringPaint.setShader(new SweepGradient(0, 0, hues, null));
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(32 * density);
			discPaint.setColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int size = (int) (2 * ringRadius + ringPaint.getStrokeWidth());
			setMeasuredDimension(size, size);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(getWidth() / 2f, getHeight() / 2f);
			canvas.drawOval(new RectF(-ringRadius, -ringRadius, ringRadius, ringRadius), ringPaint);
			canvas.drawCircle(0, 0, discRadius, discPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - getWidth() / 2f;
			float y = event.getY() - getHeight() / 2f;
			boolean inDisc = Math.sqrt(x * x + y * y) <= discRadius;
			if (inDisc) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.colorChanged(discPaint.getColor());
					dismiss();
				}
			} else {
				float angle = (float) Math.toDegrees(Math.atan2(y, x));
				if (angle < 0) {
					angle += 360;
				}
				discPaint.setColor(Color.HSVToColor(new float[] { angle, 1f, 1f }));
				invalidate();
			}
			return true;
		}
	}

}
