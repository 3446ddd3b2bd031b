/*
 * Shared base for command processors. The constructor takes the command store, app settings,
 * connectivity bus and tenant settings from the application component. Subclasses use the helpers
 * to check network preferences and disk space, download or upload files, update or delete the
 * stored command, and send device events. copyRemoteFileToDestination resumes a partial file with
 * a Range request when the local copy is shorter than the last known size.
 * uploadFileToRemoteDestination blocks on a one-count latch, created once per instance, until the
 * asynchronous upload answers or 20 minutes pass.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.http.HttpsURLConnectionBuilder;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainerForDropbox;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.SSLSocketFactoryForFTA;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public abstract class CommandAsJsonProcessor extends SentienceContainerForDropbox implements ICommandProcessor {
    /**
     * When true, the upload helper logs the form fields, the failure message and the response
     * body.
     */
    private static final boolean DBG = true;
    protected final int KB = 1024;
    protected final long MINUTES_PER_MB = 10;
    /**
     * Created with a count of one in the constructor; uploadFileToRemoteDestination waits on it
     * and either upload callback counts it down.
     */
    private final CountDownLatch mCountDownLatch;
    /**
     * Returned by preconditionCheck on success; any other return value is a failure description.
     */
    protected static final String PRECONDITION_CHECK_PASS = "PASS";
    protected final String mDeviceId;

    protected String mFileId;
    protected String mAssetType;
    protected String mAssetVersion;
    protected String mVerificationCode;
    protected String mAssetComponent;

    protected final OpIntelAppSettings mOpIntelAppSettings;
    protected final ConnectivityManagerBus mConnectivityManagerBus;
    protected OpIntelAppSettings.DeviceType mDeviceType;
    protected final TenantSettings mTenantSettings;
    protected String mRequestId;
    protected String mScheduleVersion;
    /**
     * preconditionCheck reads the keys "Wifi", "Wwan" and "Ethernet"; the check only runs when all
     * three are present.
     */
    protected HashMap<String, Boolean> mUpdatePreferences;
    protected String[] mCompatibleVersions;
    protected String mBasePath;
    protected String mAssetUrl;
    protected String mCheckSumAlgorithm;
    /**
     * Upload form values filled from the UrlParts JSON; a value that is JSON null keeps the
     * field's previous value, which starts empty.
     */
    private String mBucket = "";
    private String mKey = "";
    private String mAssettypeX = "";
    private String mUserIdX = "";
    private String mAlgoX = "";
    private String mCredentialX = "";
    private String mDateX = "";
    private String mPolicy = "";
    private String mSignatureX = "";


    /**
     * Only the four-argument constructor sets this to true; after the two-argument one it stays
     * false, so isInvalid() returns true.
     */
    private boolean mIsValid;
    private boolean mIsError;

    protected Context mContext;
    protected Commands mCommand;
    protected final CommandsDao mCommandsDao;
    protected CommandStatus mCommandStatus;

    public CommandAsJsonProcessor(final Context context,
                                  final Commands command) {

        mContext = context;
        mCommand = command;
        // The model name and serial number are joined with no separator; sendMessage sends the
        // result as deviceuniqueid.
        mDeviceId =
                Build.MODEL + MetadataObservable.getDeviceSerialNumber().getValue();

        // The application context must be an SSClientApp, or the cast throws.
        mCommandsDao = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent()
                .provideCommandsDao();

        mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent()
                .provideOpIntelAppSettings();

        mConnectivityManagerBus = ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent()
                .provideConnectivityManagerBus();

        // The device type is read once here and never refreshed in this class.
        mDeviceType = mOpIntelAppSettings.getDeviceType();

        mTenantSettings = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent()
                .provideTenantSettings();
        mCountDownLatch = new CountDownLatch(1);

    }

    public CommandAsJsonProcessor(final Context context,
                                  final Commands command,
                                  final CommandStatus commandStatus,
                                  final String file_path) {
        this(context, command);
        mCommandStatus = commandStatus;
        mIsValid = true;
        mIsError = false;
        mBasePath = file_path;
    }

    @Override
    public boolean isInvalid() {
        return !mIsValid;
    }

    @Override
    public void setIsInvalid() {
        mIsValid = false;
    }

    @Override
    public boolean isError() {
        return mIsError;
    }

    @Override
    public void setIsError() {
        mIsError = true;
    }

    /**
     * Checks for available space
     *
     * @param byteCountRequired Number of bytes required
     * @return Whether we have enough available space
     */
    protected boolean checkForAvailableSpace(long byteCountRequired) {
        // Adds a rounded 10% margin: for 1,000,000 bytes required, 1,100,000 bytes must be free.
        long byteCount = byteCountRequired + Math.round(byteCountRequired * 0.10);

        return byteCount <= getAvailableBytes();
    }

    /**
     * Gets the available bytes on the disk
     *
     * @return Number of bytes available
     */
    private long getAvailableBytes() {
        // Measures the partition that holds the data directory, not external storage.
        File dataPath = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataPath.getAbsolutePath());

        return stat.getAvailableBytes();
    }

    /**
     * Delete a file
     *
     * @param folder       Folder
     * @param fileToDelete File string
     */
    protected void deleteFile(File folder, String fileToDelete) {
        // A null folder or an empty name does nothing, and the result of the delete is ignored.
        if (folder != null && !TextUtils.isEmpty(fileToDelete)) {
            File file = new File(folder, fileToDelete);

            // If it exists, delete it
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Prepare common settings before download
     *
     * @return bool true/false if sentience connected
     */
    protected boolean prepare() {
        boolean result = false;
        // The return value comes straight from the parent container's setup; a false result is
        // only logged.
        result = setup(mContext);
        if (!result) {
            Timber.d("Sentience not connected");
        }
        return result;
    }

    /**
     * Gets the current network availability
     *
     * @return true if it is available
     */
    protected boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;

        // Mobile counts only when the WWAN data setting is Full, while Wi-Fi or Ethernet count
        // whenever they are available.
        boolean mobileAvailable =
                mConnectivityManagerBus.isMobileAvailable() && mOpIntelAppSettings.getWWANData().equals(OpIntelAppSettings.WWANData.Full);
        boolean networksAvailable =
                mConnectivityManagerBus.isWiFiAvailable()
                        || mConnectivityManagerBus.isEthernetAvailable()
                        || mobileAvailable;

        if (networksAvailable) {
            isNetworkAvailable = true;
        }

        return isNetworkAvailable;
    }

    /**
     * Checks whether one of the networks preferred for the update is available and enabled
     *
     * @return PRECONDITION_CHECK_PASS, or a description of the failed check
     */
    protected String preconditionCheck() {
        String result = PRECONDITION_CHECK_PASS;
        String remarks = "";
        String agent_remarks = "";
        Timber.d("Process Precondition check ");
        // A null map or a missing key skips the check, and the method returns PASS.
        if (mUpdatePreferences != null &&
                mUpdatePreferences.containsKey("Wifi") &&
                mUpdatePreferences.containsKey("Wwan") &&
                mUpdatePreferences.containsKey("Ethernet")) {
            // If all three preferences are false, the method also falls through to PASS.
            if (mUpdatePreferences.get("Wifi") || mUpdatePreferences.get("Wwan") || mUpdatePreferences.get("Ethernet")) {

                // A preferred network passes at once if it is available and also enabled in agent
                // settings. Otherwise its name goes to remarks when it is unavailable, or to
                // agent_remarks when it is available but disabled.
                if (mUpdatePreferences.get("Wifi")) {
                    if (mConnectivityManagerBus.isWiFiAvailable()) {
                        if (mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.WiFi, false)) {
                            return result;
                        } else {
                            agent_remarks = "WIFI";
                        }
                    } else {
                        remarks = "WIFI";

                    }
                }

                if (mUpdatePreferences.get("Wwan")) {
                    if (mConnectivityManagerBus.isMobileAvailable()) {
                        if (mOpIntelAppSettings.getWWANData().equals(OpIntelAppSettings.WWANData.Full)) {
                            return result;
                        } else {
                            if (!TextUtils.isEmpty(agent_remarks)) {
                                // The format puts a space on each side of ", ", so WIFI then WWAN
                                // becomes "WIFI ,  WWAN", with two spaces before WWAN.
                                agent_remarks = String.format(Locale.ENGLISH, "%s %s %s", agent_remarks, ", ", "WWAN");
                            } else {
                                agent_remarks = "WWAN";
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(remarks)) {
                            remarks = String.format(Locale.ENGLISH, "%s %s %s", remarks, ", ", "WWAN");
                        } else {
                            remarks = "WWAN";
                        }
                    }
                }

                if (mUpdatePreferences.get("Ethernet")) {
                    if (mConnectivityManagerBus.isEthernetAvailable()) {
                        if (mOpIntelAppSettings.getBoolean(OpIntelAppSettingKeys.Ethernet, false)) {
                            return result;
                        } else {
                            if (!TextUtils.isEmpty(agent_remarks)) {
                                agent_remarks = String.format(Locale.ENGLISH, "%s %s %s", agent_remarks, ", ", "Ethernet");
                            } else {
                                agent_remarks = "Ethernet";
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(remarks)) {
                            remarks = String.format(Locale.ENGLISH, "%s %s %s", remarks, ", ", "Ethernet");
                        } else {
                            remarks = "Ethernet";
                        }
                    }
                }

                // Unavailable networks come first, after the precondition-failed text. The
                // not-enabled part is appended after that: Wi-Fi preferred but down, plus WWAN
                // preferred but not Full, gives "<precondition text> WIFI not available. <agent
                // text> WWAN not enabled."
                if (!TextUtils.isEmpty(remarks)) {
                    remarks = String.format(Locale.ENGLISH, "%s %s not available.",
                            SinapsCommandResponsesDescs.PRECONDITION_CHECK_FAILED.getDescription(mContext), remarks);
                }

                // When nothing was unavailable, remarks is still empty here, so the result starts
                // with a space.
                if (!TextUtils.isEmpty(agent_remarks)) {
                    remarks = String.format(Locale.ENGLISH, "%s %s %s not enabled.",
                            remarks, SinapsCommandResponsesDescs.AGENT_CHECK_FAILED.getDescription(mContext), agent_remarks);
                }

                Timber.i("Precondition check failed with remarks %s", remarks);

                // Reaching this point means no preferred network was both available and enabled.
                return remarks;
            }
        }

        return result;
    }

    /**
     * Attempts to truncate the last 16KB of data from a file
     *
     * @param folder Folder
     * @param file   File string
     * @return The new length of the file, or 0 if it was deleted or does not exist
     */
    protected long truncateFile(File folder, String file) {
        // Cuts 16 KB off the end of the file. A file shorter than 16 KB is deleted and 0 is
        // returned. A 100,000-byte file becomes 83,616 bytes, and that length is returned.
        long retVal = 0;

        if (folder != null && !TextUtils.isEmpty(file)) {
            // If it exists, we can truncate
            File downloadFile = new File(folder, file);

            if (downloadFile.exists()) {
                long fileLength = downloadFile.length();

                // If it smaller than 16KB, just delete
                if (fileLength < 16 * KB) {
                    downloadFile.delete();
                } else {
                    // Truncate
                    long maxLength = (fileLength - (16 * KB));
                    try {
                        // The stream opens in append mode so the contents survive until the
                        // truncate. If any I/O fails, the file is deleted and 0 is returned.
                        try (FileChannel outChan = new FileOutputStream(downloadFile, true).getChannel()) {
                            // Truncate output file
                            outChan.truncate(maxLength);
                        }

                        // Set the new length
                        retVal = maxLength;
                    } catch (IOException e) {
                        downloadFile.delete();
                    }
                }
            }
        }

        return retVal;
    }


    protected void updateCommand(final String jsonString) {
        // A null or empty JSON string leaves the stored command unchanged.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        mCommand.setCommandAsJson(jsonString);
        mCommandsDao.update(mCommand);
    }

    protected void updateCommandStatus(final CommandStatus commandStatus) {
        if (commandStatus == null) {
            return;
        }
        // Stores the numeric status value on the command and writes the whole command back through
        // the DAO.
        mCommand.setCommandStatus(commandStatus.getValue());
        mCommandsDao.update(mCommand);
    }

    protected void deleteCommand() {
        mCommandsDao.delete(mCommand);
    }

    /**
     * Download the file from the remote destination to the local filesystem
     *
     * @param downloadUrl           Download URL
     * @param cert_hash             Public key used for the connection
     * @param fileToDownload        Local file to write to
     * @param downloadLastKnownSize The last known size of the downloaded data (in bytes)
     * @return The result state together with a status message
     */
    protected Pair<TriState, String> copyRemoteFileToDestination(URL downloadUrl,
                                                                 String cert_hash,
                                                                 File fileToDownload,
                                                                 long downloadLastKnownSize) {
        // The result is True/SUCCESS when the copy completes and False when the URL is null or a
        // redirect is refused. It is Default/WILL_RETRY on an I/O or state error.
        Pair<TriState, String> retval = new Pair<>(TriState.True, "SUCCESS");
        OutputStream os = null;
        InputStream verInputStream = null;
        byte[] buffer = new byte[32 * KB];
        long downloadLength = 0;
        HttpURLConnection urlCxn = null;

        if (downloadUrl == null) {
            retval = new Pair<>(TriState.False, "GET_DOWNLOAD_URL_FAILED");
        } else {
            // Are we going to range the download (true == restart, false == range)
            boolean restartDownload;
            try {
                // Open the URL connection
                urlCxn = new HttpsURLConnectionBuilder(downloadUrl).setPublicKey(cert_hash).build();

                // Set the cache-control header
                urlCxn.setRequestProperty("Cache-Control", "public, max-age=5184000");

                // Resumes only when the local file exists and is shorter than the last known size.
                // For 4,000 bytes on disk of 10,000, the header sent is "bytes=4000-".
                restartDownload = shouldStartNewDownload(fileToDownload, downloadLastKnownSize);

                if (!restartDownload) {
                    urlCxn.setRequestProperty("Range", "bytes=" + fileToDownload.length() + "-");
                }

                urlCxn.connect();

                int redirectCount = 0;
                boolean isNeedRedirect;

                // Statuses 300 to 307, except 304, are followed by hand. Location is resolved
                // against the current URL, and only https targets are accepted. Because the count
                // is checked before it is incremented, 21 redirects are followed and the 22nd
                // fails.
                do {
                    isNeedRedirect = false;

                    //false for disabling Automatic redirect handling, We will handle redirect with new http connection
                    urlCxn.setInstanceFollowRedirects(false);
                    verInputStream = new BufferedInputStream(urlCxn.getInputStream(), buffer.length); // retrieve input stream

                    int iResponseCode = urlCxn.getResponseCode();
                    if ((iResponseCode >= 300 && iResponseCode <= 307) && iResponseCode != 304) {
                        Timber.d("URL redirect detected, trying new URL...");

                        URL base = urlCxn.getURL();
                        String locationHeader = urlCxn.getHeaderField("Location");
                        URL target = null;

                        if (!TextUtils.isEmpty(locationHeader)) {
                            target = new URL(base, locationHeader);
                        }

                        urlCxn.disconnect();
                        verInputStream.close();

                        //Header Location returned incorrect scheme, or maximum redirects exceeded
                        if (target == null || !"https".equalsIgnoreCase(target.getProtocol())
                                || redirectCount > 20) {
                            return new Pair<>(TriState.False, "URL_REDIRECT_DETECTED_TRYING_REACHED_MAX");
                        }

                        redirectCount++;
                        urlCxn = (HttpURLConnection) target.openConnection();
                        isNeedRedirect = true;
                    }
                } while (isNeedRedirect);
            } catch (IllegalStateException | IOException x) {
                // Any I/O or state error during connect or redirect releases the connection and
                // stream, then reports Default so the caller can retry.
                Timber.e(x);

                try {
                    if (urlCxn != null) {
                        urlCxn.disconnect();
                    }
                    if (verInputStream != null) {
                        verInputStream.close();
                    }
                } catch (IOException e1) {
                }

                return new Pair<>(TriState.Default, "WILL_RETRY");
            }

            try {
                Timber.d("********** Starting download **********");

                // A resume needs a partial response, otherwise the body is the whole file.
                if (!restartDownload && urlCxn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    restartDownload = true;
                }

                // A restart deletes any old file and counts from 0; a resume appends and counts
                // from the current file length.
                if (restartDownload) {
                    // If the file exists, delete it
                    if (fileToDownload.exists()) {
                        fileToDownload.delete();
                    }

                    os = new FileOutputStream(fileToDownload);
                    // Reset download size
                    downloadLength = 0;
                } else {
                    os = new FileOutputStream(fileToDownload, true);
                    // Resume from the current file size
                    downloadLength = fileToDownload.length();
                }

                int bytesRead;
                // Reads 32 KB chunks until the stream ends or the running length reaches
                // downloadLastKnownSize. The body runs at least once, so a last known size of zero
                // or less stops after the first chunk.
                do {
                    bytesRead = verInputStream.read(buffer, 0, buffer.length);

                    if (bytesRead < 0) {
                        break;
                    }

                    // Write to the destination file
                    os.write(buffer, 0, bytesRead);
                    // Increment the download size
                    downloadLength += bytesRead;
                    Timber.d("progressLength %d", downloadLength);

                } while (downloadLength < downloadLastKnownSize);
            } catch (IOException e) {
                Timber.e(e);
                // If we encounter this exception, the download failed but should be retried again
                retval = new Pair<>(TriState.Default, "WILL_RETRY");
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    verInputStream.close();
                    if (urlCxn != null) {
                        urlCxn.disconnect();
                    }
                } catch (IOException e) {
                }
            }
        }

        return retval;
    }

    /**
     * Posts a multipart form with the fields from UrlParts plus the file. A successful HTTP
     * response gives True. An error status, a failure, an interrupt or the 20-minute timeout
     * gives False.
     */
    protected TriState uploadFileToRemoteDestination(URL uploadUrl,
                                                     String UrlParts,
                                                     File fileToUpload,
                                                     String cert_hash) {
        // A one-element array lets the callback thread hand back its result; the value stays False
        // if the wait ends first.
        TriState[] result = {TriState.False};

        if (uploadUrl == null) {
            return TriState.False;
        }
        if (DBG) Timber.d("UrlParts : %s", UrlParts);
        OkHttpClient okHttpClient = null;

        // If the pinned-key factory returns null, the upload fails without sending a request.
        okHttpClient = SSLSocketFactoryForFTA.getOkHttpClient(cert_hash, null);

        if (okHttpClient == null) {
            return TriState.False;
        }

        // JsonObject.get returns null for a missing member, so each of the nine keys must be
        // present in UrlParts.
        JsonObject jsonObject = new Gson().fromJson(UrlParts, JsonObject.class);

        if (!jsonObject.get("bucket").isJsonNull()) {
            mBucket = jsonObject.get("bucket").getAsString();
        }
        if (!jsonObject.get("key").isJsonNull()) {
            mKey = jsonObject.get("key").getAsString();
        }
        if (!jsonObject.get("x-amz-meta-assettype").isJsonNull()) {
            mAssettypeX = jsonObject.get("x-amz-meta-assettype").getAsString();
        }
        if (!jsonObject.get("x-amz-meta-userid").isJsonNull()) {
            mUserIdX = jsonObject.get("x-amz-meta-userid").getAsString();
        }
        if (!jsonObject.get("x-amz-algorithm").isJsonNull()) {
            mAlgoX = jsonObject.get("x-amz-algorithm").getAsString();
        }
        if (!jsonObject.get("x-amz-date").isJsonNull()) {
            mDateX = jsonObject.get("x-amz-date").getAsString();
        }
        if (!jsonObject.get("x-amz-credential").isJsonNull()) {
            mCredentialX = jsonObject.get("x-amz-credential").getAsString();
        }
        if (!jsonObject.get("policy").isJsonNull()) {
            mPolicy = jsonObject.get("policy").getAsString();
        }
        if (!jsonObject.get("x-amz-signature").isJsonNull()) {
            mSignatureX = jsonObject.get("x-amz-signature").getAsString();
        }


        MediaType mediaType = MediaType.parse("text/plain");
        // The text fields go first and the file part goes last. The file part is named after the
        // local file and sent as an octet stream.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("bucket", mBucket)
                .addFormDataPart("key", mKey)
                .addFormDataPart("x-amz-meta-assettype", mAssettypeX)
                .addFormDataPart("x-amz-meta-userid", mUserIdX)
                .addFormDataPart("x-amz-algorithm", mAlgoX)
                .addFormDataPart("x-amz-credential", mCredentialX)
                .addFormDataPart("x-amz-date", mDateX)
                .addFormDataPart("policy", mPolicy)
                .addFormDataPart("x-amz-signature", mSignatureX)
                .addFormDataPart("file", fileToUpload.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                fileToUpload))
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .method("POST", requestBody)
                .build();

        // The call is enqueued asynchronously, and both callbacks count the latch down so the wait
        // below ends.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (DBG) Timber.d("onFailure: %s", e.getMessage());
                result[0] = TriState.False;

                mCountDownLatch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (DBG) Timber.d("onResponse %s", response.body().toString());
                    // Any 2xx status gives True; the response is closed whatever the outcome.
                    result[0] = response.isSuccessful() ? TriState.True : TriState.False;
                } finally {
                    response.close();
                }

                mCountDownLatch.countDown();
            }
        });
        try {
            // The boolean that await returns is ignored, so a timeout returns the initial False.
            mCountDownLatch.await(20, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            if (DBG) Timber.d("result %s", e.getMessage());

            return TriState.False;
        }
        return result[0];
    }

    /**
     * When the file size matches, we are going to restart the download (rather than do some sort of data check)
     *
     * @param fileToDownload        File to be downloaded
     * @param downloadLastKnownSize Last known download size
     * @return A boolean determining if we should restart
     */
    private boolean shouldStartNewDownload(File fileToDownload, long downloadLastKnownSize) {
        // With a last known size of 10,000, a missing file or one of 10,000 bytes or more
        // restarts, while a 4,000-byte file resumes.
        boolean shouldRestart = false;

        // Do we need to restart the download
        if (!fileToDownload.exists()) {
            shouldRestart = true;
        } else if (fileToDownload.length() >= downloadLastKnownSize) {
            shouldRestart = true;
        }

        return shouldRestart;
    }

    protected void sendRemoteMessage(final Context context, final String eventname,
                                     final String value, final String message) {
        // Events sent this way always carry the category "Remote".
        sendMessage(context, eventname, value, message, "Remote");
    }

    private void sendMessage(final Context context, final String eventname, final String value,
                             final String message, final String category) {

        // Builds one event from the name, value, device id, message, a timestamp with UTC offset
        // and the category, then passes the context to build.
        SentienceDeviceEvent.Builder sentienceBuilder = new SentienceDeviceEvent.Builder();

        sentienceBuilder.addKeyValuePair("eventname", eventname);
        sentienceBuilder.addKeyValuePair("value", value);
        sentienceBuilder.addKeyValuePair("deviceuniqueid", mDeviceId);
        sentienceBuilder.addKeyValuePair("message", message);
        sentienceBuilder.addKeyValuePair("timestamp",
                TimestampHelpers.getTimestampWithUTCOffset());
        sentienceBuilder.addKeyValuePair("category", category);
        sentienceBuilder.build(context);
    }

}
