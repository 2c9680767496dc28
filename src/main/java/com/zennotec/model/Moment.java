/*
 * Models one feed entry. The type field holds a MomentType code, defaulting to unkown (7), and the
 * payload objects for each kind sit side by side as nullable fields; the comment, emotion and user
 * lists start out empty. Nested classes carry the payloads, and copyFrom overwrites an existing
 * instance from another one. Ambient encodes its variant as the icon and subtype ints, and
 * isBigAmbient reads them.
 */
package com.zennotec.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Moment implements Serializable
{
	public int type = MomentType.unkown;
	public int ci;

	public Ambient ambient;
	public List<Comment> comments = new ArrayList<Comment>();
	public String createdInSeconds;
	public int currentEmotionType = -1; // The emotion type of the current user
	public List<Emotion> emotions = new ArrayList<Emotion>();
	public FoursquarePlace foursquarePlace;
	public String headline;
	public String id;
	public boolean isPrivate;
	public ItunesMusic itunesMusic;
	public List parsedUserIds;
	public Photo photo;
	public List seenItsByUserId;
	public int seenItsTotal;
	public int state;
	public String subheadline;
	public Thought thought;
	public DateTime createdDateTime;
	public User user;
	public List<User> users = new ArrayList<User> ();
	public String user_id;
	public VideoWithPhoto video;
	public String uid;
	public String at;
	public String ti;
	public String wt;
	public String pc;
	public String md;
	public String ctp;
	public String tic;

	public Place place;

	/**
	 * Copies references rather than deep copies, so both moments then share the same lists and
	 * nested objects; id, createdDateTime, ctp and place are not copied and keep this instance's
	 * values.
	 */
	public void copyFrom(Moment from)
	{
		this.ambient = from.ambient;
		this.at = from.at;
		this.comments = from.comments;
		this.createdInSeconds = from.createdInSeconds;
		this.currentEmotionType = from.currentEmotionType;
		this.emotions = from.emotions;
		this.foursquarePlace = from.foursquarePlace;
		this.headline = from.headline;
		this.isPrivate = from.isPrivate;
		this.itunesMusic = from.itunesMusic;
		this.md = from.md;
		this.parsedUserIds = from.parsedUserIds;
		this.pc = from.pc;
		this.photo = from.photo;
		this.seenItsByUserId = from.seenItsByUserId;
		this.seenItsTotal = from.seenItsTotal;
		this.state = from.state;
		this.subheadline = from.subheadline;
		this.thought = from.thought;
		this.ti = from.ti;
		this.tic = from.tic;
		this.type = from.type;
		this.uid = from.uid;
		this.user = from.user;
		this.user_id = from.user_id;
		this.users = from.users;
		this.video = from.video;
		this.wt = from.wt;
		this.ci = from.ci;
	}

	public static final class MomentType
	{
		/**
		 * The names are indexed by the constants below, so momentTypes[photo] is "photo" and
		 * momentTypes[unkown] is "unkown"; the array order must stay in step with the numbers.
		 */
		public static final String[] momentTypes = {"ambient", "music", "people", "photo", "place", "thought", "video", "unkown"};
		public final static int ambient = 0;
		public final static int music = 1;
		public final static int people = 2;
		public final static int photo = 3;
		public final static int place = 4;
		public final static int thought = 5;
		public final static int video = 6;
		public final static int unkown = 7;
	}
	public static class Ambient implements Serializable
	{
		/**
		 * Icon and SubType values go into different fields (icon and subtype), so their
		 * overlapping numbers, such as 1, do not clash.
		 */
		public final class Icon
		{
			final static public int driving = 0;
			final static public int flying = 1;
		}


		public final class SubType
		{
			final static public int awake = 2;
			final static public int friend_request = 6;
			final static public int cover = 3;
			final static public int friend = 5;
			final static public int asleep = 1;
			final static public int distance = 4;
			final static public int distance_other = 8;
			final static public int joined = 7;
		}


		/**
		 * True for subtype distance (4) or distance_other (8), or when icon is flying (1) whatever
		 * the subtype; for example, subtype 2 with icon 0 gives false.
		 */
		public boolean isBigAmbient()
		{
			return (subtype == SubType.distance || subtype == SubType.distance_other || icon == Icon.flying);
		}

		// friend reqest
		public List<Friend> friends;

		// distance
		public String destination_id;
		public Response.LocationSnapshot destination;
		public String origin_id;
		public long distanceInMetres;
		public int icon;
		public int subtype;

		public void setIcon(int icon)
		{
			this.icon = icon;
		}
		public void setSubtype(int subtype)
		{
			this.subtype = subtype;
		}

		@Override
		public String toString(){
			int type = subtype;
			return null;
		}
	}

	public static class Photo implements Serializable
	{
		public PhotoInfo photo;
	}

	/**
	 * Unlike the other payload classes, this one is non-static, so each Thought holds a reference
	 * to an enclosing Moment and can only be created through one.
	 */
	public class Thought implements Serializable
	{
		public String body;
	}

	public static class VideoWithPhoto implements Serializable
	{
		public Video video;
		public PhotoInfo photo;
	}

	public static class Place implements Serializable{

		public String b;

		public String i;
		public String id;

		public List<UserLeader> users;
		public String place_name;
		public String t;
		public String mo;
		/**
		 * j and w default to "", so toString prints empty text rather than "null" for them.
		 */
		public String j = "";
		public String w = "";

		@Override
		public String toString() {
			return "Place [j=" + j + ", w=" + w + ", b=" + b
					+ ", t=" + t + ", i=" + i + ", id=" + id
					+ ", place_name=" + place_name + ", mo=" + mo + ", users="
					+ users + "]";
		}
	}

	@Override
	public String toString()
	{
		return "Moment [type=" + type + ", ambient=" + ambient + ", comments="
				+ comments + ", createdInSeconds=" + createdInSeconds
				+ ", currentEmotionType=" + currentEmotionType + ", emotions="
				+ emotions + ", foursquarePlace=" + foursquarePlace
				+ ", headline=" + headline + ", id=" + id + ", isPrivate="
				+ isPrivate + ", itunesMusic=" + itunesMusic
				+ ", parsedUserIds=" + parsedUserIds + ", people=" + ", photo="
				+ photo + ", seenIts=" + ", seenItsByUserId="
				+ seenItsByUserId + ", seenItsTotal=" + seenItsTotal
				+ ", state=" + state + ", subheadline=" + subheadline
				+ ", thought=" + thought + ", user=" + user + ", user_id="
				+ user_id + ", users=" + users + ", video=" + video
				+ ", uid=" + uid + ", at=" + at + ", ti=" + ti + ", wt=" + wt +
				", pc=" + pc + ", md=" + md + ", ctp=" + ctp + ", place="
				+ place +"]";
	}

}
