package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main system information collection as OpIntelAppConfigurator makes it for a section with
 * CollectInterval 0, a Direct interval and UploadEnabled 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSysInfoDataPointsCollectorTest {

    @Test
    public void theFirstRunStoresTheReadingForTheDatabaseOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorService jobThread = Executors.newSingleThreadExecutor();
        MainSysInfoDataPointsCollector collector = new MainSysInfoDataPointsCollector(app, false,
                new long[]{JobRequest.MIN_INTERVAL, -1, -1}, false);
        List<DataPoint> ram = jobThread.submit(() -> {
            collector.configureCollection(Collections.singletonList("MainSysInfo.RAM"), Collections.emptyList());
            assertEquals(1, collector.scheduleCollection(0));
            assertEquals(1, collector.runCollection());
            return new GetDataPointsUseCase(collector.mLocalDataPointRepository).getDataPoints("MainSysInfo.RAM");
        }).get();

        assertEquals(1, ram.size());
        // The memory in use, read from /proc/meminfo on the first run.
        assertFalse(ram.get(0).getValue().isEmpty());
        assertEquals(OpIntelAppSettings.UploadLocation.DATABASE.getValue(), ram.get(0).getUploadTo());
    }
}
