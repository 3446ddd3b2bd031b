/*
 * Stores a user's auto-connect opt-in choice and notifies the shared handler. The constructor
 * injects the settings from the application component and looks up the handler. uiSetManualOption
 * writes 1 for true or 2 for false, never the default 0, and then posts MSG_MANUAL_OPTION_CHANGED
 * after the value is written.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.settings;

import android.content.Context;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.IAutoConnectStaticParameters;
import com.honeywell.tools.ssclient.opintel.autoconnect.statemachine.AutoConnectHandler;

import javax.inject.Inject;

public class AutoConnectManualOptionHelper implements IAutoConnectStaticParameters {

	private AutoConnectHandler mAutoConnectHandler;

	@Inject AutoConnectSettings mAutoConnectSettings;

	public AutoConnectManualOptionHelper(final Context context) {
		((SSClientApp)context.getApplicationContext()).getApplicationComponent().inject(this);
		mAutoConnectHandler = AutoConnectHandler.get(context.getApplicationContext());
	}

	/**
	 * method for ui user opt in.
	 * @param optin true to opt in, false to opt out
	 */
	public void uiSetManualOption(boolean optin) {
		mAutoConnectSettings.putAutoConnectManualOption(optin ?
														AutoConnectSettings.MANUAL_OPTION_OPTIN :
														AutoConnectSettings.MANUAL_OPTION_OPTOUT);
		// With no handler the value is still stored; only the message is skipped.
		if (mAutoConnectHandler != null) {
			mAutoConnectHandler.sendEmptyMessage(MSG_MANUAL_OPTION_CHANGED);
		}
	}
}
