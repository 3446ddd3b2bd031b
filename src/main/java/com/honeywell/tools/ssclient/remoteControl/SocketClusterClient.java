/*
 * Streams images to a remote viewer through a SocketCluster server and takes viewer commands back.
 * connect builds the socket with the TLS context from NaiveSSLContext and a reconnect strategy,
 * starts an asynchronous connect, then creates two channels named from the device id. Images go
 * out on the first channel as Base64 inside JSON, and comma-separated command strings from the
 * second channel (id plus "S") go to processCommands. The inner listener reports outcomes to the
 * shared MessageCallback, and "connected" is reported only after successful authentication.
 * sendData needs connect to have created the channels first, and close does nothing until connect
 * has created the socket.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import io.github.sac.Ack;
import io.github.sac.BasicListener;
import io.github.sac.Emitter;
import io.github.sac.ReconnectStrategy;
import io.github.sac.Socket;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * SocketCluster client wrapper class.
 */
@SuppressWarnings("FieldCanBeLocal")
class SocketClusterClient extends RemoteViewerBase {
    /**
     * Used to read string resources for the events sent on disconnect and on authentication.
     */
    private final Context mContext;
    /**
     * Device model followed by serial number; it names both channels and tags every event.
     */
    private final String mDeviceId;

    /**
     * Created anew by each connect call; close checks it for null, so close is harmless before any
     * connect.
     */
    private Socket mClusterSocket;
    /**
     * Outgoing channel whose name is exactly mDeviceId; sendData publishes images here.
     */
    private Socket.Channel mDeviceChannel;
    /**
     * Incoming channel named mDeviceId + "S"; its messages are parsed as commands.
     */
    private Socket.Channel mDeviceReceiveChannel;
    private static final boolean DBG=false;

    SocketClusterClient(Context context, MessageCallback cb) {
        super(cb);
        mContext = context;
        mDeviceId = Build.MODEL + OSAbstractors.getSerialNumber();

    }


    /**
     * This transport does not use host and credential setup, so initialize always reports failure;
     * connect takes its place.
     */
    @Override
    public boolean initialize (String clientId,String ipNumber,String userName,String password)
    {
        return false;
    }

