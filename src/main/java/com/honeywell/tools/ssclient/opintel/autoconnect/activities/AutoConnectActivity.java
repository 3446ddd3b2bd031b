/*
 * Shows the auto-connect screen by inflating its layout and placing an AutoConnectActivityFragment
 * into the widget_frame container through the platform fragment manager.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.autoconnect.fragments.AutoConnectActivityFragment;

/**
 * An {@link Activity} holding the {@link AutoConnectActivityFragment}
 */
public final class AutoConnectActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_autoconnect);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final Fragment fragment = new AutoConnectActivityFragment();

            // Display the fragment as the main content.
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.widget_frame, fragment);
            transaction.commit();
        }
    }
}
