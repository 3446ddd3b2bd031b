package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.honeywell.tools.ssclient.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SSClientTest {

    @Before
    public void forgetEarlierApps() throws Exception {
        AppSingletons.forget();
    }

    @Test
    public void launcherShowsTheInstalledVersionAndStartsTheAgentService() throws Exception {
        SSClient activity = Robolectric.buildActivity(SSClient.class).setup().get();

        String installed = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(installed, ((TextView) activity.findViewById(R.id.Version)).getText().toString());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SSClientService.class.getName(), started.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));

        // The Settings item opens the settings screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
