/*
 * Runnable that keeps the Context it is given and does nothing when run.
 */
package com.honeywell.tools.ssclient.opintel.data;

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
