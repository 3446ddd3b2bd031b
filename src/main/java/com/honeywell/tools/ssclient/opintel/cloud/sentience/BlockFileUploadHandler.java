/*
 * Uploads one local file to an Azure block blob addressed by a SAS URI, with retries turned off
 * and an overall time limit that grows with file size. UploadDataToBlob builds the request options
 * and an OperationContext whose two listeners log a timestamp when each request is sent and each
 * response arrives. Exceptions during the upload are logged and turned into a false result. The
 * input stream is closed in every case.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import com.honeywell.sentience.fileuploadclient.FileConfig;
import com.honeywell.sentience.fileuploadclient.IUploadHandler;
import com.microsoft.azure.storage.AccessCondition;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.RequestResult;
import com.microsoft.azure.storage.ResponseReceivedEvent;
import com.microsoft.azure.storage.RetryNoRetry;
import com.microsoft.azure.storage.SendingRequestEvent;
import com.microsoft.azure.storage.StorageEvent;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

import timber.log.Timber;

class BlockFileUploadHandler implements IUploadHandler {
    private final int kB = 1024;
    private final int mBlockSize = 256 * kB;
    private final int UNSET_BLOCKS_COUNT = -1;

    private long nextBlockCount;

    BlockFileUploadHandler() {
        nextBlockCount = UNSET_BLOCKS_COUNT;
    }

    @Override
    public boolean UploadDataToBlob(FileConfig fileConfig, URI sasUrl) throws IOException, StorageException {
        // Building the blob from the SAS URI happens outside the try, so a StorageException here
        // reaches the caller instead of returning false.
        final CloudBlockBlob cloudBlockBlob = new CloudBlockBlob(sasUrl);
        File file = new File(fileConfig.getFileName());

        FileInputStream streamReader = null;

        try {
            final AccessCondition accessCondition = new AccessCondition();
            final BlobRequestOptions blobRequestOptions = new BlobRequestOptions();
            // No retry policy: a failed request fails the whole upload on the first attempt.
            blobRequestOptions.setRetryPolicyFactory(new RetryNoRetry());
            // one second of execution time per full 30 kB of file, plus one second
            blobRequestOptions.setMaximumExecutionTimeInMs((int) (file.length() / (30 * kB) + 1) * 1000);
            // Limits each single request to 10 seconds, separately from the overall limit above.
            blobRequestOptions.setTimeoutIntervalInMs(10 * 1000);
            blobRequestOptions.setDisableContentMD5Validation(true);
            blobRequestOptions.setStoreBlobContentMD5(false);
            // Files up to 1 MB go in one put request; larger ones are sent by the SDK as blocks
            // and then committed.
            blobRequestOptions.setSingleBlobPutThresholdInBytes(1024 * 1024);

            final OperationContext operationContext = new OperationContext();
            operationContext.getResponseReceivedEventHandler().addListener(new ResponseReceivedListener());
            operationContext.getSendingRequestEventHandler().addListener(new SendingRequestListener());

            streamReader = new FileInputStream(file);

            // The length is passed explicitly, so the SDK reads exactly file.length() bytes from
            // the stream.
            cloudBlockBlob.upload(streamReader, file.length(), accessCondition, blobRequestOptions, operationContext);

            return true;
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return false;
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing input streams");
                }
            }
        }
    }

    /**
     * Logs the wall-clock time at which a response event is seen.
     */
    private void responseReceived(ResponseReceivedEvent event) {
        final RequestResult requestResult = event.getRequestResult();

        final Date startDate = requestResult.getStartDate();
        final long stopTime = requestResult.getStopDate().getTime();
        final long startTime = startDate.getTime();
        final long currentTime = System.currentTimeMillis();

        Timber.d("responseReceived %d", currentTime);
    }

    private void sendingRequest(SendingRequestEvent event) {
        //We can use these events to determine the beginning and end states of uploads

        Timber.d("sendingRequest %d", System.currentTimeMillis());
    }

    // Keep track of block file metadata
    class BlockMetadata {
        String mBlockId;
        long mIndex;
        int mLength;
        int mId;

        /**
         * Describes block number id of a file of the given size: it starts at id * blockSize and
         * covers a full block, except the last one. With a 600 kB file and 256 kB blocks, id 2
         * starts at 512 kB and is 88 kB long.
         */
        BlockMetadata(int id, long size, int blockSize) {
            mId = id;
            mBlockId = generateBlockId(id);
            mIndex = (long) id * blockSize;
            mLength = (int) Math.min(size - mIndex, blockSize);
        }

        /**
         * Base64 of the 4-byte array from getBytesFromInt always yields 8 characters, so every
         * block id has the same length.
         */
        private String generateBlockId(int blockid) {
            byte[] bytes = getBytesFromInt(blockid);
            byte[] encoded = Base64.encodeBase64(bytes);
            return new String(encoded, StandardCharsets.UTF_8);
        }


        private byte[] getBytesFromInt(final int value) {
            final byte[] ret = new byte[4];
            for (int i = 0; i < ret.length; i++) {
                ret[ret.length - 1 - i] = (byte) ((value >> (i * 4)) & 0xFF);
            }

            return ret;
        }
    }

    // Custom Listener
    class ResponseReceivedListener extends StorageEvent<ResponseReceivedEvent> {
        /**
         * Forwards the SDK event to the outer handler's responseReceived.
         */
        @Override
        public void eventOccurred(ResponseReceivedEvent event) {
            responseReceived(event);
        }
    }

    // Custom Listener
    class SendingRequestListener extends StorageEvent<SendingRequestEvent> {
        /**
         * Forwards the SDK event to the outer handler's sendingRequest.
         */
        @Override
        public void eventOccurred(SendingRequestEvent event) {
            sendingRequest(event);
        }
    }
}
