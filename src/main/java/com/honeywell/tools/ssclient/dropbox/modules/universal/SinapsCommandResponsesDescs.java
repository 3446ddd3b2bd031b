/*
 * Maps each outcome of a remote command (success, download, checksum, install and connection
 * failures, plus yes/no/none answers) to a localized string resource. Each constant holds one
 * string resource id, and getDescription turns it into text using the caller's Context, so the
 * text follows the device locale.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;

import com.honeywell.tools.ssclient.R;

public enum SinapsCommandResponsesDescs {
    SUCCESS(R.string.sinaps_command_response_desc_1),
    CREATE_FOLDER_FAILED(R.string.sinaps_command_response_desc_2),
    CREATE_TEMP_FOLDER_FAILED(R.string.sinaps_command_response_desc_3),
    CREATE_DOWNLOAD_FILE_FAILED(R.string.sinaps_command_response_desc_4),
    GET_TOKEN_FAILED(R.string.sinaps_command_response_desc_5),
    GET_DOWNLOAD_URL_FAILED(R.string.sinaps_command_response_desc_6),
    INVALID_PARAMETER(R.string.sinaps_command_response_desc_7),
    INSUFFICIENT_DISK_SPACE(R.string.sinaps_command_response_desc_8),
    MALFORMED_URL(R.string.sinaps_command_response_desc_9),
    FILE_DOWNLOAD_FAILED(R.string.sinaps_command_response_desc_10),
    IO_EXCEPTION_DURING_DOWNLOAD(R.string.sinaps_command_response_desc_11),
    UNRECOGNIZED_CHECKSUM_ALGORITHM(R.string.sinaps_command_response_desc_12),
    CHECKSUM_MISMATCH(R.string.sinaps_command_response_desc_13),
    INVALID_APK(R.string.sinaps_command_response_desc_14),
    TIMED_OUT(R.string.sinaps_command_response_desc_15),
    UPGRADE_FAILED(R.string.sinaps_command_response_desc_16),
    ASSET_NOT_AVAILABLE(R.string.sinaps_command_response_desc_17),
    INTERNAL_ERROR_CREATING_PROCESSOR(R.string.sinaps_command_response_desc_18),
    VERSION_COMPARE_ERROR(R.string.sinaps_command_response_desc_19),
    UNABLE_TO_DETERMINE_COMPATIBLE_VERSION(R.string.sinaps_command_response_desc_20),
    INCOMPATIBLE_INCREMENTAL_OTA_OR_INVALID_VERSION(R.string.sinaps_command_response_desc_21),
    INTERNAL_ERROR_PREPARING_DOWNLOAD(R.string.sinaps_command_response_desc_22),
    COMMONES_VERSION_ANDROID_VERSION_MISMATCH(R.string.sinaps_command_response_desc_23),
    WEBRTC_DATA_NOT_FOUND(R.string.sinaps_command_response_desc_24),
    WEBRTC_DATA_IS_EMPTY(R.string.sinaps_command_response_desc_25),
    SOCKETCLUSTER_DATA_NOT_FOUND(R.string.sinaps_command_response_desc_26),
    SOCKETCLUSTER_DATA_IS_EMPTY(R.string.sinaps_command_response_desc_27),
    ZERO_LENGTH_DOWNLOAD(R.string.sinaps_command_response_desc_28),
    APPLY_CONFIGURATION_FAILED(R.string.sinaps_command_response_desc_29),
    WILL_RETRY(R.string.sinaps_command_response_desc_30),
    COMMAND_EXECUTED(R.string.sinaps_command_response_desc_31),
    UNSUPPORTED_COMMAND_OR_INVALID_PARAMETER(R.string.sinaps_command_response_desc_32),
    NO(R.string.sinaps_command_response_desc_33),
    YES(R.string.sinaps_command_response_desc_34),
    NONE(R.string.sinaps_command_response_desc_35),
    TARGET_PACKAGE_NOT_PLATFORM_SIGNED(R.string.sinaps_command_response_desc_36),
    PACKAGE_CANNOT_ACCESS_FEATURE(R.string.sinaps_command_response_desc_37),
    FILE_CONTENT_NOT_FOUND(R.string.sinaps_command_response_desc_38),
    PRECONDITION_CHECK_FAILED(R.string.sinaps_command_response_desc_39),
    AGENT_CHECK_FAILED(R.string.sinaps_command_response_desc_40),
    MIME_TYPE_NOT_SUPPORTED(R.string.sinaps_command_response_desc_41),
    COMMAND_WITH_SAME_REQUEST_ID_IS_PROCESSING(R.string.sinaps_command_response_desc_42),
    /**
     * Resource numbers do not follow declaration order here (45 comes before 43 and 44), so a
     * constant's ordinal cannot be used to derive its resource id.
     */
    SERVER_IS_NOT_RESPONDING(R.string.sinaps_command_response_desc_45),
    URL_REDIRECT_DETECTED_TRYING_REACHED_MAX(R.string.sinaps_command_response_desc_43),
    ERROR_IN_CLOUD(R.string.sinaps_command_response_desc_44);

    /**
     * String resource id given by the constant's declaration; it is read only in getDescription.
     */
    private final int mStringResId;

    private SinapsCommandResponsesDescs(final int p_stringId) {
        mStringResId = p_stringId;
    }

    /**
     * Needs a Context because resource ids are resolved against its resources at call time, not
     * when the constant is created.
     */
    public String getDescription(final Context context) {
        return context.getString(mStringResId);
    }
}
