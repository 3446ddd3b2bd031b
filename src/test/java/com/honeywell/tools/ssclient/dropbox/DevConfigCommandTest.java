package com.honeywell.tools.ssclient.dropbox;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class DevConfigCommandTest extends ModuleCommands {

    @Test
    @Override
    public void devConfigAppliesTheConfigurationFile() throws Exception {
        super.devConfigAppliesTheConfigurationFile();
    }
}
