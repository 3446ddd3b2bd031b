package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine;

/**
 * An A/B OTA update to apply through the platform update engine.
 */
public class UpdateConfig extends com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateConfig {

    public UpdateConfig(String name, String url, int installType) {
        super(name, url, installType);
    }
}
