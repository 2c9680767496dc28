/*
 * Draws an analog clock: an optional dial bitmap stretched to a square of side clockWidth, a red
 * center dot, hour and minute hands with short tails, and a white pivot. All settings come from
 * un-namespaced XML attributes read once in the constructor. A Handler runs a once-a-second tick
 * that invalidates the view while isRun is true. Each onDraw then reads the system hour and minute
 * through the private setTime, so with isRun false the hands stay where the public setTime put
 * them.
 */
package com.zennotec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

//采用系统时间的 时钟类；
public class Clock extends View implements Runnable {
	private final String TAG = Clock.class.getSimpleName();
	//表盘
	private Bitmap bitmap;
	/**
	 * Drawable id from the clockImageSrc attribute; with the default 0 no dial bitmap is loaded.
	 */
	private int clockImageResourceId;
	private float clockWidth;
	private int height, width;
	//表盘中心
	private float handCenterWidthScale, handCenterHeightScale;
	//分针 时针 的大小
	private int minuteHandSize, hourHandSize;
	//是否允许钟走
	private boolean isRun ;
	// 小时 分钟
	private int currentHour,currentMinute;

	//定义时间设置处理器
	private Handler handler;

	public Clock(Context context, AttributeSet attrs) {
		super(context , attrs);
		clockImageResourceId = attrs.getAttributeResourceValue(null, "clockImageSrc", 0);
		if (clockImageResourceId>0) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), clockImageResourceId);
		}
		// The view is always square: clockWidth is truncated to int for both sides, so the default
		// 1 gives a 1x1 pixel view.
		clockWidth = attrs.getAttributeFloatValue(null, "clockWidth", 1);
		height = (int) clockWidth ;
		width = height ;

		//获取表盘中心
		handCenterWidthScale = attrs.getAttributeFloatValue(null, "handCenterWidthScale", 0.5f) ;
		handCenterHeightScale = attrs.getAttributeFloatValue(null, "handCenterHeightScale", 0.5f) ;

		//取分针和时针的大小
		minuteHandSize = attrs.getAttributeIntValue(null, "minuteHandSize", 0) ;
		// Hand lengths in pixels; with the default 0 a hand collapses onto the center point.
		hourHandSize = attrs.getAttributeIntValue(null, "hourHandSize", 0) ;

		//时钟的运行状态
		isRun = attrs.getAttributeBooleanValue(null, "isRun", false) ;
		// new Handler() binds to the current thread's Looper, so the view must be built on a
		// thread that has one, normally the UI thread.
		handler = new Handler() ;
		handler.postDelayed(this, 1000) ;
		Log.d(TAG, "w:"+width+", h:"+height+", clockWidth:"+clockWidth) ;
	}

	/**
	 * Re-posts itself only while isRun is true; once a tick sees false the chain stops, and
	 * setIsRun(true) alone does not restart it, only the next onAttachedToWindow does.
	 */
	public void run() {
		if (isRun) {
			invalidate();
			handler.postDelayed(this, 1000);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are overridden by the fixed clockWidth square.
		setMeasuredDimension(width, height);
	}

	//一切画图的主干函数，这里采用系统时间 实现时钟显示
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);// anti alias

		//中心点的坐标
		float pointCenterX=width*handCenterWidthScale;
		// Pivot as a fraction of the view size, e.g. scales 0.5 and 0.5 on a 200 px clock put it
		// at (100, 100).
		float pointCenterY=height*handCenterHeightScale;
		Paint p = new Paint();
		p.setColor(Color.YELLOW);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);


		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		}

		//draw red center point
		paint.setColor(Color.RED);
		canvas.drawCircle(pointCenterX, pointCenterY, 3, paint);

		setTime();

		//分针以90°为0°起始
		double Minute = (360 - (currentMinute * 6 - 90)) % 360;
		//时针以90°为0°起始
		double Hour = (360 - (currentHour * 30 - 90)) % 360 - currentMinute * 30/60;

		// Angles are degrees counter-clockwise from 3 o'clock. Minute 0 gives 450 % 360 = 90,
		// straight up; minute 15 gives 0, pointing right. At 23:30 the hour angle is -240 (Java %
		// keeps the sign, same as 120, the 11 o'clock spot) minus 15, i.e. halfway to 12. The
		// minute share uses integer division, so the hour hand moves in whole degrees.
		paint.setStrokeWidth(2);
		// Draw hour hand.
		int hour1x = (int) (pointCenterX + hourHandSize * Math
				.cos(Math.toRadians(Hour)));
		// The sine term is subtracted because screen y grows downward.
		int hour1y = (int) (pointCenterY - hourHandSize * Math
				.sin(Math.toRadians(Hour)));

		// 7.853981633974483 = 5π/2，指针尾部与指针方向相反
		int hour1xA = (int) (pointCenterX - (hourHandSize / 5) * Math
				.sin(7.853981633974483 - Math.toRadians(Hour)));
		// sin(5π/2 − θ) equals cos θ and cos(5π/2 − θ) equals sin θ, so this tail point mirrors
		// the tip through the center at a fifth of the length; hourHandSize / 5 is integer
		// division, e.g. 42 gives 8.
		int hour1yB = (int) (pointCenterY + (hourHandSize / 5) * Math
				.cos(7.853981633974483 - Math.toRadians(Hour)));
		canvas.drawLine(pointCenterX, pointCenterY, hour1x, hour1y, paint);
		canvas.drawLine(pointCenterX, pointCenterY, hour1xA, hour1yB, paint);

		// Same tip and tail geometry as the hour hand, drawn thinner.
		paint.setStrokeWidth(1.5f);
		// Draw minute hand.
		int m1x = (int) (pointCenterX + minuteHandSize * Math
				.cos(Math.toRadians(Minute)));
		int m1y = (int) (pointCenterY - minuteHandSize * Math
				.sin(Math.toRadians(Minute)));

		int m1xA = (int) (pointCenterX - (minuteHandSize / 5) * Math
				.sin(7.853981633974483 - Math.toRadians(Minute)));
		int m1yB = (int) (pointCenterY + (minuteHandSize / 5) * Math
				.cos(7.853981633974483 - Math.toRadians(Minute)));
		canvas.drawLine(pointCenterX, pointCenterY, m1x, m1y, paint);
		canvas.drawLine(pointCenterX, pointCenterY, m1xA, m1yB, paint);

		//Draw center point of the Clock.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(pointCenterX, (pointCenterY), 1.5f, paint);
	}

	// 设定当前时间
	private void setTime() {
		// With isRun false nothing is read, so values from setTime(int, int, int) persist across
		// redraws.
		if (isRun) {
			//获得系统当前时间，并以毫秒计时
			long time = System.currentTimeMillis() ;
			//实例化日历对象，方便设置和转换Y M D
			Calendar calendar = Calendar.getInstance();
			//设置时间为本地系统时间
			calendar.setTimeInMillis(time) ;

			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentMinute = calendar.get(Calendar.MINUTE) ;
		}
	}

	//用于主动设定钟表上 当前的 时 分数值
	public void setTime(int hour, int minute, int second) {
		// The seconds argument is ignored; with isRun true the next draw replaces these values
		// with the system time.
		currentMinute = minute;
		currentHour=hour;
		invalidate();
	}

	//设定运行状态
	public void setIsRun(boolean r){
		isRun=r;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before posting keeps a single pending tick, so the constructor's post and
		// repeated attaches don't stack into faster redraws.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000);
	}


	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending tick so the Handler stops invalidating a detached view.
		handler.removeCallbacks(this);
	}
}
