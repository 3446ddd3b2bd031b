/*
 * Shows device and auto-connect status: device name, registration, provisioning and connection
 * icons, site name, and contact details. Settings come from the injected AutoConnectSettings,
 * which is injected in onCreate before any UpdateUI call. Connection state arrives as
 * CloudAvailableBus events, and each event refreshes the view. Preference changes also refresh it,
 * but only while the activity is resumed, because the listener is registered in onResume and
 * unregistered in onPause. The bus subscription lasts from onCreate until onDestroy.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.models.CloudAvailable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import javax.inject.Inject;

import timber.log.Timber;

public final class TroubleshootActivity extends Activity {
    @Inject
    AutoConnectSettings mAutoConnectSettings;
    private TextView mDeviceValue   = null;
    private TextView mRegistered    = null;
    private TextView mProvisioned   = null;
    private TextView mConnected     = null;
    private TextView mSiteName      = null;
    private TextView mContact       = null;

    /**
     * Starts false, so the connected icon shows x until the first bus event says otherwise.
     */
    private boolean mIsSentienceAvailable;
    private CloudAvailableBus mCloudAvailableBus;
    private DisposableObserver<CloudAvailable> mCloudAvailableObserver;
    private PreferenceListener mPreferenceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((SSClientApp) getApplicationContext()).getApplicationComponent().inject(this);

        setContentView(R.layout.activity_troubleshooting);

        mDeviceValue   = findViewById(R.id.device_name_value);
        mRegistered    = findViewById(R.id.registered);
        mProvisioned   = findViewById(R.id.provisioned);
        mConnected     = findViewById(R.id.connected);
        mSiteName      = findViewById(R.id.site_name_value);
        mContact       = findViewById(R.id.contact_value);

        mIsSentienceAvailable = false;

        mCloudAvailableBus = CloudAvailableBus.get();
        // Subscription happens on the io scheduler, but events are delivered on the main thread,
        // which UpdateUI needs because it touches views.
        mCloudAvailableObserver = mCloudAvailableBus.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<CloudAvailable>() {
                    @Override
                    public void onNext(CloudAvailable cloudAvailable) {
                        Timber.d("onNext");
                        // Connected only when the event reports both the service and the network
                        // as available.
                        mIsSentienceAvailable = cloudAvailable.isSentienceAvailable() && cloudAvailable.isNetworkAvailable();
                        UpdateUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d( "onError");
                    }

                    @Override
                    public void onComplete() {
                        Timber.d( "onComplete");
                    }
                });
        // Kept in a field so the same instance can be unregistered in onPause; SharedPreferences
        // holds listeners weakly, so it needs this strong reference.
        mPreferenceListener = new PreferenceListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAutoConnectSettings.getSharedPreferences().registerOnSharedPreferenceChangeListener(mPreferenceListener);
        // Refreshing here picks up preference changes made while paused, when the listener was
        // off.
        UpdateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAutoConnectSettings.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the bus subscription so no further events update a destroyed activity.
        if (mCloudAvailableObserver != null) {
            mCloudAvailableObserver.dispose();
        }
        super.onDestroy();
    }

    private void UpdateUI() {
        // Registered means a non-empty site name. Provisioned uses the same test, so both icons
        // always match.
        final boolean isRegistered = !mAutoConnectSettings.getAutoConnectSiteName().isEmpty();
        final int registeredIcon = isRegistered ? R.mipmap.check : R.mipmap.x;
        final int provisionedIcon = isRegistered ? R.mipmap.check : R.mipmap.x;
        final int connectedIcon;
        if( mIsSentienceAvailable ){
            connectedIcon = R.mipmap.check;
            Timber.d("Sentience connected");
        }
        else {
            connectedIcon = R.mipmap.x;
        }
        final String siteName = mAutoConnectSettings.getAutoConnectSiteName();
        // Puts name, email and phone on separate lines; empty parts still leave their line breaks.
        final String contact = mAutoConnectSettings.getAutoConnectContactName() + "\n" + mAutoConnectSettings.getAutoConnectContactEmail() + "\n" + mAutoConnectSettings.getAutoConnectContactPhone();

        String serial = OSAbstractors.getSerialNumber();
        String name;
        // The model and serial are joined by an underscore; the ENGLISH locale keeps the
        // formatting independent of the device language.
        name = String.format(Locale.ENGLISH, "%s_%s", Build.MODEL, serial);
        mDeviceValue.setText(name);
        mRegistered.setCompoundDrawablesWithIntrinsicBounds(registeredIcon, 0, 0, 0);
        mProvisioned.setCompoundDrawablesWithIntrinsicBounds(provisionedIcon, 0, 0, 0);
        mConnected.setCompoundDrawablesWithIntrinsicBounds(connectedIcon, 0, 0, 0);
        mSiteName.setText(siteName);
        mContact.setText(contact);
    }

    /**
     * Any preference change, whatever its key, triggers a full refresh.
     */
    private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key)
        {
            UpdateUI();
        }
    }
}
