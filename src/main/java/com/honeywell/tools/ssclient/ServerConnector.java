/*
 * Keeps the client connected to a server from one background thread that, every 20 seconds, asks
 * SSClientService to connect to the stored address whenever it reports no connection. connect and
 * setIP store the address and start that thread if the loop is not running. stop clears the shared
 * run flag and interrupts the thread so it wakes from its sleep and leaves the loop.
 */
package com.honeywell.tools.ssclient;

public class ServerConnector implements Runnable {

    private static final String TAG = "ServerConnector";
    private static ServerConnector sc = new ServerConnector();

    private static boolean mRun = false;
    private static String sIpAddr = "";
    private static Thread t = null;

    public static void stop() {
        mRun = false;
        if (t != null)
            t.interrupt();
    }

    public static void connect(String srvIpAddr) {
        Logger.i(TAG, "connect");
        sIpAddr = srvIpAddr;
        if (!mRun) {
            t = new Thread(sc);
            t.start();
        }
    }

    public static void setIP(String srvIpAddr) {
        sIpAddr = srvIpAddr;
        if (!mRun) {
            connect(srvIpAddr);
        }
    }

    @Override
    public void run() {
        mRun = true;
        try {
            while (mRun) {
                // An empty or null address skips the connect attempt, but the loop keeps sleeping
                // and checking, so a later setIP takes effect on the next pass.
                if (sIpAddr != null && sIpAddr.length() > 0) {
                    if (!SSClientService.isConnected()) {
                        SSClientService.connect(sIpAddr);
                    }
                }
                try {
                    Thread.sleep(20000);//20 sec
                } catch (Exception e) {

                }
            }
        } catch (Exception ex) {
            Logger.i(TAG, "ServerConnector - " + ex.getMessage());
        }
        // Clearing the flag on exit lets a later connect call start a new thread.
        mRun = false;
    }

}
