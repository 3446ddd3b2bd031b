/*
 * Holds an app's code size and data size in bytes. The values are filled from an API 26+
 * StorageStats or an older PackageStats, or are zero by default.
 */
package com.honeywell.tools.ssclient.opintel.storage;

import android.app.usage.StorageStats;
import android.content.pm.PackageStats;

import java.util.HashMap;
import java.util.Map;

public class LocalStorageStats {

    private enum StatType {
        AppSize,
        DataSize
    }

    /**
     * Keyed by StatType; each constructor puts both entries.
     */
    private Map<StatType, Long> mStatTypeLongMap = new HashMap<>();

    public LocalStorageStats() {
        mStatTypeLongMap.put(StatType.AppSize, 0L);
        mStatTypeLongMap.put(StatType.DataSize, 0L);
    }

    public LocalStorageStats(final StorageStats storageStats) {
        mStatTypeLongMap.put(StatType.AppSize, storageStats.getAppBytes());
        mStatTypeLongMap.put(StatType.DataSize, storageStats.getDataBytes());
    }

    public LocalStorageStats(final PackageStats packageStats) {
        mStatTypeLongMap.put(StatType.AppSize, packageStats.codeSize);
        // Data size folds external data in: dataSize 100 and externalDataSize 50 give 150.
        mStatTypeLongMap.put(StatType.DataSize, packageStats.dataSize + packageStats.externalDataSize);
    }

    public long getAppSize() {
        Long appSize= mStatTypeLongMap.get(StatType.AppSize);
        // A missing entry reads as 0 rather than throwing on unboxing.
        return appSize==null?0:appSize;
    }

    public long getDataSize() {
        Long dataSize= mStatTypeLongMap.get(StatType.DataSize);
        return dataSize==null?0:dataSize;
    }

    @Override
    public String toString() {
        // Prints the raw map values, so a missing entry shows as null here while the getters
        // report 0.
        return "LocalStorageStats{" +
                "StatType.AppSize=" + mStatTypeLongMap.get(StatType.AppSize) +
                " StatType.DataSize=" + mStatTypeLongMap.get(StatType.DataSize) +
                '}';
    }
}
