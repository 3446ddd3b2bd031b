/*
 * Uploads a local file in two stages: it asks a file-upload service for a SAS URL, then passes
 * that URL to an IUploadHandler that writes the data. UploadFile validates the config and calls
 * uploadFileInternal, which makes sure provisioning details exist and checks the file on disk. If
 * needed it blocks in provisionDetailsAsync until a poll timer succeeds. It then starts an
 * UploadWorkerThread on a new single-thread executor, which runs getFileUploadSasUrl (a JSON POST
 * through sendPostRequest) and then uploadFile. Status goes to the IFileUploadStatusHandler that
 * the Callable returns, fetched again for each notification. A static lock shared by every
 * instance coordinates the timer handler with waiting callers.
 */
package com.honeywell.sentience.fileuploadclient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.sentience.cloud.platform.IProvisionDetailRefresher;
import com.honeywell.sentience.cloud.platform.IotHubConnectionPropertyNames;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.common.IPollTimerFactory;
import com.honeywell.sentience.common.ITimer;
import com.honeywell.sentience.common.PollTimerFactory;
import com.honeywell.sentience.common.TlsConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class FileUploader<T> implements IFileUploader {
    /**
     * Interval given to the poll timer between provisioning-detail requests while a caller waits
     * in provisionDetailsAsync.
     */
    private static final int PROVISION_DETAILS_INTERVAL = 5000;
    /**
     * Delay before the timer's first request, so provisioning is attempted almost at once.
     */
    private static final int PROVISION_DETAILS_REFRESHING_DELAY_IN_MS = 10;
    /**
     * Only the integer part is used in isFileValid, so the size limit applied is 4 times 1024 to
     * the fourth power bytes.
     */
    private static final double MaximumBlockSizeToUploadInTB = 4.75;
    /**
     * Static, so it is shared across all FileUploader instances; it guards isProvisioned and
     * carries the wait/notify between provisionDetailsAsync and the timer handler.
     */
    private static final Object lock = new Object();
    private static boolean first = true;
    private final IProvisionDetailRefresher provisionDetailRefresher;
    private final IUploadHandler uploadHandler;
    private final ICcLogger logger;
    private ITimer _provisionDetailsRefresherTimer;
    /**
     * Set to true by the timer handler when a refresh succeeds and reset to false by
     * provisionDetailsAsync, so each provisioning call waits for a fresh success; read and written
     * under lock.
     */
    private boolean isProvisioned = false;
    /**
     * While true, uploadFileInternal ignores cached provisioning details and provisions again; it
     * is set around the retry after an HTTP 401.
     */
    private boolean tokenExpired = false;
    private IPollTimerFactory _pollTimerFactory;
    /**
     * Kept in a field so the same instance can be removed from the timer once provisioning
     * succeeds.
     */
    private GetProvisionDetailsTimerHandler<EventArgs> getProvisionDetailsTimerHandler = new GetProvisionDetailsTimerHandler<EventArgs>();
    /**
     * Invoked for every notification to obtain the handler; exceptions from it or from the handler
     * are logged and never propagate.
     */
    private Callable<IFileUploadStatusHandler> uploadStatusHandler;
    private final static int BYTES_IN_KB = 1024;
    /**
     * Set only by the five-argument constructor; sendPostRequest reads it for the TLS version and
     * the cipher suites.
     */
    private TlsConfiguration tlsConfiguration;

    /**
     * Creates its own PollTimerFactory and leaves tlsConfiguration unset.
     */
    public FileUploader(final IProvisionDetailRefresher provisionDetailRefresher, final IUploadHandler uploadHandler,
                        final Callable<IFileUploadStatusHandler> uploadStatusHandler, final ICcLogger logger) {
        this.provisionDetailRefresher = provisionDetailRefresher;
        this.uploadHandler = uploadHandler;
        this.logger = logger;
        this._pollTimerFactory = new PollTimerFactory();
        this.uploadStatusHandler = uploadStatusHandler;
    }

    /**
     * Same wiring as the four-argument constructor, plus the TLS settings used for the SAS URL
     * request.
     */
    public FileUploader(final IProvisionDetailRefresher provisionDetailRefresher, final IUploadHandler uploadHandler,
                        final Callable<IFileUploadStatusHandler> uploadStatusHandler, final ICcLogger logger, TlsConfiguration configuration) {
        this.provisionDetailRefresher = provisionDetailRefresher;
        this.uploadHandler = uploadHandler;
        this.logger = logger;
        this._pollTimerFactory = new PollTimerFactory();
        this.uploadStatusHandler = uploadStatusHandler;
        this.tlsConfiguration = configuration;
    }

    @Override
    public FutureTask<Object> UploadFile(FileConfig fileConfig) {
        if (!isFileConfigValid(fileConfig)) {
            logger.LogError("Failed to get the File Upload SAS Url. Registration details is invalid");

            try {
                uploadStatusHandler.call().notifyUploadStatus(fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
            } catch (Exception e) {
                logger.LogError("Error notifying the file upload error status", e);
            }

            return null;
        }

        return uploadFileInternal((T) fileConfig, uploadStatusHandler);
    }

    @Override
    public FutureTask<Object> UploadFile(FileConfigV2 fileConfig) {
        if (!isFileConfigValid(fileConfig)) {
            logger.LogError("Failed to get the File Upload SAS Url. Registration details is invalid");
            try {
                uploadStatusHandler.call().notifyUploadStatus(fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
            } catch (Exception e) {
                logger.LogError("Error notifying the file upload error status", e);
            }

            return null;
        }

        if (fileConfig.getDataClassificationTags() == null) {
            logger.LogError("Data Classification Tags are not available!!!");
            try {
                uploadStatusHandler.call().notifyUploadStatus(fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
            } catch (Exception e) {
                logger.LogError("Error notifying the file upload error status", e);
            }

            return null;
        }

        return uploadFileInternal((T) fileConfig, uploadStatusHandler);
    }

    /**
     * Reuses cached provisioning details unless they are missing or tokenExpired is set; otherwise
     * the calling thread blocks in provisionDetailsAsync. Returns null when provisioning fails,
     * the file is missing or too large, or the size check throws. Otherwise it returns a task that
     * is already submitted and finishes only after the worker has requested the URL and run the
     * upload.
     */
    protected FutureTask<Object> uploadFileInternal(T fileConfig, Callable<IFileUploadStatusHandler> uploadStatusHandler) {
        FutureTask<Object> task = null;
        // Placeholder result for the FutureTask; get() only signals completion, and the outcome is
        // reported through the status handler.
        Object result = new Object();

        logger.LogInfoEnter();
        boolean provisioningStatus = (provisionDetailRefresher.GetProvisionDetail() != null && !tokenExpired);
        if (!provisioningStatus) {
            provisioningStatus = provisionDetailsAsync();
        }

        if (!provisioningStatus) {
            logger.LogError("Error in Provisioning the Connection Details");
            return null;
        }

        // Read again after provisioning, because a refresh may have replaced the details that were
        // checked above.
        Map<String, String> connectionDetails = provisionDetailRefresher.GetProvisionDetail();
        try {
            if (isFileValid((FileConfig) fileConfig)) {
                UploadWorkerThread uploadWorkerThread = new UploadWorkerThread(uploadStatusHandler, connectionDetails, fileConfig);
                task = new FutureTask<Object>(uploadWorkerThread, result);
                // Each upload gets its own executor. Calling shutdown right after execute lets the
                // queued task run to completion and then lets the thread end, so nothing has to be
                // closed later.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(task);
                executor.shutdown();
                logger.LogInfoExit();

            } else {
                logger.LogError(String.format(Locale.ENGLISH, "%s is not available or Size is greater than the Maximum Blob Size",
                        ((FileConfig) fileConfig).getFileDisplayName()));

                try {
                    uploadStatusHandler.call().notifyUploadStatus((FileConfig) fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
                } catch (Exception e) {
                    logger.LogError("Error notifying the upload status", e);
                }
            }
        } catch (IOException e) {
            // This path logs only; no status notification is sent and the method returns null.
            logger.LogError("Error checking the validity of the file to be uploaded", e);
        }

        return task;
    }

    /**
     * Posts to basePath + "api/fileupload/systems/" + username + "/request", or "/v2/request" for
     * FileConfigV2. No separator is inserted, so basePath "b/" and username "u" give
     * "b/api/fileupload/systems/u/v2/request". Returns the SAS URL on HTTP 200 and null in every
     * other case, which UploadWorkerThread takes as a stop.
     */
    protected String getFileUploadSasUrl(Map<String, String> connectionDetails, T fileConfig) {
        Response response = null;
        String basePath = connectionDetails.get(IotHubConnectionPropertyNames.getBasePath());
        String password = connectionDetails.get(IotHubConnectionPropertyNames.getPassword());
        String username = connectionDetails.get(IotHubConnectionPropertyNames.getUserName());

        // All three provisioning values are required; if any is missing, the else branch reports
        // FILE_UPLOAD_ERROR.
        if ((basePath != null) && (password != null) && (username != null)) {
            String url;
            StringBuilder payloadBuilder;
            if (fileConfig instanceof FileConfigV2) {
                url = String.format(Locale.ENGLISH, "%s%s%s/v2/request", basePath, "api/fileupload/systems/", username);

                JsonArray dataClassificationTags = new JsonArray();
                String[] tags = ((FileConfigV2) fileConfig).getDataClassificationTags();
                for (String tag: tags) {
                    dataClassificationTags.add(tag);
                }

                payloadBuilder = new StringBuilder();
                payloadBuilder.append("{");
                payloadBuilder.append("\"FileName\"");
                payloadBuilder.append(":");
                // Backslashes become forward slashes, so C:\logs\a.txt is sent as C:/logs/a.txt.
                payloadBuilder.append("\"").append(((FileConfigV2) fileConfig).getFileName().replace('\\','/')).append("\"");
                payloadBuilder.append(",");
                payloadBuilder.append("\"DataClassificationTags\"");
                payloadBuilder.append(":");
                payloadBuilder.append(dataClassificationTags);
                payloadBuilder.append(",");
                payloadBuilder.append("\"MimeType\"");
                payloadBuilder.append(":");
                // The MIME type sent is always the literal text/html; the config's own MimeType is
                // only checked for presence in isFileConfigValid.
                payloadBuilder.append("\"").append("text/html").append("\"");
                payloadBuilder.append("}");
            }
            else{
                url = String.format(Locale.ENGLISH, "%s%s%s/request", basePath, "api/fileupload/systems/", username);

                payloadBuilder = new StringBuilder();
                payloadBuilder.append("{");
                payloadBuilder.append("\"FileName\"");
                payloadBuilder.append(":");
                payloadBuilder.append("\"").append(((FileConfig) fileConfig).getFileName().replace('\\','/')).append("\"");
                payloadBuilder.append(",");
                payloadBuilder.append("\"MimeType\"");
                payloadBuilder.append(":");
                payloadBuilder.append("\"").append("text/html").append("\"");
                payloadBuilder.append("}");
            }

            // The provisioned password serves as the bearer token in the Authorization header.
            String passwordPlusBearerToken = "bearer " + password;
            try {
                response = sendPostRequest(url, payloadBuilder.toString(), passwordPlusBearerToken);
            } catch (IOException e) {
                // Leaves response null, which falls through to the error branch below with the
                // message "no response".
                logger.LogError(e.getMessage());
            }

            try {
                // On success, the body is parsed as a JSON object and its FileUploadSasUrl member
                // is returned; tokenExpired is cleared as well.
                if ((response != null) && (response.code() == HttpURLConnection.HTTP_OK)) {
                    JsonElement element = new JsonParser().parse(response.body().string());
                    JsonObject jsonObject = element.getAsJsonObject();
                    String sasUrl = jsonObject.get("FileUploadSasUrl").getAsString();
                    tokenExpired = false;
                    return sasUrl;
                } else if ((response != null) && (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                    // Token rejected: force re-provisioning and retry the upload
                    logger.LogInfo("Authentication Failed!! Refreshing Provision Details");
                    // The nested uploadFileInternal call blocks this worker until provisioning
                    // succeeds again, then starts a new worker that reports its own status.
                    // Returning null makes the current worker stop without sending
                    // FILE_UPLOAD_STARTED.
                    tokenExpired = true;
                    uploadFileInternal(fileConfig, this.uploadStatusHandler);
                    // Cleared once the nested call returns, which is after the new task has been
                    // submitted, not after the upload has finished.
                    tokenExpired = false;
                    return null;
                } else {
                    logger.LogError(String.format(Locale.ENGLISH, "Error getting File Upload SAS url - %s",
                            response != null ? response.message() : "no response"));
                    try {
                        uploadStatusHandler.call().notifyUploadStatus((FileConfig) fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
                    } catch (Exception e) {
                        logger.LogError("Error notifying the upload status", e);
                    }
                }
            } catch (IOException e) {
                // A failure reading the response body is only logged; no status is sent.
                logger.LogError("Failed getting the File Upload SAS Url");
            }

        } else {
            logger.LogInfo("Invalid File Upload Connection Details!! Provisioning Failed.");
            try {
                uploadStatusHandler.call().notifyUploadStatus((FileConfig) fileConfig, FileUploadStatus.FILE_UPLOAD_ERROR);
            } catch (Exception e) {
                logger.LogError("Error notifying the upload status", e);
            }
        }
        return null;
    }

    /**
     * Builds a new OkHttpClient for each call, limited to the single TLS version and the preferred
     * cipher suites from tlsConfiguration. It executes synchronously on the worker thread and
     * returns the raw Response.
     */
    private Response sendPostRequest(final String url, final String payload, final String bearerToken) throws IOException {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TlsVersion tlsVersion = TlsConfiguration.getTlsVersion(tlsConfiguration.getTlsProtocolType());

        List<ConnectionSpec> connectionSpecs = new ArrayList<>();
        // Starts from OkHttp's MODERN_TLS spec and then narrows its versions and cipher suites.
        ConnectionSpec.Builder newConnectionSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        newConnectionSpecBuilder.tlsVersions(tlsVersion);
        newConnectionSpecBuilder.cipherSuites(tlsConfiguration.GetTls12PreferredCipherSuites());
        connectionSpecs.add(newConnectionSpecBuilder.build());

        builder.connectionSpecs(connectionSpecs);
        OkHttpClient client = builder.build();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Authorization", bearerToken)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Requires a non-null config with non-empty file name, display name and MIME type; an empty
     * tag array is not checked here.
     */
    private boolean isFileConfigValid(FileConfig fileConfig) {
        if (fileConfig == null) {
            return false;
        }
        return fileConfig.getFileName() != null && !fileConfig.getFileName().isEmpty() && fileConfig.getFileDisplayName() != null
                && !fileConfig.getFileDisplayName().isEmpty() && fileConfig.getMimeType() != null && !fileConfig.getMimeType().isEmpty();
    }

    /**
     * Treats the file name as a filesystem path. A missing file is logged and rejected; otherwise
     * the length in bytes must be at most 4 * 1024^4 = 4,398,046,511,104, so a file of exactly
     * that size passes.
     */
    protected boolean isFileValid(FileConfig fileConfig) throws IOException {
        File file = new File(fileConfig.getFileName());

        if (!file.exists()) {
            logger.LogError(String.format(Locale.ENGLISH, "%s not found", fileConfig.getFileName()));
            return false;
        }

        // The long limit is computed in long arithmetic (4L times four ints of 1024), so it does
        // not overflow.
        return (Long.valueOf((long) Double.valueOf(file.length()).doubleValue())
                <= Long.valueOf(Double.valueOf(MaximumBlockSizeToUploadInTB).longValue()
                * BYTES_IN_KB * BYTES_IN_KB * BYTES_IN_KB * BYTES_IN_KB).longValue());
    }

    /**
     * Sends exactly one outcome: FILE_UPLOAD_ERROR when the handler returns false or anything
     * throws, including a malformed SAS URL, and FILE_UPLOAD_COMPLETE otherwise.
     */
    private void uploadFile(String sasUrl, FileConfig file) {
        boolean fileUploadStatus = false;

        try {
            URI uploadDataUrl = new URI(sasUrl);
            fileUploadStatus = uploadHandler.UploadDataToBlob(file, uploadDataUrl);
            if (!fileUploadStatus) {
                try {
                    logger.LogError("Error in uploading the file");
                    uploadStatusHandler.call().notifyUploadStatus(file, FileUploadStatus.FILE_UPLOAD_ERROR);
                } catch (Exception e) {
                    logger.LogError("Error notifying the file upload error event", e);
                }
            }

        } catch (Exception e) {
            try {
                logger.LogError("Error in uploading the file", e);
                uploadStatusHandler.call().notifyUploadStatus(file, FileUploadStatus.FILE_UPLOAD_ERROR);
            } catch (Exception ex) {
                logger.LogError("Error notifying the file upload error event", ex);
            }
        }

        // Stays false when an exception occurred before or during the upload call, so COMPLETE is
        // sent only after a true result.
        if (fileUploadStatus) {
            try {
                uploadStatusHandler.call().notifyUploadStatus(file, FileUploadStatus.FILE_UPLOAD_COMPLETE);
            } catch (Exception e) {
                logger.LogError("Error notifying File Upload Complete event", e);
            }
        }
    }

    /**
     * Blocks the caller even though it is named async. Each call creates and starts a new timer
     * whose handler calls RequestProvisionDetails on every tick until one returns true, then sets
     * isProvisioned and notifies. The flag is reset before returning so the next call waits again.
     */
    protected boolean provisionDetailsAsync() {
        boolean provisioningResult = false;
        this._provisionDetailsRefresherTimer = this._pollTimerFactory.createTimer();
        this._provisionDetailsRefresherTimer.setDelay((long) PROVISION_DETAILS_REFRESHING_DELAY_IN_MS);
        this._provisionDetailsRefresherTimer.setInterval(PROVISION_DETAILS_INTERVAL);
        this._provisionDetailsRefresherTimer.addElapsedEventHandler(getProvisionDetailsTimerHandler);
        this._provisionDetailsRefresherTimer.Start();
        try {
            synchronized (lock) {
                // The loop repeats the wait on spurious wakeups and on notifications meant for
                // other instances, since lock is static and shared.
                while (!this.isProvisioned) {
                    lock.wait();
                }
                provisioningResult = this.isProvisioned;
                if (!provisioningResult) {
                    return provisioningResult;
                }
                this.isProvisioned = false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the call stack can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * Runs on the per-upload executor thread: it requests the SAS URL and sends
     * FILE_UPLOAD_STARTED only once a URL is obtained. A null URL means the failure was already
     * reported or a retry after a 401 took over.
     */
    private class UploadWorkerThread implements Runnable {
        private Callable<IFileUploadStatusHandler> uploadStatusHandler;
        private Map<String, String> connectionDetails;
        private T fileConfig;

        UploadWorkerThread(Callable<IFileUploadStatusHandler> uploadStatusHandler, Map<String, String> connectionDetails, T fileConfig) {
            this.uploadStatusHandler = uploadStatusHandler;
            this.connectionDetails = connectionDetails;
            this.fileConfig = fileConfig;
        }

        @Override
        public void run() {
            String fileUploadSasUrl = getFileUploadSasUrl(connectionDetails, fileConfig);
            if (fileUploadSasUrl != null) {
                try {
                    uploadStatusHandler.call().notifyUploadStatus((FileConfig) fileConfig, FileUploadStatus.FILE_UPLOAD_STARTED);
                } catch (Exception e) {
                    logger.LogError("Error notifying the file upload start event", e);
                }
                uploadFile(fileUploadSasUrl, (FileConfig) fileConfig);
            }
        }
    }

    /**
     * Timer callback that requests fresh provisioning details on each tick. The network call runs
     * outside the lock, so waiting threads do not hold it during the request. The IsStarted check
     * keeps a tick that fires after Stop from setting the flag again. Exceptions are logged and
     * rethrown to the timer.
     */
    private class GetProvisionDetailsTimerHandler<T> extends ActionHandler<T> {

        @Override
        protected void actionExecuted(Object o, T t) {
            try {
                boolean isUpdated = FileUploader.this.provisionDetailRefresher.RequestProvisionDetails();
                synchronized (lock) {
                    if (isUpdated) {
                        if (FileUploader.this._provisionDetailsRefresherTimer.IsStarted()) {
                            FileUploader.this.isProvisioned = true;
                            FileUploader.this._provisionDetailsRefresherTimer.Stop();
                            FileUploader.this._provisionDetailsRefresherTimer.removeElapsedEventHandler(FileUploader.this.getProvisionDetailsTimerHandler);
                            FileUploader.lock.notifyAll();
                        }
                    }
                }
            } catch (Exception ex) {
                FileUploader.this.logger.LogError("Error Getting ProvisionDetails", ex);
                throw ex;
            }
        }
    }
}
