/*
 * Adds one Moment, created with the object, so m is non-null on a fresh instance.
 */
package com.zennotec.parse.pojo;

import com.zennotec.model.Moment;

public class MomentBaseData extends BaseData{ 
    public Moment m = new Moment();
}
