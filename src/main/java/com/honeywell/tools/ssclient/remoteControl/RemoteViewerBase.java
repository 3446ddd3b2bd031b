package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Base of the remote viewer transports. The viewer sends comma separated commands, each an
 * RCHeader packet type and its values split by ':' ("3:13" key, "6:text" key board string,
 * "2:1:100:200" mouse state and x, y, "4:3" command); a message that is a JSON object is a
 * data-channel file request, answered with JSON objects sent through sendData.
 */
abstract class RemoteViewerBase implements DataChannelOperationCallBack, IWebRTCConstants {
    protected MessageCallback mMessageCallback;
    private DataChannelOperation mFileOperation;

    RemoteViewerBase(MessageCallback messageCallback) {
        mMessageCallback = messageCallback;
    }

    public abstract boolean initialize(String clientId, String ipNumber, String userName, String password);

    public abstract boolean connect(String uri, String authToken);

    public abstract void sendData(byte[] message);

    protected abstract void close();

    protected void processCommands(String[] commands) {
        if (commands.length > 0 && commands[0].startsWith("{")) {
            processFileCommand(TextUtils.join(",", commands));
            return;
        }
        for (String command : commands) {
            KeyPadCommands keyPadCommand = new KeyPadCommands(command.trim());
            String[] values = keyPadCommand.getCommand().split(":");
            try {
                switch (Byte.parseByte(values[0])) {
                    case RCHeader.KEYBOARD_INPUT:
                        RemoteAssistDeviceInput.HandleKeyBoardEvent(Integer.parseInt(values[1]));
                        break;
                    case RCHeader.KEYBOARD_STRING_INPUT:
                        RemoteAssistDeviceInput.HandleKeyBoardString(keyPadCommand.getCommand().substring(values[0].length() + 1));
                        break;
                    case RCHeader.MOUSE_COORDS:
                        RemoteAssistDeviceInput.HandleMouseEvent(Byte.parseByte(values[1]),
                                Short.parseShort(values[2]), Short.parseShort(values[3]));
                        break;
                    case RCHeader.COMMAND_TYPE:
                        RemoteAssistDeviceInput.HandleCommand(Short.parseShort(values[1]));
                        break;
                    default:
                        Timber.e("RemoteViewer: unknown command %s", command);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                Timber.e("RemoteViewer: bad command %s", command);
            }
        }
    }

    private void processFileCommand(String message) {
        DataChannelCommandAsJson fileCommand = new Gson().fromJson(message, DataChannelCommandAsJson.class);
        if (fileCommand == null || !fileCommand.isValid()) {
            Timber.e("RemoteViewer: invalid file command");
            return;
        }
        if (mFileOperation == null) {
            mFileOperation = new DataChannelFileOperation(this, Utils.getContext(), false);
        }
        try {
            mFileOperation.process(fileCommand);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Sends a remote view event to the cloud with the category "Remote".
     */
    protected void sendEvent(Context context, String value, String deviceId, String message) {
        SentienceDeviceEvent.Builder builder = new SentienceDeviceEvent.Builder();
        builder.addKeyValuePair("eventname", "REMOTE_VIEW_EVENT");
        builder.addKeyValuePair("value", value);
        builder.addKeyValuePair("deviceuniqueid", deviceId);
        builder.addKeyValuePair("message", message);
        builder.addKeyValuePair("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        builder.addKeyValuePair("category", "Remote");
        builder.build(context);
    }

    @Override
    public void sendStatus(String clientFileCallbackName, int errorCode) {
        sendReply(reply(clientFileCallbackName, errorCode));
    }

    @Override
    public void sendFileStructureDataUpdate(String path, boolean isProvisionMode, int errorCode,
                                            String fileClientCallbackName) {
        JSONObject reply = reply(fileClientCallbackName, errorCode);
        try {
            reply.put(FILE_PATH, path);
            reply.put("provisioningMode", isProvisionMode);
            File folder = new File(TextUtils.isEmpty(path) ? DIR_STORAGE : path);
            reply.put(FILE_DATA, FileExplorerHelpers.getFileStructureData(folder, isProvisionMode, Utils.getContext()));
        } catch (JSONException e) {
            Timber.e(e);
        }
        sendReply(reply);
    }

    /**
     * Zips the files and sends the archive in CHUNK_SIZE pieces, Base64 encoded.
     */
    @Override
    public void sendRawFileData(String path, List<String> fileNames, boolean isProvisionMode) {
        File zip = FileExplorerHelpers.zipFile(path, fileNames);
        if (zip == null) {
            sendStatus(FILE_DOWNLOAD, FileExplorerErrorCodeConstants.DOWNLOAD_OPERATION_FAILED.getValue());
            return;
        }
        byte[] bytes = FileHelpers.loadFileAsBytes(zip.getAbsolutePath());
        zip.delete();
        int offset = 0;
        do {
            int length = Math.min(CHUNK_SIZE, bytes.length - offset);
            JSONObject reply = reply(FILE_DOWNLOAD, FileExplorerErrorCodeConstants.SUCCESS.getValue());
            try {
                reply.put(FILE_NAME, zip.getName());
                reply.put(FILE_SIZE, bytes.length);
                reply.put(FILE_DATA, Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP));
            } catch (JSONException e) {
                Timber.e(e);
            }
            sendReply(reply);
            offset += length;
        } while (offset < bytes.length);
    }

    @Override
    public void deleteFile(String path, List<String> fileNames, boolean isProvisionMode) {
        int errorCode = FileExplorerErrorCodeConstants.SUCCESS.getValue();
        for (String name : fileNames) {
            File file = new File(path, name);
            try {
                if (file.isDirectory()) {
                    FileHelpers.deleteDirectory(file);
                } else if (!file.delete()) {
                    errorCode = FileExplorerErrorCodeConstants.DELETE_OPERATION_FAILED.getValue();
                }
            } catch (IOException e) {
                errorCode = FileExplorerErrorCodeConstants.DELETE_OPERATION_FAILED.getValue();
            }
        }
        sendFileStructureDataUpdate(path, isProvisionMode, errorCode, FILE_DELETE);
    }

    private static JSONObject reply(String fileCommand, int errorCode) {
        JSONObject reply = new JSONObject();
        try {
            reply.put(FILE_COMMAND, fileCommand);
            reply.put("status", errorCode);
        } catch (JSONException e) {
            Timber.e(e);
        }
        return reply;
    }

    private void sendReply(JSONObject reply) {
        sendData(reply.toString().getBytes());
    }
}
