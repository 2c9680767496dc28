/*
 * Fills one feed row view from a Moment. populateMoment inflates a body layout picked from the
 * moment's type, then sets the dots, the type icon and the HTML headline spans. It then switches
 * on moment.type to fill texts, avatars, thumbnails and click handlers, and ends by adjusting the
 * footer. positionMainContent sets the text's top padding from an estimated row count, using
 * widths from getMainContentWidth. drawThumbnailCell scales an image container to the source
 * aspect ratio and starts loading the image. Music artwork clicks are passed to the shared
 * OverlayPlayer.
 */
package com.zennotec.views.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.act.PhotoActivity;
import com.zennotec.act.VideoActivity;
import com.zennotec.image.BitmapCache;
import com.zennotec.model.Moment;
import com.zennotec.model.PhotoInfo;
import com.zennotec.model.User;
import com.zennotec.task.AsyncBigPictureTask;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.holders.FeedViewHolder;

import java.util.Iterator;

import www.enjoysay.com.R;

public class MomentHelper extends ViewHelper {

	private String tag = "MomentHelper";
	private final Activity activity;
	/**
	 * Receives the play request when the artwork of a type 1 moment is tapped.
	 */
	private final OverlayPlayer overlayPlayer;

	public MomentHelper(Activity activity,
			OverlayPlayer overlayPlayer) {
		super();
		this.activity = activity;
		this.overlayPlayer = overlayPlayer;
	}

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	private static final int MUSIC_ARTWORK_WRAPPER_WIDTH_DP = 42;
	/**
	 * Left padding, in dp, subtracted from the thumbnail container width in drawThumbnailCell.
	 */
	private static final int MIXED_THUMBNAIL_PADDING_LEFT_DP = 3;
	private static final int THUMBNAIL_PADDING_RIGHT_DP = 9;
	private static final int AUTHOR_AVATAR_WIDTH_DP = 52;
	/**
	 * Right margin, in dp, given to the permalink container when the comment button is hidden.
	 */
	private static final int PERMALINK_LEFT_OF_COMMENT_BUTTON_MARGIN_RIGHT_DP = 10;

	private static final int MAIN_TEXT_OFFSET_TOP_DP = 9;
	private static final int MAIN_TEXT_WITH_NO_SUBTEXT_OFFSET_TOP_DP = 6;

	private static final int MAIN_CONTENT_OFFSET_LEFT_DP = 47;

	// ------------------------------------------------------------------------
	// DRAW THE MOMENT
	// ------------------------------------------------------------------------

	private void drawThumbnailCell(View rootView, int layoutId,
			int imageViewId, int width, int height, PhotoInfo photoInfo) {
		// The width and height passed in are the source image size; only their ratio matters,
		// because the container width is computed from the screen below.
		Log.d(tag, photoInfo.toString());
		// Fall back to a size derived from the display when none is known
		if (width <= 0)
			width = ViewUtils.getDisplayWidth(activity) - 50;
		// Height falls back to the same display-based value as width, so a source with no known
		// size is drawn square.
		if (height <= 0)
			height = ViewUtils.getDisplayWidth(activity) - 50;

		int paddingLeft = ViewUtils.dipToPx(activity.getApplicationContext(),
				MIXED_THUMBNAIL_PADDING_LEFT_DP);

		View container = rootView.findViewById(layoutId);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		// In portrait the display width is used; otherwise the display height is used.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = ViewUtils.getDisplayWidth(activity);
		} else {
			params.width = ViewUtils.getDisplayHeight(activity);
		}

		int paddingRight = ViewUtils.dipToPx(
				activity.getApplicationContext(), THUMBNAIL_PADDING_RIGHT_DP);
		// The container loses the left padding, the right padding and the avatar column. For
		// example, with a 720 px display at density 2: 720 - 6 - 18 - 104 = 592 px.
		params.width = params.width - paddingLeft - paddingRight;
		int reducedHeight = ViewUtils.dipToPx(
				activity.getApplicationContext(), AUTHOR_AVATAR_WIDTH_DP);
		params.width = params.width - reducedHeight;

		// Ratio of container width to source width. For example, a 400x300 source in a 592 px
		// container gives scale 1.48 and height round(300 * 1.48) = 444 px.
		float scale = (float) (params.width) / (float) width;

		params.height = Math.round((float) height * scale);

		rootView.findViewById(layoutId).setLayoutParams(params);

