/*
 * Stand-in for two hosts these machines lack: the device-management REST API (onboarding, auth,
 * tenant information, enrolled status, file download and upload; the sinaps_*_api_url /
 * tenant_url_key settings) and the cloud platform's REST API (raw-public-key challenge, system
 * registration, firmware update query; the sentience_*_weburl settings). One server, two ports on 127.0.0.1. Every answer is made from the
 * request and from what earlier requests registered: devices onboard with their public key, sign
 * challenges with the matching private key, and get tokens this server signs and checks.
 */
package standins.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RestApiStandIn {

    /** One onboarded device. */
    public static final class Device {
        public String systemId;
        public String publicKey;
        public String ownershipCode;
        public String tenantId;
        public String guid;
    }

    /** One tenant, made when its first onboarding token is issued. */
    static final class Tenant {
        String tenantId;
        String apiKey;
    }

    private final Map<String, Device> mDevices = new ConcurrentHashMap<>();
    private final Map<String, Tenant> mTenants = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mChallenges = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, String> mFirmwareVersions = new ConcurrentHashMap<>();
    private final byte[] mSecret = new byte[32];
    private final SecureRandom mRandom = new SecureRandom();
    private String mCaPublicKey;
    private final String mHubHost;
    private standins.iothub.IotHubStandIn mHub;
    private standins.files.FileStoreStandIn mFileStore;
    private HttpServer mManagementServer;
    private HttpServer mPlatformServer;
    private int mManagementPort;
    private int mPlatformPort;

    public RestApiStandIn(final String hubHost) {
        mHubHost = hubHost;
        mRandom.nextBytes(mSecret);
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            mCaPublicKey = Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the device-management API on one port and the cloud platform API on the other. */
    public synchronized void start(final int managementPort, final int platformPort) throws IOException {
        mManagementServer = HttpServer.create(new InetSocketAddress("127.0.0.1", managementPort), 0);
        mManagementServer.createContext("/", exchange -> handle(exchange, true));
        mManagementServer.start();
        mManagementPort = mManagementServer.getAddress().getPort();
        mPlatformServer = HttpServer.create(new InetSocketAddress("127.0.0.1", platformPort), 0);
        mPlatformServer.createContext("/", exchange -> handle(exchange, false));
        mPlatformServer.start();
        mPlatformPort = mPlatformServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mManagementServer != null) mManagementServer.stop(0);
        if (mPlatformServer != null) mPlatformServer.stop(0);
    }

    /**
     * The administrator's side: a one-time onboarding token for a tenant, as a device onboarding
     * file carries it (TokenId and UserJWTToken). The tenant is made on first use.
     */
    public String[] issueOnboardingToken(final String tenantId) {
        mTenants.computeIfAbsent(tenantId, id -> {
            final Tenant tenant = new Tenant();
            tenant.tenantId = id;
            tenant.apiKey = randomHex(16);
            return tenant;
        });
        final String tokenId = UUID.randomUUID().toString();
        final JsonObject claims = new JsonObject();
        claims.addProperty("kind", "onboarding");
        claims.addProperty("tenantId", tenantId);
        claims.addProperty("jti", tokenId);
        return new String[]{tokenId, makeJwt(claims, 3600)};
    }

    /** Hub connection details then carry tokens that this hub accepts. */
    public void useHub(final standins.iothub.IotHubStandIn hub) {
        mHub = hub;
    }

    /** Upload forms then come from this file store, where the uploads go. */
    public void useFileStore(final standins.files.FileStoreStandIn fileStore) {
        mFileStore = fileStore;
    }

    /** The tenant's certificate, which the device pins (for example the file store's PEM). */
    public void useTenantCertificate(final String pem) {
        mCaPublicKey = pem;
    }

    public int getManagementPort() {
        return mManagementPort;
    }

    public int getPlatformPort() {
        return mPlatformPort;
    }

    /** The administrator's side: a file that devices may fetch by its id. */
    public void putFile(final String fileId, final byte[] content) {
        mFiles.put(fileId, content);
    }

    /** The administrator's side: a firmware version of an asset, offered to devices holding an older one. */
    public void putFirmware(final String assetName, final String version, final byte[] content) {
        mFiles.put("firmware-" + assetName + "-" + version, content);
        mFirmwareVersions.put(assetName, version);
    }

    /** A file as stored, whether put by the administrator or uploaded by a device; else null. */
    public byte[] getFile(final String fileId) {
        return mFiles.get(fileId);
    }

    /** The device registered under systemId, or null. */
    public Device getDevice(final String systemId) {
        return mDevices.get(systemId);
    }

    public String getTenantApiKey(final String tenantId) {
        final Tenant tenant = mTenants.get(tenantId);
        return tenant == null ? null : tenant.apiKey;
    }

    private void handle(final HttpExchange exchange, final boolean management) throws IOException {
        int status = 404;
        String answer = "{}";
        try {
            final String path = exchange.getRequestURI().getPath();
            final String method = exchange.getRequestMethod();
            if (management && path.startsWith("/files/")) {
                serveFile(exchange, method, path.substring("/files/".length()));
                return;
            }
            if (management && mFileStore != null && path.equals("/api/v3/files/uploadposturl") && mFileStore.handle(exchange)) {
                return;
            }
            final String body = readBody(exchange.getRequestBody());
            final String bearer = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
            final Object[] result = management
                    ? management(method, path, body, bearer, exchange.getRequestHeaders().getFirst("x-device-serial"))
                    : platform(method, path, body, bearer);
            status = (Integer) result[0];
            answer = (String) result[1];
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] management(final String method, final String path, final String body, final String bearer, final String serial) {
        if ("GET".equals(method) && path.equals("/")) {
            // the device's reachability probe of the tenant host
            return new Object[]{204, ""};
        }
        if ("POST".equals(method) && path.equals("/api/auth")) {
            final JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            final String clientType = request.get("clientType").getAsString();
            final String accessToken = request.get("accessToken").getAsString();
            final Device device = serial == null ? null : mDevices.get(serial);
            if (device == null) {
                return new Object[]{401, "{\"message\":\"unknown device\"}"};
            }
            final JsonObject answer = new JsonObject();
            if ("DEVICEAPP".equals(clientType) || "GDEVICEAPP".equals(clientType)) {
                // the access token is the device serial signed with the device's key
                if (!verify(device.publicKey, serial.getBytes(StandardCharsets.UTF_8), accessToken)) {
                    return new Object[]{401, "{\"message\":\"bad signature\"}"};
                }
                final JsonObject claims = new JsonObject();
                claims.addProperty("kind", "device");
                claims.addProperty("sub", serial);
                claims.addProperty("tenantId", device.tenantId);
                answer.addProperty("accessToken", makeJwt(claims, 3600));
            } else {
                final JsonObject claims = checkJwt(accessToken, "device");
                if (claims == null || !serial.equals(claims.get("sub").getAsString())) {
                    return new Object[]{401, "{\"message\":\"bad token\"}"};
                }
                answer.addProperty("userName", device.guid);
                answer.addProperty("accessToken", mHub != null
                        ? mHub.sasToken(device.guid, 3600) : sasToken(clientType + "/" + device.guid));
            }
            return new Object[]{200, answer.toString()};
        }
        if ("GET".equals(method) && path.startsWith("/api/tenants/v2/devices/")) {
            final String systemId = path.substring("/api/tenants/v2/devices/".length());
            final JsonObject claims = checkJwt(bearer, "device");
            final Device device = mDevices.get(systemId);
            if (claims == null || device == null || !systemId.equals(claims.get("sub").getAsString())) {
                return new Object[]{401, "{\"message\":\"not authorized\"}"};
            }
            return new Object[]{200, tenantInformation(mTenants.get(device.tenantId)).toString()};
        }
        if ("GET".equals(method) && path.startsWith("/api/devices/") && path.endsWith("/enrolledstatus")) {
            final String systemId = path.substring("/api/devices/".length(), path.length() - "/enrolledstatus".length());
            final JsonObject answer = new JsonObject();
            answer.addProperty("enrolled", mDevices.containsKey(systemId));
            return new Object[]{200, answer.toString()};
        }
        if ("GET".equals(method) && path.startsWith("/api/v2/files/")) {
            final String fileId = path.substring("/api/v2/files/".length());
            final byte[] content = mFiles.get(fileId);
            if (checkJwt(bearer, "device") == null) {
                return new Object[]{401, "{\"message\":\"not authorized\"}"};
            }
            if (content == null) {
                return new Object[]{404, "{\"message\":\"no such file\"}"};
            }
            final JsonObject answer = new JsonObject();
            answer.addProperty("fileUrl", "http://127.0.0.1:" + mManagementPort + "/files/" + fileId);
            answer.addProperty("checksum", sha256Hex(content));
            answer.addProperty("checksumAlgorithm", "SHA256");
            answer.addProperty("size", content.length);
            return new Object[]{200, answer.toString()};
        }
        if ("POST".equals(method) && path.equals("/api/v3/files/uploadposturl")) {
            if (checkJwt(bearer, "device") == null) {
                return new Object[]{401, "{\"message\":\"not authorized\"}"};
            }
            final String fileId = UUID.randomUUID().toString();
            final JsonObject answer = new JsonObject();
            answer.addProperty("id", fileId);
            answer.addProperty("uploadPostUrl", "http://127.0.0.1:" + mManagementPort + "/files/" + fileId);
            // the fields the upload form carries: what the request named
            answer.add("urlParts", JsonParser.parseString(body.isEmpty() ? "{}" : body));
            return new Object[]{200, answer.toString()};
        }
        if ("POST".equals(method) && path.equals("/api/v3/deviceonboarding/mobilegateways")) {
            return new Object[]{200, onboard(body, bearer).toString()};
        }
        return new Object[]{404, "{\"message\":\"no such path\"}"};
    }

    private JsonObject onboard(final String body, final String bearer) {
        final JsonObject answer = new JsonObject();
        final JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        final JsonObject claims = checkJwt(bearer, "onboarding");
        final JsonObject details = request.getAsJsonObject("RegistrationDetails");
        final String code;
        if (claims == null) {
            code = jwtExpired(bearer) ? "58" : "51";
        } else if (!request.has("TokenId") || !claims.get("jti").getAsString().equals(request.get("TokenId").getAsString())
                || !request.has("QRCodeHash") || request.get("QRCodeHash").getAsString().isEmpty()) {
            code = "54";
        } else if (details == null || !details.has("systemId") || !details.has("publicKey")
                || toPublicKey(details.get("publicKey").getAsString()) == null) {
            code = "55";
        } else {
            final String systemId = details.get("systemId").getAsString();
            final String tenantId = claims.get("tenantId").getAsString();
            final Device known = mDevices.get(systemId);
            if (known != null && known.publicKey.equals(details.get("publicKey").getAsString())) {
                code = known.tenantId.equals(tenantId) ? "57" : "3";
            } else if (known != null) {
                code = "52";
            } else {
                code = "2";
            }
            if (!"52".equals(code)) {
                final Device device = known != null ? known : new Device();
                device.systemId = systemId;
                device.publicKey = details.get("publicKey").getAsString();
                device.ownershipCode = details.has("ownershipCode") ? details.get("ownershipCode").getAsString() : "";
                device.tenantId = tenantId;
                device.guid = UUID.nameUUIDFromBytes(systemId.getBytes(StandardCharsets.UTF_8)).toString();
                mDevices.put(systemId, device);
                answer.addProperty("message", device.guid);
            }
        }
        answer.addProperty("statusCode", code);
        return answer;
    }

    private JsonObject tenantInformation(final Tenant tenant) {
        final JsonObject info = new JsonObject();
        info.addProperty("tenantId", tenant.tenantId);
        info.addProperty("tenantName", tenant.tenantId);
        info.addProperty("organization", tenant.tenantId);
        info.addProperty("location", "127.0.0.1");
        info.addProperty("issuer", "http://127.0.0.1:" + mManagementPort + "/");
        info.addProperty("audience", tenant.tenantId);
        info.addProperty("createdDate", "");
        // joined with a hub, the tenant is an IoT hub tenant whose queue is the hub's host
        info.addProperty("endpoint", mHub != null ? "IotHub" : "Sentience");
        final JsonArray properties = new JsonArray();
        if (mHub != null) {
            addProperty(properties, "queue", mHubHost);
        }
        addProperty(properties, "APIBaseURL", "http://127.0.0.1:" + mManagementPort + "/");
        addProperty(properties, "APIGatewayKey", tenant.apiKey);
        addProperty(properties, "APICAPublicKey", gzipBase64(mCaPublicKey));
        addProperty(properties, "RegistrationApi", "http://127.0.0.1:" + mPlatformPort);
        addProperty(properties, "AuthenticationApi", "http://127.0.0.1:" + mPlatformPort);
        addProperty(properties, "FirmwareApi", "http://127.0.0.1:" + mPlatformPort);
        info.add("properties", properties);
        final JsonObject answer = new JsonObject();
        answer.add("tenantInfo", info);
        answer.add("licenseInfo", null);
        return answer;
    }

    private Object[] platform(final String method, final String path, final String body, final String bearer) {
        if (!"POST".equals(method)) {
            return new Object[]{404, "{}"};
        }
        switch (path) {
            case "/api/RpkChallenge/RequestChallenge": {
                final String systemId = JsonParser.parseString(body).getAsJsonObject().get("SystemId").getAsString();
                if (!mDevices.containsKey(systemId)) {
                    return new Object[]{404, "{}"};
                }
                final byte[] challenge = new byte[32];
                mRandom.nextBytes(challenge);
                mChallenges.put(systemId, challenge);
                final JsonObject answer = new JsonObject();
                answer.addProperty("ChallengeString", Base64.getEncoder().encodeToString(challenge));
                return new Object[]{200, answer.toString()};
            }
            case "/api/RpkChallenge/ChallengeResponse": {
                final JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                final String systemId = request.get("SystemId").getAsString();
                final byte[] challenge = mChallenges.remove(systemId);
                final byte[] salt = Base64.getDecoder().decode(request.get("ClientRandom").getAsString());
                if (challenge == null) {
                    return new Object[]{401, "{}"};
                }
                final byte[] signed = new byte[challenge.length + salt.length];
                System.arraycopy(challenge, 0, signed, 0, challenge.length);
                System.arraycopy(salt, 0, signed, challenge.length, salt.length);
                if (!verify(mDevices.get(systemId).publicKey, signed, request.get("ClientRandomSignature").getAsString())) {
                    return new Object[]{401, "{}"};
                }
                final JsonObject claims = new JsonObject();
                claims.addProperty("kind", "identity");
                claims.addProperty("sub", systemId);
                final JsonObject answer = new JsonObject();
                answer.addProperty("IdentityJwt", makeJwt(claims, 3600));
                return new Object[]{200, answer.toString()};
            }
            case "/api/SystemRegistrationApi/Register": {
                final JsonObject claims = checkJwt(bearer, "identity");
                if (claims == null) {
                    return new Object[]{401, "{}"};
                }
                final Device device = mDevices.get(claims.get("sub").getAsString());
                final JsonArray answer = new JsonArray();
                answer.add(connection("IotHub2", mHubHost, device.guid, mHub != null
                        ? mHub.sasToken(device.guid, 3600) : sasToken(mHubHost + "/devices/" + device.guid)));
                answer.add(connection("FileUploadService", "http://127.0.0.1:" + mPlatformPort + "/files/" + device.guid,
                        device.guid, sasToken("files/" + device.guid)));
                return new Object[]{200, answer.toString()};
            }
            case "/api/UpdatesQuery/GetFirmwareUpdate": {
                if (checkJwt(bearer, "identity") == null) {
                    return new Object[]{401, "{}"};
                }
                // each asset the device names whose offered version is newer than the one it holds
                final JsonArray answer = new JsonArray();
                for (com.google.gson.JsonElement element : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("CurrentAssets")) {
                    final JsonObject asset = element.getAsJsonObject();
                    final String name = asset.get("AssetName").getAsString();
                    final String offered = mFirmwareVersions.get(name);
                    if (offered != null && compareVersions(offered, asset.get("CurrentVersion").getAsString()) > 0) {
                        final String fileId = "firmware-" + name + "-" + offered;
                        final JsonObject update = new JsonObject();
                        update.addProperty("AssetName", name);
                        update.addProperty("NewVersion", offered);
                        update.addProperty("DownloadUrl", "http://127.0.0.1:" + mManagementPort + "/files/" + fileId);
                        update.addProperty("VerificationCode", sha256Hex(mFiles.get(fileId)));
                        answer.add(update);
                    }
                }
                return new Object[]{200, answer.toString()};
            }
            default:
                return new Object[]{404, "{}"};
        }
    }

    /** GET sends a stored file; POST or PUT stores the request body under the id. */
    private void serveFile(final HttpExchange exchange, final String method, final String fileId) throws IOException {
        byte[] content = mFiles.get(fileId);
        int status = 200;
        if ("POST".equals(method) || "PUT".equals(method)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = exchange.getRequestBody().read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            mFiles.put(fileId, bytes.toByteArray());
            content = new byte[0];
        } else if (content == null) {
            status = 404;
            content = new byte[0];
        }
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** Dotted versions compared part by part, numbers as numbers. */
    private static int compareVersions(final String a, final String b) {
        final String[] left = a.split("\\.");
        final String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            final String l = i < left.length ? left[i] : "0";
            final String r = i < right.length ? right[i] : "0";
            final int result = l.matches("\\d+") && r.matches("\\d+")
                    ? Long.compare(Long.parseLong(l), Long.parseLong(r)) : l.compareTo(r);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String sha256Hex(final byte[] content) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject connection(final String type, final String path, final String user, final String password) {
        final JsonObject detail = new JsonObject();
        detail.addProperty("ServerType", type);
        detail.addProperty("Path", path);
        detail.addProperty("UserName", user);
        detail.addProperty("Password", password);
        return detail;
    }

    private static void addProperty(final JsonArray properties, final String name, final String value) {
        final JsonObject property = new JsonObject();
        property.addProperty("name", name);
        property.addProperty("value", value);
        properties.add(property);
    }

    private String makeJwt(final JsonObject claims, final long lifetimeSeconds) {
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + lifetimeSeconds);
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        final String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + encoder.encodeToString(hmac(unsigned.getBytes(StandardCharsets.UTF_8)));
    }

    /** The claims of a JWT this server signed, of the given kind and not expired; else null. */
    private JsonObject checkJwt(final String jwt, final String kind) {
        final JsonObject claims = jwtClaims(jwt);
        if (claims == null || jwtExpired(jwt) || !claims.has("kind") || !kind.equals(claims.get("kind").getAsString())) {
            return null;
        }
        return claims;
    }

    private JsonObject jwtClaims(final String jwt) {
        if (jwt == null) return null;
        final String[] parts = jwt.split("\\.");
        if (parts.length != 3) return null;
        final byte[] expected = hmac((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        if (!java.security.MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private boolean jwtExpired(final String jwt) {
        final JsonObject claims = jwtClaims(jwt);
        return claims != null && claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000;
    }

    private String sasToken(final String resource) {
        final long expiry = System.currentTimeMillis() / 1000 + 3600;
        try {
            final String sr = URLEncoder.encode(resource, "UTF-8");
            final String sig = URLEncoder.encode(Base64.getEncoder().encodeToString(
                    hmac((sr + "\n" + expiry).getBytes(StandardCharsets.UTF_8))), "UTF-8");
            return "SharedAccessSignature sr=" + sr + "&sig=" + sig + "&se=" + expiry + "&skn=";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(final byte[] data) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PublicKey toPublicKey(final String base64) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verify(final String publicKey, final byte[] data, final String base64Signature) {
        try {
            final Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(toPublicKey(publicKey));
            signature.update(data);
            return signature.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String gzipBase64(final String text) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(final int bytes) {
        final byte[] value = new byte[bytes];
        mRandom.nextBytes(value);
        final StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String bearer(final String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static String readBody(final InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }

    /** Runs both APIs on the ports the settings name (8089 and 8090) until the process ends. */
    public static void main(final String[] args) throws IOException {
        final RestApiStandIn standIn = new RestApiStandIn(args.length > 0 ? args[0] : "127.0.0.1");
        standIn.start(8089, 8090);
    }
}
