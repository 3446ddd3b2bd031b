package com.honeywell.tools.ssclient.opintel.data;

import android.content.Context;

/**
 * Populates the newly created database on a background thread
 */
class CreateRunnable implements Runnable {

    private boolean mTestMode;
    private Context mContext;

    CreateRunnable(Context context, boolean testMode) {
        mTestMode = testMode;
        mContext = context;
    }

    @Override
    public void run() {
        // Runs on the executor thread started from the database's onCreate callback. testMode is
        // true for the in-memory database.
        new DatabaseInitializer(mContext).populateSync(mTestMode);
    }
}
