/*
 * Decides whether a device-config command can be handled. All three strings must be non-empty,
 * CommandAssetTypes.DevConfig.valueOfOverride must accept the upper-cased asset type, and
 * CommandSupported.check must accept the command id. All checks are combined into one boolean, so
 * the caller cannot tell which one failed.
 */
package com.honeywell.tools.ssclient.dropbox.modules.devconfig;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.CommandAssetTypes;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.modules.devconfig.v1.CommandSupported;

import java.util.Locale;

import timber.log.Timber;

public class Validator implements IDevConfigMimeTypes {

    /**
     * Static-only class: the constructor throws, so no instance can be created.
     */
    private Validator() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return true if all arguments are non-empty, assetType exists in CommandAssetTypes and command is in CommandSupported
     */
    public static boolean validate(final CommandCommandIds commandId,
                                   final String assetType,
                                   final String assetVersion,
                                   final String verificationCode) {

        // A null or empty value returns false before any lookup is done.
        if (TextUtils.isEmpty(assetType)
                || TextUtils.isEmpty(assetVersion)
                || TextUtils.isEmpty(verificationCode)) {
            return false;
        }

        // A fixed locale keeps the upper-casing the same whatever the device locale is.
        String assetTypeUpper = assetType.toUpperCase(Locale.ENGLISH);
        boolean assetTypeValid = false;

        try {
            // Only whether this throws matters; an IllegalArgumentException is logged and leaves
            // assetTypeValid false instead of reaching the caller.
            CommandAssetTypes.DevConfig.valueOfOverride(assetTypeUpper);
            assetTypeValid = true;
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        }

        // Runs even when the asset type was rejected; both results are combined below.
        boolean commandSupported = CommandSupported.check(commandId);

        return assetTypeValid && commandSupported;
    }
}
