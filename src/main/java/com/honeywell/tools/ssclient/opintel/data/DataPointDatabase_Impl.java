/*
 * Sets up a Room database holding the single DataPoints table. createOpenHelper hands the
 * configured helper factory a RoomOpenHelper whose delegate creates the table, its name index and
 * the identity row, checks an existing file against the expected schema, and forwards create, open
 * and destructive-migration events to the registered callbacks. The invalidation tracker watches
 * DataPoints so that observable queries learn of writes. clearAllTables empties the table and
 * compacts the file, and the two DAO getters lazily build one shared instance each under a lock on
 * this database.
 */
package com.honeywell.tools.ssclient.opintel.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DataPointDatabase_Impl extends DataPointDatabase {
  /**
   * Volatile so that the unlocked null check in getDataPointDao sees a fully built DAO published
   * by another thread; the same holds for _rxDataPointDao below.
   */
  private volatile DataPointDao _dataPointDao;

  private volatile RxDataPointDao _rxDataPointDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate reports schema version 1, and the two strings after it are the identity and
    // legacy hashes RoomOpenHelper compares with the row stored in room_master_table to decide
    // whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT makes SQLite hand out ids above any it has ever used, so ids of deleted
        // rows are not reused; every column is NOT NULL, so inserting a point with a null text
        // field fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataPoints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `quality` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `uploadTo` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DataPoints_name` ON `DataPoints` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row, and its hash must equal the first hash
        // passed to RoomOpenHelper below, or the next open rejects the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96ba44f1291339e0bc1b97249d5e1541')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only DataPoints is dropped here; each registered callback is then told of the
        // destructive migration with the emptied database.
        _db.execSQL("DROP TABLE IF EXISTS `DataPoints`");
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
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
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
        final HashMap<String, TableInfo.Column> _columnsDataPoints = new HashMap<String, TableInfo.Column>(6);
        // Each Column gives name, SQL type, not-null flag and primary-key position: id is 1, the
        // only key column, and the rest are 0, so a file whose value column were nullable would
        // compare unequal below.
        _columnsDataPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataPoints.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataPoints.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataPoints.put("quality", new TableInfo.Column("quality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataPoints.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataPoints.put("uploadTo", new TableInfo.Column("uploadTo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataPoints = new HashSet<TableInfo.Index>(1);
        _indicesDataPoints.add(new TableInfo.Index("index_DataPoints_name", false, Arrays.asList("name")));
        final TableInfo _infoDataPoints = new TableInfo("DataPoints", _columnsDataPoints, _foreignKeysDataPoints, _indicesDataPoints);
        // TableInfo.read reads the live table's columns, foreign keys and indices; any mismatch,
        // such as a missing index_DataPoints_name, returns a failed result whose message lists the
        // expected and found shapes, and the open then fails.
        final TableInfo _existingDataPoints = TableInfo.read(_db, "DataPoints");
        if (! _infoDataPoints.equals(_existingDataPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "DataPoints(com.honeywell.tools.ssclient.opintel.models.DataPoint).\n"
                  + " Expected:\n" + _infoDataPoints + "\n"
                  + " Found:\n" + _existingDataPoints);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "96ba44f1291339e0bc1b97249d5e1541", "e2f6394b2ce0234284a96d7d8106f48b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DataPoints");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DataPoints`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file
      // and VACUUM then shrinks it; VACUUM cannot run inside a transaction, so it is skipped while
      // an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DataPointDao.class, DataPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RxDataPointDao.class, RxDataPointDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DataPointDao getDataPointDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_dataPointDao != null) {
      return _dataPointDao;
    } else {
      synchronized(this) {
        if(_dataPointDao == null) {
          _dataPointDao = new DataPointDao_Impl(this);
        }
        return _dataPointDao;
      }
    }
  }

  @Override
  public RxDataPointDao getRxDataPointDao() {
    if (_rxDataPointDao != null) {
      return _rxDataPointDao;
    } else {
      synchronized(this) {
        if(_rxDataPointDao == null) {
          _rxDataPointDao = new RxDataPointDao_Impl(this);
        }
        return _rxDataPointDao;
      }
    }
  }
}
