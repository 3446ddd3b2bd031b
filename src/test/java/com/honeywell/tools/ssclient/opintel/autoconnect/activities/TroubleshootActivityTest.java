package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.TextView;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;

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
public class TroubleshootActivityTest {

    @Before
    public void forgetEarlierApps() throws Exception {
        AppSingletons.forget();
    }

    private static int iconOf(TextView view) {
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void showsTheDeviceAndTheStoredSiteAndContact() {
        SSClientApp app = (SSClientApp) RuntimeEnvironment.getApplication();
        AutoConnectSettings settings = app.getApplicationComponent().provideAutoConnectSettings();
        settings.putAutoConnectSiteName("Dock 4");
        settings.putAutoConnectContactName("Ann Lee");
        settings.putAutoConnectContactEmail("ann@site.test");
        settings.putAutoConnectContactPhone("555-0100");

        TroubleshootActivity activity = Robolectric.buildActivity(TroubleshootActivity.class).setup().get();

        assertEquals(Build.MODEL + "_" + OSAbstractors.getSerialNumber(),
                ((TextView) activity.findViewById(R.id.device_name_value)).getText().toString());
        assertEquals("Dock 4", ((TextView) activity.findViewById(R.id.site_name_value)).getText().toString());
        assertEquals("Ann Lee\nann@site.test\n555-0100",
                ((TextView) activity.findViewById(R.id.contact_value)).getText().toString());
        // A site name counts as registered and provisioned; no cloud has been seen yet.
        assertEquals(R.mipmap.check, iconOf(activity.findViewById(R.id.registered)));
        assertEquals(R.mipmap.check, iconOf(activity.findViewById(R.id.provisioned)));
        assertEquals(R.mipmap.x, iconOf(activity.findViewById(R.id.connected)));

        // A change of the stored site while the screen shows is reflected at once.
        settings.putAutoConnectSiteName("");
        assertEquals(R.mipmap.x, iconOf(activity.findViewById(R.id.registered)));
    }
}
