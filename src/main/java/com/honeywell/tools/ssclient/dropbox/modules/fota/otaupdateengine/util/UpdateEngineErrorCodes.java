package com.honeywell.tools.ssclient.dropbox.modules.fota.otaupdateengine.util;

import android.os.UpdateEngine;
import android.util.SparseArray;

/**
 * Names of the result codes that the update engine reports at the end of an update.
 */
public final class UpdateEngineErrorCodes {

    private static final SparseArray<String> CODE_TO_NAME_MAP = new SparseArray<>();

    static {
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.SUCCESS, "SUCCESS");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.ERROR, "ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.FILESYSTEM_COPIER_ERROR, "FILESYSTEM_COPIER_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.POST_INSTALL_RUNNER_ERROR, "POST_INSTALL_RUNNER_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.PAYLOAD_MISMATCHED_TYPE_ERROR, "PAYLOAD_MISMATCHED_TYPE_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.INSTALL_DEVICE_OPEN_ERROR, "INSTALL_DEVICE_OPEN_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.KERNEL_DEVICE_OPEN_ERROR, "KERNEL_DEVICE_OPEN_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR, "DOWNLOAD_TRANSFER_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.PAYLOAD_HASH_MISMATCH_ERROR, "PAYLOAD_HASH_MISMATCH_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.PAYLOAD_SIZE_MISMATCH_ERROR, "PAYLOAD_SIZE_MISMATCH_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.DOWNLOAD_PAYLOAD_VERIFICATION_ERROR, "DOWNLOAD_PAYLOAD_VERIFICATION_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.PAYLOAD_TIMESTAMP_ERROR, "PAYLOAD_TIMESTAMP_ERROR");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.UPDATED_BUT_NOT_ACTIVE, "UPDATED_BUT_NOT_ACTIVE");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.NOT_ENOUGH_SPACE, "NOT_ENOUGH_SPACE");
        CODE_TO_NAME_MAP.put(UpdateEngine.ErrorCodeConstants.DEVICE_CORRUPTED, "DEVICE_CORRUPTED");
    }

    private UpdateEngineErrorCodes() {
    }

    public static String getCodeName(int errorCode) {
        return CODE_TO_NAME_MAP.get(errorCode, "UNKNOWN(" + errorCode + ")");
    }

    /**
     * An update applied but not yet made active still succeeded.
     */
    public static boolean isUpdateSucceeded(int errorCode) {
        return errorCode == UpdateEngine.ErrorCodeConstants.SUCCESS
                || errorCode == UpdateEngine.ErrorCodeConstants.UPDATED_BUT_NOT_ACTIVE;
    }
}
