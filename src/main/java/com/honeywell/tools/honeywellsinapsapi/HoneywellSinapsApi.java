/*
 * Keeps a process-wide registry of named library instances, all guarded by one lock, and passes
 * tenant, auth, file and onboarding calls straight to static helpers. initializeApp checks that
 * the calling package is platform signed, registers the instance under its trimmed name, and then
 * builds its request queue and dependency component. getInstance can only find instances that
 * initializeApp has registered. One global background listener forwards foreground and background
 * changes to instances that enabled automatic resource management. If the user is still locked, a
 * one-shot unlock receiver rebuilds every instance's component after unlock, and delete removes an
 * instance and notifies its lifecycle listeners.
 */
package com.honeywell.tools.honeywellsinapsapi;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.core.os.UserManagerCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.honeywell.tools.honeywellsinapsapi.common.api.internal.BackgroundDetector;
import com.honeywell.tools.honeywellsinapsapi.common.bus.ConnectivityManagerBus;
import com.honeywell.tools.honeywellsinapsapi.common.internal.Preconditions;
import com.honeywell.tools.honeywellsinapsapi.common.util.IsPackagePlatformSigned;
import com.honeywell.tools.honeywellsinapsapi.common.util.PlatformVersion;
import com.honeywell.tools.honeywellsinapsapi.common.util.ProcessUtils;
import com.honeywell.tools.honeywellsinapsapi.constants.IHttpMethod;
import com.honeywell.tools.honeywellsinapsapi.di.library.DaggerLibraryComponent;
import com.honeywell.tools.honeywellsinapsapi.di.library.LibraryComponent;
import com.honeywell.tools.honeywellsinapsapi.di.library.LibraryModule;
import com.honeywell.tools.honeywellsinapsapi.logging.SeedLogging;
import com.honeywell.tools.honeywellsinapsapi.logging.Snag;
import com.honeywell.tools.honeywellsinapsapi.models.EnrolledStatus;
import com.honeywell.tools.honeywellsinapsapi.models.FilesApiv2Data;
import com.honeywell.tools.honeywellsinapsapi.models.FilesUploadApiv3Data;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.SinapsApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.authapi.AuthApi;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.files.Files;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience.IOnBoarding;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience.SentienceOnboarding;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.onboarding.sentience.SentienceOnboardingV3;
import com.honeywell.tools.honeywellsinapsapi.sinapsapi.tenant.Tenant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class HoneywellSinapsApi extends Base implements IHttpMethod, IOnBoarding {

    private static final String TAG = "HoneywellSinapsApi";


    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    /**
     * Single monitor for every access to INSTANCES; Java monitors are reentrant, so initializeApp
     * can call getInstance or the longer overload while already holding it.
     */
    private static final Object LOCK = new Object();

    /**
     * Registry keyed by trimmed name; ArrayMap is not synchronized, so every read and write here
     * goes through LOCK.
     */
    private static final Map<String, HoneywellSinapsApi> INSTANCES = new ArrayMap<>();

    /**
     * Static but assigned in the constructor, so each new instance overwrites it and
     * getApplicationContext returns the context of the most recently constructed instance.
     */
    private static Context mApplicationContext;

    /**
     * Set once by delete; after that, every method that calls checkNotDeleted throws
     * IllegalStateException.
     */
    private final AtomicBoolean mDeleted = new AtomicBoolean();

    private final String mName;

    private final HoneywellSinapsApiOptions mOptions;

    /**
     * Replaced on every initializeAllApis call, so a user unlock swaps in a new component while
     * the request queue stays the same.
     */
    private LibraryComponent mLibraryComponent;

    /**
     * Null until the first initializeAllApis call, which creates and starts it; later calls reuse
     * it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Off by default; while off, global background changes are not passed on to this instance's
     * listeners.
     */
    private final AtomicBoolean mAutomaticResourceManagementEnabled = new AtomicBoolean(false);

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
     * during a notification without a ConcurrentModificationException.
     */
    private final List<BackgroundStateChangeListener> mBackgroundStateChangeListeners =
            new CopyOnWriteArrayList<>();

    private final List<HoneywellSinapsApiLifecycleListener> mLifecycleListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Only validates and stores its arguments; network and component setup happen in
     * initializeAllApis, which initializeApp calls after registering the instance.
     */
    protected HoneywellSinapsApi(
            Context applicationContext, String name, HoneywellSinapsApiOptions options) {
        mApplicationContext = Preconditions.checkNotNull(applicationContext);
        mName = Preconditions.checkNotEmpty(name);
        mOptions = Preconditions.checkNotNull(options);
    }

    /**
     * Looks up the "[DEFAULT]" entry, which the two- and three-argument initializeApp overloads
     * create.
     */
    public static HoneywellSinapsApi getInstance() {
        synchronized (LOCK) {
            HoneywellSinapsApi instance = INSTANCES.get(DEFAULT_APP_NAME);
            if (instance == null) {
                throw new IllegalStateException("Default HoneywellSinapsApi is not initialized in this process "
                        + ProcessUtils.getMyProcessName()
                        + ". Make sure to call HoneywellSinapsApi.initializeApp(Context) first");
            }

            return instance;
        }
    }

    /**
     * The name is trimmed before lookup, so " a " finds the instance registered as "a"; a null
     * name throws NullPointerException from trim.
     */
    public static HoneywellSinapsApi getInstance(String name) {
        synchronized (LOCK) {
            HoneywellSinapsApi instance = INSTANCES.get(normalize(name));
            if (instance == null) {
                List<String> availableAppNames = getAllAppNames();
                String availableAppNamesMessage;
                // With no instances the message ends with an empty suffix; otherwise it lists the
                // sorted names, for example "Available app names: a, b".
                if (availableAppNames.isEmpty()) {
                    availableAppNamesMessage = "";
                } else {
                    availableAppNamesMessage =
                            "Available app names: " + TextUtils.join(", ", availableAppNames);
                }
                String errorMessage =
                        String.format(
                                Locale.getDefault(),
                                "HoneywellSinapsApi with name %s doesn't exist. %s",
                                name,
                                availableAppNamesMessage);

                throw new IllegalStateException(errorMessage);
            }
            return instance;
        }
    }

    /**
     * A second call for the default instance returns the existing one instead of failing the
     * duplicate-name check, and options are read from string resources only when no default exists
     * yet.
     */
    public static HoneywellSinapsApi initializeApp(Object caller, Context context) {
        synchronized (LOCK) {
            if (INSTANCES.containsKey(DEFAULT_APP_NAME)) {
                return getInstance();
            }

            return initializeApp(caller, context, HoneywellSinapsApiOptions.fromResource(context));
        }
    }

    public static HoneywellSinapsApi initializeApp(
            Object caller, Context context, HoneywellSinapsApiOptions options) {
        return initializeApp(caller, context, options, DEFAULT_APP_NAME);
    }

    /**
     * The steps run in a fixed order: register the global background listener, swap in the
     * application context when one exists, check the platform signature outside the lock, then
     * check for duplicates and register under the lock.
     */
    public static HoneywellSinapsApi initializeApp(
            Object caller, Context context, HoneywellSinapsApiOptions options, String name) {
        GlobalBackgroundStateListener.ensureBackgroundStateListenerRegistered(context);

        String normalizedName = normalize(name);

        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        HoneywellSinapsApi instance;
        // Computed before taking LOCK so the signature lookup does not run while holding the
        // registry lock; the result is enforced inside it.
        boolean isSigned = IsPackagePlatformSigned.isPackagePlatformSigned(caller, context, context.getPackageName());
        synchronized (LOCK) {
            Preconditions.checkArgument(isSigned, "This app is not platform signed");
            // Names are compared after trimming, so "x" and " x " collide and the second
            // registration throws IllegalStateException.
            Preconditions.checkState(!INSTANCES.containsKey(normalizedName), "HoneywellSinapsApi name " + normalizedName + " already exists!");

            Preconditions.checkNotNull(context, "Application context cannot be null");
            instance = new HoneywellSinapsApi(context, normalizedName, options);
            INSTANCES.put(normalizedName, instance);
        }

        // Runs after LOCK is released, once the instance is already in INSTANCES.
        instance.initializeAllApis();

        return instance;
    }

    /**
     * Names come from getName, which throws for an instance marked deleted; sorting makes error
     * messages list names alphabetically.
     */
    private static List<String> getAllAppNames() {
        List<String> allAppNames = new ArrayList<>();
        synchronized (LOCK) {
            for (HoneywellSinapsApi app : INSTANCES.values()) {
                allAppNames.add(app.getName());
            }
        }
        Collections.sort(allAppNames);
        return allAppNames;
    }

    /**
     * Only strips surrounding whitespace; case is kept, so "App" and "app" are different names.
     */
    private static String normalize(String name) {
        return name.trim();
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    private void checkNotDeleted() {
        Preconditions.checkState(!mDeleted.get(), "HoneywellSinapsApi was deleted");
    }

    /**
     * Returns null for callers outside the library's package, as decided by isCallerNotSinapsApi.
     */
    public LibraryComponent getLibraryComponent(Object caller) {
        if (isCallerNotSinapsApi(caller)) {
            return null;
        }
        return mLibraryComponent;
    }

    public String getName() {
        checkNotDeleted();
        return mName;
    }

    public HoneywellSinapsApiOptions getOptions() {
        checkNotDeleted();
        return mOptions;
    }

    /**
     * compareAndSet lets only the first call proceed, so removal and listener notification happen
     * at most once even under concurrent calls; listeners are notified outside LOCK.
     */
    public void delete() {
        if (!mDeleted.compareAndSet(false, true)) {
            return;
        }

        synchronized (LOCK) {
            INSTANCES.remove(mName);
        }

        notifyOnAppDeleted();
    }

    /**
     * compareAndSet(!enabled, enabled) succeeds only when the flag actually flips, so passing the
     * current value again does nothing.
     */
    public void setAutomaticResourceManagementEnabled(boolean enabled) {
        checkNotDeleted();
        if (mAutomaticResourceManagementEnabled.compareAndSet(!enabled, enabled)) {
            boolean backgrounded = BackgroundDetector.getInstance().isInBackground();
            // Listeners hear about the switch only while the app is in the background: enabling
            // reports true, and disabling reports false as if foregrounded; in the foreground
            // nothing is sent.
            if (enabled && backgrounded) {
                notifyBackgroundStateChangeListeners(true);
            } else if (!enabled && backgrounded) {
                notifyBackgroundStateChangeListeners(false);
            }
        }
    }

    /**
     * Runs on the caller's thread; when called from the global background listener, that thread
     * holds LOCK.
     */
    private void notifyBackgroundStateChangeListeners(boolean background) {
        Snag.d("Notifying background state change listeners");
        for (BackgroundStateChangeListener listener : mBackgroundStateChangeListeners) {
            listener.onBackgroundStateChanged(background);
        }
    }

    public void addBackgroundStateChangeListener(BackgroundStateChangeListener listener) {
        checkNotDeleted();
        mBackgroundStateChangeListeners.add(listener);
    }

    public void removeBackgroundStateChangeListener(BackgroundStateChangeListener listener) {
        checkNotDeleted();
        mBackgroundStateChangeListeners.remove(listener);
    }

    public void addLifecycleEventListener(HoneywellSinapsApiLifecycleListener listener) {
        checkNotDeleted();
        Preconditions.checkNotNull(listener);
        mLifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(
            HoneywellSinapsApiLifecycleListener listener) {
        checkNotDeleted();
        Preconditions.checkNotNull(listener);
        mLifecycleListeners.remove(listener);
    }

    /**
     * Passes the name and options captured at construction; only delete calls this, after the
     * registry entry is gone.
     */
    private void notifyOnAppDeleted() {
        for (HoneywellSinapsApiLifecycleListener listener : mLifecycleListeners) {
            listener.onDeleted(mName, mOptions);
        }
    }

    /**
     * Called at creation and again for every registered instance on user unlock. Each call builds
     * a new component; the request queue is created and started only once.
     */
    private void initializeAllApis() {

        // Before the user unlocks, registers the one-shot receiver that triggers the repeat call;
        // once the user is unlocked, no receiver is needed.
        if (!UserManagerCompat.isUserUnlocked(mApplicationContext)) {
            UserUnlockReceiver.ensureReceiverRegistered(mApplicationContext);
        }

        boolean firstInit = mRequestQueue == null;
        if (firstInit) {
            // The queue uses NoCache with a HurlStack-backed network, so no response is cached
            // between requests.
            BasicNetwork network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(new NoCache(), network);
            mRequestQueue.start();
        }
        RequestQueue requestQueue = mRequestQueue;

        // The module gets this instance, the shared queue and a connectivity bus for the stored
        // application context.
        mLibraryComponent = DaggerLibraryComponent.builder()
                .libraryModule(LibraryModule.get(this, requestQueue, ConnectivityManagerBus.get(mApplicationContext)))
                .build();

        // SeedLogging is planted only on the first init, and only when the timber key is empty, so
        // a repeat call after unlock does not plant it again.
        if (firstInit && !mOptions.isTimberInUse()) {
            SeedLogging.plant();
        }
    }

    /**
     * Collapses the (status, token) pair to the token on success and to an empty string for any
     * other status, so callers cannot tell failure codes apart.
     */
    public String getTenantToken(String tenantUrl, String domain, String tenantId, int environment) {
        Pair<Integer, String> authTokenPair = AuthApi.getAuthToken(tenantUrl, domain, tenantId, environment);
        return authTokenPair.first == SinapsApi.RESULT_SUCCESS ? authTokenPair.second : "";
    }

    /**
     * Same as the overload above, but passes no environment argument to AuthApi.
     */
    public String getTenantToken(String tenantUrl, String domain, String tenantId) {
        Pair<Integer, String> authTokenPair = AuthApi.getAuthToken(tenantUrl, domain, tenantId);
        return authTokenPair.first == SinapsApi.RESULT_SUCCESS ? authTokenPair.second : "";
    }

    /**
     * Unlike getTenantToken, returns the raw status and map so the caller decides how to handle
     * failure.
     */
    public Pair<Integer, ArrayMap<String,String>> getAuthToken(String tenantUrl, String domain, String tenantId, String fName) {
        return AuthApi.getAuthTokenForFTA(tenantUrl, domain, tenantId, fName);
    }

    /**
     * Delegates to a static helper, like the methods after it; none of them call checkNotDeleted,
     * so they still work after delete.
     */
    public Pair<Integer, JSONObject> getTenantInformation(Bundle savedState) {
        return Tenant.getTenantInformation(savedState);
    }

    public int associateDeviceToTenant(String domain, String tenantId, String deviceId, String deviceType) {
        return Tenant.associateDeviceToTenant(domain, tenantId, deviceId, deviceType);
    }

    public FilesApiv2Data getDownloadUrl(String tenantUrl, String domain, String tenantId, String path, String fileName) {
        return Files.getDownloadUrl(tenantUrl, domain, tenantId, path, fileName);
    }

    public FilesUploadApiv3Data getUploadUrl(String tenantUrl, String domain, String tenantId, String path, JSONObject fileNames) {
        return Files.getUploadUrl(tenantUrl, domain, tenantId, path, fileNames);
    }

    public Pair<Boolean, Pair<String, String>> sentienceOnboard(int deviceType, Bundle savedState) {
        return SentienceOnboarding.onBoardDevice(deviceType, savedState);
    }

    public Pair<Boolean, Pair<String, Pair<String, String>>> sentienceOnboard(Bundle savedState) {
        return SentienceOnboardingV3.onBoardDevice(savedState);
    }

    /**
     * Returns a new EnrolledStatus on every call; nothing is cached here.
     */
    public EnrolledStatus getEnrolledStatus() {
        return new EnrolledStatus();
    }



    /**
     * Process-wide bridge from BackgroundDetector to every registered instance; at most one is
     * registered because INSTANCE is set through compareAndSet.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class GlobalBackgroundStateListener implements BackgroundDetector.BackgroundStateChangeListener {

        private static final AtomicReference<GlobalBackgroundStateListener> INSTANCE =
                new AtomicReference<>();

        /**
         * Does nothing below Ice Cream Sandwich or when the application context is not an
         * Application; if two threads race, only the one whose compareAndSet wins initializes
         * BackgroundDetector and adds its listener.
         */
        private static void ensureBackgroundStateListenerRegistered(Context context) {
            if (PlatformVersion.isAtLeastIceCreamSandwich()
                    && context.getApplicationContext() instanceof Application) {

                Application application = (Application) context.getApplicationContext();
                if (INSTANCE.get() == null) {

                    GlobalBackgroundStateListener listener = new GlobalBackgroundStateListener();
                    if (INSTANCE.compareAndSet(null, listener)) {
                        BackgroundDetector.initialize(application);
                        BackgroundDetector.getInstance().addListener(listener);
                    }
                }
            }
        }

        @Override
        public void onBackgroundStateChanged(boolean background) {
            synchronized (HoneywellSinapsApi.LOCK) {
                // Copies the registry values while holding LOCK and forwards the change only to
                // instances with automatic resource management enabled.
                ArrayList<HoneywellSinapsApi> apps = new ArrayList<>(INSTANCES.values());
                for (HoneywellSinapsApi app : apps) {
                    if (app.mAutomaticResourceManagementEnabled.get()) {
                        app.notifyBackgroundStateChangeListeners(background);
                    }
                }
            }
        }
    }

    /**
     * One-shot receiver for ACTION_USER_UNLOCKED; it keeps the application context so it can
     * unregister itself.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static class UserUnlockReceiver extends BroadcastReceiver {

        private static final AtomicReference<UserUnlockReceiver> INSTANCE = new AtomicReference<>();

        private final Context mApplicationContext;

        public UserUnlockReceiver(Context applicationContext) {
            this.mApplicationContext = applicationContext;
        }

        /**
         * INSTANCE is never cleared, so within one process the receiver is registered at most
         * once, even after it has unregistered.
         */
        private static void ensureReceiverRegistered(Context applicationContext) {
            if (INSTANCE.get() == null) {

                UserUnlockReceiver receiver = new UserUnlockReceiver(applicationContext);
                if (INSTANCE.compareAndSet(null, receiver)) {
                    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
                    applicationContext.registerReceiver(receiver, intentFilter);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (HoneywellSinapsApi.LOCK) {
                // Each registered instance rebuilds its component while LOCK is held; the receiver
                // then unregisters, since the unlock broadcast is needed only once.
                for (HoneywellSinapsApi app : INSTANCES.values()) {
                    app.initializeAllApis();
                }
            }
            unregister();
        }

        public void unregister() {
            mApplicationContext.unregisterReceiver(this);
        }
    }

    public interface BackgroundStateChangeListener {
        /**
         * Called when the application transitions between foreground and background states.
         *
         * @param background True if the application has transitioned to the background; false if the
         * application has transitioned to the foreground.
         */
        void onBackgroundStateChanged(boolean background);
    }
}
