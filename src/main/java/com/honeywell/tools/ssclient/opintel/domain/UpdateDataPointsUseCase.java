package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.interfaces.ITelemetryNames;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.List;

public class UpdateDataPointsUseCase implements ITelemetryNames {

    private final boolean DBG = false;
    private final boolean VDBG = false;

    private final LocalDataPointRepository mLocalDataPointRepository;
    private final OpIntelAppSettings mOpIntelAppSettings;


    public UpdateDataPointsUseCase(final OpIntelAppSettings opIntelAppSettings, final LocalDataPointRepository localDataPointRepository) {
        mOpIntelAppSettings = opIntelAppSettings;
        mLocalDataPointRepository = localDataPointRepository;
    }

    /**
     * Update elements in Database.
     *
     * @param dataPoints list to be updated in database
     * @return number of items updated
     */
    public int updateDataPoints(final List<DataPoint> dataPoints) {
        return mLocalDataPointRepository.update(dataPoints);
    }

    /**
     * Update element in Database.
     *
     * @param dataPoint DataPoint object to be updated in database
     * @return number of items updated
     */
    public int updateDataPoint(final DataPoint dataPoint) {
        return mLocalDataPointRepository.update(dataPoint);
    }

    /**
     * Check if UploadTo is set to zero.
     *
     * @param dataPoint DataPoint object to check
     * @return true if UploadTo == 0, false otherwise
     */
    public boolean checkUploadToForZero(final DataPoint dataPoint) {
        return dataPoint.getUploadTo() == 0;
    }

    /**
     * Clears the andMask bits, then sets the orMask bits, and writes the result back to the object
     * only, not the database. For example, 0b0110 with andMask 0b0100 and orMask 0b0001 gives
     * 0b0011. Returns 1 if the value changed, otherwise 0.
     */
    public int updateUploadToReset(final DataPoint dataPoint, final int andMask, final int orMask) {
        int bResult = 0;
        //get UploadTo value from DataPoint object
        int orig = dataPoint.getUploadTo();
        //do and
        int newUploadTo = orig & ~andMask;
        //do or
        newUploadTo = newUploadTo | orMask;

        if (newUploadTo != orig) {
            bResult = 1;
        }
        dataPoint.setUploadTo(newUploadTo);
        return bResult;
    }

    /**
     * Returns 1 only if orMask added at least one bit that was not already set.
     */
    public int updateUploadToSet(final DataPoint dataPoint, final int orMask) {
        int bResult = 0;
        int orig = dataPoint.getUploadTo();
        int newUploadTo = orig | orMask;
        if (newUploadTo != orig) {
            bResult = 1;
        }
        dataPoint.setUploadTo(newUploadTo);
        return bResult;
    }

    /**
     * Returns 1 only if at least one andMask bit was set before and is now cleared.
     */
    public int updateUploadToUnset(final DataPoint dataPoint, final int andMask) {
        int bResult = 0;
        int orig = dataPoint.getUploadTo();
        int newUploadTo = orig & ~andMask;
        if (newUploadTo != orig) {
            bResult = 1;
        }
        dataPoint.setUploadTo(newUploadTo);
        return bResult;
    }

    /**
     * In case number of DataPoints per typedata is too large, call this method
     * to update database in case of given dataPointName and filter given upload destination
     *
     * @param dataPointName name of DataPoint property of values to be updated
     */
    public void updateAndCommitIfNecessary(final String dataPointName) {
        int offlineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
        // With a watermark of 100, round(10.0) adds 10 for a threshold of 110. Trimming starts
        // only past this margin, not at the watermark itself.
        int uThreshold = (int) (offlineWatermark + Math.round(offlineWatermark * 0.1)); //watermark plus 10%
        List<DataPoint> dps = mLocalDataPointRepository.selectDataPointsByNameAndNotUploadTo(dataPointName,
                OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        if (dps.size() > uThreshold) {
            // Takes the id at index size - offlineWatermark. With 120 entries and a watermark of
            // 100, that is index 20. Only entries with a lower id are rewritten.
            long startId = dps.get(dps.size() - offlineWatermark).getId();
            for (DataPoint dpu : dps) {
                if (dpu.getId() < startId) {
                    int currentUploadTo = dpu.getUploadTo();
                    // Passing the current value as andMask clears every bit, so the entry ends up
                    // with exactly the DATABASE bit.
                    updateUploadToReset(dpu, currentUploadTo, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
                }
            }
            // Writes back the whole list, including the entries left unchanged.
            updateDataPoints(dps);
        }
    }

    /**
     * Update each database element by calc AND with the given uploadLocation
     *
     * @param dataPoints     lis of DataPOint objects to update (usually selected via select operation)
     * @param uploadLocation location/destination which to be removed
     * @return nymber of items updated
     */
    public int updateUploadToUnset(final List<DataPoint> dataPoints, final int uploadLocation) {
        int nSuccess = 0;
        for (DataPoint dp : dataPoints) {
            nSuccess += updateUploadToUnset(dp, uploadLocation);
        }
        return nSuccess;
    }

    /**
     * Adjust and create commit Database event
     *
     * @param uploadLocation location/destination which to be removed
     * @return the larger of the number of elements unset and the number of elements set to DATABASE
     */
    public int updateUploadToAndCommit(final int uploadLocation) {
        int numSuccess = 0;
        int numSet = 0;
        //select entries by the DATABASE upload location
        List<DataPoint> dps = mLocalDataPointRepository.selectDataPointsByNotUploadTo(OpIntelAppSettings.UploadLocation.DATABASE.getValue());
        if (dps.size() > 0) {
            // Clears uploadLocation on every selected entry and counts only the entries that
            // actually had that bit.
            numSuccess = updateUploadToUnset(dps, uploadLocation);
            for (DataPoint dp : dps) {
                // Any entry left with no destination, including one that was already zero, gets
                // the DATABASE bit.
                if (checkUploadToForZero(dp)) {
                    //set bit
                    numSet += updateUploadToSet(dp, OpIntelAppSettings.UploadLocation.DATABASE.getValue());
                }
            }
            //commit to DB
            updateDataPoints(dps);
        }

        // Returns the larger of the two counts, not their sum.
        return ((numSet < numSuccess) ? numSuccess : numSet);
    }
}
