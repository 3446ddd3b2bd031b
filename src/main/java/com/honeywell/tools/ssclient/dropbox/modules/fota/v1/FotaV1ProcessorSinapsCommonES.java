/*
 * Runs a remote command that downloads, verifies and installs a CommonES package. process() copies
 * the command arguments into fields, records the stored status, and hands InProgress commands to
 * processInProgress. processInProgress runs gates in a fixed order: preparation and network,
 * preconditions, folder, timeout, Android compatibility, installed version, download setup, disk
 * space, URL, download, checksum, then install. A permanent failure sends a FAILED or
 * DOWNLOAD_FAILED response, records it and deletes the command. A transient failure sets
 * RetrySinaps and schedules a retry worker 15 minutes out, keeping the command. The fields carry
 * state between these methods, so process must run before the private methods.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionBuilder;
import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionType;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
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

public class FotaV1ProcessorSinapsCommonES extends FotaV1ProcessorCommon {

    /**
     * Holds the "assetname" entry of the additional args when that map exists; if the map lacks
     * the key, this becomes null instead of the empty default.
     */
    private String mFileName = "";
    /**
     * These four values start from the command arguments; prepareDownload replaces all of them
     * from the server when the URL has expired.
     */
    private String mDownloadUrl;
    private long mContentLengthLong;
    private String mCheckSum;
    private String mCheckSumAlgorithm;
    /**
     * Set by createDownloadFile; null when file creation throws or the requested name resolves
     * outside the CommonES folder.
     */
    private File mFileToDownload;
    private String mCommandModule;
    private String mEpoch;
    /**
     * Never reassigned here, so the first status record always carries an empty remark.
     */
    private String mRemarks = "";
    private HashMap mAdditionalArgs;

    public FotaV1ProcessorSinapsCommonES(final Context context, final Commands command, final CommandStatus commandStatus, final String basePath) {
        super(context, command, commandStatus, basePath);
    }

    @Override
    public void process(final CommandAsJson commandAsJson) {
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mCompatibleVersions = mCommandAsJsonV1.getCommandArgs().getCompatibleVersions();
        // An empty asset version is replaced before it is used in every response and in the
        // version comparison.
        if (TextUtils.isEmpty(mAssetVersion)) {
            mAssetVersion = "Sinaps";
        }
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mAssetUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        mFileId = mCommandAsJsonV1.getCommandArgs().getFileId();
        mUpdatePreferences = mCommandAsJsonV1.getCommandArgs().getUpdatePreferences();
        mCommonES = new File(mBasePath, "CommonES");
        mDownloadUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        // A missing or non-numeric size becomes 0 (Long.parseLong(null) also throws
        // NumberFormatException). prepareDownload rejects a size of 0 unless an expired URL makes
        // it refetch the size from the server.
        try {
            mContentLengthLong = Long.parseLong(mCommandAsJsonV1.getCommandArgs().getFileSize());
        } catch (final NumberFormatException e) {
            mContentLengthLong = 0;
        }
        mCheckSum = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mCheckSumAlgorithm = mCommandAsJsonV1.getCommandArgs().getChecksumType();
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // The status that drives the switch comes from the stored command, not from the JSON
        // payload.
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());
        mAdditionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        if (mAdditionalArgs != null){
            mFileName = (String) mAdditionalArgs.get("assetname");
        }
        mEpoch = String.valueOf(mCommand.getEpoch());
        // Records the incoming status with the epoch before any work; later records use the
        // four-argument form without it.
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus), mFileName, mEpoch, mRemarks);

        // Only InProgress does any work; RetryInProgress only logs, and other statuses fall
        // through silently.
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
     * Each exit path either finishes the command, by responding and deleting it, or reschedules
     * it; it never leaves it untouched, except after the timeout check.
     */
    private void processInProgress() {
        final OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
        // Short-circuits, so the network is checked only when prepare() succeeds. Either failure
        // is treated as transient: the command is kept and retried.
        if (!prepare() || !isNetworkAvailable()) {
            updateCommandStatus(CommandStatus.RetrySinaps);
            opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);

            return;
        }

        // Any result other than "PASS" is sent as the failure description.
        final String returnMessage = preconditionCheck();

        if (!returnMessage.equals("PASS")) {
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, returnMessage, mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, returnMessage);

            deleteCommand();

            return;
        }

        final boolean exists = mCommonES.exists();
        // Passes when the folder already exists (the second branch yields false) or when mkdirs
        // creates it; fails only when it was missing and could not be created.
        if ((!exists) ? !mCommonES.mkdirs() : !exists) {
            Timber.d("processInProgress failed");
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.getDescription(mContext));

            deleteCommand();

            return;
        }

        // When checkTimeout reports true, this method stops without sending a response, recording
        // status or deleting the command.
        if (checkTimeout(mCommonES)) {
            return;
        }

        // Only TriState.True continues; both False and Default count as a mismatch and end the
        // command.
        if (!commonESVersionForAndroidVersion(mAssetVersion).equals(TriState.True)) {
            Timber.d("CommonES / Android mismatch");
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.COMMONES_VERSION_ANDROID_VERSION_MISMATCH.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.COMMONES_VERSION_ANDROID_VERSION_MISMATCH.getDescription(mContext));

            deleteCommand();

            return;
        }

        // An empty installed version skips the comparison entirely, so the download always
        // proceeds in that case.
        final String currentVersion = GetVersionBuilder.newBuilder(GetVersionType.COMMONES)
                .context(mContext).packageName("").build().getVersion();
        if (!TextUtils.isEmpty(currentVersion)) {
            final CheckVersionResult checkVersionResult = checkVersion(currentVersion, mAssetVersion);

            if (checkVersionResult.equals(CheckVersionResult.ERROR)) {
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext), mRequestId, mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext));

                deleteCommand();

                return;
            }

            // EQUAL or GREATER_THAN from checkVersion(current, asset) reports SUCCESS with no
            // download; only other non-error results reach the download.
            if (checkVersionResult.equals(CheckVersionResult.EQUAL) || checkVersionResult.equals(CheckVersionResult.GREATER_THAN)) {
                sendSinapsResponse(mContext, SinapsCommandResponses.SUCCESS, "", mRequestId, mAssetVersion);

                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.SUCCESS), mFileName, "");

                deleteCommand();

                return;
            }
        }

        // Must run before the space check and URL parse, because it may replace the URL, size and
        // checksum fields they use.
        if (!prepareDownload()) {
            Timber.d("prepareDownload failed");
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.INTERNAL_ERROR_PREPARING_DOWNLOAD.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.INTERNAL_ERROR_PREPARING_DOWNLOAD.getDescription(mContext));

            deleteCommand();

            return;
        }

        Timber.d("mContentLengthLong %d", mContentLengthLong);

        // Uses the possibly refreshed size; too little space is retried later rather than failing
        // the command.
        if (!checkForAvailableSpace(mContentLengthLong)) {
            Timber.d("Insufficient disk space");
            updateCommandStatus(CommandStatus.RetrySinaps);
            opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);

            return;
        }

        URL downloadUrl;
        try {
            downloadUrl = new URL(mDownloadUrl);
        } catch (final MalformedURLException e) {
            Timber.e(e);
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext));

            deleteCommand();

            return;
        }

        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId, mAssetVersion);

        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED), mFileName, "");

        // The raw Pair carries a TriState outcome and a message, so both parts need casts; the
        // partial file in mFileToDownload is the target.
        final Pair copyToDestinationResult = copyRemoteFileToDestination(downloadUrl, mTenantSettings.getTenantPublicKey(), mFileToDownload, mContentLengthLong);
        final TriState downloadResult = (TriState) copyToDestinationResult.first;
        final String message = (String) copyToDestinationResult.second;

        // False fails permanently with the returned message; Default with "WILL_RETRY"
        // reschedules. Any other combination, such as True or Default with another message, goes
        // on to checksum verification.
        if (downloadResult.equals(TriState.False)) {
            Timber.d("File download failed");
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, message, mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, message);

            deleteCommand();

            return;
        } else if (downloadResult.equals(TriState.Default) && message.equals("WILL_RETRY")) {
            Timber.d("IOException during download");
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));

            updateCommandStatus(CommandStatus.RetrySinaps);
            opIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);

            return;
        }

        HashFunction.Algorithms algorithm;
        try {
            // Enum valueOf is case-sensitive and exact, so "sha256" fails where "SHA256" passes.
            // The value cannot be empty here because prepareDownload already rejected that case,
            // and the partial file is removed on failure.
            algorithm = HashFunction.Algorithms.valueOf(mCheckSumAlgorithm);
        } catch (final IllegalArgumentException e) {
            Timber.d("Unrecognized checksum algorithm");
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext));

            deleteCommand();

            deleteFile(mCommonES, mFileToDownload.getName());

            return;
        }

        String hash;
        // An algorithm constant with no case here yields "", which cannot equal the non-empty
        // expected checksum, so it ends as a checksum mismatch.
        switch (algorithm) {
            case SHA1:
                hash = HashFunction.computeSHA1(mFileToDownload);
                break;
            case SHA256:
                hash = HashFunction.computeSHA256(mFileToDownload);
                break;
            default:
                hash = "";
                break;
        }
        // Exact, case-sensitive string comparison against the expected checksum; a mismatch
        // deletes both the command and the downloaded file.
        if (!hash.equals(mCheckSum)) {
            Timber.d("Checksum mismatch");
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext), mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext));

            deleteCommand();

            deleteFile(mCommonES, mFileToDownload.getName());

            return;
        }

        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE), mFileName, "");

        // Write access stays owner-only while read access is granted to all users before the file
        // is passed to installCommonES.
        mFileToDownload.setWritable(true, true);
        mFileToDownload.setReadable(true, false);

        installCommonES(mCommonES, mFileToDownload.getName(), mAssetVersion);
    }

    /**
     * Returns true only when a target file exists and the URL, checksum, algorithm and a non-zero
     * size are all present. The expiry check fetches a token and then a fresh file record, so
     * network calls happen only for expired URLs.
     */
    private boolean prepareDownload() {
        // An empty asset filename makes createDownloadFile fall back to a generated temp file.
        mFileToDownload = createDownloadFile(mCommandAsJsonV1.getAssetFilename());
        if (mFileToDownload == null) {
            Timber.d("createDownloadFile failed");
            return false;
        }

        if (isUrlExpired(mDownloadUrl)) {
            String tenantApiUrl = mTenantSettings.getTenantApiUrl();
            String tenantPublicKey = mTenantSettings.getTenantPublicKey();
            String tenantApiKey = mTenantSettings.getTenantApiKey();
            // With no tenant API URL configured, the default URL is used and both keys are sent
            // empty.
            if (TextUtils.isEmpty(tenantApiUrl)) {
                tenantApiUrl = mTenantSettings.getDefaultTenantApiUrl();
                tenantPublicKey = "";
                tenantApiKey = "";
            }

            final String authToken = HoneywellSinapsApi.getInstance().getTenantToken(tenantApiUrl, tenantPublicKey, tenantApiKey);
            if (TextUtils.isEmpty(authToken)) {
                Timber.d("getAuthToken failed");
                return false;
            }

            final FilesApiv2Data filesApiv2Data = HoneywellSinapsApi.getInstance().getDownloadUrl(tenantApiUrl, tenantPublicKey, tenantApiKey, authToken, mFileId);
            if (TextUtils.isEmpty(filesApiv2Data.getFileUrl())) {
                Timber.d("getDownloadUrl failed");
                return false;
            }

            // All four download values are overwritten together, so the checksum and algorithm
            // always match the URL they came from.
            mDownloadUrl = filesApiv2Data.getFileUrl();
            mContentLengthLong = filesApiv2Data.getSize();
            mCheckSum = filesApiv2Data.getChecksum();
            mCheckSumAlgorithm = filesApiv2Data.getChecksumAlgorithm();
        }

        // Validates whichever values are current, original or refreshed; for example, a size of 0
        // from an unparsable argument fails here when the URL was not expired.
        if (TextUtils.isEmpty(mDownloadUrl) || TextUtils.isEmpty(mCheckSum) || TextUtils.isEmpty(mCheckSumAlgorithm) || mContentLengthLong == 0) {
            Timber.d("filesApiv2Data failed");
            return false;
        }

        // A partial file larger than the expected size cannot be resumed, so start over with a new file
        final long fileSize = truncateFile(mCommonES, mFileToDownload.getName());
        // Example: expected size 1000 and a 1200-byte partial file means the file is deleted and
        // recreated from its base name; an empty base name produces a fresh temp file.
        if (fileSize > mContentLengthLong) {
            final String baseName = FileHelpers.getBaseName(mFileToDownload.getName());
            deleteFile(mCommonES, mFileToDownload.getName());
            mFileToDownload = createDownloadFile(baseName);
        }
        Timber.d("prepareDownload %b", (mFileToDownload != null));

        return mFileToDownload != null;
    }

    /**
     * Assigns the field as well as returning it. An empty name creates a unique "commones…zip"
     * temp file in the folder and stores its generated name with saveFilename. A given name is
     * accepted only when it resolves inside the folder. If createTempFile throws, needsFilename
     * stays false, so saveFilename is never called with a null file.
     */
    private File createDownloadFile(String name) {
        boolean needsFilename = false;

        try {
            if (TextUtils.isEmpty(name)) {
                mFileToDownload = File.createTempFile("commones", ".zip", mCommonES);
                needsFilename = true;
            } else {
                final File file = new File(mCommonES, name);
                mFileToDownload = isInsideFolder(mCommonES, file) ? file : null;
            }
        } catch (final IOException e) {
            mFileToDownload = null;
        }
        if (needsFilename) {
            saveFilename(mFileToDownload.getName());
        }

        return mFileToDownload;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
     * separator stops sibling matches, so folder /x/CommonES does not accept /x/CommonES2/a. A
     * name that resolves to the folder itself lacks the trailing separator and is rejected too.
     */
    private static boolean isInsideFolder(final File folder, final File file) throws IOException {
        final String folderPath = folder.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }
}
