package com.honeywell.tools.ssclient.opintel.models;

import java.lang.reflect.Field;
import java.util.Objects;

import timber.log.Timber;

/**
 * Copy of one hidden com.android.internal.os.BatterySipper entry: who drained the battery, how
 * much and for how long. A new BatterySipper (uid -1, package "") stands for no data.
 */
public class BatterySipper {

    /**
     * The hidden class's drain types; a copy gets the one of the same name.
     */
    public enum DrainType {
        AMBIENT_DISPLAY,
        APP,
        BLUETOOTH,
        CAMERA,
        CELL,
        FLASHLIGHT,
        IDLE,
        MEMORY,
        OVERCOUNTED,
        PHONE,
        SCREEN,
        UNACCOUNTED,
        USER,
        WIFI
    }

    private int mUid = -1;
    private String mPackageName = "";
    private DrainType mDrainType;
    private double mTotalPowerMah;
    private double mTotalSmearedPowerMah;
    private long mCpuTimeMs;
    private long mCpuFgTimeMs;

    public int getUid() {
        return mUid;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public DrainType getDrainType() {
        return mDrainType;
    }

    public double getTotalPowerMah() {
        return mTotalPowerMah;
    }

    public double getTotalSmearedPowerMah() {
        return mTotalSmearedPowerMah;
    }

    public long getCpuTimeMs() {
        return mCpuTimeMs;
    }

    public long getCpuFgTimeMs() {
        return mCpuFgTimeMs;
    }

    /**
     * Two copies are equal when they are of the same uid, package and drain type.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatterySipper)) {
            return false;
        }
        final BatterySipper that = (BatterySipper) o;
        return mUid == that.mUid && mDrainType == that.mDrainType && mPackageName.equals(that.mPackageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUid, mPackageName, mDrainType);
    }

    @Override
    public String toString() {
        return "BatterySipper{" +
                "mUid=" + mUid +
                ", mPackageName='" + mPackageName + '\'' +
                ", mDrainType=" + mDrainType +
                ", mTotalPowerMah=" + mTotalPowerMah +
                ", mTotalSmearedPowerMah=" + mTotalSmearedPowerMah +
                ", mCpuTimeMs=" + mCpuTimeMs +
                ", mCpuFgTimeMs=" + mCpuFgTimeMs +
                '}';
    }

    /**
     * Copies the hidden BatterySipper's public fields by reflection. Anything that cannot be read
     * keeps its no-data value.
     */
    public static class Builder {

        public BatterySipper build(final Object sipper) {
            final BatterySipper result = new BatterySipper();
            if (sipper == null) {
                return result;
            }
            try {
                final Class<?> clazz = sipper.getClass();
                result.mUid = (Integer) clazz.getMethod("getUid").invoke(sipper);
                final Object drainType = clazz.getField("drainType").get(sipper);
                if (drainType != null) {
                    result.mDrainType = DrainType.valueOf(drainType.toString());
                }
                result.mTotalPowerMah = clazz.getField("totalPowerMah").getDouble(sipper);
                result.mTotalSmearedPowerMah = clazz.getField("totalSmearedPowerMah").getDouble(sipper);
                result.mCpuTimeMs = clazz.getField("cpuTimeMs").getLong(sipper);
                result.mCpuFgTimeMs = clazz.getField("cpuFgTimeMs").getLong(sipper);
                result.mPackageName = packageName(clazz, sipper);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Timber.e(e, "BatterySipper.Builder");
            }
            return result;
        }

        /**
         * The package with the highest drain, else the first package of the uid, else "".
         */
        private static String packageName(final Class<?> clazz, final Object sipper) throws ReflectiveOperationException {
            final Object highest = clazz.getField("packageWithHighestDrain").get(sipper);
            if (highest != null) {
                return highest.toString();
            }
            final Field packages = clazz.getField("mPackages");
            final String[] names = (String[]) packages.get(sipper);
            return names != null && names.length > 0 && names[0] != null ? names[0] : "";
        }
    }
}
