package com.honeywell.tools.ssclient.dropbox.modules;

import org.junit.Test;

public class ExtCommandFromHubTest extends DeviceCommandsFromHub {

    @Test
    @Override
    public void extCommandReachesTheVettedApp() throws Exception {
        super.extCommandReachesTheVettedApp();
    }
}
