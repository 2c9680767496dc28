/*
 * Result of one activity-list parse: the list of activities plus the k1 and l1 values, each set by
 * the handler when the matching element is read.
 */
package com.zennotec.parse;

import com.zennotec.model.Activity;
import com.zennotec.parse.pojo.BaseData;

import java.util.List;

public class ActivityData extends BaseData {
	private String			k1;
	private String			l1;

	private List<Activity>	activitys;

	public String getK1() {
		return k1;
	}

	public void setK1(final String k1) {
		this.k1 = k1;
	}

	public String getL1() {
		return l1;
	}

	public void setL1(final String l1) {
		this.l1 = l1;
	}

	public List<Activity> getActivitys() {
		return activitys;
	}

	public void setActivitys(final List<Activity> activitys) {
		this.activitys = activitys;
	}
}
