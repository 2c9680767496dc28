/*
 * Holds a list of CovSet cover entries with two int fields; CovSet is non-static, so each entry
 * needs an enclosing SysCover, and its toString leaves out tps.
 */
package com.zennotec.model;

import com.zennotec.parse.pojo.BaseData;

import java.util.ArrayList;

public class SysCover extends BaseData {

    public int k1;

    public int l1;

    public ArrayList<CovSet> covSets;

    public class CovSet {
        public String cid;
        public String ip;
        public String covName;
        public String tps;

        @Override
        public String toString() {
            return "CovSet [cid=" + cid + ", ip=" + ip + ", covName=" + covName
                    + "]";
        }
    }
}
