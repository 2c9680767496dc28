/*
 * ListView that listens to its own scrolling and turns the first visible row into a pixel offset
 * for an external scroll thumb, handing it to an optional OnScrollPosition callback. Callers set
 * mThumbH to the thumb height to keep the offset inside the list.
 */
package com.zennotec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

public class CustomScrollBarListView extends ListView implements
		android.widget.AbsListView.OnScrollListener{
	private final String TAG = CustomScrollBarListView.class.getSimpleName();

	public CustomScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context , attrs , defStyle);
		Log.d(TAG, "MyListView");
		setOnScrollListener(this);
	}
	public CustomScrollBarListView(Context context) {
		this(context , null);
	}
	public CustomScrollBarListView(Context context, AttributeSet attrs) {
		// The theme's list view style is passed to ListView.
		this(context , attrs, android.R.attr.listViewStyle);
	}


	private int mVisibleItem = 0;// 当前屏幕显示的item索引
	public int mThumbH = 0;// 滑块高度
	private int mThumbY;// 滑块y坐标

	public interface OnScrollPosition{
		public void getScroolPostion(int position) ;
	}
	public OnScrollPosition onScrollPosition;

	private int firstOut, distance;
	private boolean outBound = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 根据firstVisibleItem计算当前滑块y坐标
		if (firstVisibleItem != mVisibleItem) {
			mVisibleItem = firstVisibleItem;
			try {
				Log.d(TAG, "w"+getWidth()+", h:"+getHeight()+", t:"+totalItemCount+", vc:"+visibleItemCount) ;

				// Thumb travel is list height minus thumb height, spread over the scrollable rows:
				// height 800, thumb 100, 50 items, 10 visible, first 20 gives 700*20/40 = 350.
				// When every item fits, the divisor is 0 and the catch sets the offset to 0.
				mThumbY = (getHeight()- mThumbH) * firstVisibleItem / (totalItemCount - visibleItemCount);

			} catch (Exception e) {
				e.printStackTrace();
				mThumbY = 0;
			}
			// Fires only when the first visible row changes, and passes a pixel offset, not an
			// item index.
			if(onScrollPosition!=null) {
				onScrollPosition.getScroolPostion(mThumbY) ;
			}
		}
	}
}
