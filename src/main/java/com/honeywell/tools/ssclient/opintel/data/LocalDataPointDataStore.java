/*
 * Adapts RxDataPointDao to the LocalDataPointRepository interface: each method forwards to one DAO
 * call and turns certain exceptions into logged fallback values instead of throwing. Queries catch
 * IllegalStateException and return an empty list, null, a Flowable of one empty list, or an empty
 * Flowable. Writes catch SQLiteDiskIOException and SQLiteConstraintException and return -1, an
 * empty list or 0, wrapped in a Single or Flowable for the reactive forms. The lookups by ID and
 * the counts have no catch, so their exceptions reach the caller. For the reactive forms the try
 * covers only the call that builds the Single or Flowable.
 */
package com.honeywell.tools.ssclient.opintel.data;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDiskIOException;

import com.honeywell.tools.ssclient.opintel.domain.LocalDataPointRepository;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocalDataPointDataStore implements LocalDataPointRepository
{
    /**
     * Supplied by the caller and used for every call; this class holds no other state.
     */
    private final RxDataPointDao mRxDataPointDao;

    public LocalDataPointDataStore(RxDataPointDao rxDataPointDao)
    {
        mRxDataPointDao = rxDataPointDao;
    }

    @Override
    public DataPoint selectDataPointByID(final int ID)
    {
        // Not wrapped, so an IllegalStateException here propagates, unlike the list queries below.
        return mRxDataPointDao.selectByID(ID);
    }

    @Override
    public Single<DataPoint> selectDataPointByIDAsSingle(final int ID)
    {
        // Passed through with no try, so both a throw from this call and an error emitted later
        // reach the caller.
        return mRxDataPointDao.selectByIDAsSingle(ID);
    }

    @Override
    public List<DataPoint> selectDataPointsByName(final String name)
    {
        List<DataPoint> dataPoints;

        try
        {
            // On IllegalStateException the failure is logged and an empty list returned, so
            // callers cannot tell a failed query from one that found no rows with this name.
            dataPoints = mRxDataPointDao.selectByName(name);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectDataPointsByNameAsFlowable(final String name)
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            // The try guards only the call that creates the Flowable; failures during later
            // emissions are not caught here.
            flowable = mRxDataPointDao.selectByNameAsFlowable(name);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            // The fallback emits one empty list and then completes, so a subscriber receives no
            // later updates from this stream.
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public List<DataPoint> selectDataPointsByUploadTo(final int uploadTo)
    {
        List<DataPoint> dataPoints;

        try
        {
            // Same empty-list fallback as selectDataPointsByName, with uploadTo passed straight
            // through to the DAO.
            dataPoints = mRxDataPointDao.selectByUploadTo(uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectDataPointsByUploadToAsFlowable(final int uploadTo)
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            // Fallback and limits match selectDataPointsByNameAsFlowable: one empty list, then
            // completion.
            flowable = mRxDataPointDao.selectByUploadToAsFlowable(uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public List<DataPoint> selectDataPointsByNotUploadTo(final int uploadTo)
    {
        List<DataPoint> dataPoints;

        try
        {
            dataPoints = mRxDataPointDao.selectByNotUploadTo(uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectDataPointsByNotUploadToAsFlowable(final int uploadTo)
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            // Same single-empty-list fallback as the other list Flowables in this class.
            flowable = mRxDataPointDao.selectByNotUploadToAsFlowable(uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public List<DataPoint> selectDataPointsByNameAndUploadTo(final String name, final int uploadTo)
    {
        List<DataPoint> dataPoints;

        try
        {
            // Both filters go to the DAO together; on failure the result is an empty list, just as
            // for the single-filter queries.
            dataPoints = mRxDataPointDao.selectByNameAndUploadTo(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectDataPointsByNameAndUploadToAsFlowable(final String name, final int uploadTo)
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            flowable = mRxDataPointDao.selectByNameAndUploadToAsFlowable(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public DataPoint selectDataPointByNameAndUploadTo(String name, int uploadTo)
    {
        DataPoint dataPoint;

        try
        {
            // On failure null is returned, so callers must null-check the result before using it.
            dataPoint = mRxDataPointDao.selectByDataPointNameAndUploadTo(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoint = null;
        }

        return dataPoint;
    }

    @Override
    public Flowable<DataPoint> selectDataPointByNameAndUploadToAsFlowable(final String name, final int uploadTo)
    {
        Flowable<DataPoint> flowable;

        try
        {
            // Unlike the list forms, the fallback here completes without any item, so a
            // subscriber's onNext never runs.
            flowable = mRxDataPointDao.selectByDataPointNameAndUploadToAsFlowable(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            // Flowable cannot carry a null item, so emit nothing
            flowable = Flowable.empty();
        }

        return flowable;
    }

    @Override
    public List<DataPoint> selectDataPointsByNameAndNotUploadTo(final String name, final int uploadTo)
    {
        List<DataPoint> dataPoints;

        try
        {
            dataPoints = mRxDataPointDao.selectByNameAndNotUploadTo(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectDataPointsByNameAndNotUploadToAsFlowable(final String name, final int uploadTo)
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            flowable = mRxDataPointDao.selectByNameAndNotUploadToAsFlowable(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public DataPoint selectDataPointByNameAndNotUploadTo(String name, int uploadTo)
    {
        DataPoint dataPoint;

        try
        {
            // Same null-on-failure rule as selectDataPointByNameAndUploadTo.
            dataPoint = mRxDataPointDao.selectByDataPointNameAndNotUploadTo(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoint = null;
        }

        return dataPoint;
    }

    @Override
    public Flowable<DataPoint> selectDataPointByNameAndNotUploadToAsFlowable(final String name, final int uploadTo)
    {
        Flowable<DataPoint> flowable;

        try
        {
            // Same empty-Flowable fallback as the UploadTo variant above.
            flowable = mRxDataPointDao.selectByDataPointNameAndNotUploadToAsFlowable(name, uploadTo);
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            // Flowable cannot carry a null item, so emit nothing
            flowable = Flowable.empty();
        }

        return flowable;
    }

    @Override
    public List<DataPoint> selectAll()
    {
        List<DataPoint> dataPoints;

        try
        {
            // An empty list is returned on failure, so a caller counting rows from selectAll reads
            // 0 even when the table holds data.
            dataPoints = mRxDataPointDao.selectAll();
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            dataPoints = new ArrayList<>();
        }

        return dataPoints;
    }

    @Override
    public Flowable<List<DataPoint>> selectAllAsFlowable()
    {
        Flowable<List<DataPoint>> flowable;

        try
        {
            flowable = mRxDataPointDao.selectAllAsFlowable();
        }
        catch (IllegalStateException e)
        {
            Timber.e(e);
            List<DataPoint> dataPoints = new ArrayList<>();
            flowable = Flowable.just(dataPoints);
        }

        return flowable;
    }

    @Override
    public int getCountOfDataPointsByName(final String name)
    {
        // The four count methods have no catch, so any exception reaches the caller instead of
        // becoming 0.
        return mRxDataPointDao.getCountOfDataPointsByName(name);
    }

    @Override
    public Single<Integer> getCountOfDataPointsByNameAsSingle(final String name)
    {
        // Passed through like the other counts; an error arrives at the subscriber, not as 0.
        return mRxDataPointDao.getCountOfDataPointsByNameAsSingle(name);
    }

    @Override
    public int getCountOfDataPointsByUploadTo(final int uploadTo)
    {
        return mRxDataPointDao.getCountOfDataPointsByUploadTo(uploadTo);
    }

    @Override
    public Single<Integer> getCountOfDataPointsByUploadToAsSingle(final int uploadTo)
    {
        return mRxDataPointDao.getCountOfDataPointsByUploadToAsSingle(uploadTo);
    }

    @Override
    public long insert(final DataPoint dataPoint)
    {
        // -1 is returned when the insert fails; AUTOINCREMENT ids start at 1, so the sentinel
        // cannot be mistaken for a stored row.
        long rowID = -1;

        // on a disk I/O or constraint error we stop here
        try
        {
            // Only disk I/O and constraint errors are caught; a NOT NULL violation, for example,
            // lands in the second catch, while any other exception propagates.
            rowID = mRxDataPointDao.insert(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowID;
    }

    @Override
    public Single<Long> insertAsSingle(final DataPoint dataPoint)
    {
        // Starts as null, but every path through the try and both catches assigns it before the
        // return.
        Single<Long> rowID = null;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowID = mRxDataPointDao.insertAsSingle(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            // The Single fallback carries the same -1 sentinel as insert, so synchronous and
            // reactive callers test for one value.
            rowID = Single.just(-1L);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowID = Single.just(-1L);
        }

        return rowID;
    }

    /**
     * Either failure is logged and yields an empty list, so callers see only a size of 0.
     */
    @Override
    public List<Long> insert(final List<DataPoint> data_points)
    {
        List<Long> rowIDs;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowIDs = mRxDataPointDao.insert(data_points);
        }
        catch (SQLiteDiskIOException e)
        {
            Timber.e(e);
            // A fresh empty list rather than null lets callers take size() without a null check.
            rowIDs = new ArrayList<>();
        }
        catch (SQLiteConstraintException e)
        {
            Timber.e(e);
            rowIDs = new ArrayList<>();
        }

        return rowIDs;
    }

    @Override
    public Flowable<List<Long>> insertAsFlowable(final List<DataPoint> data_points)
    {
        Flowable<List<Long>> flowable;

        try
        {
            // Only a throw from creating the Flowable is caught; an insert that fails after
            // subscription arrives as an error, not as the empty fallback.
            flowable = mRxDataPointDao.insertAsFlowable(data_points);
        }
        catch (SQLiteDiskIOException e)
        {
            Timber.e(e);
            // The fallback Flowable emits a single empty id list and completes, mirroring
            // insert(List).
            flowable = Flowable.just(new ArrayList<Long>());
        }
        catch (SQLiteConstraintException e)
        {
            Timber.e(e);
            flowable = Flowable.just(new ArrayList<Long>());
        }

        return flowable;
    }

    @Override
    public int update(final DataPoint dataPoint)
    {
        // 0 is both the failure value and the result of an update that matched no row, so callers
        // cannot separate the two.
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowsAffected = mRxDataPointDao.update(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> updateAsSingle(final DataPoint dataPoint)
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            // The catches replace the Single with one holding 0, so callers subscribe the same way
            // whether or not the DAO call threw.
            rowsAffected = mRxDataPointDao.updateAsSingle(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }

    @Override
    public int update(final List<DataPoint> dataPoints)
    {
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            // For a list the DAO's count covers all points together; on failure the whole call
            // reports 0.
            rowsAffected = mRxDataPointDao.update(dataPoints);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> updateAsSingle(final List<DataPoint> dataPoints)
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowsAffected = mRxDataPointDao.updateAsSingle(dataPoints);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }

    @Override
    public int deleteDataPoint(final DataPoint dataPoint)
    {
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            // Same convention as update: the DAO's count of removed rows, or 0 when either caught
            // exception occurs.
            rowsAffected = mRxDataPointDao.delete(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> deleteDataPointAsSingle(final DataPoint dataPoint)
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowsAffected = mRxDataPointDao.deleteAsSingle(dataPoint);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }

    @Override
    public int deleteDataPoints(final List<DataPoint> dataPoints)
    {
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            // A list delete returns the DAO's total for the whole list, or 0 if either caught
            // exception is thrown.
            rowsAffected = mRxDataPointDao.delete(dataPoints);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> deleteDataPointsAsSingle(final List<DataPoint> dataPoints)
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            rowsAffected = mRxDataPointDao.deleteAsSingle(dataPoints);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }

    @Override
    public int deleteSynced()
    {
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            // Which rows deleteSynced removes is decided by the DAO; this method only relays the
            // count, 0 on failure.
            rowsAffected = mRxDataPointDao.deleteSynced();
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> deleteSyncedAsSingle()
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            // As with deleteSynced, the choice of rows rests with the DAO; the fallback is
            // Single.just(0).
            rowsAffected = mRxDataPointDao.deleteSyncedAsSingle();
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }

    @Override
    public int deleteLessThanID(final int ID)
    {
        int rowsAffected = 0;

        // on a disk I/O or constraint error we stop here
        try
        {
            // The ID goes straight to the DAO with no range check, so zero or negative values are
            // passed on as given.
            rowsAffected = mRxDataPointDao.deleteLessThanID(ID);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
        }

        return rowsAffected;
    }

    @Override
    public Single<Integer> deleteLessThanIDAsSingle(final int ID)
    {
        Single<Integer> rowsAffected;

        // on a disk I/O or constraint error we stop here
        try
        {
            // As with every reactive write here, only a throw from building the Single is caught;
            // a failure while it runs reaches the subscriber's onError.
            rowsAffected = mRxDataPointDao.deleteLessThanIDAsSingle(ID);
        }
        catch(SQLiteDiskIOException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }
        catch(SQLiteConstraintException e)
        {
            Timber.e(e);
            rowsAffected = Single.just(0);
        }

        return rowsAffected;
    }
}
