/*
 * Serializable holder for one activity-feed entry. It carries the ids of the activity, post and
 * user, text, time and place strings, int codes for emotion and activity type, two photos and a
 * related User. Most fields go through plain get/set pairs, while activity_description and read
 * are public and set directly. A static table, built once when the class loads, turns type name
 * strings into the integer codes of ActivityType.
 */
package com.zennotec.model;

import java.io.Serializable;
import java.util.HashMap;

public class Activity implements Serializable {
	private String		act_id		;
	private String		post_id		;
	private String		uid			;
	private String		ni			;
	public String		activity_description;
	private String		title		;
	private String		content		;
	private String		create_time	;
	private String 		addr_name	;
	private int 		emotion_type;
	private int 		act_type	;
	private PhotoInfo 	user_icon;
	private PhotoInfo	user_photo;
	private User 		for_actor_u;
	public	boolean	 read 		;
	
	/**
	 * Filled only by the static block below: each key is a type name string and each value is the
	 * matching ActivityType code, so "comment_to_me" gives 3 and "comment_frd_with_me" gives 4.
	 */
	private static final HashMap<String, Integer> activityTypeValues  ;
	
	static {
		activityTypeValues = new HashMap<String, Integer>();
		activityTypeValues.put("for_with_me"		  ,ActivityType.FOR_WITH_ME			);
		activityTypeValues.put("visit_myhome"		  ,ActivityType.VISIT_MYHOME		);
		activityTypeValues.put("comment_frd_with_me",ActivityType.COMMENT_FRD_WITH_ME);
		activityTypeValues.put("comment_to_me"		  ,ActivityType.COMMENT_TO_ME		);
		activityTypeValues.put("emotion_operate"	  ,ActivityType.EMOTION_OPERATE		);
	}
	/**
	 * The codes run 1 to 5 with no gaps or repeats. The map above inserts them in a different
	 * order, so a code comes from its constant and not from its insertion position. Although this
	 * is a non-static inner class, it holds only compile-time constants, so
	 * Activity.ActivityType.X can be read without an instance.
	 */
	public final class ActivityType{
		public static final int FOR_WITH_ME = 1 ;
		public static final int VISIT_MYHOME = 2 ;
		public static final int COMMENT_TO_ME = 3 ;
		public static final int COMMENT_FRD_WITH_ME = 4 ;	
		public static final int EMOTION_OPERATE = 5 ;
	}
	
	public String getAct_id() {
		return act_id;
	}
	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}
	public String getPost_id() {
		return post_id;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNi() {
		return ni;
	}
	public void setNi(String ni) {
		this.ni = ni;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getAddr_name() {
		return addr_name;
	}
	public void setAddr_name(String addr_name) {
		this.addr_name = addr_name;
	}
	public int getEmotion_type() {
		return emotion_type;
	}
	public void setEmotion_type(int emotion_type) {
		this.emotion_type = emotion_type;
	}
	public int getAct_type() {
		return act_type;
	}
	public void setAct_type(int act_type) {
		this.act_type = act_type;
	}
	public PhotoInfo getUser_icon() {
		return user_icon;
	}
	public void setUser_icon(PhotoInfo user_icon) {
		this.user_icon = user_icon;
	}

	public PhotoInfo getUser_photo() {
		return user_photo;
	}
	public void setUser_photo(PhotoInfo user_photo) {
		this.user_photo = user_photo;
	}
	public User getFor_actor_u() {
		return for_actor_u;
	}
	public void setFor_actor_u(User for_actor_u) {
		this.for_actor_u = for_actor_u;
	}	
	
	
}
