/*
 * Serializable cover record with public fields for state, common-friend and moment counts, photo,
 * user and image strings; toString lists every field except regtime.
 */
package com.zennotec.model;

import java.io.Serializable;

public class Cover implements Serializable {
	public int state;
	public int common_friends;
	public PhotoInfo photo;
	public int totalMoments;
    public User user;
    public String user_id;
    public String ip;
    public String ns;
    public String regtime;
    
	@Override
	public String toString() {
		return "Cover [state=" + state + ", common_friends=" + common_friends
				+ ", photo=" + photo + ", totalMoments=" + totalMoments
				+ ", user=" + user + ", user_id=" + user_id + ", ip=" + ip
				+ ", ns=" + ns + "]";
	}
}
