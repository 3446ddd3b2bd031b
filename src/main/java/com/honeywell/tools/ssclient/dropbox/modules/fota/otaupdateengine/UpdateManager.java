package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine;

import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util.PayloadSpecs;

/**
 * Applies an A/B OTA package through the platform update engine.
 */
public class UpdateManager extends com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateManager {

    public UpdateManager(UpdateEngineWrapper updateEngine, PayloadSpecs payloadSpecs) {
        super(null, updateEngine, payloadSpecs);
    }
}
