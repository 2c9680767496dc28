/*
 * Adds to BaseData a user list that starts empty and an int total that starts at zero.
 */
package com.zennotec.parse.pojo;

import com.zennotec.model.User;

import java.util.ArrayList;
import java.util.List;

public class GetSeenItsData extends BaseData {
	public List<User> users = new ArrayList<User>();
	public int seenItTotal;
}
