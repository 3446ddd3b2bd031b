/*
 * Appends to a file and lets subclasses report bytes written through sayRemaining, which logs the
 * bytes still missing on every hundredth report.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import timber.log.Timber;

public abstract class ProgressOutputStream extends FileOutputStream {
    private long mCounter = 0;
    private long mDownloaded = 0;
    private final long mCurrentFileLength;
    private final long mRemoteFileLength;

    public ProgressOutputStream(String destination, long currentFileLength, long remoteFilelength) throws FileNotFoundException {
        // Append mode keeps the existing bytes, so resumed data lands after them.
        super(destination, true);
        mCurrentFileLength = currentFileLength;
        mRemoteFileLength = remoteFilelength;
    }

    protected void sayRemaining(final int downloaded) {
        mCounter++;
        mDownloaded += downloaded;
        // Example: remote 1000, already on disk 200, written so far 300, which logs 500.
        if ((mCounter % 100) == 0) {
            Timber.d("%d", mRemoteFileLength - (mCurrentFileLength + mDownloaded));
        }
    }
}
