package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class that extracts CPU info values by parsing the device files.
 */
abstract class SDBase extends MetadataReaders {

	/** CPU Name */
	private final String CPU_NAME = "CPUName";
	/** CPU Revision */
	private final String CPU_REVISION = "CPURevision";
	/** CPU Serial Number */
	private final String CPU_SERIAL_NUMBER = "CPUSerialNumber";
	/** CPU Vendor */
	private final String CPU_VENDOR = "CPUVendor";

	/** The map to store values parsed from device files. */
	protected Map<String, String> mSDMetadata = new HashMap<>();

	/**
	 * The defaults remain whenever a subclass finds no data. Subclass constructors run afterwards
	 * and overwrite them using these same literal key strings.
	 */
	SDBase() {
		mSDMetadata.put(CPU_NAME, "Unavailable");
		mSDMetadata.put(CPU_REVISION, "Unavailable");
		mSDMetadata.put(CPU_SERIAL_NUMBER, "Unavailable");
		mSDMetadata.put(CPU_VENDOR, "Unavailable");
	}

	/**
	 * Never null while subclasses only put values under these four keys.
	 */
	String getCpuName() {
		return mSDMetadata.get(CPU_NAME);
	}

	String getCpuRevision() {
		return mSDMetadata.get(CPU_REVISION);
	}

	String getCpuSerialNumber() {

		return mSDMetadata.get(CPU_SERIAL_NUMBER);
	}

	String getCpuVendor() {
		return mSDMetadata.get(CPU_VENDOR);
	}

}
