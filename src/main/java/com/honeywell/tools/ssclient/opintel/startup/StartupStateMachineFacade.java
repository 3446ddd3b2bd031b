/*
 * Lazily builds one StartupStateMachine, starts it and keeps its Handler so that callers can post
 * commands. Five commands queue CMD_START ahead of themselves, so a stopped machine moves to
 * StartingState before the command is processed. CMD_MANAGED_PROVISIONING and
 * CMD_MANUAL_OPTION_CHANGED are posted alone, and any other value is dropped.
 */
package com.honeywell.tools.ssclient.opintel.startup;

import android.content.Context;
import android.os.Handler;

public class StartupStateMachineFacade {

    private final StartupStateMachine mStartupStateMachine;
    private final Handler mStartupStateMachineHandler;
    private static StartupStateMachineFacade INSTANCE;

    private StartupStateMachineFacade(final Context context) {
        mStartupStateMachine = StartupStateMachine.get(context);
        mStartupStateMachine.start();
        mStartupStateMachineHandler = mStartupStateMachine.getHandler();
    }

    /**
     * Synchronized so that the machine is built and started only once.
     */
    public static synchronized StartupStateMachineFacade get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StartupStateMachineFacade(context);
        }

        return INSTANCE;
    }

    public void sendCmdToStateMachine(int cmd) {
        switch (cmd) {
            case StartupStateMachine.CMD_BOOT_COMPLETED:
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_OPINTEL:
            case StartupStateMachine.CMD_EZCONFIG_ADAPTER_ONBOARD:
            case StartupStateMachine.CMD_PACKAGED_REPLACED:
            case StartupStateMachine.CMD_CRASH_OR_FORCE_RESTART:
                // CMD_START is queued first, so a stopped machine moves to StartingState before
                // the real command arrives.
                mStartupStateMachineHandler.sendMessage(mStartupStateMachineHandler.obtainMessage(StartupStateMachine.CMD_START));
                // fall through
            case StartupStateMachine.CMD_MANAGED_PROVISIONING:
            case StartupStateMachine.CMD_MANUAL_OPTION_CHANGED:
                mStartupStateMachineHandler.sendMessage(mStartupStateMachineHandler.obtainMessage(cmd));
        }
    }
}
