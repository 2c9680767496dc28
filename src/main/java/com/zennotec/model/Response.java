/*
 * Holds a server response as untyped maps and lists, which the constructor creates empty so a
 * fresh instance never has them null. getFriendsListItems joins each user with the last moment
 * listed for them and their unseen count into FriendsListItem rows. Nested classes carry location
 * snapshots and seen markers.
 */
package com.zennotec.model;

import com.zennotec.parse.pojo.BaseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/** 响应信息 */
public class Response extends BaseData implements Serializable {
	private static final long serialVersionUID = 16787867678678678L;

	public List activities;

	public AmbientMessage activityPopup;

	public Map artists;

	public Map cities;

	public Map comments;

	public Cover cover;

	public List<String> deleted_moments;

	public AmbientMessage friendRequest;

	public int k1;

	public int l1;

	public Map locations;

	public List<Moment> moments;

	public Map music;

	public Map places;

	public List seenIts;

	public String tps;

	public String x1;

	public Map unseen_moment_counts;

	public Map users;

	public Map users_recent_moment_types;

	public Response() {
		this.activities = new ArrayList();
		this.artists = new HashMap();
		this.cities = new HashMap();
		this.comments = new HashMap();
		this.deleted_moments = new ArrayList();
		this.locations = new HashMap();
		this.moments = new ArrayList();
		this.music = new HashMap();
		this.places = new HashMap();
		this.seenIts = new ArrayList();
		this.unseen_moment_counts = new HashMap();
		this.users = new HashMap();
		this.users_recent_moment_types = new HashMap();
	}

	public List getFriendsListItems(String userId) {
		HashMap momentsByUser = new HashMap();
		Object moment;
		if (this.moments != null) {
			Iterator iterator = this.moments.iterator();

			// Moments are keyed by their User object, and a later moment for the same user
			// replaces an earlier one, so the last in list order wins; the lookup below depends on
			// User's equals and hashCode.
			for (; iterator.hasNext(); momentsByUser
					.put(((Moment) moment).user,
							((Moment) moment))) {
				moment = (Moment) iterator.next();
			}
		}
		
		ArrayList items = new ArrayList();
		if (this.users != null) {
			Iterator iterator = this.users.values().iterator();
			while (iterator.hasNext()) {
				User user = (User) iterator.next();
				// The user whose uid equals userId is left out; each user's uid must be non-null
				// here.
				if (user.uid.equals(userId)) {
					continue;
				}
				FriendsListItem item = new FriendsListItem();
				moment = (Moment) momentsByUser.get(user);

				if (moment != null) {
					// createdInSeconds is parsed as a float string, so a null or non-numeric value
					// throws; users without a moment keep a null timestamp.
					item.lastActivityCreatedInSeconds = Float
							.parseFloat(((Moment) moment).createdInSeconds);
				}

				item.user = user;
				if (this.unseen_moment_counts != null) {
					// The count stays null when the user's uid has no entry in the map.
					item.unseenMomentCount = ((Integer) this.unseen_moment_counts
							.get(user.uid));
				}
				items.add(item);
			}
		}
		return items;
	}

	public static class FriendsListItem {
		public Float lastActivityCreatedInSeconds;

		public User user;

		public Integer unseenMomentCount;
	}

	public static class LocationSnapshot implements Serializable {
		public Location location;

		public Weather weather;

		@Override
		public String toString() {
			return location.toString();
		}
	}

	public class SeenIt implements Serializable {
		public User user;
		public String user_id;
		public float timestampInSeconds;

		public boolean isToday() {
			// SeenIt.timestamp is in seconds, DateTime expects milliseconds
			long timestamp = (long) timestampInSeconds * 1000;
			DateTime seenItDate = new DateTime(timestamp);
			DateTime todayDate = new DateTime();
			// Compares the calendar year and day of year in the JVM's default time zone.
			return (seenItDate.getYear() == todayDate.getYear() && seenItDate
					.getDayOfYear() == todayDate.getDayOfYear());
		}
	}
}
