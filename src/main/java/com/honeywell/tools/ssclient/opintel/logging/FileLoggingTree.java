/*
 * Writes each log entry as one line into a per-day text file in a Log folder under the app's
 * external files directory. Writing is skipped when that directory was unavailable at
 * construction, or, outside debug mode, when ReleaseLoggingTree's isLoggable rejects the entry.
 * After every attempted write, count-based housekeeping deletes the oldest files, by modification
 * time, beyond the file limit.
 */
package com.honeywell.tools.ssclient.opintel.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess") class FileLoggingTree extends ReleaseLoggingTree {

    /**
     * Name of the subfolder, under the external files directory, that holds the daily files.
     */
    private static final String LOG_PATH = "Log";

    /**
     * With one file per calendar day, keeping 168 files keeps 168 days of logs.
     */
    private static final int MAX_FILE_COUNT = 168;
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes, the limit that houseKeepBySize works to.
     */
    private final static long MAX_TOTAL_SIZE = 1024 * 1024 * 2;

    @SuppressWarnings("SameParameterValue") private static final long RETENTION_POLICY = IConstants.RetentionPolicy.FILE_COUNT;

    /**
     * Null when storage was not mounted at construction or getExternalFilesDir returned null;
     * log() then writes nothing for the life of this tree.
     */
    private final File mSSClientLogFolder;

    private final boolean mHasSSClientLogFolder;
    /**
     * When true, entries of every priority are written without asking isLoggable.
     */
    private final boolean mDebugMode;

    @SuppressWarnings("FieldCanBeLocal")
    private final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override public int compare(final File o1, final File o2) {
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    };

    /*package-private*/ @SuppressLint("LogNotTimber")
    FileLoggingTree(final Context context, final boolean debugMode) {
        // Storage state is read only once here; if storage is mounted later, this instance still
        // writes nothing.
        mSSClientLogFolder = isExternalStorageAvailable() ? context.getExternalFilesDir(null) : null;
        mHasSSClientLogFolder = mSSClientLogFolder != null;
        mDebugMode = debugMode;
    }

    /*package-private*/ FileLoggingTree(final Context context) {
        this(context, false);
    }

    private BufferedWriter createWriter(final File file) throws IOException {
        return new BufferedWriter(new FileWriter(file, true));
    }

    /**
     * Line format is "time - tag - message" with a newline; the Throwable argument is not written
     * by this method.
     */
    @Override protected @SuppressLint("LogNotTimber")
    void log(final int priority, final String tag, final String msg, final Throwable t) {

        if (!mHasSSClientLogFolder) {
            return;
        }

        if (!mDebugMode) {
            if (!super.isLoggable(tag, priority)) {
                return;
            }
        }

        BufferedWriter bw = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            // The day string names the file, so a new file starts when the date changes; the
            // formatters are built on each call.
            final String currentDay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
            final String currentTime = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.ENGLISH).format(new Date());
            final File file = generateFile(LOG_PATH, currentDay + ".txt");
            if (file != null) {
                // A null or empty tag falls back to IConstants.TAG.
                final String safeLogTag = TextUtils.isEmpty(tag) ? IConstants.TAG : tag;
                // Append mode keeps earlier lines already in the day's file.
                bw = createWriter(file);
                bw.append(currentTime).append(" - ").append(safeLogTag).append(" - ").append(msg).append("\n");
                bw.flush();
                bw.close();
            }
        } catch (final IOException e) {
            // Write failures go straight to android.util.Log at the entry's own priority.
            Log.println(priority, "FileLoggingTree: ", e.getMessage());
        } finally {
            // Closes here in case an exception skipped the close inside the try block.
            if (bw != null) {
                try {
                    bw.close();
                } catch (final IOException e) {
                    Timber.e(e, "Error closing output streams");
                }
            }
        }

        // Clean up (potentially) older files
        startHouseKeeping();
    }

    private File generateFile(@SuppressWarnings("SameParameterValue") final String folder, final String filename) {
        // Returns null only when the folder is missing and mkdirs fails; log() then skips writing.
        final File parent = generateFolder(folder);
        if (parent.exists() || parent.mkdirs()) {
            return new File(parent, filename);
        }
        return null;
    }

    private File generateFolder(@SuppressWarnings("SameParameterValue") final String folder) {
        return new File(mSSClientLogFolder, folder);
    }

    private boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Keeps the newest MAX_FILE_COUNT entries: with 170 files, the 2 oldest are deleted. Delete
     * results are ignored, so a file that fails to delete keeps the count above the limit until a
     * later call.
     */
    private void houseKeepByCount() {
        final File[] entries = generateFolder(LOG_PATH).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read.
        if (entries == null) {
            return;
        }

        final int currentFileCount = entries.length;
        if (currentFileCount <= MAX_FILE_COUNT) {
            return;
        }
        // There are more files than we need. So, sort them by the modified timestamp (the first one is the oldest one)
        Arrays.sort(entries, FILE_COMPARATOR);
        // Remove the oldest ones
        for (int i = 0; i < currentFileCount - MAX_FILE_COUNT; i++) {
            //noinspection ResultOfMethodCallIgnored
            entries[i].delete();
        }
    }

    /**
     * Works on the Log folder's parent, the external files directory, summing the lengths of its
     * direct entries and deleting oldest first.
     */
    private void houseKeepBySize() {
        final File appLogDirectory = generateFolder(LOG_PATH).getParentFile();
        if (appLogDirectory == null) {
            return;
        }
        final File[] files = appLogDirectory.listFiles();
        if (files == null) {
            return;
        }

        long total = 0;
        for (File file : files)
            total += file.length();

        // E.g. a total of 3 MiB where the oldest file is 1.5 MiB: deleting it leaves 1.5 MiB and
        // the loop returns.
        if (total <= MAX_TOTAL_SIZE) return;

        // Remove the oldest files one by one until the limit is satisfied
        // There are more files than we need. So, sort them by the modified timestamp (the first one is the oldest one)
        Arrays.sort(files, FILE_COMPARATOR);
        for (File file : files) {
            long fileSize = file.length();
            // Only a successful delete lowers the total, so files that cannot be removed still
            // count toward it.
            if (file.delete()) {
                total -= fileSize;
                if (total <= MAX_TOTAL_SIZE) return; // Stop once the total is within the maximum size
            }
        }
    }

    /**
     * Applies the count policy only.
     */
    private void startHouseKeeping() {
        houseKeepByCount();
    }
}
