/*
 * Validates a firmware-over-the-air command. All four string fields must be non-empty, the asset
 * type must name a known Fota asset type, and the command id and priority must then pass the v1
 * support check.
 */
package com.honeywell.tools.ssclient.dropbox.modules.fota;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.CommandAssetTypes;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.modules.fota.v1.CommandSupported;

import java.util.Locale;

import timber.log.Timber;

/**
 * Validator
 *
 */
public class Validator {

    /**
     * Private Constructor
     */
    private Validator() {
        throw new UnsupportedOperationException();
    }

    public static boolean validate(CommandCommandIds commandId
            , String assetType, String assetVersion
            , String verificationCode, String priority) {

        // Each empty or null field rejects the command at once, before any lookup.
        if (TextUtils.isEmpty(assetType)) {
            return false;
        }
        if (TextUtils.isEmpty(assetVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            return false;
        }
        if (TextUtils.isEmpty(priority)) {
            return false;
        }

        boolean valid = true;
        // Upper-cased with the English locale so the lookup does not depend on the device locale,
        // for example a Turkish dotless i.
        String assetTypeOveride = assetType.toUpperCase(Locale.ENGLISH);
        try {
            // Only whether this throws matters; an unknown type is logged and rejected.
            CommandAssetTypes.Fota.valueOfOverride(assetTypeOveride);
        } catch (IllegalArgumentException e) {
            valid = false;
            Timber.e(e);
        }

        if (!valid) {
            return false;
        }

        return
                CommandSupported.check(commandId, priority);
    }
}
