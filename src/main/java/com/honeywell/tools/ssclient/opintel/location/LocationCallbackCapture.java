/*
 * Turns fused-provider callbacks into a blocking queue of fresh fixes, so a caller can register
 * it, wait with a timeout for the next fix, then close it to stop updates. Fixes that are null, at
 * exactly 0,0, or older than one minute are dropped before queueing.
 */
package com.honeywell.tools.ssclient.opintel.location;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

class LocationCallbackCapture extends LocationCallback implements AutoCloseable, ILocationConstants
{
	/**
	 * Created with no capacity bound, so add in the callback does not block; fixes pile up until
	 * polled.
	 */
	private final LinkedBlockingQueue<Location>      mLocations;
	private final FusedLocationProviderClient        mFusedLocationProviderClient;

	public LocationCallbackCapture(final FusedLocationProviderClient fusedLocationProviderClient)
	{
		mFusedLocationProviderClient = fusedLocationProviderClient;
		mLocations                   = new LinkedBlockingQueue<>();
	}

	/**
	 * Returns null when no fix arrives within timeoutMs; a timeout of zero or less checks once
	 * without waiting.
	 */
	public Location getNextLocation(final long timeoutMs) throws InterruptedException
	{
		return mLocations.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onLocationResult(LocationResult locationResult)
	{
		final Location location = locationResult.getLastLocation();
		if (location == null)
		{
			return;
		}
		// A fix at exactly latitude 0 and longitude 0 is treated as having no position.
		if (location.getLatitude() == 0 && location.getLongitude() == 0)
		{
			return;
		}
		final long gpsSystemTimestampInNanos = location.getElapsedRealtimeNanos();
		final long currentSystemTimestampInNanos = SystemClock.elapsedRealtimeNanos();
		// Both stamps use the elapsed-realtime clock, which keeps counting in deep sleep; a fix
		// stamped 90 s ago exceeds the 60 s limit and is skipped.
		if (currentSystemTimestampInNanos - gpsSystemTimestampInNanos > TimeUnit.MINUTES.toNanos(1))
		{
			Timber.d("onLocationResult - fix is too old");
			return;
		}
		Timber.d("onLocationResult - dumpLocation");
		OpIntelLocationHelpers.dumpLocation(location);
		mLocations.add(location);
	}

	/**
	 * Unregisters this callback, so a try-with-resources block stops updates even if waiting
	 * throws.
	 */
	@Override
	public void close()
	{
		mFusedLocationProviderClient.removeLocationUpdates(this);
	}
}
