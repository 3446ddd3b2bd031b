/*
 * TCP client variant that opens a TLS socket with a client key and a pinned server certificate,
 * then sends length-prefixed text messages that may be compressed. connect() loads the key store
 * named in Config and a trust store from serverCert.pem, builds the socket factory through
 * SSLUtils, sets a read timeout and forces the handshake before it marks the client connected.
 * sendMessage writes through the inherited out stream and does nothing while that stream is null.
 * A failure in either path only logs and clears bConnected.
 */
package com.honeywell.tools.ssclient.remoteControl;

import com.honeywell.tools.ssclient.Compression;
import com.honeywell.tools.ssclient.Config;
import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.SSLUtils;
import com.honeywell.tools.ssclient.Utils;

import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class SSLTcpClient extends TcpClient {


    private static final String TAG = "RCSSLTcpClient";
    /**
     * Key password used both to load the client key store and to build the socket factory.
     */
    private static final String mDefaultKeyPassword = "<KEY_PASSWORD>";

    /**
     * Set only once a socket is created; after a failed connect it is closed and nulled so a
     * half-open socket is not reused.
     */
    protected SSLSocket socket = null;
    private Config mCfg;
    private boolean bCompressionOn;
    private Compression comp;

    public SSLTcpClient(String _ipNumber, String _port, MessageCallback _listener) {
        super(_ipNumber, _port, _listener);
        Logger.i(TAG,"SSLTcpClient - " + _ipNumber + ", " + _port);
        mCfg = new Config();
        // Read once, so a later change to the compression setting does not affect an existing
        // client.
        bCompressionOn = mCfg.getCompressionEnabled();
        comp = new Compression();
    }

    @Override
    public boolean connect() {

        boolean success = false;

        try {
            // Name resolution comes first; an unknown host throws, is caught below, and connect
            // returns false.
            InetAddress serverInetAddress = InetAddress.getByName(ipNumber);

            Logger.d(TAG,"SSLTcpClient.connect() Connecting..." + serverInetAddress);

            String password = getPrivKeyPassword();
            Logger.d(TAG,"SSLTcpClient.connect setup KeyManager keyStore");
            KeyStore keyManagerKeyStore = SSLUtils.getKeyManagerKeyStore(Utils.getContext(), mCfg.getClientCertName(),password);

            // load the server authentication cert into a trust key store
            Logger.d(TAG,"SSLTcpClient.connect setup TrustManager keyStore");
            KeyStore trustManagerKeyStore = SSLUtils.getTrustManagerKeyStore(Utils.getContext(), "serverCert.pem");

            boolean serverCertFound = false;
            // With no trust store, no socket is opened and connect returns false without an
            // exception, leaving bConnected as it was.
            if ( trustManagerKeyStore == null ) {
                Logger.e(TAG, "SSLTcpClient.connect - configured server authentication cert not found, " +  "serverCert.pem");
            } else {
                Logger.e(TAG, "SSLTcpClient.connect - configured server authentication cert found, " +  "serverCert.pem");
                serverCertFound = true;
            }

            if ( serverCertFound ) {

                // with the client key set up, we can now init the ssl socket factory
                SocketFactory sf = SSLUtils.getMySSLSocketFactory(
                        keyManagerKeyStore, password,
                        trustManagerKeyStore
                );

                Logger.d(TAG,"SSLTcpClient.connect sf.createSocket()");
                // A non-numeric port makes parseInt throw, which the catch below turns into a
                // false result.
                socket = (SSLSocket) sf.createSocket(serverInetAddress, Integer.parseInt(sPort));
                Logger.i(TAG, "ssl socket for "+serverInetAddress+", "+sPort);
                // The 3000 ms timeout covers later blocking reads, including those made during the
                // handshake.
                socket.setSoTimeout(3* 1000);//millisecond, 3 sec

                Logger.d(TAG, "SSLTcpClient.connect socket.startHandshake");
                // Forcing the handshake here makes certificate or key failures surface inside this
                // try block instead of on the first write.
                socket.startHandshake();

               bConnected = true;
               success = true;

            } else {
                Logger.e(TAG, "server cert configured, but not found");
            }
        } catch (Exception e) {
            Logger.e(TAG, "Could not connect to - " + ipNumber);
            Logger.e(TAG, e.toString());
            // Closes a socket that was created before the failure so it does not stay open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ce) {
                    Logger.d(TAG, ce.toString());
                }
                socket = null;
            }
            bConnected = false;
        }
        Logger.d(TAG, "SSLTcpClient.connect - exiting, " + success);
        return success;

    }

    @Override
    public void sendMessage(String msg) {
        try {
            if (out != null) {
                // Frame layout is the payload byte count from writeInt, then the payload, then CR
                // LF, which the count does not include; for example "hi" sent uncompressed gives
                // count 2, the two bytes, then CR LF.
                if ( bCompressionOn ) {
                    byte[] ba = comp.compress(msg);
                    Logger.d(TAG, "SSLTcpClient.sendMessage - sending compressed, " + ba.length + " bytes");
                    out.writeInt(ba.length);
                    out.write(ba, 0, ba.length);
                }
                else {
                    // getBytes uses the default charset, so the count is in bytes and not
                    // characters, and a multibyte character adds more than one.
                    Logger.d(TAG, "SSLTcpClient.sendMessage - sending " + msg.getBytes().length + " bytes");
                    out.writeInt(msg.getBytes().length);
                    out.write(msg.getBytes(), 0, msg.getBytes().length);
                }
                out.write("\r\n".getBytes(), 0, "\r\n".getBytes().length);
                out.flush();
            }
        } catch (Exception e) {
            Logger.e(TAG, "error in sendMessage");
            Logger.e(TAG, e.toString());
            // Write errors are not passed to the caller; only the connection flag shows that the
            // send failed.
            bConnected = false;
        }
    }


    /**
     * Logs the type and public key of each certificate in the peer chain, and turns an unverified
     * peer into a RuntimeException.
     */
    private void printServerCertificate(SSLSocket socket)
    {
        try
        {
            SSLSession session = socket.getSession();
            Certificate[] cchain = session.getPeerCertificates();
            if ( cchain == null ) {
                Logger.i(TAG, "printServerCertificate(), NO SERVER CERTS");
                return;
            }
            for (int i=0;i<cchain.length;i++)
            {                
                Logger.i(TAG, "====printServerCertificate: Certificate:" + (i+1) + "====");
                Certificate mycert = cchain[i];
                Logger.i(TAG, "-Certificate Type-\n " + mycert.getType());
                Logger.i(TAG, "-Public Key-\n" + mycert.getPublicKey());
            }
        } catch (SSLPeerUnverifiedException sslpue)
        {
            Logger.i(TAG, "Could not verify peer");
            Logger.e(TAG, "SSClient Exception" + sslpue.toString());
            throw new RuntimeException("SSL peer verification failed", sslpue);
        }
    }


    /**
     * Same logging for the local certificate chain; any exception is rethrown wrapped in a
     * RuntimeException.
     */
    private void printLocalCertificate(SSLSocket socket)
    {
        try
        {
            SSLSession session = socket.getSession();
            Certificate[] lcchain = session.getLocalCertificates();
            if ( lcchain == null ) {
                Logger.i(TAG, "printLocalCertificate(), NO LOCAL CERTS");
                return;
            }
            for (int i=0;i<lcchain.length;i++)
            {                
                Logger.i(TAG, "====printLocalCertificate: Certificate:" + (i+1) + "====");
                Certificate mycert = lcchain[i];
                Logger.i(TAG, "-Certificate Type-\n " + mycert.getType());
                Logger.i(TAG, "-Public Key-\n" + mycert.getPublicKey());
            }
        } catch (Exception e)
        {
            Logger.i(TAG, "Could not verify peer");
            Logger.e(TAG, "SSClient Exception" + e.toString());
            throw new RuntimeException("SSL peer verification failed", e);
        }
    }

    

    
    private String getPrivKeyPassword() {
        return mDefaultKeyPassword;
    }
}
