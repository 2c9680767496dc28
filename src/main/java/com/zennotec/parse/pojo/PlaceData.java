/*
 * Adds a place, a UserLeader list, three ints and a string to BaseData; place and users start
 * non-null, wx null, ints zero.
 */
package com.zennotec.parse.pojo;

import com.zennotec.model.Moment;
import com.zennotec.model.UserLeader;

import java.util.ArrayList;
import java.util.List;

public class PlaceData extends BaseData {
    public Moment.Place place = new Moment.Place();
    public List<UserLeader> users = new ArrayList<UserLeader>();
    public int pv;
    public int k1;
    public String wx;
    public int l1;
}
