/*
 * Adds nothing to BaseData; the inherited status strings are its whole result.
 */
package com.zennotec.parse.pojo;

public class UploadPlaceData extends BaseData {
}
