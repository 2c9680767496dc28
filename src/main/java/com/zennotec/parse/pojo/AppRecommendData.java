/*
 * Holds two strings and a list of AppRecommentSortData on top of the BaseData status fields, each
 * reached through a plain getter and setter.
 */
package com.zennotec.parse.pojo;

import java.util.List;

public class AppRecommendData extends BaseData {
	
	private String k1;
	private String l1;
	/**
	 * Stays null until setRecommendSortList is called, because no empty list is created here.
	 */
	private List<AppRecommentSortData> recommendSortList;
	
	
	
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
	public List<AppRecommentSortData> getRecommendSortList() {
		return recommendSortList;
	}
	public void setRecommendSortList(List<AppRecommentSortData> recommendSortList) {
		this.recommendSortList = recommendSortList;
	}
	
	
}
