/*
 * Declares the select, count and delete operations on DataPoint rows, on top of the insert, update
 * and delete methods inherited from BaseDao. The abstract methods are left to the implementation
 * returned by DataPointDatabase.getDataPointDao. openDatabase is the only concrete method and
 * works by running one of those queries.
 */
package com.honeywell.tools.ssclient.opintel.data;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.List;

/**
 * DAO class to interact with the database
 */
abstract class DataPointDao implements BaseDao<DataPoint> {

    /**
     * Simple query to instantiate the database connection per thread
     */
    public void openDatabase() {
        // The row for id 1, if any, is discarded; only the side effect of running a query matters.
        selectByID(1);
    }

    abstract List<DataPoint> selectAll();

    abstract DataPoint selectByID(final long id);

    abstract List<DataPoint> selectByUploadTo(final int uploadTo);

    abstract List<DataPoint> selectByNotUploadTo(final int uploadTo);

    abstract List<DataPoint> selectByName(final String name);

    abstract int deleteLessThanID(final long id);

    abstract List<DataPoint> selectByNameAndNotUploadTo(final String name,
                                                        final int uploadTo);

    abstract List<DataPoint> selectByNameAndUploadTo(final String name,
                                                     final int uploadTo);

    abstract int getCountOfDataPointsByName(final String name);

    abstract int getCountOfDataPointsByUploadTo(final int uploadTo);

    abstract int deleteSynced();

    abstract DataPoint selectByDataPointNameAndUploadTo(final String name, final int uploadTo);

    abstract DataPoint selectByDataPointNameAndNotUploadTo(final String name,
                                                           final int uploadTo);
}
