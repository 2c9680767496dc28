package com.zennotec.model;

/**
 * Use count of one lomo filter for the statistics request: filter type number, name and count.
 */
public class Lomo {
	private int type;
	private String name;
	/**
	 * The count is kept as text and is never parsed to a number here.
	 */
	private String num;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
