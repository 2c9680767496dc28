/*
 * Shows an overlay panel that plays a preview of one iTunes track. play fills the title, artist,
 * subtitle lines, artwork and artist link, then shows the panel and starts the shared
 * MyMediaPlayer. The state handler hides the progress bar once the player is prepared and shows a
 * toast on error. Tapping outside the inner panel, or calling onBackPressed, hides the panel and
 * stops playback. isVisible lets the host check whether the panel is open, for example before
 * handling back itself.
 */
package com.zennotec.views.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennotec.act.ArtistActivity;
import com.zennotec.act.FakeZennotecACT;
import com.zennotec.dialogs.SafeToast;
import com.zennotec.model.ItunesMusic;
import com.zennotec.utils.MyMediaPlayer;

import www.enjoysay.com.R;

public class OverlayPlayer extends ViewHelper {

	private final Activity activity;
	private final View playerContainer;
	private final MyMediaPlayer mediaPlayer;
	private final MyMediaPlayer.StateChangeHandler mediaPlayerStateChangeHandler;

	public OverlayPlayer(final Activity activity,
			final MyMediaPlayer mediaPlayer, View playerContainer) {

		this.activity = activity;
		this.mediaPlayer = mediaPlayer;
		this.playerContainer = playerContainer;

		// The panel stays hidden until play is called.
		this.playerContainer.setVisibility(View.GONE);
		this.playerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				stopAndHide();
				
			}
		});

		View overlayPlayer = playerContainer
				.findViewById(R.id.overlay_player);
		// Without this listener, taps inside the player would reach the container and close it.
		overlayPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// eat the click so that it doesn't propagate to the container view
			}
		});

		this.mediaPlayerStateChangeHandler = new MyMediaPlayer.StateChangeHandler() {

			@Override
			public void onPrepared() {
				// The progress bar is shown in play and hidden here once the preview is ready.
				OverlayPlayer.this.playerContainer
						.findViewById(R.id.overlay_player_progressbar)
						.setVisibility(View.GONE);
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onError() {
				String error = OverlayPlayer.this.activity
						.getString(R.string.overlay_player_error);
				SafeToast.show(error, OverlayPlayer.this.activity);
			}
		};
	}


	private void stop() {
		mediaPlayer.stop();
	}

	private void stopAndHide() {
		playerContainer.setVisibility(View.GONE);
		stop();
	}

	public boolean isVisible() {
		return playerContainer.getVisibility() == View.VISIBLE;
	}

	public void onBackPressed() {
		stopAndHide();
	}

	public void onPause() {
		mediaPlayer.onPause();
	}

	public void onResume() {
		this.mediaPlayer.reset();
	}

	public void play(final ItunesMusic music) {
		TextView tv = (TextView) playerContainer
				.findViewById(R.id.overlay_player_title);
		
		tv.setText(music.trackName);
		
		tv = (TextView) playerContainer
				.findViewById(R.id.overlay_player_artist_text);
		tv.setText(music.artistName);
		
		
		playerContainer.findViewById(R.id.overlay_player_progressbar)
				.setVisibility(View.VISIBLE);

		TextView sub1TextView = (TextView) playerContainer
				.findViewById(R.id.overlay_player_sub1);
		TextView sub2TextView = (TextView) playerContainer
				.findViewById(R.id.overlay_player_sub2);

		// The presence of an album picks between the two pairs of subtitle strings.
		if (music.collectionName != null) {
			sub1TextView.setText(activity.getString(
					R.string.overlay_player_sub1, music.artistName));
			sub2TextView.setText(activity.getString(
					R.string.overlay_player_sub2, music.collectionName,
					music.releaseYear));

		} else {
			sub1TextView.setText(activity.getString(
					R.string.overlay_player_sub1_no_album, music.artistName));
			sub2TextView.setText(activity.getString(
					R.string.overlay_player_sub2_no_album, music.releaseYear));
		}
		drawImage(playerContainer, R.id.overlay_player_artwork,
				music.thumbnailUrl);

		View artistTextView = playerContainer
				.findViewById(R.id.overlay_player_artist);

		View artistDivider = playerContainer
				.findViewById(R.id.overlay_player_artist_divider);

		// Inside ArtistActivity the artist link is hidden, and the spacer is set to 30 raw pixels
		// rather than dp.
		if (activity instanceof ArtistActivity) {
			artistTextView.setVisibility(View.GONE);
			artistDivider.setVisibility(View.GONE);

			View artistSpaceView = playerContainer
					.findViewById(R.id.overlay_player_artist_spacer);
			ViewGroup.LayoutParams params = artistSpaceView.getLayoutParams();
			params.height = 30;
			artistSpaceView.setLayoutParams(params);
		} else if (activity instanceof FakeZennotecACT){
			// no artist link here
		}else {
			// if not already in the artist page
			artistTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = ArtistActivity.intentForITunesId(activity,
							music.artistId);
					activity.startActivity(i);
					// Opening the artist page hides the panel but does not call mediaPlayer.stop.
					playerContainer.setVisibility(View.GONE);
				}
			});
		}

		playerContainer.setVisibility(View.VISIBLE);
		// Playback starts only after the panel's views are filled and shown.
		mediaPlayer.play(music.previewUrl, mediaPlayerStateChangeHandler);
	}
}
