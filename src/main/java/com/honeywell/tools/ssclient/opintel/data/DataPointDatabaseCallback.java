/*
 * Hooks Room's create and open events for the datapoint database and moves the follow-up work off
 * the calling thread. onCreate runs CreateRunnable, which calls DatabaseInitializer.populateSync
 * with the test-mode flag; DataPointDatabase passes true when it builds an in-memory database.
 * onOpen runs OpenRunnable with the stored context.
 */
package com.honeywell.tools.ssclient.opintel.data;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import timber.log.Timber;

/**
 * Database callback class to initialise the database when it is created or opened
 */
public class DataPointDatabaseCallback extends RoomDatabase.Callback {

    private Context mContext;
    private boolean mTestMode;

    DataPointDatabaseCallback(Context context, boolean testMode) {
        mContext = context;
        mTestMode = testMode;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        super.onCreate(db);
        Timber.d("DataPointDatabaseCallback");
        CreateRunnable runnable = new CreateRunnable(mContext, mTestMode);
        // Each event gets a new single-thread executor. Calling shutdown right after execute lets
        // the one task finish, while the callback returns without waiting.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        super.onOpen(db);
        Timber.d("DataPointDatabaseCallback");
        OpenRunnable runnable = new OpenRunnable(mContext);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }
}
