/*
 * Carries out firmware-over-the-air install commands. It compares an asset version with the
 * running firmware, checks the command's execution window, and then applies an A/B OTA package,
 * applies a CommonES package, or hands the package to an auto-installer by broadcast. The two
 * update-engine paths register the inner delegate classes as callbacks. Those delegates write the
 * shared mState, mEngineStatus, mOpDesc and mUpdateSucceeded fields while holding this object's
 * monitor. install waits on mLatch until the completion callback counts it down, then reads those
 * fields to delete the command and package, send the response, record update data and possibly
 * reboot.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.dropbox.helpers.VersionStringComparator;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESConfig;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESPayloadSpecs;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine.CommonESUpdateEngine;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.UpdateConfig;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.UpdateEngineWrapper;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.UpdateManager;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.UpdaterState;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util.PayloadSpecs;
import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util.UpdateEngineErrorCodes;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateStatus;
import com.honeywell.tools.ssclient.dropbox.modules.universal.InstallPackage;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.function.IntConsumer7;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Abstract, so it runs only through a subclass. mCommandModule, mCommonES and mFileName are read
 * in this class but never assigned here.
 */
public abstract class FotaV1ProcessorCommon extends CommandAsJsonV1Processor {
    /**
     * Compile-time flag that gates the extra state logging after each install and inside the
     * callbacks.
     */
    protected static final boolean DBG = true;

    protected String mCommandModule;
    protected File mOta;
    protected File mCommonES;
    protected String mFileName;

    /**
     * Latest updater state from StatusChangeDelegate. onStateChange writes it under the monitor,
     * and installCommonES uses it to choose the success branch.
     */
    private int mState;
    /**
     * Last engine status from EngineUpdateDelegate. install compares it with UPDATED_NEED_REBOOT.
     * Only install registers that delegate, so installCommonES never changes it.
     */
    private int mEngineStatus;
    /**
     * Text sent with the response: an exception message, the state text on ERROR, or the SUCCESS
     * or error string set when the engine completes.
     */
    private String mOpDesc;
    /**
     * Only onEngineComplete can set this true. The install methods force it false on an exception
     * or a wait timeout.
     */
    private boolean mUpdateSucceeded;
    /**
     * One-shot latch created anew by each install call. onEngineComplete counts it down so install
     * can stop waiting.
     */
    private CountDownLatch mLatch;

    FotaV1ProcessorCommon(Context context, Commands command, CommandStatus commandStatus, String basePath) {
        super(context, command, commandStatus, basePath);
    }

    /**
     * Outcome of comparing the left version with the right one. ERROR covers empty input or a
     * comparator result other than -1, 0 or 1.
     */
    protected enum CheckVersionResult {
        LESS_THAN,
        EQUAL,
        GREATER_THAN,
        ERROR
    }

