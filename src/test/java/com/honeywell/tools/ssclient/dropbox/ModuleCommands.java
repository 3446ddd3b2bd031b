package com.honeywell.tools.ssclient.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IUpdateEngine;
import android.os.PowerManager;

import com.honeywell.tools.ssclient.AppSingletons;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standins.iothub.IotHubStandIn;
import standins.updateengine.UpdateEngineService;

/**
 * APPOTA, DEVCONFIG and FOTA commands from the hub stand-in to the booted, onboarded agent: each
 * module fetches its file from the file store stand-in, applies it, and its replies reach the hub.
 * One agent boots per JVM, and surefire gives each test class a JVM of its own, so each command is
 * a test class of its own that runs one of these.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class ModuleCommands {

    @Before
    public void forgetEarlierApps() throws Exception {
        AppSingletons.forget();
        // the device's data partition has room for the downloads
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    public void appOtaInstallsThePackage() throws Exception {
        Start start = new Start();
        start.startStandIns();
        try {
            start.connect();
            byte[] apk = zip("AndroidManifest.xml", new byte[]{1, 2, 3}, false);
            assertNotNull(send(start, command(start, "APPOTA", "INSTALLAPP", "appota-1",
                    "APPOTA-application/x-hon-apk", "1.0", "app.apk", apk)));
            assertEquals("SUCCESS", awaitStatus(start, "appota-1", "SUCCESS"));
        } finally {
            start.stopStandIns();
        }
    }

    public void devConfigAppliesTheConfigurationFile() throws Exception {
        Start start = new Start();
        // the device's EZConfig app: its persist folder and its import receiver
        new File(Environment.getExternalStorageDirectory(), "honeywell/persist").mkdirs();
        ComponentName ezconfig = new ComponentName("com.honeywell.tools.ezconfig", "com.honeywell.tools.ezconfig.ImportReceiver");
        PackageInfo ezconfigPackage = new PackageInfo();
        ezconfigPackage.packageName = ezconfig.getPackageName();
        ezconfigPackage.applicationInfo = new ApplicationInfo();
        ezconfigPackage.applicationInfo.packageName = ezconfig.getPackageName();
        shadowOf(start.mApp.getPackageManager()).installPackage(ezconfigPackage);
        shadowOf(start.mApp.getPackageManager()).addReceiverIfNotPresent(ezconfig);
        shadowOf(start.mApp.getPackageManager()).addIntentFilterForReceiver(ezconfig,
                new IntentFilter("com.honeywell.ezconfig.intent.action.importconfig"));
        start.startStandIns();
        try {
            start.connect();
            byte[] xml;
            try (InputStream in = Start.class.getResourceAsStream("DeviceOpIntel.xml")) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("<Key name=\"HeartBeat\">60</Key>", "<Key name=\"HeartBeat\">300</Key>")
                        .getBytes(StandardCharsets.UTF_8);
            }
            assertNotNull(send(start, command(start, "DEVCONFIG", "SETRAWCONFIG", "devconfig-1",
                    "DEVCONFIG-text/xml-hon-device-config", "1", "DeviceOpIntel.xml", xml)));
            assertEquals("SUCCESS", awaitStatus(start, "devconfig-1", "SUCCESS"));
            // the device's EZConfig app imports the file it was handed, as it does after boot
            for (Intent intent : new ArrayList<>(shadowOf(start.mApp).getBroadcastIntents())) {
                if ("com.honeywell.ezconfig.intent.action.importconfig".equals(intent.getAction())) {
                    start.mApp.sendBroadcast(new Intent("com.honeywell.ezconfig.intent.action.IMPORT_XML")
                            .putExtra("path", intent.getStringExtra("path")));
                }
            }
            start.run(Duration.ofSeconds(5));
            assertEquals(300000, ((SSClientApp) start.mApp).getApplicationComponent()
                    .provideOpIntelAppSettings().getHeartBeat());
        } finally {
            start.stopStandIns();
        }
    }

    public void fotaAppliesThePayloadThroughTheUpdateEngine() throws Exception {
        fota("FOTA-application/x-hon-ota-full", "");
    }

    /** An incremental OTA lists the versions it applies to; the device runs one of them. */
    public void incrementalFotaAppliesOnOneOfItsCompatibleVersions() throws Exception {
        fota("FOTA-application/x-hon-ota-incr", "\"CompatibleVersions\":[\"0.9\",\"1.0\"],");
    }

    private void fota(String assetType, String compatibleVersions) throws Exception {
        ShadowSystemProperties.override("ro.hsm.ver.build", "1.0");
        ShadowServiceManager.addBinderService(UpdateEngineService.SERVICE_NAME, IUpdateEngine.class, new UpdateEngineService());
        Start start = new Start();
        start.startStandIns();
        try {
            start.connect();
            byte[] payload = "CrAUpayload".getBytes(StandardCharsets.US_ASCII);
            String properties = "FILE_SIZE=" + payload.length + "\nFILE_HASH="
                    + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(payload)) + "\n";
            ByteArrayOutputStream ota = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(ota)) {
                put(out, "payload_properties.txt", properties.getBytes(StandardCharsets.US_ASCII), false);
                put(out, "payload.bin", payload, true);
            }
            assertNotNull(send(start, command(start, "FOTA", "INSTALLOTA", "fota-1",
                    assetType, "2.0", "ota.zip", ota.toByteArray()).replace("\"Priority\"", compatibleVersions + "\"Priority\"")));
            assertEquals("SUCCESS", awaitStatus(start, "fota-1", "SUCCESS"));
            // UPDATED_NEED_REBOOT: the agent restarts the device, once it has reported
            PowerManager power = start.mApp.getSystemService(PowerManager.class);
            for (int i = 0; i < 30 && shadowOf(power).getRebootReasons().isEmpty(); i++) {
                start.run(Duration.ofSeconds(1));
            }
            assertEquals(Arrays.asList("Reboot requested by OTA update"),
                    shadowOf(power).getRebootReasons());
        } finally {
            start.stopStandIns();
        }
    }

    /** A module command as the cloud sends it, for a file put in the file store stand-in. */
    private static String command(Start start, String module, String commandId, String requestId,
                                  String assetType, String version, String name, byte[] content) throws Exception {
        String id = start.mFiles.put(name, content);
        String date = String.format("%tY%<tm%<tdT%<tH%<tM%<tSZ", java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")));
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) hash.append(String.format("%02x", b));
        return "{\"Module\":\"" + module + "\",\"CommandId\":\"" + commandId + "\",\"RequestId\":\"" + requestId
                + "\",\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"AssetType\":\"" + assetType
                + "\",\"AssetVersion\":\"" + version + "\",\"FileId\":\"" + id + "\",\"AssetURL\":\"" + start.mFiles.urlOf(id)
                + "?X-Amz-Date=" + date + "&X-Amz-Expires=3600\",\"FileSize\":\"" + content.length
                + "\",\"VerificationCode\":\"" + hash + "\",\"ChecksumType\":\"SHA256\",\"Priority\":\"IMMEDIATE\"}}";
    }

    private int mLogs;

    private IotHubStandIn.Received send(Start start, String command) throws Exception {
        mLogs = ShadowLog.getLogs().size();
        return start.command(command);
    }

    /** Runs the agent until the hub has a reply to the request with this status; gives the last status seen, and its reply when it is another. */
    private String awaitStatus(Start start, String requestId, String status) throws Exception {
        String last = null;
        String reply = null;
        int seen = 0;
        for (int i = 0; i < 120 && !status.equals(last); i++) {
            start.run(Duration.ofSeconds(5));
            for (; seen < start.mHub.received().size() && !status.equals(last); seen++) {
                String body = text(start.mHub.received().get(seen).body);
                if (body.contains("\\\"RequestId\\\":\\\"" + requestId + "\\\"")) {
                    last = body.replaceAll(".*\"OP_STATUS\",\"Value\":\"([A-Z_]*)\".*", "$1");
                    reply = body;
                    System.out.println("  hub: " + last + " " + body);
                }
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(mLogs, ShadowLog.getLogs().size())) {
            System.out.println("  " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
        return status.equals(last) ? last : last + " " + reply;
    }

    private static String text(byte[] body) throws Exception {
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] zip(String name, byte[] content, boolean stored) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            put(out, name, content, stored);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream out, String name, byte[] content, boolean stored) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        if (stored) {
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(content.length);
            entry.setCrc(crc.getValue());
        }
        out.putNextEntry(entry);
        out.write(content);
        out.closeEntry();
    }
}
