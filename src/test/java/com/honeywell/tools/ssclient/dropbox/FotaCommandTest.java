package com.honeywell.tools.ssclient.dropbox;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class FotaCommandTest extends ModuleCommands {

    @Test
    @Override
    public void fotaAppliesThePayloadThroughTheUpdateEngine() throws Exception {
        super.fotaAppliesThePayloadThroughTheUpdateEngine();
    }
}
