/*
 * Checks whether an app-update command's asset fields are acceptable. All three strings must be
 * non-empty. The uppercased asset type must either be accepted by valueOfOverride or start with
 * "APPOTA-". The command must also be supported for that type.
 */
package com.honeywell.tools.ssclient.dropbox.modules.appota;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.models.CommandAssetTypes;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.modules.appota.v1.CommandSupported;

import java.util.Locale;

import timber.log.Timber;

public class Validator
{
    private Validator()
    {
        throw new UnsupportedOperationException();
    }

    public static boolean validate(final CommandCommandIds commandId, final String assetType, final String assetVersion, final String verificationCode)
    {
        boolean isValid = !(TextUtils.isEmpty(assetType) || TextUtils.isEmpty(assetVersion) || TextUtils.isEmpty(verificationCode));
        if(isValid)
        {
            String upperCaseAssetType = assetType.toUpperCase(Locale.ENGLISH);
            boolean found;
            try
            {
                CommandAssetTypes.AppOta.valueOfOverride(upperCaseAssetType);
                found = true;
            }
            catch(IllegalArgumentException e)
            {
                Timber.e(e);
                // An unknown type still passes on its prefix, e.g. "appota-foo" becomes
                // "APPOTA-FOO" and is accepted.
                found = upperCaseAssetType.startsWith("APPOTA-");
            }
            isValid = found && CommandSupported.check(commandId, upperCaseAssetType);
        }
        return isValid;
    }
}
