package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import android.util.SparseArray;

import java.util.Locale;

/**
 * The state of an update as the UpdateManager tracks it, and the moves allowed between states.
 */
public class UpdaterState {

    public static final int IDLE = 0;
    public static final int RUNNING = 2;
    public static final int REBOOT_REQUIRED = 4;
    public static final int ERROR = 6;

    private static final SparseArray<String> STATE_MAP = new SparseArray<>();

    static {
        STATE_MAP.put(IDLE, "IDLE");
        STATE_MAP.put(RUNNING, "RUNNING");
        STATE_MAP.put(REBOOT_REQUIRED, "REBOOT_REQUIRED");
        STATE_MAP.put(ERROR, "ERROR");
    }

    private int mState;

    public UpdaterState(int state) {
        mState = state;
    }

    public synchronized int get() {
        return mState;
    }

    /**
     * An update can start only when none runs, and only a running update ends.
     */
    public synchronized void set(int newState) throws InvalidTransitionException {
        boolean allowed = newState == RUNNING
                ? mState != RUNNING
                : mState == RUNNING || (mState == REBOOT_REQUIRED && newState != REBOOT_REQUIRED);
        if (!allowed) {
            throw new InvalidTransitionException(String.format(Locale.ENGLISH,
                    "Can't transition from %s to %s", getStateText(mState), getStateText(newState)));
        }
        mState = newState;
    }

    public static String getStateText(int state) {
        return STATE_MAP.get(state, "UNKNOWN");
    }

    public static class InvalidTransitionException extends Exception {
        public InvalidTransitionException(String msg) {
            super(msg);
        }
    }
}
