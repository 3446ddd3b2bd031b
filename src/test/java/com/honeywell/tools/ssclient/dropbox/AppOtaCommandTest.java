package com.honeywell.tools.ssclient.dropbox;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppOtaCommandTest extends ModuleCommands {

    @Test
    @Override
    public void appOtaInstallsThePackage() throws Exception {
        super.appOtaInstallsThePackage();
    }
}
