/*
 * Builds and holds one cloud connection for the device and offers gated operations on it:
 * buffering and sending time-series samples, creating file uploaders, and looking up and then
 * downloading firmware assets. Builder does all setup in a fixed order (key files, device
 * identity, key store, authentication client, command processor, orchestrator start, messaging
 * client) and on a failed step returns a bare, uninitialized instance instead of null. Most
 * operations check the mAvailable flag, which starts false and changes only through setAvailable,
 * plus a non-null collaborator, and report unavailability as 0, null, an empty string or an error
 * code. release, reached through stop, tears the collaborators down and clears them.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;
import android.os.Build;

import com.honeywell.sentience.cloud.connector.ConnectionConfiguration;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.cloud.connector.orchestrator.CloudConnectorOrchestrator;
import com.honeywell.sentience.cloud.platform.AuthenticationDetails;
import com.honeywell.sentience.cloud.platform.IKeyStore;
import com.honeywell.sentience.cloud.platform.ISystemAuthClient;
import com.honeywell.sentience.cloud.platform.InMemoryKeyStore;
import com.honeywell.sentience.cloud.platform.RpkAuthenticationClient;
import com.honeywell.sentience.cloud.platform.RpkChallengeClient;
import com.honeywell.sentience.cloud.platform.SinapsAuthenticationClient;
import com.honeywell.sentience.common.ICcLogger;
import com.honeywell.sentience.connector.services.history.HistorySampleV1;
import com.honeywell.sentience.connector.services.history.HistoryUpdateMessageV1;
import com.honeywell.sentience.connectorplugins.CommandProcessor;
import com.honeywell.sentience.connectorplugins.ServicePluginManager;
import com.honeywell.sentience.fileuploadclient.FileConfigV2;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;
import com.honeywell.sentience.fileuploadclient.IFileUploader;
import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.sentience.messagingapi.ISendMessageCallback;
import com.honeywell.sentience.messagingapi.MessageStatus;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.dropbox.models.RemoteFileInfo;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys.CloudKeysUtils;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.helpers.SinapsInstanceSelector;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * mInitialized is set only by Builder once every setup step has worked, and cleared by release;
 * mAvailable is separate and driven by the caller through setAvailable.
 */
class HONSentienceCloud implements IConstants {
    private static final boolean DBG = false;

    /**
     * Message type labels; HISTORY_UPDATE_MESSAGE is the type handed to the send callback when
     * sendTimeSeries cannot send.
     */
    private static final String HEARTBEAT_REQUEST = "HeartbeatRequest";
    private static final String HEARTBEAT_RESPONSE = "HeartbeatResponse";
    private static final String NEW_EVENT_MESSAGE = "NewEventMessage";
    private static final String HISTORY_UPDATE_MESSAGE = "HistoryUpdateMessage";
    private static final String REGISTER_COMMANDS_REQUEST = "RegisterCommandsRequest";
    private static final String SYSTEM_COMMAND = "SystemCommand";
    private static final String SYSTEM_COMMAND_RESPONSE = "SystemCommandResponse";
    private static final String MULTI_POINT_READ_COMMAND = "MultiPointReadCommand";
    private static final String MULTI_POINT_READ_RESPONSE = "MultiPointReadResponse";

    static final int CLOUD_INIT_TIMEOUT = 60;
    static final int CLOUD_TRANSACTION_TIMEOUT = 30;
    /**
     * CLOUD_INIT_TIMEOUT times 1000, so 60000.
     */
    static final int CLOUD_INIT_TIMEOUT_MS = 60 * 1000;

    private ICcLogger mLogger;
    private Context mContext;
    private ExtendedActionHandler mExtendedActionHandler;

    private EventMessageFactory mEventMessageFactory;
    /**
     * This field and those below it down to mCloudConnectorOrchestrator, plus mLogger, come from
     * setSentienceParameters and are nulled by release.
     */
    private IServiceCoreMessaging mMessagingApiClient;
    private IKeyStore mKeyStore;
    private ISystemAuthClient mAuthClient;
    private CommandAccessor mCommandAccessor;
    private CommandProcessor mCommandProcessor;
    private ServicePluginManager mServicePluginManager;
    private CloudConnectorOrchestrator mCloudConnectorOrchestrator;

