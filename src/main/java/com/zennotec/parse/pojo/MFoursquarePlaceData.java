package com.zennotec.parse.pojo;

import com.zennotec.model.FoursquarePlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Place list reply (lstmap, sermap, addmap). listPlace starts empty; k1 and l1 stay null until
 * set.
 */
public class MFoursquarePlaceData extends BaseData {
	/**
	 * Starts as an empty list, so parsers can add to it without creating one.
	 */
	public List<FoursquarePlace> listPlace = new ArrayList<FoursquarePlace>();
	private String k1;
	private String l1;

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
}
