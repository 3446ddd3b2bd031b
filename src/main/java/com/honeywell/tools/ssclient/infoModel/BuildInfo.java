/*
 * Assembles the "Info" XML group describing firmware, OS, processor, model, serial number, boot
 * time and uptime. getBuildInfo calls the helpers in a fixed order and appends one Item per value.
 * Processor details come from system properties or from /proc/cpuinfo text read through a shell
 * process. The helpers that parse cpuinfo pick lines by fixed index and take the text after the
 * first colon. Most helpers catch their own exceptions and return an empty string or a default
 * value.
 */
package com.honeywell.tools.ssclient.infoModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.honeywell.tools.ssclient.InfoFields;
import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

public class BuildInfo {

	private static final String TAG = "BuildInfo";

	private final String MODELCN80 = "CN80";

	private final String MODELCT60 = "CT60";

	private final String MODELCT40 = "CT40";

	private final Context mContext;

	public BuildInfo(final Context context) {
		this.mContext = context;
	}

	/**
	 * An exception in any helper stops further Items, but the items already appended remain and
	 * the group is still closed.
	 */
	public StringBuffer getBuildInfo() {

		StringBuffer buf = new StringBuffer();
		buf.append("<HGroup Name=\"Info\">");
		try {
			buf.append("<Item Name=\"FirmwareVersion\">" + getFirmwareVersion()
					+ "</Item>");

			buf.append("<Item Name=\"HardwareCfgString\">"
					+ InfoFields.getHardwareCfgString() + "</Item>");
			buf.append("<Item Name=\"LastBootTime\">" + getLastBootTime()
					+ "</Item>");
			buf.append("<Item Name=\"ManufactureDate\">"
					+ getManufacturerDate() + "</Item>");

			buf.append("<Item Name=\"NumberOfProcessors\">"
					+ getNumberOfCores() + "</Item>");
			buf.append("<Item Name=\"OEMInfo\">"
					+ Utils.getSystemProperty("ro.product.manufacturer") + " "
					+ getModel() + "</Item>");

			buf.append("<Item Name=\"OSName\">" + getOSName() + "</Item>");
			buf.append("<Item Name=\"OSNameVersion\">" + getOSVersionName()
					+ getOSVersion() + "</Item>");
			buf.append("<Item Name=\"OSVersion\">" + getOSVersion() + "</Item>");
			buf.append("<Item Name=\"PlatformManufacturer\">"
					+ Utils.getSystemProperty("ro.product.manufacturer")
					+ "</Item>");
			buf.append("<Item Name=\"Processor\\Architecture\">"
					+ Utils.getSystemProperty("ro.product.cpu.abi") + "</Item>");
			buf.append("<Item Name=\"Processor\\InstructionSet\">"
					+ Utils.getSystemProperty("ro.product.cpu.abi")
					+ Utils.getSystemProperty("ro.product.cpu.abi2") + "</Item>");
			buf.append("<Item Name=\"Processor\\ProcessCore\">"
					+ Utils.getSystemProperty("ro.product.cpu.abi") + "</Item>");
			buf.append("<Item Name=\"Processor\\ProcessorName\">"
					+ getCPUName() + "</Item>");
			buf.append("<Item Name=\"SerialNumber\">"
					+ Utils.getSerialNumber() + "</Item>");
			buf.append("<Item Name=\"UniqueId\">" + getUniqueId() + "</Item>");
			buf.append("<Item Name=\"UpTime\">" + getUptime() + "</Item>");
		} catch (Exception e) {
			Logger.d(TAG, "error building buildInfo - " + e.toString());
		}
		buf.append("</HGroup>");
		return buf;
	}

	/**
	 * 
	 * <b>Firmware Version</b>
	 * 
	 * Assumes that the version string is in the format of A.B.C.D
	 * 
	 * @return String
	 */
	public static String getFirmwareVersion() {
		String firmareVersion = null, modelName = null;
		String[] version = null;
		try {
			modelName = InfoFields.getModel();

			version = Build.DISPLAY.split(" ");
			for (int i = 0; i < version.length; i++) {
				Logger.d(TAG, "version[" + i + "]" + version[i]);
			}

			// For example, with "A B C" a CN75 gives "B" and other models give "C". A single-token
			// display on a CN75 indexes -1 and falls back to that token.
			if (modelName.contains("CN75")
					|| modelName.contains("CK75"))
				firmareVersion = version[version.length - 2];
			else
				firmareVersion = version[version.length - 1];
		} catch (Exception e) {
			try {
				Logger.d(TAG, "getFirmwareVersion Exception 1 - " + e.toString());
				firmareVersion = version[0];
			} catch (Exception e1) {
				Logger.d(TAG, "getFirmwareVersion Exception 2 - " + e1.toString());
				firmareVersion = "0.0.0.0";
			}
		}
		Logger.d(TAG, "getFirmwareVersion exiting - " + firmareVersion);
		return firmareVersion;
	}

