package com.honeywell.tools.ssclient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps one class loader for the tests of a run, so the singletons that a started app
 * made stay set for the next test's app (and some refuse a second get). Tests that start the app
 * more than once forget them first (with the app loaded lazily, see LazyApplication).
 */
public final class AppSingletons {
    private static final String[] CLASSES = {
            "com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings",
            "com.honeywell.tools.ssclient.opintel.config.OpIntelSectionSettings",
            "com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings",
            "com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings",
            "com.honeywell.tools.ssclient.opintel.bus.connectivity.ConnectivityManagerBus",
            "com.honeywell.tools.ssclient.opintel.startup.StartupStateMachineFacade",
            "com.honeywell.tools.ssclient.opintel.helpers.NotificationController",
            "com.honeywell.tools.ssclient.opintel.tenant.TenantSettings",
            "com.honeywell.tools.ssclient.opintel.troubleshooting.TroubleshootSettings",
            "com.honeywell.tools.ssclient.opintel.workers.ApplicationDisruptionsSettings",
            "com.honeywell.tools.ssclient.opintel.config.ApplicationBatteryUsageSettings",
            "com.honeywell.tools.ssclient.opintel.data.DataPointDatabase",
            "com.honeywell.tools.ssclient.dropbox.data.CommandsDatabase",
            "com.honeywell.tools.ssclient.opintel.autoconnect.statemachine.AutoConnectHandler",
            "com.honeywell.tools.ssclient.opintel.troubleshooting.DataPointObservable",
            "com.honeywell.tools.ssclient.opintel.datapoints.mainsysinfo.MainSysInfoObservable",
            "androidx.work.impl.WorkManagerImpl",
    };

    private AppSingletons() {
    }

    /** Clears each listed class's static fields of its own type. */
    public static void forget() throws Exception {
        for (String name : CLASSES) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
