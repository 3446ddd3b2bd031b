/*
 * Decides whether a command belongs to asset sync: only asset download or upload command IDs pass,
 * and only when the asset type starts with ASSETSYNC- in any letter case.
 */
package com.honeywell.tools.ssclient.dropbox.modules.assetsync.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;

import java.util.Locale;

public class CommandSupported {

    // deny the creation
    private CommandSupported()
    {
        throw new UnsupportedOperationException();
    }

    public static boolean check(final CommandCommandIds mCommandId, final String mAssetType) {
        boolean cmdOk = mCommandId.equals(CommandCommandIds.ASSETDOWNLOAD) || mCommandId.equals(CommandCommandIds.ASSETUPLOAD);
        if (!cmdOk) {
            return false;
        }

        // we don't support this asset type string
        if (mAssetType.length() < 10) {
            // Ten is the length of the ASSETSYNC- prefix, so any shorter string could never match
            // it.
            return false;
        }

        // must start with assetsync-
        return mAssetType.toUpperCase(Locale.ENGLISH).startsWith("ASSETSYNC-");
    }
}
