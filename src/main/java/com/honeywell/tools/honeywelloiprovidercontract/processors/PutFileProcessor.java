/*
 * Copies a local file into a ParcelFileDescriptor on a background AsyncTask and reports whether
 * the copy succeeded. The caller blocks on process until the task finishes or a timeout runs out,
 * and the timeout grows with the file's size. A timeout, an interruption or any task failure turns
 * into a false result rather than an exception.
 */
package com.honeywell.tools.honeywelloiprovidercontract.processors;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.honeywell.tools.honeywelloiprovidercontract.constants.IConstants;
import com.honeywell.tools.honeywelloiprovidercontract.interfaces.IPutFileProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PutFileProcessor implements  IPutFileProcessor {

    @Override
    public boolean process(File sourceFile, ParcelFileDescriptor pfd) {
        long fileLength = sourceFile.length();
        // The length is divided twice by KIBIBYTES.toBytes(1) with integer division and times ten,
        // with a floor of 10; if that divisor is 1024, a 250 MiB file gives 2500 minutes and a 3
        // MiB file gives the floor of 10.
        long timeoutInMinutes = (int) Math.max(10,
                ((fileLength / IConstants.DataUnit.KIBIBYTES.toBytes(1)
                        / IConstants.DataUnit.KIBIBYTES.toBytes(1)) * 10));

        // The serial executor runs this copy after any other task queued on that same executor.
        AsyncTask<Object, Void, Boolean> putFileAsyncTask = new PutFileTask()
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sourceFile, pfd);

        boolean result = false;
        try {
            // Blocks the calling thread until the copy returns or the timeout passes; result stays
            // false on any caught exception.
            result = putFileAsyncTask.get(timeoutInMinutes, TimeUnit.MINUTES);
        } catch (ExecutionException | IllegalStateException | InterruptedException
                | TimeoutException ignore) {

        }
        return result;
    }

    @SuppressLint("StaticFieldLeak")
    class PutFileTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean result = true;
            File sourceFile = (File) params[0];
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) params[1];

            // Both streams close when the try block ends, and closing the AutoCloseOutputStream
            // also closes pfd.
            try (InputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 only at end of file, so a chunk of 0 bytes does not stop the
                // loop.
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException fnfe1) {
                result = false;
                Log.e("PutFileProcessor", "failed");
            }
            return result;
        }
    }
}
