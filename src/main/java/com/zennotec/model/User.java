/*
 * Holds one user's profile as parsed text fields, plus a friendship state that shareTo and
 * updateSharingStatus change. isFriend is a nullable Boolean, so null means the state is not known
 * yet, while the two request flags are plain booleans that start false. createFullName and
 * fullName never return null, because a missing name becomes an empty string.
 */
package com.zennotec.model;

import com.zennotec.parse.pojo.BaseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class User extends BaseData implements Serializable {
	private static final long	serialVersionUID	= 1L;
	/**
	 * Codes used by the int gender field: 0 for male, 1 for female and 2 for unspecified.
	 */
	public final class Gender {
		public final static int	female		= 1;
		public final static int	male		= 0;
		public final static int	unspecified	= 2;
	}
	public boolean				has_upd		= false;
	public String				ip, ns, email, mo, facebook_id, photoIp, covIp,
			photoName, covName, username, upd, fce, url, des, ver, sip, sex,
			birthday, uid, cmd, ct, state, wzc, created_at, score, topColor;
	public int gender;
	public ArrayList<String>	des_list;

	public Integer				incoming_request_created;

	public boolean				is_incoming_request, is_outgoing_request;

	public Boolean				isFriend;

	/**
	 * Joins two name parts with a single space and drops any null part; for example ("Ann", null)
	 * gives "Ann", (null, "Lee") gives "Lee", and two nulls give "".
	 */
	public static String createFullName(final String first,
			final String second) {
		String name = second;
		if ((first == null) && (second == null)) {
			name = "";
		} else if (first != null) {
			if (second == null) {
				name = first;
			} else {
				name = first + " " + second;
			}
		}

		return name;
	}

	/**
	 * Replaces a null username with "" on the object itself, so later direct reads of username
	 * also see the empty string.
	 */
	public String fullName() {
		if (this.username == null) {
			this.username = "";
		}
		return this.username;
	}

	public String getMediumUrl() {
		return mediumUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setIsFriend(final boolean localIsFriend) {
		this.isFriend = localIsFriend;
	}

	public void setIsIncomingRequest(final boolean isIncomingRequest) {
		this.is_incoming_request = isIncomingRequest;
	}

	public void setIsOutgoingRequest(final boolean isOutgoingRequest) {
		this.is_outgoing_request = isOutgoingRequest;
	}

	public void setMediumUrl(final String mediumUrl) {
		this.mediumUrl = mediumUrl;
	}

	public void setSmallUrl(final String smallUrl) {
		this.smallUrl = smallUrl;
	}

	/**
	 * Moves the sharing state one step unless the user is already a friend. A pending incoming
	 * request is accepted and becomes a friendship; otherwise an outgoing request is marked and
	 * isFriend becomes false instead of staying null.
	 */
	public void shareTo() {
		if ((this.isFriend == null) || !this.isFriend.booleanValue()) {
			if (this.is_incoming_request) {
				this.is_incoming_request = false;
				this.isFriend = true;
			} else {
				this.is_outgoing_request = true;
				this.isFriend = false;
			}
		}
	}

	/**
	 * Copies all three sharing fields from sender, which must not be null.
	 */
	public void updateSharingStatus(final User sender) {
		isFriend = sender.isFriend;
		is_incoming_request = sender.is_incoming_request;
		is_outgoing_request = sender.is_outgoing_request;
	}

	/**
	 * Leaves out several fields, such as facebook_id, des_list and the URL fields; uid is printed
	 * twice, once under the label id.
	 */
	@Override
	public String toString() {
		return "User [ip=" + ip + ", ns=" + ns + ", email=" + email + ", mo="
				+ mo + ", gender=" + gender + ", id=" + uid + ", isFriend="
				+ isFriend + ", photoIp=" + photoIp + ", covIp=" + covIp
				+ ", photoName=" + photoName + ", covName=" + covName
				+ ", username=" + username + ", upd=" + upd + ", fce=" + fce
				+ ", url=" + url + ", des=" + des + ", ver=" + ver + ", sip="
				+ sip + ", sex=" + sex + ", birthday=" + birthday + ", uid="
				+ uid + ", cmd=" + cmd + ", ct=" + ct + ", state=" + state
				+ "]";
	}

	/**
	 * Orders users by username, ignoring case; both usernames must be non-null for
	 * String.CASE_INSENSITIVE_ORDER.
	 */
	private class UsernameComparator implements Comparator<User> {
		@Override
		public int compare(final User friend1, final User friend2) {
			return String.CASE_INSENSITIVE_ORDER.compare(friend1.username,
					friend2.username);
		}
	}
	private String	mediumUrl;
	private String	smallUrl;

}
