/*
 * Runs a v1 device-config command for SINAPS. process copies the command arguments into fields,
 * records the command, and for InProgress or RetryInProgress status runs processInProgress. That
 * method checks readiness, preconditions and the execution window. It then downloads the asset
 * through OkHttp into a temp file, verifies its SHA1 or SHA256 against the verification code, and
 * applies it by MIME type through EZConfig, the license folder or the provisioner. Each stage is
 * reported with sendSinapsResponse and recorded with softwareUpdateData. Retryable failures set
 * Retry status and schedule a retry worker in 15 minutes; final outcomes delete the command.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devconfig.v1;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.MessageHandler;
import com.honeywell.tools.ssclient.SSClientApp;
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
import com.honeywell.tools.ssclient.opintel.helpers.SSLSocketFactoryForFTA;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * The inherited fields mRequestId, mAssetVersion, mAssetUrl, mVerificationCode and
 * mCheckSumAlgorithm are set in process and read by processInProgress, checkTimeout and
 * downloadFile, so process must run first.
 */
public class DevConfigV1Processor extends CommandAsJsonV1Processor implements IDevConfigMimeTypes, ISubsystemNames {

    /**
     * When true, downloadFile logs failed responses and caught exceptions.
     */
    private static final boolean DBG = true;

    /**
     * Stays empty unless additional args are present; it is passed to every softwareUpdateData
     * record.
     */
    private String mFileName = "";
    private String mCommandModule;
    private String mEpoch;
    /**
     * Raw map from the command args; only the "assetname" key is read.
     */
    private HashMap mAdditionalArgs;
    private String mRemarks = "";
    /**
     * Fixed temp path under mBasePath, reused by each run; a stale copy is removed before
     * downloading, and the file is deleted once a final outcome is known.
     */
    private File mDownload;
    /**
     * Asset type with its first 10 characters removed; compared against the IDevConfigMimeTypes
     * constants in the apply switch.
     */
    private String mMimeType;

    public DevConfigV1Processor(final Context context,
                                final Commands command,
                                final CommandStatus commandStatus,
                                final String basePath) {

        super(context, command, commandStatus, basePath);
    }

    @Override
    public void process(final CommandAsJson commandAsJson) {

        // The cast expects a v1 command; any other CommandAsJson subtype throws ClassCastException
        // here.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();

        String assetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetVersion = mCommandAsJsonV1.getCommandArgs().getAssetVersion();
        mAssetUrl = mCommandAsJsonV1.getCommandArgs().getAssetURL();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        mUpdatePreferences = mCommandAsJsonV1.getCommandArgs().getUpdatePreferences();
        mCheckSumAlgorithm = mCommandAsJsonV1.getCommandArgs().getChecksumType();

        // Only the prefix length of 10 is used: substring drops that many characters without
        // checking that they match. For example, "DEVCONFIG-text/xml-hon-license-config" becomes
        // "text/xml-hon-license-config".
        String prefix = String.format(Locale.ENGLISH, "%s", "DEVCONFIG-");
        mMimeType = assetType.substring(prefix.length());
        Timber.d("mMimeType %s", mMimeType);

        mDownload = new File(mBasePath, "devconfig_temp.exm");
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        // The status comes from the stored command, not the JSON, and it picks the branch of the
        // switch below.
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus().intValue());
        mAdditionalArgs = mCommandAsJsonV1.getCommandArgs().getAdditionalArgs();

        if (mAdditionalArgs != null) {
            mFileName = (String) mAdditionalArgs.get("assetname");
        }

        // Recorded as a string together with the module, status and file name in the entry below.
        mEpoch = String.valueOf(mCommand.getEpoch());

        /**
         * record command
         */
        softwareUpdateData(mCommandModule, String.valueOf(mCommandStatus), mFileName, mEpoch, mRemarks);

        // Both in-progress states run the same flow; any other status only gets the record written
        // above.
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
     * Each return path either leaves the command for a retry with Retry status or ends it with a
     * final SINAPS response and deleteCommand. The timeout path is finished inside checkTimeout.
     */
    private void processInProgress() {

        Timber.d("processInProgress");

        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();

        /**
         * should with prepare valid
         * should with network available
         */
        if (prepare() && isNetworkAvailable()) {

        } else {

            // Update status first then reschedule
            updateCommandStatus(CommandStatus.Retry);

            // The if-body is empty, so only the failure branch acts: a failed prepare or no
            // network sends nothing to SINAPS and just reschedules 15 minutes later.
            workerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
            return;
        }

        /**
         * Precondition check, report failure to SINAPS
         */
        String preconditionCheckResult = preconditionCheck();

        // preconditionCheck returns "PASS" or a failure text; that text becomes the FAILED reason,
        // and the command is deleted with no retry.
        if (!preconditionCheckResult.equals("PASS")) {

            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, preconditionCheckResult, mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, preconditionCheckResult);
            deleteCommand();
            return;
        }

