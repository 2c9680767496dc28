package com.zennotec.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

/**
 * Cell and Wi-Fi positioning through the system's network location provider (the passive one
 * when the device has no network provider). start() reports the provider's last known fix, or
 * else the next one it gets, through onLocationChanged, always from a later message on the
 * calling thread's looper; getLocation() then returns it.
 */
public abstract class CellLocationManager {

	private final LocationManager locationManager;
	/**
	 * Bound to the looper of the thread that builds this object, so that thread needs one.
	 */
	private final Handler handler = new Handler();
	private Location location;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			// Stored before the callback, so getLocation() already returns this fix inside
			// onLocationChanged.
			location = l;
			CellLocationManager.this.onLocationChanged();
		}
	};

	private final Runnable reportLastKnown = new Runnable() {
		@Override
		public void run() {
			onLocationChanged();
		}
	};

	public CellLocationManager(Context context, CellInfoManager cellInfoManager,
			WifiInfoManager wifiInfoManager) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		// The passive provider only relays fixes that other requests produce, so without a network
		// provider a report may wait.
		String provider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
		location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			// Posted rather than called, so onLocationChanged never runs inside start() itself.
			handler.post(reportLastKnown);
		} else {
			// Zero time and zero distance: every fix the provider gives is reported until stop().
			locationManager.requestLocationUpdates(provider, 0, 0, listener);
		}
	}

	public void stop() {
		// Both are removed because stop() cannot tell which of the two start() set up.
		handler.removeCallbacks(reportLastKnown);
		locationManager.removeUpdates(listener);
	}

	public Location getLocation() {
		return location;
	}

	public abstract void onLocationChanged();
}