		ImageView imageView = (ImageView) rootView.findViewById(imageViewId);
		// Loads the image asynchronously into the view, with gray as the placeholder resource,
		// decoding at the photo's small dimensions.
		new AsyncBigPictureTask(activity, photoInfo.ip, photoInfo.ns, imageView,
				BitmapCache.getInstance()).onExcute(
				R.color.gray, photoInfo.smallWidth, photoInfo.smallHeight);

		// Thumbnail cells hide both dots and the comment button. This runs after populateMoment
		// has made the big dot visible, so it overrides that.
		rootView.findViewById(R.id.moment_bigdot).setVisibility(View.GONE);
		rootView.findViewById(R.id.moment_smalldot).setVisibility(View.GONE);
		rootView.findViewById(R.id.comment_button).setVisibility(View.GONE);
	}

	/**
	 * Calculate the number of rows in the mainTextView and subtextView, then
	 * set the padding above the mainTextView so that the center of the
	 * mainTextView appears on the correct row, depending on the height of
	 * the content. If the mainTextView is not visible, then set the padding
	 * above the subtextView to the correct value instead.
	 */
	private void positionMainContent(TextView mainTextView,
			TextView subTextView, int maxWidth) {
		int numRows = 0;

		if (mainTextView.getVisibility() == View.VISIBLE) {
			int mainTextWidth = ViewUtils.getTextViewWidth(mainTextView);
			// A width exactly equal to maxWidth counts as two rows, not the single row the
			// division below would give.
			if (mainTextWidth == maxWidth) {
				numRows = 2;
			} else {
				// Rows are estimated as measured text width over available width, rounded up. For
				// example, 700 px over 300 px gives 3 rows.
				numRows = (int) Math.ceil((double) mainTextWidth
						/ (double) maxWidth);
			}
		}

		if (subTextView.getVisibility() == View.VISIBLE) {
			int subTextWidth = ViewUtils.getTextViewWidth(subTextView);
			// Subtext rows are added to the main text rows. A gone view adds nothing.
			numRows += (int) Math.ceil((double) subTextWidth / (double) maxWidth);
		}

		int topPadding = ViewUtils.dipToPx(activity.getApplicationContext(),
				15);

		// Each row beyond the first removes half a text height of padding. For example, textSize
		// 30 px and 3 rows give 30 px, so a 15 dp top padding (30 px at density 2) becomes 0. With
		// 0 rows the term is negative and would raise the padding, but then neither view is
		// visible, so nothing is applied.
		float extraPadding = mainTextView.getTextSize() * (numRows - 1) / 2;
		// Clamped so that many rows never produce negative padding.
		int paddingTop = (int) Math.max(topPadding - extraPadding, 0);

		if (mainTextView.getVisibility() == View.VISIBLE) {
			mainTextView.setPadding(mainTextView.getPaddingLeft(), paddingTop,
					mainTextView.getPaddingRight(),
					mainTextView.getPaddingBottom());
		} else if (subTextView.getVisibility() == View.VISIBLE) {
			subTextView.setPadding(subTextView.getPaddingLeft(), paddingTop,
					subTextView.getPaddingRight(),
					subTextView.getPaddingBottom());
		}
	}

	/**
	 * Display width minus 99 dp. For example, 720 px at density 2 gives 720 - 198 = 522 px.
	 */
	protected int getMainContentWidth() {
		// Returns the width of the main content area of the moment (i.e., what
		// comes after the avatar).

		int textMaxWidth = ViewUtils.getDisplayWidth(activity
				.getApplicationContext());
		int reducedWidth = ViewUtils.dipToPx(activity.getApplicationContext(),
				99);
		textMaxWidth -= reducedWidth;

		return textMaxWidth;
	}

	/**
	 * Order matters. The body layout must be inflated before the view lookups in the switch. Dots
	 * and the avatar are given defaults first so that each type case only changes what differs.
	 */
	public void populateMoment(View rootView, final Moment moment) {

		Spanned headlineSpan = null;
		Spanned subheadlineSpan = null;

		// 0) Populate the feed post body.
		LayoutInflater inflater = activity.getLayoutInflater();
		// Type 5 gets no body layout inflated into feed_post_body.
		if (moment.type != 5) {
			int layout = ViewHelper.getFeedLayoutId(moment);
			ViewGroup container = (ViewGroup) rootView.findViewById(
					R.id.feed_post_body);
			inflater.inflate(layout, container);
		}
		// a) Set the dot color.
		ImageView bigDot = (ImageView) rootView.findViewById(
				R.id.moment_bigdot);
		ImageView threadtypeImageView = (ImageView) rootView.findViewById(
				R.id.feed_post_type);
		ImageView smallDot = (ImageView) rootView.findViewById(
				R.id.moment_smalldot);
		ImageView peopleavatorImageView = (ImageView) rootView
				.findViewById(R.id.moment_people_photo);
		// The big dot is the default. Cases that need the small dot swap the two visibilities, so
		// both dots are colored up front.
		bigDot.setVisibility(View.VISIBLE);
		smallDot.setVisibility(View.GONE);
		ViewHelper.setDotColor(activity, bigDot, moment);
		ViewHelper.setDotColor(activity, smallDot, moment);

		// a.2) Set the Thread Type Image
		int threadTypeDrawableId = ViewHelper
				.getFeedPostTypeResourceId(moment);
		threadtypeImageView.setImageResource(threadTypeDrawableId);
		// The avatar is preset and hidden. Only ambient subtypes 5 and 6 and type 2 make it
		// visible again.
		peopleavatorImageView.setImageResource(R.color.moment_dot_people);
		peopleavatorImageView.setVisibility(View.GONE);
		// b) Build the post headline and sub headline spannables.
		if (moment.headline != null) {
			headlineSpan = Html.fromHtml(ViewHelper
					.newLineToBr(moment.headline));
		}
		if (moment.subheadline != null) {
			subheadlineSpan = Html.fromHtml(ViewHelper
					.newLineToBr(moment.subheadline));
		}

		// c) Populate the post content, using the appropriate feed helper
		// methods.
		switch (moment.type) {
		case 0:
			TextView mainTextView = (TextView) rootView.findViewById(
					R.id.ambient_main);
			TextView subTextView = (TextView) rootView.findViewById(
					R.id.ambient_sub);
			// Non-big ambient moments show the small dot and clear the type icon with resource 0.
			if (!moment.ambient.isBigAmbient()) {
				bigDot.setVisibility(View.GONE);
				smallDot.setVisibility(View.VISIBLE);
				threadtypeImageView.setImageResource(0);
			}
			// Subtypes 1, 2, 7, 3, 4 and 8 only set the two texts. Subtypes 5 and 6 also position
			// the text and load an avatar. Any other subtype leaves the inflated texts untouched.
			switch (moment.ambient.subtype) {
			case 1:
			case 2:
			case 7:
				setTextOrMakeGone(mainTextView, headlineSpan);
				setTextOrMakeGone(subTextView, subheadlineSpan);
				break;
			case 3:
			case 4:
			case 8:
				setTextOrMakeGone(mainTextView, headlineSpan);
				setTextOrMakeGone(subTextView, subheadlineSpan);
				break;
			case 5:
			case 6:
				setTextOrMakeGone(mainTextView, headlineSpan);
				setTextOrMakeGone(subTextView, subheadlineSpan);
				positionMainContent(mainTextView, subTextView,
						getMainContentWidth());

				bigDot.setVisibility(View.GONE);
				smallDot.setVisibility(View.VISIBLE);

				if (moment.users != null && moment.users.size() > 0) {
					User user = null;
					// Prefer the last user that has a photo
					for (User u : moment.users) {
						if ((!TextUtils.isEmpty(u.ip))
								&& (!TextUtils.isEmpty(u.ns))) {
							user = u;
						}
					}

					// If no user has photo fields, the first user is used, and its photo is still
					// requested.
					if (user == null)
						user = moment.users.get(0);

					if (user != null) {
						AsyncPhotoTask photoTask = new AsyncPhotoTask(activity,
								user.ip, user.ns, peopleavatorImageView);
						photoTask.onExcute();
						Log.d("parser", "u.ip = " + user.ip + "u.ns = "
								+ user.ns);
					} else {
						peopleavatorImageView
								.setImageResource(R.drawable.people_friend_default);
					}
				}

				// Whatever the dot settings earlier in this case, these subtypes end with the
				// avatar and the big dot visible and the small dot hidden.
				peopleavatorImageView.setVisibility(View.VISIBLE);
				bigDot.setVisibility(View.VISIBLE);
				smallDot.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			break;
		case 1:

			// FeedViewHolder is built from rootView, so it depends on the music body layout having
			// been inflated above.
			FeedViewHolder.MusicViewHolder holder = new FeedViewHolder(rootView, moment).music;
			MusicViewHelper.populateFeed(holder, moment, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlayPlayer.play(moment.itunesMusic);
				}
			});

			TextView musicMain = (TextView) rootView.findViewById(
					R.id.music_main);
			TextView musicSub = (TextView) rootView.findViewById(
					R.id.music_sub);

			// For example, 522 px of main content minus 42 dp of artwork (84 px at density 2)
			// leaves 438 px for the music text.
			int textMaxWidth = getMainContentWidth();

			int artworkWidth = ViewUtils.dipToPx(activity
					.getApplicationContext(), MUSIC_ARTWORK_WRAPPER_WIDTH_DP);
			textMaxWidth -= artworkWidth;

			positionMainContent(musicMain, musicSub, textMaxWidth);

			break;
		case 2:
			TextView peopleMain = (TextView) rootView.findViewById(
					R.id.people_main);
			TextView peopleSub = (TextView) rootView.findViewById(
					R.id.people_sub);

			setTextOrMakeGone(peopleMain, headlineSpan);
			setTextOrMakeGone(peopleSub, subheadlineSpan);

			positionMainContent(peopleMain, peopleSub, getMainContentWidth());

			User peopleUser = null;
			// Only the first user is shown. Unlike ambient subtypes 5 and 6, moment.users has no
			// null check here, so it must be non-null for this type.
			Iterator<User> iterator = moment.users.iterator();
			if (iterator.hasNext()) {
				peopleUser = iterator.next();
				Log.d(tag, "" + peopleUser.toString());
			}
			if (peopleUser != null) {
				AsyncPhotoTask photoTask = new AsyncPhotoTask(activity,
						peopleUser.ip, peopleUser.ns, peopleavatorImageView);
				photoTask.onExcute();
			} else {
				peopleavatorImageView
						.setImageResource(R.drawable.people_friend_default);
			}

			peopleavatorImageView.setVisibility(View.VISIBLE);
			break;
		case 3:
			// The small dimensions set the aspect ratio of the photo cell.
			int photoOriginalWidth = moment.photo.photo.smallWidth;
			int photoOriginalHeight = moment.photo.photo.smallHeight;
			moment.photo.photo.getSmallUrl();

			drawThumbnailCell(rootView, R.id.photo_wrapper,
					R.id.photo, photoOriginalWidth,
					photoOriginalHeight, moment.photo.photo);

			View image1 = rootView.findViewById(R.id.photo);
			image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing while the photo has no ip or ns, because PhotoActivity needs
					// both.
					if (Tools.isEmpty(moment.photo.photo.ip)
							|| Tools.isEmpty(moment.photo.photo.ns))
						return;
					Intent i = PhotoActivity.intentFor(activity,
							moment.photo.photo.ip, moment.photo.photo.ns);
					activity.startActivity(i);
				}
			});
			break;
		case 4:
			TextView placeMainTextView = (TextView) rootView.findViewById(
					R.id.place_main);
			TextView placeSubTextView = (TextView) rootView.findViewById(
					R.id.place_sub);

			setTextOrMakeGone(placeMainTextView, headlineSpan);
			setTextOrMakeGone(placeSubTextView, subheadlineSpan);
			positionMainContent(placeMainTextView, placeSubTextView,
					getMainContentWidth());
			break;
		case 6:
			// Medium dimensions set the cell's aspect ratio, while drawThumbnailCell decodes at
			// the photo's small dimensions.
			int VideoWidth = moment.video.photo.mediumWidth;
			int VideoHeight = moment.video.photo.mediumHeight;
			moment.video.photo.getSmallUrl();

			drawThumbnailCell(rootView, R.id.moment_image_wrapper,
					R.id.video, VideoWidth, VideoHeight,
					moment.video.photo);

			View videoImage = rootView.findViewById(R.id.video);
			videoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = VideoActivity.intentFor(activity,
							moment.video.video);
					// Starts VideoActivity with request code 5, so the result comes back to the
					// hosting activity's onActivityResult.
					activity.startActivityForResult(i, 5);
				}
			});
			break;
		default:
			break;
		}

		// d) Populate the footer buttons.
		View thumbup = rootView.findViewById(R.id.comment_button);
		View permalinkContainer = rootView
				.findViewById(R.id.moment_left_of_comment_button);
		// Only layouts that have a permalink container with margin params get this footer change.
		// In all other layouts the comment button's visibility is left as set earlier.
		if (permalinkContainer != null
				&& permalinkContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
					permalinkContainer.getLayoutParams();
			thumbup.setVisibility(View.GONE);
			params.rightMargin = ViewUtils.dipToPx(activity
					.getApplicationContext(),
					PERMALINK_LEFT_OF_COMMENT_BUTTON_MARGIN_RIGHT_DP);
			permalinkContainer.setLayoutParams(params);
		}

	}
}