    /**
     * Identity strings from setSentienceStrings: mSystemId is model_serial, mSinapsSystemId is
     * model followed by serial, and mNameDecorator is the latter plus a trailing dot.
     * mOwnerShipCode stays null unless the registration file was read.
     */
    private String mSystemId;
    private String mSinapsSystemId;
    private boolean mInitialized;
    private boolean mAvailable;
    private Map<String, String> mSentienceConfiguration;
    private String mOwnerShipCode;
    private String mNameDecorator;
    private String mSecureRegistrationFilename;

    /**
     * Samples queued by addTimeSeries and drained by sendTimeSeries; no lock guards this list.
     */
    private List<HistorySampleV1> mHistorySamplesToSend;


    /**
     * The failure instance Builder returns: uninitialized and unavailable with null collaborators,
     * so its gated methods answer with 0, empty, null or an error code.
     */
    private HONSentienceCloud() {
        mInitialized = false;
    }

    private HONSentienceCloud(
            final Context context,
            final Map<String, String> sentienceConfiguration) {
        // Starts unavailable; the caller must call setAvailable(true) before any gated operation
        // works.
        mContext = context;
        mAvailable = false;
        mHistorySamplesToSend = new ArrayList<>();
        // Copied entry by entry into its own HashMap, so later edits to the caller's map are not
        // seen here.
        mSentienceConfiguration = new HashMap<>();
        Set<Map.Entry<String, String>> allProperties = sentienceConfiguration.entrySet();
        for (Map.Entry<String, String> kv : allProperties) {
            mSentienceConfiguration.put(kv.getKey(), kv.getValue());
        }
    }

    /**
     * Called once by Builder, before setInitialized.
     */
    private void setSentienceStrings(final String systemId,
                                     final String sinapsSystemId,
                                     final String ownerShipCode,
                                     final String nameDecorator,
                                     final String secureRegistrationFilename) {
        mSystemId = systemId;
        mSinapsSystemId = sinapsSystemId;
        mOwnerShipCode = ownerShipCode;
        mNameDecorator = nameDecorator;
        mSecureRegistrationFilename = secureRegistrationFilename;
    }

    private void setSentienceParameters(final ExtendedActionHandler extendedActionHandler,
                                        final ICcLogger logger,
                                        final IKeyStore keyStore,
                                        final ISystemAuthClient authClient,
                                        final CommandAccessor commandAccessor,
                                        final CommandProcessor commandProcessor,
                                        final ServicePluginManager servicePluginManager,
                                        final CloudConnectorOrchestrator cloudConnectorOrchestrator,
                                        final IServiceCoreMessaging messagingApiClient) {
        mExtendedActionHandler = extendedActionHandler;
        mLogger = logger;
        mKeyStore = keyStore;
        mAuthClient = authClient;
        mCommandAccessor = commandAccessor;
        mCommandProcessor = commandProcessor;
        mServicePluginManager = servicePluginManager;
        mCloudConnectorOrchestrator = cloudConnectorOrchestrator;
        mMessagingApiClient = messagingApiClient;
    }

    /**
     * Full teardown, which also stops the orchestrator.
     */
    void stop() {
        release(true);
    }

    void setAvailable(final boolean available) {
        mAvailable = available;
    }

    /**
     * Returns the empty string unless both initialized and available. With model X1 and serial 42,
     * true gives X142 and false gives X1_42.
     */
    String getSystemId(final boolean sinapsSystemId) {
        if (!mInitialized || !mAvailable) {
            return "";
        }
        return sinapsSystemId ? mSinapsSystemId : mSystemId;
    }

    /**
     * Does no work and always reports true.
     */
    boolean disconnect() {
        return true;
    }

