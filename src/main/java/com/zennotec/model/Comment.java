/*
 * Serializable comment with public fields, filled either directly or through with* setters. Each
 * setter assigns one field and returns this, so calls chain, as in new
 * Comment().withId(id).withBody(text).withUser(u).
 */
package com.zennotec.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Comment implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	public String id;
	public Bitmap bitmap;
	public String from;
	public boolean isTitle;
	public String user_id;
	public String location_id;
	public Moment.Place place;
	
	public Comment withCreatedInSeconds(float secondsAgo) {
		this.createdInSeconds = secondsAgo;
		return this;
	}
	
	public Comment withBody(String body){
		this.body = body;
		return this;
	}

	public Comment withId(String id) {
		this.id = id;
		return this;
	}
	
	/**
	 * Each call makes a fresh LocationSnapshot holding only the given location, replacing any
	 * snapshot set before.
	 */
	public Comment withLocation(Location location) {
		this.locationSnapshot = new Response.LocationSnapshot();
		this.locationSnapshot.location = location;
		return this;
	}
	
	public Comment withMomentId(String momentId) {
		this.momentId = momentId;
		return this;
	}

	public Comment withUser(User u) {
		this.user = u;
		return this;
	}
	
	public String created_time ;
	public int exp_type ;
	public Response.LocationSnapshot locationSnapshot;
	public String body;
	public float createdInSeconds ;
	public String type;
	public String momentId;
	public User user;
	@Override
	public String toString() {
		return "Comment [created_time=" + created_time + ", body=" + body
				+ ", createdInSeconds=" + createdInSeconds + ", id=" + id
				+ ", locationSnapshot=" + locationSnapshot + ", location_id="
				+ location_id + ", momentId=" + momentId + ", user=" + user
				+ ", user_id=" + user_id + ", exp_type=" + exp_type
				+ ", bitmap=" + bitmap + ", from=" + from + ", type=" + type
				+ ", place=" + place
				+ "]";
	}

	
}
