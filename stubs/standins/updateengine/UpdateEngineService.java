/*
 * Stand-in for the platform update engine service (update_engine, reached by android.os.UpdateEngine
 * through the "android.os.UpdateEngineService" binder). It checks the payload in the package file
 * it is given (magic, size and, when the properties carry them, FILE_SIZE and FILE_HASH), reports
 * status and progress to the bound callback, and completes with the result; a good payload ends in
 * UPDATED_NEED_REBOOT. Nothing is written to any partition.
 */
package standins.updateengine;

import android.net.Uri;
import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.UpdateEngine;
import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class UpdateEngineService extends IUpdateEngine.Stub {

    /** The name under which android.os.UpdateEngine looks the service up. */
    public static final String SERVICE_NAME = "android.os.UpdateEngineService";

    private static final byte[] PAYLOAD_MAGIC = {'C', 'r', 'A', 'U'};

    private IUpdateEngineCallback mCallback;
    private int mStatus = UpdateEngine.UpdateStatusConstants.IDLE;
    private float mProgress;
    private Integer mPendingResult;
    private Thread mWorker;

    @Override
    public synchronized void applyPayload(String url, long offset, long size, String[] headerKeyValuePairs) {
        if (mWorker != null && mWorker.isAlive()) {
            throw new IllegalStateException("An update is already running");
        }
        mWorker = new Thread(() -> finish(apply(url, offset, size, headerKeyValuePairs)), "update_engine");
        mWorker.start();
    }

    private int apply(String url, long offset, long size, String[] headers) {
        String fileSize = null;
        String fileHash = null;
        for (String header : headers) {
            if (header.startsWith("FILE_SIZE=")) fileSize = header.substring("FILE_SIZE=".length());
            if (header.startsWith("FILE_HASH=")) fileHash = header.substring("FILE_HASH=".length());
        }
        if (fileSize != null && !fileSize.equals(Long.toString(size))) {
            return UpdateEngine.ErrorCodeConstants.PAYLOAD_SIZE_MISMATCH_ERROR;
        }
        status(UpdateEngine.UpdateStatusConstants.DOWNLOADING, 0);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return UpdateEngine.ErrorCodeConstants.ERROR;
        }
        try (RandomAccessFile file = new RandomAccessFile(Uri.parse(url).getPath(), "r")) {
            if (offset < 0 || size < PAYLOAD_MAGIC.length || offset + size > file.length()) {
                return UpdateEngine.ErrorCodeConstants.PAYLOAD_SIZE_MISMATCH_ERROR;
            }
            file.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            while (done < size) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, size - done));
                if (n < 0) return UpdateEngine.ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR;
                if (done == 0 && !Arrays.equals(Arrays.copyOf(buffer, PAYLOAD_MAGIC.length), PAYLOAD_MAGIC)) {
                    return UpdateEngine.ErrorCodeConstants.DOWNLOAD_PAYLOAD_VERIFICATION_ERROR;
                }
                digest.update(buffer, 0, n);
                done += n;
                status(UpdateEngine.UpdateStatusConstants.DOWNLOADING, (float) done / size);
            }
        } catch (IOException e) {
            return UpdateEngine.ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR;
        }
        status(UpdateEngine.UpdateStatusConstants.VERIFYING, 0);
        if (fileHash != null && !fileHash.equals(Base64.encodeToString(digest.digest(), Base64.NO_WRAP))) {
            return UpdateEngine.ErrorCodeConstants.PAYLOAD_HASH_MISMATCH_ERROR;
        }
        status(UpdateEngine.UpdateStatusConstants.FINALIZING, 1);
        return UpdateEngine.ErrorCodeConstants.SUCCESS;
    }

    private synchronized void status(int status, float progress) {
        mStatus = status;
        mProgress = progress;
        if (mCallback == null) return;
        try {
            mCallback.onStatusUpdate(status, progress);
        } catch (RemoteException e) {
            mCallback = null;
        }
    }

    /** A result that no callback is bound to hear is kept for the next one. */
    private synchronized void finish(int errorCode) {
        status(errorCode == UpdateEngine.ErrorCodeConstants.SUCCESS
                ? UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT
                : UpdateEngine.UpdateStatusConstants.IDLE, errorCode == UpdateEngine.ErrorCodeConstants.SUCCESS ? 1 : 0);
        mPendingResult = errorCode;
        deliverResult();
    }

    private synchronized void deliverResult() {
        if (mCallback == null || mPendingResult == null) return;
        int result = mPendingResult;
        mPendingResult = null;
        try {
            mCallback.onPayloadApplicationComplete(result);
        } catch (RemoteException e) {
            mCallback = null;
        }
    }

    /** As update_engine does, a callback that binds hears the current status at once. */
    @Override
    public synchronized boolean bind(IUpdateEngineCallback callback) {
        mCallback = callback;
        status(mStatus, mProgress);
        deliverResult();
        return true;
    }

    @Override
    public synchronized boolean unbind(IUpdateEngineCallback callback) {
        if (mCallback != null && mCallback.asBinder() == callback.asBinder()) mCallback = null;
        return true;
    }

    @Override
    public void applyPayloadFd(ParcelFileDescriptor pfd, long offset, long size, String[] headerKeyValuePairs) {
        throw new UnsupportedOperationException("applyPayloadFd");
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public synchronized void resetStatus() {
        if (mStatus != UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT) {
            mStatus = UpdateEngine.UpdateStatusConstants.IDLE;
        }
    }

    @Override
    public void setShouldSwitchSlotOnReboot(String metadataFilename) {
    }

    @Override
    public void resetShouldSwitchSlotOnReboot() {
    }

    @Override
    public boolean verifyPayloadApplicable(String metadataFilename) {
        return true;
    }

    @Override
    public long allocateSpaceForPayload(String metadataFilename, String[] headerKeyValuePairs) {
        return 0;
    }

    @Override
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) {
    }
}
