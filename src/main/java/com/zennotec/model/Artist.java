/*
 * Serializable holder for an artist id and name, plus four leaderboards and a seen-it list.
 * setLeaderBoards reads raw rows from a map keyed by board name. It turns them into UserLeader
 * entries for the two artist boards and SongLeader entries for the two track boards, keeping only
 * each row's id and score. setSeenIts copies the user list and total out of a SeenIts wrapper.
 */
package com.zennotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Artist implements Serializable{
	
	public String id;
	public String name;
	
	public List<UserLeader> friendsArtistLeaderBoard;
	public List<UserLeader> globalArtistLeaderBoard;
	public List<SongLeader> friendsSongLeaderBoard;
	public List<SongLeader> globalSongLeaderBoard;
	  
	
	class ServerSideLeader{
		public String user_id;
		public String music_id;
		public int score;

		private ServerSideLeader() {}
	}
	
	/**
	 * All four keys must be present, because a missing key yields null and the for-each then
	 * throws NullPointerException, leaving the boards built before it already replaced. The raw
	 * List cast is unchecked, so a row that is not a ServerSideLeader fails with
	 * ClassCastException only inside its loop. Each call replaces the lists rather than appending
	 * to them.
	 */
	public void setLeaderBoards(Map leaderBoards){
		List<ServerSideLeader> tempFriendLeader = (List)leaderBoards.get("friend_artist");
		friendsArtistLeaderBoard = new ArrayList();
		for(ServerSideLeader ssleader : tempFriendLeader){
			friendsArtistLeaderBoard.add(new UserLeader(ssleader.user_id,ssleader.score));
		}
		List<ServerSideLeader> tempGlobleLeader = (List)leaderBoards.get("global_artist");
		globalArtistLeaderBoard = new ArrayList();
		for(ServerSideLeader ssleader : tempGlobleLeader){
			globalArtistLeaderBoard.add(new UserLeader(ssleader.user_id,ssleader.score));
		}
		
		List<ServerSideLeader> tempFriendsSong = (List)leaderBoards.get("friend_track");
		friendsSongLeaderBoard = new ArrayList();
		for(ServerSideLeader ssleader : tempFriendsSong){
			friendsSongLeaderBoard.add(new SongLeader(ssleader.music_id,ssleader.score));
		}
		List<ServerSideLeader> tempGlobalSong = (List)leaderBoards.get("global_track");
		globalSongLeaderBoard = new ArrayList();
		for(ServerSideLeader ssleader : tempGlobalSong){
			SongLeader songleader = new SongLeader(ssleader.music_id,ssleader.score);
			globalSongLeaderBoard.add(songleader);
		}
	}
	
	public List seenIts;
	public int totalSeenIts;
	public void setSeenIts(SeenIts si) {
		seenIts = si.users;
		totalSeenIts = si.total;
	}
	
	public class SeenIts {
		public List users;

		public int total;
		
	}

	public static class SongLeader implements Serializable{
		public String music_id;
		public int score;
		/**
		 * The constructor does not set this, so it stays null until assigned.
		 */
		public ItunesMusic music;
		
		public SongLeader(String music_id,int score){
			this.music_id = music_id;
			this.score= score;
		}
	}
}
