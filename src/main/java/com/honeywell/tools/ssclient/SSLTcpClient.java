/*
 * Runs a TLS client on its own thread. connect builds the key and trust keystores and opens an
 * SSLSocket to the configured port, and run then sends a "Connected" DevMsg. After that, run loops
 * reading length-prefixed frames, optionally decompresses them and passes each to the listener.
 * Outgoing frames are a four-byte big-endian length (DataOutputStream.writeInt), the payload, and
 * then CRLF. When no server cert is configured, connect only stores the server cert from the
 * handshake and reports failure, so a later connection uses it. The loop ends on an oversized
 * frame, a missing listener, silence longer than the configured timeout, or any exception.
 */
package com.honeywell.tools.ssclient;

import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

class SSLTcpClient extends TcpClient {

    private static final String TAG = "SSLTcpClient";
    private SSLSocket socket = null;
    private Config mCfg;
    /**
     * Read once when the client is built, so a changed setting takes effect only with a new
     * client.
     */
    private boolean bCompressionOn;
    private Compression comp;
    /**
     * Used both to open the client keystore and to build the socket factory.
     */
    private static final String mDefaultKeyPassword = "KEY_PASSWORD_PLACEHOLDER";
    /**
     * Upper bound on an incoming frame length; a larger value ends the read loop.
     */
    private static final int MAX_LENGTH = 500000;

    SSLTcpClient(String desAddress, MessageCallback listener) {
        super(desAddress, listener);
        Logger.i(TAG, "SSLTcpClient - " + desAddress);
        mCfg = new Config();
        bCompressionOn = mCfg.getCompressionEnabled();
        comp = new Compression();

    }

    @Override
    public boolean connect()
    {
        // Returns true only when the handshake completed against a configured trust store.
        boolean bRet = true;

        try {
            InetAddress serverAddr = InetAddress.getByName(ipNumber);
            Logger.d(TAG, "SSLTcpClient.connect() Connecting..." + serverAddr);

            // it is insecure to store the private keyfile password
            String privKeyPwd = getPrivKeyPassword();

            KeyStore keyStore;
            Logger.d(TAG, "SSLTcpClient.connect setup KeyManager keyStore");

            // prefer the Staging Hub client keystore, fall back to the configured client cert

            StagingHubConsoleGetPassword consoleGetPassword = new StagingHubConsoleGetPassword(serverAddr);

            // A keystore for this server address is preferred; when it is null, the configured
            // client cert is used instead.
            keyStore = consoleGetPassword.getSHClientKeyStore();

            if(keyStore == null) {
                keyStore = SSLUtils.getKeyManagerKeyStore(Utils.getContext(), mCfg.getClientCertName(), privKeyPwd);
            }

            // use the trust keystore holding the configured server cert, if one is configured
            KeyStore trustKeyStore = null;
            boolean bMustTestConnectivity = false;
            if (mCfg.getServerCertName().length() > 0) {
                Logger.d(TAG, "SSLTcpClient.connect setup TrustManager keyStore");
                trustKeyStore = SSLUtils.getTrustManagerKeyStore(Utils.getContext(), mCfg.getServerCertName());
                // A configured but missing trust store stops the attempt before any socket is
                // opened.
                if (trustKeyStore == null) {
                    Logger.e(TAG, "SSLTcpClient.connect - configured server authentication cert not found, " + mCfg.getServerCertName());
                    bRet = false;
                }
            }
            else
            {
                // no server cert configured: connect once to obtain the server cert, then close the socket
                bMustTestConnectivity = true;
            }

            if (bRet) {

                SocketFactory sfTmp = SSLUtils.getMySSLSocketFactory(keyStore, privKeyPwd, trustKeyStore);
                Logger.d(TAG, "SSLTcpClient.connect sf.createSocket()");
                socket = (SSLSocket) sfTmp.createSocket(serverAddr, mCfg.getServerPort());
                // The read timeout makes blocking reads in run throw SocketTimeoutException, which
                // the loop uses for its silence check.
                socket.setSoTimeout(miReadTimeout);
                Logger.d(TAG, "SSLTcpClient.connect socket.startHandshake");
                socket.startHandshake();

                // Probe path: after the server cert is stored, the socket is closed and false is
                // returned, so run exits without streams.
                if (bMustTestConnectivity == true) {
                    // the socket was only opened to receive the server cert
                    SSLUtils.storeServerCert(socket);
                    bConnected = false;
                    socket.close();
                    bRet = false;
                } else{
                    bConnected = true;
                }
            }
            else {
                Logger.e(TAG, "server cert configured, but not found");
            }
        } catch (SSLHandshakeException ex)
        {
            Logger.e(TAG, ex.toString());
            bRet = false;
            // Clearing the server cert name makes the next attempt take the probe path and fetch
            // the server cert again.
            mCfg.setServerCertName("");
            bConnected = false;
            try {
                if (socket != null) {
                    socket.close();
                }
            }
            catch (IOException ie)
            {
                Logger.e(TAG, "Exception in closing the socket."+ie.getMessage());
                // What can we do here?
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "Could not connect to - "+ipNumber);
            Logger.e(TAG, e.toString());
            bRet = false;
            bConnected = false;

            try {
                if (socket != null) {
                    socket.close();
                }
            }
            catch (IOException ie)
            {
                Logger.e(TAG, "Exception in closing the socket."+ie.getMessage());
                // What can we do here?
            }
        }
        Logger.d(TAG, "SSLTcpClient.connect - exiting, "+bRet);
        return bRet;
    }

