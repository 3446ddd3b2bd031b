package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.fragments.AutoConnectActivityFragment;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.autoconnect.statemachine.AutoConnectHandler;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettingKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettingsKeys;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSettingsKeys;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;

import java.io.File;
import java.util.List;

import com.honeywell.tools.ssclient.AppSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoConnectOptInTest {
    private static final String MANUAL_OPT_IN_WORK = "generate_manual_opt_in_event_worker_tag";

    private SSClientApp mApp;
    private AutoConnectActivity mAutoConnect;
    private AutoConnectActivityFragment mFragment;
    private SwitchPreference mSwitch;
    private ShadowActivity.IntentForResult mRequest;

    @Before
    public void openOptInScreen() throws Exception {
        AppSingletons.forget();
        mApp = (SSClientApp) RuntimeEnvironment.getApplication();
        mAutoConnect = Robolectric.buildActivity(AutoConnectActivity.class).setup().get();
        mFragment = (AutoConnectActivityFragment) mAutoConnect.getFragmentManager()
                .findFragmentById(R.id.widget_frame);
        mSwitch = (SwitchPreference) mFragment.findPreference("autoconnect_enable_switch");
    }

    /** Taps the opt-in switch as the user does and opens the terms screen it asks for. */
    private TandCActivity switchOnAndOpenTerms() {
        assertFalse(mSwitch.isChecked());
        ListView list = mFragment.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        mRequest = shadowOf(mAutoConnect).getNextStartedActivityForResult();
        assertEquals(59707, mRequest.requestCode);
        assertEquals(TandCActivity.class.getName(), mRequest.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TandCActivity.class, mRequest.intent).setup().get();
    }

    private void returnResult(TandCActivity terms) {
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        shadowOf(mAutoConnect).receiveResult(mRequest.intent,
                Activity.RESULT_OK, shadowOf(terms).getResultIntent());
    }

    private List<WorkInfo> manualOptInWork() throws Exception {
        shadowOf(AutoConnectHandler.get(mApp).getLooper()).idle();
        ShadowLooper.idleMainLooper();
        return WorkManager.getInstance(mApp).getWorkInfosForUniqueWork(MANUAL_OPT_IN_WORK).get();
    }

    /** Waits for the configuration work that the choice queued and returns whether AgentCollect is on. */
    private boolean appliedAgentCollect() throws Exception {
        manualOptInWork();
        WorkInfo info = null;
        for (int i = 0; i < 100 && (info == null || !info.getState().isFinished()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            info = WorkManager.getInstance(mApp).getWorkInfosForUniqueWork("opintel_config_worker_tag").get().get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        return mApp.getApplicationComponent().provideOpIntelAppSettings().getBoolean(OpIntelAppSettingKeys.AgentCollect, false);
    }

    @Test
    public void acceptingTheTermsStoresTheOptInAndQueuesItsEvent() throws Exception {
        TandCActivity terms = switchOnAndOpenTerms();
        terms.findViewById(R.id.button_positive).performClick();

        assertTrue(shadowOf(terms).getResultIntent().getBooleanExtra("optin", false));
        returnResult(terms);

        AutoConnectSettings settings = mApp.getApplicationComponent().provideAutoConnectSettings();
        assertEquals(AutoConnectSettings.MANUAL_OPTION_OPTIN, settings.getAutoConnectManualOption());
        assertTrue(mSwitch.isChecked());
        Preference troubleshoot = mFragment.findPreference("autoconnect_troubleshoot");
        assertTrue(troubleshoot.isEnabled());
        assertEquals(1, manualOptInWork().size());
        // The unclaimed configuration (the default) turns collection on.
        assertTrue(appliedAgentCollect());
        assertEquals(Long.valueOf(1), mApp.getApplicationComponent().provideOpIntelSectionSettings()
                .getSettingsMap(OpIntelSectionSettingsKeys.MainSysInfoIntelSettings).get(OpIntelSettingsKeys.CollectEnabled));
    }

    @Test
    public void decliningTheTermsLeavesTheOptInOff() throws Exception {
        TandCActivity terms = switchOnAndOpenTerms();
        terms.findViewById(R.id.button_negative).performClick();
        // Declining asks again first; only the dialog's decline ends the screen.
        assertFalse(terms.isFinishing());
        AlertDialog nag = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        nag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(shadowOf(terms).getResultIntent().getBooleanExtra("optin", true));
        returnResult(terms);

        AutoConnectSettings settings = mApp.getApplicationComponent().provideAutoConnectSettings();
        assertEquals(AutoConnectSettings.MANUAL_OPTION_OPTOUT, settings.getAutoConnectManualOption());
        assertFalse(mSwitch.isChecked());
        assertFalse(mFragment.findPreference("autoconnect_troubleshoot").isEnabled());

        // The disabled configuration is applied (a rejected one would be deleted) ...
        assertFalse(appliedAgentCollect());
        assertEquals(FileHelpers.loadFileFromAssetsAsString(mApp, "v5AutoConnectOpIntelDisabled.xml"),
                FileHelpers.loadFileAsString(new File(mApp.getFilesDir(), "DeviceOpIntel.xml").getPath()));
        // ... and the opt-in notification is back, opening the terms screen.
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(
                NotificationController.NotificationChannels.AgentChannel.name(), NotificationController.NotificationChannels.AgentChannel.ordinal());
        assertEquals(TandCActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
