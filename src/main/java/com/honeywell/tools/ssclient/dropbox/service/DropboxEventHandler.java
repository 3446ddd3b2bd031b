/*
 * Runs the command queue on the looper thread it is given. Each message code selects a step that
 * loads commands from the DAO by status, moves them to a new status and hands them to
 * CommandDistributor; any command whose distribution returns false is marked InternalError. New
 * commands are checked for duplicates, converted for their format version and stored as Pending.
 * Update details are applied to Verify commands, which then triggers a fresh verify pass. A paused
 * flag, set at construction, holds back most passes until MSG_RESUME clears it and schedules the
 * pending, retry, verify and in-progress passes.
 */
package com.honeywell.tools.ssclient.dropbox.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.commands.CommandFormatVersions;
import com.honeywell.tools.ssclient.dropbox.data.CommandsDao;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandStatus;
import com.honeywell.tools.ssclient.dropbox.models.CommandUpdateDetails;
import com.honeywell.tools.ssclient.dropbox.models.Commands;
import com.honeywell.tools.ssclient.dropbox.modules.universal.CommandDistributor;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandChecker;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandConverter;
import com.honeywell.tools.ssclient.dropbox.modules.universal.ICommandUpdater;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandChecker;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandConverter;
import com.honeywell.tools.ssclient.dropbox.modules.universal.v1.CommandUpdater;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Message handler whose cases run one at a time on the looper's thread, so the status changes made
 * by different passes never interleave with each other.
 */
class DropboxEventHandler extends Handler implements IConstants {

    /**
     * Handler-side message codes, numbered 0 to 11. They differ from DropboxService's own codes,
     * so the service maps each code before forwarding. MSG_PROCESS_RETRY_COMMANDS and
     * MSG_PROCESS_RETRY_SINAPS_COMMANDS are private and are reached only through the two check
     * messages.
     */
    static final int MSG_QUEUE_COMMAND = 0;
    static final int MSG_PROCESS_PENDING_COMMANDS = 1;
    static final int MSG_PROCESS_IN_PROGRESS_COMMANDS = 2;
    static final int MSG_PROCESS_VERIFY_COMMANDS = 3;
    static final int MSG_PROCESS_UPDATE_COMMANDS = 4;
    private static final int MSG_PROCESS_RETRY_COMMANDS = 5;
    static final int MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS = 6;
    static final int MSG_PAUSE = 7;
    static final int MSG_RESUME = 8;
    private static final int MSG_PROCESS_RETRY_SINAPS_COMMANDS = 9;
    static final int MSG_CHECK_FOR_SENTIENCE_RETRIES = 10;
    static final int MSG_CHECK_FOR_SINAPS_RETRIES = 11;
    private final Context mContext;
    private final CommandsDao mCommandsDao;
    private final CommandDistributor mCommandDistributor;
    /**
     * Set true in the constructor; only MSG_PAUSE sets it and only MSG_RESUME clears it.
     */
    private boolean mPaused;
    /**
     * Set when a verify pass starts and cleared after an update is applied. On resume, true queues
     * verify at once and false delays it by 30 seconds.
     */
    private boolean mSentVerify;
    /**
     * Set when an in-progress pass actually runs unpaused; once true, resume stops scheduling that
     * pass. mSentRetryInProgressAtBoot plays the same role for the retry-in-progress pass.
     */
    private boolean mSentInProgressAtBoot;
    private boolean mSentRetryInProgressAtBoot;

    /**
     * The looper decides which thread handles messages. The application context must be an
     * SSClientApp; any other type makes the cast throw ClassCastException.
     */
    DropboxEventHandler(Context context, Looper looper) {
        super(looper);
        mContext = context;
        mPaused = true;
        mSentVerify = false;
        mSentInProgressAtBoot = false;
        mSentRetryInProgressAtBoot = false;
        mCommandDistributor = new CommandDistributor(context);
        mCommandsDao = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideCommandsDao();
    }

    /**
     * Reports whether any Retry rows exist. DropboxService calls it from its subscriber thread
     * before sending MSG_CHECK_FOR_SENTIENCE_RETRIES, and the handler re-queries when the message
     * arrives.
     */
    boolean hasSentienceRetry() {
        Timber.d("hasSentienceRetry");
        final List<Commands> commands = mCommandsDao
                .selectAllByCommandStatus(CommandStatus.Retry.getValue());
        return commands.size() != 0;
    }

