/*
 * Routes stored commands to a distributor chosen by their command format version. The constructor
 * starts a handler thread and wraps a CommandHandler on its looper in one v1 distributor.
 * distributeCommand returns false for a null or unmatched version, and otherwise returns what the
 * chosen distributor returns.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;
import android.os.HandlerThread;

import com.honeywell.tools.ssclient.dropbox.commands.CommandFormatVersions;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;

import timber.log.Timber;

public class CommandDistributor {

    private final ICommandDistributor v1CommandDistributor;

    public CommandDistributor(Context context) {
        // Each CommandDistributor starts its own thread, and the CommandHandler runs on that
        // thread's looper.
        HandlerThread commandHandlerThread = new HandlerThread("CloudCommandHandler");
        commandHandlerThread.start();
        CommandHandler commandHandler = new CommandHandler(context, commandHandlerThread.getLooper());
        this.v1CommandDistributor = new com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandDistributor(commandHandler);
    }

    public boolean distributeCommand(final Context context, final CommandStatus commandStatus,
                                     final Commands command) {
        ICommandDistributor commandDistributor = null;

        // A version number with no matching constant, or none, returns false.
        final Integer versionNumber = command.getCommandVersion();
        final CommandFormatVersions version =
                versionNumber == null ? null : CommandFormatVersions.valueOf(versionNumber);
        if (version == null) {
            return false;
        }
        switch (version) {
            case V1:
                Timber.d("v1");
                commandDistributor = v1CommandDistributor;
                break;
            // Any version other than V1 leaves the distributor null and reaches the false return
            // below.
            default:
                break;
        }

        if (commandDistributor == null) {
            return false;
        }

        return commandDistributor.distributeCommand(context, commandStatus, command);
    }
}
