/*
 * Gathers battery gauge readings by choosing one BatteryGaugeBase reader suited to the hardware,
 * once per process, and forwarding nearly every query to it. Callers obtain the shared instance
 * through get(). The constructor picks the reader: a smart battery reader whenever its path
 * exists, otherwise one chosen by device type and, for some models, by whether the TI BQ277xx path
 * exists. Design-capacity queries are the exception: they prefer a usable smart battery value and
 * otherwise answer from a fixed per-model table. reset() and setForce() act on the same shared
 * reader that the getters read from.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.HashMap;

import timber.log.Timber;

public class BatteryGaugeObservable implements IBatteryGaugeDataPoints {
    /**
     * Kept after construction because the design-capacity methods switch on it at call time,
     * independently of which reader was picked.
     */
    private OpIntelAppSettings.DeviceType mDeviceType;
    /**
     * The single reader behind every delegating getter; every constructor branch assigns it
     * exactly once, and nothing reassigns it afterwards.
     */
    private BatteryGaugeBase mBatteryGaugeBase;
    /**
     * Lazily created by get() and read and written only while get() holds the class lock.
     */
    private static BatteryGaugeObservable INSTANCE = null;
    private boolean mForce;
    private boolean useTIGasGauge = false;

    private BatteryGaugeObservable() {}

    /**
     * Reader choice runs in a fixed order: the smart battery path first, then the device type,
     * then the BQ277xx path for some models. For example, a CT60 with no smart battery path but
     * with the BQ277xx path gets TIBQ277xxDataPoints and sets useTIGasGauge. Without the BQ277xx
     * path it gets Maxim17201DataPoints.
     */
    private BatteryGaugeObservable(final Context context,
                                   final OpIntelAppSettings.DeviceType deviceType) {
        this();
        mDeviceType = deviceType;
        // When this path exists it wins over the device type, so even the models listed below use
        // SmartBatteryDataPoints.
        if (SmartBatteryDataPoints.pathExists()) {
            mBatteryGaugeBase = new SmartBatteryDataPoints(context, mDeviceType);
        } else {
            // No smart battery driver: pick the fuel gauge reader by device type
            switch (mDeviceType) {
                case DEVICE_TYPE_CT40:
                case DEVICE_TYPE_CN80:
                case DEVICE_TYPE_CN85:
                case DEVICE_TYPE_VM1A:
                case DEVICE_TYPE_VM3A:
                case DEVICE_TYPE_CT45:
                case DEVICE_TYPE_CT45P:
                case DEVICE_TYPE_CT30XP:
                case DEVICE_TYPE_CT47:
                case DEVICE_TYPE_CK67:
                case DEVICE_TYPE_CT37:
                case DEVICE_TYPE_CW45:
                case DEVICE_TYPE_CK62:
                    mBatteryGaugeBase = new Maxim17201DataPoints(context);
                    break;
                case DEVICE_TYPE_CT50:
                case DEVICE_TYPE_CT60:
                case DEVICE_TYPE_D75E:
                    // This group alone falls back to the Maxim reader when the TI path is absent,
                    // and it is the only place useTIGasGauge is set.
                    if (TIBQ277xxDataPoints.pathExists() == true) {
                        useTIGasGauge = true;
                        mBatteryGaugeBase = new TIBQ277xxDataPoints(context, deviceType);
                    } else {
                        mBatteryGaugeBase = new Maxim17201DataPoints(context);
                    }
                    break;
                case DEVICE_TYPE_CN51:
                    mBatteryGaugeBase = new TIBQ27000DataPoints(context);
                    break;
                case DEVICE_TYPE_CK65:
                case DEVICE_TYPE_EDA50:
                case DEVICE_TYPE_EDA50K:
                case DEVICE_TYPE_EDA51:
                case DEVICE_TYPE_EDA70:
                case DEVICE_TYPE_EDA71_G:
                case DEVICE_TYPE_EDA52:
                case DEVICE_TYPE_EDA5S:
                case DEVICE_TYPE_EDA51K:
                case DEVICE_TYPE_EDA57:

                case DEVICE_TYPE_EDA10A:
                case DEVICE_TYPE_EDA56:
                    // Unlike the CT50 group, these models fall back to DummyGaugeDataPoints rather
                    // than the Maxim reader when the TI path is missing.
                    if (TIBQ277xxDataPoints.pathExists() == true) {
                        mBatteryGaugeBase = new TIBQ277xxDataPoints(context, deviceType);
                    } else {
                        mBatteryGaugeBase = new DummyGaugeDataPoints(context);
                    }
                    break;
                case DEVICE_TYPE_EDA61K:
                    mBatteryGaugeBase = new EDABatteryDataPoints(context);
                    break;
                // Any type without a case above, such as RT10A or EDA60K, gets
                // DummyGaugeDataPoints here, although the design-capacity table below still lists
                // both.
                default:
                    mBatteryGaugeBase = new DummyGaugeDataPoints(context);
                    break;
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first call's
     * context and device type are used. Later calls return the existing instance and ignore their
     * arguments, so passing a different deviceType later does not change the reader.
     */
    public static synchronized BatteryGaugeObservable get(final Context context,
                                                          final OpIntelAppSettings.DeviceType deviceType) {
        if (INSTANCE == null) {
            INSTANCE = new BatteryGaugeObservable(context, deviceType);
        }

        return INSTANCE;
    }

    /**
     * Forwards the timestamp reset to the shared reader; this class keeps no timing state of its
     * own.
     */
    public void reset() {
        mBatteryGaugeBase.resetTimestamp();
    }

    /**
     * Logs the flag and passes it only to the reader, so it affects whichever reader the
     * constructor chose.
     */
    public void setForce(final boolean force) {
        Timber.d("setForce %s", force);
        mBatteryGaugeBase.setForce(force);
    }

    public Result<String> getManufacturedDate() {
        return mBatteryGaugeBase.getManufacturedDate();
    }

    /**
     * Each getter from here up to the design-capacity methods forwards unchanged to the reader.
     * The value and any failure inside the Result come entirely from that reader.
     */
    @Override
    public Result<String> getBatteryAvgCurrentAsString() {
        return mBatteryGaugeBase.getBatteryAvgCurrentAsString();
    }

    @Override
    public Result<Integer> getBatteryAvgCurrentAsInt() {
        return mBatteryGaugeBase.getBatteryAvgCurrentAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeRepCapAsString() {
        return mBatteryGaugeBase.getBatteryGaugeRepCapAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeRepCapAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeRepCapAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeRepSOCAsString() {
        return mBatteryGaugeBase.getBatteryGaugeRepSOCAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeRepSOCAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeRepSOCAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAgeAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAgeAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAgeAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMixSOCAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMixSOCAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMixSOCAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMixSOCAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAvSOCAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAvSOCAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAvSOCAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAvSOCAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMixCapAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMixCapAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMixCapAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMixCapAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapAsString() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeTTEAsString() {
        return mBatteryGaugeBase.getBatteryGaugeTTEAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeTTEAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeTTEAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeFullSocThrAsString() {
        return mBatteryGaugeBase.getBatteryGaugeFullSocThrAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullSocThrAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeFullSocThrAsInt();
    }

    /**
     * Resolves design capacity as text in two stages. First a smart battery value, if the path
     * exists and the value is non-empty. Otherwise a per-model answer from the table below. For
     * example, a CT45 without the smart battery path returns "4020" without touching the reader.
     */
    @Override
    public Result<String> getBatteryGaugeDesignCapAsString() {
        // The path is checked again on every call rather than relying on the constructor's earlier
        // check.
        if (SmartBatteryDataPoints.pathExists()) {
            Result<String> result = mBatteryGaugeBase.getBatteryGaugeDesignCapAsString();
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls through to
            // the table instead of being returned.
            if (!TextUtils.isEmpty(result.getValue())) {
                return result;
            }
        }

        // The table is keyed by device type, not by reader. A model whose smart value was empty
        // still lands on its fixed entry here.
        switch (mDeviceType) {
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_RT10A:
                // These models have no fixed entry and ask the constructed reader. For CT40, CN80
                // and CN85 without a smart battery path that reader is Maxim17201DataPoints; for
                // RT10A it is the default dummy reader.
                return mBatteryGaugeBase.getBatteryGaugeDesignCapAsString();
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_CT30XP:
                // VM1A, CT30XP and CW45 all yield 3400 but sit in separate case groups. The
                // integer table below repeats these numbers.
                return Result.ok("3400");
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_EDA61K:
                return Result.ok("6800");
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
                return Result.ok("4020");
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
                return Result.ok("3840");
            case DEVICE_TYPE_CW45:
                return Result.ok("3400");
            case DEVICE_TYPE_CK62:
                return Result.ok("6000");
            // CT50 and CT60 get the same fixed value whichever of the TI or Maxim readers the
            // constructor picked for them.
            case DEVICE_TYPE_CT50:
            case DEVICE_TYPE_CT60:
                return Result.ok("4040");
            case DEVICE_TYPE_D75E:
                return Result.ok("1670");
            case DEVICE_TYPE_CN51:
                return Result.ok("3920");
            case DEVICE_TYPE_CK65:
                return Result.ok("7000");
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA51K:
                return Result.ok("4000");
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA56:
                return Result.ok("4500");
            case DEVICE_TYPE_EDA5S:
                return Result.ok("3060");
            case DEVICE_TYPE_EDA10A:
                return Result.ok("8000");
            case DEVICE_TYPE_EDA60K:
                return Result.ok("5100");
            // Unknown models get the text "Unsupported" as a successful Result rather than a
            // failure, so callers that parse the text as a number must handle it.
            default:
                return Result.ok("Unsupported");
        }
    }

    /**
     * Mirrors the text version entry for entry, with numbers instead of strings. Adding or
     * changing a model means editing both switches to keep them consistent.
     */
    @Override
    public Result<Integer> getBatteryGaugeDesignCapAsInt() {
        if (SmartBatteryDataPoints.pathExists()) {
            Result<Integer> result = mBatteryGaugeBase.getBatteryGaugeDesignCapAsInt();
            // Only a strictly positive smart battery value is accepted; zero or a negative value
            // falls through to the fixed table.
            if (result.getValue() > 0) {
                return result;
            }
        }

        switch (mDeviceType) {
            case DEVICE_TYPE_CT40:
            case DEVICE_TYPE_CN80:
            case DEVICE_TYPE_CN85:
            case DEVICE_TYPE_RT10A:
                // As in the text version, these models defer to the constructed reader instead of
                // a fixed number.
                return mBatteryGaugeBase.getBatteryGaugeDesignCapAsInt();
            case DEVICE_TYPE_VM1A:
            case DEVICE_TYPE_CT30XP:
                return Result.ok(3400);
            case DEVICE_TYPE_VM3A:
            case DEVICE_TYPE_EDA61K:
                return Result.ok(6800);
            case DEVICE_TYPE_CT45:
            case DEVICE_TYPE_CT45P:
                return Result.ok(4020);
            case DEVICE_TYPE_CT47:
            case DEVICE_TYPE_CK67:
            case DEVICE_TYPE_CT37:
                return Result.ok(3840);
            case DEVICE_TYPE_CW45:
                return Result.ok(3400);
            case DEVICE_TYPE_CK62:
                return Result.ok(6000);
            case DEVICE_TYPE_CT50:
            case DEVICE_TYPE_CT60:
                return Result.ok(4040);
            case DEVICE_TYPE_D75E:
                return Result.ok(1670);
            case DEVICE_TYPE_CN51:
                return Result.ok(3920);
            case DEVICE_TYPE_CK65:
                return Result.ok(7000);
            case DEVICE_TYPE_EDA50:
            case DEVICE_TYPE_EDA50K:
            case DEVICE_TYPE_EDA51:
            case DEVICE_TYPE_EDA70:
            case DEVICE_TYPE_EDA71_G:
            case DEVICE_TYPE_EDA51K:
                return Result.ok(4000);
            case DEVICE_TYPE_EDA52:
            case DEVICE_TYPE_EDA57:
            case DEVICE_TYPE_EDA56:
                return Result.ok(4500);
            case DEVICE_TYPE_EDA5S:
                return Result.ok(3060);
            case DEVICE_TYPE_EDA10A:
                return Result.ok(8000);
            case DEVICE_TYPE_EDA60K:
                return Result.ok(5100);
            default:
                // -1 is the integer counterpart of "Unsupported" and is also returned as a
                // successful Result.
                return Result.ok(-1);
        }
    }

    /**
     * From here on, every getter except the authentication one forwards unchanged to the shared
     * reader, as the earlier group does.
     */
    @Override
    public Result<String> getBatteryGaugeAvgVCellAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAvgVCellAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAvgVCellAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAvgVCellAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMaxTempAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMaxTempAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxTempAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMaxTempAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMinTempAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMinTempAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinTempAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMinTempAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMaxVoltAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMaxVoltAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxVoltAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMaxVoltAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMinVoltAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMinVoltAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinVoltAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMinVoltAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMaxCurrAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMaxCurrAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMaxCurrAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMaxCurrAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeMinCurrAsString() {
        return mBatteryGaugeBase.getBatteryGaugeMinCurrAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeMinCurrAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeMinCurrAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAvCapAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAvCapAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAvCapAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAvCapAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeTTFAsString() {
        return mBatteryGaugeBase.getBatteryGaugeTTFAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeTTFAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeTTFAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapNomAsString() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapNomAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapNomAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapNomAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeFullCapRepAsString() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapRepAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeFullCapRepAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeFullCapRepAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAgeForecastAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAgeForecastAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAgeForecastAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAgeForecastAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeTimerHAsString() {
        return mBatteryGaugeBase.getBatteryGaugeTimerHAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeTimerHAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeTimerHAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAtTTEAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAtTTEAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAtTTEAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAtTTEAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeVFOCVAsString() {
        return mBatteryGaugeBase.getBatteryGaugeVFOCVAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeVFOCVAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeVFOCVAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeVFSOCAsString() {
        return mBatteryGaugeBase.getBatteryGaugeVFSOCAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeVFSOCAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeVFSOCAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeAtRateAsString() {
        return mBatteryGaugeBase.getBatteryGaugeAtRateAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeAtRateAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeAtRateAsInt();
    }

    /**
     * The health and capacity queries here come from the reader alone. No fallback table exists
     * for them as it does for design capacity.
     */
    @Override
    public Result<String> getBatteryGaugeSOHAsString() {
        return mBatteryGaugeBase.getBatteryGaugeSOHAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeSOHAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeSOHAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeRemainCapAsString() {
        return mBatteryGaugeBase.getBatteryGaugeRemainCapAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeRemainCapAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeRemainCapAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeSafetyStatusAsString() {
        return mBatteryGaugeBase.getBatteryGaugeSafetyStatusAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeSafetyStatusAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeSafetyStatusAsInt();
    }

    @Override
    public Result<String> getBatteryGaugeCycleCountAsString() {
        return mBatteryGaugeBase.getBatteryGaugeCycleCountAsString();
    }

    @Override
    public Result<Integer> getBatteryGaugeCycleCountAsInt() {
        return mBatteryGaugeBase.getBatteryGaugeCycleCountAsInt();
    }

    /**
     * Always reports 0 without consulting the reader or the smart battery path, whatever the
     * device type.
     */
    @Override
    public Result<Integer> getBatteryAuthenticatedAsInt() {
        return Result.ok(0);
    }

    /**
     * The reader builds the map keyed by BatteryGaugeBase.Key; this class adds no entries of its
     * own.
     */
    @Override
    public HashMap<BatteryGaugeBase.Key, String> generateBatteryChangeEvent() {
        return mBatteryGaugeBase.generateBatteryChangeEvent();
    }
}
