/*
 * Runs a version-1 firmware-over-the-air command. process copies the request id, asset type,
 * version, verification code and asset name out of the JSON command and reports the command's
 * current status. For InProgress or RetryInProgress it runs processInProgress, which checks
 * preparation and network, makes the Ota folder, checks for timeout, fetches remote file details
 * through prepareDownload, compares versions, checks free space, downloads through downloadFile
 * and then installs. Fields set earlier, such as mRemoteFileInfo and mFilename, are read by later
 * steps, so the order of those steps must hold. Most exits either send a final response and delete
 * the command, or mark it Retry.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.v1;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.RemoteFileInfo;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class FotaV1ProcessorSentience extends FotaV1ProcessorCommon {

    /**
     * Download details returned by prepareDownload. The space check and downloadFile read its
     * length and asset, so it is null until prepareDownload has run.
     */
    private RemoteFileInfo mRemoteFileInfo;
    private HashMap mAdditionalArgs;
    private String mRemarks = "";
    private String mCommandModule;
    private String mEpoch;
    /**
     * Local zip name built in downloadFile and passed to install. It is different from mFileName,
     * which is the reported asset name.
     */
    private String mFilename;
    /**
     * Asset name from the "assetname" additional argument, passed with every status report. It
     * stays empty when the map is null, and becomes null when the map lacks that key.
     */
    private String mFileName="";

    public FotaV1ProcessorSentience(final Context context, final Commands command,
                                    final CommandStatus commandStatus, final String basePath) {
        super(context, command, commandStatus, basePath);

    }

    @Override
    public void process(final CommandAsJson commandAsJson) {
        // The cast throws ClassCastException for any command that is not a CommandAsJsonV1.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mOta = new File(mBasePath, "Ota");
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // Enum valueOf throws IllegalArgumentException if the stored status string matches no
        // constant.
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());
        HashMap<String, String> additionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        mAdditionalArgs = additionalArgs;
        if (additionalArgs != null) {
            mFileName = additionalArgs.get("assetname");
        }
        mEpoch=String.valueOf(mCommand.getEpoch());
        // The current status is reported with the command's epoch before any work starts, whatever
        // the status is.
        softwareUpdateData(mCommandModule,String.valueOf(mCommandStatus),mFileName,mEpoch,mRemarks);
        // Only the two in-progress states do work. Every other status ends after the report above.
        switch (mCommandStatus) {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            // A retried command runs the same pipeline from the start, so each step must cope with
            // files left by an earlier attempt.
            case RetryInProgress:
                Timber.d("processRetry");
                processInProgress();
                break;
            default:
                break;
        }
    }



    private void processInProgress() {

        Timber.d("processInProgress");

        if (prepare() && isNetworkAvailable()) {
            // Check if Ota folder exists. Creates it if not there
            boolean folderExists = mOta.exists();
            // This fails only when the folder is missing and mkdirs returns false. An existing
            // folder always passes.
            if (folderExists ? false : !mOta.mkdirs()) {
                Timber.d("create folder failed");
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.
                                getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.FAILED),mFileName,
                        SinapsCommandResponsesDescs.CREATE_FOLDER_FAILED.
                                getDescription(mContext));
                deleteCommand();
                return;
            }

            // Check if timed out
            if (checkTimeout(mOta)) {
                return;
            }

            // Check if prepareDownload failed
            if (!prepareDownload()) return;

            // check version to further proceed
            CheckVersionResult ret = checkVersion(mContext,
                    mCommandAsJsonV1.getAssetNewVersion());

            // A failed comparison is final: the command is deleted instead of retried.
            if (ret.equals(CheckVersionResult.ERROR)) {
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.
                                getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.FAILED),mFileName,
                        SinapsCommandResponsesDescs.VERSION_COMPARE_ERROR.
                                getDescription(mContext));
                deleteCommand();
                return;
            }
            // Retrieve OpIntel Settings
            final OpIntelAppSettings opIntelAppSettings = ((SSClientApp)
                    mContext.getApplicationContext()).getApplicationComponent().provideOpIntelAppSettings();
            Timber.d("FotaVersionCheck : %s", opIntelAppSettings.getFotaVersionCheck());
            // With version check enabled, an equal or newer installed version counts as done
            if (opIntelAppSettings.getFotaVersionCheck()) {
                if (ret.equals(CheckVersionResult.EQUAL) || ret.equals(CheckVersionResult.GREATER_THAN)) {
                    sendSinapsResponse(mContext, SinapsCommandResponses.SUCCESS,
                            "", mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.SUCCESS),mFileName,
                            "");
                    deleteCommand();
                    return;
                }
            } else {
                // With the check turned off, only an exactly equal version counts as done. Any
                // other result, including GREATER_THAN, goes on to download.
                if (ret.equals(CheckVersionResult.EQUAL)) {
                    sendSinapsResponse(mContext, SinapsCommandResponses.SUCCESS,
                            "", mRequestId, mAssetVersion);
                    softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.SUCCESS),mFileName,
                            "");
                    deleteCommand();
                    return;
                }
            }

            // mFileLength comes from prepareDownload. Low space is treated as temporary, so the
            // command is kept and marked Retry.
            if (!checkForAvailableSpace(mRemoteFileInfo.mFileLength)) {
                Timber.d("Insufficient disk space");
                // Retry again to see if it works next time
                updateCommandStatus(CommandStatus.Retry);
                return;
            }

            // downloadFile has already sent its response and updated the command on failure, so
            // this only stops.
            if (!downloadFile()) return;

            // mFilename was set by downloadFile just before, so it names the file that was
            // downloaded.
            install(mOta, mFilename);
        } else {
            // Preparation or network connectivity check failed. Retry
            updateCommandStatus(CommandStatus.Retry);
        }
    }

    /**
     * Asks the cloud through the base-class overload for the asset matching mAssetType and
     * mAssetVersion. It then clears the Ota folder of everything except the file this command will
     * use. It returns true only when the cloud code is Success.
     */
    private boolean prepareDownload() {
        // Prepare download
        mRemoteFileInfo = prepareDownload(mContext, mAssetType, mAssetVersion);
        Timber.d("remoteFileInfo %s", mRemoteFileInfo);

        // deleteFile and filename together decide which file survives the cleanup below. With the
        // defaults, every file is removed.
        boolean deleteFile = true;

        String filename = "";

        switch (mRemoteFileInfo.mCloudException.getCloudErrorCode()) {
            case Success:
                // Name format is newVersion-requestId.zip. For example, version 5.2 and request r7
                // give 5.2-r7.zip, the same name downloadFile builds later.
                filename = mRemoteFileInfo.mAssetToDownload.getAssetNewVersion()
                        + "-" + mRequestId + ".zip";
                saveFilename(filename);
                saveAssetNewVersion(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());
                deleteFile = false;
                break;
            // A missing asset is final: the command is deleted and every file in the folder is
            // removed, because filename stays empty.
            case AssetUnavailable:
                Timber.d("Asset not available");
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.
                                getDescription(mContext), mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.FAILED),mFileName,
                        SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.
                                getDescription(mContext));
                deleteCommand();
                break;
            // For other errors, a known new version still saves and keeps its zip, so bytes
            // already on disk survive until the Retry pass.
            default:
                if (mRemoteFileInfo.mAssetToDownload != null &&
                        !TextUtils.isEmpty(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion())) {
                    filename = mRemoteFileInfo.mAssetToDownload.getAssetNewVersion()
                            + "-" + mRequestId + ".zip";
                    saveFilename(filename);
                    saveAssetNewVersion(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion());
                    deleteFile = false;
                }
                // Retry again if not success
                updateCommandStatus(CommandStatus.Retry);
                break;
        }
        // Delete every file except the one to be downloaded
        File[] files = mOta.listFiles();
        if (files != null) {
            for (File file : files) {
                // A file is kept only when its name matches and deleteFile is false. In every
                // other case it is deleted.
                if (!(file.getName().equals(filename) && !deleteFile)) file.delete();
            }
        }

        // The default branch returns false here even after saving a filename, so processInProgress
        // stops and waits for the retry.
        return mRemoteFileInfo.mCloudException.getCloudErrorCode() == CloudErrorCode.Success;
    }

    private boolean downloadFile() {
        // Rebuilds the name used in prepareDownload, so a file kept from an earlier attempt is
        // found again.
        mFilename = mRemoteFileInfo.mAssetToDownload.getAssetNewVersion()
                + "-" + mRequestId + ".zip";

        Timber.d("mFilename %s", mFilename);
        // Discard an existing file that is larger than the file to be downloaded
        long len = truncateFile(mOta, mFilename);
        if (len > mRemoteFileInfo.mFileLength) {
            deleteFile(mOta, mFilename);
            len = 0;
        }
        mRemoteFileInfo.mAssetToDownload.setVerificationCode(mVerificationCode);
        FutureTask<CloudException> task = createFileDownloader(mContext, mOta.getAbsolutePath(),
                mFilename, mRemoteFileInfo.mFileLength, mRemoteFileInfo.mAssetToDownload);
        // With no downloader task, nothing was sent yet, so the command just waits for a retry.
        if (task == null) {
            updateCommandStatus(CommandStatus.Retry);
            return false;
        }
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED,
                "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED),mFileName,
                "");

        // The wait allows ten minutes per whole remaining megabyte, with a floor of ten minutes.
        // For example, 35 MB left gives 350 minutes. 1.9 MB left divides down to 1 and gives 10
        // minutes, and so does 0.
        long fileSizeInMB = (mRemoteFileInfo.mFileLength - len) / 1024 / 1024;
        Timber.d("fileSizeInMB %d", fileSizeInMB);
        int time = (int) Math.max(10, fileSizeInMB * 10);
        Timber.d("time %d", time);

        try {
            // The get call blocks this thread until the task finishes or the wait runs out. A
            // timeout raises TimeoutException, which is handled below.
            CloudException ex = task.get(time, TimeUnit.MINUTES);
            Timber.d("errorCode %d", ex.getCloudErrorCode().getValue());
            // A file that is already present counts as a completed download.
            if (ex.getCloudErrorCode() == CloudErrorCode.Success || ex.getCloudErrorCode() == CloudErrorCode.AssetAlreadyAvailable) {
                sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE,
                        "", mRequestId, mAssetVersion);
                softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE),mFileName,
                        "");
                return true;
            } else {
                switch (ex.getCloudErrorCode()) {
                    // A validation failure is final: the command and the downloaded file are both
                    // deleted, so no later pass installs or resumes a bad file.
                    case ValidationFailure:
                        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                                ex.getMessage(), mRequestId, mAssetVersion);
                        softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),mFileName,
                                ex.getMessage());
                        deleteCommand();
                        deleteFile(mOta, mFilename);
                        break;
                    // Any other code keeps the file and the command for another attempt.
                    default:
                        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                                SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext),
                                mRequestId, mAssetVersion);
                        softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),mFileName,
                                SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
                        updateCommandStatus(CommandStatus.Retry);
                        break;
                }
            }
        } catch (ExecutionException | InterruptedException | TimeoutException ex) {
            Timber.e(ex);
            // cancel(true) interrupts the running download so it stops before the retry starts a
            // new one.
            task.cancel(true);

            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext),
                    mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule,String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),mFileName,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));

            // Mark for retry so that the same command is tried again
            updateCommandStatus(CommandStatus.Retry);
        }
        // Every path except a completed download reaches here, after it has reported and updated
        // the command.
        return false;
    }

}
