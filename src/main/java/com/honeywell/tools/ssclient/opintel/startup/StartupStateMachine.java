/*
 * Drives device startup as a hierarchical state machine. Commands arrive as Handler messages:
 * CMD_START leaves StoppedState for StartingState. StartingState waits for the boot,
 * package-replaced, restart and onboarding signals and starts the data point service. When the
 * conditions are met it moves to ConfigureSoftwareState, which sends the one-time startup events
 * and schedules configuration work, then moves on to SoftwareConfiguredState. That last state
 * handles later configuration and onboarding commands. The three flags and timestamps held in the
 * outer class let the states hand the onboarding decision and the configuration worker start time
 * to one another.
 */
package com.honeywell.tools.ssclient.opintel.startup;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import androidx.work.Data;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.dropbox.helpers.VettedAppsIntentBroadcaster;
import com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider.HoneywellOIProvider;
import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileCourier;
import com.honeywell.tools.ssclient.opintel.helpers.ServiceState;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.LoggingState;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.State;
import com.honeywell.tools.ssclient.opintel.helpers.statemachine.StateMachine;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.xmlparser.XMLMergeParser;

import java.io.File;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StartupStateMachine extends StateMachine implements IConstants {

    private static final String TAG = "StartupStateMachine";
    private static final boolean DBG = false;
    /**
     * Created lazily by get(); later calls return it, ignoring their context.
     */
    private static StartupStateMachine INSTANCE;

    /**
     * Handed to every SetupLoggingState through the LoggingState constructor.
     */
    private final Class[] mMessageClasses = {StartupStateMachine.class};

    /**
     * Public command codes sent in through StartupStateMachineFacade; they are kept in a separate
     * range from the private codes below, which only this class sends to itself.
     */
    private static final int PUBLIC_BASE = 8675309;
    public static final int CMD_START = PUBLIC_BASE + 1;
    public static final int CMD_BOOT_COMPLETED = PUBLIC_BASE + 2;
    public static final int CMD_EZCONFIG_ADAPTER_OPINTEL = PUBLIC_BASE + 3;
    public static final int CMD_EZCONFIG_ADAPTER_ONBOARD = PUBLIC_BASE + 4;
    public static final int CMD_EZCONFIG_ADAPTER_ONBOARD_DELAY = PUBLIC_BASE + 5;
    public static final int CMD_MANAGED_PROVISIONING = PUBLIC_BASE + 6;
    public static final int CMD_PACKAGED_REPLACED = PUBLIC_BASE + 7;
    public static final int CMD_MANUAL_OPTION_CHANGED = PUBLIC_BASE + 8;
    public static final int CMD_CRASH_OR_FORCE_RESTART = PUBLIC_BASE + 9;

    private static final int BASE = 200704;
    private static final int PRIVATE_BASE = BASE + 100;
    private static final int CMD_KICK = PRIVATE_BASE + 1;
    private static final int CMD_POST_BOOT_COMPLETED = PRIVATE_BASE + 2;

    private final State mStoppedState = new StoppedState();
    private final State mStartupState = new StartupState();
    private final State mStartingState = new StartingState();
    private final State mConfigureSoftwareState = new ConfigureSoftwareState();
    private final State mSoftwareConfiguredState = new SoftwareConfiguredState();

    private final OpIntelWorkerFactory mOpIntelWorkerFactory;
    /**
     * SystemClock.elapsedRealtime() at the last enqueue of the OPINTEL_CONFIGURATION worker; it
     * stays 0 until the first one.
     */
    private long mOpIntelConfigurationWorkerStarted = 0;
    /**
     * Set when an onboarding command or DeviceOnboarding.xml is seen; ConfigureSoftwareState skips
     * the configuration worker while it is set, and SoftwareConfiguredState clears it when it
     * replays the onboarding command.
     */
    private boolean mReceivedEZConfigAdapterOnboarding;

    /**
     * Reset on entering StartupState, so the startup events in ConfigureSoftwareState go out once
     * per pass through StartupState.
     */
    private boolean mStartupEventsSent;
    /**
     * Delay before SoftwareConfiguredState replays CMD_EZCONFIG_ADAPTER_ONBOARD; overwritten when
     * StartingState handles that command.
     */
    private long mSendOnboardingMessageDelay = TimeUnit.SECONDS.toMillis(30);

    /**
     * StartingState and ConfigureSoftwareState are children of StartupState, and
     * SoftwareConfiguredState is a child of ConfigureSoftwareState, so their unhandled messages
     * can reach those parents.
     */
    private StartupStateMachine(final Context context) {
        super(context, TAG);
        addState(mStoppedState);
        addState(mStartupState);
        addState(mStartingState, mStartupState);
        addState(mConfigureSoftwareState, mStartupState);
        addState(mSoftwareConfiguredState, mConfigureSoftwareState);

        setInitialState(mStoppedState);
        mOpIntelWorkerFactory = new OpIntelWorkerFactory();
    }

    /**
     * Synchronized so two first callers cannot build two machines.
     */
    static synchronized StartupStateMachine get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StartupStateMachine(context);
        }

        return INSTANCE;
    }

    private void mergeDeviceOpIntelXML() {
        new XMLMergeParser(getBaseContext()).mergeOpIntelConfiguration();
    }

    /**
     * Accepts only "HH:MM:SS" with exactly two digits per field, hour below 24, minute and second
     * below 60; e.g. "23:59:59" passes, "24:00:00" fails on the hour, "7:05:00" fails on length.
     */
    private boolean validatingTime(String input) {
        String[] split = input.split(":");
        if (split.length != 3)
            return false;
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() != 2)
                return false;
            if (!split[i].matches("[0-9]+"))
                return false;
            int whichTime = Integer.parseInt(split[i]);
            if (i == 0 && whichTime >= 24)
                return false;
            if ((i == 1 || i == 2) && whichTime >= 60)
                return false;
        }
        Timber.d("Validation success");
        return true;
    }

    /**
     * Initial state; it reacts only to CMD_START and reports every other message as unhandled.
     */
    private class StoppedState extends State {

        public boolean processMessage(final Message message) {
            super.processMessage(message);

            if (message.what == CMD_START) {
                transitionTo(mStartingState);
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Common parent of the startup states; it handles no message itself.
     */
    private class StartupState extends State {

        @Override
        public void enter() {
            // Runs when the machine first enters any child state, so the startup events are armed
            // again.
            mStartupEventsSent = false;
        }

        public boolean processMessage(final Message message) {
            super.processMessage(message);
            switch (message.what) {
                default:
                    return false;
            }
        }

        @Override
        public void exit() {
        }
    }

    /**
     * Collects startup signals until one of them, or a combination, allows configuration to begin.
     */
    private class StartingState extends SetupLoggingState {

        private boolean mReceivedBootCompleted;
        private boolean mReceivedPostBootCompleted;
        private boolean mReceivedEZConfigAdapterOpIntel;
        /**
         * Wall-clock time of the post-boot message; it stays 0 if that message never arrived in
         * this state.
         */
        private long mReceivedPostBootCompletedTimestamp;

        @Override
        public void enter() {
            super.enter();
            Timber.d("StartingState enter");

            // Flags are cleared on every entry, so signals seen in an earlier pass do not count.
            mReceivedBootCompleted = false;
            mReceivedPostBootCompleted = false;
            mReceivedEZConfigAdapterOpIntel = false;
            mReceivedEZConfigAdapterOnboarding = false;

            //check if onboarding file exists
            final File onboardingFile = new File(StartupStateMachine.this.getBaseContext().getFilesDir(), "DeviceOnboarding.xml");
            // An existing onboarding file counts as an onboarding signal, so a later
            // CMD_POST_BOOT_COMPLETED moves on without waiting for the command.
            if (onboardingFile.exists()) {
                Timber.d("Onboarding file exists");
                mReceivedEZConfigAdapterOnboarding = true;
            }
        }

        public boolean processMessage(final Message message) {
            boolean result = true;
            super.processMessage(message);
            switch (message.what) {
                // Sent to itself 30 seconds after CMD_BOOT_COMPLETED; it enqueues the reboot event
                // work, then moves on if an OpIntel or onboarding signal came first.
                case CMD_POST_BOOT_COMPLETED:
                    Timber.i("Received post boot completed message");
                    mReceivedPostBootCompleted = true;
                    OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
                    Data postRebootWorkData = workerFactory.makeOneTimeWorkRequestData(
                            StartupStateMachine.this.getApplicationContext(), OpIntelWorkerTypes.REBOOT_EVENT, "Reboot");
                    workerFactory.makeOneTimeWorkRequest(StartupStateMachine.this.getApplicationContext(),
                            OpIntelWorkerTypes.REBOOT_EVENT, postRebootWorkData);
                    mReceivedPostBootCompletedTimestamp = System.currentTimeMillis();
                    if (mReceivedEZConfigAdapterOpIntel || mReceivedEZConfigAdapterOnboarding) {
                        Timber.d("Transitioning to ConfigureSoftwareState");
                        transitionTo(mConfigureSoftwareState);
                    }
                    break;
                // Starts the event service if it is not running, and defers the post-boot step by
                // 30 seconds.
                case CMD_BOOT_COMPLETED:
                    Timber.i("Received boot completed message");
                    mReceivedBootCompleted = true;
                    if (!ServiceState.isServiceRunning(
                            StartupStateMachine.this.getBaseContext(),
                            DataPointEventService.class.getName())) {
                        Timber.d("Starting DataPointEventService");
                        DataPointEventService.start(StartupStateMachine.this.getBaseContext(), message.what);
                    }
                    sendMessageDelayed(CMD_POST_BOOT_COMPLETED, TimeUnit.SECONDS.toMillis(30));
                    break;
                // Starts the service, but only moves on if the post-boot step has already run;
                // otherwise CMD_POST_BOOT_COMPLETED makes the move later.
                case CMD_EZCONFIG_ADAPTER_OPINTEL:
                    Timber.i("Received OpIntel message");
                    mReceivedEZConfigAdapterOpIntel = true;
                    if (!ServiceState.isServiceRunning(
                            StartupStateMachine.this.getBaseContext(),
                            DataPointEventService.class.getName())) {
                        Timber.d("Starting DataPointEventService");
                        DataPointEventService.start(StartupStateMachine.this.getBaseContext(), message.what);
                    }

                    if (mReceivedPostBootCompleted) {
                        Timber.d("Transitioning to ConfigureSoftwareState");
                        transitionTo(mConfigureSoftwareState);
                    }
                    break;
                // Always moves on, whether or not boot has completed.
                case CMD_EZCONFIG_ADAPTER_ONBOARD:
                    Timber.i("Received onboarding message");
                    mReceivedEZConfigAdapterOnboarding = true;
                    if (!ServiceState.isServiceRunning(
                            StartupStateMachine.this.getBaseContext(),
                            DataPointEventService.class.getName())) {
                        Timber.i("Starting DataPointEventService");
                        DataPointEventService.start(StartupStateMachine.this.getBaseContext(), message.what);
                    }
                    Timber.i("Received onboarding message %b", mReceivedPostBootCompleted);
                    Timber.i("Transitioning to ConfigureSoftwareState");
                    // Elapsed time since the post-boot step becomes the replay delay, e.g.
                    // post-boot at T and onboarding at T+12 s gives 12000 ms. With no post-boot
                    // step the timestamp is 0, so the difference is huge and falls into the reset
                    // below.
                    mSendOnboardingMessageDelay = System.currentTimeMillis() - mReceivedPostBootCompletedTimestamp;
                    Timber.i("Delay is %d", mSendOnboardingMessageDelay);
                    // Any gap of 30 seconds or more replays the onboarding command immediately.
                    if (mSendOnboardingMessageDelay >= TimeUnit.SECONDS.toMillis(30)) {
                        Timber.i("Delay is greater than 30 seconds");
                        mSendOnboardingMessageDelay = 0;
                    }
                    transitionTo(mConfigureSoftwareState);
                    break;

                case CMD_PACKAGED_REPLACED:
                    Timber.i("Received package replaced message");
                    if (!ServiceState.isServiceRunning(
                            StartupStateMachine.this.getBaseContext(),
                            DataPointEventService.class.getName())) {
                        DataPointEventService.start(StartupStateMachine.this.getBaseContext(), message.what);
                    }

                    // The merge and move happen only if a configuration file is in the app folder,
                    // or can be copied there from the other folder; otherwise the machine stays in
                    // StartingState.
                    if (ConfigurationFileCourier.isOpIntelConfigurationFileInAppFolder(StartupStateMachine.this.getBaseContext())) {
                        mergeDeviceOpIntelXML();
                        transitionTo(mConfigureSoftwareState);
                    } else if (ConfigurationFileCourier.isOpIntelConfigurationFileInEZConfigFolder()) {
                        if (ConfigurationFileCourier.copyEZConfigFolderOpIntelXmlToAppFolder(StartupStateMachine.this.getBaseContext())) {
                            mergeDeviceOpIntelXML();
                            transitionTo(mConfigureSoftwareState);
                        }
                    }
                    break;

                // Skips every precondition and goes straight to configuration.
                case CMD_CRASH_OR_FORCE_RESTART:
                    transitionTo(mConfigureSoftwareState);
                    break;

                default:
                    result = false;
            }
            return result;
        }
    }

    /**
     * Steady state after configuration; it serialises configuration and provisioning requests.
     */
    private class SoftwareConfiguredState extends SetupLoggingState {

        @Override
        public void enter() {
            super.enter();
            Timber.d("Software configured %b", mReceivedEZConfigAdapterOnboarding);
            // The flag is cleared before the replay so that re-entering this state does not
            // schedule the command twice.
            if (mReceivedEZConfigAdapterOnboarding) {
                Timber.i("Received EZConfigAdapterOpIntel");
                mReceivedEZConfigAdapterOnboarding = false;
                sendMessageDelayed(CMD_EZCONFIG_ADAPTER_ONBOARD, mSendOnboardingMessageDelay);
            }
        }

        @Override
        public boolean processMessage(final Message message) {
            boolean result = true;
            super.processMessage(message);
            switch (message.what) {
                case CMD_START:
                    Timber.d("CMD_START");
                    break;
                // While onboarding is marked in progress, no new configuration worker is enqueued.
                case CMD_EZCONFIG_ADAPTER_OPINTEL:
                    Timber.i("Received EZConfigAdapterOpIntel");
                    SSClientApp sscApp = (SSClientApp) StartupStateMachine.this.getBaseContext().getApplicationContext();
                    if (sscApp.getApplicationComponent().provideOpIntelAppSettings().getOnboardingInProgress()) {
                        Timber.d("Onboarding in progress");
                        break;
                    }
                    mOpIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(getBaseContext(), OpIntelWorkerTypes.OPINTEL_CONFIGURATION);
                    // Recorded so the onboarding path can measure how long ago configuration work
                    // started.
                    mOpIntelConfigurationWorkerStarted = SystemClock.elapsedRealtime();
                    break;
                // Provisioning is held back until 110 seconds after the last configuration worker
                // start. E.g. a start 40 s ago gives timeInterval 40000, no work now, and
                // CMD_EZCONFIG_ADAPTER_ONDELAY-style follow-up after 70000 ms; with no worker
                // started (0) the interval is the time since boot.
                case CMD_EZCONFIG_ADAPTER_ONBOARD:
                    long timeInterval = SystemClock.elapsedRealtime() - mOpIntelConfigurationWorkerStarted;
                    Timber.i("timeInterval %d", timeInterval);
                    // Past the window, provisioning starts at once and onboarding is marked in
                    // progress.
                    if (timeInterval > TimeUnit.SECONDS.toMillis(110)) {
                        Timber.i("CMD_EZCONFIG_ADAPTER_ONBOARD");
                        SSClientApp ssClientApp = (SSClientApp) StartupStateMachine.this.getBaseContext().getApplicationContext();
                        ssClientApp.getApplicationComponent().provideOpIntelAppSettings().putOnboardingInProgress(true);
                        mOpIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(StartupStateMachine.this.getBaseContext(), OpIntelWorkerTypes.REG_PROVISION);
                    }
                    Timber.d("delay %d", TimeUnit.SECONDS.toMillis(110) - timeInterval);
                    // The follow-up is scheduled whether or not provisioning already started in
                    // this branch.
                    sendMessageDelayed(CMD_EZCONFIG_ADAPTER_ONBOARD_DELAY, TimeUnit.SECONDS.toMillis(110) - timeInterval);
                    break;
                // Runs provisioning unconditionally; it goes through the keep variant, as the
                // branch above does.
                case CMD_EZCONFIG_ADAPTER_ONBOARD_DELAY:
                    Timber.i("CMD_EZCONFIG_ADAPTER_ONBOARD_DELAY");
                    SSClientApp ssClientApp = (SSClientApp) StartupStateMachine.this.getBaseContext().getApplicationContext();
                    ssClientApp.getApplicationComponent().provideOpIntelAppSettings().putOnboardingInProgress(true);
                    mOpIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(StartupStateMachine.this.getBaseContext(), OpIntelWorkerTypes.REG_PROVISION);
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

    /**
     * Gives each startup state the shared message class list for logging.
     */
    private abstract class SetupLoggingState extends LoggingState {

        SetupLoggingState() {
            super(StartupStateMachine.this.mMessageClasses);
        }
    }

    /**
     * Transient state: its enter() does all the work and immediately moves to
     * SoftwareConfiguredState.
     */
    private class ConfigureSoftwareState extends SetupLoggingState {
        @Override
        public void enter() {
            super.enter();
            Timber.i("ConfigureSoftwareState enter");
            // Guards the startup events so that only the first entry since StartupState was
            // entered sends them.
            if(!mStartupEventsSent)
            {
                Timber.i("Sending startup events");
                mStartupEventsSent = true;

                // getLocalContentProvider() returns null when the provider runs in another
                // process, hence the null check before opening it.
                ContentProviderClient contentProviderClient = getBaseContext().getContentResolver().acquireContentProviderClient("com.honeywell.tools.ssclient.HoneywellOIProvider");
                HoneywellOIProvider provider = (HoneywellOIProvider) contentProviderClient.getLocalContentProvider();
                if(provider != null) {
                    provider.setOpenForBusiness(true);
                }
                // The client is released once the flag is set.
                contentProviderClient.release();

                mOpIntelWorkerFactory.makeOneTimeWorkRequestWithKeep(getBaseContext(), OpIntelWorkerTypes.BATTERY_CHANGED_EVENT);
                SSClientApp sscApp = (SSClientApp) getBaseContext().getApplicationContext();
                sscApp.getApplicationComponent().provideConnectivityManagerBus().setSendNewConnectionEventIfIpAddressChanged(true);
            }
            // With an onboarding signal pending, configuration is left to the onboarding path in
            // SoftwareConfiguredState.
            if (!mReceivedEZConfigAdapterOnboarding) {
                Timber.i("Received EZConfigAdapterOpIntel");
                mOpIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(getBaseContext(), OpIntelWorkerTypes.OPINTEL_CONFIGURATION);
                makeTenantSettingsWorkRequest(getBaseContext());
                mOpIntelConfigurationWorkerStarted = SystemClock.elapsedRealtime();
            }
            // The move runs after the work above, so SoftwareConfiguredState.enter() sees the
            // onboarding flag as left here.
            transitionTo(mSoftwareConfiguredState);
        }

        /**
         * Notifies vetted apps, requests tenant settings, and schedules the disruptions workers
         * only when uploads are enabled and the stored time strings pass validatingTime.
         */
        private void makeTenantSettingsWorkRequest(final Context context) {
            Timber.d("Making TenantSettings work request");
            VettedAppsIntentBroadcaster appsIntentBroadcaster = new VettedAppsIntentBroadcaster(getBaseContext());
            appsIntentBroadcaster.broadcastIntentToAllVettedApps("com.honeywell.tools.ssclient.action.EXT_COMMAND",
                    "com.honeywell.tools.ssclient.extra.KEY_OIPROVIDER_SDK_CLOSING", true);
            mOpIntelWorkerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.TENANT_SETTINGS);

            SSClientApp sscApp = (SSClientApp) context.getApplicationContext();
            SharedPreferencesBase appSettings = sscApp.getApplicationComponent().provideApplicationDisruptionsSettings();
            if(appSettings.getBoolean(ApplicationDisruptionsKeys.UPLOAD_ENABLE)
                    && validatingTime(appSettings.getString(ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME))
                    && validatingTime(appSettings.getString(ApplicationDisruptionsKeys.FILE_UPLOAD_START_TIME)))
            {
                Timber.d("Making ApplicationDisruptions work request");
                mOpIntelWorkerFactory.makeOneTimeWorkRequest(context, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_WORKER);
                // The log upload worker is scheduled with a 1 second delay through the replace
                // variant.
                mOpIntelWorkerFactory.makeOneTimeWorkRequestWithReplace(context, OpIntelWorkerTypes.APPLICATION_DISRUPTIONS_LOG_UPLOAD_WORKER, 1, TimeUnit.SECONDS);
            }
        }

        @Override
        public boolean processMessage(final Message message) {
            boolean result = true;
            super.processMessage(message);
            switch (message.what) {
                // A CMD_START that comes after startup is absorbed here; the facade sends one
                // ahead of most commands.
                case CMD_START:
                    break;
                default:
                    result = false;
            }
            return result;
        }
    }
}
