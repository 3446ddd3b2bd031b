/*
 * Stand-in for the LAN console server that the older agent (SSClientService) talks to, a host
 * these machines lack. It listens for TLS on 127.0.0.1 (a port of its own, which the agent reaches
 * through its ServerPort setting), asks the agent for its client certificate and trusts only the
 * one it is given, and announces itself with UDP discovery frames sent to 127.0.0.1 on the agent's
 * listen port. Frames on the TLS link are a 4-byte big-endian length and the message, gzipped
 * behind a 4-byte little-endian character count; the agent ends each of its frames with CR LF.
 * It records every message the agent sends and can send the agent a message. Its own certificate
 * is self-signed and made when it starts.
 */
package standins.console;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class ConsoleServerStandIn implements Closeable {

    private static final char[] KEY_PASSWORD = "console".toCharArray();
    private static final int NAME_SIZE = 16;
    private static final int IP_SIZE = 128;

    private final InetAddress mLocal = InetAddress.getLoopbackAddress();
    private final SSLServerSocket mServer;
    private final List<String> mReceived = new ArrayList<>();
    private volatile SSLSocket mSession;
    private volatile DataOutputStream mOut;
    private volatile boolean mRun = true;
    private int mConnections;
    private Thread mAnnouncer;

    /** Opens the TLS port, trusting only the given client certificate. */
    public ConsoleServerStandIn(X509Certificate trustedClient) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=console-stand-in");
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                        new Date(now + 86400000L * 365), name, kp.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("console", kp.getPrivate(), KEY_PASSWORD, new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("client", trustedClient);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        mServer = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5, mLocal);
        mServer.setNeedClientAuth(true);
        Thread t = new Thread(this::accept, "console-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Number of TLS sessions the agent has completed (handshake done, client certificate checked). */
    public synchronized int getConnections() {
        return mConnections;
    }

    /** Sends a discovery frame with the given broadcast id to 127.0.0.1:udpPort every second until closed. */
    public void announce(final int udpPort, final String broadcastId) {
        mAnnouncer = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket(0, mLocal)) {
                byte[] frame = discoveryFrame(broadcastId);
                while (mRun) {
                    socket.send(new DatagramPacket(frame, frame.length, mLocal, udpPort));
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // closed
            }
        }, "console-stand-in-discovery");
        mAnnouncer.setDaemon(true);
        mAnnouncer.start();
    }

    // type, port, queue IP, master name, broadcast id
    private byte[] discoveryFrame(String broadcastId) {
        ByteBuffer b = ByteBuffer.allocate(1 + 4 + IP_SIZE + NAME_SIZE + NAME_SIZE);
        b.put((byte) 'D');
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(getPort());
        b.put(fixed(mLocal.getHostAddress(), IP_SIZE));
        b.put(fixed("StandIn", NAME_SIZE));
        b.put(fixed(broadcastId, NAME_SIZE));
        return b.array();
    }

    private static byte[] fixed(String s, int size) {
        byte[] out = new byte[size];
        byte[] in = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(in, 0, out, 0, Math.min(in.length, size));
        return out;
    }

    private void accept() {
        while (mRun) {
            try (SSLSocket s = (SSLSocket) mServer.accept()) {
                mSession = s;
                s.startHandshake();
                synchronized (this) {
                    mConnections++;
                    notifyAll();
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                mOut = new DataOutputStream(s.getOutputStream());
                while (mRun) {
                    byte[] buf = new byte[in.readInt()];
                    in.readFully(buf);
                    in.readFully(new byte[2]); // CR LF
                    String msg = decompress(buf);
                    synchronized (this) {
                        mReceived.add(msg);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // session ended; wait for the next one
            } finally {
                mOut = null;
            }
        }
    }

    /** Sends one message to the connected agent. */
    public void send(String msg) throws IOException {
        DataOutputStream out = mOut;
        if (out == null) {
            throw new IOException("no agent connected");
        }
        byte[] buf = compress(msg);
        synchronized (out) {
            out.writeInt(buf.length);
            out.write(buf);
            out.flush();
        }
    }

    public synchronized List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /** Waits up to timeoutMs for a received message that matches, and returns it (null on timeout). */
    public synchronized String await(Predicate<String> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String m : mReceived) {
                if (match.test(m)) {
                    return m;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Waits up to timeoutMs for a session whose messages can be sent; true if one is open. */
    public synchronized boolean awaitSession(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (mOut == null || mReceived.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(Math.min(left, 100));
        }
        return true;
    }

    private static byte[] compress(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(s.length()).array());
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String decompress(byte[] buf) throws IOException {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(buf, 4, buf.length - 4))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            zip.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() throws IOException {
        mRun = false;
        if (mAnnouncer != null) {
            mAnnouncer.interrupt();
        }
        mServer.close();
        SSLSocket s = mSession;
        if (s != null) {
            s.close();
        }
    }
}
