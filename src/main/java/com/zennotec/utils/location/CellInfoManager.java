package com.zennotec.utils.location;

import android.content.Context;

/**
 * The cell side of the fallback positioning. The system's network location provider does the
 * cell tower lookup itself, so this only carries the context over to CellLocationManager.
 */
public class CellInfoManager {

	/**
	 * Package-private so the location classes can reach the same context.
	 */
	final Context context;

	public CellInfoManager(Context context) {
		this.context = context;
	}
}
