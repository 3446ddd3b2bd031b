/*
 * Supplies battery facts for the device the app runs on: a serial number, manufacture date, part
 * number and authentication flag chosen by device type, plus live BatteryManager readings,
 * discharge tracking and on-battery usage times. Live readings come from a bus subscription whose
 * values are copied into a BatteryDataPoints cache, refreshed at most once per 15 minutes unless a
 * caller forces it, and each live getter checks that freshness rule before reading the cache.
 * On-battery times are gathered in one pass by updateBatteryStats through the reflection helpers
 * into a sparse map, and each matching getter hands its value out once. A single shared instance
 * is built lazily by get, so every caller sees the same cache, flags and maps.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.battery;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.batterygauge.BatteryGaugeObservable;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsHelperAccess;
import com.honeywell.tools.ssclient.opintel.reflectionApis.BatteryStatsImplAccess;
import com.honeywell.tools.ssclient.opintel.utils.IsFeatureSupported;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A class that provides battery related data.
 */
public final class BatteryObservable implements IConstants {

    @SuppressWarnings({"FieldCanBeLocal", "The following used for debugging purposes only."})
    private static final boolean DBG = false;

    /**
     * Divisor from microseconds to whole seconds for the stats times; integer division truncates,
     * so 2,500,000 becomes 2.
     */
    private static final int MICRO_TO_SECONDS = 1000000;
    /**
     * Files whose first line holds the battery serial number; getBatterySerialNumber picks one per
     * device type, and for CT50 it tries the TI file before the Maxim file.
     */
    private static final String mSmartBatterySerialNumberPath = "/sys/class/power_supply/smart_battery/serial_number";
    private static final String mCT50TISerialNumberPath = "/sys/devices/platform/bq27742-test/serialnumber";
    private static final String mCT50MaximSerialNumberPath = "/sys/class/power_supply/max1720x_battery/serial_number";
    private static final String mD75ETISerialNumberPath = "/sys/devices/platform/bq27541-test/serialnumber";
    private static final String mCT30XPSerialNumberPath = "/sys/power/hon_battery/battery_auth/serialnumber";
    private static final String mEDASerialNumberPath = "/sys/class/power_supply/battery/serial_number";
    private static final String mCN51SerialNumberPath = "/sys/class/power_supply/bq27000-battery/serial_number";

    /**
     * Used both ways: BatteryManager current values are divided by it (microamps to milliamps),
     * and millisecond clock readings are multiplied by it to get the microsecond times the stats
     * calls take.
     */
    private static final int MICRO_TO_MILLI = 1000;
    /**
     * Set once by get; later calls return it and ignore their own context and device type.
     */
    private static BatteryObservable INSTANCE;
    /**
     * Keys into the BatteryDataPoints cache and into the map built by generateBatteryChangeEvent;
     * the first nine are filled from the bus, the last three only by the discharge methods.
     */
    public enum BatteryManagerKey {
        Level, PlugType, Health, Status, Technology, Voltage, Temperature, Charging, Healthy,
        DischargeRateLevel, DischargeDuration, DischargeDurationTimestamp
    }

    /**
     * Slots of mOnBatteryKeyToOnTimeMap; the int given to each constant is the key used in the
     * sparse map, from 0 to 8.
     */
    private enum OnBatteryKey {
        UpTime(0), ComputedTimeRemaining(1), CameraOnTime(2), DisplayOnTime(3), FlashlightOnCount(4),
        FlashlightOnTime(5), BTScanOnTime(6), PhoneOnTime(7), WLANOnTime(8);

        private static final SparseArray<OnBatteryKey> map;

        static {
            // Built once when the enum is loaded, so the int-to-constant lookup below needs no
            // search over values().
            map = new SparseArray<>();
            for (OnBatteryKey key : OnBatteryKey.values()) {
                map.put(key.mValue, key);
            }
        }

        private final Integer mValue;

        OnBatteryKey(final int value) {
            mValue = value;
        }

        /**
         * Overloads the enum's own valueOf(String); SparseArray.get yields null for any number
         * with no constant.
         */
        public static OnBatteryKey valueOf(final int onBatteryKey) {
            return map.get(onBatteryKey);
        }

        public int getValue() {
            return mValue;
        }
    }

    // A map to keep track of and supply battery on time stats.
    private final SparseLongArray mOnBatteryKeyToOnTimeMap;
    // The default value indicating that we currently have no value to supply.
    private final int mDefaultValue = -1;
    // A BatteryDataPoints object used to cache battery manager data points for a limited time.
    private BatteryDataPoints mBatteryDataPoints;
    // For observing the BatteryManager object's data points.
    private BatteryManagerDataPointsBus mBatteryManagerDataPointsBus;
    // The context this observable was created with.
    private Context mContext;
    // So we can access the battery manager related methods.
    private BatteryManager mBatteryManager;
    // For getting battery manufactured date related information.
    private BatteryGaugeObservable mBatteryGaugeObservable;
    // The device type we are running on.
    private final OpIntelAppSettings.DeviceType mDeviceType;
    /**
     * Runs the battery authentication check for this device type; getAuthenticated calls it at
     * most once while the result is 1 or 0.
     */
    private final BattAuth mBattAuth;
    /**
     * Path the most recent serial read used; only the cases that read a file update it, and
     * getManufacturedDate reads it for CT50 right after calling getBatterySerialNumber.
     */
    private String mSerialNumberPath;
    /**
     * Holds "" until the first read and "Unknown" whenever a read gives an empty or null line.
     */
    private String mBatterySerialNumber;
    private String mManufacturedDate;
    /**
     * Starts at -1 (mDefaultValue) meaning not checked yet, then holds 1 or 0.
     */
    private int mAuthenticated;
    /**
     * One-shot flag: shouldUpdateBatteryManagerDataPoints clears it on the call that honours it.
     */
    private boolean mForce;

