/*
 * Collects per-app data points on an Android device (version, label, SDK levels, install location,
 * storage sizes, CPU time, battery share, network bytes and foreground time) through one
 * process-wide instance. Package and battery data are refreshed together by
 * updateApplicationDataPoints into a uid-keyed cache of AppData. The per-uid getters first call
 * shouldUpdateAppDataPoints, which uses a force flag and a 15-minute window to decide whether to
 * refresh, reuse the cache or report data as not yet available. Battery totals come from
 * reflection-based stats helpers chosen by SDK level, with a dumpsys fallback, and are held in
 * static fields that getAppBatteryConsumption reads. Network bytes and usage time are queried
 * fresh on every call instead of being cached.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.BatterySipper;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsHelperAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsManagerAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsManagerAccessA_12;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryUsageStatsHelperAccess;
import com.honeywell.tools.ssclient.opintel.storage.LocalStorageStats;
import com.honeywell.tools.ssclient.opintel.storage.StorageController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AppObservable implements IConstants {

    private static final boolean DBG = false;

    /**
     * First arbitrary uid handed out by getAppUsageTime to packages that share the system uid, so
     * each of them gets its own key in the result map.
     */
    private static final int BASE_ARBITRARY_SYSTEM_UID = 20000;

    private static final TimeUnit EXTREME_DEBUG_UNIT = TimeUnit.MINUTES;
    private static final TimeUnit MODERATE_DEBUG_UNIT = TimeUnit.HOURS;

    private static final int EXTREME_DEBUG_TIME = 5;
    private static final int MODERATE_DEBUG_TIME = 1;

    /**
     * Battery totals are static, so every instance and call path shares them; they are overwritten
     * by whichever stats source ran last (updateSippers, the SDK-specific updaters or the dumpsys
     * fallback).
     */
    private static double mConsumedPower;
    private static int mDischargePercentage;
    /**
     * Power of hidden (overcounted or unaccounted) sippers, reset to zero at the start of each
     * refresh and subtracted from the total before per-app shares are computed below Android S.
     */
    private static double mHiddenPowerMah;
    private static double mHiddenSmearPowerMah;

    private static AppObservable INSTANCE = null;

    /**
     * Battery drain per uid in mAh. On Android 12 and 13+ the whole map is replaced by the stats
     * accessor; below S, updateSippers writes one entry per app uid into the existing map.
     */
    private HashMap<Integer, Double> mUidBatteryConsumed = new HashMap<>();
    /**
     * Elapsed-realtime millis of the last unforced refresh; Long.MIN_VALUE means no unforced
     * refresh has completed yet, so the next check always refreshes.
     */
    private long mAppDataPointsTimestamp = Long.MIN_VALUE;
    private boolean mForce;
    private final Context mContext;
    private final PackageManager mPackageManager;
    private final TelephonyManager mTelephonyManager;
    private final AppUsage mAppUsage;
    private final NetworkStatsManager mNetworkStatsManager;
    private final StorageController mStorageController;

    /**
     * Cache keyed by uid. Packages sharing a uid overwrite each other here, so the last one in the
     * installed-apps list wins.
     */
    private final SparseArray<AppData> mPackageUidToAppDataMap = new SparseArray<>();
    /**
     * Rebuilt from scratch on every getAppUsageTime call; the map object itself is returned to
     * callers.
     */
    private final SparseArray<Pair<String, Long>> mPackageUidToAppUsageTimeMap = new SparseArray<>();
    private final SparseArray<Pair<String, Long>> mPackageUidToBatteryUsageTimeMap = new SparseArray<>();

    private AppObservable(final Context context) {
        // Uids 0 and SYSTEM_UID are seeded with a fixed version code, version name and
        // internal-only location, because updateApplicationDataPoints loads these entries instead
        // of asking the package manager about those uids.
        AppData.Builder builder = new AppData.Builder();
        builder
            .setVersionCode(100000000)
            .setVersionName("1.00.00.0000")
            .setInstalledLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        // uid 0 is root
        mPackageUidToAppDataMap.put(0, builder.build());
        mPackageUidToAppDataMap.put(android.os.Process.SYSTEM_UID, builder.build());
        mAppUsage = new AppUsage(context);
        mNetworkStatsManager = (NetworkStatsManager) context.
                getSystemService(Context.NETWORK_STATS_SERVICE);
        mForce = false;
        mPackageManager = context.getPackageManager();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mStorageController = new StorageController();
        mContext = context;
    }

    /**
     * Lazily creates the single instance under the class lock. The context from the first call is
     * kept for the lifetime of the process, and contexts passed to later calls are ignored here.
     */
    public static synchronized AppObservable get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppObservable(context);
        }
        return INSTANCE;
    }

    /**
     * Linear search returning the first sipper with the given uid. When nothing matches it returns
     * a fresh sipper, and the getters treat a sipper whose uid is -1 as missing data.
     */
    private BatterySipper findTargetSipper(final List<BatterySipper> batterySippers, final int uid) {
        for (BatterySipper batterySipper : batterySippers) {
            if (batterySipper.getUid() == uid) {
                return batterySipper;
            }
        }
        return new BatterySipper();
    }

    /**
     * Same first-match search keyed on package name, also falling back to a fresh empty sipper.
     */
    private BatterySipper findTargetSipper(
            final List<BatterySipper> batterySippers,
            final String packageName) {
        for (BatterySipper batterySipper : batterySippers) {
            if (batterySipper.getPackageName().equals(packageName)) {
                return batterySipper;
            }
        }
        return new BatterySipper();
    }

    /**
     * Runs the reflected helper through create, clear and refresh in that order, because stats
     * must be cleared and then refreshed before the usage list can be read. A failure at any step
     * yields an empty list rather than an exception.
     */
    private List<BatterySipper> updateSippers(final Context context) {
        Object mBatteryStatsHelper = BatteryStatsHelperAccess.getBatteryStatsHelperInstance(context, true);
        if (mBatteryStatsHelper == null) {
            return new ArrayList<>();
        }
        if (!BatteryStatsHelperAccess.create(mBatteryStatsHelper)) {
            return new ArrayList<>();
        }
        if (!BatteryStatsHelperAccess.clearStats(mBatteryStatsHelper)) {
            return new ArrayList<>();
        }
        // STATS_SINCE_CHARGED limits the figures to the period since the last full charge, which
        // matches the discharge percentage used to scale per-app shares.
        if (!BatteryStatsHelperAccess.refreshStats(context, mBatteryStatsHelper, BatteryStatsAccess.STATS_SINCE_CHARGED)) {
            return new ArrayList<>();
        }
        List<Object> sippers = BatteryStatsHelperAccess.getUsageList(mBatteryStatsHelper);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Object stats = BatteryStatsHelperAccess.getStats(mBatteryStatsHelper);
            mConsumedPower = BatteryStatsHelperAccess.getConsumedPower(mBatteryStatsHelper);
            mDischargePercentage = BatteryStatsHelperAccess.getDischargePercentage(stats);
            // Both totals at zero or below means the helper gave nothing usable, so the values are
            // parsed from dumpsys output instead.
            if (mConsumedPower <= 0 && mDischargePercentage <= 0) {
                getConsumedPowerBattery();
            }
            Timber.d("mConsumedPower %s and mDischargePercentage %s", mConsumedPower, mDischargePercentage);
        }

        if (sippers == null) {
            return new ArrayList<>();
        }
        if (sippers.size() == 0) {
            return new ArrayList<>();
        }
        final List<BatterySipper> result = new ArrayList<>();
        BatterySipper.Builder batterySipperBuilder = new BatterySipper.Builder();
        for (Object sipper : sippers) {
            BatterySipper batterySipper = batterySipperBuilder.build(sipper);
            // Keeps only app-type sippers with a real uid. The contains check depends on
            // BatterySipper equality and drops repeats before they are added.
            if (batterySipper.getUid() != -1
                    && batterySipper.getDrainType() == BatterySipper.DrainType.APP
                    && !result.contains(batterySipper)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Timber.d("updateSippers %s TotalSmearedPowerMah %s TotalPowerMah %s", batterySipper.getPackageName(), batterySipper.getTotalSmearedPowerMah(), batterySipper.getTotalPowerMah());
                    // Smeared power (which includes redistributed shared drain) is preferred. Raw
                    // total power is used only when no smeared value exists, and uids with neither
                    // stay out of the map.
                    if (batterySipper.getTotalSmearedPowerMah() > 0) {
                        mUidBatteryConsumed.put(batterySipper.getUid(), batterySipper.getTotalSmearedPowerMah());
                    } else if (batterySipper.getTotalPowerMah() > 0) {
                        mUidBatteryConsumed.put(batterySipper.getUid(), batterySipper.getTotalPowerMah());
                    }
                }

                result.add(batterySipper);
            }
        }

        // Hidden-sipper totals are only needed below S, where getAppBatteryConsumption subtracts
        // them from consumed power.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            removeHiddenBatterySippers(result);
            removeHiddenBatterySmearSippers(result);
        }

        return result;
    }

    /**
     * Walks the list backwards so that removing index i does not shift the entries not yet
     * visited. Only removed sippers whose drain type is outside the excluded hardware and
     * accounting types add to the total.
     */
    public void removeHiddenBatterySippers(List<BatterySipper> usageList) {
        double totalPowerMah = 0;
        for (int i = usageList.size() - 1; i >= 0; i--) {
            BatterySipper usage = usageList.get(i);

            // We are hiding OVERCOUNTED and UNACCOUNTED sippers.
            // The tracked drain of the hidden sippers is summed into mHiddenPowerMah.
            if (shouldHideSipper(usage)) {
                usageList.remove(i);
                if (usage.getDrainType() != BatterySipper.DrainType.OVERCOUNTED
                        && usage.getDrainType() != BatterySipper.DrainType.SCREEN
                        && usage.getDrainType() != BatterySipper.DrainType.UNACCOUNTED
                        && usage.getDrainType() != BatterySipper.DrainType.BLUETOOTH
                        && usage.getDrainType() != BatterySipper.DrainType.WIFI
                        && usage.getDrainType() != BatterySipper.DrainType.IDLE) {
                    totalPowerMah += usage.getTotalPowerMah();
                }
            }
        }
        mHiddenPowerMah = totalPowerMah;
        Timber.d("mHiddenPowerMah %s", mHiddenPowerMah);
    }

    /**
     * Same backward removal as above but sums smeared power into mHiddenSmearPowerMah. If the list
     * has already been passed through removeHiddenBatterySippers, no hidden sippers remain and the
     * total comes out as zero.
     */
    public void removeHiddenBatterySmearSippers(List<BatterySipper> usageList) {
        double totalPowerMah = 0;
        for (int i = usageList.size() - 1; i >= 0; i--) {
            BatterySipper usage = usageList.get(i);

            // We are hiding OVERCOUNTED and UNACCOUNTED sippers.
            // The tracked smeared drain of the hidden sippers is summed into mHiddenSmearPowerMah.
            if (shouldHideSipper(usage)) {
                usageList.remove(i);
                if (usage.getDrainType() != BatterySipper.DrainType.OVERCOUNTED
                        && usage.getDrainType() != BatterySipper.DrainType.SCREEN
                        && usage.getDrainType() != BatterySipper.DrainType.UNACCOUNTED
                        && usage.getDrainType() != BatterySipper.DrainType.BLUETOOTH
                        && usage.getDrainType() != BatterySipper.DrainType.WIFI
                        && usage.getDrainType() != BatterySipper.DrainType.IDLE) {
                    totalPowerMah += usage.getTotalSmearedPowerMah();
                }
            }
        }
        mHiddenSmearPowerMah = totalPowerMah;
        Timber.d("mHiddenPowerSmearMah %s", mHiddenSmearPowerMah);
    }

    /**
     * A sipper is hidden when its drain type is OVERCOUNTED or UNACCOUNTED; every other type is
     * kept.
     */
    public boolean shouldHideSipper(BatterySipper sipper) {
        return sipper.getDrainType() == BatterySipper.DrainType.OVERCOUNTED
                || sipper.getDrainType() == BatterySipper.DrainType.UNACCOUNTED;
    }

    /**
     * Android 13 and later: per-uid drain, discharge percentage and consumed power all come from
     * the battery stats manager accessor, replacing the uid map wholesale.
     */
    private void updateSippersAboveA13() {
        mUidBatteryConsumed = BatteryStatsManagerAccess.getBatteryStats();
        mDischargePercentage = BatteryStatsManagerAccess.getDischargePercentage();
        mConsumedPower = BatteryStatsManagerAccess.getConsumedPower();
    }

    /**
     * Android 12 (S and S_V2) variant of the same three reads, through the A_12 accessor.
     */
    private void updateSippersA12() {
        mUidBatteryConsumed = BatteryStatsManagerAccessA_12.getBatteryStats();
        mDischargePercentage = BatteryStatsManagerAccessA_12.getDischargePercentage();
        mConsumedPower = BatteryStatsManagerAccessA_12.getConsumedPower();
    }

    /**
     * Reads the same three values from the usage-stats helper and falls back to dumpsys when both
     * totals are at zero or below.
     */
    private void updateSippersBelowA12() {
        Object batteryUsageStats = BatteryUsageStatsHelperAccess.getBatteryStatsHelperInstance(mContext, true);
        mConsumedPower = BatteryUsageStatsHelperAccess.getConsumedPower(batteryUsageStats);
        mDischargePercentage = BatteryUsageStatsHelperAccess.getDischargePercentage(batteryUsageStats);
        mUidBatteryConsumed = BatteryUsageStatsHelperAccess.getStats(batteryUsageStats);
        Timber.d("mConsumedPower %s and mDischargePercentage %s", mConsumedPower, mDischargePercentage);
        if (mConsumedPower <= 0 && mDischargePercentage <= 0) {
            getConsumedPowerBattery();
        }
    }

    /**
     * Runs dumpsys batterystats and scans every output line. The discharge line sets
     * mConsumedPower and the upper-bound line sets mDischargePercentage, and a later matching line
     * overwrites an earlier one.
     */
    private void getConsumedPowerBattery() {
        Timber.d("getConsumedPowerBattery");
        Process p = null;
        BufferedReader input = null;
        try {
            p = Runtime.getRuntime().exec("dumpsys batterystats");
            input = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String line = input.readLine();
            while (line != null) {
                if (line.contains("Discharge:")) {
                    Timber.d("getConsumedPowerBattery %s", line);
                    // Takes the text after the first colon, cuts it at the first double space,
                    // then splits on single spaces and takes index 1. For example, text " 512 mAh"
                    // splits into "", "512", "mAh", giving 512.
                    String rightSplit = line.split(":")[1];
                    String leftSplit = rightSplit.split("  ")[0];
                    mConsumedPower = Double.parseDouble(leftSplit.split(" ")[1].split("  ")[0]);
                } else if (line.contains("Amount discharged (upper bound)")) {
                    Timber.d("getConsumedPowerBattery %s", line);
                    String rightSplit = line.split(":")[1];
                    String leftSplit = rightSplit.split("  ")[0];
                    mDischargePercentage = Integer.parseInt(leftSplit.split(" ")[1].split("  ")[0]);
                }
                line = input.readLine();
            }
        } catch (Exception e) {
            Timber.e("SSClient Exception %s", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Timber.e("SSClient Exception %s", e);
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Hidden totals are zeroed first so an SDK path that never recomputes them cannot leave values
     * from an earlier refresh.
     */
    private boolean updateApplicationDataPoints(final Context context, final boolean isBatteryData) {
        mHiddenPowerMah = 0;
        mHiddenSmearPowerMah = 0;
        Timber.d("updateApplicationDataPoints");
        final List<ApplicationInfo> packageInfoList =
                mPackageManager.getInstalledApplications(0);
        // An empty installed-apps list counts as a failed refresh and leaves the cache and
        // timestamp as they were.
        if (packageInfoList == null || packageInfoList.size() == 0) {
            return false;
        }

        // Picks the stats source by SDK level. updateSippers still runs afterwards on every level,
        // but it only fills totals and the uid map below S.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            updateSippersAboveA13();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) {
            updateSippersA12();
        }
        List<BatterySipper> batterySippers = updateSippers(context);
        // One builder serves every package. Each iteration either loads a cached AppData or sets
        // version, location, label, SDK levels and storage stats, and then always sets the sipper
        // before building.
        AppData.Builder appDataBuilder = new AppData.Builder();
        for (final ApplicationInfo applicationInfo : packageInfoList) {
            final AppData appData = mPackageUidToAppDataMap.get(applicationInfo.uid);
            // Root and system uids have no package info of their own, so their seeded entries are
            // reused as they are.
            if (applicationInfo.uid == android.os.Process.SYSTEM_UID ||
                    applicationInfo.uid == 0) {
                appDataBuilder.load(appData);
            } else {
                try {
                    final PackageInfo packageInfo =
                            mPackageManager.getPackageInfo(applicationInfo.packageName, 0);
                    String label = mPackageManager
                            .getApplicationLabel(applicationInfo).toString();
                    // Falls back to "Unknown" when the label text is empty.
                    if (TextUtils.isEmpty(label)) {
                        label = "Unknown";
                    }
                    LocalStorageStats localStorageStats = mStorageController.getStorageStats(context,
                            applicationInfo.packageName);

                    // If the version code and name still match the cached entry, that entry is
                    // reused, so label and storage stats for an unchanged app stay as first
                    // recorded.
                    if (appData != null && appData.getVersionCode() == packageInfo.versionCode
                            && TextUtils.equals(appData.getVersionName(), packageInfo.versionName)) {
                        appDataBuilder.load(appData);
                    } else {
                        appDataBuilder
                                .setVersionCode(packageInfo.versionCode)
                                .setVersionName(packageInfo.versionName)
                                .setInstalledLocation(packageInfo.installLocation)
                                .setLabel(label)
                                .setMinSdk(applicationInfo.minSdkVersion)
                                .setLocalStorageStats(localStorageStats)
                                .setTargetSdk(applicationInfo.targetSdkVersion);
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    Timber.e(exception);
                    continue;
                }
            }
            // Every entry gets a fresh sipper, or an empty one when the app had no battery record
            // this round.
            appDataBuilder.setBatterySipper(findTargetSipper(batterySippers, applicationInfo.uid));
            mPackageUidToAppDataMap.put(applicationInfo.uid, appDataBuilder.build());
        }
        // Only unforced refreshes move the timestamp, so a battery-driven forced refresh does not
        // postpone the next scheduled one.
        if (!isBatteryData) {
            mAppDataPointsTimestamp = SystemClock.elapsedRealtime();
        }
        return true;
    }

    /**
     * Synchronized so that the force flag is read and cleared, and a refresh is run, by one caller
     * at a time. True means the cache is usable, False means the refresh failed, and Default means
     * the caller should report no data yet.
     */
    private synchronized TriState shouldUpdateAppDataPoints(
            final Context context, boolean isDataCollect) {
        // A forced refresh runs once and clears the flag first, so the next call goes back to the
        // time-based rules.
        if (mForce) {
            Timber.d("updating applicationdatapoint when mForce is set to true");
            mForce = false;
            if (updateApplicationDataPoints(context, true)) {
                return TriState.True;
            } else {
                return TriState.False;
            }
        }
        if (mAppDataPointsTimestamp != Long.MIN_VALUE) {
            final long now = SystemClock.elapsedRealtime();
            // With data collected at least once, requests made within 15 minutes of boot get
            // Default instead of a refresh.
            if (isDataCollect
                    && now < TimeUnit.MINUTES.toMillis(15)) {
                return TriState.Default;
            }
            // Example: last refresh at 20 min and now at 30 min gives 20 > 15, so the cache is
            // used; at 40 min, 20 > 25 fails and a refresh runs.
            if (mAppDataPointsTimestamp > now - TimeUnit.MINUTES.toMillis(15)) {
                return TriState.True;
            }
        }
        if (updateApplicationDataPoints(context, false)) {
            return TriState.True;
        } else {
            return TriState.False;
        }
    }

    /**
     * Not synchronized; the flag is consumed by the next shouldUpdateAppDataPoints call.
     */
    public void setForce(final boolean force) {
        Timber.d("setForce %s", force);
        mForce = force;
    }

    /**
     * Returns the app's foreground CPU time from the cached sipper. Error means the refresh
     * failed; not-available covers the early-boot window, an unknown uid and an app without a
     * battery record.
     */
    public Result<Long> getCPUForeground(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null) {
            return Result.currentNotAvailable(true);
        }
        BatterySipper batterySipper = appData.getBatterySipper();
        if (batterySipper.getUid() == -1) {
            return Result.currentNotAvailable(true);
        }
        return Result.ok(batterySipper.getCpuFgTimeMs());
    }

    /**
     * Same flow as getCPUForeground but returns total CPU time.
     */
    public Result<Long> getCPUtotal(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null) {
            return Result.currentNotAvailable(true);
        }
        BatterySipper batterySipper = appData.getBatterySipper();
        if (batterySipper.getUid() == -1) {
            return Result.currentNotAvailable(true);
        }
        return Result.ok(batterySipper.getCpuTimeMs());
    }

    /**
     * Forces a refresh so the totals and per-uid drain are current, then turns each uid's mAh into
     * a percentage of battery discharged since the last charge.
     */
    public Result<SparseArray<Pair<String, Long>>> getAppBatteryConsumption(final Context context) {
        final List<ApplicationInfo> packageInfoList =
                mPackageManager.getInstalledApplications(0);
        if (packageInfoList == null || packageInfoList.size() == 0) {
            return Result.error();
        }

        // The returned map is this shared field, cleared here, so an earlier result held by a
        // caller changes on the next call.
        mPackageUidToBatteryUsageTimeMap.clear();
        setForce(true);
        shouldUpdateAppDataPoints(context, false);
        double totalUsage = 0;
        long percentage = 0;
        // Uids without a drain entry are skipped. The percentage is pval divided by consumed
        // power, times discharge percentage.
        for (final ApplicationInfo applicationInfo : packageInfoList) {
            int uid = applicationInfo.uid;
            if (!mUidBatteryConsumed.containsKey(uid)) continue;

            double pval = mUidBatteryConsumed.get(uid);
            if (getConsumedPower() > 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Below S, hidden power is taken out of the total so the visible apps share
                    // the whole discharge. Raw hidden power is preferred over smeared hidden
                    // power. Example: pval 50, total 1000, hidden 200, discharge 40 gives 50 / 800
                    // * 40 = 2.5, which rounds to 3.
                    if (mHiddenPowerMah > 0) {
                        try {
                            totalUsage = (pval / (getConsumedPower() - mHiddenPowerMah)) * getDischargePercentage();
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                            totalUsage = 0;
                        }
                    } else if (mHiddenSmearPowerMah > 0) {
                        try {
                            totalUsage = (pval / (getConsumedPower() - mHiddenSmearPowerMah)) * getDischargePercentage();
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                            totalUsage = 0;
                        }
                    } else {
                        try {
                            totalUsage = (pval / getConsumedPower()) * getDischargePercentage();
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                            totalUsage = 0;
                        }
                    }
                } else {
                    try {
                        // Example: pval 50, consumed 1000, discharge 40 gives 50 / 1000 * 40 =
                        // 2.0, so 2 percent.
                        totalUsage = (pval / getConsumedPower()) * getDischargePercentage();
                    } catch (Exception e) {
                        Timber.e(e.getMessage());
                        totalUsage = 0;
                    }
                }
            }

            percentage = Math.round(totalUsage);
            // Only shares strictly between 0 and 100 after rounding are reported; shares that
            // round to 0 are dropped.
            if (percentage < 100 && percentage > 0) {
                Timber.d("Battery Consumption for Package %s UID %s is %s where Consumed Power is %s and DischargePercentage is %s value result %s and value was %s", applicationInfo.packageName, uid, percentage, getConsumedPower(), getDischargePercentage(), totalUsage, pval);
                Pair<String, Long> samples;
                // System and root uids get fixed names instead of a package name, so the entry is
                // labelled by uid rather than by whichever package was listed last.
                if (applicationInfo.uid == android.os.Process.SYSTEM_UID) {
                    samples = new Pair<>("com.android.system", percentage);
                } else if (applicationInfo.uid == 0) {
                    samples = new Pair<>("com.android.root", percentage);
                } else {
                    samples = new Pair<>(applicationInfo.packageName, percentage);
                }
                mPackageUidToBatteryUsageTimeMap.put(uid, samples);
            }
        }
        return Result.ok(mPackageUidToBatteryUsageTimeMap);
    }

    public double getConsumedPower() {
        return mConsumedPower;
    }


    public int getDischargePercentage() {
        return mDischargePercentage;
    }

    /**
     * Sums received bytes over Wi-Fi and mobile. For this app's own uid it returns 0 without
     * querying.
     */
    public Result<Long> getNetworkReceived(final Context context, final int uid) {
        final int[] networkType = {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE
        };
        final int packageUid = android.os.Process.myUid();
        long totalBytes = 0;
        if (uid == packageUid) {
            return Result.ok(0L);
        }
        for (int index = 0; index < networkType.length; ++index) {
            totalBytes += getPackageNetworkBytesDetail(networkType[index], uid,
                    WhichStat.RX);
        }
        return Result.ok(totalBytes);
    }

    /**
     * Same as getNetworkReceived but sums transmitted bytes.
     */
    public Result<Long> getNetworkSent(final Context context, final int uid) {
        final int[] networkType = {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE
        };
        long totalBytes = 0;
        final int packageUid = android.os.Process.myUid();
        if (uid == packageUid) {
            return Result.ok(0L);
        }
        for (int index = 0; index < networkType.length; index++) {
            totalBytes += getPackageNetworkBytesDetail(networkType[index], uid, WhichStat.TX);
        }
        return Result.ok(totalBytes);
    }

    /**
     * Queries every bucket for the uid from epoch 0 to one day after now, which covers all
     * recorded history, and sums either rx or tx bytes.
     */
    private long getPackageNetworkBytesDetail(
            final int networkType, final int uid, final WhichStat whichStat) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        NetworkStats networkStats = null;
        long totalBytes = 0;
        try {
            String subscriberId = "";
            // Mobile stats are keyed by subscriber id. An empty id is passed for Wi-Fi, or when
            // the telephony manager returns none.
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                final String mobileSubscriberId = mTelephonyManager.getSubscriberId();
                if (!TextUtils.isEmpty(mobileSubscriberId)) {
                    subscriberId = mobileSubscriberId;
                }
            }
            networkStats = mNetworkStatsManager.
                    queryDetailsForUid(networkType, subscriberId, 0L,
                            calendar.getTimeInMillis(),
                            uid);
        } catch (IllegalArgumentException | SecurityException e) {
            Timber.e(e);
        }
        if (networkStats == null) {
            return totalBytes;
        }
        while (networkStats.hasNextBucket()) {
            // Each bucket is read into a fresh Bucket object before its bytes are added.
            final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            networkStats.getNextBucket(bucket);
            switch (whichStat) {
                case RX:
                    totalBytes += bucket.getRxBytes();
                    break;
                case TX:
                    totalBytes += bucket.getTxBytes();
                    break;
                default:
                    break;
            }
        }
        networkStats.close();
        return totalBytes;
    }

    /**
     * Refreshes usage data, then maps each uid to its package name and foreground time in the
     * shared map, which is cleared on every call.
     */
    public Result<SparseArray<Pair<String, Long>>> getAppUsageTime() {
        final List<ApplicationInfo> packageInfoList =
                mPackageManager.getInstalledApplications(0);
        if (packageInfoList == null || packageInfoList.size() == 0) {
            return Result.error();
        }
        mAppUsage.updateAppUsage();
        mPackageUidToAppUsageTimeMap.clear();
        Map<String, Integer> packageMap = new HashMap<>();
        int uidCounter = BASE_ARBITRARY_SYSTEM_UID;
        for (final ApplicationInfo applicationInfo : packageInfoList) {
            final AppStats appStats = mAppUsage.getAppStats(applicationInfo.packageName);
            int packageUid = applicationInfo.uid;
            // -1 marks a package with no usage stats, which keeps it apart from a real zero.
            long packageUsageTime = appStats != null ? appStats.getTimeInForeground() : -1;

            // System packages share one uid, so each one gets an arbitrary uid of its own
            if (applicationInfo.uid == android.os.Process.SYSTEM_UID) {
                // Example: the first system-uid package gets 20000 and the next new name gets
                // 20001. A name already seen reuses its number.
                packageUid = packageMap.getOrDefault(applicationInfo.packageName, -1);
                if (packageUid == -1) {
                    packageUid = uidCounter++;
                    packageMap.put(applicationInfo.packageName, packageUid);
                }

                Pair<String, Long> packageUsageTimeInfo = mPackageUidToAppUsageTimeMap.get(
                        packageUid, new Pair<>("", -1L));

                // If that arbitrary uid already has a time, the two are summed. A missing current
                // time (-1) takes the stored value as it is.
                if (packageUsageTimeInfo.second != -1) {
                    packageUsageTime = packageUsageTime == -1 ?
                            packageUsageTimeInfo.second : packageUsageTime + packageUsageTimeInfo.second;
                }
            }

            // Only positive times are stored, so packages with zero or unknown usage do not
            // appear.
            if (packageUsageTime > 0) {
                Pair<String, Long> samples = new Pair<>(applicationInfo.packageName, packageUsageTime);
                mPackageUidToAppUsageTimeMap.put(packageUid, samples);
            }
        }
        return Result.ok(mPackageUidToAppUsageTimeMap);
    }

    /**
     * Returns the cached install location. This app's own uid is reported as not available.
     */
    public Result<Integer> getInstalledLocation(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getInstalledLocation());
        }
    }

    /**
     * Passes isDataCollect false, so it never gets Default and refreshes even during the
     * early-boot window.
     */
    public Result<Integer> getVersionCode(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, false);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // This app's own version is read straight from the package manager instead of the cache; a
        // lookup failure is reported as not available.
        if (uid == android.os.Process.myUid()) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                final PackageInfo packageInfo =
                        packageManager.getPackageInfo(context.getPackageName(), 0);
                return Result.ok(packageInfo.versionCode);
            } catch (Exception exception) {
                return Result.currentNotAvailable(true);
            }
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getVersionCode());
        }
    }

    /**
     * Also skips the early-boot wait. This app's own version comes from Utils.getVersion, and an
     * empty cached name is returned as "".
     */
    public Result<String> getVersionName(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, false);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        if (uid == android.os.Process.myUid()) {
            return Result.ok(Utils.getVersion(context));
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null) {
            return Result.currentNotAvailable(true);
        } else {
            final String versionName = appData.getVersionName();
            return Result.ok(TextUtils.isEmpty(versionName) ? "" : versionName);
        }
    }

    /**
     * Returns the cached label, which updateApplicationDataPoints sets to "Unknown" when the label
     * text is empty. This app's own uid is not reported.
     */
    public Result<String> getLabel(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            final String label = appData.getLabel();
            TextUtils.isEmpty(label);
            return Result.ok(appData.getLabel());
        }
    }

    /**
     * Returns the cached minimum SDK; the refresh and not-available rules match the other cached
     * getters.
     */
    public Result<Integer> getMinSdk(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getMinSdk());
        }
    }

    /**
     * Returns the cached target SDK under the same rules.
     */
    public Result<Integer> getTargetSdk(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getTargetSdk());
        }
    }

    /**
     * Returns the cached app size, built from the storage stats recorded at the last refresh that
     * read them.
     */
    public Result<Long> getAppSize(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getAppSize());
        }
    }

    /**
     * Returns the cached data size under the same refresh and own-uid rules as getAppSize.
     */
    public Result<Long> getDataSize(final Context context, final int uid) {
        final TriState triState = shouldUpdateAppDataPoints(context, true);
        if (triState.equals(TriState.False)) {
            return Result.error();
        } else if (triState.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }
        final AppData appData = mPackageUidToAppDataMap.get(uid);
        if (appData == null || uid == android.os.Process.myUid()) {
            return Result.currentNotAvailable(true);
        } else {
            return Result.ok(appData.getDataSize());
        }
    }

    /**
     * Chooses whether getPackageNetworkBytesDetail sums received or transmitted bytes.
     */
    private enum WhichStat {
        RX, TX
    }
}