    /**
     * Same as hasSentienceRetry, but for RetrySinaps rows, and used before sending
     * MSG_CHECK_FOR_SINAPS_RETRIES.
     */
    boolean hasSinapsRetry() {
        Timber.d("hasSinapsRetry");
        final List<Commands> commands = mCommandsDao
                .selectAllByCommandStatus(CommandStatus.RetrySinaps.getValue());
        return commands.size() != 0;
    }

    @Override
    public void handleMessage(Message msg) {
        List<Commands> commands;
        switch (msg.what) {
            case MSG_QUEUE_COMMAND:
                Timber.d("MSG_QUEUE_COMMAND");
                // A queue message whose obj is not a CommandAsJson is dropped without a log.
                if (msg.obj instanceof CommandAsJson) {
                    final CommandAsJson commandAsJson = (CommandAsJson) msg.obj;
                    // The command is stored even while paused. Only the follow-up pending pass
                    // waits, and resume queues that pass later.
                    queueCommand(commandAsJson);

                    if (mPaused) {
                        Timber.d("paused");
                    } else {
                        sendEmptyMessage(MSG_PROCESS_PENDING_COMMANDS);
                    }
                }
                break;
            case MSG_PROCESS_PENDING_COMMANDS:
                Timber.d("MSG_PROCESS_PENDING_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // Execute all commands which are pending and long running
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.Pending.getValue());

                if (commands.size() == 0) {
                    Timber.d("MSG_PROCESS_PENDING_COMMANDS: selectAllByCommandStatus - 0");
                    return;
                }

                // Each row is saved as InProgress before distribution. If processing stops after
                // the update, the row stays InProgress, and the in-progress pass distributes it
                // again. This loop checks for a queued pause only after the whole list.
                for (Commands command : commands) {
                    command.setCommandStatus(CommandStatus.InProgress.getValue());
                    mCommandsDao.update(command);
                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.InProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.e("MSG_PROCESS_PENDING_COMMANDS: distributeCommand failed");
                    }
                }
                if (hasMessages(MSG_PAUSE)) {
                    return;
                }
                break;
            case MSG_PROCESS_IN_PROGRESS_COMMANDS:
                Timber.d("MSG_PROCESS_IN_PROGRESS_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // The flag is set before the query, so an empty result still counts as done and
                // resume will not schedule this pass again.
                mSentInProgressAtBoot = true;
                // Distribute again all commands still marked as InProgress
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.InProgress.getValue());

                if (commands.size() == 0) {
                    Timber.d("MSG_PROCESS_IN_PROGRESS_COMMANDS: selectAllByCommandStatus - 0");
                    return;
                }

                // The rows are already InProgress, so only a failed distribution changes their
                // status.
                for (Commands command : commands) {
                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.InProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.d("MSG_PROCESS_IN_PROGRESS_COMMANDS: distributeCommand failed");
                    }
                    // MSG_PAUSE cannot run until this message returns, so the loop polls the queue
                    // for it. Commands not yet reached keep their status for a later pass.
                    if (hasMessages(MSG_PAUSE)) {
                        return;
                    }
                }
                break;
            case MSG_PROCESS_VERIFY_COMMANDS:
                Timber.d("MSG_PROCESS_VERIFY_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // Set before the query, so resume queues the next verify pass immediately even
                // when no Verify rows exist.
                mSentVerify = true;
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.Verify.getValue());

                if (commands.size() == 0) {
                    Timber.d("MSG_PROCESS_VERIFY_COMMANDS: selectAllByCommandStatus - 0");
                    return;
                }

