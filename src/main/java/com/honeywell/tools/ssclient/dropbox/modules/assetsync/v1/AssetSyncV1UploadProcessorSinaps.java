package com.honeywell.tools.ssclient.dropbox.modules.assetsync.v1;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.honeywellsinapsapi.models.FilesUploadApiv3Data;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Runs one asset upload command: validates the path, gzips the file, asks the server for an upload
 * URL, uploads, then removes the command and local file only on success.
 */
public class AssetSyncV1UploadProcessorSinaps extends CommandAsJsonV1Processor {

    private String mCommandModule;
    private String mRemarks;
    private String mSerialNo;
    private String mMetadataFilename;

    private String mEpoch;

    private String mFilename;

    private File mUpload;
    private File mGzipFolder;

    public AssetSyncV1UploadProcessorSinaps(Context context, Commands command, CommandStatus commandStatus, String basePath) {
        super(context, command, commandStatus, basePath);
        mRemarks = "";
    }

    @Override
    public void process(CommandAsJson commandAsJson) {
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();

        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetComponent = mCommandAsJsonV1.getCommandArgs().getAssetComponent();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();

        // the file name is enclosed in parentheses within the asset type
        int openParen = mAssetType.indexOf('(');
        int closeParen = mAssetType.lastIndexOf(')');

        // The text between the first '(' and the last ')' is the path, so "x(logs/a.txt)" gives
        // "logs/a.txt"; without ')' this substring throws.
        mFilename = mAssetType.substring(openParen + 1, closeParen);

        mUpload = new File(mBasePath, mFilename);

        // the file to be uploaded must be located within the base path
        if (!isWithinBasePath(mUpload)) {
            Timber.e("File is not located within the base path");
            deleteCommand();
            return;
        }

        mGzipFolder = new File(mBasePath);

        String basename = FileHelpers.getBaseName(mFilename);
        mMetadataFilename = String.format(Locale.ENGLISH, "%s/%s.desc", mBasePath, basename);

        // From here mFilename holds only the name part; mUpload and the metadata path above still
        // use the full relative path.
        mFilename = FileHelpers.getName(mFilename);
        mSerialNo = OSAbstractors.getSerialNumber();

        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());

        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus().intValue());

        mEpoch = String.valueOf(mCommand.getEpoch());

        // Any other status leaves the command untouched.
        switch (mCommandStatus) {
            case InProgress:
                Timber.d("processInProgress");
                processInProgress();
                break;
            case RetryInProgress:
                Timber.d("processRetry");
                processInProgress();
                break;
        }
    }

    /**
     * The trailing separator stops a sibling such as "/data/base2" from matching "/data/base". If
     * the path cannot be resolved, it counts as outside.
     */
    private boolean isWithinBasePath(File file) {
        try {
            String base = new File(mBasePath, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * The expiry is one hour after the command epoch; epoch 1,000,000 ms expires after 4,600,000
     * ms. On expiry, the failure is reported, and both the command and the local file are removed.
     */
    private boolean checkTimeout() {
        boolean timeout = false;

        long duration = TimeUnit.HOURS.toMillis(1); // one hour
        long epoch = mCommand.getEpoch();
        long expiry = epoch + duration;
        long instant = System.currentTimeMillis();

        // check if command has expired
        if (expiry < instant) {
            Timber.d("Timeout");
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext), mRequestId, mAssetType);
            softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFilename, SinapsCommandResponsesDescs.TIMED_OUT.getDescription(mContext));
            deleteCommand();
            mRequestId = "";
            mAssetVersion = "";

            // make sure we don't leave a non-processed file in the upload folder
            if(mUpload.exists()) {
                mUpload.delete();
            }

            timeout = true;
        }

        return timeout;
    }

    /**
     * Only a confirmed upload sets deleteUpload, so every retry path keeps the source file. The
     * temporary gzip is removed in finally on every path.
     */
    private void processInProgress() {
        Timber.d("processInProgress");

        FileLock fileLock = null;

        File gzipFile = null;

        // only true once the upload has succeeded
        boolean deleteUpload = false;

        // This is checked before the timeout, so a command waiting for the network is not expired
        // until it is processed with the network up.
        if (!prepare() || !isNetworkAvailable()) {
            updateCommandStatus(CommandStatus.Retry);
            return;
        }

        if (checkTimeout()) {
            return;
        }

        try (FileInputStream fis = new FileInputStream(mUpload)) {

            // shared lock on the file to be uploaded
            fileLock = fis.getChannel().tryLock(0L, Long.MAX_VALUE, true);

            String contentType = getMimeTypeFromFile(mUpload);
            // Do not upload if the mime type isn't recognized
            if (contentType.equals("*/*")) {
                // Send a failed message to server
                Timber.e("Mime type is not recognized");
                sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.MIME_TYPE_NOT_SUPPORTED.getDescription(mContext), mRequestId, mAssetType);
                softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFilename, SinapsCommandResponsesDescs.MIME_TYPE_NOT_SUPPORTED.getDescription(mContext));
                deleteCommand();

                // The command is dropped but the source file stays in place.
                deleteUpload = false;
                return;
            }

            // compress file
            gzipFile = gzipFile(mUpload);

            // compute hash
            String checksum = HashFunction.computeSHA256(mUpload);
            String checksumAlgorithm = "SHA256";

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject();
                // Model and serial number are joined with no separator.
                jsonObject.put("id", Build.MODEL + mSerialNo);
                jsonObject.put("name", mFilename);
                jsonObject.put("description", mFilename);

                // size of the file that's being uploaded
                jsonObject.put("size", mUpload.length());

                // checksum of the uncompressed file
                jsonObject.put("checksum", checksum);
                jsonObject.put("checksumAlgorithm", checksumAlgorithm);

                jsonObject.put("createdDateTime", mUpload.lastModified());
                jsonObject.put("modifiedDateTime", mUpload.lastModified());
                jsonObject.put("fileUrl", "");

                jsonObject.put("mimeType", contentType);

                JSONObject properties = new JSONObject();
                properties.put("AssetType", "MobileComputer");

                jsonObject.put("properties", properties);

                Timber.d(jsonObject.toString());
            } catch (JSONException e) {
                Timber.e(e);
                deleteCommand();
                // Both files are removed; finally deletes the gzip again, which does nothing once
                // it is gone.
                gzipFile.delete();
                mUpload.delete();
                return;
            }

            String tenantApiUrl = mTenantSettings.getTenantApiUrl();
            String tenantSubId = mTenantSettings.getTenantPublicKey();
            String tenantApiKey = mTenantSettings.getTenantApiKey();

            // if no tenant API URL is configured
            if (TextUtils.isEmpty(tenantApiUrl)) {
                // use the default tenant API URL
                tenantApiUrl = mTenantSettings.getDefaultTenantApiUrl();
                // set the Tenant API key to an empty string
                tenantApiKey = "";
                tenantSubId = "";
            }

            // An empty token falls through to Retry with the source file kept.
            String tenantToken = HoneywellSinapsApi.getInstance().getTenantToken(tenantApiUrl, tenantSubId, tenantApiKey);

            // if we succeeded to get a Tenant Token for use in Sinaps API
            if (!TextUtils.isEmpty(tenantToken)) {
                FilesUploadApiv3Data data = HoneywellSinapsApi.getInstance().getUploadUrl(tenantApiUrl, tenantSubId, tenantApiKey, tenantToken, jsonObject);

                if (!TextUtils.isEmpty(data.getId()) &&
                        !TextUtils.isEmpty(data.getUploadPostUrl()) &&
                        !TextUtils.isEmpty(data.getUrlParts())) {
                    URL uploadPostUrl = null;
                    try {
                        uploadPostUrl = new URL(data.getUploadPostUrl());
                    } catch (MalformedURLException e) {
                        Timber.e(e);
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext), mRequestId, mAssetType);
                        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFilename, SinapsCommandResponsesDescs.MALFORMED_URL.getDescription(mContext));
                        deleteCommand();

                        // intentionally set this to false so that the usual cleanup for the upload path is bypassed
                        deleteUpload = false;
                        return;
                    }

                    // On failure the command returns to Retry and the source file is kept for the
                    // next attempt.
                    if (uploadFileToRemoteDestination(uploadPostUrl, data.getUrlParts(), mUpload, mTenantSettings.getTenantPublicKey()).isFalse()) {
                        Timber.e("Upload failed - check logcat");
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(this.mContext), mRequestId, mAssetType);
                        softwareUpdateData(mCommandModule, String.valueOf(SinapsCommandResponses.FAILED), mFilename, SinapsCommandResponsesDescs.WILL_RETRY.getDescription(mContext));
                        updateCommandStatus(CommandStatus.Retry);

                        gzipFile.delete();
                        return;
                    }

                    Timber.d("gzipFile.length() %d", gzipFile.length());
                    // Integer division truncates; 25,000,000 bytes gives 23.
                    long fileSizeInMB = gzipFile.length() / 1024 / 1024;

                    Timber.d("fileSizeInMB %d", fileSizeInMB);

                    // 10 second per Megabyte of data
                    int time = (int) Math.max(10, 10 * fileSizeInMB);

                    Timber.d("time %d", time);

                    // This is the only place that allows the final cleanup.
                    deleteUpload = true;

                } else {
                    Timber.e("getUploadURL failed will retry");
                    updateCommandStatus(CommandStatus.Retry);
                    // NOTE: deleteUpload is false so the upload is kept for the retry
                    return;
                }
            } else {
                Timber.e("Upload failed - check logcat");
                updateCommandStatus(CommandStatus.Retry);
                // NOTE: deleteUpload is false so the upload is kept for the retry
                return;
            }

        } catch(NonReadableChannelException | NonWritableChannelException e) {
            Timber.e(e);
            updateCommandStatus(CommandStatus.Retry);
        } catch(IOException e) {
            Timber.e(e);
            deleteCommand();
        } finally {
            // Release and close errors are ignored so the cleanup below still runs.
            try{
                if (fileLock != null) {
                    fileLock.release();
                    fileLock.close();
                }
            } catch (IOException e) {
                // don't log
            }

            if (gzipFile != null) {
                gzipFile.delete();
            }

            // delete the file we just uploaded
            if ( deleteUpload ) {
                deleteCommand();
                mUpload.delete();
                Timber.d("Done");
            }
        }
    }

    /**
     * The caller owns the returned file and must delete it. For example, "a.txt" becomes something
     * like "temp123.txt.gz" in mGzipFolder; with no extension, only ".gz" is added.
     */
    private File gzipFile(File fileObj) throws IOException {
        // work out the (possibly) relevant file extension
        String suffix = MimeTypeMap.getFileExtensionFromUrl(fileObj.getAbsolutePath());

        // if the extension is not empty
        if (!TextUtils.isEmpty(suffix)) {
            // add the leading period
            // add the gz extension to the original extension
            suffix = "." + suffix + ".gz";
        } else {
            // add the gz extension
            suffix = ".gz";
        }

        // create the temporary file and give it the above extension
        File gzipFile = File.createTempFile("temp", suffix, mGzipFolder);

        // file output stream for the above
        try (FileOutputStream os = new FileOutputStream(gzipFile)) {
            // gzip into the temporary file
            try (GZIPOutputStream gzipOs = new GZIPOutputStream(os)) {
                // grab the input file
                try (FileInputStream fis = new FileInputStream(fileObj)) {
                    // copy the input file to the compressed output file
                    FileHelpers.copyFile(fis, gzipOs);
                    // signal the end of the compressed output stream
                    gzipOs.finish();
                }
            }
        }

        // return the temporary file
        return gzipFile;
    }

    private String getMimeTypeFromFile(final File file ) {
        // Ex: ApplicationsDisruptions.xml file will show mime type as xml
        // So checking the file name and give it directly.
        if ( file.getName().startsWith("ApplicationsDisruptions") ) {
            Timber.d("File name : %s",  file.getName());
            return "application/disruptions";
        }

        String type = "*/*";
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton() ;
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath().toString());
        String typeExt = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        if (typeExt != null) {
            type = typeExt;
        }
        return type;
    }
}
