/*
 * Contract for a versioned handler; CommandHandler creates one per message and passes it the
 * shared factory and both download directories.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.os.Message;

import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;

import java.io.File;

/**
 * The command handler.
 */
public interface ICommandHandler {
    void handleMessage(final Message msg, final CommandInstanceFactory commandInstanceFactory,
                       final File downloadDir, final File sdcardDownloadDir);
}
