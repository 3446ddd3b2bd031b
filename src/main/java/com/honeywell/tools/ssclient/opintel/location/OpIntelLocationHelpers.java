package com.honeywell.tools.ssclient.opintel.location;

import android.location.Location;

import com.honeywell.tools.ssclient.opintel.helpers.MovingVariance;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

class OpIntelLocationHelpers implements ILocationConstants
{
	/**
	 * Compute speed mean of a list of Location
	 *
	 * @param listOfLocations a list of Location
	 * @return the mean
	 */
	static double getSpeedMean(final List<Location> listOfLocations)
	{
		// Fewer than two fixes give 0.0, even when a single speed is available.
		if (listOfLocations.size() < 2)
		{
			return 0.0;
		}
		// The window is as large as the list, so every speed counts toward the mean.
		final MovingVariance movingVariance = new MovingVariance(listOfLocations.size());
		for (Location location : listOfLocations)
		{
			movingVariance.addDataValue(location.getSpeed());
		}
		return movingVariance.getMean();
	}

	/**
	 * Compute distance mean of a list of Location
	 *
	 * @param listOfLocations a list of Location
	 * @return the mean in meters
	 */
	static double getDistanceMean(final List<Location> listOfLocations)
	{
		if (listOfLocations.size() < 2)
		{
			return 0.0;
		}
		final float[] result = new float[1];
		// n fixes give n-1 gaps between neighbours, e.g. 4 fixes give 3 distances, so the window
		// holds exactly those.
		final MovingVariance movingVariance = new
				MovingVariance(listOfLocations.size() - 1);
		Location previousLocation = listOfLocations.get(0);
		for (int i = 1 ; i < listOfLocations.size() ;  i++)
		{
			Location currentLocation = listOfLocations.get(i);
			// Writes the meters between the two fixes into result[0]; the array is reused on every
			// step.
			Location.distanceBetween(
					currentLocation.getLatitude(), currentLocation.getLongitude(),
					previousLocation.getLatitude(), previousLocation.getLongitude(),
					result);
			movingVariance.addDataValue(result[0]);
			previousLocation = currentLocation;
		}
		return movingVariance.getMean();
	}

	/**
	 * Compute distance between Location A and Location B
	 *
	 * @param locationA  the first Location
	 * @param locationB  the second Location
	 * @return the distance in meters
	 */
	static double getDistance(final Location locationA, final Location locationB)
	{
		float[] result = new float[1];
		Location.distanceBetween(
				locationA.getLatitude(), locationA.getLongitude(),
				locationB.getLatitude(), locationB.getLongitude(),
				result);
		return result[0];
	}

	/**
	 * Test if a location is null or zero
	 *
	 * @param location location to test
	 * @return True if location is null or zero
	 */
	static boolean isLocationNullOrZero(final Location location)
	{
		if (isLocationNull(location))
		{
			return true;
		}
		// 0,0 is treated as no position, matching the capture filters.
		return location.getLatitude() == 0 && location.getLongitude() == 0;
	}

	/**
	 * Format the details of a location (position, accuracy, speed, provider)
	 *
	 * @param location The location to format
	 */
	static void dumpLocation(final Location location)
	{
		if (isLocationNull(location))
		{
			return;
		}
		// Speed is shown in mph with two decimals, e.g. 10 m/s prints "22.37"; accuracy keeps four
		// decimals.
		final DecimalFormat speedFormat = new DecimalFormat("#,###.00");
		final DecimalFormat accuracyFormat = new DecimalFormat("#,###.0000");
		final String positionText = String.format(Locale.ENGLISH, "lat %s / lon %s",
				Location.convert(location.getLatitude(), Location.FORMAT_DEGREES),
				Location.convert(location.getLongitude(), Location.FORMAT_DEGREES));
		final String accuracyText = String.format(Locale.ENGLISH, " accuracy %s meters",
				accuracyFormat.format(location.getAccuracy()));
		final String speedText = String.format(Locale.ENGLISH, " speed %s mph",
				speedFormat.format(location.getSpeed() * METERS_PER_SECOND_TO_MILES_PER_HOUR));
		final String providerText = String.format(Locale.ENGLISH, " provider %s",
				location.getProvider());
	}

	static boolean isLocationNull(final Location location)
	{
		return location == null;
	}
}
