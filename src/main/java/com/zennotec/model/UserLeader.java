/*
 * Serializable record that pairs a user id with an int score; the no-argument constructor leaves
 * every field at its default, and user can carry the full profile.
 */
package com.zennotec.model;

import java.io.Serializable;

public class UserLeader implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public UserLeader(){
		
	}
	public UserLeader(String user_id, int score){
		this.user_id = user_id;
		this.score = score;
	}

	public String wx;
	public String user_id;
	public String fs;
	public int score;
	public String ti;
	public User user;
}
