/*
 * Collects AutoConnect choices through chained setters and applies them all in one perform() call.
 * perform() stores the barcode-scan, GUI write, notification and manual-option settings, may
 * request the manual opt-in work, and shows or cancels the agent notification. It can also apply a
 * collection option, which either reruns the configuration worker on stored settings or first
 * copies a chosen XML file. Setters only change fields, and each perform() call reapplies every
 * field.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.tasks;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.activities.TandCActivity;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileCourier;
import com.honeywell.tools.ssclient.opintel.helpers.NotificationController;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.File;

import timber.log.Timber;

/**
 * Executes Tasks requested by AutoConnect
 * Responsible for calling the Executor methods
 */
@SuppressWarnings({"squid:S1200", "squid:S3398"})
public class AutoConnectTaskExecutor
{
    private Context mContext;
    private final AutoConnectSettings mAutoConnectSettings;
    private boolean mEnableDiagnosticBarcodeScan;
    private boolean mShowNotification;
    private boolean mGUIWriteAccess;
    // Defaults to NothingToDo, which makes perform() skip applyCollectionOptions entirely.
    private COLLECTION_OPTIONS mCollectionOption;
    private boolean mNotifyCloudUserOptin;
    // perform() writes this only when it is 0 to 2; any other value, such as -1, leaves the stored
    // manual option untouched.
    private int mUpdateManualOption;

    // Surface area - Options enumerated for Collection
    public enum COLLECTION_OPTIONS
    {
        UnClaimedCollection,
        ClaimedCollection,
        DisableCollection,
        CurrentSettings,
        NothingToDo
    }

    public AutoConnectTaskExecutor(final Context context)
    {
        // The application context must be an SSClientApp or the cast throws; the settings object
        // comes from its application component.
        mAutoConnectSettings = ((SSClientApp)context.getApplicationContext()).getApplicationComponent().provideAutoConnectSettings();
        mContext = context;
        // Set the default paramters of exec
        mEnableDiagnosticBarcodeScan = true;
        mShowNotification = false;
        mGUIWriteAccess = false;
        mCollectionOption = COLLECTION_OPTIONS.NothingToDo;
        mNotifyCloudUserOptin = false;
        mUpdateManualOption = AutoConnectSettings.MANUAL_OPTION_DEFAULT;
    }

    // @formatter:off
    public AutoConnectTaskExecutor enableDiagnosticBarcodeScan(boolean enableDiagnosticBarcodeScan){mEnableDiagnosticBarcodeScan = enableDiagnosticBarcodeScan;return this;}
	// Each setter returns this so calls chain, e.g. new
	// AutoConnectTaskExecutor(ctx).showNotification(true).setCollectionOption(COLLECTION_OPTIONS.CurrentSettings).perform().
	public AutoConnectTaskExecutor showNotification (boolean showNotification){																		mShowNotification = showNotification;return this;}
	public AutoConnectTaskExecutor GUIWriteAccess   (boolean GUIWriteAccess){																		mGUIWriteAccess = GUIWriteAccess;    return this;}
	public AutoConnectTaskExecutor setCollectionOption(COLLECTION_OPTIONS collectionOption){														mCollectionOption = collectionOption;return this;}
	public AutoConnectTaskExecutor setNotifyCloudUserOptin(boolean requestUserNotify){																mNotifyCloudUserOptin = requestUserNotify;return this;}
	public AutoConnectTaskExecutor setManualOption(int manualOption){																				mUpdateManualOption = manualOption;return this;}
	// @formatter:on

