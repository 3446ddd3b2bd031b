/*
 * Turns provisioning-mode and setup-progress broadcasts into status messages sent through
 * SSClientService. On first boot, either broadcast switches the agent off unless provisioning is
 * running, then clears the first-boot flag; the provisioning-mode path does this only when setup
 * mode is off. Progress broadcasts are reduced to a display string, filtered and checked against
 * the static prevMsg. The result goes to sendStatusAssetMsg, which runs the send on a worker
 * thread and waits on a lock object shared with that worker.
 */
package com.honeywell.tools.ssclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProvisionerBroadcastReceiver extends BroadcastReceiver 
{
    private static final String    TAG = "ProvisionerBroadcastReceiver";
    private static final String PROVISIONING_MODE_INTENT = "honeywell.intent.action.PROVISIONING_MODE_CHANGED";
    private ProvStatusRunnable statusRunnable = null;
    /**
     * Static, so the last message sent survives across receiver instances within the process; it
     * is compared case-insensitively to skip repeats.
     */
    private static String prevMsg = "";


    private static final String HON_SETUP_STATUS = "com.honeywell.setup.intent.action.SETUP_PROGRESS";


    @Override
    public void onReceive(Context ctx, Intent intent) {

        Logger.d(TAG, "onReceive Intent: "+intent.toString());
        com.honeywell.tools.ssclient.Config config  = new com.honeywell.tools.ssclient.Config(ctx, null);
        String action = intent.getAction();
        try {
            // Actions are matched with contains rather than equality, so any action string that
            // includes the constant is accepted.
            if (action.toString().contains(PROVISIONING_MODE_INTENT)) {
                if (config.getFirstBoot()) {
                    SetupMode setupMode = new SetupMode();
                    // While setup mode is on, the first-boot flag stays set, so a later broadcast
                    // gets another chance to run this step.
                    if (!setupMode.getSetupMode()) {
                        if (!MessageHandler.isProvisioning()) {
                            Logger.i(TAG, "ProvisioningModeIntent - disabling Staging Hub Agent");
                            config.setEnableAgent(false);
                        }
                        config.setFirstBoot(false);
                    }
                }
            } else if (action.contains(HON_SETUP_STATUS)) {

                if (config.getFirstBoot()) {
                    if (!MessageHandler.isProvisioning()) {
                        Logger.i(TAG, "SetupStatusIntent - disabling Staging Hub Agent");
                        config.setEnableAgent(false);
                    }
                    config.setFirstBoot(false);
                }

                String display = intent.getStringExtra("display");
                Logger.i(TAG, "SETUP_PROGRESS status intent received - "+display);
                int status = intent.getIntExtra("status", 0);
                String pkgName = intent.getStringExtra("packagename");
                long task_id = intent.getLongExtra("taskid", 0);
                boolean tasksComplete = intent.getBooleanExtra("tasksComplete", false);
                // When a percentage extra is present, it replaces the display text. A non-zero
                // multiple of ten such as 40 gives "Downloading 40%, name", while 45 or 0 gives an
                // empty string, which is never sent.
                if (intent.hasExtra("percentComplete")) {
                    String downloadFile = "";
                    long percentage = intent.getLongExtra("percentComplete", -1);
                    if ((percentage != 0) && (percentage % 10 == 0)) {
                        if (intent.hasExtra("downloadedFileName")) {
                            downloadFile = intent.getStringExtra("downloadedFileName");
                        }
                        display = "Downloading "+percentage+"%, "+downloadFile;
                    } else {
                        display = "";
                    }
                }

                /* tasks are complete */
                if (tasksComplete) {
                    // Setup mode is disabled before the provisioning flag is cleared. The 500 ms
                    // pause comes before the completion message with code 3 is sent.
                    if (MessageHandler.isProvisioning()) {
                        SetupMode setupMode = new SetupMode();
                        setupMode.disable(ctx.getApplicationContext());
                        Logger.i(TAG, "SETUP_PROGRESS provisioning complete - secure mode off!!!!");
                    } else
                        Logger.i(TAG, "SETUP_PROGRESS provisioning complete");
                    MessageHandler.setProvisioning(false);
                    Thread.sleep(500);
                    if (display == null)
                        sendStatusAssetMsg("3", "Provisioning Complete");   // be sure to use code 3
                    else
                        sendStatusAssetMsg("3", "Provisioning Complete - "+display);   // be sure to use code 3
                } else {
                    if (display.contains("pending"))   // don't send a msg for this status
                        return;
                    if (display.contains("moving"))   // don't send a msg for this status
                        return;
                    if (display.contains("applied"))   // don't send a msg for this status
                        return;
                    // An empty display is not sent but still becomes prevMsg. So "Ready", "",
                    // "Ready" sends Ready twice, whereas "Ready" then "READY" sends it once.
                    if (!display.equalsIgnoreCase(prevMsg)) {
                        // Don't send an event for empty messages
                        if (display.length() > 0) {
                            sendStatusAssetMsg("4", display);  // just use code 4 for other msgs
                        }
                        prevMsg = display;
                    }
                }
            }
        } catch (Exception e) {Logger.e(TAG, "ProvisionerBroadcastReceiver Exception - "+ e.toString());}
    }


    /**
     * Does nothing unless SSClientService reports a connection. When no runnable exists yet, it
     * starts one on a new thread with a fresh lock object. It then blocks the calling thread on
     * that object until the worker notifies or 5000 ms pass, whichever comes first.
     */
    private void sendStatusAssetMsg(String myState, String myMsg) {

        try {
            if (SSClientService.isConnected()) {
                    Object syncToken = null;
                    if (statusRunnable == null) {
                        Logger.d(TAG, "sendStatusAssetMsg - new thread");
                        syncToken = new Object();
                        statusRunnable = new ProvStatusRunnable(myState, myMsg, syncToken);
                        new Thread(statusRunnable).start();
                    }
                    synchronized (syncToken) {
                        try {
                            Logger.d(TAG, "sendStatusAssetMsg - wait");
                            syncToken.wait(5000);
                        } catch (InterruptedException ie) {
                            Logger.d(TAG, "sendStatusAssetMsg - interrupted exception - " + ie.toString());
                        }
                        Logger.d(TAG, "sendStatusMsg exiting");
                        syncToken = null;
                    }
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendStatusAssetMsg exception - " + e.toString());
        }
    }


    /**
     * Performs one send with the state and message given at construction. It then notifies the
     * lock object it shares with sendStatusAssetMsg, so the waiting caller can return before its
     * timeout.
     */
    public class ProvStatusRunnable implements Runnable {
        private static final String TAG = "ProvStatusRunnable";
        private String myState = null;
        private String myMsg = null;
        private Object syncToken = null;

        public ProvStatusRunnable(String theState, String theMsg, Object theSyncToken) {
            myState = theState;
            myMsg = theMsg;
            syncToken = theSyncToken;
        }

        @Override
        public void run() {
            try {
                Logger.d(TAG, "run");
                // If this send throws, the notify below is skipped and the waiting caller returns
                // only when its 5000 ms wait ends.
                SSClientService.SendStatusAssetMsg(myState, myMsg);
                synchronized (syncToken) {
                    Logger.d(TAG, "run - notify");
                    syncToken.notify();
                }
            } catch (Exception e) {
                Logger.i(TAG, "Exception in sendAssetMsg thread - " + e.toString());
            }
            Logger.d(TAG, "run exiting");
        }

        /**
         * A new value takes effect only if set before run reads the fields.
         */
        public void setTheState(String myState) {
            this.myState = myState;
        }

        public void setMsg(String myMsg) {
            this.myMsg = myMsg;
        }
    }
}
