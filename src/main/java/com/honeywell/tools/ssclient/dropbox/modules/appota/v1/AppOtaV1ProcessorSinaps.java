/*
 * Carries out an app over-the-air install command that arrives as JSON, choosing a path from the
 * command's stored status. In the in-progress path it checks preconditions and the execution
 * window, prepares a download file in an "AppOta" folder under the base path (refreshing an
 * expired URL through the tenant API), streams the file, verifies its checksum, installs it, and
 * turns the install status into a message. Each outcome is reported through sendSinapsResponse and
 * softwareUpdateData. Passing failures set RetrySinaps and schedule a retry worker in 15 minutes;
 * lasting failures report FAILED and delete the command. For an SSCLIENT asset the expected
 * version is saved and the status set to Verify, so a later VerifyInProgress run can compare it
 * with the installed version. process must run first because it fills every field the other
 * methods read.
 */
package com.honeywell.tools.ssclient.dropbox.modules.appota.v1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.InstallPackage;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettingsKeys;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.workers.CollectorCollectionWorker;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Processor for version 1 install commands; one instance handles one command, and its fields are
 * filled by process before any step runs.
 */
public class AppOtaV1ProcessorSinaps extends CommandAsJsonV1Processor {
    private static final boolean DBG = true;

    /**
     * Status codes from getDownloadUrl that, together with an empty file URL, are treated as
     * lasting FILE_CONTENT_NOT_FOUND rather than a retryable GET_DOWNLOAD_URL_FAILED; 204 is the
     * HTTP "No Content" code.
     */
    private static final int RESPONSE_CODE_NOT_VALID = -1;
    private static final int RESPONSE_CODE_CONTENT_NOT_FOUND = 204;

    /**
     * Starts as the command's asset URL; prepareDownload replaces it when isUrlExpired reports it
     * expired.
     */
    private String mDownloadUrl;
    /**
     * Expected size in bytes; it is 0 when the command's file size cannot be parsed, and
     * prepareDownload then returns INVALID_PARAMETER unless a URL refresh supplies a size.
     */
    private long mContentLengthLong;

    /**
     * Folder named "AppOta" under the base path; every download file, install and delete here is
     * resolved against it.
     */
    private File mAppOta;
    /**
     * Target of the download, set by createDownloadFile and null when that fails.
     */
    private File mFileToDownload;

    private String mCheckSum;
    /**
     * Must spell a HashFunction.Algorithms constant name exactly, or the command fails as
     * UNRECOGNIZED_CHECKSUM_ALGORITHM after the download.
     */
    private String mCheckSumAlgorithm;

    private String mCommandModule;
    /**
     * Taken from the "assetname" additional argument; it stays "" when there are no additional
     * args and becomes null when the key is absent.
     */
    private String mFileName = "";
    /**
     * Only passed to the first status report in process and not reassigned in this class.
     */
    private String mRemarks = "";

    private String mEpoch;

    /**
     * Raw map of extra command arguments, so values are cast when read.
     */
    private HashMap mAdditionalArgs;

    public AppOtaV1ProcessorSinaps(Context context,
                                   Commands command,
                                   CommandStatus commandStatus,
                                   String basePath) {
        super(context, command, commandStatus, basePath);
    }

    @Override
    public void process(CommandAsJson commandAsJson) {
        Timber.d("commandAsJson is %S", commandAsJson);
        // The cast requires a version 1 command object; any other subtype throws
        // ClassCastException here.
        this.mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        this.mRequestId = mCommandAsJsonV1.getRequestId();
        this.mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        this.mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        this.mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // valueOf throws IllegalArgumentException if the stored status string is not a
        // CommandStatus constant name.
        this.mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());

        this.mAdditionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        if (mAdditionalArgs != null)
            this.mFileName = (String) mAdditionalArgs.get("assetname");

        this.mEpoch = String.valueOf(mCommand.getEpoch());

