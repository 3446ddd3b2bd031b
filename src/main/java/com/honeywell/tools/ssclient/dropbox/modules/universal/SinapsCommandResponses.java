package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;

import com.honeywell.tools.ssclient.R;

/**
 * The command response types for Sinaps.
 */
public enum SinapsCommandResponses {
    /**
     * Each constant maps to its own string resource, which holds the text reported for that
     * response.
     */
    COMMAND_ACK(R.string.sinaps_command_response_1),
    SNOOZED(R.string.sinaps_command_response_2),
    DOWNLOAD_INITIATED(R.string.sinaps_command_response_3),
    DOWNLOAD_INPROGRESS(R.string.sinaps_command_response_4),
    DOWNLOAD_FAILED(R.string.sinaps_command_response_5),
    DOWNLOAD_COMPLETE(R.string.sinaps_command_response_6),
    SUCCESS(R.string.sinaps_command_response_7),
    FAILED(R.string.sinaps_command_response_8);

    private final int mStringResId;

    private SinapsCommandResponses(final int responseId) {
        mStringResId = responseId;
    }

    /**
     * Get the Sinaps response string.
     * @param context The Application context.
     * @return The response string for this response type.
     */
    public String getString(final Context context) {
        return context.getString(mStringResId);
    }
}
