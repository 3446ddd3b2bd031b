package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import android.os.Handler;
import android.os.UpdateEngineCallback;

import java.util.Map;

/**
 * An engine that applies an update payload and reports its status and completion to the bound
 * callbacks, in the manner of the platform update engine.
 */
public interface UpdateEngine {

    /**
     * Properties the engine needs beyond those of the payload spec.
     */
    Map<String, String> prepareExtraProperties(UpdateConfig updateConfig);

    boolean bind(UpdateEngineCallback updaterCallback);

    boolean bind(UpdateEngineCallback updaterCallback, Handler handler);

    void applyPayload(String url, int payloadOffset, long payloadSize, Map<String, String> payloadProperties);

    void cancel();

    void resetStatus();

    void resume();

    void suspend();
}
