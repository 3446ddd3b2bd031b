/*
 * Update engine that drives common ES package installs through an UpdateAttempter. Callers bind
 * callbacks, take extra properties derived from a CommonESConfig, then call applyPayload, which
 * checks the output directory and hands off to the attempter. The attempter reports back through
 * the inner callback, which fans status and completion events out to every bound callback and
 * records the last status and progress.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

import android.content.Context;
import android.os.Handler;
import android.os.UpdateEngineCallback;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdater.UpdateAttempter;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateConfig;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateEngine;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.UpdateStatus;
import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.util.UpdaterCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * CommonESUpdateEngine
 *
 */
public class CommonESUpdateEngine implements UpdateEngine {

    private Context mContext;
    /**
     * Listeners added by bind are never removed, and access is guarded by this object's lock.
     */
    private List<UpdateEngineCallback> mCallbacks;
    private UpdateAttempter mUpdateAttempter;
    private final UpdaterCallbackImpl mUpdaterCallback = new UpdaterCallbackImpl();
    /**
     * -1 means no status has been reported yet.
     */
    private int mLastStatus;
    private float mLastProgress;

    public CommonESUpdateEngine(Context context) {
        mContext = context;
        mCallbacks = new ArrayList<>();
        mLastStatus = -1;
        mLastProgress = 0;
        CommonESSettings state = new CommonESSettings(mContext);
        // The attempter gets the settings and the inner callback, so its events reach the bound
        // listeners; init runs before any payload can be applied.
        mUpdateAttempter = new UpdateAttempter(mContext, state, mUpdaterCallback);
        mUpdateAttempter.init();
    }

    @Override
    public Map<String, String> prepareExtraProperties(UpdateConfig updateConfig) {
        // Any other config type, or a missing output directory or version, yields an empty map
        // rather than an error.
        if (!(updateConfig instanceof CommonESConfig)) {
            return new HashMap<>();
        }

        final CommonESConfig commonESConfig = (CommonESConfig)updateConfig;

        Map<String, String> extraProperties = new HashMap<>();

        if (TextUtils.isEmpty(commonESConfig.getOutputDirPath()) ||
                TextUtils.isEmpty(commonESConfig.getVersion())) {
            return new HashMap<>();
        }

        Timber.d("prepareExtraProperties %s", commonESConfig.getOutputDirPath());

        extraProperties.put(CommonESUpdateEngineProperties.PROPERTY_OUTPUT_DIR_ABSOLUTE_PATH
                , commonESConfig.getOutputDirPath());

        Timber.d("prepareExtraProperties %s", commonESConfig.getVersion());

        extraProperties.put(CommonESUpdateEngineProperties.PROPERTY_ARCHIVE_VERSION
                , commonESConfig.getVersion());

        return extraProperties;
    }

    @Override
    public boolean bind(UpdateEngineCallback updaterCallback) {
        // Passes a null handler, which the two-argument form ignores.
        return bind(updaterCallback, null);
    }

    @Override
    public synchronized boolean bind(UpdateEngineCallback updaterCallback, Handler handler) {
        // Duplicates are not filtered, so binding the same callback twice delivers each event
        // twice.
        mCallbacks.add(updaterCallback);
        return true;
    }

    @Override
    public void applyPayload(String url, int payloadOffset, long payloadSize, Map<String, String> payloadProperties) {
        Timber.d("applyPayload");
        // Without the output directory property the call fails fast, reporting kInvalidParameter
        // to listeners instead of throwing.
        if (!payloadProperties.containsKey(CommonESUpdateEngineProperties.PROPERTY_OUTPUT_DIR_ABSOLUTE_PATH)) {
            sendPayloadApplicationComplete(ErrorCode.kInvalidParameter);
            Timber.d("applyPayload - ErrorCode.kInvalidParameter");
            return;
        }

        File emptyOutputDir = new File(payloadProperties.get(CommonESUpdateEngineProperties.PROPERTY_OUTPUT_DIR_ABSOLUTE_PATH));
        if (!emptyOutputDir.exists()) {
            // A failed mkdirs, for example under an unwritable parent, is reported the same way.
            if (!emptyOutputDir.mkdirs()) {
                sendPayloadApplicationComplete(ErrorCode.kInvalidParameter);
                Timber.d("applyPayload - ErrorCode.kInvalidParameter");
                return;
            }
        }

        // Completion is reported later through the attempter's callback, not by this method.
        mUpdateAttempter.applyPayload(url, payloadOffset, payloadSize, payloadProperties);

        Timber.d("applyPayload - done");
    }

    @Override
    public void cancel() {

    }

    @Override
    public void resetStatus() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void suspend() {

    }

    /**
     * Synchronized like bind, so the listener list is not modified while it is being iterated.
     */
    private synchronized void sendStatusUpdate(
            long lastCheckedTime, float progress, UpdateStatus updateStatus,
            final String finalVersion, long finalSize) {
        mLastStatus = updateStatus.getValue();
        mLastProgress = progress;
        for (UpdateEngineCallback callback : mCallbacks)
            callback.onStatusUpdate(mLastStatus, mLastProgress);
    }

    /**
     * Reports the numeric error code value to every listener.
     */
    private synchronized void sendPayloadApplicationComplete(ErrorCode errorCode) {
        for (UpdateEngineCallback callback : mCallbacks)
            callback.onPayloadApplicationComplete(errorCode.getValue());
    }

    /**
     * Adapter that lets the attempter call back into this engine's private methods.
     */
    class UpdaterCallbackImpl extends UpdaterCallback {
        @Override
        public void sendStatusUpdate(long lastCheckedTime, float progress, UpdateStatus updateStatus,
                                     final String finalVersion, long finalSize) {
            CommonESUpdateEngine.this.sendStatusUpdate(lastCheckedTime, progress, updateStatus, finalVersion, finalSize);
        }

        @Override
        public void sendPayloadApplicationComplete(ErrorCode errorCode) {
            CommonESUpdateEngine.this.sendPayloadApplicationComplete(errorCode);
        }
    }
}
