/*
 * Reads cellular radio and subscriber values from a shared WWanObservable and records each
 * requested item as a time series data point. configureCollection must run first: it fetches the
 * observable, sets the upload destination mask, and builds one CollectionClass per requested name
 * through makeCollectionClass. On each job tick, scheduleCollection decides whether this collector
 * is due and for which destinations. runCollection then refreshes the observable's network
 * snapshot once and calls every active class, counting successes. Each value class fetches a
 * Result, lets updateState screen it, and keeps whatever string updateAsTimeSeries returns.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.wwan.WWanObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.List;

import timber.log.Timber;

/**
 * Collects WWAN Time Series and Meta Data Points
 */
public class WWANDataPointCollector extends DataPointsCollectorBase {

    /**
     * Stays null until configureCollection runs, and runCollection and every inner call()
     * dereference it, so configuration must precede the first run.
     */
    private WWanObservable mWWanObservable;
    private static final boolean DBG = false;
    /**
     * Set on the first run that has scheduled jobs, so the metadata classes are called at most
     * once per collector instance; nothing shown resets it.
     */
    private boolean mMetadataCollected = false;

    public WWANDataPointCollector(
            final Context context, 
            final long collectInterval, 
            final boolean uploadEnabled) {
        super(context, false, collectInterval, uploadEnabled);
    }

    /**
     * Array form: scheduleCollection reads one interval per destination, indexed by
     * UploadLocation.getIndex().
     */
    public WWANDataPointCollector(
            final Context context,
            final long[] collectInterval,
            final boolean uploadEnabled) {
        super(context, false, collectInterval, uploadEnabled);
    }

