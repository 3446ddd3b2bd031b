package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine;

/**
 * The updater states of an OTA update; the same states as the update engine framework.
 */
public class UpdaterState extends com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdaterState {

    public UpdaterState(int state) {
        super(state);
    }
}