    /**
     * Sets only what needs no Context, so the final fields and the sentinels are in place before
     * the Context-based collaborators are made.
     */
    private BatteryObservable(final OpIntelAppSettings.DeviceType deviceType) {
        mBatterySerialNumber = "";
        mManufacturedDate   = "";
        mAuthenticated = mDefaultValue;
        mDeviceType = deviceType;
        mOnBatteryKeyToOnTimeMap = new SparseLongArray();
        mBattAuth = new BattAuth(mDeviceType);
    }

    private BatteryObservable(final Context context,
                              final OpIntelAppSettings.DeviceType deviceType) {

        // Java requires this delegation to come first, which is why the Context-based members are
        // assigned after it.
        this(deviceType); // Delegate

        mBatteryDataPoints = new BatteryDataPoints(context);
        mBatteryManagerDataPointsBus = BatteryManagerDataPointsBus.get(context);
        mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        mBatteryGaugeObservable = BatteryGaugeObservable.get(context, mDeviceType);

        mContext = context;
    }

    /**
     * Synchronized so two threads cannot each build an instance on first use; the first caller's
     * arguments fix the device type for the process.
     */
    public static synchronized BatteryObservable get
            (final Context context, final OpIntelAppSettings.DeviceType deviceType) {

        if (INSTANCE == null) {
            INSTANCE = new BatteryObservable(context, deviceType);
        }
        return INSTANCE;
    }

    public void reset() {
        mBatteryDataPoints.resetTimestamp();
    }

    /**
     * Requests the current BatteryManager data points and caches them.
     */
    private boolean updateBatteryManagerDataPoints(final boolean shouldCache) {
        // Let us request aka observe the battery stats captured by the BatteryManager object.
        CompositeDisposable disposable = new CompositeDisposable();
        // The consumer copies each field the bus hands over into the cache, all as strings except
        // Status, which is written again as an int.
        disposable.add(mBatteryManagerDataPointsBus.observe().subscribe(
                new Consumer<BatteryManagerDataPoints>() {
                    @Override
                    public void accept(final BatteryManagerDataPoints batteryManagerDataPoints) throws Exception {
                        Timber.d("accept BatteryManagerDataPoints %s", batteryManagerDataPoints.toString());
                        mBatteryDataPoints.put(BatteryManagerKey.Level, batteryManagerDataPoints.mLevelAsString);
                        mBatteryDataPoints.put(BatteryManagerKey.PlugType, batteryManagerDataPoints.mPlugTypeAsString);
                        mBatteryDataPoints.put(BatteryManagerKey.Health, batteryManagerDataPoints.mHealthAsString);
                        mBatteryDataPoints.put(BatteryManagerKey.Status, batteryManagerDataPoints.mStatusAsString);
                        // getBatteryChargerState reads Status back with getInt, so this int write
                        // is the form it depends on.
                        mBatteryDataPoints.put(BatteryManagerKey.Status, batteryManagerDataPoints.mStatusAsInt);
                        mBatteryDataPoints.put(BatteryManagerKey.Technology, batteryManagerDataPoints.mTechnology);
                        mBatteryDataPoints.put(BatteryManagerKey.Voltage, batteryManagerDataPoints.mVoltageAsString);
                        // BatteryManager reports temperature in tenths of a degree Celsius; a raw
                        // 312 becomes 31.2 and is stored as "31.2".
                        float temperatureAsFloat = ((float) batteryManagerDataPoints.mTemperatureAsInt) / 10F;
                        mBatteryDataPoints.put(BatteryManagerKey.Temperature, Float.toString(temperatureAsFloat));
                        mBatteryDataPoints.put(BatteryManagerKey.Charging, batteryManagerDataPoints.mChargingAsString);
                        mBatteryDataPoints.put(BatteryManagerKey.Healthy, batteryManagerDataPoints.mHealthyAsString);
                    }
                }));
        // Clearing disposes the subscription at once, so only values the bus delivers while
        // subscribe() runs reach the cache.
        disposable.clear();

        // With shouldCache false the timestamp is left alone, so a refresh from
        // generateBatteryChangeEvent does not restart the 15-minute window.
        if (shouldCache) {
            // What's the "current" elapsed time?
            mBatteryDataPoints.put(BatteryDataPoints.Key.BatteryManagerTimestamp, SystemClock.elapsedRealtime());
        }

        // Returns true whether or not the bus delivered anything, so callers mapping this to
        // TriState always get True from this path.
        return true;
    }

