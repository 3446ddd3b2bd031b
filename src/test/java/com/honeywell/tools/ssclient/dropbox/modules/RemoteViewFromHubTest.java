package com.honeywell.tools.ssclient.dropbox.modules;

import org.junit.Test;

public class RemoteViewFromHubTest extends DeviceCommandsFromHub {

    @Test
    @Override
    public void remoteViewSendsFramesUntilStopped() throws Exception {
        super.remoteViewSendsFramesUntilStopped();
    }
}
