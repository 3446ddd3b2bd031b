/*
 * Runs one firmware-over-the-air command that downloads a zip asset into a "CommonES" folder under
 * the base path and passes it to installCommonES. process copies the request fields from the JSON
 * command into fields shared with the base processor, reports the current status, and then
 * dispatches on the stored status to processInProgress, either directly or after processRetry's
 * timeout check. processInProgress checks preconditions and the folder, asks prepareDownload for
 * remote file info, and skips the download when checkVersion returns EQUAL or GREATER_THAN.
 * Otherwise it checks free space and calls downloadFile, which waits on a download task with a
 * size-based timeout. Most outcomes end in one of three ways: a reported result followed by
 * deleteCommand, a switch to Retry status for a later pass, or installation.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionBuilder;
import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionType;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.RemoteFileInfo;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class FotaV1ProcessorSentienceCommonES extends FotaV1ProcessorCommon {
    /**
     * Name of the zip on disk. downloadFile sets it and installCommonES reads it immediately
     * afterwards, so it holds a value only after downloadFile has run.
     */
    private String mFilename;
    private RemoteFileInfo mRemoteFileInfo;
    private HashMap mAdditionalArgs;
    private String mEpoch;
    private String mCommandModule;
    /**
     * Stays empty and is passed as the remarks in the status report that process makes before any
     * work.
     */
    private String mRemarks = "";
    /**
     * Asset name from the "assetname" additional argument, used only as the name in
     * softwareUpdateData reports. It stays "" when there are no additional arguments and becomes
     * null when the map lacks the key. It is separate from mFilename.
     */
    private String mFileName = "";

    public FotaV1ProcessorSentienceCommonES(Context context,
                                            Commands command,
                                            CommandStatus commandStatus,
                                            String basePath) {
        super(context, command, commandStatus, basePath);
    }

    @Override
    public void process(final CommandAsJson commandAsJson) {
        // The cast throws ClassCastException for any other command JSON type. Every field read
        // after it depends on this V1 view.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        // This only builds the path under basePath. The folder is created later, in
        // processInProgress.
        mCommonES = new File(mBasePath, "CommonES");
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // Enum valueOf throws IllegalArgumentException when the stored status string names no
        // constant.
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());
        HashMap<String, String> additionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        mAdditionalArgs = additionalArgs;

        if (additionalArgs != null) {
            mFileName = additionalArgs.get("assetname");
        }
        mEpoch = String.valueOf(mCommand.getEpoch());
        // Reports the status exactly as read, before any work, so every pass through process
        // leaves a record even when no case below matches.
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus), mFileName, mEpoch, mRemarks);

        // Only InProgress and RetryInProgress do work. Any other status is reported above and then
        // ignored.
        switch (mCommandStatus) {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");
                processRetry();
                break;
        }
    }

    private void processRetry() {
        // A retry stops early when checkTimeout reports the command as timed out for this folder.
        // Otherwise it runs the same path as a first attempt.
        if (checkTimeout(mCommonES))
            return;
        processInProgress();
    }

    private void processInProgress() {
        // A failed precondition or missing network is not treated as a failure. The status becomes
        // Retry and nothing is reported to the server.
        if (!prepare() || !isNetworkAvailable()) {
            updateCommandStatus(CommandStatus.Retry);
            return;
        }

        {
            // exists() is tested first so a folder from an earlier pass, possibly holding a
            // partial download, is reused. Only a failed mkdirs is final: it reports FAILED and
            // deletes the command.
            boolean isFolderCreated = mCommonES.exists();
            if (!isFolderCreated)
                isFolderCreated = mCommonES.mkdirs();

            if (!isFolderCreated) {
                Timber.d("processInProgress failed");
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.getDescription(mContext));
                deleteCommand();
                return;
            }

            if (checkTimeout(mCommonES))
                return;

            // On every non-success code, prepareDownload has already reported, deleted the
            // command, set Retry, or done none of these, so returning here is enough.
            if (!prepareDownload())
                return;

            // If the installed version comes back empty, the comparison is skipped and the
            // download goes ahead.
            final String oldVersion =
                    GetVersionBuilder.newBuilder(GetVersionType.COMMONES)
                            .context(mContext)
                            .packageName("")
                            .build()
                            .getVersion();

            if (!TextUtils.isEmpty(oldVersion)) {
                CheckVersionResult result;
                // Both the installed and the offered version go through the same leading-zero
                // trimming before they are compared.
                result = checkVersion(StringManipulators.trimLeadingZeros(oldVersion),
                        StringManipulators.trimLeadingZeros(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion()));

                if (result.equals(CheckVersionResult.ERROR)) {
                    sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext), mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.getDescription(mContext));
                    deleteCommand();
                    return;
                }

                // EQUAL or GREATER_THAN counts as done. Success is reported and the command
                // deleted, with nothing downloaded.
                if (result.equals(CheckVersionResult.EQUAL)
                        || result.equals(CheckVersionResult.GREATER_THAN)) {
                    sendSinapsResponse(mContext, SinapsCommandResponses.SUCCESS, "", mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.SUCCESS), mFileName, "");
                    deleteCommand();
                    return;
                }
            }

            Timber.d("mContentLengthLong %d", mRemoteFileInfo.mFileLength);

            // Free space is checked against the full remote length, not the part still missing
            // from a partial file. Too little space leads to a retry, not a failure.
            if (!checkForAvailableSpace(mRemoteFileInfo.mFileLength)) {
                Timber.d("Insufficient disk space");
                updateCommandStatus(CommandStatus.Retry);
                return;
            }

            // downloadFile sets mFilename, so installation must come after it. When it returns
            // false, downloadFile has already reported the outcome and set the status.
            if (downloadFile())
                installCommonES(mCommonES, mFilename, mCommandAsJsonV1.getAssetNewVersion());
        }

    }

    /**
     * Fetches remote file info from the base class, handles the result code in one of three ways,
     * then clears the folder. It returns true only for Success; every other code returns false
     * after its own handling.
     */
    private boolean prepareDownload() {
        mRemoteFileInfo = prepareDownload(mContext, mAssetType, mAssetVersion);
        Timber.d("remoteFileInfo %s", mRemoteFileInfo);

        boolean shouldDelete = true;
        String targetFilename = "";
        switch (mRemoteFileInfo.mCloudException.getCloudErrorCode()) {
            case Success: {
                // The zip name is built from the offered version. downloadFile formats the same
                // string, so the file kept during cleanup is the one it resumes.
                targetFilename = String.format(Locale.ENGLISH,
                        "Honeywell_CommonES_Android_Dubai_%s.zip",
                        mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());

                saveFilename(targetFilename);
                saveAssetNewVersion(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());

                shouldDelete = false;
            }
            break;
            // This case is final: it reports DOWNLOAD_FAILED and deletes the command.
            // targetFilename stays "" and shouldDelete stays true, so the cleanup below empties
            // the folder.
            case AssetUnavailable: {
                Timber.d("Asset not available");
                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.getDescription(mContext));
                deleteCommand();
            }
            break;
            default: {
                // Other error codes lead to a retry only when a new version is known, and then
                // that zip is kept for resuming. With an empty version nothing is saved, the
                // status is left unchanged, and every file in the folder is deleted.
                if (!TextUtils.isEmpty(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion())) {
                    targetFilename = String.format(Locale.ENGLISH,
                            "Honeywell_CommonES_Android_Dubai_%s.zip",
                            mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());

                    saveFilename(targetFilename);
                    saveAssetNewVersion(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());

                    shouldDelete = false;
                    updateCommandStatus(CommandStatus.Retry);
                }
            }
            break;
        }

        // remove everything in the folder except the file that is about to be downloaded
        File[] files = mCommonES.listFiles();
        // listFiles returns null when the folder is missing or unreadable. Example: Success with
        // version 2.0 keeps only the zip named for 2.0 and deletes everything else, while
        // AssetUnavailable deletes every file.
        if (files != null) {
            for (File file : files) {
                if (!(file.getName().equals(targetFilename)
                        && !shouldDelete)) {
                    file.delete();
                }
            }
        }

        return mRemoteFileInfo.mCloudException.getCloudErrorCode() == CloudErrorCode.Success;
    }

    private boolean downloadFile() {
        mFilename = String.format(Locale.ENGLISH, "Honeywell_CommonES_Android_Dubai_%s.zip", mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());
        Timber.d("mFilename %s", mFilename);
        // The return value is used as the byte count already on disk. A file longer than the
        // remote length cannot be a valid partial download, so it is deleted and the count
        // restarts at zero.
        long currentFileSize = truncateFile(mCommonES, mFilename);
        if (currentFileSize > mRemoteFileInfo.mFileLength) {
            deleteFile(mCommonES, mFilename);
            currentFileSize = 0;
        }
        // set verification code
        mRemoteFileInfo.mAssetToDownload.setVerificationCode(mVerificationCode);
        FutureTask<CloudException> cloudExceptionFutureTask =
                createFileDownloader(mContext, mCommonES.getAbsolutePath(), mFilename, mRemoteFileInfo.mFileLength, mRemoteFileInfo.mAssetToDownload);
        // A null task means no downloader was created. The status becomes Retry, and
        // DOWNLOAD_INITIATED is not reported.
        if (cloudExceptionFutureTask == null) {
            updateCommandStatus(CommandStatus.Retry);
            return false;
        }
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED), mFileName, "");
        // Integer division rounds down to whole megabytes: 25 MB remaining gives 25, and 500 KB
        // remaining gives 0.
        long fileSizeInMB = (this.mRemoteFileInfo.mFileLength - currentFileSize) / 1024 / 1024;
        Timber.d("fileSizeInMB %d", fileSizeInMB);
        // wait ten minutes per remaining MB, at least ten minutes
        int time = (int) Math.max(10, fileSizeInMB * 10);
        Timber.d("time %d", time);
        try {
            // Blocks the calling thread until the task finishes or the wait runs out.
            CloudException exception = cloudExceptionFutureTask.get(time, TimeUnit.MINUTES);
            Timber.d("errorCode %d", exception.getCloudErrorCode().getValue());
            // AssetAlreadyAvailable is treated like Success, so installation proceeds with the
            // file already present.
            if (exception.getCloudErrorCode() == CloudErrorCode.Success
                    || exception.getCloudErrorCode() == CloudErrorCode.AssetAlreadyAvailable) {
                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE, "", mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE), mFileName, "");
                return true;
            } else {
                switch (exception.getCloudErrorCode()) {
                    // A validation failure is final. The command is removed and the zip deleted,
                    // so it will not be resumed.
                    case ValidationFailure: {
                        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, exception.getMessage(), mRequestId, mAssetVersion);
                        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, exception.getMessage());
                        deleteCommand();
                        deleteFile(mCommonES, mFilename);
                    }
                    break;
                    // Any other code keeps the partial file and sets Retry, so the next pass
                    // resumes from the file's current size.
                    default: {
                        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);
                        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
                        updateCommandStatus(CommandStatus.Retry);
                    }
                    break;
                }
            }
        } catch (ExecutionException e) {
            Timber.e(e);
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
            updateCommandStatus(CommandStatus.Retry);
        } catch (InterruptedException e) {
            Timber.e(e);
            // On interrupt or timeout the task is cancelled with interruption, so the download
            // stops before the status becomes Retry.
            cloudExceptionFutureTask.cancel(true);
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
            updateCommandStatus(CommandStatus.Retry);
        } catch (TimeoutException e) {
            Timber.e(e);
            cloudExceptionFutureTask.cancel(true);
            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
            updateCommandStatus(CommandStatus.Retry);
        }

        // Every path except the success branch ends here.
        return false;
    }
}
