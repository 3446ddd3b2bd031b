/*
 * Handles an external command. It reads the payload and target package from the parsed v1 command
 * and checks that the target package is platform signed and vetted. Only when both checks pass
 * does it broadcast the payload to that package under a receive permission. In every case it then
 * sends a success or failure response with a reason and deletes the command. The request id and
 * schedule version are kept in inherited fields because the response call needs them.
 */
package com.honeywell.tools.ssclient.dropbox.modules.extcommand.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.helpers.IsPackageSigned;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedApps;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandAsJsonV1Processor;
import com.honeywell.tools.ssclient.opintel.helpers.intentbuilder.IntentBuilder;

import timber.log.Timber;

public class ExtCommandV1Processor extends CommandAsJsonV1Processor {

    private static final boolean DBG = true;

    public ExtCommandV1Processor(Context context, Commands command, CommandStatus commandStatus, String filePath) {
        super(context, command, commandStatus, filePath);
    }

    @Override
    public void process(CommandAsJson commandAsJson) {
        // The cast assumes callers pass a v1 command; any other CommandAsJson subtype throws
        // ClassCastException here.
        mCommandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
        mRequestId = mCommandAsJsonV1.getRequestId();
        mScheduleVersion = mCommandAsJsonV1.getScheduledVersion();

        String payload = mCommandAsJsonV1.getExtCommandArgs().getPayload();
        String targetPackageName = mCommandAsJsonV1.getExtCommandArgs().getPackageName();

        SSClientApp ssClientApp = (SSClientApp) mContext.getApplicationContext();
        VettedApps vettedApps = ssClientApp.getDropboxComponent().provideVettedApps();
        // Starts as FAILED; only the branch that sends the broadcast switches it to SUCCESS.
        SinapsCommandResponses sinapsCommandResponses = SinapsCommandResponses.FAILED;

        String denyReason = "";
        // In test-app mode the package named in the command is replaced, so both checks and
        // delivery target the configured test package.
        if (vettedApps.isTestApp5Mode()) {
            targetPackageName = vettedApps.getTestapp5Pkg();
        }
        if (DBG) {
            Timber.d("packageName %s", targetPackageName);
        }

        boolean isSigned = IsPackageSigned.isPackagePlatformSigned(mContext, targetPackageName);
        if (!isSigned) {
            Timber.d("is not platform signed %s", targetPackageName);
            denyReason = SinapsCommandResponsesDescs.TARGET_PACKAGE_NOT_PLATFORM_SIGNED.getDescription(mContext);
        }

        // Vetting is checked even for unsigned packages, but the unsigned reason is kept: it is
        // only overwritten when the package is signed.
        boolean denyPackage = vettedApps.isAppNotExtCommandApp(targetPackageName);
        if (isSigned && denyPackage) {
            Timber.d("is not vetted %s", targetPackageName);
            denyReason = SinapsCommandResponsesDescs.PACKAGE_CANNOT_ACCESS_FEATURE.getDescription(mContext);
        }

        if (isSigned && !denyPackage) {
            sinapsCommandResponses = SinapsCommandResponses.SUCCESS;

            Bundle bundle = new Bundle();
            bundle.putString("com.honeywell.tools.ssclient.extra.KEY_PAYLOAD", payload);
            Intent intent = new IntentBuilder("com.honeywell.tools.ssclient.action.EXT_COMMAND")
                    .setPackage(targetPackageName)
                    .putExtras(bundle)
                    .build();
            // Only receivers holding this permission get the intent, and the send is asynchronous,
            // so SUCCESS means the broadcast was sent, not handled.
            mContext.sendBroadcast(intent, "com.honeywell.tools.ssclient.permission.RECEIVE_EXT_COMMAND");
        }

        // Sent in every case, with an empty reason on success.
        sendSinapsResponse(mContext, sinapsCommandResponses, denyReason, mRequestId, mScheduleVersion);

        deleteCommand();
    }

}
