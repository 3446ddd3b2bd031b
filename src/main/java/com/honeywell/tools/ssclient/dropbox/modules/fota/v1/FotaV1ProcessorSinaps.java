/*
 * Carries out a firmware-over-the-air command received through Sinaps. process copies the
 * command's arguments into fields shared with the common base class. For an in-progress command,
 * processInProgress then passes a fixed series of gates (preparation and network, precondition,
 * folder creation, timeout, version compatibility, download preparation, free space, URL parsing),
 * downloads the package, checks its checksum and installs it. A failing gate either reports a
 * failure and deletes the command, or marks the command RetrySinaps and schedules a retry worker
 * 15 minutes later. prepareDownload refreshes an expired link through the tenant API and sets
 * mFileToDownload, which createDownloadFile keeps inside the Ota folder.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The incremental flag, fixed at construction, chooses the version rule. When set, the installed
 * version is matched against the compatible-versions list; otherwise it is compared with the
 * target asset version.
 */
public class FotaV1ProcessorSinaps extends FotaV1ProcessorCommon {

    private final boolean mIsIncremental;

    /**
     * Shadows the base class field of the same name; process gives both the same string, and this
     * class's reporting reads this copy.
     */
    private String mCommandModule;

    /**
     * Starts as the asset URL from the command and is replaced by prepareDownload when that link
     * has expired.
     */
    private String mDownloadUrl;
    /**
     * Expected download size in bytes; 0 stands for a missing or unparsable size and makes
     * prepareDownload return false.
     */
    private long mContentLengthLong;
    /**
     * Expected checksum string, compared exactly, case included, with the hash computed over the
     * downloaded file.
     */
    private String mCheckSum;
    /**
     * Must equal a HashFunction.Algorithms constant name, or the download is rejected after it has
     * finished.
     */
    private String mCheckSumAlgorithm;
    /**
     * Stays empty until process reads the assetname argument, which gives null when that key is
     * absent.
     */
    private String mFileName = "";
    private final String mRemarks = "";
    private String mEpoch;

    /**
     * Target file inside the Ota folder; createDownloadFile sets it and prepareDownload may
     * replace it, so it is non-null only after prepareDownload succeeds.
     */
    private File mFileToDownload;

    private HashMap mAdditionalArgs;

    public FotaV1ProcessorSinaps(final Context context,
                                 final Commands command,
                                 final CommandStatus commandStatus,
                                 final String baseDir,
                                 final boolean isIncremental) {
        super(context, command, commandStatus, baseDir);
        this.mIsIncremental = isIncremental;
    }

    /**
     * Loads every command argument into fields first, so later steps and base class helpers read
     * them from shared state. Only InProgress starts work; RetryInProgress is only logged and any
     * other status does nothing.
     */
    @Override
    public void process(final CommandAsJson commandAsJson) {
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        // Both the base class and this class keep a module field, and each is given the same
        // value.
        super.mCommandModule = String.valueOf(((CommandAsJsonV1) commandAsJson).getCommandModule());
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mCompatibleVersions = mCommandAsJsonV1.getCommandArgs().getCompatibleVersions();
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());

        HashMap<String, String> additionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        mAdditionalArgs = additionalArgs;

