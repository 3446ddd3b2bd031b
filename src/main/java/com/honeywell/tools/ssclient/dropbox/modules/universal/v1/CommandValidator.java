/*
 * Decides whether a parsed version-1 command may run, first checking its structure here and then
 * handing module-specific fields to each module's own Validator. A command is rejected outright
 * when it is null or carries none of its three argument groups. After that, the module decides
 * which group is read and which of its fields are passed on.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import com.honeywell.tools.ssclient.dropbox.models.CommandArgs;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandCommandIds;
import com.honeywell.tools.ssclient.dropbox.models.CommandModules;
import com.honeywell.tools.ssclient.dropbox.models.DevCommandArgs;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandValidator;

/**
 * This class validates a given command. It passes the checks to the
 * specific module's validators based on the module that is in the JSON.
 */

public class CommandValidator implements ICommandValidator
{

  @Override
  public boolean validate(CommandAsJson commandAsJson)
  {
    // A null input passes this cast as null and is rejected just below; a non-V1 subtype throws
    // ClassCastException.
    CommandAsJsonV1 commandAsJsonV1 = (CommandAsJsonV1) commandAsJson;
    boolean ret = false;
    if (commandAsJsonV1 == null)
    {
      return false;
    }
    else if (commandAsJsonV1.getCommandArgs() == null &&
             commandAsJsonV1.getDevCommandArgs() == null &&
             commandAsJsonV1.getExtCommandArgs() == null)
    {
      // This check applies to every module, so even EXTCOMMAND, which reads no arguments, needs at
      // least one group to be present.
      return false;
    }
    CommandCommandIds commandId = commandAsJsonV1.getCommandId();
    CommandModules module = commandAsJsonV1.getModule();

    switch (module)
    {
      case APPOTA:
        // Each module re-checks its own argument group, since the check above passes when only
        // another group is set; a payload with only device-command arguments but tagged APPOTA is
        // rejected here.
        final CommandArgs appOtaArgs = commandAsJsonV1.getCommandArgs();
        if (appOtaArgs == null)
        {
          return false;
        }
        ret = com.honeywell.tools.ssclient.dropbox.modules.appota.Validator.validate(
            commandId,
            appOtaArgs.getAssetType(),
            appOtaArgs.getAssetVersion(),
            appOtaArgs.getVerificationCode());
        break;
      case ASSETSYNC:
        final CommandArgs assetSyncArgs = commandAsJsonV1.getCommandArgs();
        if (assetSyncArgs == null)
        {
          return false;
        }
        // Asset sync also passes the asset component, which no other module checks.
        ret = com.honeywell.tools.ssclient.dropbox.modules.assetsync.Validator.validate(
            commandId,
            assetSyncArgs.getAssetType(),
            assetSyncArgs.getAssetVersion(),
            assetSyncArgs.getAssetComponent(),
            assetSyncArgs.getVerificationCode());
        break;
      case DEVCOMMAND:
        // Device commands use DevCommandArgs, so the command name, parameters and auth token are
        // checked instead of asset fields.
        final DevCommandArgs devCommandArgs = commandAsJsonV1.getDevCommandArgs();
        if (devCommandArgs == null)
        {
          return false;
        }
        ret = com.honeywell.tools.ssclient.dropbox.modules.devcommand.Validator.validate(
            commandId,
            devCommandArgs.getCommandName(),
            devCommandArgs.getCommandParameters(),
            devCommandArgs.getAuthToken());
        break;
      case DEVCONFIG:
        final CommandArgs deviceConfigArgs = commandAsJsonV1.getCommandArgs();
        if (deviceConfigArgs == null)
        {
          return false;
        }
        ret = com.honeywell.tools.ssclient.dropbox.modules.devconfig.Validator.validate(
            commandId,
            deviceConfigArgs.getAssetType(),
            deviceConfigArgs.getAssetVersion(),
            deviceConfigArgs.getVerificationCode());
        break;
      case FOTA:
        final CommandArgs fotaArgs = commandAsJsonV1.getCommandArgs();
        if (fotaArgs == null)
        {
          return false;
        }
        // FOTA is the only module whose priority is validated.
        ret = com.honeywell.tools.ssclient.dropbox.modules.fota.Validator.validate(
            commandId,
            fotaArgs.getAssetType(),
            fotaArgs.getAssetVersion(),
            fotaArgs.getVerificationCode(),
            fotaArgs.getPriority());
        break;
      case EXTCOMMAND:
        // Only the command id is checked for external commands; no argument group is read here.
        ret = com.honeywell.tools.ssclient.dropbox.modules.extcommand.Validator.validate(commandId);
        break;
    }
    // Any module without a case keeps ret false, so such commands are invalid.
    return ret;
  }
}