        /**
         * Timeout
         */
        if (checkTimeout()) {

            // checkTimeout has already sent FAILED and deleted the command, so nothing is left to
            // do here.
            return;
        }

        /**
         * Send DOWNLOAD-INITIATED to SINAPS
         */
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_INITIATED, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_INITIATED), mFileName, "");

        /**
         * Delete any leftover download before starting
         */
        if (mDownload.exists()) {
            // Clears a copy left by an earlier run before the new download writes the same path.
            mDownload.delete();
        }

        /**
         * Call communication task, and wait for success or fail
         */
        if (!downloadFile()) {

            // A failed download is treated as transient: it is reported with the will-retry
            // description and rescheduled, unlike the length, algorithm and checksum failures
            // below, which end the command.
            Timber.d("DownloadFile failed");

            // Clean Up
            if (mDownload.exists()) {
                mDownload.delete();
            }

            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName,
                    SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));

            // Update status first then reschedule
            updateCommandStatus(CommandStatus.Retry);

            workerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15, TimeUnit.MINUTES);
            return;
        }

        /**
         * Check if our downloaded file is zero length
         */
        if (mDownload.length() == 0) {

            // An empty body is final: the command is deleted instead of retried.
            Timber.d("0 length download");

            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.ZERO_LENGTH_DOWNLOAD.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName,
                    SinapsCommandResponsesDescs.ZERO_LENGTH_DOWNLOAD.getDescription(mContext));

            // Clean up
            if (mDownload.exists()) {
                mDownload.delete();
            }

            deleteCommand();
            return;
        }

        /**
         * Only supports SHA1 and SHA256
         */
        String checksumOrHash = "";
        HashFunction.Algorithms algorithm;

        try {

            // Enum.valueOf needs an exact, case-sensitive constant name, so "SHA256" passes but
            // "sha256" throws and ends the command as an unrecognized algorithm.
            algorithm = HashFunction.Algorithms.valueOf(mCheckSumAlgorithm);

        } catch (IllegalArgumentException e) {

            Timber.d("Unrecognized checksum algorithm");

            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName,
                    SinapsCommandResponsesDescs.UNRECOGNIZED_CHECKSUM_ALGORITHM.getDescription(mContext));

            // Clean up
            mDownload.delete();

            deleteCommand();
            return;
        }

        // An Algorithms constant without a case here leaves checksumOrHash empty.
        switch (algorithm) {

            case SHA1:

                checksumOrHash = HashFunction.computeSHA1(mDownload);
                break;

            case SHA256:

                checksumOrHash = HashFunction.computeSHA256(mDownload);
                break;
        }

        Timber.d("Hash %s", checksumOrHash);
        Timber.d("mVerificationCode %s", mVerificationCode);

        // The comparison is exact, so the verification code must match HashFunction's output
        // character for character, including letter case.
        if (!mVerificationCode.equals(checksumOrHash)) {

            sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_FAILED,
                    SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext), mRequestId, mAssetVersion);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_FAILED), mFileName,
                    SinapsCommandResponsesDescs.CHECKSUM_MISMATCH.getDescription(mContext));

            // Clean up
            mDownload.delete();

            deleteCommand();
            return;
        }

        /**
         * Download complete
         */
        sendSinapsResponse(mContext, SinapsCommandResponses.DOWNLOAD_COMPLETE, "", mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.DOWNLOAD_COMPLETE), mFileName, "");

        // Starts as FAILED; only a branch that completes every step sets SUCCESS, so any early
        // break is reported as APPLY_CONFIGURATION_FAILED.
        SinapsCommandResponses configurationApplicationResult = SinapsCommandResponses.FAILED;
        SinapsCommandResponsesDescs configurationApplicationFailureReason = null;

        /**
         * Apply Configuration
         */
        switch (mMimeType) {

            // Validation, subsystem lookup and the copy must all succeed before setup mode is
            // enabled; a break at any step keeps the FAILED result.
            case MIMETYPE_EZCONFIG:

                Timber.d("MIMETYPE_EZCONFIG");

                boolean isValid = false;
                boolean isSkipped = false;

                /**
                 * Check file is a valid EZConfig EXM file
                 */
                isValid = ConfigurationFileChecker.isValidConfigurationFile(mDownload).equals(TriState.True);

                if (!isValid) {

                    isSkipped = true;
                }

                // Each isSkipped flag is checked right after it is set, so the break leaves the
                // switch before the next step runs.
                if (isSkipped) {

                    Timber.d("isValidConfigurationFile failed");
                    break;
                }

                /**
                 * Get subsystem name
                 */
                String subSystemNameUsed = ConfigurationFileChecker.getSubSystemName(mDownload);

                // A null or empty subsystem name means the file cannot be placed in a persist
                // folder.
                if (TextUtils.isEmpty(subSystemNameUsed)) {

                    isSkipped = true;
                }

                if (isSkipped) {

                    Timber.d("getSubSystemName failed");
                    break;
                }

                /**
                 * Copy the exm file to the EZConfig persist folder of the subsystem
                 */
                File copied = ConfigurationFileCourier.copyFileToEZConfigPersistFolder(
                        mContext.getApplicationContext(), mDownload, subSystemNameUsed);

                // A null return means the copy failed; on success the returned file is the path
                // sent to EZConfig.
                if (copied == null) {

                    Timber.d("copyFileToEZConfigPersistFolder failed");
                    break;
                }

                /**
                 * Enable setup mode
                 * Send a pathToFile intent to EZConfig
                 */
                MessageHandler.setProvisioning(true);
                // Provisioning and setup mode are switched on before the path is sent and are not
                // switched back if sending fails.
                new SetupMode().enable(mContext);
                // A false return from the send keeps the result FAILED.
                isSkipped = !ConfigurationFileCourier.sendFileAsPathToEZConfig(mContext, copied);

                if (!isSkipped) {

                    configurationApplicationResult = SinapsCommandResponses.SUCCESS;
                }

                break;

            // License files are only validated and copied; this branch enables no setup mode and
            // sends no intent.
            case MIMETYPE_LICENSE:

                Timber.d("MIMETYPE_LICENSE");

                isValid = ConfigurationFileChecker.isValidConfigurationFile(
                        mDownload, "LicenseManager").equals(TriState.True);

                if (!isValid) {

                    Timber.d("isValidConfigurationFile failed");
                    break;
                }

                /**
                 * Copy EXM file to destination folder
                 */
                File copied2 = ConfigurationFileCourier.copyFileToLicenseFolder(
                        mContext.getApplicationContext(), mDownload);

                // A null return means the copy failed and the result stays FAILED.
                if (copied2 == null) {

                    break;
                } else {

                    Timber.d("copyFileToLicenseFolder successful");
                }

                configurationApplicationResult = SinapsCommandResponses.SUCCESS;
                break;

            case MIMETYPE_PROVISIONER:

                Timber.d("MIMETYPE_PROVISIONER");

                /**
                 * Should be a provisioner file
                 */
                isValid = ConfigurationFileChecker.isValidConfigurationFile(
                        mDownload, "Provisioner").equals(TriState.True);

                if (!isValid) {

                    Timber.d("isValidConfigurationFile failed");
                    break;
                }

                String xml = "";

                try {

                    InputStream xmlFileAsInputStream = new FileInputStream(mDownload);
                    // An IOException is logged and leaves xml empty, which the check below turns
                    // into an apply failure.
                    xml = FileHelpers.loadFileAsString(xmlFileAsInputStream);

                } catch (IOException e) {

                    Timber.e(e);
                }

                if (TextUtils.isEmpty(xml)) {

                    Timber.d("loadFileAsString failed");
                    break;
                }

                /**
                 * Enable setup mode
                 * Send XML as String Intent to Provisioning
                 */
                MessageHandler.setProvisioning(true);
                new SetupMode().enable(mContext);
                // The send result is not checked here, unlike the EZConfig branch, so reaching
                // this line always counts as SUCCESS.
                ConfigurationFileCourier.sendEXMAsStringToProvisioner(mContext, xml);
                configurationApplicationResult = SinapsCommandResponses.SUCCESS;
                break;

            // An unrecognized MIME type applies nothing and is reported as FAILED.
            default:
                break;
        }

        if (!configurationApplicationResult.equals(SinapsCommandResponses.SUCCESS)) {

            // Whenever the result is not SUCCESS this reason is set, so the getDescription call
            // below never runs on null.
            configurationApplicationFailureReason = SinapsCommandResponsesDescs.APPLY_CONFIGURATION_FAILED;
        }

        // Success sends an empty reason; failure sends the APPLY_CONFIGURATION_FAILED description.
        String reply = configurationApplicationResult == SinapsCommandResponses.SUCCESS ? "" :
                configurationApplicationFailureReason.getDescription(mContext);

        Timber.d("%s-%s", configurationApplicationResult.getString(mContext), reply);

        /**
         * Send feedback to Sinaps
         */
        sendSinapsResponse(mContext, configurationApplicationResult, reply, mRequestId, mAssetVersion);
        softwareUpdateData(mCommandModule, String.valueOf(configurationApplicationResult), mFileName, reply);

        /**
         * Clean up
         */
        mDownload.delete();
        // Reached after every apply outcome, so the temp file and the command are removed whether
        // the result was SUCCESS or FAILED.
        deleteCommand();
    }

    /**
     * @return true if timeout
     */
    private boolean checkTimeout() {

        // The window end is read from the "end" key of executionWindow; any exception, such as no
        // window map, is logged and falls through to the 4-hour default.
        String qualifiedEndTime = "";
        long windowEndEpochInMillis = -1;

        try {
            qualifiedEndTime = mCommandAsJsonV1.getCommandArgs().getExecutionWindow().get("end");

        } catch (Exception e) {

            Timber.e(e);
        }

        /**
         * Default to 4 hours if not available
         */
        if (TextUtils.isEmpty(qualifiedEndTime)) {

            Timber.d("End time is not available");
            // The epoch is treated as milliseconds. For example, an epoch of 1,000,000 gives an
            // end of 1,000,000 + 14,400,000 = 15,400,000 ms.
            windowEndEpochInMillis = mCommand.getEpoch() + TimeUnit.HOURS.toMillis(4);

        } else {

            // Removing '-' and ':' turns the extended ISO 8601 form into the compact basic form
            // that UtcToMillis receives.
            qualifiedEndTime = qualifiedEndTime.replace("-", ""); //  20180315T010811Z
            qualifiedEndTime = qualifiedEndTime.replace(":", "");

            windowEndEpochInMillis = TimestampHelpers.UtcToMillis(qualifiedEndTime);
        }

        // An end time already past ends the command for good; returning false lets
        // processInProgress continue.
        if (windowEndEpochInMillis < System.currentTimeMillis()) {

            Timber.d("Timeout");

            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext),
                    mRequestId, mAssetVersion);

            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFileName, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext));

            deleteCommand();
            // Cleared only after the FAILED response above has used them.
            mRequestId = "";
            mAssetVersion = "";
            return true;
        }

        return false;
    }

    private boolean downloadFile() {
        // The tenant public key from the application component is passed to SSLSocketFactoryForFTA
        // to build the client; a null client means no request is made.
        String publicKey = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent()
                .provideTenantSettings()
                .getTenantPublicKey();

        OkHttpClient okHttpClient = SSLSocketFactoryForFTA.getOkHttpClient(publicKey, null);

        if (okHttpClient == null) {
            return false;
        }

        Response response = null;
        FileOutputStream out = null;

        try {

            Request request = new Request.Builder()
                    .url(mAssetUrl)
                    .get()
                    .build();

            // execute is synchronous and blocks the calling thread until the response arrives, so
            // this must not run on the Android main thread.
            response = okHttpClient.newCall(request).execute();

            // Any status outside 200 to 299 returns false, which processInProgress treats as
            // retryable.
            if (!response.isSuccessful()) {

                if (DBG) {
                    Timber.d("download failed %s", response.toString());
                }

                return false;
            }

            out = new FileOutputStream(mDownload);

            try (ResponseBody body = response.body()) {
                // body.bytes() reads the whole asset into memory before writing it; the
                // try-with-resources closes the body afterwards.
                out.write(body.bytes());
            }

        } catch (IllegalArgumentException | IOException | StringIndexOutOfBoundsException e) {

            // IllegalArgumentException also covers a malformed mAssetUrl rejected by
            // Request.Builder.url; every caught error counts as a failed download.
            if (DBG) {
                Timber.e(e);
            }

            return false;

        } finally {

            // Download Complete
            if (response != null) {
                // Closing in finally releases the response on every path, including the early
                // non-success return.
                response.close();
            }

            // Clean up
            if (out != null) {

                try {
                    // A close error is only logged and does not change the result returned.
                    out.close();

                } catch (IOException e) {
                    Timber.e(e, "Error closing output streams");
                }
            }
        }

        // Returned only after the whole body was written; the caller still checks the length and
        // the hash.
        return true;
    }
}