	/**
	 * 
	 * <b>Manufacturer Date</b>
	 * 
	 * @return String
	 */
	private String getManufacturerDate() {
		String nfrDate = "";
		try {
			// The property is split as four digits, two digits and the rest, so "20200115" becomes
			// "2020/01/15". Text shorter than six characters throws, and the result is then an
			// empty string.
			nfrDate = Utils.getSystemProperty("ro.hsm.assembly.date");
			nfrDate = nfrDate.substring(0, 4) + "/"
					+ nfrDate.substring(4, 6) + "/"
					+ nfrDate.substring(6, nfrDate.length());

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
			nfrDate = "";
		}
		return nfrDate;
	}

	/**
	 * getNumberOfCores
	 * 
	 * This method gets the processor core count of the Device
	 * 
	 * @return integer
	 */

	@SuppressLint("NewApi")
	private int getNumberOfCores() {
		// On API 17 and later the runtime's processor count is used. Older releases count the cpuN
		// entries under /sys.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Runtime.getRuntime().availableProcessors();
		} else {
			return getNumCoresOldPhones();
		}

	}

	/**
	 * getNumCoresOldPhones
	 * 
	 * This method gets the process core count for older versions of the device
	 * 
	 * @return integer
	 */

	private int getNumCoresOldPhones() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by one or more digits
				if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			// If listFiles returns null, this dereference throws and the catch returns 1.
			return files.length;

		} catch (Exception e) {
			// Return default value
			return 1;
		}
	}

	/**
	 * 
	 * <b>OsVersionName</b>
	 * 
	 * @return String
	 */
	private String getOSVersionName() {
		// Returns the name of the first VERSION_CODES field whose int value equals SDK_INT, or an
		// empty string if none matches. getBuildInfo appends the release directly after this name
		// with no separator.
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {

			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// These fields are static, so the object argument is ignored. A field that is not
				// an int throws IllegalArgumentException, which leaves -1 so it never matches.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				Logger.e(TAG, "SSClient Exception" + e.toString());
			} catch (IllegalAccessException e) {
				Logger.e(TAG, "SSClient Exception" + e.toString());
			} catch (NullPointerException e) {
				Logger.e(TAG, "SSClient Exception" + e.toString());
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				return "" + fieldName;
			}
		}
		return "";
	}

	/**
	 * 
	 * <b>OsVersion</b>
	 * 
	 * @return String
	 */
	private String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 
	 * <b>getCoreRevision</b>
	 * 
	 * Reads the CPU info; always returns an empty string
	 * 
	 * @return String
	 */
	private String getCoreRevision() {

		String cpuInfo = "";
		try {

			String[] lines = readCPUinfo().split("\n");

			cpuInfo = "";

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
			cpuInfo = "";
		}
		return cpuInfo;
	}

	/**
	 *
	 * This method gets CPUinfo and return string from shell
	 * 
	 * @return String
	 */
	private String readCPUinfo() {
		// Reads the stdout of cat /proc/cpuinfo in 1024-byte chunks and returns the text read, or
		// an empty string if starting the process fails.
		String result = "";
		InputStream in = null;
		try {
			/* Read CPU info from shell */
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder pb = new ProcessBuilder(args);
			Process process = pb.start();
			in = process.getInputStream();
			byte[] re = new byte[1024];
			int count;
			while ((count = in.read(re)) != -1) {

				// Each chunk is decoded separately with the default charset.
				result = result + new String(re, 0, count);
			}

			// After a normal close, in is set to null so the finally block does not close it
			// again.
			in.close();
			in = null;
		} catch (IOException e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Timber.e(e, "Error closing input streams");
				}
			}
		}
		return result;
	}


	/**
	 * 
	 * <b>CPUName</b>
	 * 
	 * @return String
	 */
	private String getCPUName() {
		try {

			// Returns the text after the first colon of cpuinfo's first line, including any
			// leading space. A line with no colon throws and gives an empty string.
			String[] lines = readCPUinfo().split("\n");
			String[] cpuInfoarray = lines[0].split(":");
			return (cpuInfoarray[1]);

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "";
	}

	/**
	 * 
	 * <b>CPURevision</b>
	 * 
	 * This method reads the CPUinfo file and reads information identifying CPU
	 * revision
	 * 
	 * @return String
	 */
	private String getCPURevision() {

		try {

			String[] lines = readCPUinfo().split("\n");
			for (int i = 0; i < lines.length; i++) {
				Logger.e(TAG, "getCPURevision - " + lines[i]);
			}
			// The line index is fixed: 8 for a CN80 and 18 for other models. Shorter output throws
			// and returns an empty string.
			if ((Build.MODEL).equalsIgnoreCase(MODELCN80))
				return (((lines[8].split(":"))[1]));
			else
				return (((lines[18].split(":"))[1]));

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return "";
	}

	/**
	 * 
	 * <b>Process Vendor</b>
	 * 
	 * This method reads the CPU Info and returns 1st string identifying the CPU
	 * of the device
	 * 
	 * @return String containing CPU vendor information
	 */
	private String getProcessVendor() {
		try {

			String[] lines = readCPUinfo().split("\n");
			if (Build.MODEL.equalsIgnoreCase(MODELCN80)
					|| Build.MODEL.equalsIgnoreCase(MODELCT60)
					|| Build.MODEL.equalsIgnoreCase(MODELCT40))
				return (((lines[81].split(":"))[1].trim().split(" "))[0]);
			else
				return "";
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
			return "";
		}
	}

	/**
	 * 
	 * <b> CPU Serial Number</b>
	 * 
	 * @return String
	 */
	private String getCPUSerialNumber() {

		// There is no try block here, so short cpuinfo output throws to the caller. A CN80 still
		// reads the file but returns an empty string.
		String[] lines = readCPUinfo().split("\n");

		if ((Build.MODEL).equalsIgnoreCase(MODELCN80))
			return "";
		else
			return (((lines[22].split(":"))[1]));

	}

	/**
	 * 
	 * <b>UniqueId</b>
	 * 
	 * @return String
	 */

	public static String getUniqueId() {
		String uid = "";
		String modelName;
		modelName = InfoFields.getModel();

		try {
			// uid is the model followed by the serial number. If building it throws, only the
			// model is returned.
			if ((modelName.startsWith("CK")) || (modelName.startsWith("CN"))) {
				uid = modelName + InfoFields.getSerialNumber();
			} else {
				uid = modelName + InfoFields.getSerialNumber();
			}
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
			uid = modelName;
		}
		return uid;
	}

	/**
	 * 
	 * <b>Uptime</b>
	 * 
	 * @return String
	 */
	String getUptime() {
		// Formats the uptime as P<days>T<hh>:<mm>:<ss>. For
		// example, 90061000 ms gives 90061 s, 1501 min, 25 h, then 1 day 1 h, so "P1T01:01:01".
		// uptimeMillis stops during deep sleep.
		long uptime = SystemClock.uptimeMillis();
		int minute = 0, hour = 0, day = 0, s = 0, totalMinutes = 0;

		// Milliseconds are cut to whole seconds, so 1999 ms counts as 1 second.
		s = (int) (uptime / 1000);
		totalMinutes = s / 60;
		hour = totalMinutes / 60;
		minute = totalMinutes % 60;
		s = s % 60;

		// Hours are folded into days only from 24 upward, and below that day stays 0.
		if (hour >= 24) {
			day = hour / 24;
			hour = hour % 24;

		}
		return String.format(Locale.ENGLISH,"P%dT%02d:%02d:%02d", day, hour, minute, s);

	}

	/**
	 * 
	 * <b>getModel</b>
	 * 
	 * @return String
	 */
	public static String getModel() {
		// Takes the first four characters of Build.MODEL. Unless they are "CT50", they are
		// replaced by the first four characters of the hardware config string, or given the suffix
		// "D75E" when that string starts with "D75". A model shorter than four characters throws
		// before the substring is stored, so the full Build.MODEL is returned.
		String modelName = "";
		try {
			modelName = Build.MODEL;
			modelName = modelName.substring(0, 4);
			if (!modelName.equals("CT50")) {
				String config = InfoFields.getHardwareCfgString();
				if (config.startsWith("D75")) {
					modelName = modelName + "D75E";
				} else {
					modelName = config.substring(0, 4);
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return modelName;
	}

	/**
	 * 
	 * <b>LastBootTime</b>
	 * 
	 * Last Boot time = Current time - Uptime
	 * 
	 * @return String
	 */
	private static String getLastBootTime() {

		// elapsedRealtime includes deep sleep, unlike the uptimeMillis used by getUptime, so the
		// two values can disagree.
		long uptimeInMillis = SystemClock.elapsedRealtime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

		String boottime = "";

		try {
			String currentdatetime = getCurrentTime();

			// Formatting to seconds and parsing back drops the milliseconds before the
			// subtraction. With 3,600,000 ms elapsed, the boot time is exactly one hour before the
			// current second.
			Date date = simpleDateFormat.parse(currentdatetime);

			long boot_time = date.getTime() - uptimeInMillis;

			boottime = simpleDateFormat.format(new Date(boot_time));

		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}

		return boottime;
	}

	/**
	 * 
	 * <b>CurrentTime</b>
	 * 
	 * @return String
	 */
	private static String getCurrentTime() {
		long milliSeconds = System.currentTimeMillis();

		String dateFormat = "yyyy-MM-dd HH:mm:ss";

		return getDate(milliSeconds, dateFormat);
	}

	/**
	 * 
	 * <b>getDate</b>
	 * 
	 * @return String
	 */
	private static String getDate(long milliSeconds, String dateFormat) {

		// The date is formatted in the default time zone with English month and day names.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.ENGLISH);

		Calendar calendar = null;
		try {
			calendar = Calendar.getInstance();

			calendar.setTimeInMillis(milliSeconds);
		} catch (Exception e) {
			Logger.e(TAG, "SSClient Exception" + e.toString());
		}
		return formatter.format(calendar.getTime());
	}

	/**
	 * 
	 * <b>OSName</b>
	 * 
	 * @return String
	 */

	private String getOSName() {
		return "Android";
	}

}
