/*
 * Receives a queued V1 command message, re-parses the stored command JSON and runs it. The command
 * object is matched by CommandProcessorFactory with a processor built from the download
 * directories. Messages whose payload is not a CommandsWrapper, or whose JSON does not parse, are
 * dropped without any status change.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import android.content.Context;
import android.os.Message;

import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJsonV1;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.CommandsWrapper;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandHandler;

import java.io.File;

public class CommandHandler implements ICommandHandler {

    @Override
    public void handleMessage(Message msg, CommandInstanceFactory commandFactory, File downloadDir, File sdcardDownloadDir) {
        Object obj = msg.obj;
        if (!(obj instanceof CommandsWrapper)) {
            return;
        }

        CommandsWrapper commandsWrapper = (CommandsWrapper) obj;
        Context context = commandsWrapper.getContext();
        Commands command = commandsWrapper.getCommand();
        CommandStatus status = commandsWrapper.getCommandStatus();
        // Parsing is repeated from the stored JSON rather than carried in the message, so
        // processing works from the persisted form.
        CommandAsJsonV1 commandAsJson = commandFactory.makeCommandAsJsonV1(command.getCommandAsJson());
        if (commandAsJson == null) {
            return;
        }
        CommandProcessorFactory commandProcFactory = new CommandProcessorFactory();
        // Both directories must be non-null, since getPath is called on each to give the processor
        // its storage paths.
        commandAsJson.process(commandProcFactory.makeCommandProcessor(context, command, status,
                commandAsJson, downloadDir.getPath(), sdcardDownloadDir.getPath()));
    }
}
