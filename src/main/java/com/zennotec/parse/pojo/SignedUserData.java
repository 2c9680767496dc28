/*
 * Same shape as AppRecommendData, but its list holds UserLeader entries; both strings sit behind
 * plain getters and setters.
 */
package com.zennotec.parse.pojo;

import com.zennotec.model.UserLeader;

import java.util.List;

public class SignedUserData extends BaseData {

	private String k1;
	private String l1;
	/**
	 * Null until setUserList is called.
	 */
	private List<UserLeader> userList;
	
	
	public String getK1() {
		return k1;
	}
	public void setK1(String k1) {
		this.k1 = k1;
	}
	public String getL1() {
		return l1;
	}
	public void setL1(String l1) {
		this.l1 = l1;
	}
	public List<UserLeader> getUserList() {
		return userList;
	}
	public void setUserList(List<UserLeader> userList) {
		this.userList = userList;
	}
	
	
	
	
}
