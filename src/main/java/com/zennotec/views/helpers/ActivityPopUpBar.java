/*
 * A bar that announces unseen activity by sliding in from below while the composer layout slides
 * up by the same 46dp height. showPopup fills in the count, headline and actor photo, then
 * animates or snaps the bar into place; onResume chooses between showing and hiding from the
 * application's unread count. Tapping the bar hides it, resets the composer and opens
 * ActivityActivity. Taps are switched off while the slide runs.
 */
package com.zennotec.views.helpers;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.MyApplication;
import com.zennotec.act.ActivityActivity;
import com.zennotec.act.BaseActivity;
import com.zennotec.model.AmbientMessage;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.ComposerLayout;
import com.zennotec.views.animation.ComposerSlideAnimation;

import www.enjoysay.com.R;

public class ActivityPopUpBar
{
	public static final float POP_UP_HEIGHT_DP = 46;
	private static final long ANIMATION_DURATION_MS = 300;

	private final BaseActivity activity;
	private Animation.AnimationListener mLis;
	private final ComposerLayout composerLayout;

	private final TextView recentActivity;
	private final TextView numUnseenView;
	private final ImageView photo;
	private final View popUp;
	 

	private final ComposerSlideAnimation composerAnimationIn;
	private final TranslateAnimation animationIn;

	/**
	 * Makes the bar visible when the slide starts and blocks taps until it ends, so a tap cannot
	 * open the activity mid-animation.
	 */
	private class PopUpAnimationListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationEnd(final Animation animation)
		{
			registerClickListener(true);
		}

		@Override
		public void onAnimationRepeat(final Animation animation)
		{
		}

		@Override
		public void onAnimationStart(final Animation animation)
		{
			popUp.setVisibility(View.VISIBLE);
			registerClickListener(false);
		}

	}

	private class PopUpClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(final View view)
		{
			// Records the statistic first, then hides the bar and resets the composer before
			// starting ActivityActivity for the current user's uid.
			Hutils.updateStatistics(activity,"message_notice");//统计
			final Intent intent = new Intent(activity, ActivityActivity.class);
			intent.putExtra("uid", HSetting.getUserUid(activity));
			popUp.setVisibility(View.GONE);
			composerLayout.resetPosition();
			activity.startActivity(intent);
		}
	}

	public ActivityPopUpBar(final BaseActivity act, final View activityPopUp,
			final ComposerLayout layout, Animation.AnimationListener lis)
	{
		activity = act;
		popUp = activityPopUp;
		// The bar starts hidden, so isShowing is false until showPopup or onResume reveals it.
		popUp.setVisibility(View.GONE);
		registerClickListener(true);
		composerLayout = layout;

		numUnseenView = (TextView) popUp.findViewById(R.id.activity_popup_num_unseen);
		recentActivity = (TextView) popUp.findViewById(R.id.activity_most_recent);
		photo = (ImageView) popUp.findViewById(R.id.activity_popup_actor_photo);

		final float heightInPixels = ViewUtils.dipToPx(activity.getApplicationContext(),
				POP_UP_HEIGHT_DP);
		// Starts one pop-up height below its resting place and ends at zero. fillAfter is false
		// because the view's own layout position is its final one.
		animationIn = new TranslateAnimation(0, 0, heightInPixels, 0);
		animationIn.setDuration(ANIMATION_DURATION_MS);
		animationIn.setFillAfter(false);
		animationIn.setAnimationListener(new PopUpAnimationListener());

		mLis = lis;
		final int height = ViewUtils.dipToPx(activity.getApplicationContext(),
				ActivityPopUpBar.POP_UP_HEIGHT_DP);
		// UP negates the height, so the composer slides up by exactly the space the bar takes.
		composerAnimationIn = new ComposerSlideAnimation(height, ComposerSlideAnimation.Direction.UP);
		composerAnimationIn.setAnimationListener(mLis);
		composerAnimationIn.setDuration(ANIMATION_DURATION_MS);
	}

	private void registerClickListener(final boolean shouldRegister)
	{
		if (shouldRegister)
		{
			popUp.setOnClickListener(new PopUpClickListener());
		}
		else
		{
			popUp.setOnClickListener(null);
		}
	}

	/**
	 * The text and photo are refreshed on every call, but the bar moves only when it is not
	 * already visible, so repeated calls never replay the slide.
	 */
	public void showPopup(final int numberUnseen, boolean isRunning)
	{
		numUnseenView.setText(Integer.toString(numberUnseen));

		final Spanned recentSpanned = Html.fromHtml(activity.getMyApplication().recentActivityHeadline);
		recentActivity.setText(recentSpanned);
		recentActivity.setSelected(true);
		
		MyApplication application = activity.getMyApplication();
		// Substitutes an empty message when none is stored, so the photo task can read its ip and
		// ns fields.
		if (application.amMessage == null)
		{
			application.amMessage = new AmbientMessage();
		}
		
		AsyncPhotoTask task = new AsyncPhotoTask(activity, application.amMessage.ip, application.amMessage.ns, photo);
		task.onExcute();

		if (popUp.getVisibility() != View.VISIBLE)
		{

			// When true, both views animate together. Otherwise the bar appears at once and the
			// composer is moved straight to the same negative offset that composerAnimationIn ends
			// at.
			if (isRunning)
			{
				popUp.startAnimation(animationIn);
				composerLayout.startAnimation(composerAnimationIn); 
			}
			else
			{
				popUp.setVisibility(View.VISIBLE);
				final int height = -ViewUtils.dipToPx(activity.getApplicationContext(), POP_UP_HEIGHT_DP);
				composerLayout.moveDown(height);
				
			}
		}
	}

	/**
	 * An unread count above zero re-shows the bar without animation; zero or less resets the
	 * composer and hides the bar.
	 */
	public void onResume()
	{
		if (activity.getMyApplication().unreadActivityCount > 0)
		{
			final int unreadActivityCount = activity.getMyApplication().unreadActivityCount;
			this.showPopup(unreadActivityCount, false);
		}
		else
		{
			composerLayout.resetPosition();

			popUp.setVisibility(View.GONE);
		}
	}

	public boolean isShowing()
	{
		return popUp.getVisibility() == View.VISIBLE;
	}
}
