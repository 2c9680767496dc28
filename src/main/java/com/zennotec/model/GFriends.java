/*
 * Bundles the full friend list with the current user's own record as one serializable BaseData
 * result.
 */
package com.zennotec.model;

import com.zennotec.parse.pojo.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class GFriends extends BaseData implements Serializable {
    private static final long serialVersionUID = -1025957943321712745L;
    /** 所有好友 */
    public ArrayList<Friend> friends;
    /** 用户自己 */
    public User user;
}
