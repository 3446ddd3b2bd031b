package com.honeywell.tools.honeywellsinapsapi.common.api.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows whether the app's UI is in the background: an activity coming up means foreground, the
 * UI being hidden (onTrimMemory UI_HIDDEN) means background.
 */
public final class BackgroundDetector implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final BackgroundDetector INSTANCE = new BackgroundDetector();

    private final AtomicBoolean mIsInBackground = new AtomicBoolean();
    private final List<BackgroundStateChangeListener> mListeners = new ArrayList<>();
    private boolean mInitialized;

    private BackgroundDetector() {
    }

    public static BackgroundDetector getInstance() {
        return INSTANCE;
    }

    public static void initialize(Application application) {
        synchronized (INSTANCE) {
            if (!INSTANCE.mInitialized) {
                application.registerActivityLifecycleCallbacks(INSTANCE);
                application.registerComponentCallbacks(INSTANCE);
                INSTANCE.mInitialized = true;
            }
        }
    }

    public void addListener(BackgroundStateChangeListener listener) {
        synchronized (INSTANCE) {
            mListeners.add(listener);
        }
    }

    public boolean isInBackground() {
        return mIsInBackground.get();
    }

    private void onBackgroundStateChanged(boolean background) {
        synchronized (INSTANCE) {
            for (BackgroundStateChangeListener listener : mListeners) {
                listener.onBackgroundStateChanged(background);
            }
        }
    }

    private void setForeground() {
        if (mIsInBackground.compareAndSet(true, false)) {
            onBackgroundStateChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setForeground();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setForeground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && mIsInBackground.compareAndSet(false, true)) {
            onBackgroundStateChanged(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Told each time the app moves between background and foreground.
     */
    public interface BackgroundStateChangeListener {
        void onBackgroundStateChanged(boolean background);
    }
}