    // Connects to the specified socketcluster server URL, returns true on success.
    @Override
    public boolean connect(String uri,String authToken)
    {
        mClusterSocket = new Socket(uri);
        WebSocketFactory factory = mClusterSocket.getFactorySettings();

        // This allows connecting to self-signed server.
        SSLContext sslContext;
        try {
            sslContext = NaiveSSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        // A null context is handled like an unavailable algorithm, so no connection is attempted.
        if (sslContext == null) return false;

        factory.setSSLContext(sslContext);

        // Up to 5 reconnect attempts with a 10000 ms delay between them.
        ReconnectStrategy rs = new ReconnectStrategy()
                .setMaxAttempts(5)
                .setDelay(10000);    // 10 sec
        mClusterSocket.setReconnection(rs);
        mClusterSocket.setAuthToken(authToken);

        mClusterSocket.setListener(new CustomBasicListener());
        mClusterSocket.connectAsync();
        // connectAsync does not wait for the connection, so this result only says whether the
        // channel objects were created. Whether the server accepted the connection arrives later
        // through CustomBasicListener.
        return createChannels();
    }

    // Send output image to remote peer
    @Override
    public void sendData(byte[] message) {
        // NO_WRAP keeps the Base64 text free of line breaks, so it sits in a single JSON string
        // value.
        String b64Data = Base64.encodeToString(message, Base64.NO_WRAP);
        String jsonObjectString = new Gson().toJson(makeNewImageData(b64Data));
        // The ack is ignored, so a failed publish is neither logged nor retried. mDeviceChannel is
        // set only by connect.
        mDeviceChannel.publish(jsonObjectString, new Ack() {
            @Override
            public void call(String channelName, Object error, Object data) {}
        });
    }

    @Override
    protected void close() {
        if (mClusterSocket != null){
            // Channels are unsubscribed only while the link is up. After that, callbacks are
            // removed and the socket is dropped either way.
            if (mClusterSocket.isconnected()) {
                mDeviceChannel.unsubscribe();
                mDeviceReceiveChannel.unsubscribe();
            }

            mClusterSocket.removeAllCallbacks();
            mClusterSocket.disconnect();
            // Reports the disconnect directly to the callback, whatever state the socket was in.
            mMessageCallback.callbackMessageRVDisConnectedReceiver();
        }
    }

    // Creates the socketcluster channels.
    private boolean createChannels(){

        mDeviceChannel = mClusterSocket.createChannel(mDeviceId);
        // With model "ABC" and serial "123", the channels are "ABC123" and "ABC123S".
        mDeviceReceiveChannel = mClusterSocket.createChannel(mDeviceId + "S");
        // Subscribing is skipped when either channel could not be created, and connect then
        // returns false.
        if (mDeviceChannel == null || mDeviceReceiveChannel == null) return false;

        mDeviceReceiveChannel.subscribe(new Ack() {
            @Override
            public void call(String channelName, Object error, Object data) {
                if (error != null){
                    Timber.e("SocketCluster: Receive channel is not subscribed sucessfully");
                }
            }
        });

        // Incoming messages are comma separated commands
        mDeviceReceiveChannel.onMessage(new Emitter.Listener() {
            @Override
            public void call(String channelName, final Object objData) {
                // Messages are expected to be strings. "a,b,c" becomes ["a","b","c"] for
                // processCommands, and a null message is ignored.
                String stCommands = (String) objData;
                if (stCommands != null) {
                    processCommands(stCommands.split(","));
                }
            }
        });
        return true;
    }

    // Socketcluster Connect callbacks
    private class CustomBasicListener implements BasicListener {

        @Override
        public void onConnected(Socket socket, Map<String, List<String>> headers) {
        }

        /**
         * Besides notifying the callback, this logs a "Remote Access Stop" event tagged with the
         * device id.
         */
        @Override
        public void onDisconnected(Socket socket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            Timber.e("SocketCluster: onDisconnected: ");
            mMessageCallback.callbackMessageRVDisConnectedReceiver();
            sendEvent(mContext, mContext.getResources().getString(R.string.rv_fail_socket_disconnect), mDeviceId,"Remote Access Stop");
        }    

        @Override
        public void onConnectError(Socket socket, WebSocketException exception) {
            Timber.e("SocketCluster: onConnectError: ");
            mMessageCallback.callbackMessageRVDisConnectedReceiver();
        }

        @Override
        public void onSetAuthToken(String token, Socket socket) {

        }

        /**
         * A false status is handled as a disconnect. A true status marks the session as started
         * and logs "Remote Access Start".
         */
        @Override
        public void onAuthentication(Socket socket, Boolean status) {
            if (status) {
                mMessageCallback.callbackMessageRVConnectedReceiver();
                sendEvent(mContext, mContext.getResources().getString(R.string.conn_type_socket_cluster), mDeviceId,"Remote Access Start");
            } else {
                Timber.e("SocketCluster: onAuthentication: Authentication Failed");
                mMessageCallback.callbackMessageRVDisConnectedReceiver();
            }
        }
    }

    /**
     * Static, so it rebuilds the device id from Build.MODEL and the serial instead of reading
     * mDeviceId; both give the same value.
     */
    private static Map<String,String> makeNewImageData(String aImage) {
        Map<String,String> imageDataMap = new HashMap<>();
        imageDataMap.put("deviceuniqueid", (Build.MODEL + OSAbstractors.getSerialNumber()));
        imageDataMap.put("timestamp", TimestampHelpers.getTimestampWithUTCOffset());
        imageDataMap.put("imageData", aImage);
        return imageDataMap;
    }
}
