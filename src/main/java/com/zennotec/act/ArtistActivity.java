/*
 * Hosts an artist page inside the shared page_activity layout, with an overlay player on top for
 * songs. onCreate hides the root view, inflates the artist content into page_content, reads the
 * intent extras and builds one MyMediaPlayer that the OverlayPlayer drives. The lifecycle methods
 * then forward pause, resume and back presses to the overlay, and onDestroy releases the player.
 */
package com.zennotec.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zennotec.model.ItunesMusic;
import com.zennotec.utils.IntentBuilder;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.views.helpers.OverlayPlayer;

import www.enjoysay.com.R;

public class ArtistActivity extends BaseActivity
{
	private static final String INTENT_EXTRA_ARTIST_ID = "artistId";
	public static final String INTENT_EXTRA_ITUNES_ID = "iTunesId";
	
	Button top_left ;
	Button top_right ;
	ImageView logo ;
	
	private String artistId;
	private String iTunesId;
	private MyMediaPlayer mediaPlayer;
	private OverlayPlayer overlayPlayer;
	
	private OnTopSongClickListener onTopSongClickListener;
	
	/**
	 * The returned intent carries only the iTunes id extra, which onCreate reads back under the
	 * same key.
	 */
	public static Intent intentForITunesId(Context context, String iTunesId)
	{
		return new IntentBuilder(context, ArtistActivity.class)
			.withExtra(INTENT_EXTRA_ITUNES_ID, iTunesId).build();
	}
	
	private void refreshFeed()
	{
		
	}
	
	@Override
	public void onBackPressed()
	{
		// While the overlay is visible, back goes to it instead of closing the activity.
		if (overlayPlayer.isVisible())
			overlayPlayer.onBackPressed();
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_activity);
		
		// topView
		setTopView() ;
				
		// The root view stays hidden while the content is added and is shown again at the end of
		// onCreate.
		hideRootView();
		ViewGroup pageContent = (ViewGroup) findViewById(R.id.page_content);
		View pageView = getLayoutInflater().inflate(
			R.layout.page_content_artist, null);
		pageContent.addView(pageView);
		
		artistId = getIntent().getStringExtra(INTENT_EXTRA_ARTIST_ID);
		iTunesId = getIntent().getStringExtra(INTENT_EXTRA_ITUNES_ID);
		
		View overlayView = findViewById(R.id.artist_overlay_player);
		mediaPlayer = new MyMediaPlayer();
		overlayPlayer = new OverlayPlayer(this, mediaPlayer, overlayView);
		
		onTopSongClickListener = new OnTopSongClickListener();
		showRootView();
	}
	
	private void setTopView() {
		top_left = (Button) findViewById(R.id.left) ;
		top_right = (Button) findViewById(R.id.right);
		logo = (ImageView) findViewById(R.id.logo);
		
		top_left.setVisibility(View.GONE) ;
		top_right.setVisibility(View.GONE);
		logo.setVisibility(View.GONE) ;
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		overlayPlayer.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Released before super.onDestroy, so the player the overlay used is freed when the page
		// goes away.
		mediaPlayer.release();
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		overlayPlayer.onResume();
	}
	
	class OnTopSongClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each clicked view must carry an ItunesMusic as its tag; any other tag makes this
			// cast throw.
			overlayPlayer.play((ItunesMusic) v.getTag());
		}
	}
	

}
