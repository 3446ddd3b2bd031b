/*
 * Settings screen that mirrors values from Config. onCreate loads the preference XML, and
 * sharedPreferencesInit copies Config values, plus the connected server IP from SSClientService,
 * into the preferences and attaches a 0–8640 filter to the interval field. While the fragment is
 * resumed, each preference change is written back to Config under its own key name and shown in
 * the summary. Checking "enable" also starts SSClientService. The listener is registered in
 * onResume and removed in onPause, so only changes made while the screen is active reach Config.
 */
package com.honeywell.tools.ssclient.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputFilter;

import com.honeywell.tools.ssclient.Config;
import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientService;
import com.honeywell.tools.ssclient.Utils;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "SettingsFragment";
    private SettingsActivity mActivity;
    private Context mCtx=null;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        mActivity = (SettingsActivity) getActivity();
        // Config is built from this context in both the init and change paths.
        mCtx = mActivity.getBaseContext();
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,String key) {
                Logger.d(TAG,"inner onSharedPreferenceChanged");
            }
        };
        // Must come after addPreferencesFromResource, because findPreference returns null until
        // the XML is loaded.
        sharedPreferencesInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.d(TAG,"onSharedPreferenceChanged");
        // A new Config is built for each change, so nothing is cached between edits.
        Config theConfig = new Config(mCtx,null);
        Preference connectionPref = findPreference(key);
        if (connectionPref instanceof EditTextPreference) {
            String Value = ((EditTextPreference) connectionPref).getText();
            Logger.i(TAG,"value for key is " + Value);

            // Only these three text keys reach Config. Any other text key, such as the connected
            // server field, only has its summary updated.
            if (key.equals ("associated_server_ip_preference")) {
                theConfig.setConfigValue("ServerIP", Value);
            } else if (key.equals("broadcast_name_preference")) {
                theConfig.setConfigValue("BroadcastName", Value);
            } else if (key.equals("assmsg_send_interval_preference")) {
                theConfig.setConfigValue("AssetMsgSendInterval", Value);
            } 

            Logger.i(TAG,"setSummary for " + key + " to - " + Value);
            connectionPref.setSummary(Value);
        } else if (connectionPref instanceof CheckBoxPreference) {
            boolean IsChecked = ((CheckBoxPreference) connectionPref).isChecked();
            // Checkbox states are stored in Config as "1" for checked and "0" for unchecked.
            String Value = "0";
            if (IsChecked) {
               Value="1";
            }
            if (key.equals("enable_preference")) {
                theConfig.setConfigValue("Enable", Value);
                if (IsChecked) {
                    // Only checking starts the service. Unchecking just stores "0" here.
                    Utils.StartService(mCtx, "SSClientService",null);
                }

            } else if (key.equals("enable_discovery_preference")) {
                theConfig.setConfigValue("EnableReceiveBroadcast", Value);
            }
        }
    }

    public void sharedPreferencesInit() {
        Logger.d(TAG,"sharedPreferenceInit");

        Config theConfig = new Config(mCtx,null);
        // Each preference is checked for null, so a key missing from the XML is skipped rather
        // than crashing.
        Preference connectionPref = findPreference("enable_preference");
        if (connectionPref != null) {
            boolean IsEnable = theConfig.getEnableAgent();
            ((CheckBoxPreference) connectionPref).setChecked(IsEnable);
        }

        Preference discoveryPref = findPreference("enable_discovery_preference");
        if (discoveryPref != null) {
            boolean IsDiscovery = theConfig.getEnableReceiveBroadCast();
            ((CheckBoxPreference) discoveryPref).setChecked(IsDiscovery);
        }

        Preference connectedServerPref = findPreference("connected_server_preference");
        if (connectedServerPref != null) {
            // Shows the server the running service is connected to; edits to this field are not
            // written back to Config.
            String ConnectedServerIP = SSClientService.getConnectedServerIP();
            connectedServerPref.setSummary(ConnectedServerIP);
            ((EditTextPreference) connectedServerPref).setText(ConnectedServerIP);
        }

        Preference serverIpPref = findPreference("associated_server_ip_preference");

        if (serverIpPref != null) {
            String AssoicatedServerIP = theConfig.getServerIp();
            serverIpPref.setSummary(AssoicatedServerIP);
            ((EditTextPreference) serverIpPref).setText(AssoicatedServerIP);
        }

        Preference bnPref = findPreference("broadcast_name_preference");
        if (bnPref != null) {
            String BroadcastName = theConfig.getBroadcastName();
            bnPref.setSummary(BroadcastName);
            ((EditTextPreference) bnPref).setText(BroadcastName);
        }

        Preference intervalmsgPref = findPreference("assmsg_send_interval_preference");
        if (intervalmsgPref != null) {
            String assetMessageInterval = String.valueOf(theConfig.getAssMsgSendInterval());
            intervalmsgPref.setSummary(assetMessageInterval);
            ((EditTextPreference) intervalmsgPref).setText(assetMessageInterval);
            ((EditTextPreference) intervalmsgPref).getEditText().setFilters(new InputFilter[] {new NumericRangeInputFilter(0,8640)});
        }
    }
}
