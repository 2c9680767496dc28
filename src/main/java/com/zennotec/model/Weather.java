/*
 * Serializable holder for weather conditions and temperature, both stored as strings.
 */
package com.zennotec.model;

import java.io.Serializable;

public class Weather implements Serializable {
	public String conditions;
	public String temperature;
}
