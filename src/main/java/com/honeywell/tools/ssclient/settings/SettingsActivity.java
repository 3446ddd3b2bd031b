package com.honeywell.tools.ssclient.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * An {@link Activity} holding the {@link SettingsFragment} of the LAN agent's settings.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
