/*
 * Downloads one Azure blob into a file under an ExternalStorage root. It skips the transfer when
 * the local copy already has the remote length and SHA-1 code, and resumes with a Range header
 * when a shorter partial file exists. The entry downloadFile builds the blob from the asset source
 * URI, and prepareDownload records the local and remote lengths in shared fields. The private
 * downloadFile then streams the rest, verifies the hash and registers listeners that notify the
 * caller's handler. Storage, URI and IO failures are rethrown as CloudException with a matching
 * error code.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.firmwaremanagement.AssetDetails;
import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.helpers.HashFunction;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.RequestCompletedEvent;
import com.microsoft.azure.storage.ResponseReceivedEvent;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.RetryingEvent;
import com.microsoft.azure.storage.SendingRequestEvent;
import com.microsoft.azure.storage.StorageEvent;
import com.microsoft.azure.storage.StorageEventMultiCaster;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import timber.log.Timber;

class FileDownloader {
    private final String mFilename;
    /**
     * Called afresh for each notification to obtain the handler that receives onStart and
     * onSuccess.
     */
    private Callable<TimberDownloadEventHandler> mDownloadEventHandler;
    private ExternalStorage mStorageProvider;
    private final CloudAvailableBus mCloudAvailableBus;
    /**
     * Set from the first response's connection; the stream's write overrides disconnect it when
     * the bus reports no network, which aborts the transfer.
     */
    private HttpURLConnection mHttpURLConnection;

    /**
     * Bytes already on disk, set by prepareDownload and reset to 0 when the file is discarded.
     */
    private long mCurrentFileLength;

    /**
     * Blob length reported by the service; the size the local file must reach.
     */
    private long mRemoteFileLength;

    FileDownloader(String fileName) {
        mFilename = fileName;
        mCurrentFileLength = 0;
        mRemoteFileLength = 0;
        mCloudAvailableBus = CloudAvailableBus.get();
        mHttpURLConnection = null;
    }

    /**
     * Returns AssetAlreadyAvailable when nothing had to be fetched, and Undefined after a download
     * that passed verification; every failure is thrown rather than returned.
     */
    CloudErrorCode downloadFile(AssetMetaData assetToDownload, Callable<TimberDownloadEventHandler>  eventHandlerCallable, ExternalStorage storageProvider) throws CloudException {
        mDownloadEventHandler = eventHandlerCallable;
        CloudErrorCode retval = CloudErrorCode.Undefined;
        mStorageProvider = storageProvider;
        CloudBlockBlob blob = null;
        try {
            blob = new CloudBlockBlob(new URI(assetToDownload.getAssetSource()));
        } catch (StorageException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.StorageException);
        } catch (URISyntaxException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.URIException);
        }

        if (prepareDownload(blob, assetToDownload.getVerificationCode())) {
            Timber.i("Asset: %s %s is already available", assetToDownload.getAssetName(), assetToDownload.getAssetNewVersion());
            retval = CloudErrorCode.AssetAlreadyAvailable;
        } else {
            downloadFile(assetToDownload, blob);
        }

        return retval;
    }

    /**
     * Must run before the private downloadFile, which reads both lengths stored here. Returns true
     * only when the lengths match and the file's SHA-1 equals verificationCode; with 500 bytes
     * local and 800 remote it returns false without hashing.
     */
    private boolean prepareDownload(final CloudBlockBlob blob, final String verificationCode) throws CloudException {
        boolean areVersionsEqual = false;
        try {
            // getSize creates an empty file when none exists, so a first download starts from
            // length 0.
            mCurrentFileLength = mStorageProvider.getSize(mFilename);
        } catch (IOException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.IOException);
        }

        try {
            // Fetches the blob properties so getLength below reflects the service.
            blob.downloadAttributes();
        } catch (StorageException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.StorageException);
        }

        mRemoteFileLength = blob.getProperties().getLength();
        Timber.d("currentFileLength %d", mCurrentFileLength);
        Timber.d("remoteFileLength %d", mRemoteFileLength);
        // True when the two lengths are equal; only then is the file hashed.
        if (!(mCurrentFileLength != mRemoteFileLength)) {
            Timber.d("verificationCode %s", verificationCode);
            String computedCode = HashFunction.computeSHA1 (new File(mStorageProvider.getRootPath(), mFilename));
            Timber.d("computedCode %s", computedCode);
            areVersionsEqual = computedCode.equals(verificationCode);
        }
        return areVersionsEqual;
    }

    private void downloadFile(AssetMetaData assetToDownload, final CloudBlockBlob blob) throws CloudException {

        OperationContext operationContext = new OperationContext();

        HashMap<String, String> assetHeaders = new HashMap<String, String>();
        // A local file at least as long as the blob cannot be resumed. This covers equal length
        // with a wrong hash as well as a longer file, so the file is removed and the transfer
        // restarts at 0.
        if (mCurrentFileLength >= mRemoteFileLength) {
            mStorageProvider.delete(mFilename);
            mCurrentFileLength = 0;
        }
        // Resume case: with 300 of 800 bytes local the header is bytes=300-, the service sends the
        // remaining 500, and the append-mode stream writes them after the existing bytes.
        if ((mCurrentFileLength > 0) && (mCurrentFileLength != mRemoteFileLength)) {
            assetHeaders.put("Range", "bytes=" + mCurrentFileLength + "-");
        }
        operationContext.setUserHeaders(assetHeaders);

        StorageEventMultiCaster<RequestCompletedEvent, StorageEvent<RequestCompletedEvent>> eventHandler = getRequestCompletedEventHandler(assetToDownload);
        StorageEventMultiCaster<SendingRequestEvent, StorageEvent<SendingRequestEvent>> requestSentEventHandler = getRequestSentEventHandler(assetToDownload, blob, mRemoteFileLength);
        StorageEventMultiCaster<ResponseReceivedEvent, StorageEvent<ResponseReceivedEvent>> responseReceivedEventHandler = getResponseReceivedEventHandler();

        operationContext.setRequestCompletedEventHandler(eventHandler);
        operationContext.setSendingRequestEventHandler(requestSentEventHandler);
        operationContext.setResponseReceivedEventHandler(responseReceivedEventHandler);

        String destination = mStorageProvider.getAbsolutePath(mFilename);
        // Opened in append mode at the destination; each write override reports progress and then
        // checks the network.
        try (FileOutputStream ostream = new ProgressOutputStream(destination, mCurrentFileLength, mRemoteFileLength){
                @Override
                public void write(int oneByte) throws IOException {
                    super.write(oneByte);
                    sayRemaining(1);
                    // Dropping the connection makes the blob download fail; the failure leaves
                    // through the catches below, and the partial file stays on disk for a later
                    // resume.
                    if (!mCloudAvailableBus.isNetworkAvailable()) {
                        if (mHttpURLConnection != null) {
                            mHttpURLConnection.disconnect();
                        }
                    }
                }

                @Override
                public void write(byte[] buffer) throws IOException {
                    super.write(buffer);
                    sayRemaining(buffer.length);
                    if (!mCloudAvailableBus.isNetworkAvailable()) {
                        if (mHttpURLConnection != null) {
                            mHttpURLConnection.disconnect();
                        }
                    }
                }

                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    super.write(buffer, offset, count);
                    sayRemaining(count);
                    if (!mCloudAvailableBus.isNetworkAvailable()) {
                        if (mHttpURLConnection != null) {
                            mHttpURLConnection.disconnect();
                        }
                    }
                }
            }){
            BlobRequestOptions options = new BlobRequestOptions();
            // With no retries a failure ends this call at once; the next call resumes from
            // whatever length reached the disk.
            options.setRetryPolicyFactory(new RetryNoRetry());
            blob.download(ostream, null, options, operationContext);
        } catch (IOException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.IOException);
        } catch (StorageException e) {
            throw new CloudException(e.getMessage(), CloudErrorCode.StorageException);
        }

        // A mismatching file is deleted so the next attempt starts from 0 instead of resuming its
        // bytes.
        if (!isDownloadVerified(assetToDownload.getVerificationCode())) {
            mStorageProvider.delete(mFilename);
            throw new CloudException("Downloaded asset does not match its verification code", CloudErrorCode.IOException);
        }
    }

    /**
     * False when the hash could not be computed or differs from verificationCode.
     */
    private boolean isDownloadVerified(final String verificationCode) throws CloudException {
        String computedCode = HashFunction.computeSHA1(new File(mStorageProvider.getRootPath(), mFilename));
        return computedCode != null && computedCode.equals(verificationCode);
    }

    /**
     * Reports onStart with the full path and remote length only while the file is still empty when
     * a request goes out, so a resumed download sends no start event. Any exception, including one
     * from the handler, is logged and not passed to the download.
     */
    private StorageEventMultiCaster<SendingRequestEvent, StorageEvent<SendingRequestEvent>> getRequestSentEventHandler(final AssetMetaData downloadingAsset, final CloudBlockBlob blob, final long remoteFileLength) {
        StorageEventMultiCaster<SendingRequestEvent, StorageEvent<SendingRequestEvent>> returnValue = new StorageEventMultiCaster<>();
        // for each request sent to Azure
        returnValue.addListener(new StorageEvent<SendingRequestEvent>() {
            @Override
            public void eventOccurred(SendingRequestEvent eventArg) {
                try {
                    long currentFileLength = mStorageProvider.getSize(mFilename);

                    Timber.i("currentFileLength %d", currentFileLength);
                    if (currentFileLength == 0) {
                        mDownloadEventHandler.call().onStart(new AssetDetails(downloadingAsset.getAssetName(), downloadingAsset.getAssetNewVersion()),  mStorageProvider.getRootPath() + File.separator + mFilename,  remoteFileLength);
                    }
                } catch (Exception e){
                    Timber.e(e);
                }
            }
        });
        return returnValue;
    }

    /**
     * Writes the library's current retry count into retryCount[0], letting the caller read it
     * through the shared array after the operation.
     */
    private StorageEventMultiCaster<RetryingEvent, StorageEvent<RetryingEvent>> getCustomRetryEventHandler(final int[] retryCount) {
        StorageEventMultiCaster<RetryingEvent, StorageEvent<RetryingEvent>> returnValue = new StorageEventMultiCaster<>();
        // records the current retry count
        returnValue.addListener(new StorageEvent<RetryingEvent>() {
            @Override
            public void eventOccurred(RetryingEvent eventArg) {
                int currentCount = eventArg.getRetryContext().getCurrentRetryCount();
                retryCount[0] = currentCount;
                Timber.d("Error occurred, retrying %d", retryCount[0]);
            }
        });
        return returnValue;
    }

    /**
     * After each completed request, calls onSuccess only when the file has the remote length and
     * its SHA-1 matches. A mismatch is only logged here, while the check after the download
     * deletes the file. Exceptions are logged, not propagated.
     */
    private StorageEventMultiCaster<RequestCompletedEvent,StorageEvent<RequestCompletedEvent>> getRequestCompletedEventHandler(final AssetMetaData downloadingAsset ) {
        StorageEventMultiCaster<RequestCompletedEvent, StorageEvent<RequestCompletedEvent>> returnValue = new StorageEventMultiCaster<>();
        // reports success once the local file reaches the remote length
        returnValue.addListener(new StorageEvent<RequestCompletedEvent>() {
            @Override
            public void eventOccurred(RequestCompletedEvent eventArg) {
                try {
                    long currentFileLength = mStorageProvider.getSize(mFilename);
                    if (currentFileLength == mRemoteFileLength) {
                        if (isDownloadVerified(downloadingAsset.getVerificationCode())) {
                            Timber.i("Completed file download");
                            mDownloadEventHandler.call().onSuccess(new AssetDetails(downloadingAsset.getAssetName(), downloadingAsset.getAssetNewVersion()), mStorageProvider.getRootPath() + File.separator + mFilename,  mRemoteFileLength, "Download Success");
                        } else {
                            Timber.e("Downloaded asset does not match its verification code");
                        }
                    }
                } catch (Exception e){
                    Timber.e(e);
                }
            }
        });
        return returnValue;
    }

    private StorageEventMultiCaster<ResponseReceivedEvent, StorageEvent<ResponseReceivedEvent>> getResponseReceivedEventHandler() {
        StorageEventMultiCaster<ResponseReceivedEvent, StorageEvent<ResponseReceivedEvent>> returnValue = new StorageEventMultiCaster<>();
        // for each response received from Azure
        returnValue.addListener(new StorageEvent<ResponseReceivedEvent>() {
            @Override
            public void eventOccurred(ResponseReceivedEvent eventArg) {
                try {
                    // Only the first connection is kept; later responses do not replace it.
                    if (mHttpURLConnection == null) {
                        mHttpURLConnection = (HttpURLConnection) eventArg.getConnectionObject();
                    }
                } catch (Exception e){
                    Timber.e(e);
                }
            }
        });
        return returnValue;
    }
}
