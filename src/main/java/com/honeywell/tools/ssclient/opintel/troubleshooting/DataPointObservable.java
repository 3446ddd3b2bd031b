/*
 * Reads battery fuel-gauge values from files under the kernel's power-supply sysfs directory and
 * returns them as strings. A single shared instance, created by get, first reads the gauge
 * configuration name to choose between two gauge families. It then fills a map from gauge keys to
 * attribute file names, and only the max17201 family gets the extra time-to-full, average-current,
 * min/max and timer entries. Each getter reads one first line on demand, so every call reflects
 * the file's current content. Unmapped keys, and empty date or serial reads, fall back to the
 * unsupported string from resources.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.MainSysInfoDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class is to provide the battery gauge data points.
 */
public class DataPointObservable implements IConstants {
    /**
     * Base sysfs directory; every attribute path in the key map is appended to it, so map values
     * must start with a slash.
     */
    private static final String mBatteryGaugePath = "/sys/class/power_supply/smart_battery";

    final String mSerialNumberPath = mBatteryGaugePath + "/serial_number";

    /**
     * Family names: the constructor selects bq27 if the configuration name contains that text, and
     * max17201 in every other case.
     */
    private static final String BATTERY_MAX17201 = "max17201";
    private static final String BATTERY_BQ27xxx = "bq27";
    private final String mBatteryCFGName;

    private Context mContext;

    private static final String mManufacturedDatePath = mBatteryGaugePath + "/manfctrdate";

    /**
     * Lazily created shared instance, guarded by the synchronized get.
     */
    private static DataPointObservable INSTANCE;

    private final Map<DataPointObservable.Key, String> Key2Path = new HashMap<>();
    private MainSysInfoDataPoints mMainSysInfoDataPoints;

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized DataPointObservable get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DataPointObservable(context);
        }
        return INSTANCE;
    }

    private DataPointObservable(final Context context) {
        this.mContext = context;
        // If jeita_cfg_name is missing or unreadable, getRegisterData returns an empty string,
        // which does not contain "bq27", so max17201 is assumed.
        this.mBatteryCFGName = getRegisterData(mBatteryGaugePath + "/jeita_cfg_name").contains(BATTERY_BQ27xxx) ? BATTERY_BQ27xxx : BATTERY_MAX17201;
        // Must run after mBatteryCFGName is set, because initialize branches on it.
        initialize();
        mMainSysInfoDataPoints = new MainSysInfoDataPoints();
    }

    public Result<String> getManufacturedDate() {
        String manufactureDate = "";
        // The existence check skips the read for a missing file, so getRegisterData logs no
        // IOException for that case.
        if (new File(mManufacturedDatePath).exists()) {
            manufactureDate = getRegisterData(mManufacturedDatePath);
        }
        if (TextUtils.isEmpty(manufactureDate)) {
            manufactureDate = mContext.getString(R.string.un_supported);
        }
        Timber.d("manufactureDate : %s", manufactureDate);
        return Result.ok(manufactureDate);
    }

    public Result<String> getBatterySerialNumber() {
        String batterySerialNumber = FileHelpers.getFirstLineFromFileWithFileReader(mSerialNumberPath);
        if (TextUtils.isEmpty(batterySerialNumber)) {
            batterySerialNumber = mContext.getString(R.string.un_supported);
        }
        Timber.d("batterySerialNumber : %s", batterySerialNumber);
        return Result.ok(batterySerialNumber);
    }

    /**
     * Returns the attribute's raw first line, which may be empty if the file has no content or
     * cannot be read. Keys with no map entry, such as BatteryGaugeMixCap, always give the
     * unsupported string.
     */
    public String getBatteryGaugeValue(final Key key) {
        return Key2Path.containsKey(key)
                ? getRegisterData(mBatteryGaugePath + Key2Path.get(key))
                : mContext.getString(R.string.un_supported);
    }

    private void initialize() {
        Key2Path.put(Key.BatteryGaugeRepCap, "/charge_now");
        Key2Path.put(Key.BatteryGaugeFullCap, "/charge_full");
        Key2Path.put(Key.BatteryGaugeAvgVCell, "/voltage_now");
        Key2Path.put(Key.BatteryGaugeTTE, "/time_to_empty_now");
        Key2Path.put(Key.BatteryGaugeRepSOC, "/capacity");
        Key2Path.put(Key.BatteryGaugeSOH, "/age");
        Key2Path.put(Key.CycleCount, "/cycle_count");
        Key2Path.put(Key.BatteryGaugeDesignCap, "/charge_full_design");
        Timber.i("BatteryCFGName : %s", mBatteryCFGName);
        // A bq27 gauge gets no entries for these keys, so getBatteryGaugeValue reports them as
        // unsupported.
        if (mBatteryCFGName.equals(BATTERY_MAX17201)) {
            Key2Path.put(Key.BatteryGaugeTTF, "/time_to_full_now");
            Key2Path.put(Key.BatteryAverageCurrent, "/current_avg");
            Key2Path.put(Key.BatteryGaugeMaxTemp, "/temp_max");
            Key2Path.put(Key.BatteryGaugeMinTemp, "/temp_min");
            Key2Path.put(Key.BatteryGaugeMaxVolt, "/voltage_max");
            Key2Path.put(Key.BatteryGaugeMinVolt, "/voltage_min");
            Key2Path.put(Key.BatteryGaugeMaxCurr, "/current_max");
            Key2Path.put(Key.BatteryGaugeMinCurr, "/current_min");
            Key2Path.put(Key.BatteryGaugeTimerH, "/timeh");

        }
    }

    /**
     * Returns the first line of the file, or an empty string when the file is empty, missing or
     * unreadable; read failures are only logged.
     */
    String getRegisterData(final String registerPath) {
        String registerValue = "";
        try (BufferedReader buffer = new BufferedReader(new FileReader(registerPath))) {
            final String line = buffer.readLine();
            registerValue = line != null ? line : "";
        } catch (IOException e) {
            Timber.e(e);
        }
        return registerValue;
    }


    /**
     * This class is to get the Battery Gauge Keys.
     */
    public enum Key {
        /**
         * Only the keys put into Key2Path by initialize resolve to a file; every other constant
         * here is answered with the unsupported string.
         */
        Timestamp,
        BatteryGaugeRepCap,
        BatteryGaugeRepSOC,
        BatteryGaugeSOH,
        BatteryGaugeMixSoc,
        BatteryGaugeAvSoc,
        BatteryGaugeMixCap,
        BatteryGaugeFullCap,
        BatteryGaugeTTE,
        BatteryGaugeFullSocThr,
        CycleCount,
        BatteryGaugeDesignCap,
        BatteryGaugeAvgVCell,
        BatteryGaugeMaxMinTemp,
        BatteryGaugeMaxTemp,
        BatteryGaugeMinTemp,
        BatteryGaugeMaxMinVolt,
        BatteryGaugeMaxVolt,
        BatteryGaugeMinVolt,
        BatteryGaugeMaxMinCurr,
        BatteryGaugeMaxCurr,
        BatteryGaugeMinCurr,
        BatteryGaugeAvCap,
        BatteryGaugeTTF,
        BatteryGaugeFullCapNom,
        BatteryGaugeFullCapRep,
        BatteryGaugeAgeForecast,
        BatteryGaugeTimerH,
        BatteryGaugeAtTTE,
        BatteryGaugeVFOCV,
        BatteryGaugeVFSOC,
        BatteryAverageCurrent,
        BatteryGaugeAtRate,
        BatteryGaugeRemainCap,
        BatteryGaugeSafetyStatus,
        BatteryGaugeCycleCount
    }


}
