/*
 * Holds an invite-friends result: two integer counters, k1 and l1, and a list of Friend objects
 * that starts empty rather than null.
 */
package com.zennotec.parse;

import com.zennotec.model.Friend;
import com.zennotec.parse.pojo.BaseData;

import java.util.ArrayList;

public class InviteFrdData extends BaseData{

	public int k1 ;
	public int l1 ;
	public ArrayList<Friend> frds = new ArrayList<Friend>();
	
}
