/*
 * Adds six public fields to BaseData; strings start empty, has_upd false, list_des null.
 */
package com.zennotec.parse.pojo;

import java.util.ArrayList;

public class UpdData extends BaseData {
    public String fce = "";
    public boolean has_upd = false;
    public String url = "";
    public ArrayList<String> list_des;
    public String des = "";
    public String ver = "";
}
