/*
 * Runs a TCP client on its own thread that exchanges length-prefixed frames with a server on a
 * fixed port, each frame being a 4-byte big-endian byte count followed by that many bytes. run()
 * connects, opens the streams, announces the device with a DevMsg-wrapped "Connected" message,
 * then reads frames and hands each non-empty one to the MessageCallback as a String. sendMessage()
 * writes the same framing on the shared output stream and does nothing until run() has created it.
 * The volatile mRun flag ties the threads together: stopClient() clears it, and the read loop sees
 * the change at its next read timeout, then closes the streams and the socket.
 */
package com.honeywell.tools.ssclient;

import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpClient implements Runnable{

    private static final String TAG = "TCPClient";
    private Socket socket = null;
    protected boolean bConnected = false;
    protected DataInputStream in = null;
    protected DataOutputStream out = null;
    protected volatile boolean mRun = false;
    protected String incomingMessage;
    protected MessageCallback listener = null;
    protected final static int miServerPort = 62242;
    protected String ipNumber;
    /**
     * Seconds without a delivered message after which the read loop ends; compared in milliseconds
     * in run().
     */
    private final static int miKeepAliveTimeout = 30;

    /**
     * Socket read timeout in milliseconds set by connect(); every blocking read wakes at least
     * this often so mRun and the keep-alive timer get checked.
     */
    protected final static int miReadTimeout = 3000;

    public TcpClient(String ip, MessageCallback listener) {
        this.listener = listener;

        ipNumber = ip;
        Logger.i(TAG,"TcpClient - " + ip);
    }

    public void setIp(String sIp)
    {
        ipNumber = sIp;
    }

    public String getConnectedIP()
    {
        return ipNumber;
    }

    public boolean isConnected() { return bConnected;}

    /**
     * Builds the frame length from four bytes, most significant first; for example the bytes 0x00
     * 0x00 0x01 0x2C give (((0<<8|0)<<8|1)<<8)|0x2C = 300. A first byte of 0x80 or more gives a
     * negative value, which readMessage rejects.
     */
    protected int readFrameSize() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException se) {
                // A timeout before any byte is read is passed up so run() can apply its keep-alive
                // check; once a frame has started, the read of the same byte is retried while mRun
                // is set.
                if (i == 0 || !mRun) {
                    throw se;
                }
                // The decrement cancels the loop's increment, so the next pass reads the same byte
                // index again.
                i--;
                continue;
            }
            if (b < 0) {
                throw new EOFException();
            }
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Reads exactly iSize bytes, in reads of at most 8192 bytes, retrying on timeouts until
     * stopClient() is called. For example, 20000 bytes take at least three reads of 8192, 8192 and
     * 3616. A size of 0 returns an empty array without reading.
     */
    protected byte[] readMessage(int iSize) throws IOException {
        if (iSize < 0) {
            throw new IOException("Invalid message size " + iSize);
        }
        // The initial capacity is capped, so a large declared size does not allocate its whole
        // buffer up front.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(iSize, 8192));
        byte[] chunk = new byte[8192];
        int remaining = iSize;
        while (remaining > 0) {
            int n;
            try {
                n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            } catch (SocketTimeoutException se) {
                if (!mRun) {
                    throw se;
                }
                continue;
            }
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public void sendMessage(final String message) {

        try {
            if (out != null) {


                // Send the size of the message (4 bytes: int)
                Logger.d(TAG, "sendMessage - sending " + message.getBytes().length + "bytes");
                // The prefix is the byte count in the platform default charset, not the character
                // count, so non-ASCII text gets a larger prefix; the receiver decodes with new
                // String(buf), which also uses the default charset.
                out.writeInt(message.getBytes().length);

                // Send the message bytes
                out.write(message.getBytes(), 0, message.getBytes().length);
                out.flush();

                Logger.d(TAG, "Sent Message: " + message);
            }
        }catch(Exception ex) {
            Logger.d(TAG, "error in sendMessage");
            Logger.d(TAG,ex.toString());
        }
    }

    /**
     * Stops the receive loop; the connection is closed when run() exits
     */
    public void stopClient() {
        // The loop may block for up to miReadTimeout before it sees the cleared flag.
        Logger.d(TAG, "Client stopped!, mRun = false");

        mRun = false;
    }

    /**
     * Resolves ipNumber and opens the socket with the read timeout set. Returns false, and logs
     * the exception, if resolution or the connection fails.
     */
    public boolean connect()
    {
        boolean rc = false;
        try {
            InetAddress serverAddr = InetAddress.getByName(ipNumber);

            Logger.d(TAG, "TcpClient.connect() Connecting..." + serverAddr);

            // Create new socket
            socket = new Socket(serverAddr, miServerPort);
            socket.setSoTimeout(miReadTimeout);
            rc = true;
            bConnected = true;
        } catch (Exception e) {
            Logger.e(TAG, "Could not connect to - " + ipNumber);
            Logger.e(TAG, e.toString());
            bConnected = false;
        }

        Logger.d(TAG, "TcpClient.connect - exiting, " + rc);
        return rc;
    }

    public void run()
    {
        try {
            // prepare() throws if this thread already has a Looper; that case is only logged.
            Looper.prepare();
        }catch(Exception ex) {
            Logger.i(TAG, ex.toString());
        }

        Logger.i(TAG, "run() mRun = true");
        // Set before connecting, so a stopClient() call made before this point has no effect.
        mRun = true;

        Logger.i(TAG, "run() Entering");

        try {

            if (connect() == true) {
                bConnected = true;

                try {
                    //create output stream to send data to server
                    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                    //create input stream to receive data from server
                    in = new DataInputStream(new BufferedInputStream((socket.getInputStream())));

                    Logger.d(TAG, "In/Out created");

                    // Announce the connection to the server
                    String msg = InfoFields.getMessage("Connected");
                    String fullMsg = "<DevMsg Source=\"" + InfoFields.getUniqueId()
                            + "\" Destination=\"SS_ASSET_GROUP\">" + msg;
                    fullMsg += "</DevMsg>";
                    sendMessage(fullMsg);

                    // The keep-alive timer starts at connection time, so the server must send a
                    // non-empty frame within 30 seconds or the loop ends.
                    long tStart = System.currentTimeMillis();
                    long tEnd;
                    long tTotal;

                    Logger.i(TAG,"doMsg - before while loop, mRun = " + mRun) ;

                    while (mRun == true) {
                        try
                        {
                            int iBufSize = readFrameSize();
                            Logger.i(TAG, "read client data - " + iBufSize);

                            byte[] buf = readMessage(iBufSize);//read whole message

                            // Empty frames are consumed but do not reset the keep-alive timer.
                            if (iBufSize > 0) {
                                incomingMessage = new String(buf);

                                if (listener == null) {
                                    Logger.i(TAG, "call callbackMesssageReceiver listener is null ");
                                    // Without a listener, received data has nowhere to go, so the
                                    // client stops.
                                    mRun = false;
                                    continue;
                                }
                                else {
                                    listener.callbackMessageReceiver(incomingMessage);
                                    tStart = System.currentTimeMillis();
                                }
                            }

                            incomingMessage = null;
                        }
                        catch(SocketTimeoutException se)
                        {
                            tEnd = System.currentTimeMillis();
                            tTotal = (tEnd - tStart);
                            Logger.i(TAG,"Socket read timeout, tTotal = " + tTotal + ", tEnd = " + tEnd + ", tStart = " + tStart);

                            // Only timeouts on a frame's first byte reach here. For example, with
                            // the last message at tStart and reads timing out every 3000 ms, the
                            // first timeout where tEnd - tStart exceeds 30000 ends the loop.
                            if (tTotal > (miKeepAliveTimeout * 1000))
                            {
                                Logger.i(TAG,"timer expired, mRun = false");
                                mRun = false;
                            }

                        }

                    }

                } catch (Exception e) {

                    Logger.d(TAG, "Error!!!!!!!!!!!!! we should close socket now, mRun = false");
                    // Any other failure ends the session, such as EOF, a negative frame size, or a
                    // callback exception.
                    mRun = false;

                } finally {

                    Logger.d(TAG, "finally processing");

                    // Runs on every exit from the loop, whether from stopClient, the keep-alive
                    // timeout or an error, and closes output, input and socket in that order.
                    bConnected = false;
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Logger.d(TAG, e.toString());
                    }
                    in.close();
                    socket.close();
                    Logger.d(TAG, "Socket Closed, mRun = false");

                    mRun = false;
                }
            }

        } catch (Exception e) {

            Logger.d(TAG, e.toString());
        }
        bConnected = false;

        Logger.i(TAG, "run() Exiting");
    }
}
