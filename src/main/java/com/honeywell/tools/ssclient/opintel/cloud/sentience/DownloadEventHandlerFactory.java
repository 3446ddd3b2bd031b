/*
 * Creates a new FileDownloadEventHandler on each call, every one tied to the same
 * FileDownloadTask, whose fields that handler fills in.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import java.util.concurrent.Callable;

class DownloadEventHandlerFactory implements Callable<TimberDownloadEventHandler> {
    final FileDownloadTask task;

    DownloadEventHandlerFactory(final FileDownloadTask taskParam) {
        task = taskParam;
    }
    @Override
    public TimberDownloadEventHandler call() {
        return new FileDownloadEventHandler(this);
    }
}