        if (additionalArgs != null) {
            // Assigns both copies of the file name so base class reporting uses the same asset
            // name.
            super.mFileName = mFileName = additionalArgs.get("assetname");
        }
        mEpoch = String.valueOf(mCommand.getEpoch());
        // Records the command's current status and epoch before any check runs.
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus),
                mFileName, mEpoch, mRemarks);

        if (TextUtils.isEmpty(mAssetVersion)) {
            // Fall back to a placeholder asset version when none is given
            mAssetVersion = "Sinaps";
        }

        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();

        mAssetUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();

        mFileId = mCommandAsJsonV1.getCommandArgs().getFileId();

        mUpdatePreferences = mCommandAsJsonV1.getCommandArgs().getUpdatePreferences();


        // All downloads and installs happen in this Ota folder below the base path.
        mOta = new File(mBasePath, "Ota");

        mDownloadUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();

        // A missing or non-numeric size becomes 0; for example "12MB" throws
        // NumberFormatException. prepareDownload then rejects that 0 unless a link refresh
        // supplies a size.
        if (mCommandAsJsonV1.getCommandArgs().getFileSize() != null) {
            try {
                mContentLengthLong = Long.parseLong(mCommandAsJsonV1.getCommandArgs().getFileSize());
            } catch (NumberFormatException ex) {
                mContentLengthLong = 0;
            }
        } else {
            mContentLengthLong = 0;
        }

        // The verification code also serves as the expected checksum.
        mCheckSum = mCommandAsJsonV1.getCommandArgs().getVerificationCode();

        mCheckSumAlgorithm = mCommandAsJsonV1.getCommandArgs().getChecksumType();

        switch (mCommandStatus) {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");
                break;
        }
    }

    /**
     * Each gate returns early, so a step runs only after all earlier ones pass. Final failures end
     * with deleteCommand. Preparation or network failure, lack of disk space and a retryable
     * download error keep the command and reschedule it.
     */
    private void processInProgress() {
        Timber.d("processInProgress");

        OpIntelWorkerFactory factory = new OpIntelWorkerFactory();

        if (!prepare() || !isNetworkAvailable()) {
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext,
                    OpIntelWorkerTypes.SINAPS_RETRY,
                    15,
                    TimeUnit.MINUTES);
            return;
        }

        String preconditionCheck = preconditionCheck();
        // preconditionCheck returns the literal PASS on success and otherwise a description, which
        // is sent back as the failure reason.
        if (!preconditionCheck.equals("PASS")) {
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED, preconditionCheck, mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName, preconditionCheck);
            deleteCommand();
            return;
        }

        boolean otaDirExists = mOta.exists();
        // mkdirs runs only when the folder is missing, so an existing folder never counts as a
        // failure.
        if (!otaDirExists && !mOta.mkdirs()) {
            Timber.d("create folder failed");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);
            deleteCommand();
            return;
        }

        // When checkTimeout reports true, this method stops without sending any response of its
        // own.
        if (checkTimeout(mOta)) {
            return;
        }

        if (mIsIncremental) {
            // An incremental package needs at least one compatible version to compare against the
            // installed one.
            if (mCompatibleVersions.length < 1) {
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.UNABLE_TO_DETERMINE_COMPATIBLE_VERSION.getDescription(mContext),
                        mRequestId,
                        mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED),
                        mFileName, SinapsCommandResponsesDescs.UNABLE_TO_DETERMINE_COMPATIBLE_VERSION.getDescription(mContext));
                deleteCommand();
                return;
            }

            boolean compatibleOtaVersion = false;

            // At least one listed compatible version has to equal the installed one
            for (String compatibleVersion: mCompatibleVersions) {
                // The loop does not break, so every listed version is compared, and any EQUAL
                // result allows the update. For example, the list [1.0, 1.1] with 1.1 installed
                // passes.
                if (checkVersion(mContext, compatibleVersion).equals(CheckVersionResult.EQUAL)) {
                    compatibleOtaVersion = true;
                }
            }

            if (!compatibleOtaVersion) {
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.INCOMPATIBLE_INCREMENTAL_OTA_OR_INVALID_VERSION.getDescription(mContext),
                        mRequestId,
                        mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED),
                        mFileName, SinapsCommandResponsesDescs.INCOMPATIBLE_INCREMENTAL_OTA_OR_INVALID_VERSION.getDescription(mContext));
                deleteCommand();
                return;
            }
        } else {
            // For a full package, the target asset version is compared with the installed version.
            CheckVersionResult checkVersionResult = checkVersion(mContext, mAssetVersion);

            if (checkVersionResult.equals(CheckVersionResult.ERROR)) {
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext),
                        mRequestId,
                        mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED),
                        mFileName, SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext));
                deleteCommand();
                return;
            } else {
                OpIntelAppSettings opIntelAppSettings = ((SSClientApp) mContext.getApplicationContext())
                        .getApplicationComponent().provideOpIntelAppSettings();
                Timber.d("FotaVersionCheck : %s", opIntelAppSettings.getFotaVersionCheck());

                // Report success without downloading when the version check says no update is needed
                if (opIntelAppSettings.getFotaVersionCheck()) {
                    // With the setting on, an installed version equal to or newer than the target
                    // counts as done. For example, GREATER_THAN succeeds at once without
                    // downloading.
                    if (checkVersionResult.equals(CheckVersionResult.EQUAL) ||
                            checkVersionResult.equals(CheckVersionResult.GREATER_THAN)) {

                        sendSinapsResponse(mContext,
                                SinapsCommandResponses.SUCCESS,
                                "",
                                mRequestId,
                                mAssetVersion);

                        softwareUpdateData(mCommandModule,
                                String.valueOf(SinapsCommandResponses.SUCCESS),
                                mFileName, "");
                        deleteCommand();
                        return;
                    }
                } else {
                    // With the setting off, only an exact match is skipped, so a target older than
                    // the installed version is still downloaded and installed.
                    if (checkVersionResult.equals(CheckVersionResult.EQUAL)) {

                        sendSinapsResponse(mContext,
                                SinapsCommandResponses.SUCCESS,
                                "",
                                mRequestId,
                                mAssetVersion);

                        softwareUpdateData(mCommandModule,
                                String.valueOf(SinapsCommandResponses.SUCCESS),
                                mFileName, "");
                        deleteCommand();
                        return;
                    }
                }
            }
        }

        // prepareDownload must run before the space check because it may replace
        // mContentLengthLong with the size from a refreshed link.
        if (!prepareDownload()) {
            Timber.d("prepareDownload failed");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.INTERNAL_ERROR_PREPARING_DOWNLOAD.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName, SinapsCommandResponsesDescs.INTERNAL_ERROR_PREPARING_DOWNLOAD.getDescription(mContext));
            deleteCommand();
            return;
        }

        Timber.d("mContentLengthLong %d", mContentLengthLong);
        // Lack of space is treated as transient: the command is kept and a retry is scheduled.
        if (!checkForAvailableSpace(mContentLengthLong)) {
            Timber.d("Insufficient disk space");
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext,
                    OpIntelWorkerTypes.SINAPS_RETRY,
                    15,
                    TimeUnit.MINUTES);
            return;
        }

        URL url = null;
        try {
            url = new URL(mDownloadUrl);
        } catch (MalformedURLException e) {
            Timber.e(e);
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName,
                    SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext));
            deleteCommand();
            return;
        }

        // DOWNLOAD_INITIATED is sent only after every earlier gate has passed, right before the
        // transfer starts.
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED),
             mFileName, "");
        // The result pairs a TriState with a message. False is a final failure carrying its
        // reason, and Default with WILL_RETRY is a retryable I/O failure. Any other outcome goes
        // on to checksum verification.
        Pair<TriState, String> fileDownloadedAndVerified = copyRemoteFileToDestination(url,
                mTenantSettings.getTenantPublicKey(),
                mFileToDownload,
                mContentLengthLong);

        TriState downloadResult = fileDownloadedAndVerified.first;
        String message = fileDownloadedAndVerified.second;

        if (downloadResult.equals(TriState.False)) {
            Timber.d("File download failed");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.DOWNLOAD_FAILED,
                    message,
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                    mFileName, message);
            deleteCommand();
            return;
        } else if (downloadResult.equals(TriState.Default) &&
                message.equals("WILL_RETRY")) {
            Timber.d("IOException during download");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                    mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext,
                    OpIntelWorkerTypes.SINAPS_RETRY,
                    15,
                    TimeUnit.MINUTES);
            return;
        }

        HashFunction.Algorithms algorithm;
        try {
            // valueOf needs the exact constant name; prepareDownload has already rejected an empty
            // algorithm.
            algorithm = HashFunction.Algorithms.valueOf(mCheckSumAlgorithm);
        } catch (IllegalArgumentException ignored) {
            Timber.d("Unrecognized checksum algorithm");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                    mFileName, SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext));
            deleteCommand();
            // Runs after deleteCommand and removes the downloaded file, since it cannot be
            // verified.
            deleteFile(mOta, mFileToDownload.getName());
            return;
        }

        String checkSum = "";
        // A constant other than SHA1 or SHA256 leaves checkSum empty. An empty value cannot equal
        // the non-empty expected checksum, so the download ends as a mismatch.
        switch (algorithm) {
            case SHA1:
                checkSum = HashFunction.computeSHA1(mFileToDownload);
                break;
            case SHA256:
                checkSum = HashFunction.computeSHA256(mFileToDownload);
                break;
        }

        if (!checkSum.equals(mCheckSum)) {
            Timber.d("Checksum mismatch");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                    mFileName, SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext));
            deleteCommand();
            // Remove the downloaded file because its checksum doesn't match
            deleteFile(mOta, mFileToDownload.getName());
            return;
        }

        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE),
                mFileName, "");

        // Only the owner may write the package, while setReadable with ownerOnly false lets all
        // users read it.
        mFileToDownload.setWritable(true, true);
        mFileToDownload.setReadable(true, false);

        // CT50 devices take the Marshmallow install path; every other device type uses install.
        if (mDeviceType.equals(OpIntelAppSettings.DeviceType.DEVICE_TYPE_CT50)) {
            installForMarshmallow(mOta, mFileToDownload.getName());
        } else {
            install(mOta, mFileToDownload.getName());
        }
    }

    /**
     * Returns true only when a target file inside the Ota folder exists and the URL, checksum,
     * algorithm and a non-zero size are all known. These values are refreshed from the tenant API
     * first when the current link has expired.
     */
    private boolean prepareDownload() {


        // The file is created before any network call, so a bad name fails without contacting the
        // tenant API.
        mFileToDownload = createDownloadFile(mCommandAsJsonV1.getAssetFilename());
        if (mFileToDownload == null) {
            return false;
        }

        if (isUrlExpired(mDownloadUrl)) {

            String tenantToken = "";
            String tenantApiUrl = mTenantSettings.getTenantApiUrl();
            String tenantPublicKey = mTenantSettings.getTenantPublicKey();
            String tenantApiKey = mTenantSettings.getTenantApiKey();

            // With no tenant API URL, the default URL is used together with blank public and API
            // keys.
            if (TextUtils.isEmpty(tenantApiUrl)) { // Tenant API URL is mandatory
                tenantApiUrl = mTenantSettings.getDefaultTenantApiUrl();
                tenantPublicKey = "";
                tenantApiKey = "";
            }

            tenantToken = HoneywellSinapsApi.getInstance().getTenantToken(
                    tenantApiUrl,
                    tenantPublicKey,
                    tenantApiKey);

            // An empty token makes this return false, which the caller reports as an internal
            // preparation error.
            if (TextUtils.isEmpty(tenantToken)) {
                return false;
            }

            FilesApiv2Data data = HoneywellSinapsApi.getInstance().getDownloadUrl(tenantApiUrl,
                    tenantPublicKey,
                    tenantApiKey,
                    tenantToken,
                    mFileId);

            if (TextUtils.isEmpty(data.getFileUrl())) {
                return false;
            }

            // The refreshed response overrides the URL, size, checksum and algorithm taken from
            // the command arguments.
            mDownloadUrl = data.getFileUrl();
            mContentLengthLong = data.getSize();
            mCheckSum = data.getChecksum();
            mCheckSumAlgorithm = data.getChecksumAlgorithm();
        }

        // Checks the command's values and the refreshed ones alike; a size of 0 from a bad file
        // size argument fails here.
        if (TextUtils.isEmpty(mDownloadUrl) || TextUtils.isEmpty(mCheckSum) || TextUtils.isEmpty(mCheckSumAlgorithm)
                || mContentLengthLong == 0) {
            return false;
        }

        // An existing file longer than the expected size is deleted and recreated under its base
        // name. For example, with 1000 bytes expected, 1200 bytes on disk are recreated, while 800
        // bytes are kept.
        long fileSize = truncateFile(mOta, mFileToDownload.getName());
        if (fileSize > mContentLengthLong) {
            String filename = FileHelpers.getBaseName(mFileToDownload.getName());
            deleteFile(mOta, mFileToDownload.getName());
            mFileToDownload = createDownloadFile(filename);
        }

        return mFileToDownload != null;
    }

    /**
     * Sets mFileToDownload as a side effect and also returns it. An empty name creates a fresh
     * temp file, prefix ota and suffix .zip, in the Ota folder and saves its generated name. A
     * given name is accepted only if it resolves inside the Ota folder, else null; an IOException
     * also gives null.
     */
    private File createDownloadFile(String filename) {

        boolean newFile = false;
        try {
            if (TextUtils.isEmpty(filename)) {
                mFileToDownload = File.createTempFile(
                        "ota",
                        ".zip",
                        mOta
                );
                newFile = true;
            } else {
                File candidate = new File(mOta,
                        filename);
                mFileToDownload = isInsideDirectory(mOta, candidate) ? candidate : null;
            }

        } catch (IOException e) {
            mFileToDownload = null;
        }

        // newFile stays false when createTempFile throws, so saveFilename is never reached with a
        // null file.
        if (newFile) {
            saveFilename(mFileToDownload.getName());
        }

        return mFileToDownload;
    }

    /**
     * Canonical paths resolve ".." segments before the prefix test, and the added separator stops
     * a sibling such as Ota2 from matching Ota. For example, with base /x/Ota/, the name ../a.zip
     * resolves to /x/a.zip and is rejected. The folder itself also fails, since /x/Ota lacks the
     * trailing separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
