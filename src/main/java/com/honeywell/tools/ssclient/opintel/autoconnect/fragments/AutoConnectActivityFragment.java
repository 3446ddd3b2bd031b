/*
 * Shows the auto-connect preference screen: a switch that opts the device in or out, and a
 * troubleshoot entry that is enabled only while the switch is on. The switch starts from the
 * stored manual option and can be changed only while GUI write access is enabled, which is checked
 * again in onResume. Turning the switch off stores opt-out at once through
 * AutoConnectManualOptionHelper. Turning it on opens the terms activity, and onActivityResult
 * unchecks the switch if that activity is cancelled or reports no opt-in.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.IAutoConnectStaticParameters;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectManualOptionHelper;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.autoconnect.statemachine.AutoConnectHandler;

import javax.inject.Inject;

public final class AutoConnectActivityFragment extends PreferenceFragment implements IAutoConnectStaticParameters {

	@Inject AutoConnectSettings mAutoConnectSettings;
	SwitchPreference mAutoConnectEnable;
	Preference		 mTroubleshoot;
	AutoConnectHandler mAutoConnectHandler;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SSClientApp)getActivity().getApplicationContext()).getApplicationComponent().inject(this);

		mAutoConnectHandler =
				AutoConnectHandler.get(getActivity().getApplicationContext());

		addPreferencesFromResource(R.xml.autoconnect_preference);
		mAutoConnectEnable =(SwitchPreference)this.findPreference("autoconnect_enable_switch");
		mAutoConnectEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object o) {

				final boolean enable = (Boolean)o;
				// Opting in writes nothing here: the choice waits on the terms activity, and
				// returning true lets the switch show as on while that activity runs.
				if (enable) {
					//handover to TandC activity
					final ComponentName component = new ComponentName("com.honeywell.tools.ssclient",
							                                         "com.honeywell.tools.ssclient.opintel.autoconnect.activities.TandCActivity");
					final Intent intent = new Intent();
					intent.setComponent(component);
					startActivityForResult(intent, REQUEST_OPTIN);
				} else {
					new AutoConnectManualOptionHelper(getActivity().getApplicationContext())
							.uiSetManualOption(enable);
				}
				// Troubleshoot follows the new value right away; onActivityResult disables it
				// again if opt-in is not confirmed.
				mTroubleshoot.setEnabled(enable);
				return true;
			}
		});

		// Only MANUAL_OPTION_OPTIN (1) checks the switch; the default 0 and opt-out 2 both leave
		// it off. Setting the switch from code does not call the change listener, so no activity
		// starts here.
		boolean autoConnectOptIn = mAutoConnectSettings.getAutoConnectManualOption() == AutoConnectSettings.MANUAL_OPTION_OPTIN;
		mAutoConnectEnable.setChecked(autoConnectOptIn);

		// Looked up after the listener is registered; the listener reads it only when the user
		// toggles the switch.
		mTroubleshoot = this.findPreference("autoconnect_troubleshoot");
		mTroubleshoot.setEnabled(mAutoConnectEnable.isChecked());
		mAutoConnectEnable.setEnabled(mAutoConnectSettings.getEnableGUIWriteAccess());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result unchecks the switch; a result without the "optin" extra leaves the
		// switch checked as the user left it.
		if (requestCode == REQUEST_OPTIN && resultCode != Activity.RESULT_OK) {
			mAutoConnectEnable.setChecked(false);
			mTroubleshoot.setEnabled(false);
		} else if (resultCode == Activity.RESULT_OK  &&
				requestCode == REQUEST_OPTIN) {
			if (data != null && data.hasExtra("optin")) {
				final boolean optin = data.getBooleanExtra("optin", false);
				if (!optin) {
					mAutoConnectEnable.setChecked(false);
				}
				mTroubleshoot.setEnabled(optin);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Re-read on each resume so that a write-access change made while the screen was away
		// takes effect.
		mAutoConnectEnable.setEnabled(mAutoConnectSettings.getEnableGUIWriteAccess());
	}
}
