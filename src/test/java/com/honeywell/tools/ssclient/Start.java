package com.honeywell.tools.ssclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    final Application mApp = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private int mLogsShown;
    private int mStartId;

    /**
     * The device's part before the agent runs: it is signed with the platform key, and the system
     * creates the manifest's providers as the process starts (Robolectric creates them only on
     * first use).
     */
    public Start() throws Exception {
        signWithPlatformKey(mApp);
        for (ProviderInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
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
        boot();
        section("BOOT_COMPLETED and the OpIntel configuration delivered; services running: " + mServices.keySet());
        printWork();
        run(Duration.ofSeconds(31));
        section("31 s later");
        printWork();
        Activity activity = launch();
        section("launcher " + activity.getClass().getName() + " shows:");
        printViews(activity.getWindow().getDecorView(), "");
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

    Activity launch() throws Exception {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(Duration.ZERO);
        return activity;
    }

    /**
     * Lets the given time pass, then runs the main looper, the other loopers, the services started
     * meanwhile and WorkManager's threads until nothing more happens.
     */
    void run(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        String before = null;
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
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
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogsShown < logs.size(); mLogsShown++) {
            ShadowLog.LogItem item = logs.get(mLogsShown);
            System.out.println("  " + "VDIWEA".charAt(Math.max(0, item.type - Log.VERBOSE)) + "/" + item.tag + ": " + item.msg
                    + (item.throwable != null ? " " + item.throwable : ""));
        }
        System.out.println("== " + title);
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
