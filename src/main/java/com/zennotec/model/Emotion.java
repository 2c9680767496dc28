/*
 * Serializable record pairing an id and an int emotion_type with a User and a user id; toString
 * prints all four.
 */
package com.zennotec.model;

import java.io.Serializable;

public class Emotion implements Serializable {
 	private static final long serialVersionUID = 1L;
	
	public String id;
	public int emotion_type;
	public User user;
	public String user_id;

	@Override
	public String toString() {
		return "Emotion [emotion_type=" + emotion_type + ", id=" + id
				+ ", user=" + user + ", user_id=" + user_id + "]";
	}
}
