package com.zennotec.utils.location;

import android.content.Context;

/**
 * The Wi-Fi side of the fallback positioning. The system's network location provider does the
 * access point lookup itself, so this only carries the context over to CellLocationManager.
 */
public class WifiInfoManager {

	/**
	 * Package-private so the location classes can reach the same context.
	 */
	final Context context;

	public WifiInfoManager(Context context) {
		this.context = context;
	}
}
