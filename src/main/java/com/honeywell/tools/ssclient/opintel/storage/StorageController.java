/*
 * Locates mounted filesystems as StatFs objects and reads how much storage a package uses.
 * getFileSystemStatFs maps each FileSystems value to a fixed path, except SDCARD. SDCARD tries a
 * fixed mount point, then scans /storage for a hex volume name, and yields null when nothing is
 * found. getStorageStats picks a per-API strategy on each call: StorageStatsManager on API 26 and
 * later, PackageManagerAccess before that. Both strategies return LocalStorageStats.
 */
package com.honeywell.tools.ssclient.opintel.storage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.reflectionApis.PackageManagerAccess;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

public class StorageController implements IConstants
{
    /**
     * Filesystems that getFileSystemStatFs can report on; each maps to a mount path there.
     */
    public enum FileSystems
    {
        IPSM,
        SDCARD,
        DATA
    }

    /**
     * Returns null for SDCARD when no card path is found. StatFs reads the filesystem figures when
     * it is constructed, so they reflect the moment of this call.
     */
    public StatFs getFileSystemStatFs(final FileSystems fileSystem)
    {
        final StatFs fs;

        switch (fileSystem)
        {
            case IPSM:
            {
                fs = new StatFs("/ipsm");
                break;
            }

            case DATA:
            {
                fs = new StatFs("/data");
                break;
            }

            case SDCARD:
            {
                // The fixed sdcard1 mount point wins over the /storage scan whenever it exists.
                if (new File("/storage/sdcard1").exists())
                {
                    fs = new StatFs("/storage/sdcard1");
                }
                else
                {
                    // else go on the hunt for a physical sdcard
                    final String physicalSDCardPath = getPhysicalSDCardPath();
                    // TextUtils.isEmpty treats the empty string from getPhysicalSDCardPath as no
                    // candidate; the exists check must also pass before StatFs is built.
                    if (!TextUtils.isEmpty(physicalSDCardPath) && (new File(physicalSDCardPath).exists()))
                    {
                        // have found a proper physical sdcard
                        fs = new StatFs(physicalSDCardPath);
                    }
                    else 
                    {
                        fs = null;
                    }
                }
                break;
            }

            // Reached for any constant without a case of its own; yields null like a missing card.
            default:
            {
                fs = null;
            }
        }

        return fs;
    }

    /**
     * Returns the first entry under /storage whose name matches the volume pattern, as an absolute
     * path. It returns "" when /storage is not a directory, cannot be listed, is empty or has no
     * match. The order follows listFiles, which is unspecified, so with two matching volumes
     * either may be chosen.
     */
    private String getPhysicalSDCardPath()
    {
        final File root = new File("/storage");

        boolean canContinue = root.isDirectory();

        if (!canContinue)
        {
            return "";
        }

        final File[] files = root.listFiles();

        if ((files == null) || (files.length==0))
        {
            return "";
        }

        // volume names look like "XXXX-XXXX" in hex digits
        for (final File file : files)
        {
            // Example: "1A2B-3C4D" matches and gives "/storage/1A2B-3C4D"; "emulated" or
            // "1A2B3C4D" without the dash do not.
            if (file.getName().matches("[0-9a-fA-F]{4}[-][0-9a-fA-F]{4}"))
            {
                return String.format(Locale.ENGLISH, "/storage/%s", file.getName());
            }
        }

        return "";
    }

    /**
     * A new strategy object is created on every call; nothing is cached.
     */
    public LocalStorageStats getStorageStats(Context context, String packageName){
        return getAppStorageCompatImpl().getStorageInUse(context, packageName);
    }

    private interface AppStorageCompat {
        LocalStorageStats getStorageInUse(Context context, String packageName);
    }

    /**
     * Build.VERSION_CODES.O is API 26, the release that added StorageStatsManager.
     */
    private static AppStorageCompat getAppStorageCompatImpl() {
        AppStorageCompat compat;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            compat = new Api26AppStorageImplementation();
        } else {
            compat = new Pre26AppStorageImplementation();
        }
        return compat;
    }


    private static class Pre26AppStorageImplementation implements AppStorageCompat {
        @Override
        public LocalStorageStats getStorageInUse(Context context, String packageName) {
            // The context is not used; the result from PackageManagerAccess is returned as is.
            return PackageManagerAccess.getPackageSizeInfo(packageName);
        }
    }

    /**
     * Queries the default internal volume for the calling process's user. An IOException or a
     * missing package is logged and gives zero sizes instead of an exception.
     */
    private static class Api26AppStorageImplementation implements AppStorageCompat {
        @Override
        public LocalStorageStats getStorageInUse(Context context, String packageName) {
            LocalStorageStats localStorageStats;
            try{
                final UserHandle userHandle = android.os.Process.myUserHandle();
                StorageStatsManager storageStatsManager =
                        (StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats storageStats =
                        storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, userHandle);
                localStorageStats = new LocalStorageStats(storageStats);
            } catch (IOException | PackageManager.NameNotFoundException ex){
                Timber.e(ex);
                localStorageStats = new LocalStorageStats();
            }

            return localStorageStats;
        }
    }
}
