package com.zennotec.parse.pojo;

import java.util.List;

/**
 * One category (w1) of recommended apps; the item list stays null until set.
 */
public class AppRecommentSortData {
	private String id;
	private String name;
	private String n;
	private List<AppRecommend> recommentList;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setN(String n) {
		this.n = n;
	}

	/**
	 * Returns the list itself, which is null until setRecommentList runs. Changes made through it
	 * show in this object.
	 */
	public List<AppRecommend> getRecommentList() {
		return recommentList;
	}

	public void setRecommentList(List<AppRecommend> recommentList) {
		this.recommentList = recommentList;
	}
}
