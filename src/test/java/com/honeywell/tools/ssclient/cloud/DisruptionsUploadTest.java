package com.honeywell.tools.ssclient.cloud;

import org.junit.Test;

public class DisruptionsUploadTest extends Uploads {

    public DisruptionsUploadTest() throws Exception {
    }

    @Test
    @Override
    public void disruptionCapturesAreZippedAndUploaded() throws Exception {
        super.disruptionCapturesAreZippedAndUploaded();
    }
}
