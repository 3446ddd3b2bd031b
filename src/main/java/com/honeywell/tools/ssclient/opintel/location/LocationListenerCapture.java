/*
 * Captures LocationManager listener callbacks into two blocking queues, one of fresh fixes and one
 * of provider enable or disable events, each read with a timeout. Fixes are dropped when null, at
 * exactly 0,0, or older than one minute. The caller registers it with the manager, polls, then
 * closes it to remove the listener.
 */
package com.honeywell.tools.ssclient.opintel.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

class LocationListenerCapture implements LocationListener, AutoCloseable, ILocationConstants
{
	private final LinkedBlockingQueue<Location>      mLocations;
	/**
	 * Holds true for each enable and false for each disable event, in arrival order.
	 */
	private final LinkedBlockingQueue<Boolean>       mProviderChanges;
	private final LocationManager                    mLocationManager;

	public LocationListenerCapture(final LocationManager locationManager)
	{
		mLocationManager = locationManager;
		mLocations       = new LinkedBlockingQueue<>();
		mProviderChanges = new LinkedBlockingQueue<>();
	}

	/**
	 * Returns null when no fix arrives within timeoutMs.
	 */
	public Location getNextLocation(final long timeoutMs) throws InterruptedException
	{
		return mLocations.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns null when no provider change arrives within timeoutMs.
	 */
	public Boolean getNextProviderChange(final long timeoutMs) throws InterruptedException
	{
		return mProviderChanges.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location == null)
		{
			return;
		}
		// Exactly 0,0 is taken to mean the provider has no position yet.
		if (location.getLatitude() == 0 && location.getLongitude() == 0)
		{
			return;
		}
		final long gpsSystemTimestampInNanos = location.getElapsedRealtimeNanos();
		final long currentSystemTimestampInNanos = SystemClock.elapsedRealtimeNanos();
		// Age is measured on the elapsed-realtime clock: a fix 30 s old is queued, one 61 s old is
		// rejected.
		if (currentSystemTimestampInNanos - gpsSystemTimestampInNanos > TimeUnit.MINUTES.toNanos(1))
		{
			Timber.d("onLocationChanged - fix is too old");
			return;
		}
		Timber.d("onLocationChanged - dumpLocation");
		OpIntelLocationHelpers.dumpLocation(location);
		mLocations.add(location);
	}

	/**
	 * Status changes are only logged and never queued.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Timber.d("onStatusChanged %s-%d", provider, status);
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Timber.d("onProviderEnabled %s", provider);
		mProviderChanges.add(true);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Timber.d("onProviderDisabled %s", provider);
		mProviderChanges.add(false);
	}

	/**
	 * Stops the manager delivering to this listener; runs automatically at the end of a
	 * try-with-resources block.
	 */
	@Override
	public void close()
	{
		mLocationManager.removeUpdates(this);
	}
}
