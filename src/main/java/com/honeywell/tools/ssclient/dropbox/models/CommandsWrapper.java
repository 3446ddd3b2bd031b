/*
 * Bundles an Android Context, a CommandStatus and a command into one object with final fields so
 * they travel together. The status is stored as given and is not derived from the command's own
 * integer status.
 */
package com.honeywell.tools.ssclient.dropbox.models;

import android.content.Context;

public class CommandsWrapper {
    private final Context mContext;
    private final CommandStatus mCommandStatus;
    private final Commands mCommand;

    public CommandsWrapper(Context context, CommandStatus status, Commands command) {
        this.mContext = context;
        this.mCommandStatus = status;
        this.mCommand = command;
    }

    public Context getContext() {
        return mContext;
    }

    public CommandStatus getCommandStatus() {
        return mCommandStatus;
    }

    public Commands getCommand() {
        return mCommand;
    }
}
