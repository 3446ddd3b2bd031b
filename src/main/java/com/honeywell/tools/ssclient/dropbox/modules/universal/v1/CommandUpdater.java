/*
 * Applies an externally reported result to a stored command when the report names the same asset
 * file. The command's stored JSON is re-parsed, and its asset filename must be non-empty and
 * exactly equal, case-sensitively, to the reported one before the external status string and
 * integer are copied on. A null return means nothing was applied; otherwise the same command
 * instance comes back modified.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandUpdateDetails;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandUpdater;

import timber.log.Timber;

public class CommandUpdater implements ICommandUpdater
{
  @Override
  public Commands updateCommand(final Commands command, final CommandUpdateDetails commandUpdateDetails)
  {
    Timber.d("updateCommand");

    CommandAsJson commandAsJson = new CommandInstanceFactory().makeCommandAsJsonV1(command.getCommandAsJson());

    if (commandAsJson == null || TextUtils.isEmpty(commandAsJson.getAssetFilename()))
    {
      return null;
    }

    Timber.d("getAssetFilename %s", commandAsJson.getAssetFilename());

    if (TextUtils.isEmpty(commandUpdateDetails.getFilename()))
    {
      return null;
    }

    Timber.d("getFilename %s", commandUpdateDetails.getFilename());

    if (!commandAsJson.getAssetFilename().equals(commandUpdateDetails.getFilename()))
    {
      return null;
    }

    // The matched filename itself, not a message, is stored as the external status string.
    command.setExternalStatusAsString(commandUpdateDetails.getFilename());
    command.setExternalStatusAsInt(commandUpdateDetails.getResultAsInt());

    Timber.d("commandStatus %d", command.getCommandStatus());

    return command;
  }
}
