/*
 * Holds a read-only snapshot of one installed app's version, install location, label, SDK levels,
 * sizes and battery usage object; the constructor is private, so the nested Builder is the only
 * way to create one. The Builder starts from defaults (empty strings, zero sizes, a fresh
 * BatterySipper) and takes values through chained setters, or copies them all from an existing
 * snapshot with load. build() then resolves the sizes: when a LocalStorageStats has been set, its
 * app and data sizes replace the stored ones. Reuse follows load(old), change some fields,
 * build(), which yields a new snapshot while the old one keeps its values.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.app;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.BatterySipper;
import com.honeywell.tools.ssclient.opintel.storage.LocalStorageStats;

class AppData implements IConstants {
    private int mVersionCode;
    private String mVersionName;

    private int mInstalledLocation;
    private String mLabel;
    private int mMinSdk;
    private int mTargetSdk;
    private long mAppSize;
    private long mDataSize;

    private BatterySipper mBatterySipper;

    /**
     * Only Builder.build() calls this, after it has already chosen between the stored sizes and
     * the storage stats.
     */
    private AppData (int versionCode,
                     String versionName,
                     int installedLocation,
                     String label,
                     int minSdk,
                     int targetSdk,
                     long appSize,
                     long dataSize,
                     BatterySipper batterySipper) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mInstalledLocation = installedLocation;
        mLabel = label;
        mMinSdk = minSdk;
        mTargetSdk = targetSdk;
        mAppSize = appSize;
        mDataSize = dataSize;
        mBatterySipper = batterySipper;
    }

    int getVersionCode() {
        return mVersionCode;
    }

    String getVersionName() {
        return mVersionName;
    }

    int getInstalledLocation() {
        return mInstalledLocation;
    }

    String getLabel() {
        return mLabel;
    }

    int getMinSdk() {
        return mMinSdk;
    }

    int getTargetSdk() {
        return mTargetSdk;
    }

    long getAppSize() {
        return mAppSize;
    }

    long getDataSize() {
        return mDataSize;
    }

    BatterySipper getBatterySipper() {
        return mBatterySipper;
    }

    @Override
    public String toString() {
        return "AppData{" +
                "mVersionCode=" + mVersionCode +
                ", mVersionName='" + mVersionName + '\'' +
                ", mInstalledLocation=" + mInstalledLocation +
                ", mLabel='" + mLabel + '\'' +
                ", mMinSdk=" + mMinSdk +
                ", mTargetSdk=" + mTargetSdk +
                ", mAppSize=" + mAppSize +
                ", mDataSize=" + mDataSize +
                ", mBatterySipper=" + mBatterySipper.toString() +
                '}';
    }

    static final class Builder {
        private int versionCode;
        private String versionName = "";
        private int installedLocation;
        private String label = "";
        private int minSdk;
        private int targetSdk;
        private long appSize = 0;
        private long dataSize = 0;
        /**
         * When non-null at build() time this overrides appSize and dataSize. Those two have no
         * setter of their own, so otherwise they keep 0 or the values copied by load.
         */
        private LocalStorageStats localStorageStats;
        /**
         * Defaults to a new object, so a built AppData holds a BatterySipper even if
         * setBatterySipper is never called.
         */
        private BatterySipper batterySipper = new BatterySipper();

        Builder() {
        }

        Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        Builder setInstalledLocation(int installedLocation) {
            this.installedLocation = installedLocation;
            return this;
        }

        Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        Builder setMinSdk(int minSdk) {
            this.minSdk = minSdk;
            return this;
        }

        Builder setTargetSdk(int targetSdk) {
            this.targetSdk = targetSdk;
            return this;
        }

        Builder setLocalStorageStats(LocalStorageStats localStorageStats) {
            this.localStorageStats = localStorageStats;
            return this;
        }

        Builder setBatterySipper(BatterySipper batterySipper) {
            this.batterySipper = batterySipper;
            return this;
        }

        /**
         * Copies every field of an existing snapshot, including its BatterySipper reference, so a
         * new snapshot can be built from it with only some values changed.
         */
        void load(AppData appData) {
            this.versionCode = appData.mVersionCode;
            this.versionName = appData.mVersionName;
            this.installedLocation = appData.mInstalledLocation;
            this.label = appData.mLabel;
            this.minSdk = appData.mMinSdk;
            this.targetSdk = appData.mTargetSdk;
            this.appSize = appData.mAppSize;
            this.dataSize = appData.mDataSize;
            // Cleared so that build() keeps the copied sizes instead of taking them from storage
            // stats set earlier on this same builder.
            this.localStorageStats = null;
            this.batterySipper = appData.mBatterySipper;
        }

        AppData build() {
            long appSize = this.appSize;
            long dataSize = this.dataSize;
            // Example: with a stored appSize of 0 and stats reporting 4096, the snapshot gets
            // appSize 4096. With no stats set, the 0 or the loaded value is kept.
            if (localStorageStats != null) {
                appSize = localStorageStats.getAppSize();
                dataSize = localStorageStats.getDataSize();
            }

            return new AppData(versionCode,
                    versionName,
                    installedLocation,
                    label,
                    minSdk,
                    targetSdk,
                    appSize,
                    dataSize,
                    batterySipper);
        }
    }
}
