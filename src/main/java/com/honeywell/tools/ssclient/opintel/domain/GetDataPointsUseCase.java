/*
 * Read-side use case that forwards data-point queries to LocalDataPointRepository. It filters by
 * category name and by an integer upload value, and adds no logic of its own.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import io.reactivex.Flowable;

import java.util.List;

public class GetDataPointsUseCase {
    private final LocalDataPointRepository mLocalDataPointRepository;

    public GetDataPointsUseCase(LocalDataPointRepository localDataPointRepository) {
        mLocalDataPointRepository = localDataPointRepository;
    }

    public List<DataPoint> getDataPoints(String category){
        return mLocalDataPointRepository.selectDataPointsByName(category);
    }

    /**
     * Results are computed at call time and returned as a plain list, so the call blocks until the
     * repository answers.
     */
    public List<DataPoint> getDataPointsByNameAndUploadTo(String category, int uploadTo){
        return mLocalDataPointRepository.selectDataPointsByNameAndUploadTo(category, uploadTo);
    }

    public List<DataPoint> getDataPointsByNameAndNotUploadTo(String category, int uploadTo){
        return mLocalDataPointRepository.selectDataPointsByNameAndNotUploadTo(category, uploadTo);
    }

    /**
     * Uses a fixed upload value of 0 and no category. Unlike the other methods, it returns a
     * Flowable stream instead of a list.
     */
    public Flowable<List<DataPoint>> getDataPoints(){
        return mLocalDataPointRepository.selectDataPointsByUploadToAsFlowable(0);
    }
}
