/*
 * Uploads a whole local file to the blob addressed by a SAS URL, with retries turned off and a
 * time limit that grows with file size. Listeners on the operation context only log timestamps of
 * each request sent and each response received. BlockMetadata slices a data length into fixed-size
 * blocks with Base64 block ids.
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

class FileFileUploadHandler implements IUploadHandler {

    private final int kB = 1024;
    private final int mBlockSize = 256 * kB;
    private final int UNSET_BLOCKS_COUNT = -1;

    private long nextBlockCount = UNSET_BLOCKS_COUNT;

    FileFileUploadHandler() {
    }

    @Override
    public boolean UploadDataToBlob(FileConfig fileConfig, URI sasUrl) throws IOException, StorageException {
        Timber.d("UploadDataToBlob");

        CloudBlockBlob blobReference;
        blobReference = new CloudBlockBlob(sasUrl);

        File file = new File(fileConfig.getFileName());

        AccessCondition accessCondition = new AccessCondition();
        BlobRequestOptions options = new BlobRequestOptions();
        options.setRetryPolicyFactory(new RetryNoRetry());

        long size = file.length();

        // Set the requests timeout to proportional to size of block to be uploaded.
        // Note: Retry is set to no retry so lib wouldn't retry the request,
        //          so the maximum time of operation execution would be no more
        //          than timeout value.
        long fileSizeInMB = size / 1024 / 1024;

        Timber.d("fileSizeInMB %d", fileSizeInMB );

        long maxExecTimeOut = 10; // 10 sec the minimum.
        // Ten seconds per whole megabyte with a 10 s floor: 25 MB gives 250 s, 1.9 MB truncates to
        // 1 MB and gets the 10 s floor, and anything below 1 MB also gets 10 s.
        maxExecTimeOut = Math.max(maxExecTimeOut, (fileSizeInMB * 10));

        Timber.d("time %d", maxExecTimeOut);
        options.setMaximumExecutionTimeInMs(((int)maxExecTimeOut)*1000);// in milisec.

        // MD5 is neither checked on transfer nor stored on the blob.
        options.setDisableContentMD5Validation(true);
        options.setStoreBlobContentMD5(false);
        // Files of at most 1 MB go up in a single put; larger ones are split into blocks by the
        // library.
        options.setSingleBlobPutThresholdInBytes(1024*1024);
        OperationContext opContext = new OperationContext();

        opContext.getResponseReceivedEventHandler().addListener(new ResponseReceivedListener());
        opContext.getSendingRequestEventHandler().addListener(new SendingRequestListener());

        FileInputStream readStream = null;
        try{

            readStream = new FileInputStream(file);
            blobReference.upload(readStream, file.length(), accessCondition, options, opContext);
            return true;
        } catch(Exception ex){
            Timber.e(ex.getMessage());
            return false;
        }finally{
            // Closes the stream on both paths; a failed close is only logged and does not change
            // the returned value.
            try {
                if(null != readStream){
                    readStream.close();
                  }
                  }
                  catch (IOException ex) {
                Timber.e(ex, "Error closing input streams");
            }
        }
    }

    class SendingRequestListener extends StorageEvent<SendingRequestEvent> {


        @Override
        public void eventOccurred(final SendingRequestEvent event) {
            sendingRequest(event);
        }
    };

    class ResponseReceivedListener extends StorageEvent<ResponseReceivedEvent> {

        @Override
        public void eventOccurred(final ResponseReceivedEvent event) {
            responseReceived(event);
        }
    };


        /**
         * Block id covers the bytes from blockLength*id onward, and the last block gets only what
         * remains: with 614400 bytes of data, 262144-byte blocks and id 2, mIndex is 524288 and
         * mLength is 90112.
         */
        class BlockMetadata {
        int mId;
        String mBlockId;
        long mIndex;
        int mLength;
        BlockMetadata(int id, long datalength, int blockLength) {
            mId = id;
            mBlockId = generateBlockId(id);
            mIndex = (long) blockLength * id;
            mLength = (int) Math.min((datalength - mIndex), blockLength);
        }

        /**
         * Encoding four bytes always yields an eight-character Base64 string, so every id has the
         * same length.
         */
        private String generateBlockId(int blockCount) {

            byte[] intArray = getBytesFromInt(blockCount);
            return new String(Base64.encodeBase64(intArray), StandardCharsets.UTF_8);

        }

        /**
         * Places the value shifted right by 4*i bits and masked to one byte at position 3-i; for n
         * = 1 this gives {0, 0, 0, 1}.
         */
        private byte[] getBytesFromInt(final int n) {
            byte[] result = new byte[4];
            for (int i = 0; i < 4; ++i) {
                result[3 - i] = (byte) ((n >> (i * 4)) & 0xFF);
            }
            return result;
        }
    }

    /**
     * Reads the request's start and stop dates and logs the current time in milliseconds.
     */
    private void responseReceived( final  ResponseReceivedEvent event){
        RequestResult requestResult = event.getRequestResult();
        Date startDate = requestResult.getStartDate();
        Date endDate = requestResult.getStopDate();
        long endTime = endDate.getTime();
        long startTime = startDate.getTime();
        Timber.d( "responseReceived %d", System.currentTimeMillis());
    }

    private void sendingRequest( SendingRequestEvent sendEvent){
        Timber.d( "sendingRequest %d", System.currentTimeMillis());
    }
}
