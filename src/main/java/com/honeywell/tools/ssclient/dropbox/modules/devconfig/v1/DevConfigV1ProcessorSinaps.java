/*
 * Carries out a device-configuration command from the server: it downloads a file, checks it
 * against a checksum and hands it to a consumer chosen by the asset's MIME type. process copies
 * the command arguments into fields. processInProgress then runs the gates in order: prepare and
 * network, precondition, timeout, and prepareDownload, which may fetch a fresh URL and file
 * metadata from the tenant API. After that it runs disk space, transfer, length, checksum and
 * apply. Permanent failures send a FAILED or DOWNLOAD_FAILED response and delete the command.
 * Transient ones set a retry status and schedule a retry worker 15 minutes out. The fields set by
 * process are shared state for every later step, so process must run first.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devconfig.v1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.ssclient.MessageHandler;
import com.honeywell.tools.ssclient.SetupMode;
import com.honeywell.tools.ssclient.dropbox.interfaces.ISubsystemNames;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.devconfig.IDevConfigMimeTypes;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileChecker;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileCourier;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Many of the fields used here, such as mContext, mRequestId, mAssetUrl, mFileId and
 * mTenantSettings, belong to the superclass, as do helpers like sendSinapsResponse and
 * deleteCommand.
 */
public class DevConfigV1ProcessorSinaps extends CommandAsJsonV1Processor implements IDevConfigMimeTypes, ISubsystemNames {
    /**
     * Every debug-only Timber call is wrapped in a check of this constant, so setting it to false
     * silences them without touching the unconditional logs.
     */
    private static final boolean DBG = true;

    /**
     * getDownloadUrl can report this status code or the one below; both map to
     * FILE_CONTENT_NOT_FOUND, which ends the command instead of retrying it.
     */
    private static final int RESPONSE_CODE_NOT_VALID = -1;
    private static final int RESPONSE_CODE_CONTENT_NOT_FOUND = 204;

    private String mEpoch;
    /**
     * Starts empty and is replaced by the "assetname" additional argument when that map is
     * present; it becomes null if the map lacks that key.
     */
    private String mFileName = "";
    private String mRemarks = "";
    private String mCommandModule;
    /**
     * Seeded from the command's asset URL, then overwritten by prepareDownload when that URL has
     * expired; the same applies to the checksum, algorithm and length fields below.
     */
    private String mDownloadUrl;
    private String mCheckSum;
    private String mCheckSumAlgorithm;
    private long mContentLengthLong;
    private String mMimeType;
    /**
     * Set by prepareDownload to mDownload, and passed to copyRemoteFileToDestination as the
     * transfer target.
     */
    private File mFileToDownload;
    private File mAppOta;
    private File mDownload;
    private HashMap mAdditionalArgs;

    public DevConfigV1ProcessorSinaps(Context context, Commands command, CommandStatus commandStatus, String basePath) {
        super(context, command, commandStatus, basePath);
    }

