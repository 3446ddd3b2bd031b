package com.honeywell.tools.ssclient.dropbox;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncrementalFotaCommandTest extends ModuleCommands {

    @Test
    @Override
    public void incrementalFotaAppliesOnOneOfItsCompatibleVersions() throws Exception {
        super.incrementalFotaAppliesOnOneOfItsCompatibleVersions();
    }
}
