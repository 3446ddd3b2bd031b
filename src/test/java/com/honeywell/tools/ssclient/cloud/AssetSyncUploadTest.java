package com.honeywell.tools.ssclient.cloud;

import org.junit.Test;

public class AssetSyncUploadTest extends Uploads {

    public AssetSyncUploadTest() throws Exception {
    }

    @Test
    @Override
    public void assetSyncCommandUploadsTheFileItNames() throws Exception {
        super.assetSyncCommandUploadsTheFileItNames();
    }
}
