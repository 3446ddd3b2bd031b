/*
 * Fallback processor that holds the request id and schedule version used in its reply. Its
 * process() acts only when the error flag was set earlier: it then reports a failed internal-error
 * response and deletes the stored command.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

import timber.log.Timber;

public class CommandAsJsonDefaultProcessor extends CommandAsJsonProcessor {

    public CommandAsJsonDefaultProcessor(final Context context, final Commands command) {
        super(context, command);
        // With no request id or schedule version given, both are reported as empty strings rather
        // than null.
        mRequestId = "";
        mScheduleVersion = "";
    }

    public CommandAsJsonDefaultProcessor(final Context context, final Commands command,
            final String request_id, final String scheule_version) {
        super(context, command);
        mRequestId = request_id;
        mScheduleVersion = scheule_version;
    }

    @Override
    public void process(final CommandAsJson commandAsJson) {
        // This constructor path never sets the error flag, so unless setIsError was called,
        // process() does nothing and the command stays stored.
        if (isError()) {
            Timber.d("isError");
            sendSinapsResponse(mContext, SinapsCommandResponses.FAILED,
                    SinapsCommandResponsesDescs.INTERNAL_ERROR_CREATING_PROCESSOR.getDescription(mContext),
                    mRequestId, mScheduleVersion);
            deleteCommand();
        }
    }
}
