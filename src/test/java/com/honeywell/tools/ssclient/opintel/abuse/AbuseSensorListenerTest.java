package com.honeywell.tools.ssclient.opintel.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.config.OpIntelEventSettings;
import com.honeywell.tools.ssclient.opintel.data.DataPointDatabase;
import com.honeywell.tools.ssclient.opintel.data.LocalDataPointDataStore;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import standins.honsensor.HonSensorService;

/**
 * High-G samples from the device sensor service, reaching the listener that
 * {@code AbuseManager.Builder.build()} binds: a sample flagged over 400 G, with no free fall, is a
 * soft impact that goes to the rules engine, also when an unflagged sample follows it within the
 * second; unflagged samples alone raise nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AbuseSensorListenerTest {

    private static final int HIGH_G_SENSOR = 33171026;
    private static final String SOFT_IMPACT = "com.honeywell.oi.alert.abuse.drop_detected.SOFT_IMPACT";

    @Test
    public void aFlaggedHighGSampleIsASoftImpactAndQuietSamplesRaiseNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HonSensorService sensorService = new HonSensorService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HonSensorService.ACTION).setPackage(HonSensorService.PACKAGE),
                new ComponentName(HonSensorService.PACKAGE, HonSensorService.class.getName()), sensorService);
        OpIntelAppSettings appSettings = ((SSClientApp) app).getApplicationComponent().provideOpIntelAppSettings();
        appSettings.putHighGSensorData_Enabled(true);
        appSettings.putModelNumber(Build.MODEL);
        ((SSClientApp) app).getApplicationComponent().provideOpIntelEventSettings()
                .put(OpIntelEventSettings.IntelEventKeys.AbuseDetection, true);

        assertNotNull(AbuseManager.Builder.builder(app).build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sensorService.feed(HIGH_G_SENSOR, 3f, 4f, 12f, 0f));
        assertTrue(alerts(app, 6).isEmpty());

        assertEquals(1, sensorService.feed(HIGH_G_SENSOR, 300f, 400f, 0f, 1f));
        // an ordinary sample inside the same second neither hides the impact nor lowers its G force
        assertEquals(1, sensorService.feed(HIGH_G_SENSOR, 3f, 4f, 12f, 0f));
        List<Intent> alerts = alerts(app, 20);
        assertEquals(1, alerts.size());
        assertEquals(SOFT_IMPACT, alerts.get(0).getAction());
        assertEquals("com.honeywell.tools.rulesengine", alerts.get(0).getPackage());
        // stored before the broadcast, with the G force of the flagged sample: |(300, 400, 0)| = 500
        List<DataPoint> stored = Executors.newSingleThreadExecutor().submit(() -> new LocalDataPointDataStore(
                DataPointDatabase.get(app, false).getRxDataPointDao()).selectDataPointsByName("INTERNAL")).get();
        assertEquals(1, stored.size());
        Map<String, String> event = SentienceEvent.deserialize(stored.get(0).getValue()).getKeyValuePairs();
        assertEquals("Soft Impact", event.get("value"));
        assertEquals("500.0", event.get("maxg"));
    }

    /** The alerts broadcast after the given seconds have passed on the main looper. */
    private static List<Intent> alerts(Application app, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().startsWith("com.honeywell.oi.alert.abuse"))
                .collect(Collectors.toList());
    }
}
