package com.honeywell.tools.ssclient.dropbox.modules.universal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.tools.ssclient.dropbox.models.CommandArgsBuilder;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidatorTest {

    private static CommandAsJsonV1 assetUpload(CommandModules module, String component) {
        CommandArgsBuilder args = new CommandArgsBuilder()
                .setAssetType("ASSETSYNC-TEXT/PLAIN(logs/a.txt)")
                .setAssetVersion("1")
                .setAssetComponent(component)
                .setVerificationCode("abc");
        return new CommandAsJsonV1.Builder()
                .setModule(module)
                .setCommandId(CommandCommandIds.ASSETUPLOAD)
                .setRequestId("r1")
                .setAbstractCommandArgs(args.build(module))
                .build();
    }

    @Test
    public void assetSyncUploadWithAllFieldsIsAccepted() {
        assertTrue(Validator.validate(assetUpload(CommandModules.ASSETSYNC, "LOGS")));
    }

    @Test
    public void assetSyncUploadWithoutComponentIsRefused() {
        assertFalse(Validator.validate(assetUpload(CommandModules.ASSETSYNC, "")));
    }

    @Test
    public void commandOfUnknownModuleIsRefused() {
        assertFalse(Validator.validate(assetUpload(CommandModules.UNKNOWN, "LOGS")));
    }
}
