/*
 * Stores troubleshooting values in a private shared-preferences file named "troubleshooting".
 * get() builds the single instance and throws UnsupportedOperationException on any later call, so
 * callers must keep the returned object.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

public class TroubleshootSettings extends SharedPreferencesBase {
    
    private static TroubleshootSettings INSTANCE;

    private TroubleshootSettings(Context context) {
        
        super(context);
        mPref = getSharedPreferences("troubleshooting", Context.MODE_PRIVATE);
    }

    
    public static synchronized TroubleshootSettings get(final Context context) {
        if (INSTANCE != null) {
            throw new UnsupportedOperationException();
        }
        INSTANCE = new TroubleshootSettings(context);
        return INSTANCE;
    }
}
