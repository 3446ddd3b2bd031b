package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The location collection as OpIntelAppConfigurator makes it: configuring it starts the location
 * machine, which asks the device's GPS for a fix; the position set on the device becomes the
 * GNSS data points.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDataPointsCollectorTest {

    @Test
    public void aPositionOnTheDeviceBecomesLocationDataPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ExecutorService jobThread = Executors.newSingleThreadExecutor();
        LocationDataPointsCollector collector = new LocationDataPointsCollector(app, false, JobRequest.MIN_INTERVAL, false);
        jobThread.submit(() -> collector.configureCollection(
                Arrays.asList("GNSS.Latitude", "GNSS.Longitude", "GNSS.LatLong"), Collections.emptyList())).get();

        // The GPS reports the position until the location machine has taken it; until then a
        // collection finds no current position and writes nothing.
        GetDataPointsUseCase stored = new GetDataPointsUseCase(collector.mLocalDataPointRepository);
        List<DataPoint> latLong = Collections.emptyList();
        for (int i = 0; i < 100 && latLong.isEmpty(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.8584);
            fix.setLongitude(2.2945);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            Thread.sleep(100);
            latLong = jobThread.submit(() -> {
                assertEquals(3, collector.scheduleCollection(0));
                assertEquals(3, collector.runCollection());
                return stored.getDataPoints("GNSS.LatLong");
            }).get();
        }
        assertEquals(1, latLong.size());
        assertEquals("48.8584,2.2945", latLong.get(0).getValue());
        List<DataPoint> latitude = jobThread.submit(() -> stored.getDataPoints("GNSS.Latitude")).get();
        assertEquals("48.8584", latitude.get(0).getValue());
    }
}
