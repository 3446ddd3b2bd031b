/*
 * Stand-in for the cloud file store that command downloads come from and asset uploads go to,
 * with the two files API calls that lead to it (api/v2/files/{id}: where a file is and its
 * SHA-256; api/v3/files/uploadposturl: a signed POST form for a new upload). An HTTPS server on
 * 127.0.0.1 whose certificate is made at start; its PEM is what the device pins as the tenant
 * public key. It serves the files put in it (with Range) and keeps the bytes of each upload whose
 * form it signed. The REST stand-in of the device-management API can hand the files API paths to
 * handle().
 */
package standins.files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FileStoreStandIn {

    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final HttpsServer mServer;
    private final String mCertificatePem;
    private final byte[] mSigningKey = new byte[32];
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, String> mKeysById = new ConcurrentHashMap<>();

    public FileStoreStandIn() throws Exception {
        new SecureRandom().nextBytes(mSigningKey);
        File dir = Files.createTempDirectory("filestore").toFile();
        File store = new File(dir, "store.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        mCertificatePem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(keyStore.getCertificate("store").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mServer.createContext("/", exchange -> {
            if (!handle(exchange)) send(exchange, 404, "text/plain", new byte[0]);
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** The base URL, ending in "/". */
    public String getBaseUrl() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The server's certificate, as the device pins it. */
    public String getCertificatePem() {
        return mCertificatePem;
    }

    /** Puts a file in the store, as an upload to the cloud would; gives its file id. */
    public String put(String name, byte[] bytes) {
        String id = UUID.randomUUID().toString();
        String key = "files/" + id + "/" + name;
        mFiles.put(key, bytes);
        mKeysById.put(id, key);
        return id;
    }

    /** Where the file of this id is served. */
    public String urlOf(String id) {
        return getBaseUrl() + mKeysById.get(id);
    }

    /** The bytes stored under a key (files/<id>/<name>, uploads/<id>/<name>), or null. */
    public byte[] get(String key) {
        return mFiles.get(key);
    }

    /** The keys of what has been stored. */
    public java.util.Set<String> keys() {
        return mFiles.keySet();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Answers the request if it is one of the store's; false if not. */
    public boolean handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && mFiles.containsKey(path.substring(1))) {
            serve(exchange, mFiles.get(path.substring(1)));
        } else if ("GET".equals(method) && path.startsWith("/api/v2/files/")) {
            String key = mKeysById.get(path.substring("/api/v2/files/".length()));
            if (key == null) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("fileUrl", getBaseUrl() + key);
            answer.addProperty("checksum", sha256(mFiles.get(key)));
            answer.addProperty("checksumAlgorithm", "SHA256");
            answer.addProperty("size", mFiles.get(key).length);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.equals("/api/v3/files/uploadposturl")) {
            uploadForm(exchange);
        } else if ("POST".equals(method) && path.equals("/upload")) {
            upload(exchange);
        } else {
            return false;
        }
        return true;
    }

    private void serve(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(bytes, from, bytes.length);
        send(exchange, range != null ? 206 : 200, "application/octet-stream", part);
    }

    private void uploadForm(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject request = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = UUID.randomUUID().toString();
        String key = "uploads/" + id + "/" + request.get("name").getAsString();
        String date = String.format("%tY%<tm%<tdT%<tH%<tM%<tSZ", System.currentTimeMillis());
        String policy = Base64.getEncoder().encodeToString(("{\"conditions\":[{\"bucket\":\"assets\"},{\"key\":\""
                + key + "\"}]}").getBytes(StandardCharsets.UTF_8));
        JsonObject parts = new JsonObject();
        parts.addProperty("bucket", "assets");
        parts.addProperty("key", key);
        parts.addProperty("x-amz-meta-assettype", request.has("properties")
                ? request.getAsJsonObject("properties").get("AssetType").getAsString() : "");
        parts.addProperty("x-amz-meta-userid", request.has("id") ? request.get("id").getAsString() : "");
        parts.addProperty("x-amz-algorithm", "AWS4-HMAC-SHA256");
        parts.addProperty("x-amz-credential", "standin/" + date.substring(0, 8));
        parts.addProperty("x-amz-date", date);
        parts.addProperty("policy", policy);
        parts.addProperty("x-amz-signature", sign(policy));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("uploadPostUrl", getBaseUrl() + "upload");
        answer.add("urlParts", parts);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the file of a multipart form whose policy this store signed for its key. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        Map<String, byte[]> fields = parseMultipart(read(exchange), ("--" + type.substring(b + 9)).getBytes(StandardCharsets.US_ASCII));
        String policy = text(fields.get("policy"));
        String key = text(fields.get("key"));
        boolean signed = policy != null && key != null && sign(policy).equals(text(fields.get("x-amz-signature")))
                && new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8).contains("\"key\":\"" + key + "\"");
        if (!signed || fields.get("file") == null) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        mFiles.put(key, fields.get("file"));
        send(exchange, 204, "text/plain", new byte[0]);
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, byte[] boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                fields.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey, "HmacSHA256"));
            return hex(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204) out.write(body);
        }
    }
}
