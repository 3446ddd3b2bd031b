package com.honeywell.tools.ssclient.opintel.location;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Gets a one-shot current location and reads or writes the secure location mode; all location
 * callbacks run on a handler thread shared by all instances.
 */
public class OpIntelLocationManager extends ContextWrapper implements IConstants, ILocationConstants
{
	/**
	 * equals and hashCode include value, which is changed in place after creation, so a Pair's
	 * hash can change while it is stored.
	 */
	private static class Pair<F, S>
	{
		final F key;
		S value;

		public Pair(F key, S value)
		{
			this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof Pair))
			{
				return false;
			}

			Pair<?, ?> pair = (Pair<?, ?>) o;

			return Objects.equals(pair.key, key) && Objects.equals(pair.value, value);
		}

		@Override
		public int hashCode()
		{
			return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
		}

		@Override
		public String toString()
		{
			return "Pair{" + key + " " + value + "}";
		}

		static <A, B> Pair <A, B> create(A a, B b)
		{
			return new Pair<>(a, b);
		}
	}

	/** Returned when the location mode could not be updated */
	public static final int LOCATION_MODE_UPDATE_FAILED = -2;

	/**
	 * Replaced on every get call, so it holds only the most recent instance.
	 */
	private static OpIntelLocationManager INSTANCE;

	private static HandlerThread sLooperThread;

	private PowerManager.WakeLock mWakeLock;
	private final LocationManager mLocationManager;
	/**
	 * The wake lock releases itself after 10 s even if release is never reached.
	 */
	private final long mWakeLockTimeout = TimeUnit.SECONDS.toMillis(10);
	private FusedLocationProviderClient mFusedLocationProviderClient;
	private final Looper mLooper;
	private final boolean mIsGMS;

	interface GetCurrentLocationCompat
	{
		Location getCurrentLocation();
	}

	/**
	 * Used for sdk < 28 or sdk >= 28 with GPS
	 */
	private class GPSGetCurrentLocation implements GetCurrentLocationCompat
	{
		@Override
		public Location getCurrentLocation()
		{
			if (mLocationManager == null || mLooper == null)
			{
				// A Location with an empty provider is this class's "no fix" result.
				return new Location("");
			}

			// List order is the priority: network, then fused when Play services are used, then
			// GPS; each flag turns true only if the device lists that provider.
			List<Pair<String, Boolean>> providersToTry = new ArrayList<Pair<String, Boolean>>()
			{
				{
					add(Pair.<String, Boolean>create(LocationManager.NETWORK_PROVIDER, false));
					if (mIsGMS)
					{
						add(Pair.<String, Boolean>create(GOOGLE_PLAY_PROVIDER, false));
					}
					add(Pair.<String, Boolean>create(LocationManager.GPS_PROVIDER, false));
				}
			};

			List<String> availableProviders = mLocationManager.getAllProviders();
			for (String provider: availableProviders)
			{
				// The passive provider is never requested, since it only relays fixes asked for by
				// others.
				if (provider.equals(LocationManager.PASSIVE_PROVIDER))
					continue;
				for (Pair<String, Boolean> providerPair : providersToTry)
				{
					if (provider.equals(providerPair.key))
					{
						providerPair.value = true;
					}
				}
			}

			final Location[] locations = {new Location("")};

			for (Pair<String, Boolean> providerPair: providersToTry)
			{
				Timber.d("Provider to try %s", providerPair.key);
				if (!providerPair.value)
					continue;
				// Disabled providers are skipped at once instead of waiting out the timeout.
				if (!mLocationManager.isProviderEnabled(providerPair.key))
				{
					continue;
				}
				// try-with-resources unregisters the listener on success, timeout or exception,
				// before the next provider is tried.
				try (final LocationListenerCapture locationListener =
					new LocationListenerCapture(mLocationManager))
				{
					// Request a fresh fix from the provider
					mLocationManager.requestLocationUpdates(
						providerPair.key,
						0,
						0,
						locationListener, mLooper);
					// Wait for a fix
					Location location = locationListener.getNextLocation(
						TimeUnit.SECONDS.toMillis(60));
					if (location == null)
						location = new Location("");
					locations[0] = location;
				}
				catch (InterruptedException | SecurityException e)
				{
					Timber.e(e);
					locations[0] = new Location("");
				}
				// Stops at the first provider that gave a real fix; otherwise the next one is
				// tried.
				if (!TextUtils.isEmpty(locations[0].getProvider()))
					break;
			}
			return locations[0];
		}
	}

	/**
	 * Used for sdk >= 28 and device without GPS
	 */
	private class NoGPSGetCurrentLocation implements GetCurrentLocationCompat
	{
		@Override
		public Location getCurrentLocation()
		{
			// The fused client exists only when Play services were usable at construction;
			// otherwise the result is always "no fix".
			if (mFusedLocationProviderClient == null)
			{
				return new Location("");
			}

			final Location[] locations = {new Location("")};
			LocationRequest mLocationRequest = LocationRequest.create();

			// Zero intervals and displacement ask for updates as fast as possible; only the first
			// queued fix is used.
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationRequest.setInterval(0);
			mLocationRequest.setSmallestDisplacement(0);
			mLocationRequest.setFastestInterval(0);

			try (final LocationCallbackCapture fusedLocationChangeListener =
				new LocationCallbackCapture(mFusedLocationProviderClient))
			{
				mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
					fusedLocationChangeListener, mLooper);

				// Waits up to 60 s; a timeout becomes an empty Location rather than null.
				Location location = fusedLocationChangeListener.getNextLocation(
					TimeUnit.SECONDS.toMillis(60));
				if (location == null)
					location = new Location("");
				locations[0] = location;
			}
			catch (InterruptedException | SecurityException e)
			{
				Timber.e(e);
				locations[0] = new Location("");
			}
			return locations[0];
		}
	}

	/**
	 * Private constructor
	 */
	private OpIntelLocationManager(final Context context, final boolean hasGPS)
	{
		super(context);

		// Callbacks arrive on this thread while the caller blocks on a queue, so
		// getCurrentLocation must not be called on this looper or it waits out the timeout.
		mLooper = getSharedLooper();
		final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (null != powerManager)
		{
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
		}

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The fused client is created only when checkPlayServices is true.
		mIsGMS = checkPlayServices(context, hasGPS);
		if (mIsGMS)
		{
			mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
		}
	}

	/**
	 * Create a new instance and keep it as the current one
	 *
	 * @param context The related Android Context
	 * @param hasGPS True if the device has a GPS
	 */
	static synchronized OpIntelLocationManager get(final Context context, final boolean hasGPS)
	{
		// Every call builds a new instance sharing one handler thread; an earlier instance is not
		// reused.
		INSTANCE = new OpIntelLocationManager(context, hasGPS);
		return INSTANCE;
	}

	private static synchronized Looper getSharedLooper()
	{
		if (sLooperThread == null)
		{
			sLooperThread = new HandlerThread("OpIntelLocationManager");
			sLooperThread.start();
		}
		return sLooperThread.getLooper();
	}

	/**
	 * Get current location mode
	 *
	 * @param context The related Android Context
	 *
	 * @return current location mode
	 */
	int getLocationMode(final Context context)
	{
		// Reads LOCATION_MODE_OFF when the setting is absent.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
	}

	/**
	 * Set current location mode
	 *
	 * @param context The related Android Context
	 *
	 * @return the set mode, LOCATION_MODE_UPDATE_FAILED on error, or curMode if unchanged
	 */
	int setLocationMode(final Context context, final int reqMode, final int curMode)
	{
		// An unknown reqMode, or one equal to curMode, returns curMode unchanged.
		int newMode = curMode;
		if (null != mWakeLock)
		{
			// Keeps the device awake during the broadcast and write, for at most 10 s.
			mWakeLock.acquire(mWakeLockTimeout);
		}
		if (reqMode != curMode)
		{
			switch (reqMode)
			{
				case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
					newMode = setLocationModeHighAccuracy(context, curMode);
					break;
				case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
					newMode = setLocationModeBatterySaving(context, curMode);
					break;
				case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
					newMode = setLocationModeSensorsOnly(context, curMode);
					break;
				case Settings.Secure.LOCATION_MODE_OFF:
					newMode = setLocationModeOff(context, curMode);
					break;
			}
		}
		// The timeout may already have released the lock, and releasing an unheld lock throws.
		if (null != mWakeLock && mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		return newMode;
	}

	/**
	 * Set location mode to HIGH_ACCURACY
	 *
	 * @param context The related Android Context
	 * @return The set mode or LOCATION_MODE_UPDATE_FAILED to indicate error
	 */
	private int setLocationModeHighAccuracy(final Context context, final int curMode)
	{
		final boolean isSet = setLocationModeInner(context, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, curMode);
		if (!isSet)
		{
			return LOCATION_MODE_UPDATE_FAILED;
		}
		return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
	}

	/**
	 * Set location mode to BATTERY_SAVING
	 *
	 * @param context The related Android Context
	 * @return The set mode or LOCATION_MODE_UPDATE_FAILED to indicate error
	 */
	private int setLocationModeBatterySaving(final Context context, final int curMode)
	{
		final boolean isSet = setLocationModeInner(context, Settings.Secure.LOCATION_MODE_BATTERY_SAVING, curMode);
		if (!isSet)
		{
			return LOCATION_MODE_UPDATE_FAILED;
		}
		return Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
	}

	/**
	 * Set location mode to SENSORS_ONLY
	 *
	 * @param context The related Android Context
	 * @return The set mode or LOCATION_MODE_UPDATE_FAILED to indicate error
	 */
	private int setLocationModeSensorsOnly(final Context context, final int curMode)
	{
		final boolean isSet = setLocationModeInner(context, Settings.Secure.LOCATION_MODE_SENSORS_ONLY, curMode);
		if (!isSet)
		{
			return LOCATION_MODE_UPDATE_FAILED;
		}
		return Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
	}

	/**
	 * Turn off location
	 *
	 * @param context The related Android Context
	 * @return The set mode or LOCATION_MODE_UPDATE_FAILED to indicate error
	 */
	private int setLocationModeOff(final Context context, final int curMode)
	{
		final boolean isSet = setLocationModeInner(context, Settings.Secure.LOCATION_MODE_OFF, curMode);
		if (!isSet)
		{
			return LOCATION_MODE_UPDATE_FAILED;
		}
		return Settings.Secure.LOCATION_MODE_OFF;
	}

	private boolean setLocationModeInner(final Context context, final int mode, final int lastMode)
	{
		// Announces old and new modes before the write; only receivers holding
		// WRITE_SECURE_SETTINGS get it.
		final Intent intent = new Intent("com.android.settings.location.MODE_CHANGING");
		intent.putExtra("CURRENT_MODE", lastMode);
		intent.putExtra("NEW_MODE", mode);
		context.sendBroadcast(intent, "android.permission.WRITE_SECURE_SETTINGS");
		// Writing a secure setting requires WRITE_SECURE_SETTINGS; false means the write did not
		// take.
		return Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
	}

	LocationManager getLocationManager()
	{
		return mLocationManager;
	}

	boolean isGMS()
	{
		return mIsGMS;
	}

	boolean checkPlayServices(final Context context, final boolean hasGPS)
	{
		// The fused path is used only on Android 9+ devices without GPS where Play services report
		// SUCCESS.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !hasGPS
			&& GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
			== ConnectionResult.SUCCESS;
	}

	GetCurrentLocationCompat getGetCurrentLocationImpl(final boolean hasGPS)
	{
		// Must match checkPlayServices: the no-GPS path needs the fused client that only that
		// check creates.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || hasGPS)
			return new GPSGetCurrentLocation();
		else
			return new NoGPSGetCurrentLocation();
	}
}
