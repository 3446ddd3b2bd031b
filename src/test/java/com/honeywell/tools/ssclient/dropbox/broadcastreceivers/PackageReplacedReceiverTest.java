package com.honeywell.tools.ssclient.dropbox.broadcastreceivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * An update of the app: the device's OpIntel configuration is merged into the bundled template.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {

    @Test
    public void anUpdateMergesTheDeviceConfigurationIntoTheTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "DeviceOpIntel.xml");
        Files.write(config.toPath(), ("<ConfigDoc name=\"DeviceOpIntel\"><Key name=\"Version\">5</Key><Section name=\"BatteryIntel\">"
                + "<Key name=\"CollectEnabled\">1</Key></Section></ConfigDoc>").getBytes(StandardCharsets.UTF_8));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        String merged = FileHelpers.loadFileAsString(config.getPath());
        assertTrue(merged, merged.contains("<Section name=\"AppSettings\">"));
        assertTrue(merged, merged.contains("<Section name=\"BatteryIntel\">\n        <Key name=\"CollectEnabled\">1</Key>"));
    }
}