    /**
     * @return True if we are successful, False otherwise.
     */
    private synchronized TriState shouldUpdateBatteryManagerDataPoints() {
        // Have we been nudged to update contents of this observer?
        if (mForce) {
            Timber.d("updating BatteryManagerDataPoints when mForce is set to true");
            // The flag is cleared before refreshing, so one setForce(true) causes exactly one
            // extra refresh.
            mForce = false;
            return updateBatteryManagerDataPoints(true) ? TriState.True : TriState.False;
        }

        // Long.MIN_VALUE is treated as no timestamp stored yet, which skips both freshness tests
        // and refreshes below.
        final long elapsedTimeInMillis = mBatteryDataPoints.getLong(BatteryDataPoints.Key.BatteryManagerTimestamp);
        if (elapsedTimeInMillis != Long.MIN_VALUE) {
            // Has the device been up for less than 15 minutes?
            if (SystemClock.elapsedRealtime() < TimeUnit.MINUTES.toMillis(15)) {
                return TriState.True;
            }
            // Were the data points cached within the last 15 minutes?
            if (elapsedTimeInMillis > (SystemClock.elapsedRealtime() - TimeUnit.MINUTES.toMillis(15))) {
                return TriState.True;
            }
        }

        // Reached when nothing was cached or the cached copy is older than 15 minutes.
        return updateBatteryManagerDataPoints(true) ? TriState.True : TriState.False;
    }

    public void setForce(final boolean force) {
        Timber.d("setForce %s", force);
        mForce = force;
    }

    /**
     * Every path returns Result.ok; a missing or empty file shows up as the value "Unknown", not
     * as an error.
     */
    public synchronized Result<String> getBatterySerialNumber() {

        switch (mDeviceType) {

            case DEVICE_TYPE_CT60:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CK65:
            case DEVICE_TYPE_RT10A:
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT30XP:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CK62:
            case DEVICE_TYPE_CT37:
                // All these device types share the smart battery file.
                mSerialNumberPath = mSmartBatterySerialNumberPath;
                mBatterySerialNumber =
                        FileHelpers.getFirstLineFromFileWithFileReader(mSmartBatterySerialNumberPath);
                break;

            case DEVICE_TYPE_CT50:
                mSerialNumberPath = mCT50TISerialNumberPath;
                mBatterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mCT50TISerialNumberPath);
                // An empty TI reading switches both the serial and mSerialNumberPath to the Maxim
                // file, and getManufacturedDate later branches on which path won.
                if (TextUtils.isEmpty(mBatterySerialNumber)) {
                    mSerialNumberPath = mCT50MaximSerialNumberPath;
                    mBatterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mCT50MaximSerialNumberPath);
                }
                break;