    /**
     * Returns 0 when nothing is due, after moving the time reference to now and zeroing
     * mScheduledJobsCount; that zero is what makes runCollection return early. Otherwise it
     * returns the result of the base no-argument scheduleCollection().
     */
    @Override
    public int scheduleCollection(final long mtmJobCounter) {
        boolean schedule;
        // Long.MIN_VALUE marks per-location intervals
        if (mInterval == Long.MIN_VALUE) {
            // Cleared first so destinations that were due on the previous tick do not carry into
            // this one.
            mUploadTo = 0;
            // Each destination is tested against its own interval and ORs in its bit when due; for
            // example, if SENTIENCE and FOGHORN are due but STAGING_HUB is not, the mask is
            // SENTIENCE.getValue() | FOGHORN.getValue().
            if (scheduleCollectionInner(mtmJobCounter,
                    mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            }
            if (scheduleCollectionInner(mtmJobCounter,
                    mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            }
            if (scheduleCollectionInner(mtmJobCounter,
                    mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) {
                mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            }
            // A run is due when at least one destination bit is set.
            schedule = mUploadTo != 0;
            // Applied after schedule is computed, so timing still follows the per-destination
            // intervals while the data goes only to DATABASE.
            if (!mUploadEnabled) {
                mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
            }
        } else {
            schedule = scheduleCollectionInner(mtmJobCounter, mInterval);
        }
        if (!schedule) {
            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }
        return scheduleCollection();
    }

    /**
     * Due when more than interval milliseconds have passed since mPreviousUnixTime, or when the
     * job counter lands on a multiple of the interval-to-MIN_INTERVAL ratio. Example: an interval
     * of three times MIN_INTERVAL gives ratio 3, so counters 0, 3, 6 and so on are due; a ratio of
     * 1 makes every tick due.
     */
    private boolean scheduleCollectionInner(final long jobCounter, final long interval) {
        // Integer division truncates, so an interval shorter than MIN_INTERVAL yields 0.
        final int mtmIntervalToJobIntervalRatio = (int) (interval / JobRequest.MIN_INTERVAL);
        // A zero ratio would make the modulo below throw ArithmeticException, so such an interval
        // is never due, whatever the elapsed time.
        if (mtmIntervalToJobIntervalRatio == 0) {
            return false;
        }
        return System.currentTimeMillis() - mPreviousUnixTime > interval ||
                jobCounter % mtmIntervalToJobIntervalRatio == 0;
    }

    @Override
    protected CollectionClass makeCollectionClass(String item) {
        switch (item) {
            case "WWAN.CsiRsrp": 
                return new GetCsiRsrp();
                
            case "WWAN.CsiRsrq": 
                return new GetCsiRsrq();
                
            case "WWAN.CsiSinr": 
                return new GetCsiSinr();
                
            case "WWAN.DownSpeed": 
                return new GetDownSpeed();
                
            case "WWAN.FreqChanNum": 
                return new GetFreqChanNum();
                
            case "WWAN.Latency": 
                return new GetLatency();

            case "WWAN.MSISDN": 
                return new GetMSISDN();
                
            case "WWAN.Mcc": 
                return new GetMcc();
                
            case "WWAN.Mnc": 
                return new GetMnc();
                
            case "WWAN.NetworkCarrier": 
                return new GetNetworkCarrier();
                
            case "WWAN.NetworkClass": 
                return new GetNetworkClass();
                
            case "WWAN.NetworkType": 
                return new GetNetworkType();
                
            case "WWAN.Apn": 
                return new GetApn();
                
            case "WWAN.Band": 
                return new GetBand();
                
            case "WWAN.IMSI": 
                return new GetIMSI();
                
            case "WWAN.Pci": 
                return new GetPci();
                
            case "WWAN.PhoneNumber": 
                return new GetPhoneNumber();
            case "WWAN.Rsrp": 
                return new GetRsrp();

            case "WWAN.Rsrq": 
                return new GetRsrq();

            case "WWAN.Rssi": 
                return new GetRssi();

            case "WWAN.Sinr": 
                return new GetSinr();

            case "WWAN.SpeedUnits": 
                return new GetSpeedUnits();

            case "WWAN.SsRsrq": 
                return new GetSsRsrq();

            case "WWAN.Tac": 
                return new GetTac();
                
            case "WWAN.UpSpeed":
                return new GetUpSpeed();
                
            case "WWAN.Rssnr":
                return new GetRssnr();
            case "WWAN.SimId":
                return new GetSimId();
            default: 
                return new NoOp();
        }
	}

    @Override
    protected CollectionClass makeMetadataClass(String item) {
        return new NoOp();
    }

    @Override
    public int runCollection() {
        // Zero when the last scheduleCollection found nothing due.
        if (mScheduledJobsCount == 0) return 0;

        // Refreshed once, before any class runs, so every getter called in this pass sees the same
        // newly built network event.
        mWWanObservable.mNetworkData = mWWanObservable.makeNetworkEvent();

        int successful = 0;

        if (!mMetadataCollected) {
            // Set before the loop, so an exception thrown mid-loop does not cause the metadata
            // pass to be retried.
            mMetadataCollected = true;
            // One try wraps the whole loop, so an exception from any class skips the classes after
            // it in this pass; it is logged and not rethrown.
            try {
                for (CollectionClass cls : mMetadataClasses) {
                    if (!cls.isUnsupported() && !cls.isEvicted()) {
                        cls.call();
                    }
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        try {
            for (CollectionClass cls : mCollectionClasses) {
                // The && chain short-circuits, so unsupported or evicted classes are never called.
                // Only JobResult.Success counts toward the total.
                if (!cls.isUnsupported() && !cls.isEvicted() && cls.call() == JobResult.Success) {
                    successful++;
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // If an exception stopped the loop, this is the count of successes before it.
        return successful;
    }

    @Override
    public void updateCollection() {
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int configureCollection(List<String> collectTimeSeries, List<String> collectMetadataSeries) {
        mWWanObservable = WWanObservable.get(mContext);

        // When the first interval slot holds Long.MIN_VALUE, the starting destination mask is
        // taken from the app settings.
        if (mIntervals[0] == Long.MIN_VALUE) {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }

        // A disabled upload replaces that mask with DATABASE alone, as scheduleCollection also
        // does on each tick.
        if (!mUploadEnabled) {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        // Cleared so that reconfiguring replaces the previous time series classes.
        mCollectionClasses.clear();
        for (String item : collectTimeSeries) {
            mCollectionClasses.add(makeCollectionClass(item));
        }

        for (String item : collectMetadataSeries) {
            mMetadataClasses.add(makeMetadataClass(item));
        }

        return mCollectionClasses.size();
    }

    /**
     * Pattern shared by every value class in this file: fetch a Result<String> from the
     * observable, return updateState's verdict unchanged unless it is Success, then record the
     * value.
     */
    private class GetCsiRsrp extends CollectionClass {

        /**
         * Holds the string last returned by updateAsTimeSeries and starts empty; it is passed back
         * in as the prior value on the next call.
         */
        String mValue = "";
        GetCsiRsrp() {
            super("WWAN.CsiRsrp");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getCsiRsrp();
            JobResult result = updateState(value);
            // On a non-Success verdict, mValue is left unchanged and nothing is recorded.
            if (result != JobResult.Success) {
                return result;
            }
            // Passes the data point name, the literal "Good", the prior value and the new value;
            // the returned string becomes the prior value for the next call.
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getCsiRsrq and records it under WWAN.CsiRsrq through the same sequence.
     */
    private class GetCsiRsrq extends CollectionClass {

        String mValue = "";
        GetCsiRsrq() {
            super("WWAN.CsiRsrq");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getCsiRsrq();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getCsiSinr for WWAN.CsiSinr.
     */
    private class GetCsiSinr extends CollectionClass {

        String mValue = "";
        GetCsiSinr() {
            super("WWAN.CsiSinr");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getCsiSinr();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getDownSpeed for WWAN.DownSpeed.
     */
    private class GetDownSpeed extends CollectionClass {

        String mValue = "";
        GetDownSpeed() {
            super("WWAN.DownSpeed");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getDownSpeed();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getFreqChanNum for WWAN.FreqChanNum.
     */
    private class GetFreqChanNum extends CollectionClass {

        String mValue = "";
        GetFreqChanNum() {
            super("WWAN.FreqChanNum");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getFreqChanNum();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getLatency for WWAN.Latency.
     */
    private class GetLatency extends CollectionClass {

        String mValue = "";
        GetLatency() {
            super("WWAN.Latency");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getLatency();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getMsisdn for WWAN.MSISDN, separate from the WWAN.PhoneNumber item and its getter.
     */
    private class GetMSISDN extends CollectionClass {

        String mValue = "";
        GetMSISDN() {
            super("WWAN.MSISDN");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getMsisdn();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getMcc for WWAN.Mcc.
     */
    private class GetMcc extends CollectionClass {

        String mValue = "";
        GetMcc() {
            super("WWAN.Mcc");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getMcc();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getMnc for WWAN.Mnc.
     */
    private class GetMnc extends CollectionClass {

        String mValue = "";
        GetMnc() {
            super("WWAN.Mnc");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getMnc();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getNetworkCarrier for WWAN.NetworkCarrier.
     */
    private class GetNetworkCarrier extends CollectionClass {

        String mValue = "";
        GetNetworkCarrier() {
            super("WWAN.NetworkCarrier");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getNetworkCarrier();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getNetworkClass for WWAN.NetworkClass.
     */
    private class GetNetworkClass extends CollectionClass {

        String mValue = "";
        GetNetworkClass() {
            super("WWAN.NetworkClass");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getNetworkClass();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getNetworkType for WWAN.NetworkType.
     */
    private class GetNetworkType extends CollectionClass {

        String mValue = "";
        GetNetworkType() {
            super("WWAN.NetworkType");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getNetworkType();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getApn for WWAN.Apn.
     */
    private class GetApn extends CollectionClass {

        String mValue = "";
        GetApn() {
            super("WWAN.Apn");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getApn();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getBand for WWAN.Band.
     */
    private class GetBand extends CollectionClass {

        String mValue = "";
        GetBand() {
            super("WWAN.Band");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getBand();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getImsi for WWAN.IMSI.
     */
    private class GetIMSI extends CollectionClass {

        String mValue = "";
        GetIMSI() {
            super("WWAN.IMSI");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getImsi();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getPci for WWAN.Pci.
     */
    private class GetPci extends CollectionClass {

        String mValue = "";
        GetPci() {
            super("WWAN.Pci");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getPci();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getPhoneNumber for WWAN.PhoneNumber.
     */
    private class GetPhoneNumber extends CollectionClass {

        String mValue = "";
        GetPhoneNumber() {
            super("WWAN.PhoneNumber");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getPhoneNumber();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getRsrp for WWAN.Rsrp.
     */
    private class GetRsrp extends CollectionClass {

        String mValue = "";
        GetRsrp() {
            super("WWAN.Rsrp");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getRsrp();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getRsrq for WWAN.Rsrq.
     */
    private class GetRsrq extends CollectionClass {

        String mValue = "";
        GetRsrq() {
            super("WWAN.Rsrq");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getRsrq();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getRssi for WWAN.Rssi.
     */
    private class GetRssi extends CollectionClass {

        String mValue = "";
        GetRssi() {
            super("WWAN.Rssi");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getRssi();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getSinr for WWAN.Sinr.
     */
    private class GetSinr extends CollectionClass {

        String mValue = "";
        GetSinr() {
            super("WWAN.Sinr");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getSinr();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getSpeedUnits for WWAN.SpeedUnits and records it as a time series like the numeric
     * items.
     */
    private class GetSpeedUnits extends CollectionClass {

        String mValue = "";
        GetSpeedUnits() {
            super("WWAN.SpeedUnits");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getSpeedUnits();
            JobResult result = updateState(value);

            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue,
                    value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getSsRsrq for WWAN.SsRsrq.
     */
    private class GetSsRsrq extends CollectionClass {

        String mValue = "";
        GetSsRsrq() {
            super("WWAN.SsRsrq");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getSsRsrq();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getTac for WWAN.Tac.
     */
    private class GetTac extends CollectionClass {

        String mValue = "";
        GetTac() {
            super("WWAN.Tac");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getTac();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getUpSpeed for WWAN.UpSpeed.
     */
    private class GetUpSpeed extends CollectionClass {

        String mValue = "";
        GetUpSpeed() {
            super("WWAN.UpSpeed");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getUpSpeed();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }
    /**
     * Reads getRssnr for WWAN.Rssnr.
     */
    private class GetRssnr extends CollectionClass {

        String mValue = "";
        GetRssnr() {
            super("WWAN.Rssnr");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getRssnr();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }

    /**
     * Reads getSimId for WWAN.SimId.
     */
    private class GetSimId extends CollectionClass {

        String mValue = "";
        GetSimId() {
            super("WWAN.SimId");
        }

        @Override
        public JobResult call() {
            Result<String> value = mWWanObservable.getSimId();
            JobResult result = updateState(value);
            if (result != JobResult.Success) {
                return result;
            }
            // As in every value class here, mValue changes only when updateState returned Success.
            mValue = updateAsTimeSeries(mDataPointName, "Good", mValue, value.getValue());
            return JobResult.Success;
        }
    }
}
