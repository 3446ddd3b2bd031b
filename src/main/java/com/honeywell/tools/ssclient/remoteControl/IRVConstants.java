/*
 * Shared string constants for the remote control code: keys for request and connection data, the
 * names of the connection mediums SocketCluster, WebRtc and StagingHub, and intent actions to
 * start and stop recording. Each value must match the other side of the exchange character for
 * character.
 */
package com.honeywell.tools.ssclient.remoteControl;

public interface IRVConstants {

    /**
     * Key for transferring URL information
     */
    String URL = "remote-url";

    /**
     * Key of the device unique ID
     */
    String DEVICE_UNIQUE_ID = "deviceuniqueid";

    String SCHEDULED_VERSION = "scheduledVersion";
    /**
     * Key for transferring the request id
     */
    String REQUEST_ID = "requestId";
    String REMOTE_CONNECTION_MEDIUM = "remoteconnectionmedium";
    String URIS = "uris";
    String USER_NAME = "userName";
    String SEC_KEY = "secretKey";
    String IP_ADDR = "IpAddr";
    String PORT = "Port";

    String REMOTE_CONNECTION_SOCKETCLUSTER = "SocketCluster";
    String REMOTE_CONNECTION_WEBRTC = "WebRtc";

    String REMOTE_CONNECTION_STAGING_HUB = "StagingHub";

    String START_RECORD =
            "com.honeywell.intent.action.START_RECORD";

    String STOP_RECORD =
            "com.honeywell.intent.action.STOP_RECORD";

    String RESULT_CODE = "resultCode";

    String RESULT_INTENT = "resultIntent";

}