    /**
     * The CRLF is not counted in the length prefix. For example, "abc" uncompressed goes out as 00
     * 00 00 03 61 62 63 0D 0A. getBytes uses the default charset, so the length counts bytes, not
     * characters.
     */
    @Override
    public void sendMessage(String sMessage)
    {
        byte [] bBuf;
        try {
            // Before run has created the streams, a message is dropped; write errors are only
            // logged, so the caller cannot tell.
            if (out != null) {
                if (bCompressionOn) {
                    bBuf = comp.compress(sMessage);
                    Logger.d(TAG, "SSLTcpClient.sendMessage - sending compressed, " + bBuf.length + " bytes");
                    out.writeInt(bBuf.length);
                    out.write(bBuf, 0, bBuf.length);
                }
                else
                {
                    Logger.d(TAG, "SSLTcpClient.sendMessage - sending " + sMessage.getBytes().length +" bytes");
                    out.writeInt(sMessage.getBytes().length);
                    out.write(sMessage.getBytes(), 0, sMessage.getBytes().length);
                }
                out.write("\r\n".getBytes(), 0,"\r\n".getBytes().length);
                out.flush();
            }
        }
        catch (Exception e) {
            Logger.d(TAG, "error in sendMessage");
            Logger.d(TAG, e.toString());
        }
    }

