/*
 * Hands a V1 command to a message handler for later processing. It wraps the context, status and
 * command in one object and posts it as a MSG_COMMAND_V1 message.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal.v1;

import android.content.Context;
import android.os.Message;

import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.models.CommandsWrapper;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandDistributor;

public class CommandDistributor implements ICommandDistributor {

    private final com.honeywell.tools.ssclient.dropbox.modules.universal.CommandHandler mCommandHandler;

    public CommandDistributor(com.honeywell.tools.ssclient.dropbox.modules.universal.CommandHandler handler) {
        mCommandHandler = handler;
    }

    @Override
    public boolean distributeCommand(Context context, CommandStatus status,
                                     Commands command) {
        // obtainMessage reuses a pooled Message tagged with the V1 code, so the receiving side can
        // route it by message kind.
        Message message = mCommandHandler.obtainMessage(com.honeywell.tools.ssclient.dropbox.modules.universal.CommandHandler.MSG_COMMAND_V1);

        CommandsWrapper commandsWrapper = new CommandsWrapper(context, status,
                command);
        // The wrapper is the message payload that the V1 CommandHandler checks for with
        // instanceof.
        message.obj = commandsWrapper;
        mCommandHandler.sendMessage(message);
        // Returns true once the message is sent, before the command is processed.
        return true;
    }
}
