/*
 * Receives command messages on the looper passed in and hands each one to a version-specific
 * ICommandHandler. Along with the message it passes one CommandInstanceFactory shared by all
 * messages and two download directories made at construction: "downloads" under the app's files
 * dir and "Download" under external storage. A message is dropped without notice unless its obj is
 * a CommandsWrapper and its what is MSG_COMMAND_V1.
 */
package com.honeywell.tools.ssclient.dropbox.modules.universal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.tools.ssclient.dropbox.commands.CommandInstanceFactory;
import com.honeywell.tools.ssclient.dropbox.models.CommandsWrapper;

import java.io.File;

/**
 * The command handler.
 */
public class CommandHandler extends Handler {
    public static final int MSG_COMMAND_V1 = 0;

    private final CommandInstanceFactory mCommandInstanceFactory;
    private final File SDCARD_DOWNLOAD_DIR;
    private final File DOWNLOAD_DIR;

    public CommandHandler(final Context context, final Looper looper) {
        super(looper);
        // Clears any callbacks and messages already queued for this handler; a null token matches
        // all of them.
        removeCallbacksAndMessages(null);
        mCommandInstanceFactory = new CommandInstanceFactory();

        DOWNLOAD_DIR = new File(context.getFilesDir(), "downloads");
        if (!DOWNLOAD_DIR.exists()) {
            DOWNLOAD_DIR.mkdirs();
        }

        SDCARD_DOWNLOAD_DIR = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!SDCARD_DOWNLOAD_DIR.exists()) {
            SDCARD_DOWNLOAD_DIR.mkdirs();
        }
    }

    @Override
    public void handleMessage(final Message msg) {

        if (!(msg.obj instanceof CommandsWrapper)) {
            return;
        }

        ICommandHandler commandHandler = null;
        switch (msg.what) {
            case MSG_COMMAND_V1:
                // A fresh v1 handler is built for every message, so it keeps no state from one
                // command to the next.
                commandHandler = new com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandHandler();
                break;
            default:
                break;
        }

        if (commandHandler == null) {
            return;
        }

        commandHandler.handleMessage(msg, mCommandInstanceFactory, DOWNLOAD_DIR, SDCARD_DOWNLOAD_DIR);
    }
}
