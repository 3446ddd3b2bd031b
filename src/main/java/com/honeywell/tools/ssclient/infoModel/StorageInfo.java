package com.honeywell.tools.ssclient.infoModel;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.honeywell.tools.ssclient.Logger;

import java.io.File;

/**
 * Collects data from Storage related information, this would fill storage group in SSServer compatible String.
 * 
 */
public class StorageInfo {

    /**
     * Cleared at the start of each getStorageInfo call, so every call returns a single group.
     */
    private StringBuffer info = null;
    private Context context = null;

    private static final String TAG = "StorageInfo";

    public StorageInfo(Context context) {
        this.context = context;
        info = new StringBuffer();
    }

    /**
     * Builds the Storage Group string buffer
     * 
     * @return String of Storage Info compatible with SSServer
     */
    public String getStorageInfo() {

        info.setLength(0);
        info.append("<HGroup Name=\"Storage\">")
                .append("<Item Name=\"Root\\TotalBytes\">" + getInternalStorageTotal() + "</Item>")
                .append("<Item Name=\"Root\\TotalFreeBytes\">" + getInternalStorageAvailable() + "</Item>")
                .append("<Item Name=\"Root\\PercentUsed\">" + getInternalStorageUsed() + "</Item>")
                .append("<Item Name=\"Persistent\\TotalBytes\">" + getExternalStorageTotal() + "</Item>")
                .append("<Item Name=\"Persistent\\TotalFreeBytes\">" + getExternalStorageAvailable() + "</Item>")
                .append("<Item Name=\"Persistent\\PercentUsed\">" + getExternalStorageUsed() + "</Item>")
                .append("</HGroup>");

        return info.toString();

    }

    /**
     * Returns the total internal storage of the system. It uses StatFs class to get the storage statistics. Sizes in
     * Bytes.
     * 
     * @return String Internal space of the system in Bytes
     */

    private String getInternalStorageTotal() {
        // Failure yields "" here, while the available-bytes getters fall back to "0".
        String totalInternalStorage = "";

        try {
            // Getting the internal storage size
            File internalStorage = Environment.getDataDirectory();
            Logger.d(TAG, internalStorage.toString());

            StatFs internalStat = new StatFs(internalStorage.getPath());
            totalInternalStorage = String.valueOf(internalStat.getTotalBytes());
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        return totalInternalStorage;
    }

    /**
     * Returns the available internal storage of the system. It uses StatFs class to get the storage statistics. Sizes
     * in Bytes.
     * 
     * @return String Available internal space of the system in Bytes
     */

    private String getInternalStorageAvailable() {
        String availableInternalStorage = "0";
        try {
            File internalStorage = Environment.getDataDirectory();

            StatFs internalStat = new StatFs(internalStorage.getPath());
            availableInternalStorage = String.valueOf(internalStat.getAvailableBytes());
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        return availableInternalStorage;
    }

    /**
     * Returns the percentage of the used internal storage of the system.
     * 
     * @return String percentage of storage used.
     */

    private String getInternalStorageUsed() {
        String percentUsed = "";
        try {
            File internalStorage = Environment.getDataDirectory();
            long totalBytes = 0;
            long availableBytes = 0;
            long usedPercent = 0;

            StatFs internalStat = new StatFs(internalStorage.getPath());
            totalBytes = internalStat.getTotalBytes();
            availableBytes = internalStat.getAvailableBytes();

            // The free percentage is truncated before subtraction, so used rounds up: total 1000,
            // available 333 gives 33, then 67. With zero total the division gives NaN, which casts
            // to 0 and reports 100.
            usedPercent = (long) ((double) availableBytes / totalBytes * 100);
            usedPercent = 100 - usedPercent;

            percentUsed = String.valueOf(usedPercent);
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        return percentUsed;
    }

    /**
     * @return String total external storage in device
     */
    private String getExternalStorageTotal() {
        String totalExternalStorage = "";
        try {
            // When external storage is not mounted, the total stays "" and no StatFs is made.
            if (externalMemoryAvailable() == true) {
                File externalStorage = Environment.getExternalStorageDirectory();
                Logger.d(TAG, externalStorage.toString());

                StatFs externalStat = new StatFs(externalStorage.getPath());
                totalExternalStorage = String.valueOf(externalStat.getTotalBytes());
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return totalExternalStorage;
    }

    /**
     * Checks whether the device (external space) supports mounted state or not
     * 
     * @return boolean value weather external space is available.
     */

    private boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts. Read-only and other states report as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the available external storage size in device
     * 
     * @return String available external storage in device.
     */
    private String getExternalStorageAvailable() {
        // Stays "0" when external storage is not mounted or the query throws.
        String availableExternalStorage = "0";

        try {
            if (externalMemoryAvailable() == true) {
                File externalStorage = Environment.getExternalStorageDirectory();

                StatFs externalStat = new StatFs(externalStorage.getPath());

                availableExternalStorage = String.valueOf(externalStat.getAvailableBytes());
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }

        return availableExternalStorage;
    }

    /**
     * Returns the percentage of the used external storage in device.
     * 
     * @return String percentage of external storage used.
     */
    private String getExternalStorageUsed() {
        String percentUsed = "";
        try {
            if (externalMemoryAvailable() == true) {
                StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long freePercent = (long) ((double) externalStat.getAvailableBytes() / externalStat.getTotalBytes() * 100);
                percentUsed = String.valueOf(100 - freePercent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "SSClient Exception" + e.toString());
        }
        return percentUsed;
    }

}