    private void applyOpIntelConfigurationFromStorage()
    {
        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        Data wData = workerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.OPINTEL_CONFIGURATION, getClass().getName());
        // The work data carries this class's name, and the request goes through the factory's
        // replace variant, unlike the keep variant used for the opt-in event in perform().
        workerFactory.makeOneTimeWorkRequestWithReplace(mContext, OpIntelWorkerTypes.OPINTEL_CONFIGURATION, wData);
    }

    private void applyCollectionOptions(final COLLECTION_OPTIONS collectionOption)
    {
        // CurrentSettings skips the file copy and the temp-file cleanup, and just reruns the
        // configuration worker.
        if (collectionOption.equals(COLLECTION_OPTIONS.CurrentSettings))
        {
            applyOpIntelConfigurationFromStorage();
        }
        else
        {
            final String destinationFileName = "DeviceOpIntelTemp.xml"; // This is the filename that we will use to store our settings
            // Starts as the temp file name, so a Claimed request with an existing temp file passes
            // DeviceOpIntelTemp.xml itself to the courier.
            String configurationFileName = destinationFileName;

            File deviceXMLFile = new File(mContext.getFilesDir(), destinationFileName);
            // UnClaimed always uses the unclaimed file, and Claimed uses the claimed file only
            // when the temp file is absent. Any other option, such as DisableCollection, uses the
            // disabled file.
            if (collectionOption.equals(COLLECTION_OPTIONS.UnClaimedCollection))
            {
                configurationFileName = "v5AutoConnectOpIntelUnclaimed.xml";
            }
            else if (collectionOption.equals(COLLECTION_OPTIONS.ClaimedCollection))
            {
                // pick the right file to apply 
                if (!deviceXMLFile.exists())
                {// A device file exists then we ignore the Claimed XML file 
                    configurationFileName = "v5AutoConnectOpIntelClaimed.xml";
                }
            }
            else
            {
                configurationFileName = "v5AutoConnectOpIntelDisabled.xml"; // Settings to disable
            }

            // The worker is enqueued only when the courier reports success; otherwise nothing is
            // applied, but cleanup below still runs.
            if (ConfigurationFileCourier.copyFileForProcessing(mContext, configurationFileName))
            {
                // we were able to copy the file out 
                applyOpIntelConfigurationFromStorage();
            }

            // Clean up the file when done 
            if (deviceXMLFile.exists())
            {
                // The temp file is removed whether or not the copy succeeded, so the next Claimed
                // request uses the claimed file unless the temp file appears again.
                deviceXMLFile.delete();
            }
        }
    }

    private void showAutoConnectNotification()
    {
        Intent intent = new Intent();
        intent.setComponent(TandCActivity.getActivityComponentName(mContext));
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK clears any
        // existing task for it first.
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        intent.setFlags(intentFlags);

        NotificationController notificationController = ((SSClientApp) mContext.getApplicationContext())
                .getApplicationComponent().provideNotificationController();

        String agentNotificationTitle   = mContext.getResources().getString(R.string.autoconnect_notification_detail);
        // Posted on AgentChannel, the same channel cancelAutoConnectNotification clears.
        notificationController.showOngoingNotification(agentNotificationTitle, intent, NotificationController.NotificationChannels.AgentChannel);
    }

    private void cancelAutoConnectNotification()
    {
        ((SSClientApp) mContext.getApplicationContext()).getApplicationComponent().provideNotificationController()
                .cancel(NotificationController.NotificationChannels.AgentChannel, false);
    }

    // Applies fields in a fixed order: barcode and GUI flags, opt-in work, notification, manual
    // option, then collection option.
    public void perform()
    {
        // @formatter:off
        Timber.d(
        		  "Perform tasks according to configuration: "
        				 + "\nmEnableDiagnosticBarcodeScan:%b, "
        				 + "\nmShowNotification:%b, "
        				 + "\nmGUIWriteAccess:%b, "
        				 + "\nmUpdateManualOption:%d, "
        				 + "\nmCollectionOption:%s, "
        				 + "\nmNotifyCloudUserOptin:%b, "
        				+ "\n"
        			  , mEnableDiagnosticBarcodeScan
                      , mShowNotification
                      , mGUIWriteAccess
                      , mUpdateManualOption
                      , mCollectionOption
                      , mNotifyCloudUserOptin
        );
        // @formatter:on

        mAutoConnectSettings.putEnableDiagnosticBarcodeScan(mEnableDiagnosticBarcodeScan);
        mAutoConnectSettings.putEnableGUIWriteAccess(mGUIWriteAccess);

        // When the flag is false nothing is requested here, and an earlier request is left alone.
        if (mNotifyCloudUserOptin)
        {
            // this enqueues and starts the task
            new OpIntelWorkerFactory().makeOneTimeWorkRequestWithKeep(mContext, OpIntelWorkerTypes.MANUAL_OPT_IN_EVENT);
        }

        // The stored notification flag and the visible notification change together; false both
        // stores false and cancels the notification.
        if (mShowNotification)
        {
            mAutoConnectSettings.putEnableNotification(true);
            showAutoConnectNotification();
        }
        else
        {
            mAutoConnectSettings.putEnableNotification(false);
            cancelAutoConnectNotification();
        }

        if (mUpdateManualOption >= 0 && mUpdateManualOption <= 2)
        {
            mAutoConnectSettings.putAutoConnectManualOption(mUpdateManualOption);
        }

        if (!mCollectionOption.equals(COLLECTION_OPTIONS.NothingToDo))
        {
            applyCollectionOptions(mCollectionOption);
        }
    }
}
