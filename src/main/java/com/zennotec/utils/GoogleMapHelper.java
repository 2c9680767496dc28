/*
 * Builds Static Maps image URLs centered on a city name or a place's coordinates. Sizes are given
 * in pixels and divided by the scale parameter on high-density screens. Public methods pick the
 * zoom (11 for cities, 15 for places unless given) and call one of two builders. The instance
 * getMapUrl fills missing sizes from the display; the static getMapUrlBuilder also lowers the zoom
 * by one at scale 2. Both append size, center, zoom and scale, plus a red marker on the center
 * when singleMarker is set.
 */
package com.zennotec.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

import com.zennotec.model.City;
import com.zennotec.model.FoursquarePlace;

/**
 * Logic for generating Google Maps URLs via the Static Maps API.
 */
public class GoogleMapHelper {

	private static final int MAP_SCALE_HIGH = 2;
	private static final int MAP_SCALE_LOW = 1;
	/**
	 * The parameters already in BASE_MAP_URL come first; each builder appends its own after them.
	 */
	private static final Uri BASE_MAP_URL = Uri.parse("http://maps.google.com/maps/api/staticmap?maptype=roadmap&sensor=true");

	private Context context;
	private WindowManager windowManager;

	public GoogleMapHelper(Activity activity) {
		this.context = activity;
		this.windowManager = activity.getWindowManager();
	}

	private static String getMapUrl(int width, int height, String location, int zoom, boolean highResolution, boolean singleMarker) {
		Uri.Builder mapUrlBuilder = getMapUrlBuilder(width, height, location, zoom, highResolution, singleMarker);
		String url = mapUrlBuilder.build().toString();
		return url;
	}

	private String getMapUrl(int width, int height, String location, int zoom, boolean singleMarker) {
		Log.d("GoogleMapHelper", "center:" + location);
		if (width <= 0) {
			width = ViewUtils.getDisplayWidth(context);
		}
		if (height <= 0) {
			height = ViewUtils.getDisplayHeight(context);
		}
		// Example: 720x400 px on a high-res screen gives scale 2 and size=360x200. Integer
		// division drops any odd pixel, so 721 also gives 360. Unlike getMapUrlBuilder, this path
		// sends the zoom unchanged.
		byte scale = ViewUtils.supportsHighRes(context) ? (byte) MAP_SCALE_HIGH : (byte) MAP_SCALE_LOW;
		Uri.Builder builder = BASE_MAP_URL.buildUpon();
		String size = width / scale + "x" + height / scale;
		builder.appendQueryParameter("size", size).appendQueryParameter("center", location).appendQueryParameter("zoom", Integer.toString(zoom)).appendQueryParameter("scale", Integer.toString(scale));
		if (singleMarker) {
			String markers = "color:red|" + location;
			builder.appendQueryParameter("markers", markers);
		}
		String url = builder.build().toString();
		return url;
	}

	/**
	 * City maps use the display width and zoom 11 with no marker; the location is name, province
	 * and country joined by commas.
	 */
	public String getCityPageMapUrl(City city, int height) {
		String location = city.name + "," + city.province + "," + city.country;
		int width = windowManager.getDefaultDisplay().getWidth();
		return getMapUrl(width, height, location, 11, false);
	}

	public String getPlacePageMapUrl(FoursquarePlace place, int width, int height) {
		// place.w then place.j form the center value, and the same string is reused for the
		// marker.
		String location = place.w + "," + place.j;
		return getMapUrl(width, height, location, 15, true);
	}

	public String getPlacePageMapUrl(String w, String j, int width, int height) {
		String location = w + "," + j;
		return getMapUrl(width, height, location, 15, true);
	}

	public String getPlacePageMapUrl(FoursquarePlace place, int height) {
		int width = windowManager.getDefaultDisplay().getWidth();
		String location = place.w + "," + place.j;
		return getMapUrl(width, height, location, 15, true);
	}

	/**
	 * Only this overload takes the static path, so its zoomLevel drops by one on high-res screens,
	 * and width and height are used as given without the display fallback.
	 */
	public String getPlacePageMapUrl(FoursquarePlace place, int width, int height, int zoomLevel) {
		String location = place.w + "," + place.j;
		boolean highRes = ViewUtils.supportsHighRes(context);
		return getMapUrl(width, height, location, zoomLevel, highRes, true);
	}

	private static Uri.Builder getMapUrlBuilder(int nativeWidth, int nativeHeight, String location, int maxZoomLevel, boolean highResolution, boolean singleMarker) {
		int normalizedWidth, normalizedHeight;
		int scale = highResolution ? MAP_SCALE_HIGH : MAP_SCALE_LOW;
		// The map is zoomed 1 level in per scale level.
		int normalizedMaxZoom = (scale == MAP_SCALE_HIGH) ? maxZoomLevel - (scale - MAP_SCALE_LOW) : maxZoomLevel;
		// Example: zoom 15 at scale 2 becomes 14, and width 721 rounds to 361 because 360.5 rounds
		// up; the floor keeps a zoom of 0 from becoming -1.
		normalizedMaxZoom = Math.max(normalizedMaxZoom, 0);
		normalizedWidth = Math.round(((float) nativeWidth) / ((float) scale));
		normalizedHeight = Math.round(((float) nativeHeight) / ((float) scale));
		Uri.Builder builder = BASE_MAP_URL.buildUpon();
		String size = String.format(Locale.US, "%dx%d", normalizedWidth, normalizedHeight);
		builder.appendQueryParameter("size", size);
		builder.appendQueryParameter("center", location);
		builder.appendQueryParameter("zoom", Integer.toString(normalizedMaxZoom));
		builder.appendQueryParameter("scale", Integer.toString(scale));
		if (singleMarker) {
			String markers = String.format("color:red|%s", location);
			builder.appendQueryParameter("markers", markers);
		}
		return builder;
	}

}
