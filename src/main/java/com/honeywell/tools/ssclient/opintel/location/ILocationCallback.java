package com.honeywell.tools.ssclient.opintel.location;

import android.location.Location;

/**
 * Receives each new location fix as it becomes available.
 */
interface ILocationCallback
{
	/**
	 * Invoked when a new fix is available
	 *
	 * @param location New location
	 */
	void onLocationChanged(final Location location);
}