    @Override
    public void run()
    {
        Compression c = new Compression();
        try {
            Looper.prepare();
        } catch (Exception e) {
            Logger.i(TAG, e.toString());
        }

        mRun = true;
        Logger.i(TAG, "run() Entering");
        try {
            // The silence limit is in seconds.
            int iTimerValue = mCfg.getSocketReadTimeout();

            // When connect fails, run ends without creating streams or entering the loop.
            if (connect()) {
                bConnected = true;
                try {
                    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    Logger.d(TAG, "In/Out created");

                    // The first frame on every connection announces the device to the asset group.
                    String sMsg = InfoFields.getMessage("Connected");
                    String sMessage;

                    // send out a message to the Staging Hub that we are connected
                    sMessage = "<DevMsg Source=" + "\"" + InfoFields.getUniqueId() + "\"";
                    sMessage = sMessage + " Destination=" + "\"" + "SS_ASSET_GROUP" + "\">";
                    sMessage = sMessage + sMsg;
                    sMessage = sMessage + "</DevMsg>";

                    sendMessage(sMessage);

                    // Set here so that the silence timer also covers the time before the first
                    // reply.
                    long lLastMsgTime = System.currentTimeMillis();

                    Logger.i(TAG, "doMsg - before while loop, mRun = " + mRun);
                    while (mRun) {
                        try {
                            int iLen = 0;

                            iLen = readFrameSize();
                            Logger.i(TAG, "Read client data - " + iLen);

                            if (iLen > MAX_LENGTH) {
                                mRun = false;
                                continue;
                            }
                            // we start a timer every time we receive a message
                            // when a timer expires without a message, we pull the plug

                            byte[] bBuf = readMessage(iLen);

                            // Zero-length frames are skipped and do not reset the silence timer.
                            if (iLen > 0) {
                                if (bCompressionOn) {
                                    incomingMessage = c.decompress(bBuf);
                                }
                                else
                                {
                                    incomingMessage = new String(bBuf);
                                }

                                // With no listener, messages cannot be delivered, so the
                                // connection is ended.
                                if (listener == null) {
                                    Logger.i(TAG, "call callbackMesssageReceiver listener is null ");
                                    mRun = false;
                                    continue;
                                }
                                listener.callbackMessageReceiver(incomingMessage);

                                lLastMsgTime = System.currentTimeMillis();
                            }
                            incomingMessage = null;
                        } catch (SocketTimeoutException te) {
                            // we don't necessarily want to close when we timeout, the circuit
                            // could be good, we just want to get a msg periodically - making the
                            // assumption the comm channel will work if data can be rxd
                            if ((System.currentTimeMillis() - lLastMsgTime) > (iTimerValue * 1000)) {
                                Logger.i(TAG, "timer expired, mRun = false");
                                mRun = false;
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    mRun = false;
                    Logger.e(TAG, "OutOfMemoryError exception = " + e.toString());
                } catch (Exception e) {
                    Logger.d(TAG, "Error!!!!!!!!!!!!! we should close socket now, mRun = false");
                    Logger.e(TAG, "exception = " + e.toString());
                    mRun = false;
                } finally {
                    Logger.d(TAG, "finally processing");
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
        }
        catch (Exception ex)
        {
            Logger.d(TAG, ex.toString());
        }

        // Cleared on every exit path, so isConnected reports false after the thread ends.
        bConnected = false;
        Logger.i(TAG, "run() Exiting");
    }

    /**
     * Logs the type and public key of each peer cert; an unverified peer is rethrown as a
     * RuntimeException.
     */
    private void printServerCertificate(javax.net.ssl.SSLSocket socket) {
        try {
            java.security.cert.Certificate[] certs = null;
            certs =  socket.getSession().getPeerCertificates();
            if (certs == null) {
                Logger.i(TAG, "printServerCertificate(), NO SERVER CERTS");
                return;
            }
            for (int i = 0; i < certs.length; i++) {
                java.security.cert.Certificate certificate = certs[i];
                Logger.i(TAG, "====printServerCertificate: Certificate:" + (i + 1) + "====");
                Logger.i(TAG, "-Certificate Type-\n " + certificate.getType());
                Logger.i(TAG, "-Public Key-\n" + certificate.getPublicKey());
            }
        } catch (SSLPeerUnverifiedException e) {
            Logger.i(TAG, "Could not verify peer");
            Logger.e(TAG, "SSClient Exception" + e.toString());
            throw new RuntimeException("SSL peer verification failed", e);
        }
    }

    /**
     * Same as for the peer certs, but any exception is wrapped and rethrown.
     */
    private void printLocalCertificate(javax.net.ssl.SSLSocket socket) {
        try {
            java.security.cert.Certificate[] certs = null;
            certs =  socket.getSession().getLocalCertificates();
            if (certs == null) {
                Logger.i(TAG, "printLocalCertificate(), NO LOCAL CERTS");
                return;
            }
            for (int i = 0; i < certs.length; i++) {
                java.security.cert.Certificate certificate = certs[i];
                Logger.i(TAG, "====printLocalCertificate: Certificate:" + (i + 1) + "====");
                Logger.i(TAG, "-Certificate Type-\n " + certificate.getType());
                Logger.i(TAG, "-Public Key-\n" + certificate.getPublicKey());
            }
        } catch (Exception e)  {
            Logger.i(TAG, "Could not verify peer");
            Logger.e(TAG, "SSClient Exception" + e.toString());
            throw new RuntimeException("SSL peer verification failed", e);
        }
    }

    private String getPrivKeyPassword()
    {
        return mDefaultKeyPassword;
    }
}
