/*
 * Adds a uid string, null by default, and an int fs starting at zero.
 */
package com.zennotec.parse.pojo;

public class ValidFriendData extends BaseData {
    public String uid;
    public int fs;
}
