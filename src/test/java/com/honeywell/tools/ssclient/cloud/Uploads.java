package com.honeywell.tools.ssclient.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract.ServiceRequestListener;
import com.honeywell.tools.honeywelloiprovidercontract.models.GetJWTokenRequest;
import com.honeywell.tools.honeywelloiprovidercontract.models.PutFileForAssetSyncRequest;
import com.honeywell.tools.honeywelloiprovidercontract.processors.ServiceRequestProcessor;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.Start;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants.ApplicationDisruptionsKeys;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Uploads from the booted, onboarded agent reach the file store stand-in. The agent's settings are
 * process singletons, and surefire gives each test class a JVM of its own, so each upload is a test
 * class of its own that runs one of these.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Uploads {

    private static final String VETTED = "com.honeywell.tools.provisioner";
    private final Start start = new Start();

    public Uploads() throws Exception {
    }

    @Before
    public void connect() throws Exception {
        start.startStandIns();
        start.mRest.useFileStore(start.mFiles);
        start.connect();
    }

    @After
    public void stop() {
        start.stopStandIns();
    }

    /** The bytes of the first upload whose name matches, waiting up to two minutes; else null. */
    private byte[] upload(String name) throws Exception {
        for (int i = 0; i < 120; i++) {
            for (String key : start.mFiles.keys()) {
                if (key.matches("uploads/[^/]+/" + name)) return start.mFiles.get(key);
            }
            start.run(Duration.ofSeconds(1));
        }
        return null;
    }

    public void assetSyncCommandUploadsTheFileItNames() throws Exception {
        byte[] bytes = "scan 1\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(start.mApp.getFilesDir(), "assetsync/scan.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        assertNotNull(start.command("{\"Module\":\"ASSETSYNC\",\"CommandId\":\"ASSETUPLOAD\",\"RequestId\":\"up-1\","
                + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],\"CommandArgs\":{\"AssetType\":\"ASSETSYNC-TEXT/PLAIN(scan.txt)\","
                + "\"AssetVersion\":\"1\",\"AssetComponent\":\"scans\",\"VerificationCode\":\""
                + HashFunction.computeSHA256(file) + "\"}}"));
        assertArrayEquals(bytes, upload("scan\\.txt"));
    }

    /** A platform-signed vetted app calls the provider as the README shows. */
    public void vettedAppGetsATokenAndPutsAFileForAssetSync() throws Exception {
        PackageManager pm = start.mApp.getPackageManager();
        PackageInfo caller = new PackageInfo();
        caller.packageName = VETTED;
        caller.signingInfo = pm.getPackageInfo("android", PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        shadowOf(pm).installPackage(caller);
        shadowOf(pm).setPackagesForUid(10123, VETTED);
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10123);
        shadowOf(start.mApp.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(VETTED, 4321, new String[]{VETTED})));
        // Robolectric's pipe is a file, where a device's pipe blocks the agent's read until the
        // app has written: the app's copy, queued on the contract's handler thread, runs first
        BlockingQueue<Runnable> appSide = new LinkedBlockingQueue<>();
        BlockingQueue<Runnable> agentSide = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> ("HoneywellOIProviderContract".equals(Thread.currentThread().getName())
                ? appSide : agentSide).add(task));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ServiceRequestListener listener = (ServiceRequestListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceRequestListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return method.invoke(events, args);
                    events.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        ServiceRequestProcessor processor = new ServiceRequestProcessor.Builder().build(start.mApp);

        processor.sendRequestForService(new GetJWTokenRequest.Builder().addRequestId("r1").addPackageName(VETTED).build(), listener);
        String token = result(events, appSide, agentSide, false);
        assertTrue(token, token.matches("onServiceRequestSuccess \\[r1, [\\w-]+\\.[\\w-]+\\.[\\w-]+]"));

        byte[] bytes = "pallet 7".getBytes(StandardCharsets.UTF_8);
        File file = new File(start.mApp.getCacheDir(), "scan.txt");
        Files.write(file.toPath(), bytes);
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Bundle readSide = new Bundle();
        readSide.putParcelable(PutFileForAssetSyncRequest.PFD_KEY, pipe[0]);
        processor.sendRequestForService(new PutFileForAssetSyncRequest.Builder().addRequestId("r2").addPackageName(VETTED)
                .addParameter(PutFileForAssetSyncRequest.PREFIX_KEY, "scan").addParameter(PutFileForAssetSyncRequest.SUFFIX_KEY, "txt")
                .addFile(file).addWriteSide(pipe[1]).addBundle(readSide).build(), listener);
        pipe[0].close(); // handed over: the request carries its own copy
        assertEquals("onServiceRequestSuccessNoResult [r2]", result(events, appSide, agentSide, true));
        ShadowPausedAsyncTask.reset();
        assertArrayEquals(bytes, upload("scan\\d+\\.txt"));
    }

    /**
     * The request's last callback, running the tasks as they come; the agent's only once the app
     * has copied, when the request carries a copy.
     */
    private static String result(BlockingQueue<String> events, BlockingQueue<Runnable> appSide,
                                 BlockingQueue<Runnable> agentSide, boolean copy) throws Exception {
        boolean copied = !copy;
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Runnable task; (task = appSide.poll()) != null; copied = true) task.run();
            if (copied) for (Runnable task; (task = agentSide.poll()) != null; ) task.run();
            String event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && !event.matches("onServiceRequest(Queued|Started).*")) return event;
        }
        return null;
    }

    public void disruptionCapturesAreZippedAndUploaded() throws Exception {
        ApplicationDisruptionsSettings settings = ((SSClientApp) start.mApp).getApplicationComponent().provideApplicationDisruptionsSettings();
        settings.put(ApplicationDisruptionsKeys.UPLOAD_ENABLE, true);
        settings.put(ApplicationDisruptionsKeys.WIFI, true);
        settings.put(ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME, "00:00:00");
        settings.put(ApplicationDisruptionsKeys.FILE_UPLOAD_END_TIME, "23:59:59");
        File capture = new File(start.mApp.getFilesDir(), "assetsync/logs_1/metadata.json");
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), "{\"app\":\"scanner\"}".getBytes(StandardCharsets.UTF_8));
        new OpIntelWorkerFactory().makeOneTimeWorkRequest(start.mApp, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER);
        byte[] zip = upload("ApplicationsDisruptions_[\\d-]+\\.zip");
        assertNotNull(zip);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null && !entry.getName().equals("metadata.json")) { }
            assertNotNull(entry);
            assertEquals("{\"app\":\"scanner\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
