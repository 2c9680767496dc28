/*
 * Plays iTunes track previews from list rows and keeps one shared record of which track is
 * playing. bindTo fills a row and picks the play or pause icon by comparing the row's trackId with
 * currentlyPlayingTrackId. The click listener toggles between play and stop on the shared
 * MyMediaPlayer. The player callbacks clear the record when a preview completes or fails. Every
 * change to the record calls OnStateChangeHandler, so the owner can re-bind rows and refresh their
 * icons. populateFeed is a static filler for feed holders and does not touch the playing state.
 */
package com.zennotec.views.helpers;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.dialogs.SafeToast;
import com.zennotec.model.ItunesMusic;
import com.zennotec.model.Moment;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.Tools;
import com.zennotec.views.holders.FeedViewHolder;

import www.enjoysay.com.R;

public class MusicViewHelper extends ViewHelper {

	private static final String tag = "MusicViewHelper";
	private final Activity activity;

	private final MyMediaPlayer myMediaPlayer;
	private final MyMediaPlayer.StateChangeHandler myMediaPlayerStateChangeHandler;

	/**
	 * Index 0 formats artist and year when there is no album; index 1 also adds the album name.
	 */
	private final String[] footerTextTemplate;

	private final OnStateChangeHandler onStateChangeHandler;

	public interface OnStateChangeHandler {

		public void onStateChange();
	}

	public MusicViewHelper(Activity activity, MyMediaPlayer myMediaPlayer,
			OnStateChangeHandler onStateChangeHandler) {
		super();

		this.activity = activity;

		this.myMediaPlayer = myMediaPlayer;
		this.onStateChangeHandler = onStateChangeHandler;

		footerTextTemplate = activity.getResources().getStringArray(
				R.array.compose_music_footer);

		myMediaPlayerStateChangeHandler = new MyMediaPlayer.StateChangeHandler() {

			@Override
			public void onPrepared() {
				// not interested in this right now
			}

			@Override
			public void onComplete() {
				// Clearing the id lets the next bindTo of that row show the play icon again.
				currentlyPlayingTrackId = null;
				invokeOnStateChangeHandler();
			}

			@Override
			public void onError() {
				currentlyPlayingTrackId = null;
				invokeOnStateChangeHandler();

				// The error toast is skipped once the activity is finishing. The playing state is
				// still reset.
				if (!MusicViewHelper.this.activity.isFinishing()) {
					String error = MusicViewHelper.this.activity
							.getString(R.string.overlay_player_error);
					SafeToast.show(error, MusicViewHelper.this.activity);
				}
			}

		};
	}

	private String getFooter(ItunesMusic itunesMusic) {
		String footerText;
		if (itunesMusic.collectionName == null) {
			footerText = String.format(footerTextTemplate[0],
					itunesMusic.artistName, itunesMusic.releaseYear);
		} else {
			footerText = String.format(footerTextTemplate[1],
					itunesMusic.artistName, itunesMusic.releaseYear,
					itunesMusic.collectionName);
		}
		return footerText;
	}

	/**
	 * A null value means nothing is playing. It is shared by every listener this helper creates,
	 * so at most one row shows pause.
	 */
	private String currentlyPlayingTrackId;

	public class MusicPlayButtonClickListener implements View.OnClickListener {

		private final ItunesMusic music;

		public MusicPlayButtonClickListener(ItunesMusic music) {
			this.music = music;
		}

		@Override
		public void onClick(View buttonView) {
			// equals is called on the row's trackId, so a null currentlyPlayingTrackId just
			// compares unequal. music.trackId itself must be non-null.
			if (this.music.trackId.equals((currentlyPlayingTrackId))) {
				myMediaPlayer.stop();
				currentlyPlayingTrackId = null;
				invokeOnStateChangeHandler();

			} else {
				myMediaPlayer.play(this.music.previewUrl,
						myMediaPlayerStateChangeHandler);
				currentlyPlayingTrackId = this.music.trackId;
				invokeOnStateChangeHandler();
			}
		}
	}

	// ------------------- used for cell rendering
	public View bindTo(View rootView, ItunesMusic music) {
		View.OnClickListener listener = new MusicPlayButtonClickListener(music);
		// populate resets the icon to play; the line below then switches it to pause for the
		// playing track.
		populate(rootView, music, listener);

		ImageView playButton = (ImageView) rootView.findViewById(R.id.play_button);

		int drawableId = music.trackId.equals(currentlyPlayingTrackId) ? R.drawable.feed_video_pause_small // pause button
				: R.drawable.feed_video_play_small; // play button

		playButton.setImageResource(drawableId);

		return rootView;
	}

	/**
	 * onPause and onResume both clear the record and notify the handler, so rows never show pause
	 * after a lifecycle change.
	 */
	public void onPause() {
		currentlyPlayingTrackId = null;
		myMediaPlayer.onPause();
		invokeOnStateChangeHandler();
	}

	public void onResume() {
		currentlyPlayingTrackId = null;
		myMediaPlayer.reset();
		invokeOnStateChangeHandler();
	}

	public void populate(View rootView, ItunesMusic itunesMusic,
			View.OnClickListener listener) {
		TextView trackName = (TextView) rootView.findViewById(R.id.track_name);
		trackName.setText(itunesMusic.trackName);

		final TextView footer = (TextView) rootView.findViewById(R.id.footer);
		String footerText = getFooter(itunesMusic);
		footer.setText(footerText);

		ImageView artwork = (ImageView) rootView
				.findViewById(R.id.music_artwork);

		ImageView playButton = (ImageView) rootView
				.findViewById(R.id.play_button);
		playButton.setImageResource(R.drawable.feed_video_play_small);
		playButton.setOnClickListener(listener);
	}

	// ---------used for feeds
	public static void populateFeed(FeedViewHolder.MusicViewHolder musicViewHolder,
			Moment moment, View.OnClickListener onClickListener) {
		// A null headline is replaced on the Moment itself, so later readers see an empty string.
		if (moment.headline == null) {
			moment.headline = "";
		}
		musicViewHolder.main.setText(Html.fromHtml(moment.headline));
		if (moment.subheadline != null) {
			musicViewHolder.sub.setText(Html.fromHtml(moment.subheadline));
			musicViewHolder.sub.setVisibility(View.VISIBLE);
		} else {
			musicViewHolder.sub.setVisibility(View.GONE);
		}
		// The artwork URL is set only when non-empty, but the click listener is attached either
		// way.
		if (!Tools.isEmpty(moment.itunesMusic.thumbnailUrl))
			musicViewHolder.artwork.setUrl(moment.itunesMusic.thumbnailUrl);
		musicViewHolder.artwork.setOnClickListener(onClickListener);
	}

	private void invokeOnStateChangeHandler() {
		this.onStateChangeHandler.onStateChange();
	}

}
