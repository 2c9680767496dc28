/*
 * Binds a list of music tracks to rows showing artwork, track name, singer and a play/pause
 * button, and lets the user play one track at a time. The id of the track last handed to the
 * shared MyMediaPlayer is kept in one field. Each row's button listener compares its track with
 * that id to start or stop playback. The player's error and completion callbacks clear the id.
 * Every change calls notifyDataSetChanged, so all visible rows redraw their button icons from the
 * current id.
 */
package com.zennotec.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.model.Music;
import com.zennotec.model.Music.MusicInfo;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.MyMediaPlayer.StateChangeHandler;
import com.zennotec.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

public class MusicListAdapter extends BaseAdapter {

	LayoutInflater inflater ;
	Music music;
	Activity activity;
	List<MusicInfo> infos;
	MyMediaPlayer mymediaplayer;
	MStateChangeHandler changeHandler;
	private String iconBaseUrl ;
	private String musicBaseUrl ;
	/**
	 * Source id (sid) of the track last passed to the player, or null when nothing is playing;
	 * populate compares each row's sid with it to choose the pause or play icon.
	 */
	private String currentlyPlayingTrackId;

	/**
	 * The rows are copied into a new list, so later changes to music.musicInfos do not show until
	 * setListData runs; both base URLs are read only here.
	 */
	public MusicListAdapter(Music music ,Activity activity,MyMediaPlayer mymediaplayer)
	{
		this.activity = activity;
		inflater  =  LayoutInflater.from(this.activity);
		this.music = music;
		this.infos = new ArrayList<MusicInfo>();
		this.infos.addAll(music.musicInfos);
		this.mymediaplayer = mymediaplayer;
		this.iconBaseUrl = this.music.wbi;
		this.musicBaseUrl = this.music.wbm;
		this.changeHandler = new MStateChangeHandler();
	}

	/**
	 * Replaces the rows in place but keeps the base URLs from the constructor and does not notify,
	 * so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setListData(Music music)
	{
		this.infos.clear();
		this.infos.addAll(music.musicInfos);
	}
	@Override
	public int getCount() {
		return this.infos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MusicInfo musicInfo = this.infos.get(position);
		ViewHolder viewHolder = null;
		
		if(view ==null)
		{
			view = inflater.inflate( R.layout.compose_music_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.music_artwork_wrapper = (RelativeLayout) view.findViewById(R.id.music_artwork_wrapper);
			viewHolder.music_artwork = (AsyncImageView) view.findViewById(R.id.music_artwork);
			viewHolder.play_button = (ImageView) view.findViewById(R.id.play_button);
			viewHolder.track_name = (TextView) view.findViewById(R.id.track_name);
			viewHolder.footer = (TextView) view.findViewById(R.id.footer);
			// One click listener is created per inflated row view and reused; populate rebinds it
			// to whichever track the recycled view now shows.
			viewHolder.imgLis = new MImgLis();
			viewHolder.play_button.setOnClickListener(viewHolder.imgLis);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		populate(viewHolder,musicInfo);
		
		return view;
	}
	private void populate(ViewHolder viewHolder, MusicInfo musicinfo){

		
		viewHolder.track_name.setText(musicinfo.sn);
		viewHolder.footer.setText("by "+musicinfo.si);
		viewHolder.imgLis.setMImgLis(musicinfo);
		// An artwork address is built only when both the base URL and the track icon are
		// non-empty, e.g. base set but icon "" passes null instead of the bare base URL.
		if(iconBaseUrl!=null && !"".equals(iconBaseUrl)&&musicinfo.icon!=null&&!"".equals(musicinfo.icon)){
			viewHolder.music_artwork.setUrl(iconBaseUrl + musicinfo.icon);
		}else{
			viewHolder.music_artwork.setUrl(null);
		}
		// equals against a null id is false, so when nothing plays every row shows the play icon.
		if(musicinfo.sid.equals(currentlyPlayingTrackId)){
			viewHolder.play_button.setImageResource(R.drawable.feed_video_pause_small);
		}else{
			viewHolder.play_button.setImageResource(R.drawable.feed_video_play_small);
		}
	}
	
	
	static class ViewHolder {
        RelativeLayout music_artwork_wrapper;
        AsyncImageView music_artwork;
        ImageView play_button;
        TextView track_name;
        TextView footer;
        MImgLis imgLis;
    }
	
	class MImgLis implements View.OnClickListener
	{

		private MusicInfo info;

		public MImgLis(){};
		
		public void setMImgLis(MusicInfo info)
		{
			this.info = info;
		}

		@Override
		public void onClick(View v) {

			Log.i("musiclist", "position = " + info.sn + "url = " + musicBaseUrl + info.surl);
			String trackId = info.sid;
			String playingId = currentlyPlayingTrackId;
			if (trackId.equals(playingId)) {
                mymediaplayer.stop();
                currentlyPlayingTrackId = null;
                invokeOnStateChangeHandler();
			} else { 
				String url =  musicBaseUrl + info.surl;
				mymediaplayer.play(url, changeHandler);
				currentlyPlayingTrackId = info.sid;
				invokeOnStateChangeHandler();
			}
			
		}
		
	}
	/**
	 * onPrepared does nothing because the pause icon was already shown at click time; error and
	 * completion reset the id so the row returns to play.
	 */
	private class MStateChangeHandler implements StateChangeHandler {
        @Override
        public void onPrepared() {
        };

        @Override
        public void onError() {
            currentlyPlayingTrackId = null;
            invokeOnStateChangeHandler();
        }

        @Override
        public void onComplete() {
            currentlyPlayingTrackId = null;
            invokeOnStateChangeHandler();        
        }
    }
	private void invokeOnStateChangeHandler() {
        notifyDataSetChanged();
    }
}
