/*
 * Reports total and free bytes for three filesystems, plus CPU load and RAM usage, as Result
 * values. A single process-wide instance caches the storage figures, read through
 * StorageController's StatFs for each filesystem. The cache is refreshed when first used, when 15
 * minutes have passed, or on the next storage getter after setForce(true). CPU load and RAM usage
 * bypass that cache. CPU load is parsed from the output of "dumpsys cpuinfo" and RAM usage is
 * computed from /proc/meminfo. Only get() is synchronized, so the cache fields and the force flag
 * are shared by all callers without locking.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.mainsysinfo;

import android.content.Context;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.MainSysInfoDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.storage.StorageController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class MainSysInfoObservable implements IConstants {

    private static final boolean DBG = false;

    /**
     * Created once; the context from the first get() call is the one kept.
     */
    private static MainSysInfoObservable INSTANCE;

    /**
     * Divisor for the kB-to-MB step in getRamInfo.
     */
    private static final int KB_IN_MB = 1024;

    private final StorageController mStorageController;
    private final MainSysInfoDataPoints mMainSysInfoDataPoints;

    private Context mContext;
    private long mTimestamp;
    /**
     * One-shot flag that the next storage getter consumes and clears.
     */
    private boolean mForce;

    private MainSysInfoObservable(Context pContext) {
        mContext = pContext;
        mTimestamp = Long.MIN_VALUE;
        mStorageController = new StorageController();
        mMainSysInfoDataPoints = new MainSysInfoDataPoints();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; contexts passed to
     * later calls are ignored.
     */
    public static synchronized MainSysInfoObservable get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MainSysInfoObservable(context);
        }
        return INSTANCE;
    }

    public Result<Long> getAvailableIPSM() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        // The first refresh, forced or timed, sets mTimestamp, so this returns the value just read.
        if (mTimestamp != Long.MIN_VALUE) {
            // Values are byte counts from StatFs, or 0 when StatFs was null at the last refresh.
            result = mMainSysInfoDataPoints.mAvailableIPSM;
        }
        return Result.ok(result);
    }

    public Result<Long> getSizeIPSM() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        if (mTimestamp != Long.MIN_VALUE) {
            result = mMainSysInfoDataPoints.mSizeIPSM;
        }
        return Result.ok(result);
    }

    public Result<Long> getAvailableSDCard() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        if (mTimestamp != Long.MIN_VALUE) {
            result = mMainSysInfoDataPoints.mAvailableSDCard;
        }
        return Result.ok(result);
    }

    public Result<Long> getSizeSDCard() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        if (mTimestamp != Long.MIN_VALUE) {
            result = mMainSysInfoDataPoints.mSizeSDCard;
        }
        return Result.ok(result);
    }

    public Result<Long> getAvailableData() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        if (mTimestamp != Long.MIN_VALUE) {
            result = mMainSysInfoDataPoints.mAvailableData;
        }
        return Result.ok(result);
    }

    public Result<Long> getSizeData() {
        long result = 0;
        updateMainSysInfoDataPointsIfStale();
        if (mTimestamp != Long.MIN_VALUE) {
            result = mMainSysInfoDataPoints.mSizeData;
        }
        return Result.ok(result);
    }

    public Result<String> getCPUData() {
        // CPU and RAM values do not use the storage cache. They are read afresh on every call.
        String result = getcpuinfo();
        if (!TextUtils.isEmpty(result)) {
            // Example: a captured prefix "25% " becomes "25". An empty result passes through as
            // "".
            result = result.replace("%", "").replace(" ", "");
        }
        Timber.d("GetCPU %s",result);
        return Result.ok(result);
    }

    public Result<String> getRAMData() {
        return Result.ok(getRamInfo());
    }

    // Returns the part of the last "TOTAL" line of dumpsys cpuinfo before the "TOTAL" token
    private String getcpuinfo() {
        Process process = null;
        BufferedReader br = null;
        String cpuTotal = "";
        try {
            // Runs the dumpsys command and reads all of its standard output until the end of the
            // stream.
            process = Runtime.getRuntime().exec("dumpsys cpuinfo");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                if (strLine.contains("TOTAL")) {
                    Timber.i("netstatsdata : %s", strLine);
                    // A later TOTAL line overwrites an earlier one. Element 0 is the text before
                    // the first "TOTAL", which is empty if the line starts with it.
                    cpuTotal = strLine.split("TOTAL")[0];
                }
            }

            // Returning here still runs the finally block, so the reader is closed and the process
            // destroyed.
            if (!TextUtils.isEmpty(cpuTotal)) {
                return cpuTotal;
            }
        } catch (IOException e) {
            Timber.e("getcpuinfo : %s", e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                Timber.e(e.getMessage());
            }
        }

        // Empty string when no line contained "TOTAL" or reading failed.
        return cpuTotal;
    }

    // Used RAM in percent, computed from MemTotal and MemFree of /proc/meminfo
    private String getRamInfo(){
        // Group 1 is the key before the colon and group 2 is the first run of digits after it.
        Pattern pattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        RandomAccessFile reader = null;
        float total = 0, free = 0;
        String RAM_USAGE = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = null;
            while ((line = reader.readLine())!= null)  {
                final Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    final String key = matcher.group(1);
                    final String value = matcher.group(2);
                    if (key.equalsIgnoreCase("MemTotal")) {
                        total = Long.parseLong(value);
                    } else if (key.equalsIgnoreCase("MemFree")) {
                        // Only one MemFree line is expected, so += acts like plain assignment.
                        free += Long.parseLong(value);
                    }
                }
            }
            // Example: MemTotal 2048000 kB and MemFree 512000 kB give 2000 and 500 MB, then
            // (1500/2000)*100 = 75, formatted "75.00". Dividing both by 1024 leaves the ratio
            // unchanged.
            total /= KB_IN_MB;
            free /= KB_IN_MB;
            // With no MemTotal line, total is 0, 0/0 gives NaN and the text becomes "NaN".
            // String.format uses the default locale, so the decimal separator can be a comma.
            RAM_USAGE = String.format("%.02f", ((total - free)/total)*100);
            Timber.d("RAM usage is: %s",RAM_USAGE);
        } catch (IOException e) {
            Timber.e(e.getMessage());
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing file");
            }
        }
        // Empty string if /proc/meminfo could not be read.
        return RAM_USAGE;
    }

    // Refreshes the storage data points when forced or when older than 15 minutes
    private void updateMainSysInfoDataPointsIfStale() {
        // A forced refresh clears the flag and sets mTimestamp only while it is unset, so once
        // set, the 15-minute schedule still runs from the last timed refresh.
        if (mForce) {
            Timber.d("Updating MainSysInfoData when force is set to true");
            mForce = false;
            updateMainSysInfoDataPoints(mTimestamp == Long.MIN_VALUE);
        } else {
            // Example: last timed refresh at 1,000,000 ms; 15 minutes is 900,000 ms, so calls at
            // 1,900,000 ms or later refresh.
            if (mTimestamp == Long.MIN_VALUE ||
                    mTimestamp <= SystemClock.elapsedRealtime() -
                            TimeUnit.MINUTES.toMillis(15L)) {
                updateMainSysInfoDataPoints(true);
            }
        }
    }

    private void updateMainSysInfoDataPoints(boolean updateTimestamp) {
        Timber.d("updateMainSysInfoDataPoints");
        // Each filesystem's StatFs is fetched in turn; a null StatFs zeroes both its size and its
        // available figure instead of keeping old values.
        StorageController.FileSystems[] fileSystems = StorageController.FileSystems.values();
        for (StorageController.FileSystems fileSystem : fileSystems) {
            StatFs statFs = mStorageController.getFileSystemStatFs(fileSystem);
            switch (fileSystem) {
                case IPSM:
                    if (null != statFs) {
                        mMainSysInfoDataPoints.mSizeIPSM = statFs.getTotalBytes();
                        mMainSysInfoDataPoints.mAvailableIPSM = statFs.getAvailableBytes();
                    } else {
                        mMainSysInfoDataPoints.mSizeIPSM = 0;
                        mMainSysInfoDataPoints.mAvailableIPSM = 0;
                    }
                    break;
                case SDCARD:
                    if (null != statFs) {
                        mMainSysInfoDataPoints.mSizeSDCard = statFs.getTotalBytes();
                        mMainSysInfoDataPoints.mAvailableSDCard = statFs.getAvailableBytes();
                    } else {
                        mMainSysInfoDataPoints.mSizeSDCard = 0;
                        mMainSysInfoDataPoints.mAvailableSDCard = 0;
                    }
                    break;
                case DATA:
                    if (null != statFs) {
                        mMainSysInfoDataPoints.mSizeData = statFs.getTotalBytes();
                        mMainSysInfoDataPoints.mAvailableData = statFs.getAvailableBytes();
                    } else {
                        mMainSysInfoDataPoints.mSizeData = 0;
                        mMainSysInfoDataPoints.mAvailableData = 0;
                    }
                    break;
            }
        }

        // With false the figures are refreshed, but the 15-minute clock is not restarted.
        if (updateTimestamp) {
            mTimestamp = android.os.SystemClock.elapsedRealtime();
        }
    }

    /**
     * Passing false cancels a pending forced refresh that no getter has consumed yet.
     */
    public void setForce(boolean pForce) {
        Timber.d("setForce %s", pForce);
        mForce = pForce;
    }
}
