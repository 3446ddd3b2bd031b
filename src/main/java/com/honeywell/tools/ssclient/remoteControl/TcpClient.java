/*
 * Runnable that keeps a TCP session with a server at ipNumber:sPort and passes incoming bytes to
 * the MessageCallback two at a time. run retries connect every 5 seconds until it succeeds or
 * stopClient clears mRun, then wraps the socket in buffered data streams and reads until stopped
 * or an error occurs. The finally block always clears mRun, so run ends after one connected
 * session instead of reconnecting. The send methods write to the shared out stream from the
 * caller's thread, and only sendData checks bConnected first.
 */
package com.honeywell.tools.ssclient.remoteControl;

import com.honeywell.tools.ssclient.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Android SS TCP Connection Client Handler
 */
public class TcpClient implements Runnable {

    private static final String TAG="TCPClient";

    // public method to stop the client
    public void stopClient() {
        Logger.d(TAG,"Stopping client!");
        // Takes effect at the next loop check: within the 5 s read timeout while connected, or
        // after the current retry sleep while connecting.
        mRun = false;
    }

    /**
     * volatile so that a stopClient call from another thread is seen by the read loop in run.
     */
    protected volatile boolean  mRun         = false;
    protected boolean           bConnected   = false;
    Socket        socket      = null;
    protected MessageCallback listener      = null;
    protected String ipNumber;
    protected String sPort;

    /**
     * Created in run once a connection succeeds; it stays null until then, and the send methods
     * depend on it.
     */
    DataOutputStream out;

    // Socket data input stream
    DataInputStream in;

    // 3 seconds receive timeout
    protected  static final int miReadTimeout = 3000;

    public TcpClient() { }

    // TcpClient constructor
    public TcpClient(String serverIp,String port, MessageCallback listener) {
        Logger.i(TAG,"TcpClient - " + serverIp);
        this.listener   = listener;
        ipNumber        = serverIp;
        sPort           = port;
    }

    public void setIp(String ipNumber) {
        this.ipNumber=ipNumber;
    }

    public boolean isConnected ()  {
        return bConnected;
    }

    public void sendMessage(String message) {
        try {
            if (out != null) {
                // Each message is framed as a 4-byte big-endian length followed by the encoded
                // bytes, so "hi" is sent as 00 00 00 02 68 69.
                Logger.d(TAG, "sendMessage - sending " + message.getBytes().length + "bytes");
                out.writeInt(message.getBytes().length);
                out.write(message.getBytes(), 0, message.getBytes().length);
                out.flush();
                Logger.d(TAG, "Sent Message: " + message);
            }
        }
        catch (Exception e) {
            Logger.d(TAG,"error in sendMessage");
            Logger.d(TAG,e.toString());

        }
    }

    public void SendMessage(byte [] bData)
    {
        Logger.i(TAG,"sendMessage - bytes");
        try {
             // No null or connection check here. If out is null, the exception is caught and
             // logged like any other write failure.
             out.write(bData, 0, bData.length);
             out.flush();
        }catch (Exception e){
            Logger.e(TAG,e.toString());
        }
        Logger.i(TAG,"sendImage exit");
    }

    public void sendData(byte [] bData) {

        // Returns quietly when no session is active, so callers can send at any time.
        if (!isConnected()) {
            Logger.i(TAG,"sendData not connected, returning");
            return;
        }

        try {
            out.write(bData, 0, bData.length);
            out.flush();
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        Logger.i(TAG,"sendData exit - " + bData.length);
    }

    // connect to the server, returns true on success
    public boolean connect() {

        try {
            // Resolving a host name can block on DNS; run calls this on its own thread.
            InetAddress remoteAddr = InetAddress.getByName(ipNumber);
            Logger.d(TAG,"Connecting to ..."  + ipNumber + ", " + sPort);
            // A port that is not a number throws here, and the catch turns it into a false return.
            int port2Int = Integer.parseInt(sPort);
            socket = new Socket(remoteAddr, port2Int);
            Logger.d(TAG,"after socket, set SoTimeout");
            // The 5 s read timeout makes readByte wake up regularly, so the inner loop can notice
            // a cleared mRun.
            socket.setSoTimeout(5*1000); //5 sec
            bConnected = true;
        } catch (Exception e) {
            Logger.e(TAG,"Could not connect to - " + ipNumber );
            Logger.e(TAG,e.toString() );
            bConnected = false;
        }
        return bConnected;
    }

    @Override
    public void run() {
        mRun = true;
        try {
            // as long as the client is running
            while (mRun){

                if (!connect ()){
                    // If the client was stopped while connecting, the loop exits without sleeping.
                    if (!mRun) {
                        continue;
                    }
                    // An interrupt during this sleep escapes to the outer catch and ends run.
                    Thread.sleep(5000);
                    continue;
                }

                try {
                    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                    // received data stream
                    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    Logger.d(TAG, "In/Out created");

                    while (mRun) {
                        try {
                            // Each callback gets exactly two bytes. readByte blocks until each
                            // byte arrives and throws EOFException when the peer closes, which
                            // ends the session.
                            byte[] bData = new byte[2];
                            Logger.i(TAG, "read client data");
                            bData[0] = in.readByte();
                            bData[1] = in.readByte();
                            listener.callbackMessageReceiver(bData);
                        } catch (SocketTimeoutException st) {
                            Logger.i(TAG,"Socket read timeout");
                        }
                    }
                } catch (Exception e) {
                    Logger.d(TAG,"Error!!!!!!!!!!!!! we should close socket now" + e.toString());
                    mRun = false;
                }
                finally {
                    // Runs on normal stop and on error. It closes out, in and the socket in that
                    // order; only the close of out is guarded, so a failing in.close skips
                    // socket.close.
                    bConnected = false;
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        Logger.d(TAG, e.toString());
                    }
                    in.close();
                    socket.close();
                    Logger.d(TAG, "Socket Closed");
                    // Clearing mRun here stops the outer loop from reconnecting after any session
                    // ends.
                    mRun = false;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }
}
