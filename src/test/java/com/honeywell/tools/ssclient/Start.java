package com.honeywell.tools.ssclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.gson.JsonObject;
import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import standins.files.FileStoreStandIn;
import standins.honsensor.HonSensorService;
import standins.iothub.IotHubStandIn;
import standins.rest.RestApiStandIn;

/**
 * The start: boots the app from its manifest (Robolectric creates SSClientApp and runs its
 * onCreate; the manifest's providers start HoneywellSinapsApi), sends BOOT_COMPLETED as the system does and the OpIntel configuration as the
 * device's EZConfig service does, plays the part of the system for the services that get started, runs the loopers and WorkManager's queue, 31 s on for the startup
 * state machine's post-boot step, then opens the launcher activity. It prints the agent's log
 * lines, the services, the work and what the screen shows.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public final Application mApp = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    public IotHubStandIn mHub;
    public RestApiStandIn mRest;
    public FileStoreStandIn mFiles;
    public String mDeviceId;
    public final HonSensorService mSensors = new HonSensorService();
    private int mLogsShown;
    private int mStartId;

    /**
     * The device's part before the agent runs: it is signed with the platform key, is on Wi-Fi,
     * has a battery and a sensor service, and the system creates the manifest's providers as the
     * process starts (Robolectric creates them only on first use).
     */
    public Start() throws Exception {
        signWithPlatformKey(mApp);
        joinWiFi();
        // its sensor service (the stand-in) is what binding reaches
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HonSensorService.ACTION).setPackage(HonSensorService.PACKAGE),
                new ComponentName(HonSensorService.PACKAGE, HonSensorService.class.getName()), mSensors);
        // its battery is at 80 %, on no charger
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        for (ProviderInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** The device is on a validated Wi-Fi network (Robolectric's default network is mobile). */
    private void joinWiFi() {
        ConnectivityManager manager = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    /** Signs the app and the system package "android" with one platform key. */
    public static void signWithPlatformKey(Context context) {
        SigningInfo platform = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(platform)).setSignatures(new Signature[]{new Signature("0102030405")});
        PackageInfo system = new PackageInfo();
        system.packageName = "android";
        system.signingInfo = platform;
        shadowOf(context.getPackageManager()).installPackage(system);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo = platform;
    }

    @Test
    public void start() throws Exception {
        section("SSClientApp started: " + mApp.getClass().getName() + "; HoneywellSinapsApi initialized: "
                + HoneywellSinapsApi.getInstance().getName());
        startStandIns();
        try {
            connect();
            TenantSettings tenant = ((SSClientApp) mApp).getApplicationComponent().provideTenantSettings();
            section("onboarded as device " + mDeviceId + " of tenant "
                    + tenant.getTenantId() + "; registered with the platform; tenant settings refreshed: cloud id "
                    + tenant.getTenantCloudId() + ", API " + tenant.getTenantApiUrl() + "; hub connected; the hub received:");
            printReceived(0);
            int received = mHub.received().size();
            IotHubStandIn.Received reply = command("{\"Module\":\"DEVCOMMAND\",\"CommandId\":\"RUNCOMMAND\","
                    + "\"RequestId\":\"start-1\",\"ExecutionSequence\":\"1\",\"DeviceIds\":[],"
                    + "\"CommandArgs\":{\"CommandName\":\"ONDEMAND_TELEMETRY\",\"CommandParameters\":{}}}");
            run(Duration.ofSeconds(30));
            section("DEVCOMMAND ONDEMAND_TELEMETRY sent by the hub; its reply: " + (reply == null ? "none" : text(reply))
                    + "; then the hub received:");
            printReceived(received);
            // a drop: the high-G sensor's sample of (300, 400, 0) g, flagged
            mSensors.feed(33171026, 300f, 400f, 0f, 1f);
            for (int i = 0; i < 80; i++) {
                Thread.sleep(250);
                run(Duration.ofMillis(250));
            }
            section("a high-G sample fed to the sensor service; abuse alerts broadcast: " + shadowOf(mApp).getBroadcastIntents()
                    .stream().map(Intent::getAction).filter(action -> action.startsWith("com.honeywell.oi.alert.abuse")).toList());
        } finally {
            stopStandIns();
        }
        Activity activity = launch();
        section("launcher " + activity.getClass().getName() + " shows:");
        printViews(activity.getWindow().getDecorView(), "");
    }

    /**
     * The device joins the cloud: boot, the OpIntel configuration, 31 s for the post-boot step,
     * the onboarding configuration, then the agent's cloud start until the hub connection is up.
     */
    public void connect() throws Exception {
        boot();
        section("BOOT_COMPLETED and the OpIntel configuration delivered; services running: " + mServices.keySet());
        printWork();
        run(Duration.ofSeconds(31));
        section("31 s later");
        printWork();
        onboard();
        section("onboarding configuration delivered");
        // the agent retries its cloud start every 5 minutes (its try during onboarding had no
        // tenant yet); the connection takes real time, and the agent gives it 60 s by the clock,
        // so the clock moves 5 s a step until the hub has the device's command registration
        for (int i = 0; i < 200 && received("RegisterCommandsRequest") == 0; i++) {
            run(Duration.ofSeconds(5));
            printLogs();
        }
        mDeviceId = mHub.received().get(0).deviceId;
    }

    /**
     * The cloud's side of a command: the hub sends it to the device as a SystemCommand whose
     * parameter is the command (a module's command JSON); the agent runs until the hub has
     * received the reply to it, which this gives (null if none came).
     */
    public IotHubStandIn.Received command(String commandJson) throws Exception {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("0", commandJson);
        JsonObject request = new JsonObject();
        request.addProperty("CommandId", UUID.randomUUID().toString());
        request.addProperty("Command", "RUNCOMMAND");
        request.add("CommandParameters", parameters);
        request.addProperty("CallingIdentity", "Start");
        String messageId = mHub.sendToDevice(mDeviceId, request.toString().getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ObjectType", "SystemCommand"));
        for (int i = 0; i < 120; i++) {
            run(Duration.ofSeconds(1));
            for (IotHubStandIn.Received r : mHub.received()) {
                if (messageId.equals(r.properties.get("$.cid"))) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * BOOT_COMPLETED, then the OpIntel configuration that the device's EZConfig service imports
     * after boot (DeviceOpIntel.xml beside this class).
     */
    void boot() throws Exception {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(Duration.ZERO);
        File config = new File(mApp.getCacheDir(), "DeviceOpIntel.xml");
        try (InputStream in = Start.class.getResourceAsStream("DeviceOpIntel.xml")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mApp.sendBroadcast(new Intent("com.honeywell.ezconfig.intent.action.IMPORT_XML").putExtra("path", config.getPath()));
        run(Duration.ZERO);
    }

    private void printReceived(int from) throws Exception {
        List<IotHubStandIn.Received> all = mHub.received();
        for (IotHubStandIn.Received r : all.subList(from, all.size())) {
            System.out.println("  " + r.properties.get("ObjectType") + ": " + text(r));
        }
    }

    /** A message's body as text: the agent gzips its JSON. */
    static String text(IotHubStandIn.Received r) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (ZipException e) {
            return new String(r.body, StandardCharsets.UTF_8);
        }
    }

    long received(String objectType) {
        return mHub.received().stream().filter(r -> objectType.equals(r.properties.get("ObjectType"))).count();
    }

    /**
     * The IoT hub (8883, 443), the file store and the REST APIs: the device-management API on the
     * HTTP port, where the onboarding configuration points and the agent probes the tenant host,
     * and the cloud platform API on the port the settings name (8090).
     */
    public void startStandIns() throws Exception {
        mHub = new IotHubStandIn().start();
        mHub.trustInThisProcess(mApp.getCacheDir());
        mRest = new RestApiStandIn(IotHubStandIn.HOST);
        mRest.useHub(mHub);
        mRest.start(80, 8090);
        mFiles = new FileStoreStandIn();
        mRest.useTenantCertificate(mFiles.getCertificatePem());
    }

    public void stopStandIns() {
        mHub.stop();
        mRest.stop();
        mFiles.stop();
    }

    /**
     * The onboarding configuration that the device's EZConfig service imports from the
     * provisioning QR code (DeviceOnboarding.xml beside this class), with a token that the REST
     * stand-in issued for the tenant.
     */
    void onboard() throws Exception {
        String[] token = mRest.issueOnboardingToken("tenant-1");
        String xml;
        try (InputStream in = Start.class.getResourceAsStream("DeviceOnboarding.xml")) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File config = new File(mApp.getCacheDir(), "DeviceOnboarding.xml");
        Files.write(config.toPath(), xml.replace("TOKEN_ID", token[0]).replace("USER_JWT", token[1])
                .replace("API_KEY", mRest.getTenantApiKey("tenant-1")).getBytes(StandardCharsets.UTF_8));
        mApp.sendBroadcast(new Intent("com.honeywell.ezconfig.intent.action.IMPORT_XML").putExtra("path", config.getPath()));
        run(Duration.ZERO);
    }

    Activity launch() throws Exception {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(Duration.ZERO);
        return activity;
    }

    /**
     * Lets the given time pass, then runs the main looper and the services started meanwhile while
     * the other loopers and WorkManager's threads run on their own, until nothing more happens.
     */
    public void run(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        String before = null;
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Thread.sleep(100);
            String now = ShadowLog.getLogs().size() + " " + mServices.size() + " " + work();
            if (now.equals(before)) {
                break;
            }
            before = now;
        }
    }

    /** Creates each service once and hands it every start request, as the system does. */
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            ResolveInfo resolved = intent.getComponent() != null ? null : mApp.getPackageManager().resolveService(intent, 0);
            if (intent.getComponent() == null && resolved == null) {
                System.out.println("  no service answers " + intent);
                continue;
            }
            String name = resolved == null ? intent.getComponent().getClassName() : resolved.serviceInfo.name;
            ServiceController<? extends Service> controller = mServices.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                mServices.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    List<WorkInfo> work() throws Exception {
        return WorkManager.getInstance(mApp).getWorkInfos(WorkQuery.Builder
                .fromStates(Arrays.asList(WorkInfo.State.values())).build()).get();
    }

    private void printWork() throws Exception {
        for (WorkInfo info : work()) {
            System.out.println("  work " + info.getState() + " " + info.getTags());
        }
    }

    private void section(String title) {
        printLogs();
        System.out.println("== " + title);
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogsShown < logs.size(); mLogsShown++) {
            ShadowLog.LogItem item = logs.get(mLogsShown);
            System.out.println("  " + "VDIWEA".charAt(Math.max(0, item.type - Log.VERBOSE)) + "/" + item.tag + ": " + item.msg
                    + (item.throwable != null ? " " + item.throwable : ""));
        }
    }

    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getResources() != null ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
