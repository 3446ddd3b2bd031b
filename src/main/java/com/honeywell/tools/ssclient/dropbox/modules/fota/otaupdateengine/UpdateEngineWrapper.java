package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine;

import android.os.Handler;
import android.os.UpdateEngineCallback;

import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateConfig;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform update engine (android.os.UpdateEngine) behind the UpdateEngine interface.
 */
public class UpdateEngineWrapper implements UpdateEngine {

    private final android.os.UpdateEngine mUpdateEngine = new android.os.UpdateEngine();

    @Override
    public Map<String, String> prepareExtraProperties(UpdateConfig updateConfig) {
        return new HashMap<>();
    }

    @Override
    public boolean bind(UpdateEngineCallback updaterCallback) {
        return mUpdateEngine.bind(updaterCallback);
    }

    @Override
    public boolean bind(UpdateEngineCallback updaterCallback, Handler handler) {
        return mUpdateEngine.bind(updaterCallback, handler);
    }

    /**
     * The payload starts at payloadOffset bytes into the file; the properties go as KEY=VALUE lines.
     */
    @Override
    public void applyPayload(String url, int payloadOffset, long payloadSize, Map<String, String> payloadProperties) {
        String[] headerKeyValuePairs = new String[payloadProperties.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : payloadProperties.entrySet()) {
            headerKeyValuePairs[i++] = entry.getKey() + "=" + entry.getValue();
        }
        mUpdateEngine.applyPayload(url, payloadOffset, payloadSize, headerKeyValuePairs);
    }

    @Override
    public void cancel() {
        mUpdateEngine.cancel();
    }

    @Override
    public void resetStatus() {
        mUpdateEngine.resetStatus();
    }

    @Override
    public void resume() {
        mUpdateEngine.resume();
    }

    @Override
    public void suspend() {
        mUpdateEngine.suspend();
    }
}
