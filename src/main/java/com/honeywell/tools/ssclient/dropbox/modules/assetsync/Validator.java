package com.honeywell.tools.ssclient.dropbox.modules.assetsync;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.modules.assetsync.v1.CommandSupported;

/**
 * Validator
 *
 */
public class Validator {

    private Validator() {
        throw new UnsupportedOperationException();
    }

    public static boolean validate(final CommandCommandIds commandId,
                                   final String assetType,
                                   final String assetVersion,
                                   final String assetComponent,
                                   final String verificationCode) {

        if (TextUtils.isEmpty(assetType)
                || TextUtils.isEmpty(assetVersion)
                || TextUtils.isEmpty(assetComponent)
                || TextUtils.isEmpty(verificationCode)) {
            return false;
        }

        return CommandSupported.check(commandId, assetType);
    }
}
