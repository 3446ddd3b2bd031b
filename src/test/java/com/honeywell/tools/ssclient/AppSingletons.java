package com.honeywell.tools.ssclient;

import androidx.work.impl.WorkManagerImpl;

import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus;
import com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings;
import com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * SSClientApp makes these once per process (some refuse a second make), and WorkManager once;
 * tests that each boot the app forget them afterwards.
 */
public final class AppSingletons {

    private AppSingletons() {
    }

    public static void forget() {
        for (Class<?> single : new Class<?>[]{OpIntelAppSettings.class, OpIntelSectionSettings.class,
                OpIntelEventSettings.class, AutoConnectSettings.class, ConnectivityManagerBus.class,
                StartupStateMachineFacade.class, NotificationController.class, TenantSettings.class,
                TroubleshootSettings.class, ApplicationDisruptionsSettings.class, ApplicationBatteryUsageSettings.class}) {
            for (Field field : single.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == single) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        WorkManagerImpl.setDelegate(null);
    }
}