                // Verify rows become VerifyInProgress and are distributed with that status, so a
                // second verify pass will not pick them up again.
                for (Commands command : commands) {
                    command.setCommandStatus(CommandStatus.VerifyInProgress.getValue());
                    mCommandsDao.update(command);

                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.VerifyInProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.e("MSG_PROCESS_VERIFY_COMMANDS: distributeCommand failed");
                    }
                    if (hasMessages(MSG_PAUSE)) {
                        return;
                    }
                }
                break;
            case MSG_PROCESS_UPDATE_COMMANDS:
                Timber.d("MSG_PROCESS_UPDATE_COMMANDS");
                // This case does not check mPaused; updates apply while paused. It matches only
                // Verify rows, not VerifyInProgress ones.
                if (msg.obj instanceof CommandUpdateDetails) {
                    commands = mCommandsDao
                            .selectAllByCommandStatus(CommandStatus.Verify.getValue());

                    if (commands.size() == 0) {
                        Timber.d("MSG_PROCESS_UPDATE_COMMANDS: selectAllByCommandStatus - 0");
                        return;
                    }

                    final CommandUpdateDetails commandUpdateDetails = (CommandUpdateDetails) msg.obj;
                    for (Commands command : commands) {
                        // A null version maps to UNKNOWN. A non-null string that names no
                        // CommandFormatVersions constant makes valueOf throw
                        // IllegalArgumentException.
                        final CommandFormatVersions defaultCommandFormatVersion = command.getCommandVersion() == null ? null : CommandFormatVersions.valueOf(command.getCommandVersion());
                        ICommandUpdater commandUpdater = null;
                        // Only V1 has an updater; commands of any other version are skipped.
                        switch (defaultCommandFormatVersion == null ? CommandFormatVersions.UNKNOWN : defaultCommandFormatVersion) {
                            case V1:
                                commandUpdater = new CommandUpdater();
                                break;
                            default:
                                break;
                        }
                        if (commandUpdater != null) {
                            // A non-null result is saved and the break leaves the for loop, so at
                            // most one command is updated per message. The new verify pass then
                            // picks up rows that are still in Verify.
                            final Commands commandWithUpdatedStatus = commandUpdater.updateCommand(command, commandUpdateDetails);
                            if (commandWithUpdatedStatus != null) {
                                mCommandsDao.update(commandWithUpdatedStatus);
                                mSentVerify = false;
                                sendEmptyMessage(MSG_PROCESS_VERIFY_COMMANDS);
                                break;
                            }
                        }
                        if (hasMessages(MSG_PAUSE)) {
                            return;
                        }
                    }
                }
                break;
            // Retry rows become RetryInProgress before distribution, so a crash leaves them for
            // the retry-in-progress pass.
            case MSG_PROCESS_RETRY_COMMANDS:
                Timber.d("MSG_PROCESS_RETRY_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // Execute all commands which are retried and long running
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.Retry.getValue());

                if (commands.size() == 0) {
                    Timber.d("No Sentience retries");
                    return;
                }

                for (Commands command : commands) {
                    command.setCommandStatus(CommandStatus.RetryInProgress.getValue());
                    mCommandsDao.update(command);

                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.RetryInProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.d("MSG_PROCESS_RETRY_COMMANDS: distributeCommand failed");
                    }
                    if (hasMessages(MSG_PAUSE)) {
                        return;
                    }
                }
                break;
            case MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS:
                Timber.d("MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // Set only when the pass runs unpaused, like mSentInProgressAtBoot.
                mSentRetryInProgressAtBoot = true;
                // Distribute again all commands still marked as RetryInProgress
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.RetryInProgress.getValue());

                if (commands.size() == 0) {
                    Timber.d("MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS: selectAllByCommandStatus - 0");
                    return;
                }

                for (Commands command : commands) {
                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.RetryInProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.d("MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS: distributeCommand failed");
                    }
                    if (hasMessages(MSG_PAUSE)) {
                        return;
                    }
                }
                break;
            // Only sets the flag. Running loops notice the pause through hasMessages(MSG_PAUSE)
            // before this message is handled.
            case MSG_PAUSE:
                Timber.d("MSG_PAUSE");
                mPaused = true;
                break;
            case MSG_RESUME:
                Timber.d("MSG_RESUME");
                // Resuming while already running returns at once, so repeated resumes queue no
                // duplicate passes.
                if (mPaused) {
                    mPaused = false;
                } else {
                    return;
                }
                sendEmptyMessage(MSG_PROCESS_PENDING_COMMANDS);

                // Each check message is queued only if none is already waiting, so repeated pause
                // and resume cycles do not stack them.
                if (!hasMessages(MSG_CHECK_FOR_SENTIENCE_RETRIES)) {
                    sendEmptyMessage(MSG_CHECK_FOR_SENTIENCE_RETRIES);
                }

                if (!hasMessages(MSG_CHECK_FOR_SINAPS_RETRIES)) {
                    sendEmptyMessage(MSG_CHECK_FOR_SINAPS_RETRIES);
                }

                //Send message only if Verify message is already processed else re-queue after 30 secs
                if (mSentVerify) {
                    sendEmptyMessage(MSG_PROCESS_VERIFY_COMMANDS);
                } else {
                    // Example: on the first resume after construction, mSentVerify is false, so
                    // verify runs after TimeUnit.SECONDS.toMillis(30) = 30000 ms.
                    sendEmptyMessageDelayed(MSG_PROCESS_VERIFY_COMMANDS, TimeUnit.SECONDS.toMillis(30));
                }

                //Queue InProgress processing after 30 secs only if it has not been processed yet
                if (!mSentInProgressAtBoot) {
                    // If the handler is paused when this delayed message arrives, the pass returns
                    // before setting its flag, so the next resume schedules it again.
                    sendEmptyMessageDelayed(MSG_PROCESS_IN_PROGRESS_COMMANDS, TimeUnit.SECONDS.toMillis(30));
                }

                //Queue RetryInProgress processing after 30 secs only if it has not been processed yet
                if (!mSentRetryInProgressAtBoot) {
                    sendEmptyMessageDelayed(MSG_PROCESS_RETRY_IN_PROGRESS_COMMANDS, TimeUnit.SECONDS.toMillis(30));
                }
                break;
            case MSG_PROCESS_RETRY_SINAPS_COMMANDS:
                Timber.d("MSG_PROCESS_RETRY_SINAPS_COMMANDS");
                if (mPaused) {
                    Timber.d("paused");
                    return;
                }
                // Execute all commands which are retried and long running
                commands = mCommandsDao
                        .selectAllByCommandStatus(CommandStatus.RetrySinaps.getValue());

                if (commands.size() == 0) {
                    Timber.d("No Sinaps retries");
                    return;
                }

                // RetrySinaps rows go back to InProgress, not RetryInProgress, and are distributed
                // as InProgress. After a restart they fall under the in-progress pass.
                for (Commands command : commands) {
                    command.setCommandStatus(CommandStatus.InProgress.getValue());
                    mCommandsDao.update(command);

                    boolean fCommandDistributed = mCommandDistributor.distributeCommand(mContext, CommandStatus.InProgress, command);
                    if (!fCommandDistributed) {
                        command.setCommandStatus(CommandStatus.InternalError.getValue());
                        mCommandsDao.update(command);
                        Timber.d("MSG_PROCESS_RETRY_SINAPS_COMMANDS: distributeCommand failed");
                    }
                    if (hasMessages(MSG_PAUSE)) {
                        return;
                    }
                }
                break;
            // This check ignores mPaused. It only queues the retry pass, and that pass itself
            // returns while paused.
            case MSG_CHECK_FOR_SENTIENCE_RETRIES:
                Timber.d("MSG_CHECK_FOR_SENTIENCE_RETRIES");
                final List<Commands> sentienceRetries = mCommandsDao.selectAllByCommandStatus(CommandStatus.Retry.getValue());
                if (sentienceRetries.size() == 0) {
                    Timber.d("No Sentience retries");
                    return;
                }
                sendEmptyMessage(MSG_PROCESS_RETRY_COMMANDS);
                break;
            case MSG_CHECK_FOR_SINAPS_RETRIES:
                Timber.d("MSG_CHECK_FOR_SINAPS_RETRIES");
                final List<Commands> sinapsRetries = mCommandsDao.selectAllByCommandStatus(CommandStatus.RetrySinaps.getValue());
                if (sinapsRetries.size() == 0) {
                    Timber.d("No Sinaps retries");
                    return;
                }
                // Queued only when RetrySinaps rows exist.
                sendEmptyMessage(MSG_PROCESS_RETRY_SINAPS_COMMANDS);
                break;
        }
    }

    /**
     * Only V1 gets a checker and converter. For any other version both stay null, the duplicate
     * check is skipped, json stays empty, and the method returns without inserting.
     */
    private void queueCommand(final CommandAsJson commandAsJson) {
        Timber.d("queueCommand");
        ICommandChecker commandChecker = null;
        ICommandConverter commandConverter = null;
        switch (commandAsJson.getCommandFormatVersion()) {
            case V1:
                commandChecker = new CommandChecker();
                commandConverter = new CommandConverter();
                break;
        }

        boolean fCommandAlreadyAdded = false;
        if (commandChecker != null) {
            // A true result means the command is already stored, so it is not inserted again.
            fCommandAlreadyAdded = commandChecker.checkCommand(mCommandsDao, commandAsJson);
        }

        if (fCommandAlreadyAdded) {
            System.out.println("DropboxEventHandler: Command with same requestId is already present in the queue so ignoring");
            return;
        }

        String json = "";
        if (commandConverter != null) {
            json = commandConverter.convertCommandToJson(commandAsJson);
        }

        // A null or empty conversion result stores nothing.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Timber.d("json %s", json);

        try {
            // The new row holds the JSON, module name, format version value, Pending status and
            // current time. Any exception from building or inserting the row is logged, and the
            // command is not stored.
            Commands commands = new Commands(json, commandAsJson.getCommandModule().getName(),
                    commandAsJson.getCommandFormatVersion().getValue(),
                    CommandStatus.Pending.getValue(),
                    System.currentTimeMillis());
            mCommandsDao.insert(commands);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

}
