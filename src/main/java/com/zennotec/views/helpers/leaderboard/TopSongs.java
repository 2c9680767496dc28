/*
 * Turns a list of song leaders into leaderboard rows, one freshly inflated view per call to
 * render. Each row shows the 1-based rank, the track name and a plural-aware play-count summary,
 * and the first place is highlighted. getItems hands out a read-only view of the same list, so
 * callers can loop idx over its size without changing it. Every row shares one click listener,
 * which gets the clicked song from the view's tag.
 */
package com.zennotec.views.helpers.leaderboard;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.model.Artist.SongLeader;

import java.util.Collections;
import java.util.List;

import www.enjoysay.com.R;

public class TopSongs implements LeaderBoardItems {

	private final Activity activity;
	private final List leaders;
	private final OnClickListener onItemClickListener;
	
	public TopSongs(Activity activity, List strs, OnClickListener onItemClickListener) {
		this.activity = activity;
		this.leaders = strs;
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public List getItems() {
      return Collections.unmodifiableList(leaders);
	}

	@Override
	public View render(int idx) {
		// Every element must be a SongLeader, or the cast throws, and idx must lie within the list
		// bounds.
		final SongLeader leader = (SongLeader)leaders.get(idx);
		final View view = activity.getLayoutInflater().inflate(R.layout.leader_board_item_song, null);
		final TextView favorite = (TextView)view.findViewById(R.id.song_rank);
		// Ranks are 1-based, so idx 0 shows "1" and idx 4 shows "5".
		favorite.setText(Integer.toString(idx+1));
		final ImageView dropIcon = (ImageView)view.findViewById(R.color.black);
		if (dropIcon != null) {
			dropIcon.setImageResource(R.color.black);
		}
		final TextView song = (TextView)view.findViewById(R.id.song_name);
		song.setText(leader.music.trackName);
		final TextView listenedTo = (TextView)view.findViewById(R.id.song_summary);
		
		Resources resources = activity.getResources();
		// The score picks the plural form under the locale's rules, and format then fills the same
		// score into that template.
		String text = resources.getQuantityString(R.plurals.leader_board_summary_listened_to, leader.score);
		String changeText = String.format(text, leader.score);
		
		
		listenedTo.setText(changeText);
		
		// The shared listener reads this tag to tell which song was clicked.
		view.setTag(leader.music);
		view.setOnClickListener(onItemClickListener);
		
		// Only the top row gets red bold rank text; all other rows set black with the normal
		// typeface.
		if (idx == 0) {
			int redcolor = activity.getResources().getColor(R.color.red);
			favorite.setTextColor(redcolor);
			favorite.setTypeface(Typeface.DEFAULT_BOLD);
			
		} else {
			int blackcolor = activity.getResources().getColor(R.color.black);
			favorite.setTextColor(blackcolor);
			favorite.setTypeface(Typeface.DEFAULT);
		}

		
		return view;
	}

}
