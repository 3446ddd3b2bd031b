/*
 * Declares one method that builds an ICommandProcessor from a context, a command, its status, its
 * JSON form and two download path strings; the resulting processor can be run and marked as error
 * or invalid.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

/**
 * Command processor factory.
 */
public interface ICommandProcessorFactory {
    public ICommandProcessor makeCommandProcessor(
            final Context context,
            final Commands command,
            final CommandStatus commandStatus, final CommandAsJson commandAsJson,
            final String downloadAbsolutePath, final String sdcardDownloadAbsolutePath);
}
