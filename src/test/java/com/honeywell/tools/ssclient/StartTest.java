package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;

import com.honeywell.tools.honeywellsinapsapi.HoneywellSinapsApi;
import com.honeywell.tools.ssclient.dropbox.service.DropboxService;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelConfigWorker;
import com.honeywell.tools.ssclient.opintel.workers.TenantSettingsWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start's path: the real SSClientApp from the manifest, the boot broadcast, the services it
 * starts, and 30 s later the startup state machine opening the provider and queuing the
 * configuration and tenant settings work.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bootStartsTheServicesAndPostBootOpensTheProviderAndQueuesTheWorkers() throws Exception {
        Start start = new Start();
        assertEquals(SSClientApp.class, start.mApp.getClass());
        assertNotNull(((SSClientApp) start.mApp).getApplicationComponent());
        assertEquals(start.mApp, HoneywellSinapsApi.getApplicationContext());

        start.boot();
        assertEquals(new HashSet<>(Arrays.asList(SSClientService.class.getName(), DropboxService.class.getName(),
                DataPointEventService.class.getName())), start.mServices.keySet());

        start.run(Duration.ofSeconds(31));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("setOpenForBusiness true")));
        Set<String> tags = new HashSet<>();
        for (WorkInfo info : start.work()) {
            tags.addAll(info.getTags());
        }
        assertTrue(tags.containsAll(Arrays.asList(OpIntelConfigWorker.class.getName(), TenantSettingsWorker.class.getName())));
    }
}
