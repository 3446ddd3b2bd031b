package com.honeywell.tools.ssclient.infoModel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.honeywell.tools.ssclient.Logger;

/**
 * MemoryInformation
 * 
 * This class gets memory information and constructs elements for xml infoModel
 * of memory information.
 * 
 */
public class MemoryInformation {
	private static final String TAG = "MemoryInformation";

	private Context context;

	/**
	 * Created once per instance and cleared at the start of each getMemoryInfo call, so each
	 * call returns only its own group.
	 */
	private StringBuffer info = null;

	public MemoryInformation(Context base) {
		this.context = base;
		info = new StringBuffer();
	}

	public String getMemoryInfo() {
		info.setLength(0);
		info.append("<HGroup Name=\"Memory\">");
		try {
			// Each getter takes a fresh ActivityManager snapshot, so items in one group can come
			// from slightly different moments.
			info.append("<Item Name=\"AvailablePhysical\">" + getMemoryAvailable() + "</Item>");
			info.append("<Item Name=\"AvailablePhysicalPercent\">"
					+ getAvailableMemoryPercentage(getMemoryTotal(), getMemoryAvailable()) + "</Item>");
			info.append("<Item Name=\"MemoryLoad\">" + getMemoryLoad(getMemoryTotal(),
					getMemoryAvailable()) + "</Item>");
			// This reports the current load, computed exactly as MemoryLoad is.
			info.append("<Item Name=\"MemoryLoadMaximumReached\">"
					+ getMemoryLoad(getMemoryTotal(), getMemoryAvailable()) + "</Item>");
			info.append("<Item Name=\"TotalPhysical\">" + getMemoryTotal() + "</Item>");

		} catch (Exception e) {

		}
		info.append("</HGroup>");

		return info.toString();
	}

	/**
	 * getMemoryAvailable
	 * 
	 * This method gets amount of available memory on the device
	 * 
	 * @return String containing amount of available memory in bytes
	 */

	private String getMemoryAvailable() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);

		return String.valueOf(memInfo.availMem);
	}

	/**
	 * getMemoryUsed
	 * 
	 * This method gets amount of used memory on the device
	 * 
	 * @return String containing amount of used memory in bytes
	 */

	@SuppressLint("NewApi") 
	private String getMemoryUsed() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		activityManager.getMemoryInfo(memInfo);

		return String.valueOf(memInfo.totalMem - memInfo.availMem);
	}

	/**
	 * getMemoryTotal
	 * 
	 * This method gets total amount of memory on the device
	 * 
	 * @return String containing amount of total memory in bytes
	 */

	@SuppressLint("NewApi") 
	private String getMemoryTotal() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		activityManager.getMemoryInfo(memInfo);

		return String.valueOf(memInfo.totalMem);
	}

	/**
	 * getAvailableMemoryPercentage
	 * 
	 * This method gets percentage of available memory on the device
	 * 
	 * @return String containing percentage of available memory
	 */

	private String getAvailableMemoryPercentage(String totalMemory, String available) {
		long percent = 0;

		try {
			// Integer division truncates. For example, 1500 available of 4000 total gives 37. A
			// zero total throws, is logged, and reports 0.
			percent = (Long.valueOf(available) * 100) / Long.valueOf(totalMemory);
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return String.valueOf(percent);
	}
	
	/**
	 * getMemoryLoad
	 * 
	 * This method gets the memory load percentage of the device
	 * 
	 * @return String containing memory load percentage of the device
	 */

	private String getMemoryLoad(String totalMemory, String available) {
		long percent = 0;
		long load = 0;
		try {
			percent = (Long.valueOf(available) * 100) / Long.valueOf(totalMemory);
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		// This is the complement of the available percentage. For example, 37 available gives 63.
		// If parsing or division fails, percent stays 0 and the load reads 100.
		load = 100 - percent;
		return String.valueOf(load);
	}
}
