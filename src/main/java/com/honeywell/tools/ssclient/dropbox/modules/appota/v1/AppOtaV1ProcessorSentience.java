/*
 * Runs an application update command as a state machine driven by its stored status. An
 * in-progress or retried command fetches remote file info, downloads a package into an AppOta
 * folder under the base path, installs it and reports the outcome, while a verify pass compares
 * the running app's version name with the expected new version. process copies the command's
 * fields into instance state that every later step reads, so it must run first. Finished paths
 * report a result, record software update data and delete the command; recoverable failures set
 * the status to Retry for a later pass.
 */
package com.honeywell.tools.ssclient.dropbox.modules.appota.v1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.RemoteFileInfo;
import com.honeywell.tools.ssclient.dropbox.modules.universal.InstallPackage;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class AppOtaV1ProcessorSentience extends CommandAsJsonV1Processor
{
    /**
     * Optional extra arguments from the command; only the "assetname" entry is read.
     */
    private HashMap mAdditionalArgs;
    private String mEpoch;
    /**
     * Stays empty in this class; only the status record in process passes it.
     */
    private String mRemarks = "";
    private String mCommandModule;
    private String mAssetName = "";
    private RemoteFileInfo mRemoteFileInfo;
    /**
     * Download folder, created in process before any status branch runs.
     */
    private File mAppOta;
    /**
     * Local package name, set by downloadFile from the remote name or, on the retry-timeout and
     * verify paths, from the command's stored asset filename.
     */
    private String mFilename;

    public AppOtaV1ProcessorSentience(final Context context, final Commands command, final CommandStatus pendingStatus, final String basePath)
    {
        super(context, command, pendingStatus, basePath);
    }

    @Override
    public void process(final CommandAsJson commandAsJson)
    {
        // Copies request id, asset fields, module and status into fields shared with the base
        // class; the stored status string must match a CommandStatus name or valueOf throws.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus());
        mAdditionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();
        if(mAdditionalArgs != null)
            mAssetName = (String) mAdditionalArgs.get("assetname");
        mEpoch = String.valueOf(mCommand.getEpoch());
        // Records the current status before any work, using the overload that also takes the epoch
        // and remarks.
        softwareUpdateData(mCommandModule,
                String.valueOf(mCommandStatus),
                mAssetName,
                mEpoch,
                mRemarks);

        mAppOta = new File(mBasePath, "AppOta");
        if(!mAppOta.exists())
        {
            mAppOta.mkdirs();
        }

        // Statuses other than these three in-progress states are left untouched.
        switch(mCommandStatus)
        {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");
                processRetry();
                break;
            case VerifyInProgress:
                Timber.d("processVerify");
                processVerify();
                break;
            default:
                break;
        }
    }

    private void processRetry()
    {
        long currentTime = System.currentTimeMillis();
        long epoch = mCommand.getEpoch();
        // Retries stop four hours after the command's epoch, e.g. an epoch of 1,000,000 ms gives a
        // deadline of 15,400,000 ms; past it the command fails as timed out and is removed with
        // its file, otherwise the normal path runs again.
        long deadline = epoch + TimeUnit.HOURS.toMillis(4);
        if(deadline < currentTime)
        {
            Timber.d("Timeout");
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mAssetName,
                    SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext));

            deleteCommand();

            mFilename = mCommandAsJsonV1.getAssetFilename();
            deleteFile(mAppOta, mFilename);
        }
        else
            processInProgress();
    }

    @SuppressLint("ResourceType")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void processInProgress()
    {
        Timber.d("processInProgress");

        // Without preparation or network the command is only requeued; no response is sent.
        if(!prepare() || !isNetworkAvailable())
        {
            updateCommandStatus(CommandStatus.Retry);
            return;
        }

        // prepareDownload has already set the status or deleted the command when it returns false,
        // so nothing more is done here.
        if(!prepareDownload())
            return;

        // Space is checked against the full remote length, not just the part still missing from a
        // partial download.
        if(!checkForAvailableSpace(mRemoteFileInfo.mFileLength))
        {
            Timber.d("Insufficient disk space");
            updateCommandStatus(CommandStatus.Retry);
            return;
        }

        // downloadFile has already reported and set the status when it fails.
        if(!downloadFile())
            return;

        final String upperCaseAssetType = mAssetType.toUpperCase(Locale.ENGLISH);
        // Takes the text after the first '-', or the whole string when there is none, e.g.
        // "appota-ssclient" gives "SSCLIENT"; only for that type does the status become Verify
        // before installing.
        final String type = upperCaseAssetType.substring(upperCaseAssetType.indexOf('-') + 1);
        if(type.equals("SSCLIENT"))
            updateCommandStatus(CommandStatus.Verify);

        File file = new File(mAppOta, mFilename);
        // Clears read, write and execute for all users, then grants read and write to all users
        // since ownerOnly is false, leaving the package world-readable, world-writable and
        // non-executable.
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setWritable(true, false);
        file.setReadable(true, false);

        Timber.d("Installing package...");
        final InstallPackage installPackage = new InstallPackage(mContext, mAppOta, mFilename);
        // The code returned here selects both the message and the result below.
        final int installMessageCode = installPackage.install();
        Timber.d("Installed package %d", installMessageCode);

        // Each range array holds a minimum at index 0 and a maximum at index 1, each defaulting to
        // 0 when missing.
        final TypedArray packageInstallerErrorMessagesRange = mContext.getResources().obtainTypedArray(R.array.package_installer_error_messages_range);
        final int packageInstallerErrorMessagesMin = packageInstallerErrorMessagesRange.getInt(0, 0);
        final int packageInstallerErrorMessagesMax = packageInstallerErrorMessagesRange.getInt(1, 0);

        final TypedArray appOtaErrorMessagesRange = mContext.getResources().obtainTypedArray(R.array.appota_error_messages_range);
        final int appOtaErrorMessagesMin = appOtaErrorMessagesRange.getInt(0, 0);
        final int appOtaErrorMessagesMax = appOtaErrorMessagesRange.getInt(1, 0);

        packageInstallerErrorMessagesRange.recycle();
        appOtaErrorMessagesRange.recycle();

        String message = "";
        // Negative codes are looked up by absolute value in the offsets array; other codes are
        // tried against the installer range first, then the AppOta range, and a code in neither
        // leaves the message empty.
        if(installMessageCode < 0)
        {
            final int nok = Math.abs(installMessageCode);
            final TypedArray packageManagerErrorMessagesOffsets = mContext.getResources().obtainTypedArray(R.array.package_manager_error_messages_offsets);
            final int size = packageManagerErrorMessagesOffsets.getIndexCount();
            // ends on the matching offset, or on the last one when none matches
            int index = -1;
            for(int i = 0; i < size; i++)
            {
                index = i;
                if(packageManagerErrorMessagesOffsets.getInt(i, 0) == nok)
                    break;
            }
            packageManagerErrorMessagesOffsets.recycle();

            // The legacy message is read at the same position as the offset, e.g. code -4 with
            // offsets 1, 2, 3, 4 reads entry 3; position 0 and an empty offsets array give no
            // message, and an unmatched code takes the last entry's message.
            if(index > 0)
            {
                final TypedArray packageManagerErrorMessages = mContext.getResources().obtainTypedArray(R.array.package_manager_error_messages_legacy);
                message = packageManagerErrorMessages.getString(index);
                packageManagerErrorMessages.recycle();
            }
        }
        else if(installMessageCode >= packageInstallerErrorMessagesMin && installMessageCode <= packageInstallerErrorMessagesMax)
        {
            final TypedArray packageInstallerErrorMessages = mContext.getResources().obtainTypedArray(R.array.package_installer_error_messages);
            // Installer messages are indexed directly by the code.
            message = packageInstallerErrorMessages.getString(installMessageCode);
            packageInstallerErrorMessages.recycle();
        }
        else if(installMessageCode >= appOtaErrorMessagesMin && installMessageCode <= appOtaErrorMessagesMax)
        {
            final TypedArray appOtaErrorMessages = mContext.getResources().obtainTypedArray(R.array.appota_error_messages);
            // AppOta messages are indexed from the top of the range down, e.g. a range of 100 to
            // 105 maps code 103 to entry 2.
            message = appOtaErrorMessages.getString(appOtaErrorMessagesMax - installMessageCode);
            appOtaErrorMessages.recycle();
        }

        SinapsCommandResponses result = SinapsCommandResponses.FAILED;
        // Code 0 clears the message and falls through to the success case; -1 is also a success
        // but keeps any message looked up above, and every other code is reported as failed.
        switch(installMessageCode)
        {
            case 0:
                message = "";
            case -1:
                result = SinapsCommandResponses.SUCCESS;
        }

        sendSinapsResponse(mContext,
                result,
                message,
                mRequestId,
                mAssetVersion);

        softwareUpdateData(mCommandModule,
                String.valueOf(result),
                mAssetName,
                message);

        // The command and package are removed whatever the result.
        deleteCommand();
        deleteFile(mAppOta, mFilename);
    }

    @SuppressWarnings("ConstantConditions")
    private void processVerify()
    {
        Timber.d("processVerify");

        // Verification is postponed, not failed, when preparation is not possible.
        if(!prepare())
        {
            updateCommandStatus(CommandStatus.Verify);
            return;
        }

        mFilename = mCommandAsJsonV1.getAssetFilename();

        String currentVersion;
        try
        {
            final PackageManager packageManager = mContext.getPackageManager();
            // Reads the installed version name of this app's own package; a lookup failure ends
            // the command as failed with the exception message.
            final PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            sendSinapsResponse(mContext,
                    SinapsCommandResponses.FAILED,
                    e.getMessage(),
                    mRequestId,
                    mAssetVersion);

            softwareUpdateData(mCommandModule,
                    String.valueOf(SinapsCommandResponses.FAILED),
                    mAssetName,
                    e.getMessage());

            deleteCommand();

            deleteFile(mAppOta, mFilename);
            return;
        }
        Timber.d("currentVersion 1 %s", currentVersion);
        // Only the installed version goes through trimLeadingZeros; the expected version is
        // compared as stored by exact string equality, so any difference is reported as an upgrade
        // failure.
        currentVersion = StringManipulators.trimLeadingZeros(currentVersion);
        Timber.d("currentVersion 2 %s", currentVersion);
        String assetNewVersion = mCommandAsJsonV1.getAssetNewVersion();
        Timber.d("assetNewVersion 1 %s", assetNewVersion);

        String message = "";
        SinapsCommandResponses result = SinapsCommandResponses.SUCCESS;
        if(!currentVersion.equals(assetNewVersion))
        {
            result = SinapsCommandResponses.FAILED;
            message = SinapsCommandResponsesDescs.UPGRADE_FAILED.getDescription(mContext);
        }
        Timber.d("%s", message);
        sendSinapsResponse(mContext,
                result,
                message,
                mRequestId,
                mAssetVersion);

        softwareUpdateData(mCommandModule,
                String.valueOf(result),
                mAssetName,
                message);

        deleteCommand();
        deleteFile(mAppOta, mFilename);
    }

    private boolean downloadFile()
    {
        boolean success = true;

        // Keeps the remote base name and replaces its extension with .apk, e.g. "tool.bin" becomes
        // "tool.apk", the same name prepareDownload keeps in the folder.
        final int lastIndexOfDot = mRemoteFileInfo.mFilename.lastIndexOf('.');
        mFilename = mRemoteFileInfo.mFilename.substring(0, lastIndexOfDot) + ".apk";
        Timber.d("mFilename %s", mFilename);

        // truncateFile gives the size of any partial file already present; one larger than the
        // remote file cannot be resumed, so it is deleted and the download starts from zero.
        long fileSizeInBytes = truncateFile(mAppOta, mFilename);
        if(fileSizeInBytes > mRemoteFileInfo.mFileLength)
        {
            deleteFile(mAppOta, mFilename);
            fileSizeInBytes = 0;
        }

        //setting the verificationCode
        mRemoteFileInfo.mAssetToDownload.setVerificationCode(mVerificationCode);

        FutureTask<CloudException> futureTask = createFileDownloader(mContext,
                mAppOta.getAbsolutePath(),
                mFilename,
                mRemoteFileInfo.mFileLength,
                mRemoteFileInfo.mAssetToDownload);

        // No downloader could be created; the command is requeued without any response.
        if(futureTask == null)
        {
            updateCommandStatus(CommandStatus.Retry);
            return false;
        }

        // The download start is reported only once a downloader exists.
        sendSinapsResponse(mContext,
                SinapsCommandResponses.DOWNLOAD_INITIATED,
                "",
                mRequestId,
                mAssetVersion);

        softwareUpdateData(mCommandModule,
                String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED),
                mAssetName,
                "");

        //Timeout of 10 minutes per remaining MB, with a minimum of 10 minutes
        long fileSizeInMB = (mRemoteFileInfo.mFileLength - fileSizeInBytes) / 1024 / 1024;
        Timber.d("fileSizeInMB %d", fileSizeInMB);
        // Integer division floors the remaining size, e.g. 25.9 MB left gives 25 and 250 minutes,
        // while anything under 1 MB gives 0 and the 10-minute minimum.
        int time = (int) Math.max(10, fileSizeInMB * 10);
        Timber.d("time %d", time);

        try
        {
            // The task returns a CloudException as its result even on success; its error code
            // decides the outcome.
            CloudException cloudException = futureTask.get(time, TimeUnit.MINUTES);
            Timber.d("errorCode %d", cloudException.getCloudErrorCode().getValue());
            // An asset already present counts as a completed download.
            if(cloudException.getCloudErrorCode() == CloudErrorCode.Success || cloudException.getCloudErrorCode() == CloudErrorCode.AssetAlreadyAvailable)
            {
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.DOWNLOAD_COMPLETE,
                        "",
                        mRequestId,
                        mAssetVersion);

                softwareUpdateData(mCommandModule,
                        String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE),
                        mAssetName,
                        "");
            }
            else
            {
                success = false;

                switch(cloudException.getCloudErrorCode())
                {
                    // A validation failure is final and removes the command and file; any other
                    // error reports a download failure and only requeues the command.
                    case ValidationFailure:
                        sendSinapsResponse(mContext,
                                SinapsCommandResponses.FAILED,
                                cloudException.getMessage(),
                                mRequestId,
                                mAssetVersion);

                        softwareUpdateData(mCommandModule,
                                String.valueOf(SinapsCommandResponses.FAILED),
                                mAssetName,
                                cloudException.getMessage());

                        deleteCommand();
                        deleteFile(mAppOta, mFilename);
                        break;
                    default:
                        sendSinapsResponse(mContext,
                                SinapsCommandResponses.DOWNLOAD_FAILED,
                                cloudException.getMessage(),
                                mRequestId,
                                mAssetVersion);

                        softwareUpdateData(mCommandModule,
                                String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED),
                                mAssetName,
                                cloudException.getMessage());

                        updateCommandStatus(CommandStatus.Retry);
                }
            }
        }
        catch(ExecutionException | InterruptedException | TimeoutException e)
        {
            Timber.e(e);
            // A timeout, interruption or task failure cancels the download with interruption and
            // requeues the command; the partial file is not deleted here.
            futureTask.cancel(true);
            success = false;

            updateCommandStatus(CommandStatus.Retry);
        }

        return success;
    }

    /**
     * Fetches the remote file info, saves the expected asset info and removes stale files from the AppOta folder
     *
     * @return true if the remote file info was retrieved successfully
     */
    private boolean prepareDownload()
    {
        // The overloaded base method returns the remote info, whose CloudException carries the
        // outcome even on success.
        mRemoteFileInfo = prepareDownload(mContext, mAssetType, mAssetVersion);

        Timber.d("remoteFileInfo %s", mRemoteFileInfo);

        // Stays empty unless a usable remote name is found; it names the only file the cleanup
        // below may keep.
        String expectedFilename = "";
        boolean delete;
        switch(mRemoteFileInfo.mCloudException.getCloudErrorCode())
        {
            case Success:
                delete = false;
                final int lastIndexOfDot = mRemoteFileInfo.mFilename.lastIndexOf('.');
                expectedFilename = mRemoteFileInfo.mFilename.substring(0, lastIndexOfDot) + ".apk";
                // On success the expected name and new version are stored before cleanup.
                saveAssetNewInfo(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion(), expectedFilename);
                break;
            case AssetUnavailable:
                Timber.d("AssetUnavailable");
                sendSinapsResponse(mContext,
                        SinapsCommandResponses.FAILED,
                        SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.getDescription(mContext),
                        mRequestId,
                        mAssetVersion);

                softwareUpdateData(mCommandModule,
                        String.valueOf(SinapsCommandResponses.FAILED),
                        mAssetName,
                        SinapsCommandResponsesDescs.ASSET_NOT_AVAILABLE.getDescription(mContext));

                // An unavailable asset ends the command, and with delete set the cleanup below
                // empties the folder.
                deleteCommand();

                delete = true;
                break;
            default:
                delete = true;
                // With enough remote info, the expected name is saved and the file kept for a
                // retry. Otherwise everything is deleted and the command is still marked for retry.
                if(mRemoteFileInfo.mAssetToDownload != null && !TextUtils.isEmpty(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion()) && !TextUtils.isEmpty(mRemoteFileInfo.mFilename))
                {
                    final int lastIndexOfDotBis = mRemoteFileInfo.mFilename.lastIndexOf('.');
                    if(lastIndexOfDotBis != -1)
                    {
                        expectedFilename = mRemoteFileInfo.mFilename.substring(0, lastIndexOfDotBis) + ".apk";
                        saveAssetNewInfo(mRemoteFileInfo.mAssetToDownload.getAssetNewVersion(), expectedFilename);
                        updateCommandStatus(CommandStatus.Retry);
                        delete = false;
                        break;
                    }
                }
                updateCommandStatus(CommandStatus.Retry);
        }

        final File[] files = mAppOta.listFiles();
        if(files != null)
        {
            for(File file : files)
            {
                // A file survives only when it has the expected name and deletion is off, e.g.
                // Success with expected "tool.apk" keeps a partial "tool.apk" for downloadFile to
                // resume and removes everything else.
                final boolean matches = file.getName().equals(expectedFilename) && !delete;
                if(!matches) file.delete();
            }
        }

        // Only Success lets processInProgress continue; every other case has already set the
        // status or deleted the command.
        return mRemoteFileInfo.mCloudException.getCloudErrorCode() == CloudErrorCode.Success;
    }

    /**
     * Stores the local package name, then the expected new version, through the base class.
     */
    private void saveAssetNewInfo(final String assetNewVersion, final String filename) 
    {
        saveFilename(filename);
        saveAssetNewVersion(assetNewVersion);
    }
}
