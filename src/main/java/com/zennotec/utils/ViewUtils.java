/*
 * Static helpers for Android views: converting dip to pixels, reading display size and density,
 * estimating drawn text width, locating views on screen, attaching a hidden empty view to a list,
 * and choosing theme drawables by index. The two density flags are static and filled on first call
 * from whichever Context is passed, so later contexts never change them. getTextViewWidth reuses
 * the one shared Paint, resetting its size and typeface for every text run.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import www.enjoysay.com.R;

public class ViewUtils {
	// Lazily computed from the display density on first use
	private static Boolean IS_EXTRA_HIGH_RES = null;
	private static Boolean IS_HIGH_RES = null;
	public static final int OPAQUE_WHITE = 255;
	/**
	 * Alpha byte 0 with all RGB bits set, as an ARGB int.
	 */
	public static final int TRANSPARENT_WHITE = 0x00ffffff;
	public static final int HALF_ALPHA = 128;
	public static final int OPAQUE_ALPHA = 255;;
	public static final int TRANSPARENT_ALPHA = 0;
	/**
	 * Scales by display density and rounds, e.g. 3 dip at density 1.5 gives 4.5, and 4.5 + 0.5 = 5
	 * px.
	 */
	public static int dipToPx(Context context, float dip) {
		return roundUp(dip * context.getResources().getDisplayMetrics().density);
	}

	// Does nothing.
	public static void linkify(TextView tv, OnClickListener lClickListener) {
	}

	/**
	 * For non-negative input this rounds to nearest with halves going up (2.5 gives 3, 2.4 gives
	 * 2); the cast truncates toward zero.
	 */
	public static int roundUp(float value) {
		return (int) (value + 0.5f);
	}

	/**
	 * True when densityDpi exceeds DENSITY_HIGH (240); cached after the first call.
	 */
	public static boolean supportsExtraHighRes(Context context) {
		if (IS_EXTRA_HIGH_RES == null) {
			IS_EXTRA_HIGH_RES = context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH;
		}

		return IS_EXTRA_HIGH_RES;
	}

	/**
	 * True when densityDpi exceeds DENSITY_DEFAULT (160); also read by getPlusExtension, which
	 * shares this cache.
	 */
	public static boolean supportsHighRes(Context context) {
		if (IS_HIGH_RES == null) {
			IS_HIGH_RES = context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT;
		}

		return IS_HIGH_RES;
	}

	/**
	 * First child of the android.R.id.content frame, which is the root of the layout the activity
	 * set; getChildAt gives null if it has no child.
	 */
	public static View getContentView(Activity act) {
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDisplayWidth(Context mContext) {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPlusExtension(Context context) {
		// 45 when supportsHighRes is true, otherwise 30.
		return !supportsHighRes(context) ? 30 : 45;
	}

	private static final Paint paint = new Paint();

	@SuppressWarnings("deprecation")
	public static int getTextViewWidth(TextView tv) {
		int total = 0;
		String inputString;
		if (tv.getText() instanceof Spanned) {
			// Spanned text is turned into HTML so bold spans become b tags, then entities are
			// unescaped back to plain characters.
			inputString = StringEscapeUtils.unescapeHtml4(Html.toHtml((Spanned) tv.getText()).trim());
		} else {
			inputString = (String) tv.getText();
		}
		// Strips every tag except opening and closing b tags, leaving only the bold markers.
		inputString = inputString.replaceAll("<(?!\\/?b(?=>|\\s.*>))\\/?.*?>", "");

		// Splitting on b tags makes even indices normal text and odd indices bold, e.g.
		// "a<b>bc</b>d" gives ["a","bc","d"]; text that starts bold yields an empty first item,
		// which keeps the parity.
		String[] bs = inputString.split("(<b>)|(</b>)");
		for (int i = 0, l = bs.length; i < l; i++) {
			paint.setTextSize(tv.getTextSize());
			if (i % 2 == 0) {
				paint.setTypeface(Typeface.DEFAULT);
			} else {
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}

			String str = bs[i];
			String ss = "x" + str + "x";
			String ts = "x" + str.trim() + "x";
			Rect bounds5 = new Rect();
			Rect bounds6 = new Rect();
			Rect bounds7 = new Rect();
			paint.getTextBounds(str, 0, str.length(), bounds5);
			paint.getTextBounds(ss, 0, ss.length(), bounds6);
			paint.getTextBounds(ts, 0, ts.length(), bounds7);
			int width = bounds5.width() + bounds6.width() - bounds7.width();
			total += width;
		}
		
		return total;
	}

	public static int[] getViewLocation(View view, Activity activity) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Gap between display height and the content root's measured height; before layout that
		// height is 0 and the whole display height is subtracted.
		int softButtonsBarHeight = getDisplayHeight(view.getContext()) - getContentView(activity).getMeasuredHeight();
		location[1] -= softButtonsBarHeight;
		return location;
	}
	/**
	 * Adds a centered, full-size TextView with transparent text (28 sp) to the list's parent and
	 * registers it as the list's empty view; the parent must be a ViewGroup, and the view is
	 * returned so removeView can detach it later.
	 */
	public static TextView setEmptyView(Context mContext,ListView l)
	{
		TextView emptyView=new TextView(mContext);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		emptyView.setText(R.string.share_after_isnull);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(28);
		emptyView.setTextColor(Color.TRANSPARENT);
		((ViewGroup) l.getParent()).addView(emptyView);
		l.setEmptyView(emptyView);
		return emptyView;
	}
	/**
	 * Detaches a view, such as the one from setEmptyView, from the list's parent; null is ignored.
	 */
	public static void removeView(ListView l,View view)
	{
		if(view!=null){
			((ViewGroup) l.getParent()).removeView(view);
		}
	}
	/**
	 * Index 1 to 10 picks a header background; any other index, or a null layout, leaves it
	 * unchanged.
	 */
	public static void setTop(int tembg,RelativeLayout topbg)
	{
		if(topbg!=null)
		switch (tembg) {
		case 1:
			 topbg.setBackgroundResource(R.drawable.qa_bar_2);
			break;
		case 2:
			 topbg.setBackgroundResource(R.drawable.qa_bar_3);
			break;
		case 3:
			 topbg.setBackgroundResource(R.drawable.qa_bar_7);
			break;
		case 4:
			 topbg.setBackgroundResource(R.drawable.qa_bar_6);
			break;
		case 5:
			topbg.setBackgroundResource(R.drawable.qa_bar_4);
			break;
		case 6:
			topbg.setBackgroundResource(R.drawable.qa_bar);
			break;
		case 7:
			topbg.setBackgroundResource(R.drawable.qa_bar_1);
			break;
		case 8:
			topbg.setBackgroundResource(R.drawable.qa_bar_9);
			break;
		case 9:
			topbg.setBackgroundResource(R.drawable.qa_bar_5);
			break;
		case 10:
			topbg.setBackgroundResource(R.drawable.qa_bar_8);
			break;
		}
	}
	/**
	 * Uses the same 1 to 10 index range as setTop; other values or a null view change nothing.
	 */
	public static void setPlusColor(int thiscolor, ImageView  plus) {
		if(plus!=null)
		switch (thiscolor) {
		case 1:
			plus.setImageResource(R.drawable.composer_button_3);
			break;
		case 2:
			plus.setImageResource(R.drawable.composer_button_4);
			break;
		case 3:
			plus.setImageResource(R.drawable.composer_button_8);
			break;
		case 4:
			plus.setImageResource(R.drawable.composer_button_7);
			break;
		case 5:
			plus.setImageResource(R.drawable.composer_button_5);
			break;
		case 6:
			plus.setImageResource(R.drawable.composer_button);
			break;
		case 7:
			plus.setImageResource(R.drawable.composer_button_2);
			break;
		case 8:
			plus.setImageResource(R.drawable.composer_button_10);
			break;
		case 9:
			plus.setImageResource(R.drawable.composer_button_6);
			break;
		case 10:
			plus.setImageResource(R.drawable.composer_button_9);
			break;
		}
	}
	
}
