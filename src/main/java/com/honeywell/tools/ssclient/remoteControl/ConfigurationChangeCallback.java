package com.honeywell.tools.ssclient.remoteControl;

/**
 * Configuration change callback to notify configuration messages
 */
interface ConfigurationChangeCallback {

    /**
     * Callback fired when orientation is changed
     * @param orientation Orientation to be set
     */
    void callbackMessageConfigOrientationChanged(int orientation);
}
