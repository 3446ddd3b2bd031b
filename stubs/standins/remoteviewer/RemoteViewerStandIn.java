/*
 * Stand-in for the remote viewer's SocketCluster server, a host these machines lack. A WebSocket
 * server on 127.0.0.1 (a port of its own) that speaks the SocketCluster JSON protocol: it answers
 * the "#handshake" (authenticated when the token equals the one it was given), keeps each
 * connection's "#subscribe"/"#unsubscribe" channels, acks by cid, records every "#publish" the
 * device sends (the frames and replies) and passes it to the channel's subscribers. publish() sends
 * the viewer's messages (input commands, file requests) to the subscribers of a channel.
 */
package standins.remoteviewer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RemoteViewerStandIn implements Closeable {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket mServer;
    private final String mAuthToken;
    private final List<Connection> mConnections = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String[]> mPublished = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    /** Listens on a free port of 127.0.0.1; a handshake with authToken is authenticated. */
    public RemoteViewerStandIn(String authToken) throws IOException {
        mAuthToken = authToken;
        mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Connection connection = new Connection(mServer.accept());
                    mConnections.add(connection);
                    new Thread(connection, "viewer-connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "viewer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + mServer.getLocalPort() + "/socketcluster/";
    }

    /** The next message a device published on the channel (other channels' are dropped), or null. */
    public String awaitPublished(String channel, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        String[] message;
        while ((message = mPublished.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (message[0].equals(channel)) return message[1];
        }
        return null;
    }

    /** Waits for a connection event: "authenticated", "subscribed:<channel>", "closed". */
    public boolean awaitEvent(String event, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        String next;
        while ((next = mEvents.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (next.equals(event)) return true;
        }
        return false;
    }

    /** Sends data to every connection subscribed to the channel, as the viewer's publish. */
    public void publish(String channel, Object data) throws IOException {
        try {
            String message = new JSONObject().put("event", "#publish")
                    .put("data", new JSONObject().put("channel", channel).put("data", data)).toString();
            for (Connection connection : mConnections) {
                if (connection.mChannels.contains(channel)) connection.send(message);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        for (Connection connection : mConnections) connection.mSocket.close();
    }

    private class Connection implements Runnable {
        final Socket mSocket;
        final Set<String> mChannels = ConcurrentHashMap.newKeySet();
        OutputStream mOut;

        Connection(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try (Socket socket = mSocket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                mOut = socket.getOutputStream();
                String key = null;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                }
                if (key == null) return;
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
                mOut.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                mOut.flush();
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.readUnsignedByte();
                    int b1 = in.readUnsignedByte();
                    long length = b1 & 0x7F;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0F;
                    if (opcode == 8) {
                        writeFrame(0x88, payload);
                        break;
                    } else if (opcode == 9) {
                        writeFrame(0x8A, payload);
                    } else if (opcode == 0 || opcode == 1) {
                        message.write(payload);
                        if ((b0 & 0x80) != 0) {
                            onMessage(message.toString("UTF-8"));
                            message.reset();
                        }
                    }
                }
            } catch (Exception e) {
                // connection ended
            } finally {
                mConnections.remove(this);
                mEvents.add("closed");
            }
        }

        private void onMessage(String text) throws JSONException, IOException {
            if (text.equals("#2")) return;
            JSONObject message = new JSONObject(text);
            String event = message.optString("event");
            JSONObject reply = new JSONObject();
            if (message.has("cid")) reply.put("rid", message.getInt("cid"));
            if ("#handshake".equals(event)) {
                boolean authenticated = mAuthToken.equals(message.getJSONObject("data").optString("authToken"));
                reply.put("data", new JSONObject().put("id", Integer.toHexString(hashCode()))
                        .put("isAuthenticated", authenticated).put("pingTimeout", 20000));
                if (authenticated) mEvents.add("authenticated");
            } else if ("#subscribe".equals(event)) {
                String channel = message.getJSONObject("data").getString("channel");
                mChannels.add(channel);
                mEvents.add("subscribed:" + channel);
            } else if ("#unsubscribe".equals(event)) {
                mChannels.remove(message.getString("data"));
            } else if ("#publish".equals(event)) {
                JSONObject data = message.getJSONObject("data");
                mPublished.add(new String[]{data.getString("channel"), String.valueOf(data.opt("data"))});
                publish(data.getString("channel"), data.opt("data"));
            }
            if (reply.has("rid")) send(reply.toString());
        }

        synchronized void send(String text) throws IOException {
            writeFrame(0x81, text.getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void writeFrame(int first, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(first);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) payload.length >> shift));
            }
            frame.write(payload);
            mOut.write(frame.toByteArray());
            mOut.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
