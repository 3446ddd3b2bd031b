package com.honeywell.tools.ssclient.cloud;

import org.junit.Test;

public class ProviderUploadTest extends Uploads {

    public ProviderUploadTest() throws Exception {
    }

    @Test
    @Override
    public void vettedAppGetsATokenAndPutsAFileForAssetSync() throws Exception {
        super.vettedAppGetsATokenAndPutsAFileForAssetSync();
    }
}
