package com.honeywell.tools.ssclient.dropbox.data;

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
 * This is the database definition
 */
public abstract class CommandsDatabase extends RoomDatabase {

    /**
     * volatile so that clearDB, which reads INSTANCE without taking the lock, sees an instance
     * that get has published.
     */
    private volatile static CommandsDatabase INSTANCE = null;

    private static final String DB_NAME = "dropbox.db";

    /**
     * Get an instance of the database. If one already exists it returns it.
     *
     * @param context  is the application context
     * @param testMode if true uses the in memory database for testing
     * @return the reference to this database
     */
    public synchronized static CommandsDatabase get(Context context, boolean testMode) {
        // Only the first call's context and testMode take effect. Later calls return the same
        // instance whatever flag they pass.
        if (INSTANCE == null) {
            INSTANCE = create(context, testMode);
        }
        return INSTANCE;
    }

    /**
     * Room is given the application context, while the callback keeps the context exactly as it
     * was passed in.
     */
    private static CommandsDatabase create(Context context, boolean inMemory) {
        Timber.d("inMemory %b", inMemory);
        RoomDatabase.Builder<CommandsDatabase> builder;

        if (inMemory) {
            builder = Room.inMemoryDatabaseBuilder(context.getApplicationContext(), CommandsDatabase.class)
                    .addCallback(new CommandsDatabaseCallback(context, true));
        } else {
            builder = Room.databaseBuilder(context.getApplicationContext(), CommandsDatabase.class, DB_NAME)
                    .addCallback(new CommandsDatabaseCallback(context, false));
        }
        return builder.build();
    }

    /**
     * getCommandsDao is an abstract method that is overridden to tell room what the interface is.
     *
     * @return the CommandsDao interface for communicating with the database
     */
    public abstract CommandsDao getCommandsDao();

    /**
     * clearDB deletes all rows in DB tables
     * This deletes all rows in all tables of the internal database
     */
    public static void clearDB() {
        // Does nothing until get has created the instance. clearAllTables asserts it is not on the
        // main thread, so call this from a background thread.
        if (null != INSTANCE) {
            INSTANCE.clearAllTables();
        }
    }

    /**
     * exportDB exports the internal database to the external file system
     * @param context the context used to locate the internal database
     */
    public static void exportDB(Context context) {
        File sd = Environment.getExternalStorageDirectory();
        File data = context.getDatabasePath(DB_NAME);


        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        /*
         * The database file together with its journal and write-ahead log side files
         */
        String db_ = data.getParent();
        // Which side files exist depends on the journal mode. Any that are missing are skipped
        // below.
        String[] files = {DB_NAME, DB_NAME + "-journal", DB_NAME + "-shm", DB_NAME + "-wal"};
        String backupDBPath = sd.getAbsolutePath() + File.separator + "dropboxdb.zip";

        try {
            File out = new File(backupDBPath);
            // Any earlier export at this path is replaced, not added to.
            if (out.exists()) {
                out.delete();
            }

            byte[] buffer = new byte[1024];
            fos = new FileOutputStream(out);
            zos = new ZipOutputStream(fos);

            // The bound 4 has to stay equal to the number of names in files.
            for (int i = 0; i < 4; i++) {
                File fileToZip = new File(db_ + File.separator + files[i]);
                if (fileToZip.exists()) {
                    fis = new FileInputStream(fileToZip);
                    zos.putNextEntry(new ZipEntry(fileToZip.getName()));

                    int length;

                    // read returns -1 at end of file. With a non-empty buffer it never returns 0,
                    // so the loop ends only at end of file.
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                    fis.close();
                }
            }

            zos.close();
            fos.close();

        } catch (IOException e) {
            // Failures are only logged and the method returns normally, so callers get no error
            // signal.
            Timber.e(e);
        } finally {
            try {
                if (null != fos) fos.close();
                if (null != zos) zos.close();
                if (null!= fis) fis.close();
            } catch (IOException e) {
                Timber.e(e, "Error closing input streams");
            }
        }
    }

}
