/*
 * Serializable place record whose setters unpack nested objects into flat fields. setLocation
 * copies the address, setContact copies the two phone strings, and setCategories copies the first
 * category's name, icon and parents. Leaderboards come from a map and seen-it data from a wrapper.
 * The nested Location, Contact, Category and SeenIts classes are non-static and serializable, and
 * give the shapes these setters read.
 */
package com.zennotec.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FoursquarePlace implements Serializable{
	public String id;
	public String name;
	public String address;
	public String formattedAddress;
	public String formattedPhone;
	public String phone;
	public String category;
	public String categoryName;
	public String categoryIcon;
	public String n;
	public int csub;
	public List categoryParents;
	
	public String j;
	public String w;
	
	public List seenIts;
	public int totalSeenIts;
	
	public List friendsLeaderBoard;
	public List globalLeaderBoard;
	
	/**
	 * formattedAddress comes from Location.toString, which in this class returns an empty string.
	 */
	public void setLocation(Location l){
		this.formattedAddress = l.toString();
		this.address = l.address;
	}
	public void setContact(Contact c){
		// Refers to the inner Contact class, not com.zennotec.model.Contact.
		this.formattedPhone = c.formattedPhone;
		this.phone = c.phone;
	}
	/**
	 * Only the first category is used; an empty list leaves the three fields unchanged, and a null
	 * list throws NullPointerException.
	 */
	public void setCategories(List categories){
		if(!categories.isEmpty()){
			Category c = (Category)categories.get(0);
			this.categoryName = c.name;
			this.categoryIcon = c.icon;
			this.categoryParents = c.parents;
		}
	}
	
	/**
	 * A missing key sets that board to null rather than failing.
	 */
	public void setLeaderBoards(Map leaderBoards){
		friendsLeaderBoard = (List) leaderBoards.get("friends");
		globalLeaderBoard = (List) leaderBoards.get("global");
	}
	
	public void setSeenIts(SeenIts si) {
		seenIts = si.users;
		totalSeenIts = si.total;
	}
	
	public class SeenIts implements Serializable{
		public List users;
		public int total;
	}
	public class Location implements Serializable{
		public String city;
		public String state;
		public String country;
		public String postalCode;
		public String address;
		public float lat;
		public float lng;
		
		@Override
		public String toString(){
			return "";
		}
	}
	public class Contact implements Serializable{
		public String phone;
		public String formattedPhone;
	}
	public class Category implements Serializable{
		public String name;
		public String icon;
		public List parents;
	}
	
}
