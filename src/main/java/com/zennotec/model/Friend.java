/*
 * Holds one friend or contact record as public fields and orders records case-insensitively by
 * their pinyin through compareTo; toString prints only a few identifying fields.
 */
package com.zennotec.model;

import com.zennotec.parse.pojo.BaseData;
import com.zennotec.utils.Tools;

import java.io.Serializable;

public class Friend extends BaseData implements Serializable, Comparable<Friend> {

    private static final long serialVersionUID = -7570477797038351916L;
    public int type;
    /* 用户Id  */
    public long id;
    /** 联络圈名 */
    public String ni;

    /** 好友状态 */
    public int state = 1;

    public int tj;
    public int fc;
    public int rd;
    public String uid;

    public String pinyin;

    /** 系统封面url */
    public String coverIp;
    /** 系统封面名 */
    public String covName;

    /** 备注 */
    public String memo;

    public long photoId;
    /** 照片ip */
    public String photoIp;
    /** 照片名称 */
    public String photoName;

    /** 是否是联系人 */
    public boolean isContact = false;
    /** 联系人所拥有的手机联系人号码 */
    public String[] phoneNum;
    public String[] emails;
    /** 联系人的标签 */
    public String lable = "zennotec";

    /** 系统封面颜色 */
    public String topColor;
    public String mTemName;

    /** 图片的字节码 */
    public byte[] mPhoto;

    public Response res;

    @Override
    public String toString() {
        return "Friend [uid=" + uid + ", ni=" + ni + ", phoneNum="
                + toStringArray(phoneNum) + ", mTemName=" + mTemName
                + ", emails=" + toStringArray(emails) + "]";
    }

    /**
     * Appends every element followed by ", ", including the last, so ["a","b"] gives "a, b, "; a
     * null array gives "" and null elements print as "null".
     */
    private String toStringArray(String[] arr) {
        if (arr != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]).append(", ");
            }
            return sb.toString();
        }
        return "";
    }

    @Override
    public int compareTo(Friend another) {
        int result = 0;
        try {
            // Pinyin that Tools.isEmpty reports as empty, on either side, is compared as "", so
            // such records sort before any with a non-empty pinyin.
            final String s1 = Tools.isEmpty(pinyin) ? "" : pinyin;
            final String s2 = Tools.isEmpty(another.pinyin) ? ""
                    : another.pinyin;
            // Lowercasing both sides makes "Li" and "li" compare as equal (0).
            result = s1.toLowerCase().compareTo(
                    s2.toLowerCase());
        } catch (Exception e) {
            // Any exception, such as one from a null argument, is swallowed and leaves result at
            // 0, so the pair is reported as equal.
            e.printStackTrace();
        }
        return result;
    }

}
