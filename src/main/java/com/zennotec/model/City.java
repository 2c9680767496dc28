/*
 * Serializable city record with name fields, a seen-it list and two leaderboards. setLeaderBoards
 * stores the map's "friends" and "global" entries as they are, so a missing key leaves that board
 * null. setSeenIts copies the list and total out of a SeenIts wrapper.
 */
package com.zennotec.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class City implements Serializable{
	public String id;
	public String name;
	public String country;
	public String province;
	
	public List seenIts;
	public int totalSeenIts;
	
	public List friendsLeaderBoard;
	public List globalLeaderBoard;
	
	public void setLeaderBoards(Map leaderBoards){
		friendsLeaderBoard = (List) leaderBoards.get("friends");
		globalLeaderBoard = (List) leaderBoards.get("global");
	}
	
	public void setSeenIts(SeenIts si) {
		seenIts = si.users;
		totalSeenIts = si.total;
		
	}
	
	class SeenIts {
		public List users;
		public int total;

		private SeenIts() {}
	}
}
