/*
 * Stand-in for the SocketCluster Java client library (io.github.sac), which is not served:
 * a SocketCluster client socket over nv-websocket-client. It speaks the SocketCluster JSON
 * protocol: a "#handshake" with the auth token (the reply's isAuthenticated goes to
 * onAuthentication), "#subscribe"/"#unsubscribe"/"#publish" on channels with acks by cid/rid,
 * server "#publish" messages handed to the channel's listener, and "#1" pings answered "#2".
 * Messages emitted before the connection is open wait and go out once it is.
 */
package io.github.sac;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Socket {
    private final String url;
    private final WebSocketFactory factory = new WebSocketFactory();
    private final AtomicInteger counter = new AtomicInteger();
    private final Map<Integer, Object[]> acks = new ConcurrentHashMap<>();
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final List<String> pending = new ArrayList<>();
    private BasicListener listener;
    private ReconnectStrategy strategy;
    private String authToken;
    private WebSocket ws;
    private volatile boolean open;
    private volatile boolean closedByClient;

    public Socket(String url) {
        this.url = url;
    }

    public WebSocketFactory getFactorySettings() {
        return factory;
    }

    public void setReconnection(ReconnectStrategy strategy) {
        this.strategy = strategy;
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public void setListener(BasicListener listener) {
        this.listener = listener;
    }

    public boolean isconnected() {
        return open;
    }

    public Channel createChannel(String name) {
        Channel channel = new Channel(name);
        channels.put(name, channel);
        return channel;
    }

    public void connectAsync() {
        closedByClient = false;
        try {
            ws = factory.createSocket(url);
        } catch (Exception e) {
            if (listener != null) listener.onConnectError(this, new WebSocketException(null, e.getMessage()));
            return;
        }
        ws.addListener(new Adapter());
        ws.connectAsynchronously();
    }

    public void disconnect() {
        closedByClient = true;
        open = false;
        if (ws != null) ws.disconnect();
    }

    public void removeAllCallbacks() {
        acks.clear();
        for (Channel channel : channels.values()) channel.listener = null;
    }

    private void emit(String event, Object data, String channelName, Ack ack) {
        JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("data", data);
            if (ack != null) {
                int cid = counter.incrementAndGet();
                message.put("cid", cid);
                acks.put(cid, new Object[]{channelName, ack});
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message.toString());
    }

    private void send(String text) {
        synchronized (pending) {
            if (!open) {
                pending.add(text);
                return;
            }
        }
        ws.sendText(text);
    }

    private void onText(String text) throws JSONException {
        if ("#1".equals(text)) {
            ws.sendText("#2");
            return;
        }
        JSONObject message = new JSONObject(text);
        if (message.has("rid")) {
            Object[] ack = acks.remove(message.getInt("rid"));
            Object data = message.opt("data");
            if (ack != null) {
                ((Ack) ack[1]).call((String) ack[0], message.opt("error"), data);
            } else if (data instanceof JSONObject && ((JSONObject) data).has("isAuthenticated")) {
                if (listener != null) listener.onAuthentication(this, ((JSONObject) data).getBoolean("isAuthenticated"));
            }
            return;
        }
        String event = message.optString("event");
        if ("#publish".equals(event)) {
            JSONObject data = message.getJSONObject("data");
            Channel channel = channels.get(data.getString("channel"));
            if (channel != null && channel.listener != null) channel.listener.call(channel.name, data.opt("data"));
        } else if ("#setAuthToken".equals(event)) {
            authToken = message.getJSONObject("data").getString("token");
            if (listener != null) listener.onSetAuthToken(authToken, this);
        }
    }

    private class Adapter extends WebSocketAdapter {
        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            JSONObject handshake = new JSONObject();
            handshake.put("event", "#handshake");
            handshake.put("data", new JSONObject().put("authToken", authToken == null ? JSONObject.NULL : authToken));
            handshake.put("cid", counter.incrementAndGet());
            websocket.sendText(handshake.toString());
            synchronized (pending) {
                open = true;
                for (String text : pending) websocket.sendText(text);
                pending.clear();
            }
            if (strategy != null) strategy.attempts = 0;
            if (listener != null) listener.onConnected(Socket.this, headers);
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            onText(text);
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) {
            if (listener != null) listener.onConnectError(Socket.this, exception);
            reconnect();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                                   WebSocketFrame clientCloseFrame, boolean closedByServer) {
            open = false;
            if (listener != null) listener.onDisconnected(Socket.this, serverCloseFrame, clientCloseFrame, closedByServer);
            reconnect();
        }
    }

    private void reconnect() {
        if (closedByClient || strategy == null || strategy.areAttemptsComplete()) return;
        strategy.attempts++;
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                if (!closedByClient) connectAsync();
            }
        }, strategy.delay);
    }

    public class Channel {
        final String name;
        Emitter.Listener listener;

        Channel(String name) {
            this.name = name;
        }

        public void subscribe(Ack ack) {
            emit("#subscribe", jsonChannel(), name, ack);
        }

        public void unsubscribe() {
            emit("#unsubscribe", name, name, null);
        }

        public void publish(Object data, Ack ack) {
            JSONObject message = jsonChannel();
            try {
                message.put("data", data);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            emit("#publish", message, name, ack);
        }

        public void onMessage(Emitter.Listener listener) {
            this.listener = listener;
        }

        private JSONObject jsonChannel() {
            try {
                return new JSONObject().put("channel", name);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
