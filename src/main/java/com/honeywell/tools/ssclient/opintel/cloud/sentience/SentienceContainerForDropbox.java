/*
 * Forwards asset download, file upload and notification requests to the cloud object held by the
 * shared SentienceContainer, running setup(context) before each one. A failed setup becomes an
 * empty id, a null uploader, a RemoteFileInfo carrying an Unavailable error, or a finished task
 * yielding that error, so callers see the failure without an exception.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.sentience.firmwaremanagement.AssetMetaData;
import com.honeywell.tools.ssclient.dropbox.exceptions.CloudException;
import com.honeywell.tools.ssclient.dropbox.models.CloudErrorCode;
import com.honeywell.tools.ssclient.dropbox.models.RemoteFileInfo;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceNotificationEvent;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponses;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SentienceContainerForDropbox implements IConstants {
    /**
     * Static and filled by the first instance constructed, so every instance delegates to the same
     * container.
     */
    private static SentienceContainer  parent;

    protected SentienceContainerForDropbox() {
        if (parent == null) {
            parent = (SentienceContainer) SentienceContainer.get();
        }
    }

    protected boolean setup(final Context context) {
        // Success only when the container's setup returns exactly 1.
        return (parent.setup(context) == 1);
    }

    /**
     * Returns false without sending when no device id is available or opStatus is null. Null
     * descriptions, request numbers and versions become empty strings, and the result is whatever
     * building the notification event returns.
     */
    protected boolean sendSinapsResponse (final Context context, final SinapsCommandResponses opStatus, String opDesc, String requestNum, String scheduledVersion) {
        String sinapsID = getSystemId(context, true);
        if (TextUtils.isEmpty(sinapsID)) {
            return false;
        } else if (opStatus == null) {
            return false;
        } else {
            if (opDesc == null)
                opDesc = "";
            if (requestNum == null) {
                requestNum = "";
            }
            if (scheduledVersion == null) {
                scheduledVersion = "";
            }
            // Kept as the DETAILS value if building the JSON fails.
            String details = "Unknown";
            try {

                // create details
                JSONObject detailsObject = new JSONObject();
                detailsObject.put("DeviceId", sinapsID);
                detailsObject.put("RequestId", requestNum);
                detailsObject.put("ScheduledVersion", scheduledVersion);

                details = detailsObject.toString();
            } catch (JSONException e) {
            }
            SentienceNotificationEvent.Builder b = new SentienceNotificationEvent.Builder();
            b.addRequestId(requestNum)
                    .addScheduledVersion(scheduledVersion)
                    .addKeyValuePair("OP_STATUS", opStatus.getString(context))
                    .addKeyValuePair("OP_DESC", opDesc)
                    .addKeyValuePair("DETAILS", details);
            return b.build(context);
        }
    }

    /**
     * Returns an empty string when setup fails, which sendSinapsResponse treats as a missing id.
     */
    private String getSystemId(final Context context, final boolean isSinapsId) {
        boolean isSetupDone = setup(context);
        if (!isSetupDone) {
            return "";
        }
        return parent.mHONSentienceCloud.getSystemId(isSinapsId);
    }

    /**
     * Returns null when setup fails, so callers must check before running the task.
     */
    protected FutureTask<Object> createFileFileUploader(final Context context, final String absolutePath, final JSONObject jsonObject) {
        boolean isSetupDone = setup(context);
        if (!isSetupDone) {
            return null;
        }
        return parent.mHONSentienceCloud.createFileFileUploader(absolutePath, jsonObject);
    }

    protected RemoteFileInfo prepareDownload(final Context context, final String assetName, final String assetVersion) {
        // Default result for the failed-setup case: empty name, zero length and an Unavailable
        // exception. On success it is replaced by the cloud's own result.
        RemoteFileInfo returnValue = new RemoteFileInfo();
        returnValue.mFilename = "";
        returnValue.mFileLength = 0;
        boolean isSetupDone = setup(context);
        if (!isSetupDone) {
            returnValue.mCloudException = new CloudException(CloudErrorCode.Unavailable);
        } else {
            returnValue = parent.mHONSentienceCloud.prepareDownload(assetName, assetVersion);
        }
        return returnValue;
    }

    /**
     * On failed setup returns a task of the same type whose get() yields an Unavailable
     * CloudException as its value instead of throwing.
     */
    protected FutureTask<CloudException> createFileDownloader(final Context context, final String basePath, final String filename, final long remoteFileLength, final AssetMetaData assetToDownload) {
        boolean isSetupDone = setup(context);
        if (!isSetupDone) {
            return makeCloudErrorTask(CloudErrorCode.Unavailable);
        }
        return parent.mHONSentienceCloud.createFileDownloader(basePath, filename, remoteFileLength, assetToDownload);
    }

    private FutureTask<CloudException> makeCloudErrorTask(final CloudErrorCode cloudErrorCodes) {
        FutureTask<CloudException> retVal;
        CloudException result = new CloudException (cloudErrorCodes);
        CloudErrorResult callableResult = new CloudErrorResult(result);
        retVal = new FutureTask<CloudException>(callableResult);
        // A single-thread executor made for this one task runs it once; shutdown lets it finish
        // and then frees the thread, so the task is done or completing when returned.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(retVal);
        executor.shutdown();
        return retVal;
    }

    /**
     * Callable that hands back the exception it was built with, letting an error travel as a task
     * result.
     */
    class CloudErrorResult implements Callable<CloudException> {

        CloudException mResult;

        CloudErrorResult(CloudException result) {
            mResult = result;
        }

        @Override
        public CloudException call() {
            return mResult;
        }
    }
}