            case DEVICE_TYPE_D75E:
                mSerialNumberPath = mD75ETISerialNumberPath;
                mBatterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mD75ETISerialNumberPath);
                break;

            case DEVICE_TYPE_CN51:
                mSerialNumberPath = mCN51SerialNumberPath;
                mBatterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mCN51SerialNumberPath);
                break;

            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA56:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA61K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
                mSerialNumberPath = mEDASerialNumberPath;
                mBatterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mEDASerialNumberPath);
                break;

            case DEVICE_TYPE_EDA60K:
                // Yet to be figured out. Keeps the previous value, which falls back to Unknown.
                break;

            // Unlisted device types get "Unknown" without touching mSerialNumberPath, which keeps
            // whatever an earlier call set.
            default:
                mBatterySerialNumber = "Unknown";
                break;
        }

        // TextUtils.isEmpty also covers null, so a file helper returning null ends as "Unknown"
        // too.
        if (TextUtils.isEmpty(mBatterySerialNumber)) {
            mBatterySerialNumber = "Unknown";
        }

        return Result.ok(mBatterySerialNumber);
    }

    @SuppressWarnings("unused")
    public Result<String> getBatteryChemistry() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        // Shared pattern for the live getters: False maps to an error, Default to a not-available
        // result, and True falls through to read the cache.
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Technology and return the same.
        final String chemistry = mBatteryDataPoints.getString(BatteryManagerKey.Technology);
        if (TextUtils.isEmpty(chemistry)) {
            return Result.error();
        }

        return Result.ok(chemistry);
    }

    /**
     * Chooses per device type between the gauge's stored date, a date cut from the serial number,
     * and "Unknown"; every path returns Result.ok.
     */
    public Result<String> getManufacturedDate() {


        switch(mDeviceType) {
            case DEVICE_TYPE_CT30XP:
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_CK65:
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CW45:
            case DEVICE_TYPE_CT37:
            case DEVICE_TYPE_CK62:
            case DEVICE_TYPE_CK67:
                mManufacturedDate = mBatteryGaugeObservable.getManufacturedDate().getValue();
                break;

            case DEVICE_TYPE_CT60:
                // Characters 4-5 become the year after "20" and characters 6-7 are appended, so a
                // serial "ABCD2314XY" gives "202314"; a known serial shorter than 8 characters
                // makes substring throw.
                String bs = getBatterySerialNumber().getValue();
                if (bs.equals("Unknown")) {
                    mManufacturedDate = "Unknown";
                } else {
                    String subString = bs.substring(4, 6);
                    mManufacturedDate = "20" + subString;
                    subString = bs.substring(6, 8);
                    mManufacturedDate += subString;
                }

                break;

            case DEVICE_TYPE_CT50:
                bs = getBatterySerialNumber().getValue();
                if (bs.equals("Unknown")) {
                    mManufacturedDate = "Unknown";
                } else {
                    // Relies on the getBatterySerialNumber call just above having set
                    // mSerialNumberPath: the TI file's serial is parsed like CT60, the Maxim one
                    // defers to the gauge.
                    if (mSerialNumberPath.equals(mCT50TISerialNumberPath)) {
                        String subString = bs.substring(4, 6);
                        mManufacturedDate = "20" + subString;
                        subString = bs.substring(6, 8);
                        mManufacturedDate += subString;
                    } else {
                        mManufacturedDate = mBatteryGaugeObservable.getManufacturedDate().getValue();
                        if (TextUtils.isEmpty(mManufacturedDate)) {
                            mManufacturedDate = "Unknown";
                        }
                    }
                }
                break;
            case DEVICE_TYPE_RT10A:
                // Also treats "N/A" as unknown; characters 3-4 give the year and character 6 is
                // appended, so "XYZ23Q4RST" gives "20234"; a serial shorter than 7 characters
                // makes substring throw.
                bs = getBatterySerialNumber().getValue();
                if (bs.equals("N/A") || bs.equals("Unknown")) {
                    mManufacturedDate = "Unknown";
                } else {
                    String subString = bs.substring(3, 5);
                    mManufacturedDate = "20" + subString;
                    subString = bs.substring(6, 7);
                    mManufacturedDate += subString;
                }
                break;
            case DEVICE_TYPE_D75E:
                mManufacturedDate = "Unknown";
                break;
            case DEVICE_TYPE_CN51:
                mManufacturedDate = "Unknown";
                break;
            case DEVICE_TYPE_EDA10A:
            case DEVICE_TYPE_EDA5S:
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA56:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA60K:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
                // The EDA types here parse the serial; EDA51, EDA51K and EDA61K below get a fixed
                // "Unknown" instead.
                mManufacturedDate = readEDAManufactureDate();
                break;
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA51K:
            case DEVICE_TYPE_EDA61K:
                mManufacturedDate = "Unknown";
                break;
            default:
                mManufacturedDate = "Unknown";
                break;

        }

        return Result.ok(mManufacturedDate);
    }

    /**
     * Turns an EDA serial into "20" + two-digit year + two-digit week, picking the layout by the
     * serial's prefix; anything it cannot read gives "Unknown".
     */
    private String readEDAManufactureDate() {
        String result;
        final String sn = getBatterySerialNumber().getValue();
        if (sn.isEmpty() || sn.equals("Unknown")) {
            result = "Unknown";
        } else {

            if ((sn.startsWith("SPMS")) || (sn.startsWith("E52N"))) {
                // Four character prefix, then a two digit year and a two digit week.
                final String subString = sn.substring(4, 8);
                final String year = subString.substring(0, 2);
                result = "20" + year;
                final String week = subString.substring(2);
                result += week;

            } else if (sn.startsWith("FFFS") || (sn.startsWith("FFAS"))) {
                // Prefix, then a two digit year and the day of the year.
                // With the FFFST prefix the year starts at index 5.
                String subString = sn.substring(4, 9);

                // A FFFST serial also matches the FFFS test above, so it is re-cut here one place
                // later, from index 5 to 10.
                if (sn.startsWith("FFFST")) {
                    subString = sn.substring(5, 10);
                }

                String year = subString.substring(0, 2);
                result = "20" + year;
                String day = subString.substring(2);

                final Calendar c = Calendar.getInstance();
                int yearInt;
                int dayOfYearInt;
                try {
                    // A non-digit year or day is logged and the method returns "Unknown" straight
                    // away.
                    yearInt = Integer.parseInt(result);
                    dayOfYearInt = Integer.parseInt(day);
                } catch (final NumberFormatException e) {
                    Timber.e(e);
                    return "Unknown";
                }

                // getInstance starts from the current date, and setting YEAR then DAY_OF_YEAR
                // fixes the date; with a US locale day 45 of 2023 is February 14, which is week 7,
                // and the lenient calendar rolls a too-large day into the next year.
                c.set(Calendar.YEAR, yearInt);
                c.set(Calendar.DAY_OF_YEAR, dayOfYearInt);
                int weekOfYearInt = c.get(Calendar.WEEK_OF_YEAR);

                // Pad the week to two digits.
                if (weekOfYearInt >= 10) {
                    // Week 7 is appended as "07", so the example above yields "202307".
                    result += weekOfYearInt;
                } else {
                    result += "0" + weekOfYearInt;
                }

            } else {
                result = "Unknown";
            }
        }
        return result;
    }
    /**
     * A fixed string per device type with "Unsupported" for any other; every path returns
     * Result.ok and no file or service is read.
     */
    public Result<String> getPartNumber() {
        Result result = null;

        switch(mDeviceType) {
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
                result = Result.ok("CX80-BAT-EXT-WRLS1");
                break;
            case DEVICE_TYPE_CT40:
                result = Result.ok("318-055-001");
                break;
            case DEVICE_TYPE_CN51:
                result = Result.ok("318-052-011");
                break;
            case DEVICE_TYPE_CT50:
                result = Result.ok("318-055-001");
                break;
            case DEVICE_TYPE_CK65:
                result = Result.ok("CK65 Returning Unknown");
                break;
            case DEVICE_TYPE_D75E:
                result = Result.ok("BAT-STANDARD-01");
                break;
            case DEVICE_TYPE_VM1A:
                result = Result.ok("50119638-001");
                break;
            case DEVICE_TYPE_VM3A:
                result = Result.ok("50130224-001");
                break;

            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA51:
                result = Result.ok("50129589-001");
                break;

            case DEVICE_TYPE_EDA50K:
                result = Result.ok("BAT-EDA50K-1");
                break;
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
                result = Result.ok("50129589-001_501481821-001");
                break;
            case DEVICE_TYPE_EDA52:
                result = Result.ok("50172021-001");
                break;

            case DEVICE_TYPE_EDA5S:
                result = Result.ok("50177747-001");
                break;
            case DEVICE_TYPE_EDA51K:
                result = Result.ok("EDA51K-1-B931SQGR");
                break;
            case DEVICE_TYPE_EDA10A:
                result = Result.ok("EDA10A-00BE61N21R");
                break;
            case DEVICE_TYPE_EDA57:
                result = Result.ok("EDA57-11BE62F21R");
                break;
            case DEVICE_TYPE_EDA60K:
                result = Result.ok("50135498-001_20135198-002");
                break;
            case DEVICE_TYPE_EDA61K:
                result = Result.ok("50149348-001_20135198-002");
                break;
            case DEVICE_TYPE_EDA56:
                result = Result.ok("EDA56-00AE81N21R");
                break;
            case DEVICE_TYPE_RT10A:
                result = Result.ok("2ICP65_54_130-1");
                break;
            case DEVICE_TYPE_CK67:
                result = Result.ok("CK67-X0N-57S0A0G");
                break;
            case DEVICE_TYPE_CT60:
                result = Result.ok("318-055-001");
                break;
            case DEVICE_TYPE_CT45:
                result = Result.ok("CT45-L0N-27D100G");
                break;
            case DEVICE_TYPE_CT45P:
                result = Result.ok("CT45P-L1N-38D120G");
                break;
            case DEVICE_TYPE_CT47:
                result = Result.ok("CT47-X0N-57D100G");
                break;
            case DEVICE_TYPE_CW45:
                result = Result.ok("CW45-X0N-AND10SG");
                break;
            case DEVICE_TYPE_CT37:
                result = Result.ok("CT37-X1N-36S00HG");
                break;
            case DEVICE_TYPE_CT30XP:
                result = Result.ok("CT30XP-BTSC-001");
                break;
            default:
                result = Result.ok("Unsupported");
                break;
        }

        return result;
    }

    /**
     * After the first check the cached 1 or 0 is returned without calling mBattAuth again.
     */
    public Result<Integer> getAuthenticated() {
        // The authentication check is only done once and cached.
        if (mAuthenticated == mDefaultValue) {
            mAuthenticated = mBattAuth.check() ? 1 : 0;
        }
        return Result.ok(mAuthenticated);
    }

    /**
     * Follows the freshness pattern of getBatteryChemistry and returns the Level string exactly as
     * the bus gave it.
     */
    public Result<String> getBatteryLevel() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Level and return the same.
        final String level = mBatteryDataPoints.getString(BatteryManagerKey.Level);
        if (TextUtils.isEmpty(level)) {
            return Result.error();
        }

        return Result.ok(level);
    }

    /**
     * Does not refresh the cache: it compares the level stored as the baseline on the previous
     * call with the current cached level, so with 80 then 72 it returns "8", and a rise such as 65
     * then 72 is clamped to "0".
     */
    public Result<String> getBatteryDischargeRate() {
        // This check is to avoid inappropriate calling of the method
        if (mContext == null) {
            return Result.error();
        }

        int dischargeRateLevel = mBatteryDataPoints.getInt(BatteryManagerKey.DischargeRateLevel);
        Timber.d("dischargeRateLevel : %s", dischargeRateLevel);

        final String level = mBatteryDataPoints.getString(BatteryManagerKey.Level);
        if (TextUtils.isEmpty(level)) {
            return Result.error();
        }

        // The cached Level must be an integer string; any other text makes parseInt throw
        // NumberFormatException.
        int batteryLevel = Integer.parseInt(level);
        Timber.d("battery level : %s", batteryLevel);
        // The new baseline is stored before the zero test, so the first call with no earlier level
        // (read as 0) seeds it and returns "0".
        mBatteryDataPoints.put(BatteryManagerKey.DischargeRateLevel, batteryLevel);

        if(dischargeRateLevel == 0){
            return Result.ok("0");
        }

        int result = 0;
        result = dischargeRateLevel - batteryLevel;

        if (result < 0) {
            result = 0;
        }

        Timber.i("result : %s", result);

        return Result.ok(String.valueOf(result));

    }

    /**
     * Adds discharge minutes to a running total while the battery is not charging and stamps the
     * time of each counted update.
     */
    public void updateBatteryDischargeDuration() {
        if (mContext == null) {
            return;
        }

        int DEFAULT_VALUE = 0;
        // With no stored timestamp the default is the current time, so the difference below is 0
        // minutes and the flat 5 is added.
        long previousDuration = mBatteryDataPoints.getLong(BatteryManagerKey.DischargeDuration, DEFAULT_VALUE);
        long prevTimestamp = mBatteryDataPoints.getLong(BatteryManagerKey.DischargeDurationTimestamp, System.currentTimeMillis());
        Timber.d("DischargeDuration in sharedPref: %s and Duration %s", previousDuration, prevTimestamp);

        // Forces the charger-state lookup below to refresh the cache instead of using a copy up to
        // 15 minutes old.
        setForce(true);

        String chargingStatusStr = getBatteryChargerState().getValue();
        // An empty or missing state string ends the update without changing the total or the
        // timestamp.
        if (TextUtils.isEmpty(chargingStatusStr)) {
            return;
        }
        boolean batteryChargerStatus = Boolean.parseBoolean(chargingStatusStr);

        Timber.d("batteryChargerStatus : %s", batteryChargerStatus);


        // Charging also leaves the timestamp unchanged, so the next non-charging update measures
        // from the last counted one.
        if (batteryChargerStatus) {
            Timber.d("Device is charging hince not incrementing");
            return;
        }

        long currentTimestamp = System.currentTimeMillis();

        long differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTimestamp - prevTimestamp);
        Timber.d("differenceInMinutes %s", differenceInMinutes);

        long currentDuration = previousDuration;

        // Only a gap of 1 to 4 whole minutes is added as measured; 0 minutes or 5 and more add a
        // flat 5, so 3 minutes after a total of 20 gives 23 while 12 minutes gives 25.
        if (differenceInMinutes > 0 && differenceInMinutes < 5) {
            Timber.d("Difference  %s is greater than 0 and less than 5 minutes.", differenceInMinutes);
            currentDuration = previousDuration + differenceInMinutes;

        } else {
            Timber.d("Difference is not within the range.");
            currentDuration = previousDuration + 5;
        }

        Timber.d("DischargeDuration : %s", currentDuration);

        mBatteryDataPoints.put(BatteryManagerKey.DischargeDuration, currentDuration);
        mBatteryDataPoints.put(BatteryManagerKey.DischargeDurationTimestamp, currentTimestamp);
    }

    /**
     * Read-and-clear: the total is returned and reset to 0, while the timestamp is kept for the
     * next update.
     */
    public Result<String> getBatteryDischargeDuration() {
        if (mContext == null) {
            return Result.error();
        }

        int DEFAULT_VALUE = 0;

        long dischargeDuration = mBatteryDataPoints.getLong(BatteryManagerKey.DischargeDuration, DEFAULT_VALUE);
        resetBatteryDischarge();

        Timber.d("DischargeDuration : %s", dischargeDuration);

        return Result.ok(String.valueOf(dischargeDuration));
    }

    public void resetBatteryDischarge() {
        Timber.d("resetBatteryDischarge");
        mBatteryDataPoints.put(BatteryManagerKey.DischargeDuration, 0L);
    }

    /**
     * Reads BatteryManager directly, without the cache; the microamp value is divided by 1000 with
     * truncation, so -523,400 becomes "-523".
     */
    public Result<String> getBatteryAverageCurrent() {
        return Result.ok(Long.toString(mBatteryManager.getLongProperty
                (BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)/MICRO_TO_MILLI));
    }

    /**
     * For Charging and DisCharging state
     */
    public Result<String> getBatteryChargerState() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        // Same freshness pattern as getBatteryLevel; a Status of charging or full gives "true",
        // anything else "false", the form updateBatteryDischargeDuration parses with
        // Boolean.parseBoolean.
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Status and return the same.
        final int status = mBatteryDataPoints.getInt(BatteryManagerKey.Status);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {

            return Result.ok(Boolean.toString(true));
        }

        return Result.ok(Boolean.toString(false));
    }

    /**
     * Instantaneous current, turned from microamps to milliamps the same way as the average
     * current above.
     */
    public Result<String> getBatteryCurrent() {
        return Result.ok(Long.toString(mBatteryManager.getLongProperty
                (BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)/MICRO_TO_MILLI));
    }

    /**
     * This getter and the other unSupported ones below do no lookup at all.
     */
    public Result<String> getBatteryCycleCount() {
        return Result.unSupported();
    }

    public Result<String> getBatteryLifeTime() {
        return Result.unSupported();
    }

    public Result<String> getBatteryLifePercent() {
        return Result.unSupported();
    }

    public Result<String> getBatterymAHourConsumed() {
        return Result.unSupported();
    }

    /**
     * Returns the temperature string in degrees Celsius built by the cache refresh, such as
     * "31.2".
     */
    public Result<String> getBatteryTempCurrent() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Temperature and return the same.
        final String mTemperature = mBatteryDataPoints.getString(BatteryManagerKey.Temperature);
        if (TextUtils.isEmpty(mTemperature)) {
            return Result.error();
        }
        return Result.ok(mTemperature);
    }

    public Result<String> getBatteryChargeTime() {
        return Result.unSupported();
    }

    public Result<String> getBatteryFlag() {
        return Result.unSupported();
    }

    /**
     * Same freshness pattern as getBatteryLevel, returning the cached Health text.
     */
    public Result<String> getBatteryHealth() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Health and return the same.
        final String health = mBatteryDataPoints.getString(BatteryManagerKey.Health);
        if (TextUtils.isEmpty(health)) {
            return Result.error();
        }

        return Result.ok(health);
    }

    public Result<String> getBatteryLastFullCharge() {
        return Result.unSupported();
    }

    /**
     * Same freshness pattern as getBatteryLevel, returning the cached Voltage text unchanged.
     */
    public Result<String> getBatteryVoltage() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for Voltage and return the same.
        final String voltage = mBatteryDataPoints.getString(BatteryManagerKey.Voltage);
        if (TextUtils.isEmpty(voltage)) {
            return Result.error();
        }

        return Result.ok(voltage);
    }

    /**
     * Same freshness pattern as getBatteryLevel, returning the cached PlugType text.
     */
    public Result<String> getBatteryChargerType() {
        // Are we ready?
        TriState shouldUpdate = shouldUpdateBatteryManagerDataPoints();
        if (shouldUpdate.equals(TriState.False)) {
            return Result.error();
        }
        if (shouldUpdate.equals(TriState.Default)) {
            return Result.currentNotAvailable(true);
        }

        // We are now guaranteed a call to cache BatteryManager data points has been made so
        // let us check what we have for PlugType and return the same.
        final String plugType = mBatteryDataPoints.getString(BatteryManagerKey.PlugType);
        if (TextUtils.isEmpty(plugType)) {
            return Result.error();
        }

        return Result.ok(plugType);
    }

    public Result<String> getBatteryUsageTime() {
        // Not supported for now.
        return Result.unSupported();
    }


    /**
     * Fills the on-battery time map in one pass; each step returns false on failure, and because
     * the map is cleared first, a failed pass leaves every time getter returning -1.
     */
    public boolean updateBatteryStats(final Context context) {
        // 0. Clear out any pre existing data.
        mOnBatteryKeyToOnTimeMap.clear();
        // 1. Does this construction succeed?
        final Object batteryStatsHelperInstance = BatteryStatsHelperAccess.getBatteryStatsHelperInstance(context, true);
        if (null == batteryStatsHelperInstance) {
            return false;
        }
        // 2. Create the helper.
        if (!BatteryStatsHelperAccess.create(batteryStatsHelperInstance)) {
            return false;
        }
        // 3. Does this clearStats actually work?
        if (!BatteryStatsHelperAccess.clearStats(batteryStatsHelperInstance)) {
            return false;
        }
        // 4. Refresh the stats with stats type 2.
        if (!BatteryStatsHelperAccess.refreshStats(
                context, batteryStatsHelperInstance, BatteryStatsAccess.STATS_SINCE_UNPLUGGED)) {
            return false;
        }
        // 5. All well until now? Let us get the data we need (times in microseconds).
        final long timeUs = SystemClock.uptimeMillis() * MICRO_TO_MILLI;
        final long batteryUptime = BatteryStatsImplAccess.getBatteryUptime(context, timeUs);
        final long timeUsFiner = SystemClock.elapsedRealtime() * MICRO_TO_MILLI;
        final long cameraOnTime =
                BatteryStatsImplAccess.getCameraOnTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);
        final long screenOnTime =
                BatteryStatsImplAccess.getScreenOnTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);
        final long flashlightOnCount =
                BatteryStatsImplAccess.getFlashlightOnCount(context, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);
        final long flashlightOnTime =
                BatteryStatsImplAccess.getFlashlightOnTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);
        // This is supported only on Nougat onwards (SDK level 24).
        final long bTScanOnTime = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? BatteryStatsImplAccess.getBluetoothScanTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED)
                : 0;
        final long phoneOnTime =
                BatteryStatsImplAccess.getPhoneOnTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);
        final long wLANOnTime =
                BatteryStatsImplAccess.getWifiOnTime(context, timeUsFiner, BatteryStatsAccess.STATS_SINCE_UNPLUGGED);

        // 6. Save the result into the assigned map even if some if not all of them returned invalid values.
        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.UpTime.getValue(), batteryUptime/MICRO_TO_SECONDS);

        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.CameraOnTime.getValue(), cameraOnTime/MICRO_TO_SECONDS);
        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.DisplayOnTime.getValue(), screenOnTime/MICRO_TO_SECONDS);

        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.FlashlightOnCount.getValue(), flashlightOnCount);
        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.FlashlightOnTime.getValue(), flashlightOnTime/MICRO_TO_SECONDS);

        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.BTScanOnTime.getValue(), bTScanOnTime/MICRO_TO_SECONDS);
        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.PhoneOnTime.getValue(), phoneOnTime/MICRO_TO_SECONDS);
        mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.WLANOnTime.getValue(), wLANOnTime/MICRO_TO_SECONDS);

        return true;
    }

    /**
     * Read-once: a missing entry gives -1, and a positive value is replaced by -1 after it is
     * read, so a second call returns -1 until updateBatteryStats runs again; a 0 stays in place.
     */
    public long getBatteryUpTime() {
        final long upTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.UpTime.getValue(), -1);
        if (upTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.UpTime.getValue(), -1);
        }
        return upTime;
    }

    public long getBatteryComputedTimeRemaining() {
        final long computedTimeRemaining = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.ComputedTimeRemaining.getValue(), -1);
        if (computedTimeRemaining > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.ComputedTimeRemaining.getValue(), -1);
        }
        return computedTimeRemaining;
    }

    public long getCameraOnTime() {
        final long cameraOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.CameraOnTime.getValue(), -1);
        if (cameraOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.CameraOnTime.getValue(), -1);
        }
        return cameraOnTime;
    }

    public long getDisplayOnTime() {
        final long displayOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.DisplayOnTime.getValue(), -1);
        if (displayOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.DisplayOnTime.getValue(), -1);
        }
        return displayOnTime;
    }

    public long getFlashlightOnCount() {
        final long flashlightOnCount = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.FlashlightOnCount.getValue(), -1);
        if (flashlightOnCount > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.FlashlightOnCount.getValue(), -1);
        }
        return flashlightOnCount;
    }

    public long getFlashlightOnTime() {
        final long flashlightOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.FlashlightOnTime.getValue(), -1);
        if (flashlightOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.FlashlightOnTime.getValue(), -1);
        }
        return flashlightOnTime;
    }

    /**
     * A device without Bluetooth scan time support gets -1 whatever the map holds, and the entry
     * is not consumed.
     */
    public long getBTScanOnTime() {
        if (!IsFeatureSupported.getBluetoothScanTime()) {
            return -1;
        }
        final long bTScanOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.BTScanOnTime.getValue(), -1);
        if (bTScanOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.BTScanOnTime.getValue(), -1);
        }
        return bTScanOnTime;
    }

    public long getPhoneOnTime() {
        final long phoneOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.PhoneOnTime.getValue(), -1);
        if (phoneOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.PhoneOnTime.getValue(), -1);
        }
        return phoneOnTime;
    }

    public long getWLANOnTime() {
        final long wLANOnTime = mOnBatteryKeyToOnTimeMap.get(OnBatteryKey.WLANOnTime.getValue(), -1);
        if (wLANOnTime > 0) {
            mOnBatteryKeyToOnTimeMap.put(OnBatteryKey.WLANOnTime.getValue(), -1);
        }
        return wLANOnTime;
    }

    /**
     * Generates Battery State info that the logger can use when BATTERY_CHANGE events are received.
     * @return Battery State info that the logger can use.
     */
    public HashMap<BatteryManagerKey, String> generateBatteryChangeEvent() {
        // Nudge battery manager.
        updateBatteryManagerDataPoints(false);
        // Refreshes without a timestamp above, then subscribes again to collect the bus values
        // into a new map of strings instead of the cache.
        CompositeDisposable disposable = new CompositeDisposable();
        final HashMap<BatteryManagerKey, String> batteryObserveHashMap = new HashMap<>();
        disposable.add(mBatteryManagerDataPointsBus.observe().subscribe(
                new Consumer<BatteryManagerDataPoints>() {
                    @Override
                    public void accept(final BatteryManagerDataPoints batteryManagerDataPoints) throws Exception {
                        batteryObserveHashMap.put(BatteryManagerKey.Level, batteryManagerDataPoints.mLevelAsString);
                        batteryObserveHashMap.put(BatteryManagerKey.PlugType, batteryManagerDataPoints.mPlugTypeAsString);
                        batteryObserveHashMap.put(BatteryManagerKey.Health, batteryManagerDataPoints.mHealthAsString);
                        batteryObserveHashMap.put(BatteryManagerKey.Status, batteryManagerDataPoints.mStatusAsString);
                        // The Status int as text replaces the Status string put on the line
                        // before, so the map holds the numeric form.
                        batteryObserveHashMap.put(BatteryManagerKey.Status, String.valueOf(batteryManagerDataPoints.mStatusAsInt));
                        batteryObserveHashMap.put(BatteryManagerKey.Technology, batteryManagerDataPoints.mTechnology);
                        batteryObserveHashMap.put(BatteryManagerKey.Voltage, batteryManagerDataPoints.mVoltageAsString);
                        float temperatureAsFloat = ((float) batteryManagerDataPoints.mTemperatureAsInt) / 10F;
                        batteryObserveHashMap.put(BatteryManagerKey.Temperature, Float.toString(temperatureAsFloat));
                        batteryObserveHashMap.put(BatteryManagerKey.Charging, batteryManagerDataPoints.mChargingAsString);
                        batteryObserveHashMap.put(BatteryManagerKey.Healthy, batteryManagerDataPoints.mHealthyAsString);
                    }
                }));
        // The subscription is disposed at once, so the returned map holds only what the bus
        // delivered during subscribe() and is empty if nothing was.
        disposable.clear();
        return batteryObserveHashMap;
    }

    /**
     * Exposes the -1 sentinel, the same value the on-time getters return when they have nothing to
     * give.
     */
    public int getDefaultValue() {
        return mDefaultValue;
    }
}
