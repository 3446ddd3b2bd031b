/*
 * Declares the lifecycle calls and client accessors that CloudConnectorOrchestrator implements,
 * visible only inside its package.
 */
package com.honeywell.sentience.cloud.connector.orchestrator;

import com.honeywell.sentience.cloud.connector.ConnectionStateEventArgs;
import com.honeywell.sentience.cloud.connector.IServiceCoreMessaging;
import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;
import com.honeywell.sentience.fileuploadclient.IFileUploader;
import com.honeywell.sentience.fileuploadclient.IUploadHandler;
import com.honeywell.sentience.firmwaremanagement.IDownloader;
import com.honeywell.sentience.firmwaremanagement.IFirmwareManager;
import com.honeywell.sentience.firmwaremanagement.IStorageProvider;

import java.util.concurrent.Callable;

/**
 * The messaging overload that takes a ConnectionConfiguration is public on the implementation but
 * not declared here.
 */
interface ICloudConnectorOrchestrator {

    /**
     * In the implementation, false means provisioning failed, was cancelled by a reset Stop, or
     * the wait was interrupted.
     */
    boolean Start();

    void Stop(boolean reset);

    IFirmwareManager getFirmwareManager(IStorageProvider storageProvider, IDownloader downloader);

    IFileUploader getFileUploadClient(IUploadHandler uploadHandler, Callable<IFileUploadStatusHandler> uploadCallable);

    IServiceCoreMessaging getMessagingClient(ActionHandler<ConnectionStateEventArgs> connectionStateAction);

}