    /**
     * Normalises the asset version and the device firmware version, then compares firmware (left)
     * with asset (right). For example, asset "10.4.0.0082D" loses its D to become "10.4.0.0082"
     * before the leading-zero trim.
     */
    protected CheckVersionResult checkVersion(final Context context, String assetVersion) {
        // The cast needs the application context to be an SSClientApp, otherwise it throws
        // ClassCastException.
        OpIntelAppSettings.DeviceType deviceType = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent().provideOpIntelAppSettings().getDeviceType();

        if (TextUtils.isEmpty(assetVersion))
            return CheckVersionResult.ERROR;

        // adaptation
        if (assetVersion.contains(".DEBUG.")) assetVersion = assetVersion.replace(".DEBUG.", ".");
        // The DEBUG replacements run before the D removal below, because removing D first would
        // turn DEBUG into EBUG so it no longer matched. Example: "5.10.1-DEBUG-0071" becomes
        // "5.10.1.0071".
        if (assetVersion.contains("-DEBUG-")) assetVersion = assetVersion.replace("-DEBUG-", ".");
        // Every D and A is removed anywhere in the string, not only as a suffix. For example,
        // "5.10.1D-(007150)" becomes "5.10.1-(007150)".
        if (assetVersion.contains("D")) assetVersion = assetVersion.replace("D", "");
        if (assetVersion.contains("A")) assetVersion = assetVersion.replace("A", "");
        assetVersion = StringManipulators.trimLeadingZeros(assetVersion);

        VersionStringComparator versionStringComparator = new VersionStringComparator();
        versionStringComparator.isInvalidVersionString(assetVersion, deviceType);

        // Current OS version
        String osVersion = MetadataObservable.getFirmwareVersion(deviceType).getValue();
        // An empty firmware version leaves nothing to compare, so the result is ERROR before any
        // comparison.
        if (TextUtils.isEmpty(osVersion))
            return CheckVersionResult.ERROR;

        // adaptation
        if (osVersion.contains("-DEBUG-")) osVersion = osVersion.replace("-DEBUG-", ".");
        // Same normalisation as the asset, except the firmware string has no ".DEBUG."
        // replacement.
        if (osVersion.contains("D")) osVersion = osVersion.replace("D", "");
        if (osVersion.contains("A")) osVersion = osVersion.replace("A", "");
        osVersion = StringManipulators.trimLeadingZeros(osVersion);

        versionStringComparator.isInvalidVersionString(osVersion, deviceType);

        // An OS version of 99.99.99.9999 always allows the install.
        if (osVersion.equals("99.99.99.9999")) return CheckVersionResult.LESS_THAN;

        Timber.d("osVersion %s", osVersion);
        Timber.d("assetVersion %s", assetVersion);

        // Firmware is the left operand, so -1 (LESS_THAN) means the firmware sorts before the
        // asset and 1 means it sorts after.
        int versionResult = versionStringComparator.compare(osVersion, assetVersion);
        switch (versionResult) {
            case -1:
                Timber.d("LESS_THAN");
                return CheckVersionResult.LESS_THAN;
            case 0:
                Timber.d("EQUAL");
                return CheckVersionResult.EQUAL;
            case 1:
                Timber.d("GREATER_THAN");
                return CheckVersionResult.GREATER_THAN;
            default:
                Timber.d("ERROR");
                return CheckVersionResult.ERROR;
        }
    }

    /**
     * Compares two version strings directly. It only trims leading zeros and does none of the
     * DEBUG, D or A stripping of the other overload, and any comparator result other than -1, 0 or
     * 1 gives ERROR.
     */
    protected CheckVersionResult checkVersion(String compareLeft, String compareRight) {
        compareLeft = StringManipulators.trimLeadingZeros(compareLeft);
        compareRight = StringManipulators.trimLeadingZeros(compareRight);

        // parse
        VersionStringComparator versionStringComparator = new VersionStringComparator();

        Timber.d("compareLeft %s", compareLeft);
        Timber.d("compareRight %s", compareRight);

        int versionResult = versionStringComparator.compare(compareLeft, compareRight);
        switch (versionResult) {
            case -1:
                Timber.d("LESS_THAN");
                return CheckVersionResult.LESS_THAN;
            case 0:
                Timber.d("EQUAL");
                return CheckVersionResult.EQUAL;
            case 1:
                Timber.d("GREATER_THAN");
                return CheckVersionResult.GREATER_THAN;
            default:
                Timber.d("ERROR");
                return CheckVersionResult.ERROR;
        }
    }

