package com.honeywell.tools.ssclient.opintel.location;

/**
 * Notified when a named location service is switched on or off.
 */
interface ILocationProviderCallback
{
	/**
	 * Invoked when a location service is enabled/disabled
	 *
	 * @param provider The name of the location service
	 * @param enabled If true, location service is enabled else disabled
	 */
	void onProviderEnabled(final String provider, final boolean enabled);
}