        // Reports the current status before any work, so each run leaves a record even when it
        // ends early.
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus), mFileName, mEpoch, mRemarks);

        // Every response below carries this asset version, so an empty one is replaced with
        // "Sinaps".
        if (TextUtils.isEmpty(mAssetVersion))
            mAssetVersion = "Sinaps";

        this.mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        this.mAssetUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        this.mFileId = mCommandAsJsonV1.getCommandArgs().getFileId();
        this.mAppOta = new File(mBasePath, "AppOta");
        this.mUpdatePreferences = mCommandAsJsonV1.getCommandArgs().getUpdatePreferences();

        // URL, size and checksum are copied into their own fields so prepareDownload can overwrite
        // them with refreshed values without changing the command arguments.
        this.mDownloadUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        try {
            // For example "1048576" parses to that size; an empty, null or non-numeric value
            // throws NumberFormatException and falls back to 0.
            this.mContentLengthLong = Long.parseLong(mCommandAsJsonV1.getCommandArgs().getFileSize());
        } catch (NumberFormatException e) {
            this.mContentLengthLong = 0;
        }
        this.mCheckSum = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        this.mCheckSumAlgorithm = mCommandAsJsonV1.getCommandArgs().getChecksumType();

        // Only InProgress and VerifyInProgress do work; RetryInProgress just logs, and every other
        // status leaves the command untouched.
        switch (mCommandStatus) {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");
                break;
            case VerifyInProgress:
                Timber.d("processVerify");
                processVerify();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    private void processInProgress() {
        Timber.d("processInProgress");
        OpIntelWorkerFactory factory = new OpIntelWorkerFactory();

        // Step 1: If no connection is available do the following
        if (!prepare() || !isNetworkAvailable()) {
            // A failed prepare or no network is treated as temporary; replacing the one-time
            // SINAPS_RETRY work keeps at most one pending retry.
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
            return;
        }

        // preconditionCheck returns "PASS" or a failure text that is sent as the response
        // description as it is.
        String enrolmentCheckResult = preconditionCheck();
        TriState resState = TriState.Default;
        if (!enrolmentCheckResult.equals("PASS")) {
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, enrolmentCheckResult, mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, enrolmentCheckResult);
            deleteCommand();
            return;
        }

        // Step 2: Fail the command if its execution window has passed
        if (checkTimeout()) return;

        // Step 3: Prepare the file to download into, or refresh the file download URL
        SinapsCommandResponsesDescs resDesc;
        // prepareDownload also sets mFileToDownload and may refresh mDownloadUrl, size and
        // checksum, which all later steps depend on.
        resDesc = prepareDownload();
        switch (resDesc) {
            case SUCCESS:
                resState = TriState.True;
                break;
            case CREATE_FOLDER_FAILED:
            case CREATE_DOWNLOAD_FILE_FAILED:
            case GET_TOKEN_FAILED:
            case GET_DOWNLOAD_URL_FAILED:
                // The reason the file could not be prepared is an internal SSClient matter
                // Requesting the admin did something wrong will not fix the problem
                // Retry a bit later, and the problem may fix itself
                resState = TriState.Default;
                break;
            default:
                // Nothing to be done to fix those problems without admin involvement
                resState = TriState.False;
        }
        // False ends the command for good, Default retries in 15 minutes, and only True (SUCCESS)
        // goes on to the space check.
        if (resState.equals(TriState.False)) {
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, resDesc.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, String.valueOf(resDesc.getDescription(mContext)));
            deleteCommand();
            return;
        } else if (resState.equals(TriState.Default)) {
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
            return;
        }

        // Step 4: Check disk space needed for the file
        if (!checkForAvailableSpace(mContentLengthLong)) {
            Timber.d("Insufficient disk space");
            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
            return;
        }

        // Step 5: Generate URL from String for download
        URL url;
        try {
            // A malformed URL cannot be fixed by retrying, so it is reported as FAILED and the
            // command is deleted.
            url = new URL(mDownloadUrl);
        } catch (MalformedURLException e) {
            Timber.e(e);

            // The command is permanently stuck, so send out a response
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext),
                    mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED), mFileName,
                    SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext));
            deleteCommand();
            return;
        }

        // Step 6: Send back out a "download initiated" response
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId,
                mAssetVersion);

        // Step 7: Stream the file from the URL to the file
        TriState streamResult;
        // The pair holds a TriState and a text: False means a lasting failure whose text is
        // reported, Default with "WILL_RETRY" means retry later, and any other result falls
        // through to the completion step.
        Pair<TriState, String> downloadPair =
                copyRemoteFileToDestination(
                        url,
                        mTenantSettings.getTenantPublicKey(),
                        mFileToDownload,
                        mContentLengthLong);

        streamResult = downloadPair.first;
        String streamString = downloadPair.second;

        if (streamResult.equals(TriState.False)) {
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    streamString,
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName,
                    streamString);
            deleteCommand();
            return;
        }
        // The partial file is kept on this path so the next attempt can reuse it through the saved
        // filename.
        if (streamResult.equals(TriState.Default) && streamString.equals("WILL_RETRY")) {
            Timber.d("IOException during download");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                    mFileName,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));

            updateCommandStatus(CommandStatus.RetrySinaps);
            factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY,
                    15,
                    TimeUnit.MINUTES);
            return;
        }

        // Step 8: Report that the file download has completed
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE,
                "", mRequestId, mAssetVersion);

        // Step 9: Check checksum matches the expected checksum
        HashFunction.Algorithms checkSumAlgorithm;
        // valueOf needs the exact constant name; an unknown name deletes both the command and the
        // downloaded file.
        try {
            checkSumAlgorithm =
                    HashFunction.Algorithms.valueOf(mCheckSumAlgorithm);
        } catch (IllegalArgumentException e) {
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(
                            mContext),
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName,
                    SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(
                            mContext));
            deleteCommand();
            deleteFile(mAppOta, mFileToDownload.getName());
            return;
        }
        // An algorithm constant other than SHA1 or SHA256 leaves this empty, and since
        // prepareDownload rejects an empty expected checksum, the comparison below then fails as a
        // mismatch.
        String generatedCheckSum = "";
        switch (checkSumAlgorithm) {
            case SHA1:
                generatedCheckSum = HashFunction.computeSHA1(mFileToDownload);
                break;
            case SHA256:
                generatedCheckSum = HashFunction.computeSHA256(mFileToDownload);
                break;
        }
        // String.equals is case-sensitive, so the expected checksum must match the hash helper's
        // output letter for letter.
        if (!generatedCheckSum.equals(mCheckSum)) {
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName,
                    SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext));

            deleteCommand();
            deleteFile(mAppOta, mFileToDownload.getName());
            return;
        }

        // Leaves the file writable by the owner only and makes it readable by every user, not just
        // the owner.
        mFileToDownload.setWritable(true, true);
        mFileToDownload.setReadable(true, false);

        // Step 12: Get file type from ASSETTYPE, and extract the module part
        String filetype = mAssetType.toUpperCase(Locale.ENGLISH);
        filetype = filetype.substring(filetype.lastIndexOf('-') + 1);
        if (filetype.equals("SSCLIENT")) {
            // getPackageArchiveInfo parses the downloaded archive and returns null when it is not
            // a readable package.
            PackageInfo packageInfo =
                    mContext.getPackageManager().getPackageArchiveInfo(
                            mFileToDownload.getPath(),
                            PackageManager.GET_ACTIVITIES);

            // Null object means not valid APK file
            if (packageInfo == null) {
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.INVALID_APK.getDescription(mContext),
                        mRequestId,
                        mAssetVersion);
                softwareUpdateData(mCommandModule,
                        String.valueOf(SinapsCommandResponses.FAILED),
                        mFileName,
                        String.valueOf(SinapsCommandResponsesDescs.INVALID_APK.getDescription(mContext)));
                deleteCommand();
                // Delete the invalid APK file
                deleteFile(mAppOta, mFileToDownload.getName());
                return;
            }

            String assetNewVersion = packageInfo.versionName;
            // The expected version is saved and the status set to Verify before installing, so a
            // later VerifyInProgress run can compare the installed version in processVerify.
            saveAssetNewVersion(assetNewVersion);
            updateCommandStatus(CommandStatus.Verify);
        }
        Timber.d("getName %s", mFileToDownload.getName());
        Timber.d("Installing package...");
        // install returns a status code, and the branches below map it to a message through
        // resource arrays.
        InstallPackage installer = new InstallPackage(mContext, mAppOta, mFileToDownload.getName());
        int status = installer.install();
        Timber.d("Installed package %d", status);
        // Map the install result to an error message depending on the range it falls into
        TypedArray packageInstallerErrorMessagesRange = mContext.getResources().obtainTypedArray(R.array.package_installer_error_messages_range);
        int packageInstallerErrorMessagesMin = packageInstallerErrorMessagesRange.getInt(0, 0);
        int packageInstallerErrorMessagesMax = packageInstallerErrorMessagesRange.getInt(1, 0);
        TypedArray appOtaErrorMessagesRange = mContext.getResources().obtainTypedArray(R.array.appota_error_messages_range);
        int appOtaErrorMessagesMin = appOtaErrorMessagesRange.getInt(0, 0);
        int appOtaErrorMessagesMax = appOtaErrorMessagesRange.getInt(1, 0);
        packageInstallerErrorMessagesRange.recycle();
        appOtaErrorMessagesRange.recycle();
        String errmsg = "";

        // Negative codes are looked up by absolute value in the offsets array; for example status
        // -4 with offsets[2] == 4 gives index 2 and the message at legacy[2].
        if (status < 0) {
            // PackageManager error conditions with offset
            int errorOffset = Math.abs(status);
            TypedArray packageManagerErrorMessagesOffsets = mContext.getResources().obtainTypedArray(R.array.package_manager_error_messages_offsets);
            int last_idx = packageManagerErrorMessagesOffsets.length();
            // An unmatched offset falls back to the last entry
            int index = last_idx - 1;

            for (int i = 0; i < last_idx; i++) {
                int off = packageManagerErrorMessagesOffsets.getInt(i, 0);

                if (off == errorOffset) {
                    index = i;
                    break;
                }
            }

            packageManagerErrorMessagesOffsets.recycle();

            if (index > 0) {
                TypedArray errStrings = mContext.getResources().obtainTypedArray(R.array.package_manager_error_messages_legacy);
                errmsg = errStrings.getString(index);
                errStrings.recycle();
            }
        } else if ((status >= packageInstallerErrorMessagesMin) && (status <= packageInstallerErrorMessagesMax)) {
            // PackageInstaller error conditions
            // Status range is kept in resource on top as well
            TypedArray errStrings = mContext.getResources().obtainTypedArray(R.array.package_installer_error_messages);
            // In the installer range the status itself is the index into the message array.
            errmsg = errStrings.getString(status);
            errStrings.recycle();
        } else if ((status >= appOtaErrorMessagesMin) && (status <= appOtaErrorMessagesMax)) {
            // AppOta error conditions
            TypedArray errStrings = mContext.getResources().obtainTypedArray(R.array.appota_error_messages);
            // The appota messages are indexed from the top of the range; for example with max 105
            // and status 103 the index is 2.
            errmsg = errStrings.getString(appOtaErrorMessagesMax - status);
            errStrings.recycle();
        }

        SinapsCommandResponses respond = SinapsCommandResponses.FAILED;

        // Only -1 and 0 count as success; every other status reports FAILED with whatever message
        // was found, possibly "".
        switch (status) {
            case -1:
                // Indicating success
                respond = SinapsCommandResponses.SUCCESS;
                break;

            // Only status 0 clears the message and queues an immediate application-data collector
            // run; -1 keeps any message found by the negative-code lookup.
            case 0:
                respond = SinapsCommandResponses.SUCCESS;
                // Additionally initiate a collector run for application data
                CollectorCollectionWorker.enqueueNow(mContext, OpIntelSectionSettingsKeys.ApplicationIntelSettings.name());
                errmsg = "";
                break;
        }

        sendSinapsResponse(mContext, respond, errmsg, mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(respond), mFileName, errmsg);
        // Step 16: Delete the command from pending commands
        deleteCommand();
        deleteFile(mAppOta, mFileToDownload.getName());
    }

    /**
     * Returns true after reporting TIMED_OUT and deleting the command, telling the caller to stop;
     * it returns false while the window is still open.
     */
    private boolean checkTimeout() {
        // Fail the command once the end of its execution window has passed.
        String executionWindowEnd = "";
        try {
            // Any exception reading the window, such as a missing window map, leaves the end time
            // empty and falls back to the default.
            executionWindowEnd = mCommandAsJsonV1.getCommandArgs().getExecutionWindow().get("end");
        } catch (Exception e){
            Timber.e(e);
        }
        long endTimeMillis;
        // If the 'execution window' doesn't exist, it will be an empty string, and so we
        // default to the cutoff
        if (TextUtils.isEmpty(executionWindowEnd)) {
            Timber.d("End time is not available");
            // Default cutoff is four hours after the command epoch; for example an epoch of
            // 1,000,000 ms gives an end of 15,400,000 ms.
            endTimeMillis = mCommand.getEpoch() + TimeUnit.HOURS.toMillis(4);
        } else {
            // 2018-03-04T12:41:21Z ==> 20180304T124121Z
            endTimeMillis =
                    TimestampHelpers.UtcToMillis(
                            executionWindowEnd.replace("-", "").replace(":", ""));
        }
        if (endTimeMillis < System.currentTimeMillis()) {
            Timber.d("Timeout");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED), mFileName,
                    SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext));
            deleteCommand();
            String fileName = mCommandAsJsonV1.getAssetFilename();
            // A saved filename that resolves outside the AppOta folder is not passed to
            // deleteFile.
            if (TextUtils.isEmpty(fileName) || isInAppOtaFolder(fileName)) {
                deleteFile(mAppOta, fileName);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns SUCCESS with mFileToDownload ready, or the reason it could not be prepared; process
     * decides from that value whether to retry or fail.
     */
    private SinapsCommandResponsesDescs prepareDownload(){
        boolean makeDir = true;
        // mkdirs runs only when the folder is missing, so an existing folder counts as success.
        if(!mAppOta.exists()) makeDir = mAppOta.mkdirs();
        if (!makeDir) return SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED;

        // The file might already be partially downloaded, so don't need to call 'createFile'
        // Only want to create a temp file if one wasn't created previously
        mFileToDownload = createDownloadFile(mCommandAsJsonV1.getAssetFilename());

        if (mFileToDownload == null) {
            return SinapsCommandResponsesDescs.CREATE_DOWNLOAD_FILE_FAILED;
        }
        if (isUrlExpired(mDownloadUrl)) {
            String tenantURL = mTenantSettings.getTenantApiUrl();
            String tenantKey = mTenantSettings.getTenantPublicKey();
            String tenantApiKey = mTenantSettings.getTenantApiKey();

            // Without a configured tenant URL the default URL is used with empty keys.
            if(TextUtils.isEmpty(tenantURL)){
                tenantURL = mTenantSettings.getDefaultTenantApiUrl();
                tenantKey = "";
                tenantApiKey = "";
            }

            String token = HoneywellSinapsApi.getInstance()
                    .getTenantToken(tenantURL, tenantKey, tenantApiKey);

            if (TextUtils.isEmpty(token)) {
                return SinapsCommandResponsesDescs.GET_TOKEN_FAILED;
            }

            FilesApiv2Data file = HoneywellSinapsApi.getInstance()
                    .getDownloadUrl(tenantURL, tenantKey, tenantApiKey, token, mFileId);
            // An empty file URL is lasting only for the two codes above; any other status code is
            // treated as a temporary failure.
            if (TextUtils.isEmpty(file.getFileUrl())) {
                if ((file.getStatusCode() == RESPONSE_CODE_NOT_VALID)
                        || (file.getStatusCode() == RESPONSE_CODE_CONTENT_NOT_FOUND)) {
                    return SinapsCommandResponsesDescs.FILE_CONTENT_NOT_FOUND;
                } else {
                    return SinapsCommandResponsesDescs.GET_DOWNLOAD_URL_FAILED;
                }
            }

            // Refreshed values replace those from the command arguments, and the checks below then
            // apply to them.
            this.mDownloadUrl = file.getFileUrl();
            this.mContentLengthLong = file.getSize();
            this.mCheckSum = file.getChecksum();
            this.mCheckSumAlgorithm = file.getChecksumAlgorithm();
        }

        // Any missing value, or a size of 0, makes the command impossible to run and is reported
        // as INVALID_PARAMETER.
        if (TextUtils.isEmpty(mDownloadUrl) || TextUtils.isEmpty(mCheckSum)
                || TextUtils.isEmpty(mCheckSumAlgorithm) || mContentLengthLong == 0) {
            return SinapsCommandResponsesDescs.INVALID_PARAMETER;
        }

        // The file might already be larger than what we expect, so delete it
        long fileCurrentSize = truncateFile(mAppOta, mFileToDownload.getName());

        if (fileCurrentSize > mContentLengthLong) {
            String fileName = FileHelpers.getBaseName(mFileToDownload.getName());

            deleteFile(mAppOta, mFileToDownload.getName());

            // Create the new file
            mFileToDownload = createDownloadFile(fileName);
        }

        return (mFileToDownload != null) ? SinapsCommandResponsesDescs.SUCCESS :
                SinapsCommandResponsesDescs.CREATE_DOWNLOAD_FILE_FAILED;
    }

    /**
     * An empty name creates a new temp file "apk*.apk" in the folder and saves its name for later
     * runs; a name inside the folder reuses that path; a name that resolves outside it, or an
     * IOException, gives null.
     */
    private File createDownloadFile(final String fileName){
        boolean newFile = false;
        try{
            if (TextUtils.isEmpty(fileName)) {
                mFileToDownload = File.createTempFile("apk", ".apk", mAppOta);
                newFile = true;
            } else if (isInAppOtaFolder(fileName)) {
                mFileToDownload = new File(mAppOta, fileName);
            } else {
                mFileToDownload = null;
            }
        }catch (IOException e){
            mFileToDownload = null;
        }

        // newFile is set only after createTempFile succeeds, so getName is never called on a null
        // file here.
        if(newFile){
            saveFilename(mFileToDownload.getName());
        }

        return mFileToDownload;
    }

    /**
     * Canonical paths resolve ".." and links, so "../x.apk" resolves outside and gives false;
     * adding the separator stops a sibling such as "AppOta2" from matching the prefix, and an
     * empty name resolves to the folder itself, which also gives false.
     */
    private boolean isInAppOtaFolder(final String fileName) {
        try {
            String base = mAppOta.getCanonicalPath();
            String target = new File(mAppOta, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Verify that the installed SSClient version matches the expected new version
     */
    private void processVerify() {
        // Finishes an SSCLIENT update after the install by comparing the running package version
        // with the one saved before installing, then reports, deletes the command and removes the
        // downloaded file.
        Timber.d("processVerify");
        // If prepare fails the status stays Verify, so the check can run again later.
        if (!prepare()) {
            updateCommandStatus(CommandStatus.Verify);
            return;
        }
        String fileName = mCommandAsJsonV1.getAssetFilename();
        // Step 1: Check current version of SSClient with the update version
        String currentVersion;

        try {
            currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This should not happen
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    e.getMessage(),
                    mRequestId,
                    mAssetVersion);
            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mFileName, e.getMessage());
            deleteCommand();
            if (TextUtils.isEmpty(fileName) || isInAppOtaFolder(fileName)) {
                deleteFile(mAppOta, fileName);
            }
            return;
        }

        Timber.d("currentVersion 1 %s", currentVersion);
        // Both versions pass through the same trimLeadingZeros call before the exact comparison
        // below.
        currentVersion = StringManipulators.trimLeadingZeros(currentVersion);
        Timber.d("currentVersion 2 %s", currentVersion);

        String assetNewVersion = mCommandAsJsonV1.getAssetNewVersion();
        Timber.d("assetNewVersion 1 %s", assetNewVersion);
        assetNewVersion = StringManipulators.trimLeadingZeros(assetNewVersion);
        Timber.d("assetNewVersion 2 %s", assetNewVersion);

        SinapsCommandResponses responseCode = SinapsCommandResponses.SUCCESS;
        String description = "";
        // Any difference reports FAILED with UPGRADE_FAILED; an exact match reports SUCCESS with
        // an empty description.
        if (!currentVersion.equals(assetNewVersion)) {
            responseCode = SinapsCommandResponses.FAILED;
            description = SinapsCommandResponsesDescs.UPGRADE_FAILED.getDescription(mContext);
        }

        Timber.d("%s-%s", responseCode, description);
        sendSinapsResponse(mContext, responseCode, description, mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(responseCode), mFileName, description);

        deleteCommand();
        if (TextUtils.isEmpty(fileName) || isInAppOtaFolder(fileName)) {
            deleteFile(mAppOta, fileName);
        }
    }
}
