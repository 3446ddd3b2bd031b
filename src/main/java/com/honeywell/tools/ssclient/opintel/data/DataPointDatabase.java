package com.honeywell.tools.ssclient.opintel.data;

import android.content.Context;
import android.os.Environment;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Database class for initiating and querying the data from the database.
 * <p>
 * Main entry point for accessing core datapoint database
 * <p>
 * {@hide}
 */
public abstract class DataPointDatabase extends RoomDatabase {

    private static final String DB_NAME = "datapoints.db";

    /**
     * Volatile so a published instance is visible to all threads. It is created only inside the
     * synchronized get.
     */
    private static volatile DataPointDatabase INSTANCE;

    /**
     * Get the database object
     *
     * @param context the context of the caller
     * @return the instance of the database object
     */
    public static synchronized DataPointDatabase get(Context context, boolean inMemory) {
        // inMemory only matters on the first call. Later calls return the existing instance
        // whatever flag they pass.
        if (INSTANCE == null) {
            INSTANCE = create(context, inMemory);
        }
        return INSTANCE;
    }

    /**
     * Create the database file on the first usage of the SDK
     *
     * @param context current context
     * @return instance of the database
     */
    private static DataPointDatabase create(Context context, boolean inMemory) {
        Timber.d("inMemory %b", inMemory);

        Builder<DataPointDatabase> builder;
        // The in-memory database gets a test-mode callback, and the file-backed one gets a
        // non-test callback.
        if (inMemory) {
            builder = Room.inMemoryDatabaseBuilder(context.getApplicationContext(),
                    DataPointDatabase.class).addCallback(
                    new DataPointDatabaseCallback(context, true));
        } else {
            // for generic use case - create a file in the user app
            builder = Room.databaseBuilder(context.getApplicationContext(),
                    DataPointDatabase.class, DB_NAME).addCallback(
                    new DataPointDatabaseCallback(context, false));
        }
        return builder.build();
    }

    /**
     * Clear the data from the database
     */
    public static void clearDB() {
        // This is a no-op if get was never called.
        if (INSTANCE != null) {
            INSTANCE.clearAllTables();
        }
    }

    /**
     * Export the database to a <code>.zip</code> file on the phone's external storage
     *
     * @param context current context of the phone
     */
    public static void exportDB(Context context) {
        FileInputStream input = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;

        File dbDir = Environment.getExternalStorageDirectory();
        final String DBDIR = context.getDatabasePath(DB_NAME).getParent();

        // These are the main SQLite file plus its rollback journal, shared-memory and write-ahead
        // log files. Copying the log keeps rows that are not yet checkpointed.
        final String[] DB_FILES = new String[]{
                DB_NAME,
                DB_NAME + "-journal",
                DB_NAME + "-shm",
                DB_NAME + "-wal"
        };

        String zipFile = dbDir.getAbsolutePath() + File.separator + "datapointsdb.zip";

        try {
            File file = new File(zipFile);
            // Any earlier export at the same path is replaced.
            if (file.exists()) {
                file.delete();
            }

            byte[] buffer = new byte[1024];
            fileOutputStream = new FileOutputStream(file);
            zipOutputStream = new ZipOutputStream(fileOutputStream);

            for (String f : DB_FILES) {
                File dbFile = new File(DBDIR + File.separator + f);
                // Side files that do not exist are skipped, so only present files are zipped.
                if (!dbFile.exists())
                    continue;
                input = new FileInputStream(dbFile);

                zipOutputStream.putNextEntry(new ZipEntry(dbFile.getName()));

                int len;
                while ((len = input.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, len);
                }
                zipOutputStream.closeEntry();
                // Each input is closed after its entry, and the finally block covers the last one
                // on error.
                input.close();
            }

            // Closing the zip writes its central directory. Without it the archive cannot be read.
            zipOutputStream.close();

        } catch (IOException e) {
            // Errors are only logged. The caller gets no exception and may be left with a partial
            // or missing zip.
            Timber.e(e);
        } finally {
            try
            {
                if ( fileOutputStream != null ) fileOutputStream.close();
                if ( zipOutputStream != null ) zipOutputStream.close();
                if ( input != null ) input.close();
            }
            catch ( IOException e)
            {
                Timber.e(e, "Error closing streams");
            }
        }
    }

    /**
     * Get the DAO for database interaction via the Data layer
     *
     * @return DAO for the data
     */
    public abstract DataPointDao getDataPointDao();

    /**
     * Returns the DataPointDao using RxJava to utilise asynchronous queries
     *
     * @return RX DataPoint DAO
     */
    public abstract RxDataPointDao getRxDataPointDao();
}
