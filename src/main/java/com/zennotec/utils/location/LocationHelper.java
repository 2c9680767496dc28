/*
 * Produces one latitude/longitude fix and reports it to a caller-supplied Handler, either as
 * CONNECT_OK with a Bundle or as CONNECT_FAILURE. startLocation registers GPS and network
 * listeners and arms a timer. The first fix a listener delivers is weighed against the last known
 * fix by getBetterLocation, then posted, and the listeners are removed. If the timer fires first,
 * or neither provider is usable, getLocationFromCell starts a cell/Wi-Fi lookup with its own 30 s
 * failure timer. Every outcome passes through the private handler, which cancels the other paths'
 * pending timers before forwarding.
 */
package com.zennotec.utils.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class LocationHelper {

	/**
	 * 30 000 ms; fixes further apart in time than this are judged on age alone in
	 * getBetterLocation.
	 */
	private static final int SIGNIFICANT_TIME_DELTA = 1000 * 30;

	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	/**
	 * Message codes shared by the internal handler and the caller's handler; CELL_LOCATION is only
	 * used internally as the fallback timer.
	 */
	public static final int CONNECT_FAILURE = 100;
	public static final int CELL_LOCATION = 10001;
	public static final int CONNECT_OK = 103;

	private Location currentLocation;
	private Location lastKnowLocation;
	private CellLocationManager cellLocationManager;
	private Handler msgHandler;
	private MyLocationListener gpsListener;
	private MyLocationListener networkListener;
	private boolean isGPSDisable;
	private boolean isNetworkDisable;
	private LocationManager locationManager;
	/**
	 * Latitude (locationW) and longitude (locationJ) of the fix that CONNECT_OK will report.
	 */
	private double locationW;
	private double locationJ;
	private boolean isLocating;
	private Context mContext;
	private String TAG = LocationHelper.class.getSimpleName();

	public LocationHelper(Context context, Handler handler) {
		this.mContext = context;
		this.msgHandler = handler;
	}

	public boolean isLocating() {
		return isLocating;
	}

	public void setLocating(boolean isLocating) {
		this.isLocating = isLocating;
	}

	/**
	 * Call once per lookup: the disable flags are only ever set to true, so a later call inherits
	 * them.
	 */
	public void startLocation() {
		setLocating(true);
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {

			Criteria cri = new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_COARSE);// 设置定位的精度为粗略
			cri.setAltitudeRequired(false);// 设置是否获取海拔信息
			cri.setBearingRequired(false);// 设置是否获取方向信息
			cri.setCostAllowed(false);// 设置是否允许运营商计费
			cri.setPowerRequirement(Criteria.POWER_LOW);// 设置位置提供者的耗费水平
			cri.setSpeedRequired(false);// 设置是否需要速度信息

			// Only enabled providers are candidates here; the chosen one is used solely to read a
			// cached last known fix.
			String provider = locationManager.getBestProvider(cri, true);
			List<String> providerList = locationManager.getAllProviders();

			// The flag is set only when GPS is both absent from the provider list and not enabled.
			if (!providerList.contains(LocationManager.GPS_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPSDisable = true;
			}

			if (!providerList.contains(LocationManager.NETWORK_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isNetworkDisable = true;
			}
			if (provider == null) {
				// 优先使用网络定位
				if (!isNetworkDisable) {
					provider = LocationManager.NETWORK_PROVIDER;
				} else if (!isGPSDisable) {
					provider = LocationManager.GPS_PROVIDER;
				}
			}

			if (provider != null) {
				lastKnowLocation = locationManager.getLastKnownLocation(provider);
			}

			// minTime 10 ms and minDistance 0 ask for updates as often as the provider can give
			// them.
			if (!isGPSDisable) {
				gpsListener = new MyLocationListener();
				// 注册监听函数
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 10, 0, gpsListener);
			}

			if (!isNetworkDisable) {
				networkListener = new MyLocationListener();
				// 注册监听函数
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10, 0,
						networkListener);
			}
		}
		// A cached fix allows 60 s for a live fix before falling back to cell lookup; without one
		// the fallback comes after 30 s. If no LocationManager was obtained, both flags stay
		// false, so the timer is armed anyway.
		int timeOut = 60;
		if (lastKnowLocation == null) {
			timeOut = 30;
		}
		if (isGPSDisable && isNetworkDisable) {
			getLocationFromCell();
		} else {
			handler.sendEmptyMessageDelayed(CELL_LOCATION, timeOut * 1000);// 启动小区定位
		}
	}

	/**
	 * Example: new fix 10 s newer, accuracy 50 m against 20 m from the same provider gives a delta
	 * of 30, which is less accurate but within 200, so the new fix wins. A delta over 30 s in
	 * either direction decides on age alone.
	 */
	protected Location getBetterLocation(Location newLocation, Location curLocation) {
		if (curLocation != null) {
			// Check whether the new location fix is newer or older
			long timeDelta = newLocation.getTime() - curLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DELTA;
			boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DELTA;
			boolean isNewer = timeDelta > 0;
			if (isSignificantlyNewer) {
				// If it's been more than 30 seconds since the current
				// location, use the new location
				// because the user has likely moved
				return newLocation;
			} else if (isSignificantlyOlder) {
				// If the new location is more than 30 seconds older, it must
				// be worse
				return curLocation;
			}
			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (newLocation.getAccuracy() - curLocation.getAccuracy());
			// The int cast truncates, so a 0.5 m difference counts as neither better nor worse,
			// and a newer fix then wins.
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
					curLocation.getProvider());
			// Determine location quality using a combination of timeliness and
			// accuracy
			if (isMoreAccurate) {
				return newLocation;
			} else if (isNewer && !isLessAccurate) {
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return newLocation;
			}
			return curLocation;
		}
		return newLocation;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Removes both listeners despite the name; each live fix or timeout ends all provider updates.
	 */
	private void cleanGPSListener() {
		if (locationManager != null) {
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this exists before startLocation can
	 * post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Locating is cleared and listeners removed only when no fix has been kept; the caller
			// is notified either way.
			case CONNECT_FAILURE:
				if (currentLocation == null) {
					setLocating(false);
					cleanGPSListener();
				}

				if (cellLocationManager != null) {
					cellLocationManager.stop();
				}

				this.removeMessages(CONNECT_OK);
				this.removeMessages(CELL_LOCATION);

				msgHandler.sendEmptyMessage(CONNECT_FAILURE);

				break;
			// The live-fix timeout fired without any fix.
			case CELL_LOCATION:
				android.util.Log.e(TAG, "GPS定位失败，启动小区基站定位");
				cleanGPSListener();
				getLocationFromCell();

				break;
			case CONNECT_OK:
				this.removeMessages(CELL_LOCATION);
				this.removeMessages(CONNECT_FAILURE);

				// The caller reads the coordinates from the Bundle under the LATITUDE and
				// LONGITUDE keys.
				Message m = new Message();
				Bundle data = new Bundle();
				data.putDouble(LATITUDE, locationW);
				data.putDouble(LONGITUDE, locationJ);
				m.setData(data);
				m.what = CONNECT_OK;

				msgHandler.sendMessage(m);
				break;
			}
		}
	};

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {

			android.util.Log.e(TAG,
					"===========onLocationChanged=============="
							+ location.getProvider());
			// Every callback restarts the comparison from the cached fix, so earlier live fixes
			// are not kept.
			if (lastKnowLocation != null) {
				currentLocation = lastKnowLocation;
			}
			if (location != null) {
				currentLocation = getBetterLocation(location, currentLocation);
				locationJ = currentLocation.getLongitude();
				locationW = currentLocation.getLatitude();
				handler.sendEmptyMessage(CONNECT_OK);
				// 关闭当前定位器
				if (locationManager != null) {
					// The first fix ends the lookup; cancelling CELL_LOCATION stops the cell
					// fallback from starting afterwards.
					cleanGPSListener();
					if (handler != null) {
						handler.removeMessages(CELL_LOCATION);
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Each call replaces cellLocationManager, so CONNECT_FAILURE can stop only the most recent
	 * lookup.
	 */
	private synchronized void getLocationFromCell() {
		CellInfoManager cellm = new CellInfoManager(mContext);
		WifiInfoManager wifim = new WifiInfoManager(mContext);
		cellLocationManager = new CellLocationManager(mContext, cellm, wifim) {

			@Override
			public void onLocationChanged() {
				handler.removeMessages(CONNECT_FAILURE);
				stop();
				Location location = getLocation();
				Log.e(TAG, location.getLongitude() + ":"
						+ location.getLatitude());
				// Coordinates with zero or negative latitude or longitude are reported as failure.
				if (location.getLongitude() > 0 && location.getLatitude() > 0) {
					locationJ = location.getLongitude();
					locationW = location.getLatitude();
					handler.sendEmptyMessage(CONNECT_OK);
				} else {
					handler.sendEmptyMessage(CONNECT_FAILURE);
				}
			}
		};

		cellLocationManager.start();
		// Cancelled in onLocationChanged, so it fires only if the lookup gives no result within 30
		// s.
		handler.sendEmptyMessageDelayed(CONNECT_FAILURE, 30 * 1000);
	}
}
