package com.zennotec.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import www.enjoysay.com.R;

public class MyLocation {
	/** 当检测到更精确的位置时使用的动作 */
	public final static String LOCATION_BETTER = "LOCATION_BETTER";

	/** 当检测到的位置不够精确时使用的动作 */
	public final static String LOCATION_ERROR = "LOCATION_ERROR";

	/**
	 * The value is 60 000 ms, one minute. It is the newer/older window used by isBetterLocation.
	 */
	private final static int SIGNIFICANT_TIME_DELTA = 1000 * 60 * 1;

	private Context context;

	public LocationManager locationManager;

	private Criteria criteria = null;

	public Location currentLocation = null;

	
	public MyLocation(Context context) {
		this.context = context;
	}

	/**
	 * Returns false and shows a toast when neither fine nor coarse permission is granted, or when
	 * no enabled provider exists. The best provider is only checked for existence. Updates are
	 * requested from whichever of network and GPS exist, GPS only when fine permission is granted.
	 */
	public boolean initLocation() {
		// check permission
		if ((context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(context, R.string.gps_no_permission,
					Toast.LENGTH_LONG).show();
			return false;
		}

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// A default Criteria is used when none has been set.
		Criteria usedCriteria = criteria;
		if (null == usedCriteria) {
			usedCriteria = new Criteria();
		}
		// enabledOnly is true, so this is null when no enabled provider exists.
		String provider = locationManager.getBestProvider(usedCriteria, true);
		if (provider == null) {
			Toast.makeText(context, R.string.gps_init_failure,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// Callbacks run on the main thread. A minTime and minDistance of 0 deliver every fix.
		Looper looper = Looper.getMainLooper();
		List<String> allprovider = locationManager.getAllProviders();
		if (allprovider.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0L, 0.0F, listener, looper);
		}
		if (allprovider.contains(LocationManager.GPS_PROVIDER)
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0L, 0.0F, listener, looper);

		}
		Log.i("dawn", "tag last know location provider = " + provider
				+ " 初始化定位模块完成");
		return true;
	}

	/**
	 * Broadcasts latitude in extra "w" and longitude in extra "j". LOCATION_ERROR carries no
	 * coordinates.
	 */
	LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.v("GPSTEST", "Got New Location of provider:"
					+ location.getProvider() + "onLocationChanged"
					+ " 准备发送定位广播");

			// 將當前最好的位置信息通過廣播發送
			Intent intent = new Intent();
			// The comparison only applies when currentLocation was already set by an earlier fix
			// on this instance. The first fix is always accepted.
			if (null != currentLocation) {
				if (isBetterLocation(location, currentLocation)) {
					Log.v("dawn", "It's a better location");
					currentLocation = location;
					intent.setAction(LOCATION_BETTER);
					intent.putExtra("w", currentLocation.getLatitude());
					intent.putExtra("j", currentLocation.getLongitude());
				} else {
					Log.v("GPSTEST", "Not very good!");
					intent.setAction(LOCATION_ERROR);
				}
				context.sendBroadcast(intent);
			} else {
				Log.v("dawn", "It's first location");
				currentLocation = location;
				intent.setAction(LOCATION_BETTER);
				intent.putExtra("w", currentLocation.getLatitude());
				intent.putExtra("j", currentLocation.getLongitude());
				context.sendBroadcast(intent);
			}
			Log.i("dawn", "发送定位广播");
			// Removes every registration of this listener, network and GPS alike. Only one fix is
			// handled per initLocation call.
			locationManager.removeUpdates(this);
			Log.i("dawn", "取消定位监听");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public void disableLocation() {
	}

	/**
	 * Order of rules: newer by more than the window wins; older by more than the window loses.
	 * Otherwise, more accurate wins. Newer and not less accurate wins. Newer, same provider and at
	 * most 200 m less accurate wins. Equal time and equal accuracy lose.
	 */
	protected boolean isBetterLocation(Location location, Location oldLocation) {
		if (oldLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - oldLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DELTA;
		boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DELTA;
		boolean isNewer = timeDelta > 0;

		// A much newer location is taken, a much older one is worse
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - oldLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				oldLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
