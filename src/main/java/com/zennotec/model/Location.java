/*
 * Holds a coordinate pair plus place-name fields; from copies only latitude and longitude out of
 * an Android location.
 */
package com.zennotec.model;

import java.io.Serializable;

public class Location implements Serializable
{
	public float lat;
	public float lng;
	public String city_id;
    public String country;
    public String province;
    public String city;
    public String neighborhood;
    public String county;

	// change android location to my local location
	public static Location from(android.location.Location l)
	{
		// A null input yields null; otherwise the doubles are narrowed to float and every name
		// field stays null.
		if (l == null)
			return null;
		final Location r = new Location();
		r.lat = (float)l.getLatitude();
		r.lng = (float)l.getLongitude();
		return r;
	}

    @Override
    public String toString() {
        return firstNonNull(new String[] {neighborhood, city, county, province, country});
    }
    private String firstNonNull(String[] strings) {
        return null;
    }

    /**
     * True only when both city_id and city are set; the other name fields are not checked.
     */
    public boolean validate() {
        return city_id != null && city != null;
    }
}
