package com.honeywell.tools.ssclient.opintel.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Class designed to provide method to start Runnable/schedule new run as
 * handler and check if specific runnable is currently active
 * <p>
 * NOTE: This is private handler so it is not possible to stop execution of
 * currently active runnable
 */
public class IsActiveRunnable extends Handler {

    public IsActiveRunnable(final Looper looper) {
        super(looper);
    }

    /**
     * Post a runnable to be executed at later (delay) time.
     */
    public final boolean postDelayed(final int runnableID, final long delay, final Runnable r) {
        // The id is carried in message.what so hasMessages(runnableId) can find it. Several
        // runnables may share one id.
        Message message = Message.obtain(this, r);
        message.what = runnableID;
        return sendMessageDelayed(message, delay);
    }

    /**
     * Post a runnable to be executed immediately.
     */
    public final boolean post(final int runnableId, final Runnable r) {
        return postDelayed(runnableId, 0, r);
    }

    /**
     * Check if runnable is currently active
     */
    public final boolean isActiveRunnable(int runnableId) {
        // True only while a message with this id is still queued. Once the Looper dispatches it,
        // it no longer counts, including while it runs.
        return hasMessages(runnableId);
    }
}