    @Override
    public void process(CommandAsJson commandAsJson) {
        // The cast throws ClassCastException if a command of a different version is passed in.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // Enum valueOf throws IllegalArgumentException if the stored status string is not an exact
        // constant name.
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());
        mAdditionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        if (mAdditionalArgs != null) {
            mFileName = (String) mAdditionalArgs.get("assetname");
        }
        mEpoch = String.valueOf(mCommand.getEpoch());
        // Records the current status before any work starts, using the still-empty mRemarks.
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus), mFileName, mEpoch, mRemarks);

        // Every later response sends mAssetVersion, so an empty version is reported as "Sinaps"
        // instead.
        if (TextUtils.isEmpty(mAssetVersion)) {
            mAssetVersion = "Sinaps";
        }
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mAssetUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        mFileId = mCommandAsJsonV1.getCommandArgs().getFileId();
        mAppOta = new File(mBasePath, "AppOta");
        mUpdatePreferences = mCommandAsJsonV1.getCommandArgs().getUpdatePreferences();
        mDownloadUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        try {
            // A missing or non-numeric size becomes 0, which prepareDownload rejects as
            // INVALID_PARAMETER unless a refreshed URL brings a real size.
            mContentLengthLong = Long.parseLong(mCommandAsJsonV1.getCommandArgs().getFileSize());
        } catch (NumberFormatException e) {
            // failed to get size
            mContentLengthLong = 0;
        }
        mCheckSum = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mCheckSumAlgorithm = mCommandAsJsonV1.getCommandArgs().getChecksumType();
        // Drops as many leading characters as "DEVCONFIG-" has (10) without checking they match,
        // e.g. "DEVCONFIG-text/xml-hon-license-config" gives "text/xml-hon-license-config"; an
        // asset type shorter than 10 characters throws StringIndexOutOfBoundsException.
        mMimeType = mAssetType.substring(String.format(Locale.ENGLISH, "%s", "DEVCONFIG-").length());
        if (DBG) Timber.d("mMimeType %s", mMimeType);

        // The temp file name is fixed, so each run reuses and overwrites the same path under the
        // base folder.
        mDownload = new File(mBasePath, "devconfig_temp.exm");

        // Only these two statuses do any work; any other status stops after the status record
        // written above.
        switch (mCommandStatus) {

            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");

                processInProgress();
                break;
            default:
                break;
        }
    }

    /**
     * The sequence ends in one of three ways: a response plus command deletion, a retry status
     * plus a worker scheduled 15 minutes out, or an early return after checkTimeout has already
     * finished the command.
     */
    private void processInProgress() {

        if (DBG) Timber.d("processInProgress");

        OpIntelWorkerFactory factory = new OpIntelWorkerFactory();

        // If either check fails, the else branch at the end sets Retry rather than RetrySinaps.
        if (prepare() && isNetworkAvailable()) {

            String preconditionCheckMessage = preconditionCheck();
            // Any text other than "PASS" is treated as the failure reason and sent to the server
            // unchanged.
            if (!preconditionCheckMessage.equals("PASS")) {

                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, preconditionCheckMessage, mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, preconditionCheckMessage);
                deleteCommand();
                return;
            }

            // checkTimeout has already sent the response and deleted the command when it returns
            // true, so only a return is needed here.
            if (checkTimeout()) {
                return;
            }

            SinapsCommandResponsesDescs checkPrepareDownload = prepareDownload();
            TriState prepareDownloadResult = TriState.Default;
            // The result is reduced to three cases: True goes on, False fails for good, and
            // Default, kept by the token, URL, folder and file cases, falls to the retry branch.
            switch (checkPrepareDownload) {

                case SUCCESS: {
                    prepareDownloadResult = TriState.True;
                }
                break;

                case INVALID_PARAMETER: {
                    prepareDownloadResult = TriState.False;
                }
                break;
                // retry
                case GET_TOKEN_FAILED: {
                    break;
                }
                case GET_DOWNLOAD_URL_FAILED: {
                    break;
                }
                case FILE_CONTENT_NOT_FOUND: {
                    prepareDownloadResult = TriState.False;
                    break;
                }
                case CREATE_FOLDER_FAILED: {
                    break;
                }
                case CREATE_DOWNLOAD_FILE_FAILED: {
                    break;
                }
                default: {
                    prepareDownloadResult = TriState.False;
                    break;
                }
            }

            if (prepareDownloadResult.equals(TriState.False)) {

                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, checkPrepareDownload.getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, checkPrepareDownload.getDescription(mContext));
                deleteCommand();
                return;
            }
            else if (prepareDownloadResult.equals(TriState.Default)) {

                // A retry is scheduled with the same 15-minute delay used for every other
                // transient failure in this method.
                updateCommandStatus(CommandStatus.RetrySinaps);
                factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
                return;
            }

            // Only the MIME-specific apply step below sets this to true; it decides the final
            // SUCCESS or FAILED.
            boolean downloadFileResult = false;

            // check for sufficient disk space
            boolean check = checkForAvailableSpace(mContentLengthLong);
            // Lack of space is treated as transient, so the command is kept and retried rather
            // than failed.
            if (!check) {

                Timber.d("Insufficient disk space");
                updateCommandStatus(CommandStatus.RetrySinaps);
                factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
                return;
            }

            // parsed url
            URL url = null;
            try {
                // A URL that cannot be parsed will never succeed, so this failure is permanent.
                url = new URL(mDownloadUrl);
            } catch (MalformedURLException e) {
                Timber.e(e);

                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED
                        , SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext)
                        , mRequestId
                        , mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext));
                deleteCommand();
                return;
            }

            // The server is told the transfer has started before any bytes are fetched.
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId, mAssetVersion);

            // delete previous download
            if (mDownload.exists()) {
                // Removing a leftover file keeps the length and checksum checks below limited to
                // this transfer's bytes.
                mDownload.delete();
            }

            Pair<TriState, String> copyToDestinationResult = copyRemoteFileToDestination(url, mTenantSettings.getTenantPublicKey()
                    , mFileToDownload, mContentLengthLong);

            // The first value is False for a permanent failure, Default for a possible retry and
            // presumably True for a finished copy; the second value is the message.
            TriState copyToDestinationResultStatus = copyToDestinationResult.first;
            String message = copyToDestinationResult.second;

            // Check for failed download
            if (copyToDestinationResultStatus.equals(TriState.False)) {

                if (DBG) Timber.d("DownloadFile failed");
                if (mDownload.exists()) {
                    mDownload.delete();
                }
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, message, mRequestId, mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, message);

                deleteCommand();
                return;
            }
            else if (copyToDestinationResultStatus.equals(TriState.Default)) {

                // Only the exact message "WILL_RETRY" triggers a retry; a Default result with any
                // other message falls through to the length check.
                if (message.equals("WILL_RETRY")) {

                    if (DBG) Timber.d("IOException during download");
                    // The server gets DOWNLOAD_FAILED, while the local record stores FAILED with
                    // the same WILL_RETRY description.
                    sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);

                    softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));

                    updateCommandStatus(CommandStatus.RetrySinaps);
                    factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
                    return;
                }
            }

            // failed download because of length
            if (mDownload.length() == 0) {

                if (DBG) Timber.d("0 length download");
                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED
                        , SinapsCommandResponsesDescs.ZERO_LENGTH_DOWNLOAD.getDescription(mContext), mRequestId, mAssetVersion);

                if (mDownload.exists()) {
                    mDownload.delete();
                }
                deleteCommand();
                return;
            }

            // download completed
            // check checksum
            HashFunction.Algorithms algorithm;
            try {
                // Needs the exact constant name, such as "SHA256"; prepareDownload has already
                // rejected an empty algorithm.
                algorithm = HashFunction.Algorithms.valueOf(mCheckSumAlgorithm);
            } catch (IllegalArgumentException e) {
                if (DBG) Timber.d("Unrecognized checksum algorithm");

                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED
                        , SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext)
                        , mRequestId
                        , mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext));

                mDownload.delete();
                deleteCommand();
                return;
            }

            String checksum = "";
            // Only SHA1 and SHA256 compute a hash; any other constant leaves checksum empty, so
            // the comparison below fails.
            switch (algorithm) {

                case SHA1:
                    checksum = HashFunction.computeSHA1(mDownload);
                    break;
                case SHA256:
                    checksum = HashFunction.computeSHA256(mDownload);
                    break;
            }

            if (DBG) Timber.d("Hash %s", checksum);
            if (DBG) Timber.d("mVerificationCode %s", mVerificationCode);

            // verification failed
            if (!mCheckSum.equals(checksum)) {

                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED
                        , SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext)
                        , mRequestId
                        , mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext));

                mDownload.delete();
                deleteCommand();
                return;
            }

            // DOWNLOAD_COMPLETE is reported before the file is applied; the apply result is sent
            // as a separate response afterwards.
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE, "", mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE), mFileName, "");

            // An unrecognised MIME type leaves downloadFileResult false, so it ends as FAILED with
            // APPLY_CONFIGURATION_FAILED.
            switch (mMimeType) {

                case "text/xml-hon-device-config":
                    Timber.d("MIMETYPE_EZCONFIG");
                    // This branch first validates the file, then reads its subsystem name, then
                    // copies it to the persist folder; the result comes from
                    // sendFileAsPathToEZConfig alone.
                    if (ConfigurationFileChecker.isValidConfigurationFile(mDownload).equals(TriState.True)) {
                        String subSystemName = ConfigurationFileChecker.getSubSystemName(mDownload);
                        if (TextUtils.isEmpty(subSystemName)) {
                            Timber.d("getSubSystemName failed");
                            break;
                        }
                        File destinationFile = ConfigurationFileCourier.copyFileToEZConfigPersistFolder(mContext.getApplicationContext(), mDownload, subSystemName);
                        if (destinationFile == null) {
                            Timber.d("copyFileToEZConfigPersistFolder failed");
                            break;
                        }
                        // Provisioning and setup mode are switched on only after the copy
                        // succeeded, just before the file is handed over.
                        MessageHandler.setProvisioning(true);
                        new SetupMode().enable(mContext);

                        downloadFileResult = ConfigurationFileCourier.sendFileAsPathToEZConfig(mContext, destinationFile);
                    }
                    else {
                        Timber.d("isValidConfigurationFile failed");
                    }

                    break;
                case "text/xml-hon-license-config":
                    Timber.d("MIMETYPE_LICENSE");
                    // Success here means only that the copy into the license folder returned a
                    // file.
                    if (ConfigurationFileChecker.isValidConfigurationFile(mDownload, "LicenseManager").equals(TriState.True)) {
                        File destinationFile = ConfigurationFileCourier.copyFileToLicenseFolder(mContext.getApplicationContext(), mDownload);
                        if (destinationFile != null) {
                            downloadFileResult = true;
                            Timber.d("copyFileToLicenseFolder successful");
                        }
                    }
                    else {
                        Timber.d("isValidConfigurationFile failed");
                    }
                    break;
                case "text/xml-hon-provisioner-tasks":
                    Timber.d("MIMETYPE_PROVISIONER");
                    if (ConfigurationFileChecker.isValidConfigurationFile(mDownload, "Provisioner").equals(TriState.True)) {
                        // convert to string
                        String fileAsString = "";
                        // A read failure is logged and leaves the string empty, and the emptiness
                        // check below then ends the case as a failure.
                        try {
                            fileAsString = FileHelpers.loadFileAsString(new FileInputStream(mDownload));
                        } catch (IOException e) {
                            Timber.e(e);
                        }

                        if (TextUtils.isEmpty(fileAsString)) {
                            Timber.d("loadFileAsString failed");
                            break;
                        }

                        MessageHandler.setProvisioning(true);
                        new SetupMode().enable(mContext);

                        ConfigurationFileCourier.sendEXMAsStringToProvisioner(mContext, fileAsString);
                        // The return value of the send call is not checked, so reaching this line
                        // counts as success.
                        downloadFileResult = true;
                    }
                    else {
                        Timber.d("isValidConfigurationFile failed");
                    }
                    break;
                default:
                    break;
            }

            // Success is the default; any apply failure above switches it to FAILED with a fixed
            // description.
            SinapsCommandResponses status = SinapsCommandResponses.SUCCESS;
            String debugMessage = "";
            if (!downloadFileResult) {
                status = SinapsCommandResponses.FAILED;
                debugMessage = SinapsCommandResponsesDescs.APPLY_CONFIGURATION_FAILED.getDescription(mContext);
            }
            Timber.d("%s-%s", status.getString(mContext), debugMessage);

            sendSinapsResponse(mContext, status, debugMessage, mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(status), mFileName, debugMessage);

            // On both success and failure, the temp file is removed and the command deleted, so
            // nothing is retried after this point.
            mDownload.delete();
            deleteCommand();
        }
        else {

            // Reached when prepare or the network check fails; nothing was downloaded, so the
            // whole sequence runs again on retry.
            updateCommandStatus(CommandStatus.Retry);
            factory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
        }
    }

    /**
     * Makes sure the AppOta folder exists, refreshes the URL, size and checksum from the tenant
     * API if the URL has expired, and then checks that all four values are present. Each failure
     * returns the matching description, which processInProgress maps to retry or permanent
     * failure.
     */
    private SinapsCommandResponsesDescs prepareDownload() {

        boolean appOtaExists = mAppOta.exists();
        boolean appOtaMade = false;
        if (!appOtaExists) {
            appOtaMade = mAppOta.mkdirs();
        }
        // The folder is usable if it already existed or mkdirs created it; otherwise the caller
        // retries.
        if (!(appOtaExists || appOtaMade)) {
            return SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED;
        }

        mFileToDownload = mDownload;
        if (mFileToDownload == null) {
            return SinapsCommandResponsesDescs.CREATE_DOWNLOAD_FILE_FAILED;
        }

        // When the URL is still valid, the values from the command arguments are used as they are.
        boolean isUrlExpired = isUrlExpired(mDownloadUrl);
        if (isUrlExpired) {

            String tenantApiUrl = mTenantSettings.getTenantApiUrl();
            String tenantId = mTenantSettings.getTenantPublicKey();
            String tenantsKey = mTenantSettings.getTenantApiKey();

            // With no tenant API URL, the default URL is used with an empty tenant id and key.
            if (TextUtils.isEmpty(tenantApiUrl)) {

                tenantApiUrl = mTenantSettings.getDefaultTenantApiUrl();
                tenantId = "";
                tenantsKey = "";
            }

            // new token has to be fetched
            String token = HoneywellSinapsApi.getInstance().getTenantToken(tenantApiUrl, tenantId, tenantsKey);

            // An empty token returns GET_TOKEN_FAILED, which the caller treats as a retry.
            if (TextUtils.isEmpty(token)) {

                return SinapsCommandResponsesDescs.GET_TOKEN_FAILED;
            }

            // Fetch new URL
            FilesApiv2Data filesApiv2Data = HoneywellSinapsApi.getInstance().getDownloadUrl(tenantApiUrl, tenantId, tenantsKey, token, mFileId);

            if (TextUtils.isEmpty(filesApiv2Data.getFileUrl())) {

                int statusCode = filesApiv2Data.getStatusCode();
                // For example, a status of 204 or -1 ends the command as not found, while any
                // other code, such as 500, gives GET_DOWNLOAD_URL_FAILED and is retried.
                if ((statusCode == RESPONSE_CODE_NOT_VALID) || (statusCode == RESPONSE_CODE_CONTENT_NOT_FOUND)) {

                    return SinapsCommandResponsesDescs.FILE_CONTENT_NOT_FOUND;
                }
                else {
                    return SinapsCommandResponsesDescs.GET_DOWNLOAD_URL_FAILED;
                }
            }
            else {
                // The fresh metadata replaces the command's values, so the later checksum check
                // uses the server's current checksum and algorithm.
                mDownloadUrl = filesApiv2Data.getFileUrl();
                mContentLengthLong = filesApiv2Data.getSize();
                mCheckSum = filesApiv2Data.getChecksum();
                mCheckSumAlgorithm = filesApiv2Data.getChecksumAlgorithm();
            }
        }

        // All four values must be set; e.g. a file size of "abc" parsed to 0 with an unexpired URL
        // gives INVALID_PARAMETER, a permanent failure.
        if (TextUtils.isEmpty(mDownloadUrl) || TextUtils.isEmpty(mCheckSum) || TextUtils.isEmpty(mCheckSumAlgorithm) || (mContentLengthLong == 0)) {
            return SinapsCommandResponsesDescs.INVALID_PARAMETER;
        }

        //check partial file existence
        long destinationFileSize = truncateFile(mAppOta, mFileToDownload.getName());
        if (destinationFileSize > mContentLengthLong) {
            FileHelpers.getBaseName(mFileToDownload.getName());
            deleteFile(mAppOta, mFileToDownload.getName());

            // use main file instead of file part
            mFileToDownload = mDownload;
        }
        // mFileToDownload comes from mDownload, which process always sets, so this returns SUCCESS
        // whenever it is reached.
        return mFileToDownload != null ? SinapsCommandResponsesDescs.SUCCESS : SinapsCommandResponsesDescs.CREATE_DOWNLOAD_FILE_FAILED;
    }

    /**
     * Returns true, after sending TIMED_OUT and deleting the command, when the execution window's
     * end time has passed.
     */
    private boolean checkTimeout() {
        String endTimeString = "";
        try {
            // Any exception, such as a missing execution window map, is logged and leaves the
            // string empty, so the default below is used.
            endTimeString = mCommandAsJsonV1.getCommandArgs().getExecutionWindow().get("end");
        } catch (Exception e) {
            Timber.e(e);
        }

        long endTime;
        if (TextUtils.isEmpty(endTimeString)) {
            Timber.d("End time is not available");
            // The default deadline is the command epoch plus 4 hours (14,400,000 ms), so the epoch
            // is treated as milliseconds.
            endTime = mCommand.getEpoch() + TimeUnit.HOURS.toMillis(4);
        }
        else {
            // Strips dashes and colons so that, e.g., a value in the form YYYY-MM-DDThh:mm:ss
            // becomes YYYYMMDDThhmmss before it is converted to UTC milliseconds.
            String endTimeFormatted = endTimeString.replace("-", "").replace(":", "");
            endTime = TimestampHelpers.UtcToMillis(endTimeFormatted);
        }

        boolean timedout = false;
        // The test is strict, so a deadline equal to the current millisecond has not yet timed
        // out.
        if (endTime < System.currentTimeMillis()) {
            if (DBG) Timber.d("Timeout");

            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext));

            deleteCommand();
            // The request id and asset version are cleared only after the timeout response has
            // used them.
            mRequestId = "";
            mAssetVersion = "";

            timedout = true;
        }

        return timedout;
    }

}
