package com.honeywell.tools.ssclient.opintel.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.models.LocationManagerDataPoints;

import timber.log.Timber;

/**
 * Single entry point to the location machine. CMD_START (with the update interval in ms) has it
 * take a current fix at once and then once per interval on its own thread; update() hands out the
 * latest fix as data points, invalid until a fix was had.
 */
public class OpIntelLocationStateMachineFacade
{
	private static final int PUBLIC_BASE = 7779312;
	public static final int CMD_START = PUBLIC_BASE + 1;
	private static final int CMD_FETCH = PUBLIC_BASE + 100;

	private static OpIntelLocationStateMachineFacade INSTANCE;

	private final OpIntelLocationManager mOpIntelLocationManager;
	private final OpIntelLocationManager.GetCurrentLocationCompat mGetCurrentLocation;
	private final Handler mHandler;
	private long mUpdateInterval;
	private Location mLocation;

	private OpIntelLocationStateMachineFacade(final Context context)
	{
		final boolean hasGPS = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		mOpIntelLocationManager = OpIntelLocationManager.get(context.getApplicationContext(), hasGPS);
		mGetCurrentLocation = mOpIntelLocationManager.getGetCurrentLocationImpl(hasGPS);
		// Fixes are waited for here, never on the location manager's own looper.
		final HandlerThread t = new HandlerThread("OpIntelLocationStateMachine");
		t.start();
		mHandler = new Handler(t.getLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(final Message msg)
			{
				switch (msg.what)
				{
					case CMD_START:
						mUpdateInterval = msg.arg1;
						mHandler.removeMessages(CMD_FETCH);
						mHandler.sendEmptyMessage(CMD_FETCH);
						return true;
					case CMD_FETCH:
						final Location location = mGetCurrentLocation.getCurrentLocation();
						if (!TextUtils.isEmpty(location.getProvider()))
						{
							setLocation(location);
						}
						if (mUpdateInterval > 0)
						{
							mHandler.sendEmptyMessageDelayed(CMD_FETCH, mUpdateInterval);
						}
						return true;
				}
				return false;
			}
		});
	}

	public static synchronized OpIntelLocationStateMachineFacade get(final Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new OpIntelLocationStateMachineFacade(context);
		}
		return INSTANCE;
	}

	/**
	 * Commands not listed are dropped.
	 */
	public void sendCmdToStateMachine(final int cmd, final int arg)
	{
		if (cmd == CMD_START)
		{
			mHandler.sendMessage(mHandler.obtainMessage(cmd, arg, 0));
		}
	}

	private synchronized void setLocation(final Location location)
	{
		Timber.d("location from %s", location.getProvider());
		mLocation = location;
	}

	public synchronized LocationManagerDataPoints update()
	{
		final LocationManagerDataPoints dataPoints = new LocationManagerDataPoints();
		if (OpIntelLocationHelpers.isLocationNullOrZero(mLocation))
		{
			return dataPoints;
		}
		dataPoints.mValid = true;
		dataPoints.mLatitude = mLocation.getLatitude();
		dataPoints.mLongitude = mLocation.getLongitude();
		dataPoints.mAltitude = mLocation.getAltitude();
		dataPoints.mBearing = mLocation.getBearing();
		dataPoints.mSpeed = mLocation.getSpeed();
		// The GPS provider puts the count of satellites used for the fix in the extras.
		dataPoints.mSatellites = mLocation.getExtras() != null ? mLocation.getExtras().getInt("satellites") : 0;
		dataPoints.mTimestamp = mLocation.getTime();
		return dataPoints;
	}
}
