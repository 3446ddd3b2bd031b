/*
 * Storage contract for data points, offering each operation in blocking form and in RxJava form.
 * Plain methods return results directly, Single variants deliver one result, and Flowable variants
 * deliver a stream. Queries filter by id, by category name, by an integer upload value (equal or
 * not equal), or by name and upload value together. Inserts return long ids; updates, deletes and
 * counts return ints.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface LocalDataPointRepository {

    long insert(final DataPoint dataPoint);

    List<Long> insert(final List<DataPoint> dataPoints);

    Single<Long> insertAsSingle(final DataPoint dataPoint);

    Flowable<List<Long>> insertAsFlowable(final List<DataPoint> dataPoints);

    int update(final DataPoint dataPoint);

    int update(final List<DataPoint> dataPoints);

    Single<Integer> updateAsSingle(final DataPoint dataPoint);

    Single<Integer> updateAsSingle(final List<DataPoint> dataPoints);

    int deleteDataPoint(final DataPoint dataPoint);

    int deleteDataPoints(final List<DataPoint> dataPoints);

    /**
     * Takes no filter; which rows count as synced is decided by the implementation.
     */
    int deleteSynced();

    Single<Integer> deleteDataPointAsSingle(final DataPoint dataPoint);

    Single<Integer> deleteDataPointsAsSingle(final List<DataPoint> dataPoints);

    Single<Integer> deleteSyncedAsSingle();

    Single<Integer> deleteLessThanIDAsSingle(final int id);

    /**
     * Takes an int id, while insert hands back long ids.
     */
    int deleteLessThanID(final int id);

    List<DataPoint> selectAll();

    Flowable<List<DataPoint>> selectAllAsFlowable();

    DataPoint selectDataPointByID(final int id);

    Single<DataPoint> selectDataPointByIDAsSingle(final int id);

    List<DataPoint> selectDataPointsByName(final String category);

    Flowable<List<DataPoint>> selectDataPointsByNameAsFlowable(final String category);

    List<DataPoint> selectDataPointsByUploadTo(final int uploadTo);

    List<DataPoint> selectDataPointsByNotUploadTo(final int uploadTo);

    Flowable<List<DataPoint>> selectDataPointsByNotUploadToAsFlowable(final int uploadTo);

    List<DataPoint> selectDataPointsByNameAndUploadTo(final String category, final int uploadTo);

    /**
     * Singular form returns one DataPoint where the plural form returns a list for the same name
     * and upload filter.
     */
    DataPoint selectDataPointByNameAndUploadTo(final String category, final int uploadTo);

    Flowable<DataPoint> selectDataPointByNameAndUploadToAsFlowable(final String category, final int uploadTo);

    Flowable<List<DataPoint>> selectDataPointsByUploadToAsFlowable(final int uploadTo);

    /**
     * The second parameter is named isSynced here but fills the upload-value role of the sibling
     * methods.
     */
    Flowable<List<DataPoint>> selectDataPointsByNameAndUploadToAsFlowable(final String category, final int isSynced);

    /**
     * Returns only a count, not the rows themselves.
     */
    int getCountOfDataPointsByName(final String category);

    Single<Integer> getCountOfDataPointsByNameAsSingle(final String category);

    List<DataPoint> selectDataPointsByNameAndNotUploadTo(final String category, final int uploadTo);

    DataPoint selectDataPointByNameAndNotUploadTo(final String category, final int uploadTo);

    Flowable<List<DataPoint>> selectDataPointsByNameAndNotUploadToAsFlowable(final String category, final int uploadTo);

    Flowable<DataPoint> selectDataPointByNameAndNotUploadToAsFlowable(final String category, final int uploadTo);

    /**
     * Counts by upload value alone, with no category filter.
     */
    int getCountOfDataPointsByUploadTo(final int uploadTo);

    Single<Integer> getCountOfDataPointsByUploadToAsSingle(final int uploadTo);
}
