package com.honeywell.tools.ssclient.opintel.cloud.staginghub;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.sentience.connector.services.heartbeat.HeartbeatRequestV1;
import com.honeywell.tools.ssclient.SSClientService;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class StagingHubContainer implements ICloudContainer {

    public static final int ID = 0x02;
    private final Handler mHandler;
    private static final boolean isStagingHubConsoleAvailable;
    private static ICloudContainer INSTANCE = null;
    private final CloudAvailableBus mCloudAvailableBus;
    private final Lock mLock;
    private final Condition mDone;
    private boolean mResult;
    private long mSendId;

    static {
        isStagingHubConsoleAvailable = true;
    }

    /**
     * Singleton class. Use get() method to retrieve an object
     */
    private StagingHubContainer() {

        Timber.d("StagingHubContainer constructer");
        mResult = false;
        mLock = new ReentrantLock();
        mDone = mLock.newCondition();
        final HandlerThread ht = new HandlerThread("StagingHub");
        ht.start();
        final Looper looper = ht.getLooper();
        mHandler = new Handler(looper);
        mCloudAvailableBus = CloudAvailableBus.get();
    }

    public static ICloudContainer get() {
        if (INSTANCE == null) {
            INSTANCE = new StagingHubContainer();
        }
        return INSTANCE;
    }

    @Override
    public boolean initialize(final Context context) {
        return initialize(context, 0, null);
    }

    /**
     * Registers this container on the cloud bus when the service is connected, otherwise unregisters it.
     */
    @Override
    public boolean initialize(final Context context, int cloudOption, final Map<String, String> cloudConfiguration) {
        if (isStagingHubConsoleAvailable) {
            if (SSClientService.isConnected()) {
                mCloudAvailableBus.setCloudContainer(this);
            } else {
                mCloudAvailableBus.unsetCloudContainer(ID);
            }
        }
        return true;
    }

    /**
     * Adds a single time series data point.
     *
     * @param dataPoint The data point
     * @param persistOnly not used
     * @return number of items added
     */
    @Override
    public int addTimeSeries(final DataPoint dataPoint, final boolean persistOnly) {

        if (dataPoint == null) {
            return 0;
        }

        return SSClientService.addTimeSeries(dataPoint.getName(),
                dataPoint.getValue(), dataPoint.getTimeStamp(), dataPoint.getQuality());
    }

    /**
     * Adds a list of time series data points.
     *
     * @param dataPointList The data point list
     * @param persistOnly not used
     * @return result of number of items to send
     */
    @Override
    public int addTimeSeries(final List <DataPoint> dataPointList, final boolean persistOnly) {
        int iResult = 0;

        if (dataPointList.size() == 0) {
            return 0;
        }

        for(DataPoint dataPoint : dataPointList) {
            iResult += SSClientService.addTimeSeries(dataPoint.getName(),
                    dataPoint.getValue(), dataPoint.getTimeStamp(), dataPoint.getQuality());
        }
        Timber.d("StagingHubContainer.addTimeSeries returning %d",iResult);
        return iResult;

    }


    /**
     * Sends the collected time series and waits up to 10 seconds for the result.
     *
     * @return result of sending time series
     */
    @Override
    public boolean sendTimeSeries() {

        boolean bResult = true;

        mLock.lock();
        mResult = false;
        final ISendMsgCallback callback = new SendMsgCallback(++mSendId);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SSClientService.sendTimeSeries(callback);
            }
        });

        try {
            final boolean retVal = mDone.await(10, TimeUnit.SECONDS);

            // if we timeout set the result to false
            if(!retVal) {
                mResult = false;
            }
        } catch (InterruptedException e) {
            mResult = false;

            Timber.e(e);
        } finally {
            bResult = mResult;
            mLock.unlock();
        }
        Timber.d("sendTimeSeries returning %s ",bResult);
        return bResult;
    }


    /**
     * @param sentienceEvent the event
     * @return always true
     */
    @Override
    public synchronized boolean sendEvent(final SentienceEvent sentienceEvent) {
        return true;
    }
    /**
     * Sends an event and waits up to 10 seconds for the result.
     *
     * @param dataPoint The event name and value
     * @return result of sending the event
     */
    @Override
    public boolean sendEvent(final DataPoint dataPoint) {

        boolean bResult = true;

        Timber.d("StagingHubContainer.sendEvent - %s",dataPoint.getName());


        // convert the JSON value to a map
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        final Map<String, String> values = gson.fromJson(dataPoint.getValue(), type);

        mLock.lock();
        mResult = false;
        final ISendMsgCallback callback = new SendMsgCallback(++mSendId);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SSClientService.sendEvent(dataPoint.getName(), values, callback);
            }
        });
        try {

            final boolean retVal = mDone.await(10, TimeUnit.SECONDS);

            // if we timeout set the result to false
            if(!retVal) {
                mResult = false;
            }
        } catch (InterruptedException e) {
            mResult = false;

            Timber.e(e);
        } finally {
            bResult = mResult;
            mLock.unlock();
        }
        Timber.d("StagingHubContainer.sendEvent returning %s ",bResult);
        return bResult;
    }


    /**
     * @return 1 if the service is connected, otherwise 0
     */
    @Override
    public int setup(final Context context) {

        int iResult = 0;
        Timber.d("StagingHubContainer.setup");

        if (isStagingHubConsoleAvailable) {
            if (SSClientService.isConnected()) {
                iResult = 1;
            }
        }

        return iResult;
    }

    @Override
    public int addEvent(SentienceEvent sentienceEvent) {
        return 1;
    }

    @Override
    public int getCloudID() {
        return ID;
    }

    /**
     * not implemented
     */
    @Override
    public boolean getRestartRequired() {
        return false;
    }

    /**
     * not implemented
     */
    @Override
    public void setRestartRequired(final boolean value) {

    }


    /**
     * not implemented
     */
    @Override
    public boolean sendEvent(HeartbeatRequestV1 dataPoint) {
        return false;
    }


    /**
     * not implemented
     */
    @Override
    public void teardown() {

    }

    /**
     * not implemented
     */
    @Override
    public void shutdown() {
    }

    /**
     * not implemented
     */
    @Override
    public void shutdownWithRestart() {
    }

    private class SendMsgCallback implements ISendMsgCallback {

        private final long mId;

        SendMsgCallback(final long id) {
            mId = id;
        }

        @Override
        public void execute(boolean bMessageStatus) {

            Timber.d("SendMsgCallback - %b", bMessageStatus);

            mLock.lock();
            if (mId == mSendId) {
                mResult = bMessageStatus;
                mDone.signal();
            }
            mLock.unlock();
        }
    }
}
