package com.honeywell.tools.ssclient.dropbox.modules;

import org.junit.Test;

public class RebootFromHubTest extends DeviceCommandsFromHub {

    @Test
    @Override
    public void rebootRunsThroughThePowerManager() throws Exception {
        super.rebootRunsThroughThePowerManager();
    }
}
