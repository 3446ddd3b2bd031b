/*
 * Builds XML fragments for the device's GPS state and for a count of recorded accelerometer abuse
 * events. buildGpsInfo asks the location manager for updates, and onLocationChanged stores the
 * latest fix in static strings that all instances share. getAbuseInfo registers the accelerometer
 * listener. onSensorChanged adds each qualifying reading to a count in the "AbuseData"
 * preferences. The Abuse group then needs a latitude and longitude, and only a fix that arrives
 * after buildGpsInfo has requested updates supplies them.
 */
package com.honeywell.tools.ssclient.infoModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class AbuseInfo implements SensorEventListener, LocationListener {
	private Context mContext;
	private SharedPreferences pref;
	private SensorManager mSensorManager;
	/**
	 * These static values stay empty strings until the first location fix reaches
	 * onLocationChanged.
	 */
	private static String connectedBLName = "";
	private static String speed = "";
	private static String heading = "";
	private static String elevation = "";
	private static String gpsLatitude = "";
	private static String gpsLongitude = "";
	private static String timeStamp = "";
	private LocationManager locationManager = null;

	public AbuseInfo(Context context) {
		mContext = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the Abuse group only when a user name, a latitude, a longitude and a positive stored
	 * count are all present, otherwise an empty string. Each call registers the accelerometer
	 * listener again.
	 */
	public String getAbuseInfo() {
		StringBuffer info = new StringBuffer();

		registerSensorEventListener(); // Get accelerometer event distribution

		pref = mContext.getApplicationContext().getSharedPreferences(
				"AbuseData", Context.MODE_PRIVATE);
		long acleration = pref.getLong("Accleration", 0);
		long abuseCount = pref.getLong("Abuse_count", 0);
		// This local shadows the static field, so the Abuse group reports the stored milliseconds
		// of the last recorded event, not the location fix time.
		long timeStamp = pref.getLong("Time_stamp", 0);

		if ((getUser().length() > 0 && gpsLatitude.length() > 0
				&& gpsLongitude.length() > 0 && (abuseCount > 0))) {
			info.append("<HGroup Name=\"Abuse\">");
			info.append("<Item Name=\"Device Abuses\">" + abuseCount
					+ "</Item>");
			info.append("<Item Name=\"User\">" + getUser() + "</Item>");
			info.append("<Item Name=\"TimeStamp\">" + timeStamp + "</Item>");
			info.append("<Item Name=\"Latitude\">" + gpsLatitude + "</Item>");
			info.append("<Item Name=\"Longitude\">" + gpsLongitude + "</Item>");
			info.append("</HGroup>");
		}

		return info.toString();
	}

	/**
	 * Runs "dumpsys user" and joins its output lines with no separator. It splits the result on
	 * ":" and returns the second field, so "A:B:C" gives "B". It returns an empty string if there
	 * is only one field, if that field is "null", or if an IOException occurs.
	 */
	private String getUser() {
		StringBuilder result = new StringBuilder();
		BufferedReader in = null;
		String returnString = "";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("dumpsys user");
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
			returnString = result.toString();
			String[] fields = returnString.split(":");
			returnString = "";
			if (fields.length > 1 && !fields[1].equalsIgnoreCase("null"))
				returnString = fields[1];

		} catch (IOException e) {
			Logger.e("PowerInfo", "SSClient Exception" + e.toString());
		} finally {
			// The process is destroyed only when the reader was created.
			if (in != null) {
				try {
					in.close();
					process.destroy();
				} catch (IOException e) {
					// Nothing
				}
			}

		}
		return returnString;
	}

	/**
	 * The group always has Present. The other items appear only when the GPS provider is enabled.
	 * Each call registers for updates with zero minimum time and distance, so the values written
	 * here come from the fix before this call and are empty on the first call. Any exception
	 * returns an empty string instead of a partial group.
	 */
	public String buildGpsInfo() {
		String gpsInfo = "";
		StringBuffer buf = new StringBuffer();
		int satellite_count = 0, satellitesUsedInFix = 0;
		try {
			buf.append("<HGroup Name=\"GPS\">");
			String gpsPresent = Utils.hasFeatureAvailable(mContext,
					PackageManager.FEATURE_LOCATION_GPS) ? "1" : "0";

			buf.append("<Item Name=\"Present\">" + gpsPresent + "</Item>");
			boolean isEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isEnabled) {
				// satellitesUsedInFix counts only satellites used in the fix, while satellite_count
				// counts every satellite reported.
				GpsStatus status = locationManager.getGpsStatus(null);
				for (GpsSatellite sat : status.getSatellites()) {
					if (sat.usedInFix()) {
						satellitesUsedInFix++;
					}
					satellite_count++;
				}
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);

				buf.append("<Item Name=\"Heading\">" + heading + "</Item>");
				buf.append("<Item Name=\"Elevation\">" + elevation + "</Item>");
				buf.append("<Item Name=\"Latitude\">" + gpsLatitude + "</Item>");
				buf.append("<Item Name=\"Longitude\">" + gpsLongitude
						+ "</Item>");
				buf.append("<Item Name=\"SatelliteCnt\">" + satellite_count
						+ "</Item>");
				buf.append("<Item Name=\"SatelliteInViewCnt\">"
						+ satellitesUsedInFix + "</Item>");
				buf.append("<Item Name=\"Speed\">" + speed + "</Item>");
				// Here timeStamp is the static field, which holds the fix time that
				// onLocationChanged wrote.
				buf.append("<Item Name=\"TimeStamp\">" + timeStamp + "</Item>");

			}

			buf.append("</HGroup>");
			gpsInfo = buf.toString();
			Logger.d("ASSET MESSAGE", gpsInfo);
		} catch (Exception e) {
			gpsInfo = "";
		}
		return gpsInfo;
	}

	/*
	 * Register Sensor event listener for Accelerometer
	 */
	private void registerSensorEventListener() {
		Logger.d("PowerInfo", "registerSensorEventListener");
		// Each call registers the listener again at normal delay, so getAbuseInfo must run before
		// any events are counted.
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/*
	 * OnSensorChanged callback of accelerometer
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Many sensors return 3 values, one for each axis.
				double x = event.values[0];
				double y = event.values[1];
				double z = event.values[2];

				// take square root of x^2 + y^2 + z^2 to find final
				// acceleration
				double acc = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)
						+ Math.pow(z, 2));
				// round to two decimal places
				DecimalFormat newFormat = new DecimalFormat("0.00");
				// The magnitude is rounded to two decimals before the range test. For example,
				// x=0.3, y=0.2 and z=0.2 give the square root of 0.17, which is about 0.412, so
				// the stored value is 0.41.
				double final_acc = Double.parseDouble(newFormat.format(acc));
				// Save value if it lies within the threshold range
				if (final_acc > 0.3) {
					// Save the event here
					if (final_acc < 0.5) {
						// Only a magnitude strictly between 0.3 and 0.5 is recorded, so 0.30 and
						// 0.50 are both ignored.
						Logger.d("PowerInfo", "" + final_acc);

						 pref = mContext.getApplicationContext().getSharedPreferences("AbuseData", Context.MODE_PRIVATE);
						 SharedPreferences.Editor editor = pref.edit();
						 
						 editor.putLong("Accleration", (long)final_acc);

						 // The count is read and then written back plus one. commit writes it
						 // synchronously along with the current wall-clock time.
						 long countNostored = pref.getLong("Abuse_count",0);
						 editor.putLong("Abuse_count", countNostored + 1);
						 editor.putLong("Time_stamp", System.currentTimeMillis());
						 editor.commit();
					}
				}

			}
		} catch (Exception e) {
			Logger.e("PowerInfo", "SSClient Exception" + e.toString());
		}
	}

	/********** Location Manager related code ***********/

	@Override
	public void onLocationChanged(Location location) {
		// Each fix overwrites all six shared values, and getAbuseInfo and buildGpsInfo then read
		// these on later calls.
		heading = String.valueOf(location.getBearing());
		elevation = String.valueOf(location.getAltitude());
		gpsLatitude = String.valueOf(location.getLatitude());
		gpsLongitude = String.valueOf(location.getLongitude());
		speed = String.valueOf(location.getSpeed());
		timeStamp = String.valueOf(location.getTime());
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
