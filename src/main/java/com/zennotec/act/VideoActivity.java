/*
 * Plays a Video passed as an Intent extra, built by intentFor. onCreate binds the video view,
 * loading spinner and play button, then prepareVideoView wires the player listeners and starts
 * playback. Streamable videos start directly; others start only if isPlayable accepts their
 * duration and processed size. Otherwise fail hides the overlays, returns result 1 and closes. The
 * spinner hides once the player is prepared, and the play button reappears at completion to
 * restart playback.
 */
package com.zennotec.act;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.zennotec.model.Video;
import com.zennotec.utils.IntentBuilder;

import www.enjoysay.com.R;

/**
 * <p>
 * Just a simple {@link android.widget.VideoView} with a play button overlay and message indicating loading.
 */
public class VideoActivity extends BaseActivity {

  private VideoView videoView;
  private View spinner;
  private View playButton;

  /**
   * Removed from the app's private files in onDestroy.
   */
  private static final String FILENAME = "video.mp4";

  //1280 x 720 = 921600
  private static final int UNPLAYABLE_RESOLUTION = 921600;
  /**
   * Compared with video.duration using >, so a duration of exactly 15 is still accepted.
   */
  private static final int MAX_PLAYABLE_DURATION = 15;

  private void fail() {
    spinner.setVisibility(View.GONE);
    playButton.setVisibility(View.GONE);
    // Result 1 tells the caller that playback could not start or failed.
    setResult(1);
    finish();
  }

  public static Intent intentFor(Context context, Video video) {
    return new IntentBuilder(context, VideoActivity.class)
        .withExtra(video)
        .build();
  }

  /**
   * Checks if the video would be playable, returns false if not.
   */
  public static boolean isPlayable(Video video) {
    int duration = video.duration;
    int width = video.processedWidth;
    int height = video.processedHeight;
    // Example: 1280 x 720 = 921600, which reaches the limit and is rejected when not streamable;
    // 1279 x 720 = 920880 passes, as long as the duration is not above 15.
    int res = width * height;

    // A streamable video is always accepted, whatever its size or duration.
    if(!video.streamable && (duration > MAX_PLAYABLE_DURATION || res >= UNPLAYABLE_RESOLUTION)) {
      return false;
    } else {
      return true;
    }
  }

  private void prepareVideoView() {
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the player does not also fire the
        // completion listener, which would show the play button.
        return true;
      }
    });

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        spinner.setVisibility(View.GONE);
      }
    });

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
      }
    });

    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playButton.setVisibility(View.GONE);
        videoView.start();
      }
    });

    // The Video extra is used without a null check, so callers should launch through intentFor.
    Video video = getExtraByClass(getIntent(), Video.class);
    if (video.streamable) {
      Uri uri = Uri.parse(video.getUrl());
      videoView.setVideoURI(uri);
      videoView.start();
    } else {
      if (!isPlayable(video)) {
        fail();
      } else {
        videoView.setVideoURI(Uri.parse(video.getUrl()));
        videoView.start();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_activity);
    videoView = (VideoView) findViewById(R.id.video_view);
    spinner = findViewById(R.id.spinner_wrapper);
    playButton = findViewById(R.id.video_play_button);
    prepareVideoView();
  }

  @Override
  protected void onDestroy() {
    // The file is deleted before super.onDestroy() while the Context is still usable.
    deleteFile(FILENAME);
    super.onDestroy();
  }
}
