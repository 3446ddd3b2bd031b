package com.honeywell.tools.ssclient.opintel.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.OSAbstractors;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The disruption capture as the startup queues it: with uploads enabled, the worker opens a
 * logs_ folder under files/assetsync with the device's metadata and the capture file.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDisruptionsWorkerTest implements IConstants {

    @Test
    public void theCaptureWritesItsMetadataAndLogFileUnderAssetsync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDisruptionsSettings settings = ((SSClientApp) app).getApplicationComponent().provideApplicationDisruptionsSettings();
        settings.put(ApplicationDisruptionsKeys.UPLOAD_ENABLE, true);
        settings.put(ApplicationDisruptionsKeys.DOCK, true);
        settings.put(ApplicationDisruptionsKeys.SLEEP_MODE, true);
        settings.put(ApplicationDisruptionsKeys.LOGFILE_COUNT, 2);
        settings.put(ApplicationDisruptionsKeys.LOGFILE_SIZE, 1);

        new OpIntelWorkerFactory().makeOneTimeWorkRequest(app, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_WORKER);
        WorkInfo.State state = null;
        for (int i = 0; i < 100 && (state == null || !state.isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(ApplicationDisruptionsWorker.TAG).get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        File[] captures = new File(app.getFilesDir(), "assetsync").listFiles((dir, name) -> name.startsWith("logs_"));
        assertNotNull(captures);
        assertEquals(1, captures.length);
        String stamp = captures[0].getName().substring("logs_".length());
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(
                new File(captures[0], "metadata.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(Build.MODEL + OSAbstractors.getSerialNumber(), metadata.getString("serialNumber"));
        assertTrue(new File(captures[0], Build.MODEL + OSAbstractors.getSerialNumber() + "_" + stamp).isFile());
    }
}