    /**
     * Checks whether the major version at the start of a CommonES version string matches the
     * running SDK level. It returns Default when it can say nothing (an unlisted SDK or unmatched
     * input), True on a match and False on a mismatch. On Q, "10.2.0.0042" gives group "10", and
     * the map expects "10", so True. On P, "5.10.1D-(007150)" gives "5" but P expects "9", so
     * False.
     */
    protected TriState commonESVersionForAndroidVersion(final String input) {
        // The map is rebuilt on every call and holds the expected leading version string for each
        // SDK level from N through S.
        SparseArray<String> androidToCommonESVersionMap = new SparseArray<>();
        /** Android N: Android 7.0, Android 7.1 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.N, "5");
        androidToCommonESVersionMap.put(Build.VERSION_CODES.N_MR1, "5");

        /** Android O: Android 8.0, Android 8.1 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.O, "8");
        androidToCommonESVersionMap.put(Build.VERSION_CODES.O_MR1, "8");

        /** Android P: Android 9.0 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.P, "9");

        /** Android Q: Android 10.0 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.Q, "10");

        /** Android R: Android 11.0 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.R, "11");

        /** Android S: Android 12.0 */
        androidToCommonESVersionMap.put(Build.VERSION_CODES.S, "12");

        // Regex to parse Android version from CommonES
        String regex = "";
        // Through P the expected leading version is one digit, and from Q it is two, so the
        // pattern's group 1 captures one or two leading digits. An SDK that is not listed leaves
        // regex empty.
        switch (Build.VERSION.SDK_INT)
        {
            case Build.VERSION_CODES.N:         /** Android 7.0 */
            case Build.VERSION_CODES.N_MR1:     /** Android 7.1.x */
            case Build.VERSION_CODES.O:         /** Android 8.0 */
            case Build.VERSION_CODES.O_MR1:     /** Android 8.1 */
            case Build.VERSION_CODES.P:         /** Android 9.0 */
                // "5.10.1D-(007150)"
                regex = "(^\\d)\\.\\d{1,2}\\.\\d{1,2}D?[-.]\\(?\\d{1,4}\\)?";
                break;
            case Build.VERSION_CODES.Q:         /** Android 10.0 */
            case Build.VERSION_CODES.R:         /** Android 11.0 */
            case Build.VERSION_CODES.S:         /** Android 12.0 */
                // "10.2.0.0042"
                // "10.4.0.0082"
                regex = "(^\\d\\d)\\.\\d{1,2}\\.\\d{1,2}D?[-.]\\(?\\d{1,4}\\)?";
                break;
        }
        // SDK levels outside N through S stop here with Default.
        if (TextUtils.isEmpty(regex)) return TriState.Default;

        // COMMON ES Android version mapping to test expected Android version before trying to compare
        String expectAndroidCommonESVersion = androidToCommonESVersionMap.get(Build.VERSION.SDK_INT, "");
        // Guard for an SDK with no map entry. The switch and the map list the same levels, N
        // through S.
        if (TextUtils.isEmpty(expectAndroidCommonESVersion)) return TriState.Default;

        // Parse Android version from CommonES
        String parsedAndroidCommonESVersion = "";
        // find allows text after the match, while the ^ inside group 1 still pins the match to the
        // start of the input.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) parsedAndroidCommonESVersion = matcher.group(1);
        if (TextUtils.isEmpty(parsedAndroidCommonESVersion)) return TriState.Default;

        // Compare Android version of CommonES and android.os.Build.VERSION.SDK_INT
        if (parsedAndroidCommonESVersion.equals(expectAndroidCommonESVersion))
            return TriState.True;
        // A parsed leading version that differs from the expected one, such as "8" on S, gives
        // False.
        return TriState.False;
    }


    /**
     * Returns true only when the command has expired and a named asset file was deleted. An
     * expired command with no asset filename is still reported and removed, but the method returns
     * false. Without an end time, expiry is the command epoch plus 24 hours; for example, epoch
     * 1,000,000 ms gives 1,000,000 + 86,400,000 = 87,400,000 ms.
     */
    protected boolean checkTimeout(final File rootFolder) {
        boolean status = false;

        String end = "";
        // Any exception while reading the execution window is logged and treated as having no end
        // time.
        try {
            end = mCommandAsJsonV1.getCommandArgs().getExecutionWindow().get("end");
        } catch (Exception e) {
            Timber.e(e);
            end = "";
        }

        // if end date is available, use it, otherwise, use default 24hrs from the command epoch.
        long expiry;
        // When an end time exists, every "-" and ":" is removed from it before
        // TimestampHelpers.UtcToMillis converts it.
        if (TextUtils.isEmpty(end)) {
            Timber.d("End time is not available");
            expiry = mCommand.getEpoch() + TimeUnit.HOURS.toMillis(24);
        } else expiry = TimestampHelpers.UtcToMillis(end.replace("-", "").replace(":", ""));

        // check if update still valid
        if (expiry < System.currentTimeMillis()) {
            Timber.d("Timed out");
            SinapsCommandResponses response = SinapsCommandResponses.FAILED;
            SinapsCommandResponsesDescs description = SinapsCommandResponsesDescs.TIMED_OUT;
            // The timeout failure is reported and recorded before the command file is deleted.
            sendSinapsResponse(mContext, response, description.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, description.getDescription(mContext));
            deleteCommand();

            // if file is available, delete file.
            String filename = mCommandAsJsonV1.getAssetFilename();
            // With no asset filename there is nothing to delete, and status stays false.
            if (!TextUtils.isEmpty(filename)) {
                deleteFile(rootFolder, filename);
                status = true;
            }
        }

        return status;
    }

