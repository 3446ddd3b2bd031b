/*
 * Stand-in for the cloud IoT hub that the device client (com.microsoft.azure.sdk.iot.device) talks to.
 * An MQTT broker (Moquette) on 127.0.0.1 speaks the hub's MQTT device protocol, over TLS on 8883 and
 * over secure WebSockets on 443 at the hub's path. Devices sign in with a SAS token made by
 * sasToken(), which the broker checks (signature, resource, expiry). It records every
 * device-to-cloud message (topic, properties, body) and sends cloud-to-device messages to a
 * device. Its TLS certificate is self-signed for 127.0.0.1/localhost; trustInThisProcess() makes
 * the JVM's default trust store hold only that certificate.
 */
package standins.iothub;

import io.moquette.broker.ISslContextCreator;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class IotHubStandIn {
    public static final String HOST = "127.0.0.1";
    private static final String WEBSOCKET_PATH = "/$iothub/websocket?iothub-no-client-cert=true";
    private static final String EVENTS = "/messages/events/";
    private static final String DEVICEBOUND = "/messages/devicebound/";

    /** One message a device sent to the hub. */
    public static final class Received {
        public final String deviceId;
        public final String topic;
        public final Map<String, String> properties;
        public final byte[] body;

        Received(String deviceId, String topic, Map<String, String> properties, byte[] body) {
            this.deviceId = deviceId;
            this.topic = topic;
            this.properties = properties;
            this.body = body;
        }
    }

    private final byte[] sharedAccessKey = new byte[32];
    private final List<Received> received = new ArrayList<>();
    private final Server server = new Server();
    private X509Certificate certificate;
    private KeyPair keyPair;

    public IotHubStandIn() {
        new SecureRandom().nextBytes(sharedAccessKey);
    }

    /** Starts the broker on 127.0.0.1: MQTT over TLS on mqttsPort, MQTT over secure WebSockets on wssPort. */
    public IotHubStandIn start(int mqttsPort, int wssPort) throws Exception {
        makeCertificate();
        Properties properties = new Properties();
        properties.setProperty("host", HOST);
        properties.setProperty("port", "disabled");
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("ssl_port", Integer.toString(mqttsPort));
        properties.setProperty("secure_websocket_port", Integer.toString(wssPort));
        properties.setProperty("websocket_path", WEBSOCKET_PATH);
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("immediate_buffer_flush", "true");
        properties.setProperty("netty.mqtt.message_size", "262144");
        List<InterceptHandler> handlers = Collections.singletonList(new Recorder());
        ISslContextCreator ssl = () -> {
            try {
                return SslContextBuilder.forServer(keyPair.getPrivate(), certificate)
                        .sslProvider(SslProvider.JDK).build();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        server.startServer(new MemoryConfig(properties), handlers, ssl, new SasAuthenticator(), new DeviceTopics());
        return this;
    }

    /** Starts on the ports the device client uses: 8883 (MQTT) and 443 (MQTT over WebSockets). */
    public IotHubStandIn start() throws Exception {
        return start(8883, 443);
    }

    public void stop() {
        server.stopServer();
    }

    /** A SAS token for deviceId on this hub, valid for the given seconds. */
    public String sasToken(String deviceId, long validSeconds) {
        String resource = encode(HOST + "/devices/" + deviceId);
        long expiry = System.currentTimeMillis() / 1000 + validSeconds;
        return "SharedAccessSignature sr=" + resource + "&sig=" + encode(sign(resource + "\n" + expiry))
                + "&se=" + expiry;
    }

    /** Writes a trust store with only this hub's certificate and makes it the JVM default. */
    public void trustInThisProcess(File dir) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("iothub-stand-in", certificate);
        File file = new File(dir, "iothub-stand-in-trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Sends a cloud-to-device message; returns its message id. */
    public String sendToDevice(String deviceId, byte[] body, Map<String, String> properties) {
        String messageId = UUID.randomUUID().toString();
        StringBuilder topic = new StringBuilder("devices/").append(deviceId).append(DEVICEBOUND)
                .append("%24.mid=").append(encode(messageId));
        for (Map.Entry<String, String> property : properties.entrySet()) {
            topic.append('&').append(encode(property.getKey())).append('=').append(encode(property.getValue()));
        }
        MqttPublishMessage message = MqttMessageBuilders.publish()
                .topicName(topic.toString())
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.wrappedBuffer(body))
                .build();
        server.internalPublish(message, "iothub-stand-in");
        return messageId;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Waits up to timeoutMs for a received message that matches. */
    public synchronized Received await(Predicate<Received> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Received r : received) {
                if (match.test(r)) {
                    return r;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private synchronized void record(Received r) {
        received.add(r);
        notifyAll();
    }

    private final class Recorder extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "iothub-stand-in-recorder";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            try {
                String topic = msg.getTopicName();
                int events = topic.indexOf(EVENTS);
                if (topic.startsWith("devices/") && events > 0) {
                    String deviceId = topic.substring("devices/".length(), events);
                    byte[] body = ByteBufUtil.getBytes(msg.getPayload());
                    record(new Received(deviceId, topic, parseProperties(topic.substring(events + EVENTS.length())), body));
                }
            } finally {
                super.onPublish(msg);
            }
        }
    }

    /** Checks the device's SAS token: resource is this hub and the client id's device, signature, expiry. */
    private final class SasAuthenticator implements IAuthenticator {
        @Override
        public boolean checkValid(String clientId, String username, byte[] password) {
            if (password == null || username == null || !username.startsWith(HOST + "/" + clientId + "/")) {
                return false;
            }
            String token = new String(password, StandardCharsets.UTF_8);
            if (!token.startsWith("SharedAccessSignature ")) {
                return false;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : token.substring("SharedAccessSignature ".length()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String resource = fields.get("sr");
            String expiry = fields.get("se");
            String signature = fields.get("sig");
            if (resource == null || expiry == null || signature == null
                    || !decode(resource).equals(HOST + "/devices/" + clientId)) {
                return false;
            }
            try {
                if (Long.parseLong(expiry) < System.currentTimeMillis() / 1000) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
            return sign(resource + "\n" + expiry).equals(decode(signature));
        }
    }

    /** A device may publish to its own events topic and read its own cloud-to-device topic. */
    private static final class DeviceTopics implements IAuthorizatorPolicy {
        @Override
        public boolean canWrite(Topic topic, String user, String client) {
            return topic.toString().startsWith("devices/" + client + EVENTS);
        }

        @Override
        public boolean canRead(Topic topic, String user, String client) {
            return topic.toString().startsWith("devices/" + client + DEVICEBOUND);
        }
    }

    private static Map<String, String> parseProperties(String encoded) {
        Map<String, String> properties = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                properties.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return properties;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sharedAccessKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void makeCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + HOST);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60_000L), new Date(now + 24L * 3600_000L), name, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, HOST), new GeneralName(GeneralName.dNSName, "localhost")}));
        certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
