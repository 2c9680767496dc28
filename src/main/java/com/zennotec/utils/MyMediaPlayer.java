/*
 * Wraps one MediaPlayer that streams a URL asynchronously and reports progress through a
 * StateChangeHandler. The isPlaying flag is set by play, cleared by stop, reset and completion,
 * and checked when preparation ends.
 */
package com.zennotec.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.concurrent.Executor;

public class MyMediaPlayer {
	private boolean isPlaying;

	private Executor executor;

	private final MediaPlayer mediaPlayer = new MediaPlayer();

	public boolean isPlaying() {
		return this.isPlaying;
	}

	private class PreparedHandler implements MediaPlayer.OnPreparedListener {

		final StateChangeHandler handler;

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Preparation finishes later on its own; if stop or reset ran meanwhile, the flag is
			// false, playback is not started and onPrepared is not reported.
			if (isPlaying) {
				mp.start();
				handler.onPrepared();
			}
		}

		PreparedHandler(StateChangeHandler handler) {
			this.handler = handler;
		}

	}

	private class CompletionHandler implements MediaPlayer.OnCompletionListener {

		final StateChangeHandler handler;

		@Override
		public void onCompletion(MediaPlayer mp) {
			isPlaying = false;
			handler.onComplete();
		}

		CompletionHandler(StateChangeHandler handler) {
			this.handler = handler;
		}

	}

	public interface StateChangeHandler {
		public void onPrepared();

		public void onComplete();

		public void onError();
	}

	public void onPause() {
		stop();
		reset();
		// Detaching the listeners keeps a late preparation or completion from calling the old
		// handler.
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnCompletionListener(null);
	}

	public void play(String url, StateChangeHandler handler) {
		try {
			isPlaying = true;
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new PreparedHandler(handler));
			mediaPlayer.setOnCompletionListener(new CompletionHandler(handler));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure the player is reset, so the flag is false before the caller hears
			// onError.
			e.printStackTrace();
			reset();
			handler.onError();
		}
	}

	public void reset() {
		mediaPlayer.reset();
		isPlaying = false;
	}

	public void release() {
		stop();
		mediaPlayer.release();
	}

	public void stop() {
		if (isPlaying)
			mediaPlayer.stop();
		isPlaying = false;
	}

}
