/*
 * Implements the commands database on Room at schema version 1. createOpenHelper wraps a delegate
 * that creates the Commands table and passes create and open events to the registered callbacks,
 * such as CommandsDatabaseCallback. It also compares the schema on disk with the expected one.
 * createInvalidationTracker watches the Commands table so observers learn of changes.
 * clearAllTables empties it, and getCommandsDao builds one DAO for each database instance, on
 * first use.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommandsDatabase_Impl extends CommandsDatabase {
  private volatile CommandsDao _commandsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first string after the delegate matches the identity_hash written in createAllTables, so
    // a file created with this schema passes Room's identity check when opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so each Commands row must supply all eight values except id,
        // which SQLite assigns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Commands` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `command` TEXT NOT NULL, `commandModule` TEXT NOT NULL, `commandVersion` INTEGER NOT NULL, `commandStatus` INTEGER NOT NULL, `externalStatusAsInt` INTEGER NOT NULL, `externalStatusAsLong` INTEGER NOT NULL, `externalStatusAsString` TEXT NOT NULL, `epoch` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this key even if table creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b67db086ac9a9914f5f0667bf45ae752')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room discards the old schema, so callbacks get onDestructiveMigration after
        // the table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `Commands`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // This reaches CommandsDatabaseCallback.onCreate, which starts CreateRunnable only
            // when the file is first created.
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker is set up before callbacks run, so a callback that
        // queries sees an open, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns: id has primary-key position 1 and every other column has 0. All are
        // not-null with no default, matching the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsCommands = new HashMap<String, TableInfo.Column>(9);
        _columnsCommands.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCommands.put("command", new TableInfo.Column("command", "TEXT", true, 0, null, 1));
        _columnsCommands.put("commandModule", new TableInfo.Column("commandModule", "TEXT", true, 0, null, 1));
        _columnsCommands.put("commandVersion", new TableInfo.Column("commandVersion", "INTEGER", true, 0, null, 1));
        _columnsCommands.put("commandStatus", new TableInfo.Column("commandStatus", "INTEGER", true, 0, null, 1));
        _columnsCommands.put("externalStatusAsInt", new TableInfo.Column("externalStatusAsInt", "INTEGER", true, 0, null, 1));
        _columnsCommands.put("externalStatusAsLong", new TableInfo.Column("externalStatusAsLong", "INTEGER", true, 0, null, 1));
        _columnsCommands.put("externalStatusAsString", new TableInfo.Column("externalStatusAsString", "TEXT", true, 0, null, 1));
        _columnsCommands.put("epoch", new TableInfo.Column("epoch", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommands = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommands = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommands = new TableInfo("Commands", _columnsCommands, _foreignKeysCommands, _indicesCommands);
        final TableInfo _existingCommands = TableInfo.read(_db, "Commands");
        // On any difference in columns, keys or indices, the open fails with this message showing
        // the expected and found layouts.
        if (! _infoCommands.equals(_existingCommands)) {
          return new RoomOpenHelper.ValidationResult(false, "Commands(com.honeywell.tools.ssclient.dropbox.models.Commands).\n"
                  + " Expected:\n" + _infoCommands + "\n"
                  + " Found:\n" + _existingCommands);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b67db086ac9a9914f5f0667bf45ae752", "c0a0ae66c8124bc84b3fb6002eba9bc0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration makes the real SQLite helper. Its name is null for the
    // in-memory builder, so no file is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Commands is tracked; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Commands");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless the builder allowed main-thread queries, so
    // CommandsDatabase.clearDB must run on a worker thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Commands`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead-log pages into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when a caller's outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CommandsDao.class, CommandsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public CommandsDao getCommandsDao() {
    // The volatile field lets this first check skip the lock once the DAO exists. The second check
    // inside the lock stops two threads from each building one.
    if (_commandsDao != null) {
      return _commandsDao;
    } else {
      synchronized(this) {
        if(_commandsDao == null) {
          _commandsDao = new CommandsDao_Impl(this);
        }
        return _commandsDao;
      }
    }
  }
}
