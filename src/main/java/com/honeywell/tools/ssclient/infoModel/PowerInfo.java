/*
 * Builds the power section of an SSServer report as XML-like text from Android battery data.
 * getPowerInfo resets the shared buffer, then appends two groups: buildPowerInfo yields a "Power"
 * group holding only ACLineStatus, and buildSSPowerInfo yields a "Power\Battery" group with
 * charger state, chemistry, health, level, temperature, voltage and last full charge time. Both
 * groups read the sticky ACTION_BATTERY_CHANGED intent. The last full charge time comes from
 * running dumpsys batterystats. Every helper catches its own exceptions and falls back to a
 * default string, so a failed read never stops the report.
 */
package com.honeywell.tools.ssclient.infoModel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Collects data from AC/battery related information, this would fill the power
 * groups in SSServer compatible String.
 *
 */

public class PowerInfo {

	/**
	 * Cleared at the start of each getPowerInfo call, so each call returns only its own report.
	 */
	private StringBuffer info = null;
	/**
	 * Used for registerReceiver and getSystemService; it must be non-null before any report is
	 * built.
	 */
	private Context context = null;
	final static String TAG = "PowerInfo";

	/**
	 * Constructor with intializing the string buffer
	 */
	public PowerInfo(Context context) {
		this.context = context;
		info = new StringBuffer();

	}


	/**
	 * Builds the Power Group string buffer
	 * 
	 * @return String of power compatible with SSServer
	 */
	public String getPowerInfo() {

		// Resetting the length reuses one buffer, so the returned text holds only this call's two
		// groups.
		info.setLength(0);
		info.append(buildPowerInfo());
		info.append(buildSSPowerInfo());

		return info.toString();
	}

	/**
	 * it can be extended with more power information get request item if needed
	 * default there should be ACLineStatus at power group
	 * @return
	 */
	private String buildPowerInfo(){
		Logger.i(TAG, "PowerInfo/buildPowerInfo");
		StringBuffer powerInfo = new StringBuffer();

		String charging = "0";
		try {
			// Passing a null receiver registers nothing and returns the current sticky battery
			// intent, or null if there is none.
			Intent batteryStatus = context
					.registerReceiver(
							null,
							new IntentFilter(
									Intent.ACTION_BATTERY_CHANGED),
							Context.RECEIVER_EXPORTED);
			int status = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_STATUS, -1);

			// Are we charging / charged?
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
			if(isCharging)
				charging = "1";
		}catch(Exception e){
			// Any failure, such as a null intent, leaves charging at "0", so the group is still
			// written.
			String err = e.toString();
		}


		powerInfo.append("<HGroup Name=\"Power\">")
				.append("<Item Name=\"ACLineStatus\">"
						+ charging + "</Item>")
				.append("</HGroup>");

