/*
 * Carries a list of WeiboPOJO objects as BaseData, through a plain getter and setter.
 */
package com.zennotec.parse;

import com.zennotec.model.WeiboPOJO;
import com.zennotec.parse.pojo.BaseData;

import java.util.List;

public class WeiboListData extends BaseData {
	List<WeiboPOJO> listdata;

	public List<WeiboPOJO> getListdata() {
		return listdata;
	}

	public void setListdata(List<WeiboPOJO> listdata) {
		this.listdata = listdata;
	}
}
