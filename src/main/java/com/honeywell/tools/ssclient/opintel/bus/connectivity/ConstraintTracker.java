package com.honeywell.tools.ssclient.opintel.bus.connectivity;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tracks one value of type T: tracking starts with the first listener and stops with the last, and
 * each listener hears the current value when added and every change after.
 */
public abstract class ConstraintTracker<T> {

    protected final Context mAppContext;
    private final Object mLock = new Object();
    private final Set<ConstraintListener<T>> mListeners = new LinkedHashSet<>();
    private T mCurrentState;

    ConstraintTracker(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public void addListener(ConstraintListener<T> listener) {
        synchronized (mLock) {
            if (mListeners.add(listener)) {
                if (mListeners.size() == 1) {
                    mCurrentState = getInitialState();
                    startTracking();
                }
                listener.onConstraintChanged(mCurrentState);
            }
        }
    }

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (mLock) {
            if (mListeners.remove(listener) && mListeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(T newState) {
        synchronized (mLock) {
            if (mCurrentState == newState || (mCurrentState != null && mCurrentState.equals(newState))) {
                return;
            }
            mCurrentState = newState;
            for (ConstraintListener<T> listener : new ArrayList<>(mListeners)) {
                listener.onConstraintChanged(mCurrentState);
            }
        }
    }

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();
}