		return powerInfo.toString();
	}
	private String buildSSPowerInfo(){
		Logger.i(TAG, "PowerInfo/buildSSPowerInfo");
		StringBuffer ssPowerInfo = new StringBuffer();

		// The group is opened before the try and closed after it, so a failure partway still
		// yields a closed group holding whichever items were already appended.
		ssPowerInfo.append("<HGroup Name=\"Power\\Battery\">");
		try {
			IntentFilter batFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = context
					.registerReceiver(
							null, batFilter,
							Context.RECEIVER_EXPORTED);
			// Stays "-1" unless the status is charging or full; unlike ACLineStatus, the
			// not-charging case is "-1" rather than "0".
			String BatteryChargerState = "-1";
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			if (isCharging)
				BatteryChargerState = "1";

			int level = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_SCALE, -1);
			// Level is scaled to a percentage and truncated toward zero: level 3 with scale 4
			// gives 0.75 × 100 = 75.
			int BatteryLifePercent = (int) (((float) level / (float) scale) * 100.0f);
			
			// Only the five health constants below get names; any other value, including -1 when
			// the extra is missing, stays "Unknown".
			String health = "Unknown";
			int healthI = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

			if(healthI == BatteryManager.BATTERY_HEALTH_COLD)
				health = "Cold";
			else if(healthI == BatteryManager.BATTERY_HEALTH_DEAD)
				health = "Dead";
			else if(healthI == BatteryManager.BATTERY_HEALTH_GOOD)
				health = "Good";
			else if(healthI == BatteryManager.BATTERY_HEALTH_OVERHEAT)
				health = "OverHeat";
			else if(healthI == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
				health = "OverVoltage";


			// Temperature and voltage are written as the raw integer extras, or -1 when absent.
			int BatteryTemperature = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, -1);
			int BatteryVoltage = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_VOLTAGE, -1);

			BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

			ssPowerInfo
			.append("<Item Name=\"BatteryChargerState\">"
					+ BatteryChargerState + "</Item>");
			ssPowerInfo.append("<Item Name=\"BatteryChemistry\">"
					+ getBatteryChemistry(batteryStatus)
					+ "</Item>");
			ssPowerInfo.append("<Item Name=\"BatteryHealth\">" + health
					+ "</Item>");
			ssPowerInfo.append("<Item Name=\"BatteryLifePercent\">"
					+ BatteryLifePercent
					+ "</Item>");
			ssPowerInfo.append("<Item Name=\"BatteryTemperature\">"
					+ BatteryTemperature
					+ "</Item>");
			ssPowerInfo.append("<Item Name=\"BatteryVoltage\">"
					+ BatteryVoltage + "</Item>");
			ssPowerInfo.append("<Item Name=\"LastFullCharge\">"
					+ getBatteryLastFullCharge()
					+ "</Item>");
		}catch(Exception e){
		}
		ssPowerInfo.append("</HGroup>");

		return ssPowerInfo.toString();
	}
	private String getBatteryChemistry(Intent batteryStatus){
		String chemistry = "";
		try {
			String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// Only "Li-ion" maps to "4"; any other technology gives "". A missing extra throws on
			// equals, which is caught, so it also gives "".
			if (technology.equals("Li-ion")){
				chemistry = "4";
			}
		}catch(Exception e){
			String err = e.toString();
		}
		return chemistry;
	}
	private String getBatteryCurrent(BatteryManager bm){
		String string_current = "";
		try {
			// BATTERY_PROPERTY_CURRENT_NOW needs API 21 (LOLLIPOP); on older releases the result
			// stays "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				long current = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
				string_current = String.valueOf(current);
			}
		}catch(Exception e){
			String err = e.toString();
		}
		return string_current;
	}
	private String getBatteryAverageCurrent(BatteryManager bm){
		return "";
	}
	private String getCycleCount(){
		String cycle_count = "";
		File file = new File("/sys/class/power_supply/bq27742-0", "cycle_count");
		FileInputStream fstream = null;
		BufferedReader br = null;
		try {
			fstream = new FileInputStream(file.getAbsoluteFile());
			br = new BufferedReader(new InputStreamReader(fstream));			
			// Only the first line is read; an empty file makes readLine return null, and that null
			// is returned.
			cycle_count = br.readLine();

		} catch (FileNotFoundException e) {
			Logger.d(TAG,"File not found: cycle count");
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		catch (IOException e){
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		catch(Exception e){
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		// Closing runs in its own try after the reads, so a failed read still releases the reader
		// and stream.
		try {
			if(br != null)
				br.close();
			if(fstream != null)
				fstream.close();
		}
		catch(Exception e){}

		Logger.i(TAG,"cycle count = "+cycle_count);
		return cycle_count;
	}
	private String getBatteryChargeTime(){
		String time_using = "";
		Process process = null;
		BufferedReader br = null;
		try {

			Logger.i(TAG,"getBatteryChargeTime");
			process = Runtime.getRuntime().exec("dumpsys batterystats");
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			time_using = br.readLine();			
			// The scan stops at the first line containing "Charge total time". That line is cut
			// after its first ':' and up to the first double space. If no line matches, time_using
			// ends as null.
			while (time_using != null) {
				if (time_using.contains("Charge total time")) {
					String[] sub = time_using.split(":");
					String[] subsub = sub[1].split("  ");
					time_using = subsub[0];
					Logger.d(TAG,"getBatteryChargeTime : "+time_using);
					break;
				}
				else
					time_using = br.readLine();
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}finally {
			try{
				if(br != null)
					br.close();
				if(process != null)
					process.destroy();
			}catch(IOException e){}
		}
		try {
			if(time_using != null){		
				// If the kept text has more than nine comma-separated fields, the tenth is parsed
				// as a long and formatted by Utils.getDate. Otherwise the trimmed text, or null,
				// is returned as is.
				String[] sub = time_using.split(",");
				if(sub.length > 9){
					String firstStartTime = sub[9];
					return Utils.getDate(Long.valueOf(firstStartTime),"yyyy-MM-dd HH:mm");
				}
			}
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return time_using;
	}
	private String getBatteryFullCapacity(){
		String Capacity_full = "";
		File file = new File("/sys/devices/platform/bq27xxx-test", "hsm_inf");
		try (FileInputStream fstream = new FileInputStream(file.getAbsoluteFile())) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fstream));
			StringBuilder sb = new StringBuilder();
			// The loop leaves Capacity_full null, but it is reassigned below. If the split has
			// fewer than six fields, the caught exception makes the method return that null. A
			// missing file returns "".
			while ((Capacity_full = br.readLine()) != null) {
				sb.append(Capacity_full);
			}

			// Takes the sixth ';'-separated field of the joined text, then the fourth
			// ':'-separated part of that field.
			String[] res = sb.toString().split(";");
			Capacity_full = res[5];
			String[] sub2 = Capacity_full.split(":");
			Capacity_full = sub2[3];
		} catch (FileNotFoundException e) {
			Logger.d(TAG,"File not found: hsm_inf");
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		catch (IOException e){
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		catch(Exception e){
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return Capacity_full;
	}
	/**
	 * Reads the last full charge time from the checkin output of dumpsys batterystats.
	 */
	private String getBatteryLastFullCharge(){
		String returnString = null;
		BufferedReader br = null;
		Process process = null;
		try {
			// The --checkin output is comma-separated; the first line containing "bt," is kept.
			process = Runtime.getRuntime().exec("dumpsys batterystats --checkin --charged");
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			while ((returnString = br.readLine()) != null) {
				if (returnString.contains("bt,")) {
					Logger.i(TAG, "getBatteryLastFullCharge - " + returnString);
					break;
				}
			}
			Logger.d(TAG, "getBatteryLastFullCharge returnString : "+returnString);
		} catch (IOException e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		} finally {
			try {
				if (br != null)
					br.close();
				if (process != null)
					process.destroy();
			} catch (IOException e) {
			}
		}
		try {
			if(returnString != null){
				String[] sub = returnString.split(",");
				// The tenth field is parsed as a long and formatted as "yyyy-MM-dd HH:mm". No
				// matching line, too few fields or a parse failure all end in "unknown".
				if(sub.length > 9){
					String firstStartTime = sub[9];
					return Utils.getDate(Long.valueOf(firstStartTime),"yyyy-MM-dd HH:mm");
				}
			}
		}catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "unknown"; 	

	}
}