    /**
     * Applies an A/B OTA package and blocks the calling thread for up to 15 minutes while the
     * engine finishes. Whatever the outcome, it then deletes the command and the package and sends
     * one response.
     */
    protected void install(final File updatePackageFolder, final String packageFilename) {
        Timber.d("install");
        String fileUrl = String.format(Locale.ENGLISH, "file://%s/%s", updatePackageFolder.getPath(), packageFilename);
        UpdateConfig updateConfig = new UpdateConfig("InstallOta", fileUrl, UpdateConfig.AB_INSTALL_TYPE_NON_STREAMING);
        UpdateManager updateManager;
        // A fresh latch for this call. onEngineComplete counts it down, so await returns as soon
        // as the engine reports completion.
        mLatch = new CountDownLatch(1);
        boolean running = false;
        try {
            Timber.d("Starting");
            // Callbacks are registered before applyUpdate, so the RUNNING check below can see a
            // state set during that call.
            updateManager = new UpdateManager(new UpdateEngineWrapper(), new PayloadSpecs());
            updateManager.setOnStateChangeCallback(new StatusChangeDelegate());
            updateManager.setOnEngineStatusUpdateCallback(new EngineUpdateDelegate());
            updateManager.setOnEngineCompleteCallback(new EngineCompleteDelegate());
            updateManager.applyUpdate(mContext, updateConfig);
            // read before bind: from bind on, the engine's callbacks may move the state on at any time
            running = mState == UpdaterState.RUNNING;
            updateManager.bind();
        } catch (UpdaterState.InvalidTransitionException e) {
            mOpDesc = e.getMessage();
            mUpdateSucceeded = false;
            Timber.e(e, "Failed to apply update %s", updateConfig.getName());
        }

        // state 2: update is running, wait for completion
        if (running) {
            try {
                // Maximum time to wait for the update is 15 minutes.
                final int ldelay = 15;
                // Returns false if 15 minutes pass without completion. The update is then reported
                // as failed, even if the engine completes afterwards.
                boolean completed = mLatch.await(ldelay, TimeUnit.MINUTES);
                if (!completed) mUpdateSucceeded = false;
            } catch (InterruptedException e) {
                mOpDesc = e.getMessage();
                mUpdateSucceeded = false;
                Timber.e(e, "Failed to apply update %s", updateConfig.getName());
            }


        }

        if (DBG) {
            Timber.d("mUpdateSucceeded %b", mUpdateSucceeded);
            Timber.d("mState %d", mState);
            Timber.d("mOpDesc %s", mOpDesc);
            Timber.d("mEngineStatus %d", mEngineStatus);
        }

        // delete command file
        deleteCommand();

        // delete ota bin
        deleteFile(updatePackageFolder, packageFilename);

        // SUCCESS or Failed
        SinapsCommandResponses response = SinapsCommandResponses.FAILED;
        // mUpdateSucceeded alone decides SUCCESS or FAILED. mState is not consulted on this path.
        if (mUpdateSucceeded) {
            response = SinapsCommandResponses.SUCCESS;
        }

        sendSinapsResponse(mContext, response, mOpDesc, mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, mOpDesc);

        // A reboot happens only after a success whose last engine status was UPDATED_NEED_REBOOT.
        // PowerManager.reboot requires the REBOOT permission.
        if (mUpdateSucceeded) {
            // engine status 6: reboot needed
            if (mEngineStatus == UpdateStatus.UPDATED_NEED_REBOOT.getValue()) {
                Timber.d("REBOOT_REQUIRED");
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    Timber.d("Reboot requested by OTA update");
                    pm.reboot("Reboot requested by OTA update");
                }
            }
        }
    }

    /**
     * Applies a CommonES package with the updateengine UpdateManager, using a temp folder under
     * mBasePath that is deleted afterwards. Unlike install there is no latch wait, so the fields
     * are read as soon as applyUpdate returns.
     */
    protected void installCommonES(final File ota, final String packageFilename, final String assetVersion) {
        // create a folder for temp unzip files
        File tempFolder = FileHelpers.generateFolder("temp", mBasePath);
        // If the temp folder cannot be made, the method reports and returns before anything is
        // applied, leaving the command file and package in place.
        if (tempFolder == null) {
            SinapsCommandResponses response = SinapsCommandResponses.FAILED;
            SinapsCommandResponsesDescs description = SinapsCommandResponsesDescs.CREATE_TEMP_FOLDER_FAILED;
            sendSinapsResponse(mContext, response, description.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, description.getDescription(mContext));
            return;
        } else Timber.d("folder %s", tempFolder.getPath());

        final String fileUrl = String.format(Locale.ENGLISH, "file://%s/%s", ota.getPath(), packageFilename);
        CommonESUpdateEngine engine = new CommonESUpdateEngine(mContext);

        CommonESPayloadSpecs payloadSpecs = new CommonESPayloadSpecs();
        // The fully qualified names select the updateengine UpdateConfig and UpdateManager, not
        // the imported otaupdateengine ones, but AB_INSTALL_TYPE_NON_STREAMING comes from the
        // imported class.
        com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateConfig updateConfig =
                new CommonESConfig("CommonES", fileUrl, UpdateConfig.AB_INSTALL_TYPE_NON_STREAMING, assetVersion, tempFolder.getPath());

        com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateManager updateManager;
        try {
            Timber.d("Starting");
            // Reset so a result left by an earlier callback cannot count as success here.
            mUpdateSucceeded = false;

            updateManager = new com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateManager(
                    mContext, engine, payloadSpecs);
            updateManager.setOnStateChangeCallback(new StatusChangeDelegate());
            updateManager.setOnEngineCompleteCallback(new EngineCompleteDelegate());

            // bind comes before applyUpdate, the reverse of install's order. No engine-status
            // delegate is registered on this path.
            updateManager.bind();

            updateManager.applyUpdate(mContext, updateConfig);
        } catch (com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdaterState.InvalidTransitionException e) {
            mOpDesc = e.getMessage();
            mUpdateSucceeded = false;
            Timber.e(e, "Failed to apply update %s", updateConfig.getName());
        }

        // The temp folder is removed whatever the outcome, and a failure to delete it is ignored.
        try {
            FileHelpers.deleteDirectory(tempFolder);
        } catch (IOException ignore) {
        }

        if (DBG) {
            Timber.d("mUpdateSucceeded %b", mUpdateSucceeded);
            Timber.d("mState %d", mState);
            Timber.d("mOpDesc %s", mOpDesc);
        }

        // delete command file
        deleteCommand();

        // delete the update package
        deleteFile(this.mCommonES, packageFilename);
        SinapsCommandResponses response;
        SinapsCommandResponsesDescs description;
        // A success is split by final state: IDLE reports SUCCESS, and REBOOT_REQUIRED reports
        // SUCCESS and then installs SSClient.apk. Any other state sends no response.
        if (!mUpdateSucceeded) {
            response = SinapsCommandResponses.FAILED;
            sendSinapsResponse(mContext, response, mOpDesc, mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, mOpDesc);
        } else switch (mState) {
                case UpdaterState.IDLE: // idle
                    response = SinapsCommandResponses.SUCCESS;
                    sendSinapsResponse(mContext, response, "", mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, "");
                    break;
                case UpdaterState.REBOOT_REQUIRED: { // reboot required
                    /* WRAPPING APK UPDATE */
                    Timber.d("REBOOT_REQUIRED");
                    response = SinapsCommandResponses.SUCCESS;
                    sendSinapsResponse(mContext, response, "", mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, "");

                    // Wrapping SSClient apk
                    Timber.d("put RebootRequired");
                    // The flag is set before the apk install. It is cleared again on the -25 or -1
                    // branch and on the failure branch, and stays set when the result is 0.
                    mOpIntelAppSettings.put(OpIntelAppSettingKeys.RebootRequired, true);

                    // SSClient.apk is looked for at the root of external storage.
                    File app = new File(Environment.getExternalStorageDirectory(), "SSClient.apk");
                    InstallPackage pm = new InstallPackage(mContext, app.getPath());
                    final int result = pm.install();
                    // Result -25 or -1 deletes the apk, clears the flag and requests a reboot. 0
                    // does nothing more. Any other value deletes the apk and sends UPGRADE_FAILED
                    // after the SUCCESS already sent above.
                    switch (result) {
                        case -25:
                        case -1:
                            // delete the unzipped SSClient.apk
                            app.delete();
                            // clear the flag and call reboot
                            mOpIntelAppSettings.put(OpIntelAppSettingKeys.RebootRequired, false);
                            PowerManager pwrManger = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                            if (pwrManger != null) {
                                Timber.d("Reboot requested by CommonES update");
                                pwrManger.reboot("Reboot requested by CommonES update");
                            }
                            break;
                        case 0:
                            break;
                        default:
                            /* if failed, delete the unzipped file and report the failure */
                            app.delete();
                            mOpIntelAppSettings.put(OpIntelAppSettingKeys.RebootRequired, false);
                            response = SinapsCommandResponses.FAILED;
                            description = SinapsCommandResponsesDescs.UPGRADE_FAILED;
                            sendSinapsResponse(mContext, response, description.getDescription(mContext), mRequestId, mAssetVersion);
                            softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, description.getDescription(mContext));
                            break;
                    }
                    break;
                }
            }
    }

    /**
     * Hands the package path to the auto-install service by broadcast and reports SUCCESS at once,
     * without seeing the install result. mOpDesc is whatever an earlier callback left, or null if
     * none ran, and the package file is not deleted here.
     */
    protected void installForMarshmallow(File UpdatePackageFolder, String PackageFilename) {
        Timber.d("install");
        File file = new File(UpdatePackageFolder, PackageFilename);
        ArrayList<String> files = new ArrayList<>();
        files.add(file.getAbsolutePath());
        requestAutoInstall(files);

        // delete command file
        deleteCommand();

        // always reported as SUCCESS
        SinapsCommandResponses response = SinapsCommandResponses.SUCCESS;

        sendSinapsResponse(mContext, response, mOpDesc, mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(response), mFileName, mOpDesc);
    }

    private void requestAutoInstall(ArrayList<String> files) {
        Timber.d("requestAutoInstall");
        // setPackage limits the broadcast to that one package. InstallFiles carries the absolute
        // paths as a String ArrayList extra.
        Intent intent = new Intent("com.honeywell.autoinstall.intent.action.INSTALL");
        intent.setPackage("com.honeywell.systemtools.autoinstall");
        intent.putExtra("InstallFiles", files);
        mContext.sendBroadcast(intent);
    }

    /**
     * All three handlers lock this processor, so the callback thread and the install methods see
     * the fields together.
     */
    private void onStateChange(int status) {
        synchronized (this) {
            mState = status;
            if (DBG) Timber.d("mState %d", mState);
            // Only ERROR overwrites mOpDesc; other states keep the last description.
            if (mState == UpdaterState.ERROR) {
                mOpDesc = UpdaterState.getStateText(mState);
            }
        }
    }

    private void onEngineUpdate(final int status) {
        synchronized (this) {
            mEngineStatus = status;
            if (DBG) Timber.d("mEngineStatus %d", mEngineStatus);
        }
    }

    /**
     * Writes the result fields before counting down, so install reads their final values once
     * await returns.
     */
    private void onEngineComplete(final int status) {
        synchronized (this) {
            mUpdateSucceeded = UpdateEngineErrorCodes.isUpdateSucceeded(status);

            // Both branches depend on the same success check: success sets "SUCCESS", and failure
            // sets "error = " followed by the code name.
            switch (UpdateEngineErrorCodes.isUpdateSucceeded(status) ? "SUCCESS" : "FAILURE") {
                case "SUCCESS":
                    mOpDesc = "SUCCESS";
                    break;
                default:
                    mOpDesc = String.format(Locale.ENGLISH, "error = %s", UpdateEngineErrorCodes.getCodeName(status));
                    break;
            }
            if (DBG) Timber.i("PayloadApplicationCompleted - %s", mOpDesc);

            // mLatch is null until install first runs, for example on the CommonES path of a new
            // processor. The null check keeps countDown from throwing.
            if (mLatch != null) mLatch.countDown();
        }
    }

    /**
     * Inner, non-static classes, so each can call this processor's private handler.
     * StatusChangeDelegate forwards state changes to onStateChange.
     */
    class StatusChangeDelegate implements IntConsumer7 {
        @Override
        public void accept(int status) {
            onStateChange(status);
        }
    }

    /**
     * Registered only by install, and forwards engine status values to onEngineUpdate.
     */
    class EngineUpdateDelegate implements IntConsumer7 {
        @Override
        public void accept(int status) {
            onEngineUpdate(status);
        }
    }

    /**
     * Registered by both install paths. Its call to onEngineComplete is what releases install's
     * wait.
     */
    class EngineCompleteDelegate implements IntConsumer7 {
        @Override
        public void accept(int status) {
            onEngineComplete(status);
        }
    }


}
