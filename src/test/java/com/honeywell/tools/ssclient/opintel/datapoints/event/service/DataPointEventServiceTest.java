package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.honeywell.tools.ssclient.AppSingletons;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.network.CellularNetworkMonitor;
import com.honeywell.tools.ssclient.opintel.interfaces.IHoneywellMdmService;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event service as the boot starts it: its network and telephony listeners over several
 * starts and its destroy, and the agent-awake setting reaching the device's MDM service.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPointEventServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppSingletons.forget();
    }

    @Test
    public void repeatedStartsListenOnceAndDestroyStopsListening() {
        ServiceController<DataPointEventService> service = Robolectric.buildService(DataPointEventService.class,
                new Intent().putExtra("caller", StartupStateMachine.CMD_BOOT_COMPLETED));
        service.create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, networkMonitors());
        assertEquals(1, displayInfoListeners());

        service.destroy();
        assertEquals(0, networkMonitors());
        assertEquals(0, displayInfoListeners());
    }

    @Test
    public void agentAwakeLeavesBatteryOptimizationOnceTheMdmServiceConnects() throws Exception {
        List<Boolean> whitelisted = new CopyOnWriteArrayList<>();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.honeywell.mdm.HoneywellMdmService").setPackage("com.honeywell.android.mdm"),
                new ComponentName("com.honeywell.android.mdm", "HoneywellMdmService"),
                new IHoneywellMdmService.Stub() {
                    @Override
                    public boolean setBatteryOptimizationsModesWhitelist(String packageName, boolean whitelist) {
                        whitelisted.add(whitelist);
                        return true;
                    }
                });
        OpIntelAppSettings appSettings = ((SSClientApp) mApp).getApplicationComponent().provideOpIntelAppSettings();
        appSettings.putAgentAwakeStatus(true);
        Robolectric.buildService(DataPointEventService.class).create();
        while (!DataPointEventService.getCommandChannel().hasObservers()) {
            Thread.sleep(50); // the service subscribes to its commands on its own thread
        }
        DataPointEventService.getCommandChannel().sendCommand(
                new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.LoadAppSettings));
        Thread.sleep(2000); // the command runs on its own thread and binds before the connection arrives
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), whitelisted);
        assertTrue(appSettings.getAgentBatteryOptimizationStatus());
    }

    private int networkMonitors() {
        return (int) shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCallbacks().stream().filter(callback -> callback instanceof CellularNetworkMonitor).count();
    }

    private int displayInfoListeners() {
        Iterable<PhoneStateListener> listeners = ReflectionHelpers.callInstanceMethod(
                shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED));
        int count = 0;
        for (PhoneStateListener ignored : listeners) {
            count++;
        }
        return count;
    }
}
