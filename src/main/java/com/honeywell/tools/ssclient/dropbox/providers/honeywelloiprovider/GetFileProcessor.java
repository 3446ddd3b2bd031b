/*
 * Copies the contents of a ParcelFileDescriptor into a local File on a background AsyncTask, then
 * waits for that copy with a time limit scaled by the file's length. process starts GetFileTask,
 * blocks until it finishes, and returns true only if the copy ended within the limit without an
 * IOException.
 */
package com.honeywell.tools.ssclient.dropbox.providers.honeywelloiprovider;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class GetFileProcessor implements IConstants {

    @SuppressLint("StaticFieldLeak")
    private static class GetFileTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... args) {
            boolean result = false;
            File file = (File) args[0];
            ParcelFileDescriptor fileDescriptor = (ParcelFileDescriptor) args[1];
            try {
                // AutoCloseInputStream closes the descriptor along with the stream, so the
                // caller's descriptor is used up here; FileOutputStream creates or truncates the
                // target.
                try (InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) >= 0) {
                        fos.write(buffer, 0, read);
                    }
                }
                // Only a copy whose streams closed cleanly counts as success
                result = true;
            } catch (IOException e) {
                Timber.e(e);
            }
            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public boolean process(final File fileToGet, final ParcelFileDescriptor fileDescriptor) {
        boolean result = false;

        IConstants.DataUnit unit = IConstants.DataUnit.KIBIBYTES;
        // Ten minutes per MiB, at least ten minutes
        long timeout = (int) Math.max(10L, fileToGet.length() / unit.toBytes(1L) / unit.toBytes(1L) * 10L);
        // SERIAL_EXECUTOR puts this task in a queue behind other serial AsyncTasks, and time spent
        // waiting there counts toward the timeout.
        AsyncTask<Object, Void, Boolean> task = new GetFileTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, fileToGet, fileDescriptor);
        try {
            // A timeout, an interruption or an exception in the task leaves result false.
            result = task.get(timeout, TimeUnit.MINUTES);
        } catch (ExecutionException | InterruptedException | TimeoutException ignore) {
        }

        Timber.d("result %b", result);
        return result;
    }

}
