/*
 * Collects device log files from the assetsync folder, zips them and queues the zip for upload
 * once per configured daily time window, as a background job that reschedules itself. doWork gates
 * the upload on the time window, a general network check, the network types allowed in the
 * settings and a Sentience connection, and each failed gate re-queues the same worker 15 minutes
 * later. composeLogs gathers the files, and createZipFile packs them, deletes the sources and
 * removes logs_ files. The upload time stored in the settings is what scheduleTime and isLogSent
 * read to allow one upload per window. The static settings fields and the static lock are shared
 * by all instances in the process.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.AssetSync;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public class ApplicationDisruptionsUploadWorker extends Worker implements IConstants {
    static final String TAG = "applicationdisruptions_logs_upload_worker_tag";
    static UUID mId = new UUID(0, 0);
    private ApplicationDisruptionsSettings mApplicationDisruptionsSettings;
    private Context mContext;
    /**
     * Copied from the settings by each constructor call; being static, the value from the most
     * recently built worker is what every instance reads, including enqueue and createZipFile.
     */
    private static boolean UPLOAD_ENABLE;
    /**
     * Window bounds must be strings of three colon-separated integers (hour, minute, second),
     * since scheduleTime parses indexes 0 to 2 without checks.
     */
    private static String UPLOAD_START_TIME;
    private static String UPLOAD_END_TIME;
    private static final String ASSETSYNC = "assetsync";
    /**
     * Static lock, so the doWork bodies of all instances in this process run one at a time and
     * never zip or delete the same files concurrently.
     */
    private static final Object SYNC = new Object();
    /**
     * Set by createZipFile when building the zip throws; composeLogs then still queues the zip but
     * skips storing the upload time, so the window stays open for another attempt.
     */
    private boolean mZipFailed;

    /**
     * The enable flag and window bounds are read once here, so a settings change is seen by the
     * next worker constructed.
     */
    public ApplicationDisruptionsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        SSClientApp applicationContext = (SSClientApp) context.getApplicationContext();
        mApplicationDisruptionsSettings = applicationContext.getApplicationComponent().provideApplicationDisruptionsSettings();
        UPLOAD_ENABLE = mApplicationDisruptionsSettings.getBoolean(ApplicationDisruptionsKeys.UPLOAD_ENABLE);
        UPLOAD_START_TIME = mApplicationDisruptionsSettings.getString(ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME);
        UPLOAD_END_TIME = mApplicationDisruptionsSettings.getString(ApplicationDisruptionsKeys.FILE_UPLOAD_END_TIME);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (SYNC) {
            Timber.i("doWork");

            // A cancelled worker reports success without rescheduling itself.
            if (isStopped()) {
                Timber.d("isStopped : %s", isStopped());
                return Result.success();
            }

            // With uploads disabled nothing is done or re-queued, so the self-rescheduling chain
            // ends here.
            if (!isStopped() && UPLOAD_ENABLE) {
                // Outside the window, or inside it after an upload was already recorded there, the
                // worker re-queues itself to check again 15 minutes later.
                if (!scheduleTime(UPLOAD_START_TIME, UPLOAD_END_TIME)) {
                    enqueue();
                    return Result.success();
                }

                // Passes with Wi-Fi, Ethernet, or mobile data whose WWAN setting is Full.
                if (!isNetworkAvailable()) {
                    Timber.d("Network not available");
                    enqueue();
                    return Result.success();
                }

                ConnectivityManagerBus connectivityManagerBus = ((SSClientApp) mContext.getApplicationContext())
                        .getApplicationComponent().provideConnectivityManagerBus();

                // Re-fetches the settings in case the provider returned null in the constructor.
                if (mApplicationDisruptionsSettings == null) {
                    SSClientApp applicationContext = (SSClientApp) mContext.getApplicationContext();
                    mApplicationDisruptionsSettings = applicationContext.getApplicationComponent()
                            .provideApplicationDisruptionsSettings();
                }

                // Checking network selection

                if ((mApplicationDisruptionsSettings.getBoolean(ApplicationDisruptionsKeys.WIFI)
                        && connectivityManagerBus.isWiFiAvailable())
                        || (mApplicationDisruptionsSettings.getBoolean(ApplicationDisruptionsKeys.ETHERNET)
                        && connectivityManagerBus.isEthernetAvailable())
                        || (mApplicationDisruptionsSettings.getBoolean(ApplicationDisruptionsKeys.WWANData)
                        && connectivityManagerBus.isMobileAvailable())) {
                    // network selected matched
                } else {
                    // Reached when none of the network types enabled in these settings is up, e.g.
                    // only WIFI enabled while the device is on mobile data.
                    Timber.d("Network selection failed");
                    enqueue();
                    return Result.success();
                }

                // Any setup result other than 1 counts as not connected and defers the upload.
                if (SentienceContainer.get().setup(mContext) != 1) {
                    Timber.d("Sentience not connected");
                    enqueue();
                    return Result.success();
                }

                // All gates passed; composeLogs does its own re-queueing.
                composeLogs();
            }
            // Every path returns success, so retries come only from enqueue, never from
            // WorkManager's retry policy.
            return Result.success();
        }
    }

    /**
     * Compose logs
     * Enqueue assetsync to upload
     */

    private void composeLogs() {
        Timber.d("composeLogs");

        ArrayList<String> files = new ArrayList<>();
        // Only files one level down, inside subdirectories of assetsync, are collected; files
        // lying directly in assetsync, such as earlier zips, are skipped.
        File assetsync = new File(mContext.getFilesDir(), ASSETSYNC);

        // A missing or empty folder means nothing to send yet; check again in 15 minutes.
        if (!assetsync.exists() || assetsync.listFiles().length == 0) {
            if (UPLOAD_ENABLE)
                enqueue();
            return;
        }

        for (File f : assetsync.listFiles()) {
            if (f.isDirectory()) {
                for (File ftoUpload : f.listFiles()) {
                    // Keeps names that begin with the device model immediately followed by the
                    // serial number, or that contain .json anywhere.
                    if (ftoUpload.getName().startsWith(Build.MODEL + OSAbstractors.getSerialNumber())
                            || ftoUpload.getName().contains(".json"))
                        files.add(ftoUpload.getAbsolutePath());
                }
            }
        }

        if (files.size() == 0) {
            Timber.d("Files are not available in ASSETSYNC folder");
            if (UPLOAD_ENABLE)
                enqueue();
            return;
        }

        // The zip is written into assetsync itself, beside the scanned subdirectories.
        File ASSETSYNC_LOG = new File(assetsync, getZipFileName());

        createZipFile(files, ASSETSYNC_LOG.getAbsolutePath());

        // Existence is checked rather than mZipFailed, so a zip finished after an error, holding
        // only the entries written before it, is still queued.
        if (ASSETSYNC_LOG.exists()) {
            String uid = UUID.randomUUID().toString();
            AssetSync.queueFileUploadCommand(ASSETSYNC_LOG, "com.honeywell.tools.ssclient", ASSETSYNC_LOG.getName(), uid);
            // Storing the upload time closes the current window for isLogSent, so later runs
            // inside it skip uploading.
            if (!mZipFailed)
                mApplicationDisruptionsSettings.put(ApplicationDisruptionsKeys.FILE_UPLOADED_MILLIS,
                        Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis());
            Timber.d("%s is ready to upload", ASSETSYNC_LOG.getName());
            // Re-queues so the next window is picked up.
            if (UPLOAD_ENABLE) {
                enqueue();
            }
        }
    }

    /**
     * Schedules this same worker type to run again after 15 minutes through the factory's one-time
     * replace request; does nothing while uploads are disabled.
     */
    private void enqueue() {
        if (UPLOAD_ENABLE) {
            OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            opIntelWorkerFactory
                    .makeOneTimeWorkRequestWithReplace(getApplicationContext(),
                            OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER,
                            15, TimeUnit.MINUTES
                    );
            Timber.d("Retry after 15min");
        }
    }

    /**
     * Name has one-second resolution from the current time in the default zone, e.g. 14:05:09
     * gives a name ending -14-05-09.zip.
     */
    private String getZipFileName() {
        Timber.d("getZipFileName");
        String startDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date getTime = new Date(System.currentTimeMillis());
            sdf.setTimeZone(Calendar.getInstance().getTimeZone());
            startDate = sdf.format(getTime);
            return String.format(Locale.ENGLISH, "%s%s%s", "ApplicationsDisruptions_", startDate, ".zip");
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return "";
    }

    public void createZipFile(ArrayList<String> filePaths, String ASSETSYNCLocation) {
        Timber.d("createZipFile");
        // Reset on each call so an earlier failure does not carry over.
        mZipFailed = false;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            fileOutputStream = new FileOutputStream(ASSETSYNCLocation);

            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

            byte data[] = new byte[1024];

            for (int i = 0; i < filePaths.size(); i++) {
                FileInputStream fileInputStream = new FileInputStream(filePaths.get(i));
                bufferedInputStream = new BufferedInputStream(fileInputStream, 1024);
                // Entry name is the text after the last slash, dropping the subdirectory; two
                // sources with the same name from different subdirectories make putNextEntry throw
                // a duplicate-entry ZipException, which ends the loop.
                String filename = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);

                // So a name matched only by the model and serial prefix is stored as name.txt,
                // while abc.json keeps its name.
                if (!filename.contains(".json")) {
                    // non-JSON files get a .txt extension
                    filename = filename.concat(".txt");
                }

                ZipEntry zipEntry = new ZipEntry(filename);

                zipOutputStream.putNextEntry(zipEntry);

                int count;

                // Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
                while ((count = bufferedInputStream.read(data, 0, 1024)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }

                bufferedInputStream.close();

                // A source is deleted only after all its bytes went into the zip, so after an
                // exception the current and remaining files stay on disk for the next run.
                if (new File(filePaths.get(i)).exists()) {
                    new File(filePaths.get(i)).delete();
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop; the finally block still closes the zip, finishing the
            // archive with the entries already written.
            mZipFailed = true;
            Timber.e(e.getMessage());
        } finally {
            try {
                // Closing the zip stream flushes and closes the buffered and file streams it
                // wraps, leaving the later fileOutputStream close nothing to do.
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                // Only the most recently opened input is tracked here, because earlier ones were
                // closed inside the loop.
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Error closing output streams");
            }
        }

        // Deletes entries lying directly in assetsync whose names start with logs_.
        File file = new File(mContext.getFilesDir(), ASSETSYNC);

        if (file.exists())
            if (file.listFiles().length > 0) {
                for (File file1 : file.listFiles()) {
                    if (file1.getName().startsWith("logs_")) {
                        Timber.d("ASSETSYNC_LOG is deleted : %b", file1.delete());
                    }
                }
            }

        // After each zip attempt, schedules the APPLICATION_DISRUPTIONS_WORKER type to run in one
        // second, but only while uploads are enabled.
        if (UPLOAD_ENABLE) {
            OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
            opIntelWorkerFactory
                    .makeOneTimeWorkRequestWithReplace(mContext,
                            OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_WORKER,
                            1, TimeUnit.SECONDS);
        }
    }

    /**
     * Wi-Fi or Ethernet alone suffices, while mobile data counts only when the WWAN setting is
     * Full; doWork applies the per-feature network selection separately.
     */
    private boolean isNetworkAvailable() {
        Timber.d("isNetworkAvailable");
        boolean isMobileNetworkAvailable;
        ConnectivityManagerBus connectivityManagerBus = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent().provideConnectivityManagerBus();
        OpIntelAppSettings opIntelAppSettings = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent().provideOpIntelAppSettings();
        isMobileNetworkAvailable = (connectivityManagerBus.isMobileAvailable()
                && opIntelAppSettings.getWWANData().equals(OpIntelAppSettings.WWANData.Full));
        return (connectivityManagerBus.isWiFiAvailable() ||
                connectivityManagerBus.isEthernetAvailable() ||
                isMobileNetworkAvailable);
    }

    /**
     * Returns true only when now lies strictly inside the window and no upload is recorded inside
     * it; both bounds start on today's date with hour, minute and second set.
     */
    private boolean scheduleTime(String startTime, String endTime) {

        Calendar startTimeCalendar = Calendar.getInstance();
        String[] startTimeData = startTime.split(":");
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeData[0]));
        startTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimeData[1]));
        startTimeCalendar.set(Calendar.SECOND, Integer.parseInt(startTimeData[2]));

        Calendar endTimeCalendar = Calendar.getInstance();
        String[] endTimeData = endTime.split(":");
        endTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeData[0]));
        endTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeData[1]));
        endTimeCalendar.set(Calendar.SECOND, Integer.parseInt(endTimeData[2]));

        long startTimeEpoch = startTimeCalendar.getTimeInMillis();
        long endTimeEpoch = endTimeCalendar.getTimeInMillis();
        long currentTimeEpoch = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();

        // End not after start means the window crosses midnight, or spans a full day when equal;
        // seconds since midnight decide which side of midnight now is on.
        if (endTimeEpoch <= startTimeEpoch) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpl = new SimpleDateFormat("HH:mm:ss");
            String currentTime = simpl.format(cal.getTime());
            String[] currentTimeData = currentTime.split(":");

            long convertedStartTime = Integer.parseInt(startTimeData[0]) * 60L * 60L +
                    Integer.parseInt(startTimeData[1]) * 60L +
                    Integer.parseInt(startTimeData[2]);

            long convertedEndTime = Integer.parseInt(endTimeData[0]) * 60L * 60L +
                    Integer.parseInt(endTimeData[1]) * 60L +
                    Integer.parseInt(endTimeData[2]);

            long convertedCurrentTime = Integer.parseInt(currentTimeData[0]) * 60L * 60L +
                    Integer.parseInt(currentTimeData[1]) * 60L +
                    Integer.parseInt(currentTimeData[2]);

            // Example: window 22:00:00 to 06:00:00 at 02:00:00 gives 79200 > 7200 and 21600 >
            // 7200, so start moves to yesterday 22:00 and now falls inside.
            if (convertedStartTime > convertedCurrentTime && convertedEndTime > convertedCurrentTime) {// start time falls in yesterday
                Timber.d("Start time falls in previous day");
                // On the first of the month this sets day 0, which the lenient default Calendar
                // rolls back into the previous month.
                startTimeCalendar.set(Calendar.DAY_OF_MONTH, endTimeCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                startTimeEpoch = startTimeCalendar.getTimeInMillis();
            } else { // end time falls in tomorrow
                // At 23:00:00 (82800) start is not later, so end moves to tomorrow 06:00 and now
                // is inside; at 12:00:00 end also moves, but start today 22:00 is still ahead, so
                // the window is not yet open.
                Timber.d("End time falls in next day");
                endTimeCalendar.set(Calendar.DAY_OF_MONTH, endTimeCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                endTimeEpoch = endTimeCalendar.getTimeInMillis();
            }
        }

        Timber.d("startTimeEpoch : %s", startTimeEpoch);
        Timber.d("endTimeEpoch : %s", endTimeEpoch);
        Timber.d("currentTimeEpoch : %s", currentTimeEpoch);

        // Comparisons are strict, so a time exactly at a bound counts as outside.
        if (startTimeEpoch < currentTimeEpoch && currentTimeEpoch < endTimeEpoch) {
            // An upload already recorded inside this window blocks another until the next window.
            if (isLogSent(startTimeEpoch, endTimeEpoch))
                return false;

            Timber.d("Logs can send immediately");
            return true;
        } else {
            if (startTimeEpoch > currentTimeEpoch) {
                Timber.i("Start time not yet arrived");
            } else if (currentTimeEpoch > endTimeEpoch) {
                Timber.i("end time passed");
            }
        }
        return false;
    }

    private boolean isLogSent(long startTimeEpoch, long endTimeEpoch) {
        long mFileUploadedMillis = mApplicationDisruptionsSettings.getLong(ApplicationDisruptionsKeys.FILE_UPLOADED_MILLIS);
        // A stored time of zero or less means no upload has been recorded.
        if (mFileUploadedMillis <= 0)
            return false;

        // Only an upload strictly between the current window's bounds counts; one from an earlier
        // window does not.
        if (startTimeEpoch < mFileUploadedMillis && mFileUploadedMillis < endTimeEpoch) {
            Timber.d("Logs already sent");
            return true;
        }
        return false;
    }
}
