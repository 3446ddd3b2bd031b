/*
 * Carries out a queued asset-upload command. It finds the file named in the command, gzips it to a
 * temporary file, describes it in a JSON object and uploads it, waiting a time based on the file's
 * size. process fills the shared fields from the command and dispatches on status;
 * processInProgress then does the work through checkTimeout and gzipFile. On success the command
 * and the source file are deleted, while recoverable failures mark the command Retry and keep the
 * source file.
 */
package com.honeywell.tools.ssclient.dropbox.modules.assetsync.v1;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AssetSyncV1UploadProcessorSentience extends CommandAsJsonV1Processor {
    private File mUpload;
    private File mGzipFolder;
    /**
     * Holds the path taken from the asset type until process cuts it down to the bare name used as
     * the Filename metadata. mFileName is a separate value read from the command arguments.
     */
    private String mFilename;
    private String mMetadataFilename;
    /**
     * Never reassigned, so the status report in process always carries an empty remark.
     */
    private String mRemarks = "";
    private String mSerialNo;
    private String mCommandModule;
    private String mFileName;
    private String mEpoch;
    
    public AssetSyncV1UploadProcessorSentience(final Context context, final Commands command, final CommandStatus commandStatus, final String basePath) {
        super(context, command, commandStatus, basePath);
        
    }
    
    @Override
    public void process(final CommandAsJson commandAsJson) {
        
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mAssetType = mCommandAsJsonV1.getCommandArgs().getAssetType();
        mAssetComponent = mCommandAsJsonV1.getCommandArgs().getAssetComponent();
        mVerificationCode = mCommandAsJsonV1.getCommandArgs().getVerificationCode();
        
        // The text between the first '(' and the last ')' of the asset type is the file path, as
        // AssetSync builds it. For example, "M(logs/a.txt)" gives "logs/a.txt", which is then
        // resolved against the base path.
        int start = mAssetType.indexOf('(');
        int end = mAssetType.lastIndexOf(')');
        
        mFilename = mAssetType.substring(start + 1, end);
        mUpload = new File(mBasePath, mFilename);
        mGzipFolder = new File(mBasePath);
        
        String metadataBasename = FileHelpers.getBaseName(mFilename);
        // Built from the upload's base name, so a .desc file in the base path can supply the
        // optional Metadata value.
        mMetadataFilename = String.format(Locale.ENGLISH, "%s/%s.desc", mBasePath, metadataBasename);
        
        mFilename = FileHelpers.getName(mFilename);
        mSerialNo = OSAbstractors.getSerialNumber();
        
        mCommandModule = String.valueOf(mCommandAsJsonV1.getCommandModule());
        mCommandStatus = CommandStatus.valueOf(mCommand.getCommandStatus().intValue());
        mFileName = mCommandAsJsonV1.getCommandArgs().getFileName();
        mEpoch = String.valueOf(mCommand.getEpoch());
        
        // The current status is reported before any work, so each pass is recorded, including
        // passes whose status the switch below ignores.
        softwareUpdateData(mCommandModule,
                String.valueOf(mCommandStatus),
                mFileName,
                mEpoch,
                mRemarks);
        
        // A first attempt and a retry take the same path. Any other status gets only the report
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
        }
    }
    
    private void processInProgress() {
        Timber.d("processInProgress");
        
        // If prepare fails or there is no network, the file is left untouched and the command is
        // marked for another try.
        if (!prepare() || !isNetworkAvailable()) {
            updateCommandStatus(CommandStatus.Retry);
            return;
        }
        
        // An expired command has already been answered and deleted inside checkTimeout, so nothing
        // more is done.
        if (checkTimeout()) return;
        
        // Becomes true only once an uploader exists, and is cleared again if waiting fails. The
        // finally block uses it to decide whether to delete the command and the source file.
        boolean deleteDirectly = false;
        
        FileLock lock = null;
        File gzipFile = null;
        
        try (FileInputStream fileInputStream = new FileInputStream(mUpload)) {
            // A shared lock over the whole file, taken through the open read stream and held until
            // the finally block. A null result is simply passed over there.
            lock = fileInputStream.getChannel().tryLock(0, Long.MAX_VALUE, true);
            
            String mimeType = getMimeTypeFromFile(mUpload);
            gzipFile = gzipFile(mUpload);
            
            // PREPARE METADATA
            String metadata = getMetadata();
            JSONObject json;
            
            try {
                json = new JSONObject();
                json.put("Filename", mFilename);
                json.put("DeviceType", "aidc-mobilecomputer");
                json.put("DeviceId", Build.MODEL + mSerialNo);
                json.put("AssetType", "ASSETSYNC");
                json.put("AssetComponent", mAssetComponent.toUpperCase(Locale.ENGLISH));
                json.put("CreationDate", mUpload.lastModified());
                json.put("FileSize", mUpload.length());
                // FileSize is the original length and CompresssedFileSize is the gzipped length.
                // The key spellings are sent exactly as written.
                json.put("CompresssedFileSize", gzipFile.length());
                json.put("Verificationcode", mVerificationCode);
                json.put("MimeType", mimeType);
                json.put("RequestID", mRequestId);
                
                if (!TextUtils.isEmpty(metadata)) {
                    json.put("Metadata", metadata);
                }
                
                Timber.d(json.toString());
                
            } catch (JSONException e) {
                // A failure to build the metadata is not retried: the command, the temporary gzip
                // and the source file are all removed.
                Timber.e(e);
                
                deleteCommand();
                gzipFile.delete();
                
                mUpload.delete();
                return;
            }
            
            // UPLOAD
            FutureTask<Object> fileUploader = createFileFileUploader(mContext, gzipFile.getAbsolutePath(), json);
            
            // A null uploader is reported as FAILED with WILL_RETRY, and the command goes back to
            // Retry. The source file is kept.
            if (fileUploader == null) {
                Timber.e("Upload failed - check logcat");
                
                SinapsCommandResponses status = SinapsCommandResponses.FAILED;
                SinapsCommandResponsesDescs desc = SinapsCommandResponsesDescs.WILL_RETRY;
                
                sendSinapsResponse(mContext, status, desc.getDescription(mContext), mRequestId, mAssetType);
                
                softwareUpdateData(mCommandModule,
                        String.valueOf(status),
                        mFileName,
                        desc.getDescription(mContext));
                
                updateCommandStatus(CommandStatus.Retry);
                gzipFile.delete();
                return;
            }
            
            deleteDirectly = true;
            
            // Wait for upload to finish
            Timber.d("gzipFile.length() %d", gzipFile.length());
            
            // Integer division truncates to whole megabytes, so the wait is 10 seconds per MB with
            // a 10-second floor. For example, 500 KB gives 0 MB and 10 s, and 25 MB gives 250 s.
            long fileSizeInMB = gzipFile.length() / 1024 / 1024;
            Timber.d("fileSizeInMB %d", fileSizeInMB);
            
            int time = (int) Math.max(10L, fileSizeInMB * 10);
            Timber.d("time %d", time);
            
            try {
                fileUploader.get(time * 1000, TimeUnit.MILLISECONDS);
                
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Timber.e(e);
                // Cancelling interrupts an upload that is still running. Clearing deleteDirectly
                // keeps the command and the source file for the retry.
                fileUploader.cancel(true);
                updateCommandStatus(CommandStatus.Retry);
                deleteDirectly = false;
            }
            
        } catch (IOException e) {
            // An IOException, such as the source file failing to open or gzip, drops the command
            // without a retry. The source file is not deleted on this path.
            Timber.e(e);
            deleteCommand();
            
        } catch (NonReadableChannelException | NonWritableChannelException e) {
            Timber.e(e);
            updateCommandStatus(CommandStatus.Retry);
            
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                    lock.close();
                    
                } catch (IOException ignore) {
                }
            }
            // The temporary gzip is removed on every path that created it, whatever the outcome.
            if (gzipFile != null) gzipFile.delete();
            
            if (deleteDirectly) {
                deleteCommand();
                mUpload.delete();
                Timber.d("Done");
            }
        }
    }
    
    private boolean checkTimeout() {
        // A command expires one hour after its epoch. The expiry response is sent with the request
        // id cleared to an empty string.
        long timeout = mCommand.getEpoch() + TimeUnit.HOURS.toMillis(1);
        long now = System.currentTimeMillis();
        
        if (timeout < now) {
            Timber.d("Timeout");
            
            mRequestId = "";
            mAssetVersion = "";
            
            SinapsCommandResponses status = SinapsCommandResponses.FAILED;
            SinapsCommandResponsesDescs desc = SinapsCommandResponsesDescs.TIMED_OUT;
            
            sendSinapsResponse(mContext, status, desc.getDescription(mContext), mRequestId, mAssetType);
            
            softwareUpdateData(mCommandModule,
                    String.valueOf(status),
                    mFileName,
                    desc.getDescription(mContext));
            
            deleteCommand();
            
            if (mUpload.exists()) mUpload.delete();
            return true;
        }
        
        return false;
    }
    
    private File gzipFile(final File file) throws IOException {
        
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        
        // The temporary file keeps the original extension before .gz, so a.txt gives a generated
        // name ending in ".txt.gz" in the gzip folder. The caller must delete it.
        File output = File.createTempFile("temp", !TextUtils.isEmpty(extension) ? "." + extension + ".gz" : ".gz", mGzipFolder);
        
        try (FileOutputStream fileOutputStream = new FileOutputStream(output);
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream)) {
            
            try (FileInputStream inputStream = new FileInputStream(file)) {
                FileHelpers.copyFile(inputStream, gzipOutputStream);
                // finish writes the gzip trailer before the streams close, so the returned file is
                // complete.
                gzipOutputStream.finish();
            }
        }
        
        return output;
    }
    
    private String getMimeTypeFromFile(final File file) {
        
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        String type = mimeMap.getMimeTypeFromExtension(extension);
        
        return type == null ? "*/*" : type;
    }
    
    private String getMetadata() {
        // An empty or null result leaves out the Metadata key.
        return FileHelpers.loadFileAsString(mMetadataFilename);
    }
}