    /**
     * Acts only while an orchestrator is held, so repeated calls and calls on a failed build do
     * nothing. The command processor is deactivated and unregistered before the orchestrator
     * stops; with stop false the orchestrator is not stopped, though its reference is still
     * dropped. An exception at any step is logged and ends the method, leaving the remaining
     * fields and mInitialized as they were.
     */
    private synchronized void release(boolean stop) {
        try {
            if (mCloudConnectorOrchestrator != null) {
                mCommandProcessor.Deactivate();
                mServicePluginManager.unRegisterServicePlugin(mCommandProcessor);
                if (stop) mCloudConnectorOrchestrator.Stop(true);
                mInitialized = false;
                mMessagingApiClient = null;
                mLogger = null;
                mKeyStore = null;
                mAuthClient = null;
                mCommandAccessor = null;
                mCommandProcessor = null;
                mServicePluginManager = null;
                mCloudConnectorOrchestrator = null;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Synchronized like release, so the flag is read under the same lock that release writes it
     * under.
     */
    synchronized boolean isInitialized() {
        return mInitialized;
    }

    private void setInitialized() {
        mInitialized = true;
    }

    /**
     * Checks the client and the flag but not mInitialized.
     */
    boolean isConnected() {
        return mMessagingApiClient != null && mAvailable;
    }

    IServiceCoreMessaging getMessagingApiClient() {
        return mMessagingApiClient;
    }


    /**
     * Only queues the sample; nothing goes out until sendTimeSeries. Returns 1 when queued and 0
     * when unavailable or without a messaging client.
     */
    int addTimeSeries(final String name, final String value,
                      final String time, final String quality, final boolean fromGateway) {
        if (!mAvailable || (mMessagingApiClient == null)) {
            return 0;
        }
        HistorySampleV1 mHistorySamplesV1 = new HistorySampleV1();
        // With nameDecorator X142. and name temp, tmpID is X142.temp.
        String tmpID = mNameDecorator + name;
        // Names coming from the gateway are sent as they are, local ones get the device prefix
        String nameID = fromGateway ? name : tmpID;
        Timber.d("name %s - value %s", nameID, value);
        mHistorySamplesV1.setItemName(nameID);
        mHistorySamplesV1.setQuality(quality);
        mHistorySamplesV1.setTime(time);
        mHistorySamplesV1.setValue(value);
        // Save the sample until Send
        mHistorySamplesToSend.add(mHistorySamplesV1);
        return 1;
    }

    void sendTimeSeries(final ISendMessageCallback iSendMessageCallback) {
        // On this path the callback gets GENERIC_ERROR with a NoClient object as the message, and
        // the queued samples are kept.
        if (!mAvailable || (mMessagingApiClient == null)) {
            iSendMessageCallback.execute(MessageStatus.GENERIC_ERROR,
                    new NoClient(), HISTORY_UPDATE_MESSAGE);
            return;
        }
        HistoryUpdateMessageV1 historyUpdateMessageV1 = new HistoryUpdateMessageV1();
        // The list is copied to an array in insertion order; an empty queue still sends a message
        // with zero samples.
        final HistorySampleV1[] values = new HistorySampleV1[mHistorySamplesToSend.size()];
        mHistorySamplesToSend.toArray(values);
        historyUpdateMessageV1.setSampleV1(values);
        // The queue is cleared right after Send returns, whatever status the callback reports, so
        // samples from a failed send are not resent.
        mMessagingApiClient.Send(historyUpdateMessageV1, iSendMessageCallback);
        // Now Reset the list of samples to send
        mHistorySamplesToSend.clear();
    }

    /**
     * Returns null when unavailable, without an orchestrator, or when jsonObject lacks Filename or
     * MimeType, since getString then throws JSONException. Otherwise returns the FutureTask from
     * UploadFile for fileName.
     */
    FutureTask<Object> createFileFileUploader(final String fileName,
                                              final JSONObject jsonObject) {
        if (!mAvailable || (mCloudConnectorOrchestrator == null)) {
            return null;
        }
        IFileUploader fileUploadClient =
                mCloudConnectorOrchestrator.getFileUploadClient(new FileFileUploadHandler(),
                        new Callable<IFileUploadStatusHandler>() {
                            @Override
                            public IFileUploadStatusHandler call() throws Exception {
                                return new TimberFileUploadStatusHandler();
                            }
                        });
        try {
            FileConfigV2 fileConfig = new FileConfigV2();
            fileConfig.setFileName(fileName);
            fileConfig.setFileDisplayName(jsonObject.getString("Filename"));
            fileConfig.setMimeType(jsonObject.getString("MimeType"));
            // The tags are the literal Tags followed by the whole JSON object as text.
            String[] classTags = {"Tags", jsonObject.toString()};
            fileConfig.setDataClassificationTags(classTags);
            return fileUploadClient.UploadFile(fileConfig);
        } catch (JSONException e) {
            Timber.e(e);
        }
        return null;
    }

    public IFileUploader createDefaultFileUploader(final JSONObject jsonObject) {
        // Returns null when unavailable or without an orchestrator.
        if (!mAvailable) {
            return null;
        }

        if (mCloudConnectorOrchestrator == null) {
            return null;
        }
        DefaultFileUploadHandler defaultFileUploadHandler = new DefaultFileUploadHandler(mLogger);

        return mCloudConnectorOrchestrator.getFileUploadClient(defaultFileUploadHandler,
                new Callable<IFileUploadStatusHandler>() {
                    @Override
                    public IFileUploadStatusHandler call() throws Exception {
                        // Reads mLogger when the factory is called, not when it was made; after
                        // release that value is null.
                        return new DefaultFileUploadStatusHandler(mLogger);
                    }
                });
    }

    /**
     * Never returns null: the outcome is in mCloudException, with Success only when the query
     * returned at least one asset and the blob attributes were fetched.
     */
    RemoteFileInfo prepareDownload(final String assetType, final String assetVersion) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
        // These defaults are what callers see on each early return below.
        remoteFileInfo.mFilename = "";
        remoteFileInfo.mFileLength = 0;
        remoteFileInfo.mAssetToDownload = null;
        if (!mAvailable) {
            remoteFileInfo.mCloudException = new CloudException(CloudErrorCode.Unavailable);
            return remoteFileInfo;
        }
        if (mCloudConnectorOrchestrator == null) {
            remoteFileInfo.mCloudException = new CloudException(CloudErrorCode.NoCloudConnectorOrchestrator);
            return remoteFileInfo;
        }
        try {
            Timber.d("assetType %s", assetType);
            Timber.d("assetVersion %s", assetVersion);
            Timber.d("FirmwareUrlSystemType %s", mSentienceConfiguration.get("firmwareurlsystemtype"));
            // Both values come from the stored configuration map; a missing key gives null.
            String firmwareUrlSystemType = mSentienceConfiguration.get("firmwareurlsystemtype");
            String firmwareUrl = mSentienceConfiguration.get("firmwareurl");
            // A new OkHttpClient and query client are made for each call.
            SentienceQueryClient sentienceQueryClient =
                    new SentienceQueryClient(new OkHttpClient(),
                            mAuthClient, firmwareUrl, firmwareUrlSystemType, null);
            AssetDetails assets[] = new AssetDetails[1];
            assets[0] = new AssetDetails(assetType, assetVersion);
            // Only the first returned asset is used; a null list and an empty list both map to
            // AssetUnavailable.
            List<AssetMetaData> assetList = sentienceQueryClient.queryForFirmwareUpdate(assets);
            if (assetList == null || assetList.size() == 0) {
                remoteFileInfo.mCloudException = new CloudException(CloudErrorCode.AssetUnavailable);
                return remoteFileInfo;
            }
            AssetMetaData assetToDownload = assetList.get(0);
            // The asset source is used as the blob URI; a malformed one raises URISyntaxException,
            // reported as URIException.
            CloudBlockBlob azureBlockBlob = new CloudBlockBlob(new URI(assetToDownload.getAssetSource()));
            // need to download attribute to later read the file length
            azureBlockBlob.downloadAttributes();
            // The filename is the last path segment left after the query is cut and getFullPath
            // trims the front.
            String filePath = getFirmwareFilePath(assetToDownload.getAssetSource());
            String filename = new File(filePath).getName();
            remoteFileInfo.mFilename = filename;
            remoteFileInfo.mFileLength = azureBlockBlob.getProperties().getLength();
            // Success is also carried as an exception object; callers read its code.
            remoteFileInfo.mCloudException = new CloudException(CloudErrorCode.Success);
            remoteFileInfo.mAssetToDownload = assetToDownload;
            return remoteFileInfo;
        } catch (URISyntaxException e) {
            Timber.e(e);
            remoteFileInfo.mCloudException = new CloudException(e.getMessage(), CloudErrorCode.URIException);
            return remoteFileInfo;
        } catch (StorageException e) {
            Timber.e(e);
            remoteFileInfo.mCloudException = new CloudException(e.getMessage(), CloudErrorCode.StorageException);
            return remoteFileInfo;
        } catch (Exception e) {
            Timber.e(e);
            remoteFileInfo.mCloudException = new CloudException(e.getMessage(), CloudErrorCode.AssetQueryFailure);
            return remoteFileInfo;
        }

    }

    /**
     * Cuts the URL at its last '?', which drops the query string. A URL with no '?' is taken
     * whole.
     */
    private String getFirmwareFilePath(final String assetSource) {
        int queryIndex = assetSource.lastIndexOf('?');
        String startFileName = queryIndex >= 0 ? assetSource.substring(0, queryIndex) : assetSource;
        String fileName = getFullPath(startFileName);
        Timber.d("fullPath %s", fileName);
        return fileName;
    }

    private String getFullPath(String tmpfolderStructureForFirmware) {
        int i = 0;
        for (int j = 0; j < 4; ++j) {
            i = tmpfolderStructureForFirmware.indexOf('/', i + 1);
        }
        return tmpfolderStructureForFirmware.substring(i);
    }

    /**
     * Gives the error path the same type as a real download: a FutureTask run once on its own
     * single-thread executor, whose get returns a CloudException carrying cloudErrorCode. shutdown
     * lets the queued task finish and then ends the thread.
     */
    private FutureTask<CloudException> makeCloudErrorTask(CloudErrorCode cloudErrorCode) {
        CloudException cloudException = new CloudException(cloudErrorCode);
        CloudErrorResult result = new CloudErrorResult(cloudException);
        FutureTask<CloudException> cloudErrorTask = new FutureTask<CloudException>(result);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(cloudErrorTask);
        executor.shutdown();
        return cloudErrorTask;
    }

    /**
     * Unavailability and a missing orchestrator yield error tasks, not null; null comes back only
     * when building the downloader, storage or task throws. fileLength is the expected size the
     * event handler compares against the reported length.
     */
    FutureTask<CloudException> createFileDownloader(
            final String folderPath,
            final String fileName,
            final long fileLength,
            final AssetMetaData assetToDownload) {
        if (!mAvailable) {
            return makeCloudErrorTask(CloudErrorCode.Unavailable);
        }
        if (mCloudConnectorOrchestrator == null) {
            return makeCloudErrorTask(CloudErrorCode.NoCloudConnectorOrchestrator);
        }
        FileDownloader fileDownloader;
        try {
            fileDownloader = new FileDownloader(fileName);
            ExternalStorage externalStorage = new ExternalStorage();
            Timber.d("basePath %s", folderPath);
            // Downloaded files go under folderPath.
            externalStorage.setRootPath(folderPath);
            FileDownloadTask fileDownloadTask = new FileDownloadTask(
                    this, fileDownloader, assetToDownload, fileLength, externalStorage);
            // Each download gets its own executor, shut down at once so its thread ends after the
            // task; the caller waits on the returned FutureTask.
            FutureTask<CloudException> downloadTask = new FutureTask<CloudException>(fileDownloadTask);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(downloadTask);
            executor.shutdown();
            return downloadTask;
        } catch (FileNotFoundException e) {
            Timber.e(e);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Logs each send outcome through the outer instance's mLogger, and does nothing once release
     * has cleared it.
     */
    class SendMessageCallback implements ISendMessageCallback {

        @Override
        public void execute(MessageStatus status, Object message, String messageType) {
            if (mLogger != null) {
                if (status == MessageStatus.SUCCESS) {
                    mLogger.LogInfo("Message of type " + messageType + " sent successfully.");
                } else {
                    mLogger.LogError("IotHub responded with the status " + status + " for message " + messageType);
                }
            }
        }
    }

    /**
     * Setup order matters: build() fills the configuration and the registration filename before
     * build(int, Map), which assigns systemId before makeSystemAuthClient reads it and may read
     * the registration file to set ownerShipCode. The three-argument constructor selects
     * SENTIENCE_BACKWARDS_CLOUD_ID with no map.
     */
    static class Builder implements ICloudIds {
        private final Context context;
        private final ExtendedActionHandler extendedActionHandler;
        private final ICcLogger logger;
        private String systemId;
        private String ownerShipCode;
        private String secureRegistrationFilename;

        /**
         * cloudId picks both where build() gets the configuration and which authentication client
         * is made.
         */
        private int cloudId;

        /* Gets it from resources in build() if default constructor is used */
        private Map<String, String> cloudConfiguration;

        Builder(
                final Context contextAsParam,
                final ExtendedActionHandler extendedActionHandlerAsParam,
                final ICcLogger loggerAsParam) {
            context = contextAsParam;
            extendedActionHandler = extendedActionHandlerAsParam;
            logger = loggerAsParam;
            cloudId = SENTIENCE_BACKWARDS_CLOUD_ID;
        }

        Builder(
                final Context contextAsParam,
                final ExtendedActionHandler extendedActionHandlerAsParam,
                final ICcLogger loggerAsParam,
                final int cloudIdAsParam,
                final Map<String, String> cloudConfigurationAsParam) {
            this(contextAsParam, extendedActionHandlerAsParam, loggerAsParam);
            cloudId = cloudIdAsParam;
            cloudConfiguration = cloudConfigurationAsParam;
        }

        HONSentienceCloud build() {
            // For these two ids any map given to the constructor is replaced by one built from
            // resources.
            if (cloudId == UNKNOWN_CLOUD_ID || cloudId == SENTIENCE_BACKWARDS_CLOUD_ID) {
                cloudConfiguration = buildSentienceConfiguration(context);
            }
            // Must be set before build(int, Map), because readDataFromLocalLocation opens this
            // filename; calling build(int, Map) directly leaves it null.
            secureRegistrationFilename = context.getResources().getString(R.string.reg_file_name);
            return build(cloudId, cloudConfiguration);
        }

        /**
         * Each failed step returns a bare HONSentienceCloud rather than null, so callers test
         * isInitialized. Only a failed messaging client stops the orchestrator once it has
         * started.
         */
        @SuppressWarnings("IfCanBeSwitch")
        HONSentienceCloud build(
                final int cloudId,
                final Map<String, String> cloudEndPoint) {
            // The application context must be SSClientApp; this heartbeat setting feeds the
            // ConnectionConfiguration used for the messaging client.
            int heartBeatFrequencyS = ((SSClientApp) context.getApplicationContext())
                    .getApplicationComponent()
                    .provideOpIntelAppSettings()
                    .getHeartBeat();
            final ConnectionConfiguration connectionConfiguration =
                    new ConnectionConfiguration(heartBeatFrequencyS);
            final CloudKeysUtils cloudKeysUtils = new CloudKeysUtils(context);
            // Key files are copied from the secure location only when they differ from the app
            // folder copies, and a failed copy aborts the build.
            final boolean useplatformfiles = cloudKeysUtils.secureFilesInSecureFolderAndAppFolderMatch();
            if (!useplatformfiles && !cloudKeysUtils.copyFilesFromSecureLocation()) {
                Timber.e("copyFilesFromSecureLocation failed");
                return new HONSentienceCloud();
            }
            // System ID: <model>_<serial>, Sinaps system ID: <model><serial>, name prefix: <model><serial>.
            final String deviceSerialNumber = OSAbstractors.getSerialNumber();
            // The trailing dot separates this prefix from sample names in addTimeSeries.
            String nameDecorator =  Build.MODEL + deviceSerialNumber + ".";
            systemId = Build.MODEL + "_" + deviceSerialNumber;

            // Becomes mSinapsSystemId, and the systemId shape is fixed by the line above.
            final String modelNumberAndName = Build.MODEL + deviceSerialNumber;
            final SinapsInstanceSelector.SinapsInstance sinapsInstance =
                    SinapsInstanceSelector.selectInstance();

            // Instances not listed skip the registration file, leaving readDataSuccess true and
            // ownerShipCode null.
            boolean readDataSuccess = true;
            switch (sinapsInstance) {
                case QA:
                case DEV:
                case EVT:
                case PILOT:
                    readDataSuccess = readDataFromLocalLocation(context);
                    break;
            }
            if (!readDataSuccess) {
                Timber.e("readDataFromLocalLocation failed");
                return new HONSentienceCloud();
            }

            Timber.d("systemId is %s", systemId);

            IKeyStore mKeyStore;
            ISystemAuthClient mAuthClient;
            // A key InMemoryKeyStore cannot parse, or an unsupported algorithm, aborts the build.
            byte cloudPrivateKey[] = cloudKeysUtils.getPrivateKeyFromSecureLocation();
            try {
                mKeyStore = new InMemoryKeyStore(cloudPrivateKey, logger);
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
                Timber.e(e);
                return new HONSentienceCloud();
            }

            // Needs systemId, assigned above, and the configuration map passed in.
            mAuthClient = makeSystemAuthClient(cloudId, mKeyStore, logger, cloudEndPoint);

            ServicePluginManager mServicePluginManager = new ServicePluginManager();
            CommandAccessor mCommandAccessor = new CommandAccessor(context);
            CommandProcessor mCommandProcessor =
                    new CommandProcessor(mCommandAccessor, logger);
            // The command processor is registered before the orchestrator is built from this
            // manager; release later deactivates and unregisters it.
            mServicePluginManager.registerServicePlugin(mCommandProcessor);

            CloudConnectorOrchestrator mCloudConnectorOrchestrator =
                    new CloudConnectorOrchestrator(mAuthClient, logger, mServicePluginManager);
            Timber.d("Before start orchestrator");
            // A failed start returns without calling Stop.
            if (!mCloudConnectorOrchestrator.Start()) {
                Timber.e("Start CloudConnectorOrchestrator failed");
                return new HONSentienceCloud();
            }
            // Create Messaging Client
            Timber.d("Before getMessagingClient");
            IServiceCoreMessaging mMessagingApiClient;
            try {
                // A thrown exception is handled like a null result.
                mMessagingApiClient =
                        mCloudConnectorOrchestrator.getMessagingClient(
                                extendedActionHandler, connectionConfiguration);
            } catch (Exception e) {
                Timber.e(e);
                mMessagingApiClient = null;
            }
            if (mMessagingApiClient == null) {
                Timber.e("getMessagingClient() failed");
                // Stops the orchestrator started above before giving up.
                mCloudConnectorOrchestrator.Stop(true);
                return new HONSentienceCloud();
            }

            // Stores a copy of cloudEndPoint, which prepareDownload later reads for the firmware
            // keys.
            HONSentienceCloud cloud = new HONSentienceCloud(context, cloudEndPoint);
            cloud.setSentienceStrings(systemId, modelNumberAndName,
                    ownerShipCode, nameDecorator, secureRegistrationFilename);
            cloud.setSentienceParameters(
                    extendedActionHandler, logger, mKeyStore, mAuthClient, mCommandAccessor,
                    mCommandProcessor, mServicePluginManager, mCloudConnectorOrchestrator, mMessagingApiClient);

            // All set! Now we consider the Cloud connection being OK!
            cloud.setInitialized();

            return cloud;
        }


        /**
         * firmwareurlsystemtype is shared by every instance; systemtype, authenticationweburl,
         * registrationweburl and firmwareurl come from one string set per branch. QA, DEV and EVT
         * share the QA set, PILOT has its own, and the default branch covers every other instance.
         * prepareDownload and makeSystemAuthClient read these keys.
         */
        private Map<String, String> buildSentienceConfiguration(
                final Context context) {
            final Map<String, String> sentienceConfiguration = new HashMap<>();
            /* Since these don't change, they will be treated as constants at this time */
            sentienceConfiguration.put("firmwareurlsystemtype",
                    context.getResources().getString(R.string.sentience_firmware_url_systemtype));
            final SinapsInstanceSelector.SinapsInstance sinapsInstance =
                    SinapsInstanceSelector.selectInstance();
            /* This will be system type defined by developer */
            switch (sinapsInstance) {
                default:
                    sentienceConfiguration.put("systemtype",
                            context.getResources().getString(R.string.sentience_prod_systemtype));
                    sentienceConfiguration.put("authenticationweburl",
                            context.getResources().getString(R.string.sentience_prod_authenticationweburl));
                    sentienceConfiguration.put("registrationweburl",
                            context.getResources().getString(R.string.sentience_prod_registrationweburl));
                    sentienceConfiguration.put("firmwareurl",
                            context.getResources().getString(R.string.sentience_prod_firmwareurl));
                    break;
                case QA:
                case DEV:
                case EVT:
                    sentienceConfiguration.put("systemtype",
                            context.getResources().getString(R.string.sentience_qa_systemtype));
                    sentienceConfiguration.put("authenticationweburl",
                            context.getResources().getString(R.string.sentience_qa_authenticationweburl));
                    sentienceConfiguration.put("registrationweburl",
                            context.getResources().getString(R.string.sentience_qa_registrationweburl));
                    sentienceConfiguration.put("firmwareurl",
                            context.getResources().getString(R.string.sentience_qa_firmwareurl));
                    break;
                case PILOT:
                    sentienceConfiguration.put("systemtype",
                            context.getResources().getString(R.string.sentience_pilot_systemtype));
                    sentienceConfiguration.put("authenticationweburl",
                            context.getResources().getString(R.string.sentience_pilot_authenticationweburl));
                    sentienceConfiguration.put("registrationweburl",
                            context.getResources().getString(R.string.sentience_pilot_registrationweburl));
                    sentienceConfiguration.put("firmwareurl",
                            context.getResources().getString(R.string.sentience_pilot_firmwareurl));
                    break;
            }
            return sentienceConfiguration;
        }

        /**
         * Returns false only when the file is missing or empty, or an IOException occurs. Only the first
         * line is read, and its third comma-separated field becomes ownerShipCode. A line with
         * fewer than three fields leaves the code unchanged and still returns true.
         */
        private boolean readDataFromLocalLocation(final Context context) {
            // The file sits in the app's files directory under secureRegistrationFilename.
            final File file = new File(context.getFilesDir(), secureRegistrationFilename);
            boolean fileExists = true;
            if (!file.exists()) {
                fileExists = false;
            }
            if (!fileExists) {
                return false;
            }
            // This must not leave any resource open!
            try (InputStream is = new FileInputStream(file)) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    // On an empty file readLine returns null, so there is no line to split.
                    String line = reader.readLine();
                    if (line == null) return false;
                    // For a,b,c,d data[2] is c. split drops trailing empty strings, so a,b, gives
                    // only two fields and ownerShipCode is left as it was.
                    String[] data = line.split(",");
                    if (data.length >= 3) {
                        ownerShipCode = data[2];
                    }
                }
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
            return true;
        }

        /**
         * IOTHUB and MQTT ids get a client built from systemId and the whole configuration. Every
         * other id, including the backwards and unknown ids, gets a challenge client that uses
         * keyStore and takes systemtype and the two web URLs from the map.
         */
        private ISystemAuthClient makeSystemAuthClient(
                final int cloudId,
                final IKeyStore keyStore,
                final ICcLogger logger,
                final Map<String, String> cloudConfiguration) {
            Timber.d("makeSystemAuthClient %d", cloudId);
            ISystemAuthClient systemAuthClient;
            if (cloudId == IOTHUB_CLOUD_ID || cloudId == MQTT_CLOUD_ID) {
                systemAuthClient = new SinapsAuthenticationClient(
                        systemId,
                        cloudId,
                        logger,
                        cloudConfiguration);
            } else {
                AuthenticationDetails authenticationDetails = new AuthenticationDetails();
                authenticationDetails.setCloudId(cloudId);
                authenticationDetails.setSystemId(systemId);
                authenticationDetails.setSystemType(cloudConfiguration.get("systemtype"));
                authenticationDetails.setRegistrationWebUrl(cloudConfiguration.get("registrationweburl"));
                authenticationDetails.setAuthenticationWebUrl(cloudConfiguration.get("authenticationweburl"));
                RpkChallengeClient rpkChallengeClient = new RpkChallengeClient(
                        keyStore, logger);
                systemAuthClient = new RpkAuthenticationClient(authenticationDetails,
                        rpkChallengeClient, logger);
            }
            return systemAuthClient;
        }
    }

    /**
     * Placeholder message object handed to the send callback when no client exists.
     */
    class NoClient {
    }

    /**
     * A Callable that returns the CloudException it was given, so a FutureTask can carry a fixed
     * result.
     */
    class CloudErrorResult implements Callable<CloudException> {
        CloudException mResult;

        CloudErrorResult(CloudException result) {
            mResult = result;
        }

        @Override
        public CloudException call() {
            return mResult;
        }
    }

}
