package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionType;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.AbstractAction;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ActionProcessor;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The version check that gates an app install: the installed package's version against the
 * command's version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckVersionActionTest {

    private static final String PACKAGE = "com.example.target";

    private ErrorCode check(final String installedVersion, final String compareVersion) {
        final Context context = RuntimeEnvironment.getApplication();
        final PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = installedVersion;
        shadowOf(context.getPackageManager()).installPackage(info);

        final ErrorCode[] result = new ErrorCode[1];
        final ActionProcessor processor = new ActionProcessor();
        processor.setActionProcessorDelegate(new ActionProcessor.ActionProcessorDelegate() {
            @Override
            public void processingDone(ActionProcessor actionProcessor, ErrorCode code) {
                result[0] = code;
            }

            @Override
            public void processingStopped(ActionProcessor actionProcessor) {
            }

            @Override
            public void actionCompleted(ActionProcessor actionProcessor, AbstractAction action, ErrorCode code) {
            }
        });
        processor.enqueueAction(new CheckVersionAction(context, compareVersion, PACKAGE, GetVersionType.APK));
        processor.startProcessing();
        return result[0];
    }

    @Test
    public void olderInstalledVersionLetsTheInstallGoOn() {
        // 5.13.02.0097 is 5.13.2.97, numerically below 5.13.10.
        assertEquals(ErrorCode.kSuccess, check("5.13.02.0097", "5.13.10"));
    }

    @Test
    public void sameOrNewerInstalledVersionStopsTheChain() {
        assertEquals(ErrorCode.kVersionMatched, check("5.13.02.0097", "005.013.002.097"));
        assertEquals(ErrorCode.kVersionMatched, check("5.13.2.97", "5.13.2"));
    }

    @Test
    public void debugVersionNameIsNotAVersion() {
        // Leading-zero trimming keeps a trailing D, which no version may hold.
        assertEquals(ErrorCode.kVersionNotFound, check("7.10D", "7.10"));
    }
}
