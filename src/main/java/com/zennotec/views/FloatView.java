/*
 * Shows a given view in its own overlay window, anchored top-left at (0, 200), and moves it
 * through one shared LayoutParams. The constructor adds the window at once; updateViewPosition and
 * getViewPosition write and read the same params, and close removes the view only when it is
 * shown.
 */
package com.zennotec.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 悬浮显示控件
 */
public class FloatView {

	private final String TAG = FloatView.class.getSimpleName();
	
	// 悬浮窗 的初始 的 位于页面的 x, y,
	private float x = 0.0f;
	private float y = 200.0f;
	private WindowManager wm = null;
	private View floatView = null;
	public WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	public int TOOL_BAR_HIGH = 0 ;
	
	/**
	 * 悬浮显示窗口构造函数
	 * @param context
	 * @param w 用于取当前本应用状态栏的高度 The window content top measurement 
	 * @param floatView 
	 */
	public FloatView(Context context , Window w, View floatView) {
		// 是否已经有悬浮图标
		close(context);
		this.floatView = floatView;
		
		Rect frame = new Rect() ;
        w.getDecorView().getWindowVisibleDisplayFrame(frame);
        // Top of the window's visible display frame, i.e. the status bar height when one is shown;
        // stored for callers and not used here.
        TOOL_BAR_HIGH = frame.top ;
		
		wm = (WindowManager) context.getSystemService("window");
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Touches outside the floating view pass to the windows behind it, and the overlay never
		// takes key focus.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, params.x and params.y are pixel offsets from the screen's
		// top-left corner.
		params.gravity = Gravity.LEFT|Gravity.TOP;

		params.x = (int) x;
		params.y = (int) y;
		wm.addView(floatView, params); // 添加悬浮窗
	}

	/**
	 * 删除悬浮窗口
	 * 
	 * @param context
	 *            Context
	 */
	public void close(Context context) {
		if (floatView != null && floatView.isShown()) {
			WindowManager wm = (WindowManager) context.getSystemService("window");
			wm.removeView(floatView);
		}
	}

	/**
	 * @param x 新的 x 坐标
	 * @param y 新的 y 坐标
	 */
	public void updateViewPosition(int x , int y) {
		params.x = x ;
		params.y = y ;
		wm.updateViewLayout(floatView, params);
		Log.d(TAG, "x:"+x+", y:"+y) ;
	}
	
	public int[] getViewPosition() {
		// Returns a new array each call, so changing it does not move the view.
		return  new int[]{params.x, params.y};
	}
}
