package com.honeywell.tools.ssclient.opintel.autoconnect.statemachine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.autoconnect.IAutoConnectStaticParameters;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectSettings;
import com.honeywell.tools.ssclient.opintel.autoconnect.tasks.AutoConnectTaskExecutor;

import timber.log.Timber;

/**
 * Runs the auto connect tasks on its own worker thread. A changed manual option (what-code
 * MSG_MANUAL_OPTION_CHANGED) is followed by the opt-in/opt-out event and the collection settings
 * that go with it.
 */
public final class AutoConnectHandler extends Handler implements IAutoConnectStaticParameters {

    private static AutoConnectHandler INSTANCE = null;

    private final Context mContext;

    private AutoConnectHandler(final Context context, final Looper looper) {
        super(looper);
        mContext = context;
    }

    /**
     * The worker thread is started once, before getLooper(), and never quit.
     */
    public static synchronized AutoConnectHandler get(final Context context) {
        if (INSTANCE == null) {
            final HandlerThread autoConnectWorkerThread = new HandlerThread("AutoConnectHandler");
            autoConnectWorkerThread.start();

            INSTANCE = new AutoConnectHandler(context.getApplicationContext(),
                    autoConnectWorkerThread.getLooper());
        }
        return INSTANCE;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == MSG_MANUAL_OPTION_CHANGED) {
            manualOptionChanged();
        } else {
            Timber.d("AutoConnectHandler: message %d not handled", msg.what);
        }
    }

    /**
     * Opt-in collects as the unclaimed or claimed setting says, opt-out disables collection; either
     * way the cloud is told of the choice. Opting in takes the opt-in nag away; opting out shows it.
     */
    private void manualOptionChanged() {
        final AutoConnectSettings settings = ((SSClientApp) mContext).getApplicationComponent()
                .provideAutoConnectSettings();
        final int manualOption = settings.getAutoConnectManualOption();
        final AutoConnectTaskExecutor.COLLECTION_OPTIONS collectionOption;
        if (manualOption == AutoConnectSettings.MANUAL_OPTION_OPTIN) {
            collectionOption = settings.getAutoConnectUnclaimed()
                    ? AutoConnectTaskExecutor.COLLECTION_OPTIONS.UnClaimedCollection
                    : AutoConnectTaskExecutor.COLLECTION_OPTIONS.ClaimedCollection;
        } else {
            collectionOption = AutoConnectTaskExecutor.COLLECTION_OPTIONS.DisableCollection;
        }
        Timber.d("AutoConnectHandler: manual option %d, collection %s", manualOption, collectionOption);

        new AutoConnectTaskExecutor(mContext)
                .enableDiagnosticBarcodeScan(settings.getEnableDiagnosticBarcodeScan())
                .GUIWriteAccess(settings.getEnableGUIWriteAccess())
                .showNotification(manualOption != AutoConnectSettings.MANUAL_OPTION_OPTIN)
                .setNotifyCloudUserOptin(true)
                .setManualOption(manualOption)
                .setCollectionOption(collectionOption)
                .perform();
    }
}
