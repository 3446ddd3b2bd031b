/*
 * Hooks Room's create and open events for the commands database. Each event builds a task,
 * CreateRunnable with the context and test flag or OpenRunnable with the context only, and hands
 * it to a new single-thread executor, so the work runs off the thread that opened the database.
 * Calling shutdown right after execute lets the queued task finish and then ends the thread.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class CommandsDatabaseCallback extends RoomDatabase.Callback {

    private boolean mTestMode;
    private Context mContext;

    CommandsDatabaseCallback(Context context, boolean test) {
        mContext = context;
        mTestMode = test;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        super.onCreate(db);
        Timber.d("DataPointDatabaseCallback");
        CreateRunnable create = new CreateRunnable(mContext, mTestMode);
        // A new executor per event means create and open tasks run on separate threads with no
        // ordering between them.
        ExecutorService createExecutor = Executors.newSingleThreadScheduledExecutor();
        createExecutor.execute(create);
        createExecutor.shutdown();
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        super.onOpen(db);
        Timber.d("DataPointDatabaseCallback");
        OpenRunnable open = new OpenRunnable(mContext);
        ExecutorService openExecutor = Executors.newSingleThreadScheduledExecutor();
        openExecutor.execute(open);
        openExecutor.shutdown();
    }

}
