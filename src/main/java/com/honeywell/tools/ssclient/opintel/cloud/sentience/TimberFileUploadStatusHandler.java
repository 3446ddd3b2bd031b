/*
 * Logs each file upload status change reported by the upload client through Timber at info level,
 * naming the file by its display name.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.fileuploadclient.FileConfig;
import com.honeywell.sentience.fileuploadclient.FileUploadStatus;
import com.honeywell.sentience.fileuploadclient.IFileUploadStatusHandler;

import timber.log.Timber;

class TimberFileUploadStatusHandler implements IFileUploadStatusHandler {

	@Override
	public void notifyUploadStatus(FileConfig fileConfig, FileUploadStatus status) {
		// Statuses other than these three produce no log line, and a null status throws
		// NullPointerException at the switch.
		switch(status){
			case FILE_UPLOAD_ERROR:
				Timber.i("File upload failed for %s", fileConfig.getFileDisplayName());
				break;
			case FILE_UPLOAD_COMPLETE:
				Timber.i("File upload completed for %s", fileConfig.getFileDisplayName());
				break;
			case FILE_UPLOAD_STARTED:
				Timber.i("File upload started for %s", fileConfig.getFileDisplayName());
				break;
		}
	}
}
