/*
 * Write-side use case that hands one data point, or a list of them, to
 * LocalDataPointRepository.insert. The ids the repository returns are dropped, so callers that
 * need new ids must use the repository directly.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.List;

public class InsertDataPointsUseCase {

    private static final boolean DBG = false;
    private final LocalDataPointRepository mLocalDataPointRepository;

    public InsertDataPointsUseCase(LocalDataPointRepository localDataPointRepository) {
        mLocalDataPointRepository = localDataPointRepository;
    }

    public void insertDataPoints(final List<DataPoint> dataPoints){
        mLocalDataPointRepository.insert(dataPoints);
    }

    public void insertDataPoint(final DataPoint dataPoint){
        mLocalDataPointRepository.insert(dataPoint);
    }

}
