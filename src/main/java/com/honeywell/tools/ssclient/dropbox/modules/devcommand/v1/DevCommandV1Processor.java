/*
 * Carries out a device command received as version-1 JSON: process copies the request id,
 * scheduled version, command name, parameters and auth token into fields and, for InProgress or
 * RetryInProgress status, runs processInProgress. That method first calls prepare; on failure it
 * marks the command Retry and schedules a retry worker, otherwise it switches on the command name
 * to reset, reboot, sanitize, collect telemetry, start or stop remote view, or upload a
 * configuration file. getFileRequestParams, startRCActivity and makeProvisionerResetCommand serve
 * single branches. Every branch of that switch reaches deleteCommand, directly or through
 * startRCActivity's finally block; only a failed prepare skips it.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devcommand.v1;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.MessageHandler;
import com.honeywell.tools.ssclient.SetupMode;
import com.honeywell.tools.ssclient.dropbox.interfaces.ISubsystemNames;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.DevCommandNames;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.AssetSync;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileChecker;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileCourier;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.workers.PeriodicCollectionWorker;
import com.honeywell.tools.ssclient.remoteControl.IRVConstants;
import com.honeywell.tools.ssclient.remoteControl.RCActivity;
import com.honeywell.tools.ssclient.remoteControl.ScreenshotService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DevCommandV1Processor extends CommandAsJsonV1Processor implements IRVConstants {

    /**
     * Passed as the argument to both ScreenshotService.shutdown calls, in the RVSTOP and REBOOT
     * branches.
     */
    private static final boolean DBG_RV_SHUTDOWN = false;
    /**
     * Action of the broadcast sent for SANITIZE; the intent carries no extras and names no target
     * component.
     */
    private static final String RULESENGINE_SANITIZE_ACTION = "com.honeywell.rulesengine.intent.action.SANITIZE";

    /**
     * Raw parameter string of the current command; getFileRequestParams parses it as a JSON array,
     * startRCActivity as a JSON object.
     */
    private String mCommandParameters;
    /**
     * Auth token of the current command; used only as the secretKey extra when remote view starts
     * over SocketCluster.
     */
    private String mAuthToken;
    /**
     * Selects the branch taken in processInProgress; overwritten by each process call.
     */
    private DevCommandNames mCommandName;

    public DevCommandV1Processor(final Context context, final Commands command, final CommandStatus commandStatus, final String path) {
        super(context, command, commandStatus, path);
    }

    @Override
    public void process(final CommandAsJson commandAsJson) {
        // The cast requires a CommandAsJsonV1 and throws ClassCastException for any other subtype.
        // All fields are set before the status switch because processInProgress and its helpers
        // read them instead of taking arguments.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mScheduleVersion = mCommandAsJsonV1.getScheduledVersion();
        mCommandName = mCommandAsJsonV1.getDevCommandArgs().getCommandName();
        mCommandParameters = mCommandAsJsonV1.getDevCommandArgs().getCommandParameters();
        mAuthToken = mCommandAsJsonV1.getDevCommandArgs().getAuthToken();
        // RetryInProgress takes the same path as InProgress, so a retried command runs from the
        // start; any other status only records the fields.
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

    private void processInProgress() {
        Timber.d("processInProgress");
        String factoryResetXml;
        // Created per call and used both for the retry request and by the ONDEMAND_TELEMETRY
        // branch.
        final OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        // When prepare fails no command action runs: the status becomes Retry, a SINAPS_RETRY
        // one-time request is scheduled 15 minutes ahead, and deleteCommand is not called.
        if (!prepare()) {
            updateCommandStatus(CommandStatus.Retry);
            workerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.SINAPS_RETRY, 15L, TimeUnit.MINUTES);
            return;
        }

        switch (mCommandName) {
            case FACTORY_RESET:
                // The success message is sent and the command deleted before provisioning and
                // setup mode are switched on and the reset XML goes to the provisioner;
                // ENTERPRISE_RESET keeps the same order and differs only in the flag passed to
                // makeProvisionerResetCommand.
                sendRemoteMessage(mContext, "REMOTE_WIPE_EVENT", "FACTORY_RESET_SUCCESS",
                        "Remote Wipe Status");
                deleteCommand();
                MessageHandler.setProvisioning(true);
                (new SetupMode()).enable(mContext);
                factoryResetXml = makeProvisionerResetCommand(true);
                ConfigurationFileCourier.sendEXMAsStringToProvisioner(mContext, factoryResetXml);
                break;
            case ENTERPRISE_RESET:
                sendRemoteMessage(mContext, "REMOTE_WIPE_EVENT", "ENTERPRISE_RESET_SUCCESS",
                        "Remote Wipe Status");
                deleteCommand();
                MessageHandler.setProvisioning(true);
                (new SetupMode()).enable(mContext);
                factoryResetXml = makeProvisionerResetCommand(false);
                ConfigurationFileCourier.sendEXMAsStringToProvisioner(mContext, factoryResetXml);
                break;
            case RVSTART:
                // Starts remote view over SocketCluster whatever the current remote-view state is;
                // startRCActivity deletes the command itself.
                startRCActivity("SocketCluster");
                break;
            case RVSTOP:
                deleteCommand();
                // Any state other than DISCONNECTED, including a connection still in progress, is
                // moved to PENDING_DISCONNECT and the screenshot service shut down; an already
                // disconnected session only has its command deleted.
                if (!mOpIntelAppSettings.getRemoteViewState().equals(OpIntelAppSettings.RemoteViewState.DISCONNECTED)) {
                    mOpIntelAppSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.PENDING_DISCONNECT);
                    ScreenshotService.shutdown(DBG_RV_SHUTDOWN);
                }
                break;
            case RVPSTART:
                // A WebRtc session starts only from DISCONNECTED; in any other state the request
                // ends by deleting the command.
                if (mOpIntelAppSettings.getRemoteViewState().equals(OpIntelAppSettings.RemoteViewState.DISCONNECTED)) {
                    startRCActivity("WebRtc");
                } else {
                    deleteCommand();
                }
                break;
            case SANITIZE:
                // The broadcast is sent and the command deleted at once, without waiting for any
                // receiver to act.
                notifyRulesEngine();
                deleteCommand();
                break;
            case REBOOT:
                Timber.d("REBOOT_REQUESTED");
                // Unlike RVSTOP, only a CONNECTED session is torn down before the reboot; every
                // other state is left as it is.
                if (mOpIntelAppSettings.getRemoteViewState().equals(OpIntelAppSettings.RemoteViewState.CONNECTED)) {
                    mOpIntelAppSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.PENDING_DISCONNECT);
                    ScreenshotService.shutdown(DBG_RV_SHUTDOWN);
                }
                // Clouds are shut down and the command deleted before the reboot call, since a
                // successful PowerManager.reboot does not return and nothing after it would run.
                CloudAvailableBus.get().shutdownClouds();
                deleteCommand();
                PowerManager pManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // If getSystemService returns null no reboot happens, yet the command has already
                // been deleted.
                if (pManager != null) {
                    Timber.d("Reboot requested by Sinaps");
                    pManager.reboot("Reboot requested by Sinaps");
                }
                break;
            case ONDEMAND_TELEMETRY:
                // Enqueues an immediate collection run and a NEW_CONNECTION_EVENT one-time
                // request, then deletes the command without waiting for either.
                PeriodicCollectionWorker.enqueueNow(mContext);
                workerFactory.makeOneTimeWorkRequestWithKeep(mContext, OpIntelWorkerTypes.NEW_CONNECTION_EVENT);
                deleteCommand();
                break;
            case REQUEST_FILE:
                Timber.d("REQUEST_FILE");
                // An empty list means the parameters failed validation; otherwise the list holds
                // exactly two entries, the file type at index 0 and the subsystem at index 1.
                List<String> params = getFileRequestParams();
                if (params.size() == 0) {
                    Timber.d("REQUEST_FILE: cannot get params");
                    deleteCommand();
                } else {
                    String subsystem = params.get(1);
                    boolean subsystemValid = false;
                    // The subsystem must equal one of the known names exactly, case included; an
                    // unknown name ends the request with the command deleted.
                    for (String subsys : ISubsystemNames.SUBSYSTEM_NAMES) {
                        if (subsystem.equals(subsys)) {
                            subsystemValid = true;
                            break;
                        }
                    }

                    if(!subsystemValid) {
                        Timber.d("REQUEST_FILE: cannot found a known subsystem name");
                        deleteCommand();
                        break;
                    }

                    // Only XML files directly in this directory are candidates; listFiles does not
                    // descend into subdirectories and returns null when the directory is missing
                    // or cannot be read.
                    File searchPath = new File("/sdcard/honeywell/persist");
                    File[] listOfPotentialFiles = null;
                    try {
                        listOfPotentialFiles = searchPath.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // Lower-casing with Locale.ENGLISH makes the match
                                // case-insensitive without locale-specific case rules, so both
                                // a.XML and b.xml pass.
                                return filename.toLowerCase(Locale.ENGLISH).endsWith(".xml");
                            }
                        });
                    } catch (SecurityException e) {
                        // A SecurityException while listing ends the request like the other
                        // failures: log, delete the command, leave the switch.
                        Timber.e(e);
                        deleteCommand();
                        break;
                    }

                    // A null or empty listing is not treated as an error; the request still
                    // finishes below with nothing uploaded.
                    if (listOfPotentialFiles == null || listOfPotentialFiles.length == 0) {
                        Timber.d("REQUEST_FILE: There are no potential files to be pull");
                    } else {
                        Timber.d("REQUEST_FILE: Potential files to be pull will be validated");
                        // Only the first valid configuration file is uploaded
                        for (File potentialFile : listOfPotentialFiles) {
                            // Candidates are checked in the order listFiles returns them, which
                            // Java does not specify, so with several valid files the one uploaded
                            // can vary.
                            if (ConfigurationFileChecker.isValidConfigurationFile(potentialFile, subsystem).isTrue()) {
                                // The valid file is copied into an assetsync directory under the
                                // app's private files dir, created on first use, and the copy
                                // rather than the original is queued for upload under this
                                // command's request id.
                                File targetFileDir = new File(mContext.getFilesDir(), "assetsync");
                                if (!targetFileDir.exists()) {
                                    //noinspection ResultOfMethodCallIgnored
                                    targetFileDir.mkdirs();
                                }

                                File targetFile = new File(targetFileDir, potentialFile.getName());
                                try {
                                    FileHelpers.copyFileOrThrow(potentialFile, targetFile);
                                    Timber.d("REQUEST_FILE: File will upload");
                                    AssetSync.queueFileUploadCommand(targetFile, "com.honeywell.tools.ssclient", targetFile.getName(), this.mRequestId);
                                    break;
                                } catch (IOException e) {
                                    Timber.e(e);
                                    // A failed copy also ends the loop, so later candidate files
                                    // are not tried.
                                    break;
                                }
                            }
                        }
                    }

                    Timber.d("REQUEST_FILE: process finished");
                    // Reached whether or not a file was uploaded, so every REQUEST_FILE path past
                    // the parameter check deletes the command here.
                    deleteCommand();
                }
                break;
            default:
                // Reached for names without a branch above; the name is sent as the event with
                // status Unrecognized and an empty description.
                sendRemoteMessage(mContext, mCommandName.name(), "Unrecognized", "");
                deleteCommand();
                break;
        }
    }

    /**
     * Parses mCommandParameters as a two-element JSON array of objects and returns [fileType,
     * subsystem], or an empty list on any mismatch. For example
     * [{"FILETYPE":"text/xml-hon-device-config"},{"subsystem":"X"}] yields the two strings, while
     * a three-element array, another FILETYPE or an empty subsystem yields an empty list.
     */
    private List<String> getFileRequestParams() {
        List<String> ret;
        try {
            JSONArray array = new JSONArray(mCommandParameters);
            if (array.length() != 2) {
                return new ArrayList<>();
            }

            JSONObject fileTypeObj = array.getJSONObject(0);
            // A present FILETYPE must equal the config MIME type; a missing key passes this test
            // but makes getString below throw, which the catch turns into an empty list.
            if (!fileTypeObj.isNull("FILETYPE") && !fileTypeObj.getString("FILETYPE").equals("text/xml-hon-device-config")) {
                return new ArrayList<>();
            }

            JSONObject subsystem = array.getJSONObject(1);

            // Same pattern for subsystem: an empty string is rejected here, and a missing key
            // fails at getString below.
            if (!subsystem.isNull("subsystem") && TextUtils.isEmpty(subsystem.getString("subsystem"))) {
                return new ArrayList<>();
            }

            ret = new ArrayList<>(2);
            ret.add(fileTypeObj.getString("FILETYPE"));
            ret.add(subsystem.getString("subsystem"));
        } catch (JSONException e) {
            // Malformed JSON, a non-object element and a missing key all end here as an empty
            // list, which the caller treats as bad parameters.
            Timber.e(e);
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Builds a Provisioner ConfigDoc whose CommandTask section holds two Action keys,
     * ClearAllTasks first and then the reset; true gives FactoryReset, false EnterpriseReset. Both
     * inserted values are fixed literals, so the string needs no XML escaping.
     */
    private String makeProvisionerResetCommand(boolean isFactoryReset) {
        String resetCommand = isFactoryReset ? "FactoryReset" : "EnterpriseReset";
        String xmlStr = "";
        xmlStr += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlStr += "<ConfigDoc name=\"Provisioner\">";
        xmlStr += "<Section name=\"CommandTask\">";
        xmlStr += "<Key name=\"Action\">ClearAllTasks</Key>";
        xmlStr += "<Key name=\"Action\">" + resetCommand + "</Key>";
        xmlStr += "</Section>";
        xmlStr += "</ConfigDoc>";
        return xmlStr;
    }

    private void notifyRulesEngine() {
        Intent sendRulesEnginesBroadcast = new Intent(RULESENGINE_SANITIZE_ACTION);
        mContext.sendBroadcast(sendRulesEnginesBroadcast);
    }

    /**
     * Validates the remote-view parameters for the given medium, answers failures with a FAILED
     * response, and otherwise launches RCActivity with the connection details as extras. WebRtc
     * needs SocketServer, uris, userName and secretKey; SocketCluster needs only SocketServer. The
     * finally block deletes the command on every path, including each early return and a JSON
     * error.
     */
    private void startRCActivity(String remoteConnMedium) {
        // Values a medium does not supply stay empty; a medium string matching neither case leaves
        // all four empty and still reaches the launch.
        String webServer = "";
        String webURIs = "";
        String webUserName = "";
        String webSecretKey = "";
        try {
            JSONObject cmdParamsObj = new JSONObject(mCommandParameters);
            // Presence is checked first so a missing key gets the specific NOT_FOUND response
            // instead of a JSONException from get.
            boolean socketServerUriExists = cmdParamsObj.has("SocketServer");
            boolean turnServerUrisExists = cmdParamsObj.has("uris");
            boolean turnServerUserNameExists = cmdParamsObj.has("userName");
            boolean turnServerSecreateKeyExists = cmdParamsObj.has("secretKey");
            switch (remoteConnMedium){
                case "WebRtc":
                    if (!socketServerUriExists || !turnServerUrisExists ||
                            !turnServerUserNameExists || !turnServerSecreateKeyExists) {
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.WEBRTC_DATA_NOT_FOUND.getDescription(mContext), mRequestId, mScheduleVersion);
                        return;
                    }
                    // get returns the stored value unchanged, so these casts expect every value to
                    // arrive as a JSON string.
                    webServer = (String) cmdParamsObj.get("SocketServer");
                    webURIs = (String) cmdParamsObj.get("uris");
                    webUserName = (String) cmdParamsObj.get("userName");
                    webSecretKey = (String) cmdParamsObj.get("secretKey");
                    boolean fBadUrl = false;
                    // uris is a comma-separated list; split drops trailing empty strings, so a
                    // value such as ",," gives length 0 and counts as bad, like an empty value.
                    if (TextUtils.isEmpty(webURIs)) {
                        fBadUrl = true;
                    } else if (webURIs.split(",").length == 0) {
                        fBadUrl = true;
                    }
                    // The server address is parsed only once uris passed, and an empty
                    // SocketServer still parses as a URI, so the emptiness test below is still
                    // needed.
                    if (!fBadUrl) {
                        try {
                            // Only checks that the socket server address parses
                            new URI(webServer);
                        } catch (URISyntaxException e) {
                            fBadUrl = true;
                        }
                    }
                    // Present but empty values and a bad uris or server value all share the single
                    // DATA_IS_EMPTY response.
                    if (TextUtils.isEmpty(webServer) || fBadUrl ||
                            TextUtils.isEmpty(webUserName) || TextUtils.isEmpty(webSecretKey)) {
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.WEBRTC_DATA_IS_EMPTY.getDescription(mContext), mRequestId, mScheduleVersion);
                        return;
                    }
                    break;
                case "SocketCluster":
                    if (!socketServerUriExists) {
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.SOCKETCLUSTER_DATA_NOT_FOUND.getDescription(mContext), mRequestId, mScheduleVersion);
                        return;
                    }
                    // For SocketCluster userName and uris are never read, even if present in the
                    // parameters.
                    webServer = (String) cmdParamsObj.get("SocketServer");
                    if (TextUtils.isEmpty(webServer)) {
                        sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, SinapsCommandResponsesDescs.SOCKETCLUSTER_DATA_IS_EMPTY.getDescription(mContext), mRequestId, mScheduleVersion);
                        return;
                    }
                    webSecretKey = mAuthToken;
                    break;
            }
        } catch (JSONException e) {
            // The exception's own message becomes the response description, for example when
            // mCommandParameters is not a JSON object.
            Timber.e(e);
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED, e.getMessage(), mRequestId, mScheduleVersion);
            return;
        } finally {
            deleteCommand();
        }

        // Only a WebRtc launch marks the session CONNECT_IN_PROGRESS; a SocketCluster launch
        // leaves the stored remote-view state unchanged.
        if ("WebRtc".equals(remoteConnMedium)) {
            mOpIntelAppSettings.putRemoteViewState(OpIntelAppSettings.RemoteViewState.CONNECT_IN_PROGRESS);
        }

        // For SocketCluster the uris and userName extras are empty strings; secretKey is the
        // command's AuthToken, which the viewer's server authenticates.
        Intent i = new Intent(mContext, RCActivity.class)
                .putExtra("resultCode", 1)
                .putExtra("resultIntent", "com.honeywell.intent.action.START_RECORD")
                .putExtra("remote-url", webServer)
                .putExtra("requestId", mRequestId)
                .putExtra("scheduledVersion", mScheduleVersion)
                .putExtra("deviceuniqueid", mDeviceId)
                .putExtra("remoteconnectionmedium", remoteConnMedium)
                .putExtra("uris", webURIs)
                .putExtra("userName", webUserName)
                .putExtra("secretKey", webSecretKey);
        // NEW_TASK is needed because Android requires it when startActivity is called from a
        // context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }
}
