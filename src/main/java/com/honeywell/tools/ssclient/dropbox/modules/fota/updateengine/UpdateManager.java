package com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine;

import android.content.Context;
import android.net.Uri;
import android.os.UpdateEngineCallback;

import com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util.UpdateEngineErrorCodes;
import com.honeywell.tools.ssclient.dropbox.modules.universal.function.IntConsumer7;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Applies an update through an UpdateEngine and passes the updater state, the engine status and
 * the engine's result to the callbacks set on it.
 */
public class UpdateManager {

    private final UpdateEngine mUpdateEngine;
    private final PayloadSpecs mPayloadSpecs;
    private final UpdaterState mUpdaterState = new UpdaterState(UpdaterState.IDLE);
    private final UpdateEngineCallback mEngineCallback = new EngineCallback();

    private IntConsumer7 mOnStateChangeCallback;
    private IntConsumer7 mOnEngineStatusUpdateCallback;
    private IntConsumer7 mOnEngineCompleteCallback;

    public UpdateManager(Context context, UpdateEngine updateEngine, PayloadSpecs payloadSpecs) {
        mUpdateEngine = updateEngine;
        mPayloadSpecs = payloadSpecs;
    }

    public void setOnStateChangeCallback(IntConsumer7 callback) {
        mOnStateChangeCallback = callback;
    }

    public void setOnEngineStatusUpdateCallback(IntConsumer7 callback) {
        mOnEngineStatusUpdateCallback = callback;
    }

    public void setOnEngineCompleteCallback(IntConsumer7 callback) {
        mOnEngineCompleteCallback = callback;
    }

    public boolean bind() {
        return mUpdateEngine.bind(mEngineCallback);
    }

    /**
     * Moves to RUNNING and hands the package to the engine; a package that can't be read moves to
     * ERROR without reaching the engine.
     */
    public void applyUpdate(Context context, UpdateConfig config) throws UpdaterState.InvalidTransitionException {
        setUpdaterState(UpdaterState.RUNNING);
        PayloadSpec spec;
        try {
            spec = mPayloadSpecs.forNonStreaming(new File(Uri.parse(config.getUrl()).getPath()));
        } catch (IOException e) {
            Timber.e(e, "Failed to read the package of %s", config.getName());
            setUpdaterState(UpdaterState.ERROR);
            return;
        }
        Timber.d("applyUpdate %s", mPayloadSpecs.specToString(spec));
        Map<String, String> properties = new HashMap<>(spec.getProperties());
        properties.putAll(mUpdateEngine.prepareExtraProperties(config));
        mUpdateEngine.applyPayload(spec.getUrl(), spec.getOffset(), spec.getSize(), properties);
    }

    private void setUpdaterState(int state) throws UpdaterState.InvalidTransitionException {
        mUpdaterState.set(state);
        if (mOnStateChangeCallback != null) mOnStateChangeCallback.accept(state);
    }

    private void onStatusUpdate(int status) {
        if (mOnEngineStatusUpdateCallback != null) mOnEngineStatusUpdateCallback.accept(status);
        if (status == UpdateStatus.UPDATED_NEED_REBOOT.getValue()
                && mUpdaterState.get() == UpdaterState.RUNNING) {
            trySetUpdaterState(UpdaterState.REBOOT_REQUIRED);
        }
    }

    private void onPayloadApplicationComplete(int errorCode) {
        // a success that needs no reboot leaves the updater idle
        if (!UpdateEngineErrorCodes.isUpdateSucceeded(errorCode)) {
            trySetUpdaterState(UpdaterState.ERROR);
        } else if (mUpdaterState.get() == UpdaterState.RUNNING) {
            trySetUpdaterState(UpdaterState.IDLE);
        }
        if (mOnEngineCompleteCallback != null) mOnEngineCompleteCallback.accept(errorCode);
    }

    private void trySetUpdaterState(int state) {
        try {
            setUpdaterState(state);
        } catch (UpdaterState.InvalidTransitionException e) {
            Timber.e(e);
        }
    }

    class EngineCallback extends UpdateEngineCallback {
        @Override
        public void onStatusUpdate(int status, float percent) {
            UpdateManager.this.onStatusUpdate(status);
        }

        @Override
        public void onPayloadApplicationComplete(int errorCode) {
            UpdateManager.this.onPayloadApplicationComplete(errorCode);
        }
    }
}
