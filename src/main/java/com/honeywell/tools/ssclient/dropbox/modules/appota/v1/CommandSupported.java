package com.honeywell.tools.ssclient.dropbox.modules.appota.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;

/**
 * Static checks only. Instances cannot be made.
 */
public class CommandSupported {
  /**
   * Private constructor
   */
  private CommandSupported() {
    throw new UnsupportedOperationException();
  }

  /**
   * Check if command is supported.
   *
   * @param commandId the command id
   * @param assetType the asset type
   * @return True if the command and assetType are supported
   */
  public static boolean check(final CommandCommandIds commandId, final String assetType) {
    // Only INSTALLAPP is supported. A null commandId or assetType throws.
    if (!commandId.equals(CommandCommandIds.INSTALLAPP)) return false;
    if (assetType.length() < 7) return false;
    // The prefix is case-sensitive, so "appota-x" is rejected.
    return assetType.startsWith("APPOTA-");
  }
}
