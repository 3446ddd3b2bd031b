/*
 * Holds the context for the task that CommandsDatabaseCallback.onOpen runs on its own thread.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import android.content.Context;

class OpenRunnable implements Runnable {

    private Context mContext;

    OpenRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
    }
}
