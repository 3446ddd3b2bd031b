package com.honeywell.tools.ssclient.opintel.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed DataPointDao over the DataPoints table. Every write runs in its own transaction;
 * lists come back in ascending id order.
 */
public final class DataPointDao_Impl extends DataPointDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DataPoint> __insertionAdapterOfDataPoint;

  private final EntityDeletionOrUpdateAdapter<DataPoint> __deletionAdapterOfDataPoint;

  private final EntityDeletionOrUpdateAdapter<DataPoint> __updateAdapterOfDataPoint;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLessThanID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSynced;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataPoints;

  public DataPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataPoint = new EntityInsertionAdapter<DataPoint>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns a fresh one; an id already stored aborts.
        return "INSERT OR ABORT INTO `DataPoints` (`id`,`name`,`value`,`quality`,`timestamp`,`uploadTo`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataPoint value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfDataPoint = new EntityDeletionOrUpdateAdapter<DataPoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DataPoints` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataPoint value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDataPoint = new EntityDeletionOrUpdateAdapter<DataPoint>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DataPoints` SET `id` = ?,`name` = ?,`value` = ?,`quality` = ?,`timestamp` = ?,`uploadTo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataPoint value) {
        __bind(stmt, value);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteLessThanID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DataPoints WHERE id < ?";
      }
    };
    // A point is synced once no upload location is left in its uploadTo.
    this.__preparedStmtOfDeleteSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DataPoints WHERE uploadTo = 0";
      }
    };
    this.__preparedStmtOfDeleteDataPoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DataPoints";
      }
    };
  }

  /**
   * Binds the six columns in table order; a null text binds SQL NULL, which the NOT NULL columns
   * refuse with a constraint error.
   */
  private static void __bind(SupportSQLiteStatement stmt, DataPoint value) {
    stmt.bindLong(1, value.getId());
    final String[] _texts = {value.getName(), value.getValue(), value.getQuality(), value.getTimeStamp()};
    for (int _i = 0; _i < _texts.length; _i++) {
      if (_texts[_i] == null) {
        stmt.bindNull(2 + _i);
      } else {
        stmt.bindString(2 + _i, _texts[_i]);
      }
    }
    stmt.bindLong(6, value.getUploadTo());
  }

  @Override
  public long insert(final DataPoint obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDataPoint.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<DataPoint> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDataPoint.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DataPoint obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfDataPoint.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<DataPoint> obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfDataPoint.handleMultiple(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final DataPoint obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfDataPoint.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<DataPoint> obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfDataPoint.handleMultiple(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDataPoints() {
    __execute(__preparedStmtOfDeleteDataPoints, null);
  }

  @Override
  int deleteLessThanID(final long id) {
    return __execute(__preparedStmtOfDeleteLessThanID, id);
  }

  @Override
  int deleteSynced() {
    return __execute(__preparedStmtOfDeleteSynced, null);
  }

  private int __execute(final SharedSQLiteStatement _shared, final Long _arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    if (_arg != null) {
      _stmt.bindLong(1, _arg);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  List<DataPoint> selectAll() {
    return __list(RoomSQLiteQuery.acquire("SELECT * FROM DataPoints ORDER BY id", 0));
  }

  @Override
  DataPoint selectByID(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DataPoints WHERE id = ?", 1);
    _statement.bindLong(1, id);
    return __first(_statement);
  }

  @Override
  List<DataPoint> selectByUploadTo(final int uploadTo) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DataPoints WHERE uploadTo = ? ORDER BY id", 1);
    _statement.bindLong(1, uploadTo);
    return __list(_statement);
  }

  @Override
  List<DataPoint> selectByNotUploadTo(final int uploadTo) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DataPoints WHERE uploadTo != ? ORDER BY id", 1);
    _statement.bindLong(1, uploadTo);
    return __list(_statement);
  }

  @Override
  List<DataPoint> selectByName(final String name) {
    return __list(__byName("SELECT * FROM DataPoints WHERE name = ? ORDER BY id", name, null));
  }

  /**
   * Names ending in the one given: its callers pass LIKE patterns ("external_event%") and names
   * that the battery collectors store behind the battery serial ("ABC.Battery.Level").
   */
  @Override
  List<DataPoint> selectByNameAndNotUploadTo(final String name, final int uploadTo) {
    return __list(__byName("SELECT * FROM DataPoints WHERE name LIKE '%' || ? AND uploadTo != ? ORDER BY id", name, uploadTo));
  }

  @Override
  List<DataPoint> selectByNameAndUploadTo(final String name, final int uploadTo) {
    return __list(__byName("SELECT * FROM DataPoints WHERE name = ? AND uploadTo = ? ORDER BY id", name, uploadTo));
  }

  @Override
  DataPoint selectByDataPointNameAndUploadTo(final String name, final int uploadTo) {
    return __first(__byName("SELECT * FROM DataPoints WHERE name = ? AND uploadTo = ? LIMIT 1", name, uploadTo));
  }

  @Override
  DataPoint selectByDataPointNameAndNotUploadTo(final String name, final int uploadTo) {
    return __first(__byName("SELECT * FROM DataPoints WHERE name = ? AND uploadTo != ? LIMIT 1", name, uploadTo));
  }

  @Override
  int getCountOfDataPointsByName(final String name) {
    return __count(__byName("SELECT COUNT(*) FROM DataPoints WHERE name = ?", name, null));
  }

  @Override
  int getCountOfDataPointsByUploadTo(final int uploadTo) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM DataPoints WHERE uploadTo = ?", 1);
    _statement.bindLong(1, uploadTo);
    return __count(_statement);
  }

  /**
   * Binds the name first and, when given, the upload location second.
   */
  private static RoomSQLiteQuery __byName(final String _sql, final String name, final Integer uploadTo) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, uploadTo == null ? 1 : 2);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    if (uploadTo != null) {
      _statement.bindLong(2, uploadTo);
    }
    return _statement;
  }

  private int __count(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row, or null when none matches.
   */
  private DataPoint __first(final RoomSQLiteQuery _statement) {
    final List<DataPoint> _result = __list(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<DataPoint> __list(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUploadTo = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTo");
      final List<DataPoint> _result = new ArrayList<DataPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataPoint _item = new DataPoint(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
                _cursor.getInt(_cursorIndexOfUploadTo), _cursor.getString(_cursorIndexOfValue), 0, 0);
        _item.setQuality(_cursor.getString(_cursorIndexOfQuality));
        _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
