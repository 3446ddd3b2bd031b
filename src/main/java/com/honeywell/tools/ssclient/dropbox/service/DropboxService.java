/*
 * Android service that hosts the command handler. onCreate starts a dedicated HandlerThread for
 * DropboxEventHandler, registers two broadcast receivers, and subscribes to the shared
 * DropboxServiceMsgChannel. Static methods post service-level messages to that channel. The
 * subscriber, running on an RxJava io thread, maps each code to the handler's own code and
 * forwards it. Static calls made before any onCreate find a null channel and do nothing. Pause and
 * resume also stop or enqueue the periodic retry worker.
 */
package com.honeywell.tools.ssclient.dropbox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.honeywell.tools.ssclient.PackageAddedReceiver;
import com.honeywell.tools.ssclient.Utils;
import com.honeywell.tools.ssclient.dropbox.broadcastreceivers.AutoInstallResponseReceiver;
import com.honeywell.tools.ssclient.dropbox.models.CommandAsJson;
import com.honeywell.tools.ssclient.dropbox.models.CommandUpdateDetails;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;
import com.honeywell.tools.ssclient.opintel.workers.PeriodicCommandRetryWorker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class DropboxService extends Service {

    /**
     * Service-side codes used only between the static API and the subscriber; accept maps them to
     * DropboxEventHandler codes.
     */
    private static final int MSG_QUEUE_COMMAND = 0;
    private static final int MSG_UPDATE_COMMAND = 1;
    private static final int MSG_RETRY_COMMAND = 2;
    private static final int MSG_SINAPS_RETRY_COMMAND = 3;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RESUME = 5;

    private DropboxEventHandler mDropboxEventHandler;
    /**
     * Static so the static API can reach it; assigned in onCreate.
     */
    private static DropboxServiceMsgChannel mDropboxServiceMsgChannel;
    private Context mContext;
    private CompositeDisposable mDisposable;
    /**
     * Ensures repeated startService calls enqueue the periodic retry worker only once per service
     * instance.
     */
    private boolean mInitialised;
    private AutoInstallResponseReceiver mAutoInstallResponseReceiver;
    private PackageAddedReceiver mPackageAddedReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mInitialised = false;
        mContext = getApplicationContext();
        registerReceivers(mContext);
        registerReceiversForAddpkg(mContext);
        // Use HandlerThread to handle long running command execution process on a single thread
        HandlerThread handlerThread = new HandlerThread("DropboxEventHandler");
        handlerThread.start();
        mDropboxEventHandler = new DropboxEventHandler(
                getApplicationContext(), handlerThread.getLooper());
        mDropboxServiceMsgChannel = DropboxServiceMsgChannel.get();
        mDisposable = new CompositeDisposable();
        mDisposable.add(mDropboxServiceMsgChannel
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Message>() {
                    @Override
                    public void accept(Message msg) throws Exception {
                        switch (msg.what) {
                            case MSG_QUEUE_COMMAND:
                                if (msg.obj instanceof CommandAsJson) {
                                    // Change the msg.what to actual handler message
                                    msg.what = DropboxEventHandler.MSG_QUEUE_COMMAND;
                                    mDropboxEventHandler.sendMessage(msg);
                                }
                                break;
                            case MSG_UPDATE_COMMAND:
                                if (msg.obj instanceof CommandUpdateDetails) {
                                    // Change the msg.what to actual handler message
                                    msg.what = DropboxEventHandler.MSG_PROCESS_UPDATE_COMMANDS;
                                    mDropboxEventHandler.sendMessage(msg);
                                }
                                break;
                            case MSG_RETRY_COMMAND:
                                // The DAO is queried here on the io thread, and the handler is
                                // messaged only when retry rows exist.
                                if (mDropboxEventHandler.hasSentienceRetry()) {
                                    mDropboxEventHandler
                                            .sendEmptyMessage(DropboxEventHandler.MSG_CHECK_FOR_SENTIENCE_RETRIES);
                                }
                                break;
                            case MSG_SINAPS_RETRY_COMMAND:
                                if (mDropboxEventHandler.hasSinapsRetry()) {
                                    mDropboxEventHandler
                                            .sendEmptyMessage(DropboxEventHandler.MSG_CHECK_FOR_SINAPS_RETRIES);
                                }
                                break;
                            case MSG_PAUSE:
                                Timber.d("MSG_PAUSE");
                                mDropboxEventHandler.sendEmptyMessage(DropboxEventHandler.MSG_PAUSE);
                                break;
                            case MSG_RESUME:
                                Timber.d("MSG_RESUME");
                                mDropboxEventHandler.sendEmptyMessage(DropboxEventHandler.MSG_RESUME);
                                break;
                        }
                    }
                })
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mInitialised) {
            mInitialised = true;
            PeriodicCommandRetryWorker.enqueue(getApplicationContext());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again with mInitialised false.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all control goes through the static methods.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.clear();
        mDropboxEventHandler.removeCallbacksAndMessages(null);
        mDropboxEventHandler.getLooper().quit();
        mContext.unregisterReceiver(mAutoInstallResponseReceiver);
        mContext.unregisterReceiver(mPackageAddedReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void registerReceivers(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.honeywell.autoinstall.intent.action.INSTALL_RESULT");
        intentFilter.addAction("com.honeywell.autoinstall.action.INSTALL_PKGS_ERROR");
        mAutoInstallResponseReceiver = new AutoInstallResponseReceiver();
        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
        context.registerReceiver(mAutoInstallResponseReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void registerReceiversForAddpkg(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so the filter needs this scheme to
        // match them.
        intentFilter.addDataScheme("package");
        mPackageAddedReceiver = new PackageAddedReceiver();
        context.registerReceiver(mPackageAddedReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }


    // ************************* Service control APIs **************************************

    /**
     * Publish command update details to the Handler.
     *
     * @param commandUpdateDetails
     */
    public static void queueUpdate(final CommandUpdateDetails commandUpdateDetails) {
        // Every static method drops its request when no service has been created yet.
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        Message message = new Message();
        message.what = MSG_UPDATE_COMMAND;
        message.obj = commandUpdateDetails;
        mDropboxServiceMsgChannel.sendCommand(message);
    }

    /**
     * Publish to Command Observable to send command to Handler
     *
     * @param newCommands
     */
    public static void queueCommand(List<CommandAsJson> newCommands) {
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        // One message is sent per command, in list order; an empty list sends nothing.
        for (CommandAsJson command : newCommands) {
            Message message = new Message();
            message.what = MSG_QUEUE_COMMAND;
            message.obj = command;
            mDropboxServiceMsgChannel.sendCommand(message);
        }
    }

    public static void queueRetry() {
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        Message message = new Message();
        message.what = MSG_RETRY_COMMAND;
        mDropboxServiceMsgChannel.sendCommand(message);
    }

    public static void queueSinapsRetry() {
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        Message message = new Message();
        message.what = MSG_SINAPS_RETRY_COMMAND;
        mDropboxServiceMsgChannel.sendCommand(message);
    }

    public static void pause(final Context context) {
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        Timber.d("pause");

        // The periodic retry worker is stopped before the pause is posted. resume does the
        // reverse, posting first and then re-enqueuing the worker.
        OpIntelWorkerFactory workerFactory = new OpIntelWorkerFactory();
        workerFactory.stopWorker(context, OpIntelWorkerTypes.PERIODIC_COMMAND_RETRY_WORKER);

        Message message = new Message();
        message.what = MSG_PAUSE;
        mDropboxServiceMsgChannel.sendCommand(message);
    }

    public static void resume(final Context context) {
        if (mDropboxServiceMsgChannel == null) {
            return;
        }

        Timber.d("resume");

        Message message = new Message();
        message.what = MSG_RESUME;
        mDropboxServiceMsgChannel.sendCommand(message);

        PeriodicCommandRetryWorker.enqueue(context);
    }

    public static void start(final Context context) {
        // For devices whose model contains CX75 or equals CN51, the service is never started.
        final String devType = Utils.getSystemProperty("ro.product.model");
        if (devType.contains("CX75") ||
                devType.equals("CN51")) {
            return;
        }
        final Intent dropboxServiceIntent = new Intent(context, DropboxService.class);
        context.startService(dropboxServiceIntent);
    }
}
