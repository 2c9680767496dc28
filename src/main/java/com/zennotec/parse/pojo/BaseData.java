/*
 * Parent class that gives each subclass three public status strings, all starting empty.
 */
package com.zennotec.parse.pojo;

public class BaseData {
    public String srsh_r3 = "";
    public String srsh_s3 = "";
    public String srsh_s4 = "";

    /**
     * True only when srsh_s3 is OK in any letter case; null, empty or other text gives false.
     */
    public boolean isOk() {
        if (srsh_s3 == null) return false;
        if (srsh_s3.equalsIgnoreCase("OK")) return true;
        return false;
    }
}
