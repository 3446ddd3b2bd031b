package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract;
import com.honeywell.tools.honeywelloiprovidercontract.HoneywellOIProviderContract.ServiceRequestListener;
import com.honeywell.tools.honeywelloiprovidercontract.models.GetJWTokenRequest;
import com.honeywell.tools.honeywelloiprovidercontract.models.GetTenantUrlRequest;
import com.honeywell.tools.honeywelloiprovidercontract.models.PutFileForAssetSyncRequest;
import com.honeywell.tools.honeywelloiprovidercontract.processors.ServiceRequestProcessor;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.models.ConnectivityManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another app on the device calls the provider as the README shows: through the content resolver
 * and, for service requests, through oic's ServiceRequestProcessor over the provider's messenger.
 * The calling app is the process that Binder names as the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class HoneywellOIProviderTest {

    private static final String VETTED = "com.honeywell.tools.provisioner";
    private static final int CALLER_PID = 4321;

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        ShadowBinder.setCallingPid(CALLER_PID);
        callerIs(VETTED);
    }

    private void callerIs(String packageName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                packageName, CALLER_PID, new String[]{packageName});
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** What the startup state machine does once the agent is up. */
    private void open() {
        HoneywellOIProvider provider = (HoneywellOIProvider) mResolver
                .acquireContentProviderClient(HoneywellOIProviderContract.AUTHORITY).getLocalContentProvider();
        provider.setOpenForBusiness(true);
    }

    private Bundle call(String method, Bundle extras) {
        return mResolver.call(HoneywellOIProviderContract.getContentUri(), method, null, extras);
    }

    /** Grants the caller the uri, then queries it, as a caller app does for each command. */
    private Cursor command(Uri uri) {
        Bundle extras = new Bundle();
        extras.putParcelable("uri", uri);
        Uri granted = call("honeywelloi:granturipermission", extras).getParcelable("uri");
        Cursor cursor = mResolver.query(granted, null, null, null, null);
        assertNotNull(cursor);
        return cursor;
    }

    private static Uri fileCommand(String documentId, String command) {
        return HoneywellOIProviderContract.getContentUri().buildUpon().appendPath("document")
                .appendPath(documentId).appendPath("command").appendQueryParameter("command", command).build();
    }

    /**
     * The agent's settings are process singletons that refuse a second app, so the app boots once
     * (one test, and surefire gives each test class its own JVM); each step is one job.
     */
    @Test
    public void callerAppUsesTheProvider() throws Exception {
        callBeforeTheProviderOpensIsRefused();
        open();
        unvettedCallerGetsNoMessenger();
        vettedAppGetsTheTenantUrlButNoTokenThroughTheMessenger();
        appWritesADocumentAndReadsItBack();
        callsBeyondTheRateAreHeldBack();
    }

    private void callBeforeTheProviderOpensIsRefused() {
        try {
            call("honeywelloi:getmessenger", null);
            fail("provider answered before it opened");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("BOOT_COMPLETED"));
        }
    }

    private void unvettedCallerGetsNoMessenger() {
        callerIs("com.example.unvetted");
        try {
            call("honeywelloi:getmessenger", null);
            fail("unvetted caller got the messenger");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("package cannot access feature"));
        } finally {
            callerIs(VETTED);
        }
    }

    private void vettedAppGetsTheTenantUrlButNoTokenThroughTheMessenger() throws Exception {
        TenantSettings tenantSettings = ((SSClientApp) mApp).getApplicationComponent().provideTenantSettings();
        tenantSettings.putTenantApiUrl("http://127.0.0.1:8089/");

        ServiceRequestProcessor processor = new ServiceRequestProcessor.Builder().build(mApp);
        Listener listener = new Listener();
        processor.sendRequestForService(new GetTenantUrlRequest.Builder()
                .addRequestId("r1").addPackageName(VETTED).build(), listener);

        assertEquals("queued r1", listener.next());
        assertEquals("started r1", listener.next());
        assertEquals("success r1 http://127.0.0.1:8089/", listener.next());

        // a token goes to platform-signed apps only
        ConnectivityManagerDataPoints network = new ConnectivityManagerDataPoints();
        network.isConnected = true;
        network.isWiFiConnected = true;
        ((SSClientApp) mApp).getApplicationComponent().provideConnectivityManagerBus().publish(network);
        Listener tokenListener = new Listener();
        processor.sendRequestForService(new GetJWTokenRequest.Builder()
                .addRequestId("r2").addPackageName(VETTED).build(), tokenListener);
        assertEquals("queued r2", tokenListener.next());
        assertEquals("started r2", tokenListener.next());
        assertEquals("failed r2 8", tokenListener.next());

        // a file for asset sync waits for the cloud: without upload to it, the agent takes none
        File file = new File(mApp.getCacheDir(), "scan.json");
        Files.write(file.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Bundle readSide = new Bundle();
        readSide.putParcelable(PutFileForAssetSyncRequest.PFD_KEY, pipe[0]);
        Listener putListener = new Listener();
        processor.sendRequestForService(new PutFileForAssetSyncRequest.Builder()
                .addRequestId("r3").addPackageName(VETTED)
                .addParameter(PutFileForAssetSyncRequest.PREFIX_KEY, "scan")
                .addFile(file).addWriteSide(pipe[1]).addBundle(readSide).build(), putListener);
        assertEquals("queued r3", putListener.next());
        assertEquals("started r3", putListener.next());
        assertEquals("failed r3 12", putListener.next());
    }

    private void appWritesADocumentAndReadsItBack() throws Exception {
        Uri root = call("honeywelloi:buildrooturi", null).getParcelable("root_uri");
        Cursor rootCursor = mResolver.query(root, null, null, null, null);
        assertTrue(rootCursor.moveToFirst());
        String folderId = rootCursor.getString(rootCursor.getColumnIndexOrThrow("document_id"));

        Cursor created = command(fileCommand(folderId, "create").buildUpon()
                .appendQueryParameter("display_name", "scan.txt")
                .appendQueryParameter("mime_type", "text/plain").build());
        assertTrue(created.moveToFirst());
        String fileId = created.getString(created.getColumnIndexOrThrow("document_id"));

        // Robolectric's pipe is a file that ends where the writer has got to, so the provider's
        // side of each pipe runs once the app's side is done (write) or before it starts (read)
        List<Runnable> providerSide = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(providerSide::add);

        Uri writeUri = command(fileCommand(fileId, "write")).getExtras().getParcelable("document_uri");
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(mResolver
                .openFileDescriptor(writeUri, "w"))) {
            out.write("pallet 7".getBytes(StandardCharsets.UTF_8));
        }
        runAll(providerSide);

        Uri readUri = command(fileCommand(fileId, "read")).getExtras().getParcelable("document_uri");
        ParcelFileDescriptor read = mResolver.openFileDescriptor(readUri, "r");
        runAll(providerSide);
        assertEquals("pallet 7", readAll(read));
        // a handed-out document uri opens once
        try {
            mResolver.openFileDescriptor(readUri, "r");
            fail("document uri opened twice");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown uri"));
        }
    }

    private void callsBeyondTheRateAreHeldBack() {
        long start = System.nanoTime();
        for (int i = 0; i < 5; i++) {
            call("honeywelloi:phonehome", null);
        }
        // two calls a second: the fifth waits about two seconds
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 1500);
    }

    private static void runAll(List<Runnable> tasks) {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }

    private static String readAll(ParcelFileDescriptor pfd) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Records each callback as one line, in order. */
    static class Listener implements ServiceRequestListener {
        final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String event = mEvents.poll(100, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            return null;
        }

        @Override public void onServiceRequestQueued(String id) { mEvents.add("queued " + id); }
        @Override public void onServiceRequestStarted(String id) { mEvents.add("started " + id); }
        @Override public void onServiceRequestDownload(String id, int progress) { mEvents.add("download " + id + " " + progress); }
        @Override public void onServiceRequestSuccess(String id, String result) { mEvents.add("success " + id + " " + result); }
        @Override public void onServiceRequestSuccess(String id, int result) { mEvents.add("success " + id + " " + result); }
        @Override public void onServiceRequestSuccess(String id, boolean result) { mEvents.add("success " + id + " " + result); }
        @Override public void onServiceRequestSuccess(String id, Bundle result) { mEvents.add("success " + id + " " + result); }
        @Override public void onServiceRequestSuccessNoResult(String id) { mEvents.add("success " + id); }
        @Override public void onStopServiceRequestFailed(String id, int errorCode) { mEvents.add("failed " + id + " " + errorCode); }
    }
}
