package com.honeywell.tools.ssclient.settings;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.honeywell.tools.ssclient.Config;

import com.honeywell.tools.ssclient.AppSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsActivityTest {

    @Before
    public void forgetEarlierApps() throws Exception {
        AppSingletons.forget();
    }

    @Test
    public void showsTheAgentConfigAndWritesAnEditBack() {
        Config config = new Config(RuntimeEnvironment.getApplication(), null);
        config.setConfigValue("ServerIP", "127.0.0.1");

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        EditTextPreference serverIp = (EditTextPreference) fragment.findPreference("associated_server_ip_preference");
        assertEquals("127.0.0.1", serverIp.getSummary().toString());
        EditTextPreference interval = (EditTextPreference) fragment.findPreference("assmsg_send_interval_preference");
        assertEquals(String.valueOf(config.getAssMsgSendInterval()), interval.getSummary().toString());

        EditTextPreference name = (EditTextPreference) fragment.findPreference("broadcast_name_preference");
        name.setText("dock-4");
        assertEquals("dock-4", new Config(RuntimeEnvironment.getApplication(), null).getBroadcastName());
        assertEquals("dock-4", name.getSummary().toString());
    }
}
