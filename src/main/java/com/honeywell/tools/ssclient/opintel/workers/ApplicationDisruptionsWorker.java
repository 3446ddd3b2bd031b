/*
 * Captures device logcat output into timestamped folders under the app's files directory, gated by
 * saved dock, sleep and upload settings. A work run reads those settings into static fields, then
 * initiateLogs checks power and screen state and calls startLogs. startLogs reuses a matching log
 * file from an earlier folder if it finds one; otherwise it creates a new folder with
 * metadata.json and an empty log file, then launches logcat. The static update method, fed screen
 * and power broadcasts, stops the logcat process on power connect or screen off and restarts it on
 * the opposite events. The settings, the running process and the folder timestamp are all static
 * and shared between the worker and update.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ApplicationDisruptionsWorker extends Worker implements IConstants {
    private static final String ASSETSYNC_LOG = "logs_";
    private static final String ASSETSYNC = "assetsync";
    static final String TAG = "applicationdisruptions_logs_worker_tag";
    /**
     * Class-wide lock, so overlapping doWork runs check the settings and start logcat one at a
     * time.
     */
    private static final Object SYNC = new Object();
    /**
     * Copied from the saved settings each time a worker is constructed. Until then they keep
     * Java's default of false, so update does nothing while UPLOAD_ENABLE is still false.
     */
    private static boolean DOCK_MODE, SLEEP_MODE, UPLOAD_ENABLE;
    /**
     * Log rotation limits read from settings. startLogs and startExistingLogs turn FILE_SIZE into
     * logcat's -r value and FILE_COUNT into its -n value.
     */
    private static int FILE_COUNT, FILE_SIZE;
    /**
     * The single logcat process this class tracks. Each start destroys the previous one before
     * replacing it, and stopLogs destroys it without clearing the reference.
     */
    private static Process mLogProcess;
    /**
     * Timestamp in yyyy-MM-dd-HH-mm-ss form that names the logs_ folder and the log file.
     * initiateLogs overwrites it on every run that passes its gates, while startLogs only fills it
     * when it is null or empty.
     */
    private static String mLogsTime = null;
    private Context mContext;
    static UUID mId = new UUID(0, 0);

    public ApplicationDisruptionsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        SharedPreferencesBase mSharedPreferencesBase = ((SSClientApp)
                context.getApplicationContext()).
                getApplicationComponent().provideApplicationDisruptionsSettings();
        DOCK_MODE = mSharedPreferencesBase.getBoolean(ApplicationDisruptionsKeys.DOCK);
        SLEEP_MODE = mSharedPreferencesBase.getBoolean(ApplicationDisruptionsKeys.SLEEP_MODE);
        FILE_COUNT = mSharedPreferencesBase.getInt(ApplicationDisruptionsKeys.LOGFILE_COUNT);
        FILE_SIZE = mSharedPreferencesBase.getInt(ApplicationDisruptionsKeys.LOGFILE_SIZE);
        UPLOAD_ENABLE = mSharedPreferencesBase.getBoolean(ApplicationDisruptionsKeys.UPLOAD_ENABLE);
    }

    /**
     * Initiate ASSETSYNC logging
     *
     * @return The {@link Result} of the computation; never {@code null}
     */

    @Override
    public Result doWork() {
        synchronized (SYNC) {
            Timber.i("doWork");
            // A stopped run still reports success, so WorkManager does not retry it.
            if (isStopped()) {
                Timber.d("isStopped : %s", isStopped());
                return Result.success();
            }
            if (UPLOAD_ENABLE) {
                initiateLogs(mContext);
            }
            return Result.success();
        }
    }

    /**
     * Start initial logs after app will be started
     *
     * @param
     * context - Application context
     */
    private static void initiateLogs(Context context) {
        Timber.d("initiateLogs");

        PowerManager mPowerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
        // Despite the inline note, logging is skipped when DOCK_MODE is false and the device is on
        // AC, USB or wireless power. With DOCK_MODE true, the power state is not checked at all.
        if (!DOCK_MODE && isDevicePluggedIn(context)) {  /* checking device is connected to power if DOCK_MODE is enabled*/
            Timber.i("DOCK_MODE is enabled" + " and device connected to power");
            return;
        } else if (!SLEEP_MODE && !mPowerManager.isInteractive()) { /*checking screen is on or off if SLEEP_MODE is enable*/
            Timber.i("Sleep mode is enabled" + " and device is in sleep mode");
            return;
        } else {
            try {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                // Formats in the device's current zone, so the name shows local wall-clock time.
                // The pattern yields 19 characters for four-digit years, and startExistingLogs
                // relies on that length.
                simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
                // A fresh timestamp on each run means a new folder name, unless startExistingLogs
                // finds a reusable file first.
                mLogsTime = simpleDateFormat.format(date);
                startLogs(context);
            } catch (IOException exception) {
                Timber.e(exception.getMessage());
            }
        }
    }
    /* create meta data file in new file and write initial params -serialno,timezone,timestamp*/
    private static void createMetaData(Context mContext) throws JSONException, IOException {
        Timber.d("createMetaData");
        JSONObject mJsonObject = new JSONObject();
        JSONArray mJsonArray = new JSONArray();
        final TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, so the zone string does not change across DST
        // transitions.
        final int offsetFromUtcInMillis = tz.getRawOffset();
        final int hours = Math.abs(offsetFromUtcInMillis) / 3600000; // 1 hour (calculated as 60 * 60 * 1000)
        final int minutes = Math.abs(offsetFromUtcInMillis) / 60000 % 60;
        final String sign = offsetFromUtcInMillis < 0 ? "-" : "+";
        // Minutes are not zero-padded. An offset of -5.5 hours gives hours 5, minutes 30 and
        // "-5:30", while +1 hour gives "+1:0".
        String myTZDifference = String.format(Locale.ENGLISH, "%s%s:%s", sign, hours, minutes);
        mJsonObject.put("serialNumber", Build.MODEL + OSAbstractors.getSerialNumber());
        mJsonObject.put("timeZone", myTZDifference);
        mJsonObject.put("currentLocalTimeUTC", TimestampHelpers.getTimestampWithUTCOffset());
        mJsonObject.put("systemGuid", "");
        mJsonArray.put(mJsonObject);

        File mAssetSyncFolder = new File(mContext.getFilesDir(), ASSETSYNC);
        if (!mAssetSyncFolder.exists()) {
            mAssetSyncFolder.mkdirs();
        }
        File mAssetLog = new File(mAssetSyncFolder, ASSETSYNC_LOG + mLogsTime);
        if (!mAssetLog.exists()) {
            mAssetLog.mkdirs();
        }
        File metaDataFile = new File(mAssetLog, "metadata.json");
        if (!metaDataFile.exists()) {
            metaDataFile.createNewFile();
        }
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // Opening the stream truncates any earlier contents, so the file holds only this
            // call's metadata.
            fileOutputStream = new FileOutputStream(metaDataFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(mJsonObject.toString());
            outputStreamWriter.flush();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (IOException ex) {
                Timber.e(ex, "Error closing output streams");
            }
        }
    }

    /**
     * Pause and resume logcat based on screen and power state changes
     *
     * @param intent New intent which contains what action to be performed for starting and stopping logcat
     *               context - Application context
     */
    public static void update(Context context, Intent intent) {
        // Returns at once for a missing or empty action. Actions not listed fall through to
        // default and do nothing.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        switch (action) {

            // Unplugging resumes logging only when DOCK_MODE is false and uploads are on, and not
            // when SLEEP_MODE is false while the screen is off. These mirror the gates in
            // initiateLogs.
            case Intent.ACTION_POWER_DISCONNECTED:
                if (!DOCK_MODE && UPLOAD_ENABLE) {
                    Timber.i("ACTION_POWER_DISCONNECTED");
                    PowerManager mPowerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
                    if (!SLEEP_MODE && !mPowerManager.isInteractive()) {  /*checking screen is on or off if SLEEP_MODE is enable*/
                        Timber.d("ACTION_SCREEN_OFF");
                        return;
                    } else {
                        try {
                            // Reuses the current mLogsTime or a matching earlier log file, so
                            // logging carries on rather than opening a new folder.
                            startLogs(context);
                        } catch (IOException exception) {
                            Timber.e(exception.getMessage());
                        }
                    }
                }
                break;
            // Plugging in stops logcat under the same DOCK_MODE and upload conditions under which
            // unplugging starts it.
            case Intent.ACTION_POWER_CONNECTED:
                if (!DOCK_MODE && UPLOAD_ENABLE) {
                    Timber.i("ACTION_POWER_CONNECTED");
                    try {
                        stopLogs();
                    } catch (IOException exception) {
                        Timber.e(exception.getMessage());
                    }
                }
                break;
            // Screen on restarts logging when SLEEP_MODE is false and uploads are on, unless
            // DOCK_MODE is false and the device is still on power.
            case Intent.ACTION_SCREEN_ON:
                if (!SLEEP_MODE && UPLOAD_ENABLE) {
                    Timber.i("ACTION_SCREEN_ON");
                    if (!DOCK_MODE && isDevicePluggedIn(context)) {
                        Timber.d("DEVICE CONNECTED TO POWER");
                        return;
                    } else {
                        try {
                            startLogs(context);
                        } catch (IOException exception) {
                            Timber.e(exception.getMessage());
                        }
                    }
                }
                break;
            // Screen off stops logcat when SLEEP_MODE is false and uploads are on.
            case Intent.ACTION_SCREEN_OFF:
                if (!SLEEP_MODE && UPLOAD_ENABLE) {
                    Timber.i("ACTION_SCREEN_OFF");
                    try {
                        stopLogs();
                    } catch (IOException exception) {
                        Timber.e(exception.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on the class, like startLogs, so a stop cannot interleave with a start. The
     * destroyed process stays referenced until the next start replaces it.
     */
    private static synchronized void stopLogs() throws IOException {
        Timber.d("Stop logs");
        if (mLogProcess != null) {
            Timber.d("Process destroyed");
            mLogProcess.destroy();
        }
    }

    /**
     * Scans logs_ folders under assetsync for a log file named model plus serial number, an
     * underscore and a 19-character timestamp, and points a new logcat at the first one found.
     * Returns true only when logcat was started. The scan follows File.listFiles order, which is
     * not guaranteed.
     */
    private static boolean startExistingLogs(Context context) throws IOException {
        File defaultLocation = new File(context.getFilesDir(), ASSETSYNC);
        if (!defaultLocation.exists()) {
            defaultLocation.mkdirs();
        }
        // An empty assetsync folder means there is nothing to resume, so startLogs goes on to
        // create a new folder.
        if (defaultLocation.listFiles().length == 0) {
            return false;
        }
        for (File file : defaultLocation.listFiles()) {
            if (file.getName().startsWith(ASSETSYNC_LOG)) {
                // The first logs_ folder found with no files ends the whole scan with false, even
                // if later folders hold a usable log.
                if (file.listFiles().length == 0) {
                    return false;
                }
                for (File candidate : file.listFiles()) {
                    String logFilePrefix = Build.MODEL + OSAbstractors.getSerialNumber() + "_";
                    int prefixLength = logFilePrefix.length();
                    if (candidate.getName().startsWith(logFilePrefix)) {
                        int nameLength = candidate.getName().length();
                        // The length check admits only the base file. Rotated copies, which logcat
                        // names with an extra suffix such as .1, are longer and are skipped.
                        if (nameLength == prefixLength + 19) {
                            File logFile = new File(file, candidate.getName());
                            if (logFile.exists()) {
                                Timber.d("Logs started in file : %s", logFile.getName());
                                if (mLogProcess != null) {
                                    mLogProcess.destroy();
                                }
                                mLogProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f",
                                        logFile.getPath(), "*:I", "-r " + FILE_SIZE * 1024, "-n " + (FILE_COUNT - 1)});
                                return true;
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * Tries to resume an existing log file first. Otherwise it creates the logs_ folder for
     * mLogsTime, its metadata.json and an empty log file named to match the pattern
     * startExistingLogs looks for, then launches logcat on it. Exceptions after the resume attempt
     * are logged, not thrown, but an IOException from startExistingLogs still reaches the caller.
     */
    private static synchronized void startLogs(Context context) throws IOException { //function for starting the logs
        Timber.d("startLogs");
        File defaultLocation = new File(context.getFilesDir(), ASSETSYNC);
        if (!defaultLocation.exists()) {
            defaultLocation.mkdirs();
        }
        if (startExistingLogs(context)) {
            return;
        }
        Timber.d("File is not existed in ASSETSYNC_LOG folder");
        try {
            // update can call this before any work run has set the timestamp, so one is made here
            // when it is absent.
            if (mLogsTime == null || mLogsTime.length() == 0) {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
                mLogsTime = simpleDateFormat.format(date);
            }
            File mAssetSyncFolder = new File(defaultLocation, ASSETSYNC_LOG + mLogsTime);
            if (!mAssetSyncFolder.exists()) {
                mAssetSyncFolder.mkdirs();
            }
            File metaDataFile = new File(mAssetSyncFolder, "metadata.json");
            // createMetaData rebuilds the same folder path from mLogsTime, so it writes into
            // mAssetSyncFolder.
            if (!metaDataFile.exists()) {
                createMetaData(context);
            }
            File assetSync_LogFile = new File(mAssetSyncFolder, String.format(Locale.ENGLISH, "%s%s%s", Build.MODEL + OSAbstractors.getSerialNumber(), "_", mLogsTime));
            if (!assetSync_LogFile.exists()) {
                assetSync_LogFile.createNewFile();
            }
            Timber.d("Logs started");
            // Destroying the old process first means at most one tracked logcat process writes at
            // a time.
            if (mLogProcess != null) {
                mLogProcess.destroy();
            }
            mLogProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", assetSync_LogFile.getPath(),
                    "*:I", "-r " + FILE_SIZE * 1024, "-n " + (FILE_COUNT - 1)});
        } catch (Exception exception) {
            Timber.e(exception.getMessage());
        }
    }

    /**
     * Check device is charging by comparing the plug status with BatteryManager.BATTERY_PLUGGED_AC,
     * BatteryManager.BATTERY_PLUGGED_USB and BatteryManager.BATTERY_PLUGGED_WIRELESS

     * @return boolean - device connected to power or not.
     */
    private static boolean isDevicePluggedIn(Context mContext) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        // EXTRA_PLUGGED defaults to -1 when absent, which matches none of the plug types and reads
        // as not plugged in.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

}
