/*
 * Fetches a client key store from a staging hub over a TLS socket on a fixed port.
 * getSHClientKeyStore calls connect, reads the serial number of the locally stored client
 * certificate, sends it inside DevMsg and OOBMessage XML as a length-prefixed frame, then reads
 * one length-prefixed reply. extractClientCertFromResponse walks that reply: a matching serial
 * number keeps the existing key store from SSLUtils, while a different one carries a new
 * certificate and password that are loaded and written over the stored files. The socket field is
 * shared, so connect must succeed before any reads or writes, and the socket is closed once the
 * exchange ends.
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import timber.log.Timber;

public class StagingHubConsoleGetPassword implements IConstants {

    private static final String TAG = "StagingHubConsoleGetPassword";
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("SecurityException");
    private static final int ONE_WAY_PORT = 62243;
    /**
     * Sent as Destination in every outgoing DevMsg and required as Source in the reply.
     */
    private static final String ONE_WAY_DESTINATION = "SS_ANDROID_Q";
    private static final String SERIAL_NO_TAG = "SerialNo";
    private static final String PASSWORD_TAG = "Password";
    private static final String CERT_TAG = "Cert";
    private final InetAddress mServerAddress;
    /**
     * Assigned by connect and closed either by connect on failure or by getSHClientKeyStore when
     * the exchange ends.
     */
    private SSLSocket socket = null;
    private Context mContext;
    private Config mCfg;

    public StagingHubConsoleGetPassword(final InetAddress inetAddress) {
        mServerAddress = inetAddress;
        // The context is used only to look up resource strings that hold the certificate file
        // paths.
        mContext = Utils.getContext();
    }


    /**
     * Returns null when the connection fails, the request cannot be sent, the reply length is out
     * of range, or the reply is rejected; IO errors are logged rather than thrown.
     */
    public KeyStore getSHClientKeyStore() {
        KeyStore shClientKeyStore = null;
        if (connect()) {
            try {
                DataOutputStream dataOutputStream =
                        new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                DataInputStream inputStream =
                        new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                // If no stored certificate or password file can be read, this is an empty string,
                // and the request still goes out with an empty Cert element.
                final String certSerialNo = getCertSerialNo();
                if (makeSendPasswordRequest(dataOutputStream, certSerialNo)) {
                    try {
                        // The reply uses the same framing as sendMessage: a 4-byte big-endian
                        // length followed by that many bytes.
                        int dataLength = inputStream.readInt();
                        Timber.i("read client data %d", dataLength);

                        // sanity check
                        if (dataLength >= 0 && dataLength <= Short.MAX_VALUE) {
                            byte[] readKey = new byte[dataLength];
                            inputStream.readFully(readKey, 0, dataLength);
                            String incomingMessage = new String(readKey);
                            Timber.d("incomingMessage received, %d bytes", dataLength);
                            shClientKeyStore = extractClientCertFromResponse(certSerialNo, incomingMessage);
                        }

                    } catch (SocketTimeoutException e) {
                        Timber.e(e);
                    }
                }
            } catch (IOException e) {
                Timber.e(e);
            } finally {
                // The socket is closed after every exchange, so each call opens a fresh
                // connection.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
        return shClientKeyStore;
    }

    /**
     * Returns the serial number of the stored client certificate as lower-case hex, e.g. serial
     * 255 gives "ff". A missing or empty certificate file, a missing password file, an unloadable
     * key store or a key error all yield an empty string.
     */
    private String getCertSerialNo() {
        String serialNo = "";
        byte[] clientCertBytes = FileHelpers.loadFileAsBytes(mContext.getResources()
                .getString(R.string.path_to_client_cert));
        if (clientCertBytes.length > 0) {
            byte[] clientCertPasswordFileBytes = FileHelpers.loadFileAsBytes(mContext.getResources()
                    .getString(R.string.path_to_client_cert_pwd));
            if (clientCertPasswordFileBytes.length > 0) {
                try {
                    String clientCertPassword = new String(clientCertPasswordFileBytes);
                    KeyStore tempKeyStore = SSLUtils.getClientKeyStore(clientCertBytes, clientCertPassword);
                    if (tempKeyStore != null) {
                        // Takes the first alias in the store and opens its entry with the same
                        // password that opened the store.
                        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) tempKeyStore.getEntry(
                                tempKeyStore.aliases().nextElement(),
                                new KeyStore.PasswordProtection(clientCertPassword.toCharArray())
                        );
                        X509Certificate tempCert = (X509Certificate) keyEntry.getCertificate();
                        serialNo = tempCert.getSerialNumber().toString(16);
                    }
                } catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException e) {
                    logger.log(Level.WARNING, "StagingHubConsoleGetPassword - SSClient Exception : " + e.getMessage());
                }
            }
        }
        return serialNo;
    }

    private boolean makeSendPasswordRequest(final DataOutputStream dataOutputStream,
                                            final String certificateSerialNo) {
        // The hex text of the serial number, not its numeric value, is Base64 encoded, e.g. "ff"
        // is sent as "ZmY=" followed by the line break that Base64.DEFAULT appends.
        String clientCertMsg = "<OOBMessage>" +
                "<Request Name=\"ClientCertName\">" +
                "<Cert>" + convertToBase64(certificateSerialNo.getBytes()) + "</Cert>" +
                "</Request>" +
                "</OOBMessage>";
        return makeDevMsg(dataOutputStream, clientCertMsg);
    }

    private String convertToBase64(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Wraps the message in a DevMsg element whose Source is this device's unique id and whose
     * Destination is the fixed hub name; extractClientCertFromResponse expects these two values
     * swapped in the reply.
     */
    private boolean makeDevMsg(final DataOutputStream dataOutputStream, final String message) {
        String sourceDetails = InfoFields.getUniqueId();
        String destinationDetails = ONE_WAY_DESTINATION;
        String fileRequest = "<DevMsg" + " Source=\"" + sourceDetails + "\"" + " Destination=\"" + destinationDetails + "\">";
        fileRequest += message;
        fileRequest += "</DevMsg>";
        return sendMessage(dataOutputStream, fileRequest);
    }

    /**
     * Writes a 4-byte length and then the message bytes, so a 100-byte message makes a 104-byte
     * frame. Returns false for a null stream or an IO failure.
     */
    private boolean sendMessage(final DataOutputStream dataOutputStream, final String message) {
        if (dataOutputStream == null) {
            return false;
        }
        boolean sent = false;
        try {
            // The length counts encoded bytes rather than characters, matching the bytes written
            // on the next line.
            dataOutputStream.writeInt(message.getBytes().length);
            dataOutputStream.write(message.getBytes(), 0, message.getBytes().length);
            dataOutputStream.flush();
            sent = true;
        } catch (IOException e) {
            Timber.e(e);
        }
        return sent;
    }

    /**
     * Accepts only a reply shaped as DevMsg, then OOBMessage, then Response, then Data, then
     * SerialNo, each taken as the first child of the one before; any other shape leaves the result
     * null.
     */
    private KeyStore extractClientCertFromResponse(final String oldCertSerialNo,
                                                   final String serverResponse) {
        // Names accepted in the Response element's Name attribute, compared exactly and
        // case-sensitively below.
        String[] knownResponses = {
                "SendClientCertPassword"
        };
        KeyStore keyStore = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refusing DOCTYPE declarations keeps the parser from expanding entities or loading
            // external DTDs named in the reply.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc =
                    db.parse(new ByteArrayInputStream(serverResponse.getBytes(StandardCharsets.UTF_8)));
            // getFirstChild is cast straight to Element, so the reply must have no whitespace or
            // comment nodes between its tags.
            Element ele = (Element) doc.getFirstChild();
            Timber.i("element %s", ele.getNodeName());
            // The reply must come from the hub name this client writes to and be addressed back to
            // this device's unique id.
            if (ele.getNodeName().equals("DevMsg")
                    && ele.getAttributeNode("Source").getValue().equals(ONE_WAY_DESTINATION)
                    && ele.getAttributeNode("Destination").getValue().equals(InfoFields.getUniqueId())) {
                ele = (Element) ele.getFirstChild();
                Timber.i("element %s", ele.getNodeName());
                if (ele.getNodeName().equals("OOBMessage")) {
                    ele = (Element) ele.getFirstChild();
                    Timber.i("element %s", ele.getNodeName());
                    if (ele.getNodeName().equals("Response")) {
                        boolean validResponse;
                        Attr att = ele.getAttributeNode("Name");
                        if (att != null) {
                            String incomingResponse = att.getValue();
                            Timber.i("incomingResponse %s", incomingResponse);
                            validResponse = false;
                            for (String knownResponse : knownResponses) {
                                Timber.i("knownResponse %s", knownResponse);
                                if (incomingResponse.equals(knownResponse)) {
                                    validResponse = true;
                                    break;
                                }
                            }
                        } else {
                            validResponse = false;
                        }
                        if (validResponse) {
                            ele = (Element) ele.getFirstChild();
                            Timber.i("element %s", ele.getNodeName());
                            if (ele.getNodeName().equals("Data")) {
                                // so far so good
                                ele = (Element) ele.getFirstChild();
                                if (ele.getNodeName().equals(SERIAL_NO_TAG)) {
                                    String serialNo = new String(
                                            Base64.decode(ele.getTextContent(), Base64.DEFAULT));
                                    // Serial numbers are compared ignoring case, so "FF" from the
                                    // hub matches the locally computed "ff"; a match means the
                                    // stored certificate is current and the existing key store is
                                    // reused.
                                    if (serialNo.equalsIgnoreCase(oldCertSerialNo)) {
                                        keyStore = SSLUtils.getKeyStore();
                                    } else {
                                        // A different serial number must be followed by Cert and
                                        // then Password siblings in that order; a missing sibling
                                        // or an empty Password leaves the result null.
                                        ele = (Element) ele.getNextSibling();
                                        if (ele != null && ele.getNodeName().equals(CERT_TAG)) {
                                            byte[] newCertData = Base64.decode(ele.getTextContent(), Base64.DEFAULT);
                                            ele = (Element) ele.getNextSibling();
                                            if (ele != null && ele.getNodeName().equals(PASSWORD_TAG)
                                                    && !TextUtils.isEmpty(ele.getTextContent())) {
                                                byte[] newPwdData = Base64.decode(ele.getTextContent(), Base64.DEFAULT);
                                                keyStore = processNewCertificate(newCertData, new String(newPwdData));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Timber.e(e);
        }
        return keyStore;
    }

    /**
     * Empty certificate data or an empty password returns null without touching the stored files.
     * Otherwise the stored files are removed first, then the new key store is loaded and saved,
     * and the result is null unless both of those steps succeed.
     */
    private KeyStore processNewCertificate(byte[] newCertData, String newPassword) {
        KeyStore clientKeyStore = null;
        String path_to_client_cert = mContext.getResources().getString(R.string.path_to_client_cert);
        String path_to_client_cert_pwd = mContext.getResources().getString(R.string.path_to_client_cert_pwd);
        if (newCertData.length != 0 && !TextUtils.isEmpty(newPassword)) {
            // remove existing files
            try {
                FileHelpers.forceDelete(new File(path_to_client_cert));
                FileHelpers.forceDelete(new File(path_to_client_cert_pwd));
            } catch (IOException e) {
                Timber.e(e);
            }
            clientKeyStore = SSLUtils.getClientKeyStore(newCertData, newPassword);
            if (clientKeyStore != null) {
                if (!saveCertFilesToStorage(newCertData, newPassword)) {
                    clientKeyStore = null;
                }
            }
        }
        return clientKeyStore;
    }

    /**
     * Writes the certificate and its password to their resource-named paths and returns true; if
     * either write throws, both files are deleted and false is returned.
     */
    public boolean saveCertFilesToStorage(byte[] certData, String password) {
        boolean success = true;
        File dir = new File(Utils.getContext().getResources().getString(R.string.path_to_client_cert_location));
        if (!dir.exists()) {
            // mkdir creates only the last path level and its result is ignored; if the directory
            // still does not exist, the write below throws and the method returns false.
            dir.mkdir();
        }
        File clientCertFile = new File(Utils.getContext().getResources().getString(R.string.path_to_client_cert));
        File clientCertPasswordFile = new File(Utils.getContext().getResources().getString(R.string.path_to_client_cert_pwd));
        try {
            FileHelpers.copyToFileOrThrow(certData, clientCertFile);
            FileHelpers.copyToFileOrThrow(password.getBytes(), clientCertPasswordFile);
        } catch (IOException e) {
            Timber.e(e);
            success = false;
            try { // remove existing files
                FileHelpers.forceDelete(clientCertFile);
                FileHelpers.forceDelete(clientCertPasswordFile);
            } catch (IOException e2) {
                Timber.e(e2);
            }
        }

        return success;
    }

    /**
     * Opens a TLS socket to the hub on the fixed port using a factory that trusts only its
     * embedded certificate, forces the handshake, then checks the host name against the session
     * with the platform's default HTTPS verifier. Returns false, closing the socket when one was
     * opened, if the factory is null, the name check fails or any step throws.
     */
    public boolean connect() {
        boolean valid = false;
        try {

            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            SSLSocketFactory sf =
                    StagingHubConsoleSSLSocketFactory.getSSLSocketFactory();
            Logger.d(TAG, "SSLTcpClient.connect sf.createSocket()");
            if (sf == null) {
                return valid;
            } else {
                socket = (SSLSocket) sf.createSocket(mServerAddress, ONE_WAY_PORT);

                Logger.d(TAG, "SSLTcpClient.connect socket.startHandshake");

                // Forcing the handshake here makes certificate errors surface inside this try
                // block instead of on the first write.
                socket.startHandshake();
                // getHostName can trigger a reverse name lookup when the address was built from a
                // raw IP.
                valid = defaultVerifier.verify(mServerAddress.getHostName(), socket.getSession());
                if (!valid) {
                    socket.close();
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.toString());
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                Logger.e(TAG, "Exception in closing the socket." + e1.getMessage());
            }
        }

        Logger.d(TAG, "SSLTcpClient.connect - exiting, " + valid);
        return valid;
    }
}
