/*
 * Fills the data-point database. In test mode it empties every table and inserts 250 random points
 * flagged for upload (uploadTo 1) and 250 local ones (uploadTo 0); otherwise the live path adds
 * nothing and returns 0. populateAsync runs this work through an RxAsyncTask, populateSync runs it
 * on the calling thread, and both only log the resulting row count.
 */
package com.honeywell.tools.ssclient.opintel.data;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.data.factory.DataPointFactory;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.rx.RxAsyncTask;

import java.util.List;

import timber.log.Timber;

class DatabaseInitializer
{
    private Context mContext;
    private RxAsyncTask<Boolean, Integer> populateDB = new RxAsyncTask<Boolean, Integer>()
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground(Boolean test_mode)
        {
            int return_val = 0;

            if (test_mode)
            {
                return_val = populateWithTestData();
                Timber.d("doInBackground added %d test records", return_val);
            }
            else
            {
                return_val = populateWithLiveData();
                Timber.d("doInBackground added %d live records", return_val);
            }

            return return_val;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
        }
    };

    DatabaseInitializer(Context context)
    {
        mContext = context;
    }

    void populateAsync(boolean testMode)
    {
        populateDB.addDisposable(populateDB.execute(testMode));
        populateDB.dispose();
    }

    void populateSync(boolean test_mode)
    {
        if (test_mode)
        {
            Timber.d("populateSync added %d test records", populateWithTestData());
        }
        else
        {
            Timber.d("populateSync added %d live records", populateWithLiveData());
        }
    }

    private int populateWithTestData()
    {
        int return_val = 0;

        // clearAllTables in DataPointDatabase_Impl refuses the main thread, so populateSync in
        // test mode has to be called from a background thread.
        DataPointDatabase database = DataPointDatabase.get(mContext, true);

        // clear all data from the DB tables
        database.clearAllTables();

        // insert yields one row id per stored point, so the two list sizes sum to 500 when both
        // batches go in.
        BaseDao rxDataPointDao = database.getRxDataPointDao();
        List<DataPoint> data = null;

        // test data flagged for upload
        data = DataPointFactory.makeRandomDataPointList(250, "DataPoint", 1);
        List<Long> insert = rxDataPointDao.insert(data);
        return_val += insert.size();

        // local only test data, not flagged for upload
        data = DataPointFactory.makeRandomDataPointList(250, "DataPoint", 0);
        insert = rxDataPointDao.insert(data);
        return_val += insert.size();

        return return_val;
    }

    private int populateWithLiveData()
    {
        return 0;
    }
}
