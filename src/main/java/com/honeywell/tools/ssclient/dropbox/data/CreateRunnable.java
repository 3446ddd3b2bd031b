/*
 * Holds the context and test-mode flag that CommandsDatabaseCallback passes to the single-thread
 * executor in onCreate.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import android.content.Context;

class CreateRunnable implements Runnable {

    private Context mContext;
    private boolean mTestMode;

    CreateRunnable(Context context, boolean testMode) {
        mTestMode = testMode;
        mContext = context;
    }


    @Override
    public void run() {
    }
}
