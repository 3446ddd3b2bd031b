/*
 * Implements the Commands data access methods on a Room database by binding SQL statements
 * directly and mapping cursor rows back into Commands objects. The constructor builds one
 * insertion adapter, two delete/update adapters and two shared delete statements, all tied to the
 * same database. Each write method runs its statement inside a begin, mark-successful, end
 * transaction, so an exception thrown before the mark rolls the change back. Each read method
 * takes a pooled query, binds its argument, runs it through DBUtil, and copies every column by
 * name into a Commands. Every cursor and pooled statement is closed or released in a finally
 * block.
 */
package com.honeywell.tools.ssclient.dropbox.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.honeywell.tools.ssclient.dropbox.models.Commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete CommandsDao bound to one RoomDatabase. The adapters and shared statements are created
 * once in the constructor and reused by every call on this instance.
 */
public final class CommandsDao_Impl extends CommandsDao {
  /**
   * Database that runs every statement and transaction in this class.
   */
  private final RoomDatabase __db;

  /**
   * Writes all nine columns with INSERT OR REPLACE, so inserting a row whose id already exists
   * replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Commands> __insertionAdapterOfCommands;

  /**
   * Deletes by primary key only; no other field of the passed object affects which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Commands> __deletionAdapterOfCommands;

  /**
   * Rewrites all nine columns of the row whose id matches, including id itself, which is set to
   * the value it already has.
   */
  private final EntityDeletionOrUpdateAdapter<Commands> __updateAdapterOfCommands;

  /**
   * Compiled once and shared; every acquire must be paired with a release so later calls can reuse
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLessThanId;

  public CommandsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommands = new EntityInsertionAdapter<Commands>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so the database assigns the key. Any nonzero id
        // is written as given and, because of OR REPLACE, overwrites an existing row with that id.
        return "INSERT OR REPLACE INTO `Commands` (`id`,`command`,`commandModule`,`commandVersion`,`commandStatus`,`externalStatusAsInt`,`externalStatusAsLong`,`externalStatusAsString`,`epoch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Commands value) {
        // Parameter positions 1 to 9 follow the column order in the query above. The id is bound
        // without a null check; a value of 0 becomes NULL only through nullif.
        stmt.bindLong(1, value.getId());
        // The column is named command but is filled from getCommandAsJson. The select methods read
        // it back by the name "command", so renaming either side means changing both.
        if (value.getCommandAsJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommandAsJson());
        }
        if (value.getCommandModule() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandModule());
        }
        // Boxed fields map a Java null to SQL NULL; any other value is widened to long by
        // bindLong.
        if (value.getCommandVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCommandVersion());
        }
        if (value.getCommandStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCommandStatus());
        }
        if (value.getExternalStatusAsInt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExternalStatusAsInt());
        }
        if (value.getExternalStatusAsLong() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getExternalStatusAsLong());
        }
        if (value.getExternalStatusAsString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExternalStatusAsString());
        }
        // The last insert parameter. The update adapter repeats this same sequence and then adds
        // the key at position 10.
        if (value.getEpoch() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEpoch());
        }
      }
    };
    this.__deletionAdapterOfCommands = new EntityDeletionOrUpdateAdapter<Commands>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, at position 1.
        return "DELETE FROM `Commands` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Commands value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCommands = new EntityDeletionOrUpdateAdapter<Commands>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and cancel this statement. Parameter 1 and
        // the WHERE parameter 10 both receive the same id, so the key never changes. If no row has
        // that id, nothing is updated and no error is raised.
        return "UPDATE OR ABORT `Commands` SET `id` = ?,`command` = ?,`commandModule` = ?,`commandVersion` = ?,`commandStatus` = ?,`externalStatusAsInt` = ?,`externalStatusAsLong` = ?,`externalStatusAsString` = ?,`epoch` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Commands value) {
        stmt.bindLong(1, value.getId());
        if (value.getCommandAsJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommandAsJson());
        }
        if (value.getCommandModule() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandModule());
        }
        if (value.getCommandVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCommandVersion());
        }
        if (value.getCommandStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCommandStatus());
        }
        if (value.getExternalStatusAsInt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExternalStatusAsInt());
        }
        if (value.getExternalStatusAsLong() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getExternalStatusAsLong());
        }
        if (value.getExternalStatusAsString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExternalStatusAsString());
        }
        if (value.getEpoch() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEpoch());
        }
        // This value selects the row. A Commands whose id is not in the table matches nothing and
        // adds 0 to the caller's count.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Runs as a SharedSQLiteStatement; deleteById binds the id and executes it.
        return "DELETE FROM Commands WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteLessThanId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses strict less than, which removes every row below the bound id.
        return "DELETE FROM Commands WHERE id < ?";
      }
    };
  }

  @Override
  public long insert(final Commands commands) {
    // Room's check that this blocking method is not called from inside a suspending transaction.
    // If it is, the call throws before any work starts.
    __db.assertNotSuspendingTransaction();
    // The transaction is committed only if setTransactionSuccessful runs. If insertAndReturnId
    // throws, endTransaction rolls back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row. For an object with id 0 this is the key the
      // database assigned; otherwise it equals the given id. The platform insert call reports -1
      // when the insert fails.
      long _result = __insertionAdapterOfCommands.insertAndReturnId(commands);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<Commands> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, and the ids come back in list order. An exception
      // partway through rolls back the earlier rows too. An empty list yields an empty result.
      List<Long> _result = __insertionAdapterOfCommands.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 if a row with the object's id was removed and 0 if none existed.
   */
  @Override
  public int delete(final Commands commands) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the single statement affected.
      _total +=__deletionAdapterOfCommands.handle(commands);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<Commands> obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and sums the counts. For example, deleting
      // objects with ids 3, 4 and 99, where 99 is absent, returns 2.
      _total +=__deletionAdapterOfCommands.handleMultiple(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 when a row with the object's id exists and was rewritten, and 0 otherwise.
   */
  @Override
  public int update(final Commands commands) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCommands.handle(commands);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<Commands> type) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts are summed across the list in one transaction. A failure on any element rolls back
      // the updates that came before it.
      _total +=__updateAdapterOfCommands.handleMultiple(type);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is taken from the pool and bound before the transaction
    // begins. The finally block releases it after the transaction ends, even on error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is 0 when the id does not
      // exist.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteLessThanId(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLessThanId.acquire();
    int _argIndex = 1;
    // The bound id is the exclusive upper limit. Passing 10 with rows 1 to 12 present deletes 9
    // rows and returns 9.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement goes back to the pool only once the
      // transaction has finished.
      __preparedStmtOfDeleteLessThanId.release(_stmt);
    }
  }

  @Override
  public Commands selectByID(final long id) {
    final String _sql = "SELECT * FROM Commands WHERE id = ?";
    // Takes a pooled query with one argument slot. It must be released, which the finally block
    // does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is not copied into memory and the query cannot
    // be cancelled through a signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name and the lookup throws if a name is missing, so a renamed
      // column fails loudly instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommandAsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfCommandModule = CursorUtil.getColumnIndexOrThrow(_cursor, "commandModule");
      final int _cursorIndexOfCommandVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "commandVersion");
      final int _cursorIndexOfCommandStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "commandStatus");
      final int _cursorIndexOfExternalStatusAsInt = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsInt");
      final int _cursorIndexOfExternalStatusAsLong = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsLong");
      final int _cursorIndexOfExternalStatusAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsString");
      final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
      final Commands _result;
      // moveToFirst fails on an empty result, and the method then returns null, so callers must
      // handle a missing id.
      if(_cursor.moveToFirst()) {
        final String _tmpCommand;
        // isNull is checked before each read so a NULL column stays Java null instead of being
        // read as an empty or zero value.
        if (_cursor.isNull(_cursorIndexOfCommandAsJson)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommandAsJson);
        }
        final String _tmpCommandModule;
        if (_cursor.isNull(_cursorIndexOfCommandModule)) {
          _tmpCommandModule = null;
        } else {
          _tmpCommandModule = _cursor.getString(_cursorIndexOfCommandModule);
        }
        final Integer _tmpCommandVersion;
        if (_cursor.isNull(_cursorIndexOfCommandVersion)) {
          _tmpCommandVersion = null;
        } else {
          _tmpCommandVersion = _cursor.getInt(_cursorIndexOfCommandVersion);
        }
        final Integer _tmpCommandStatus;
        if (_cursor.isNull(_cursorIndexOfCommandStatus)) {
          _tmpCommandStatus = null;
        } else {
          _tmpCommandStatus = _cursor.getInt(_cursorIndexOfCommandStatus);
        }
        final Long _tmpEpoch;
        if (_cursor.isNull(_cursorIndexOfEpoch)) {
          _tmpEpoch = null;
        } else {
          _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
        }
        // The constructor takes five fields. The id and the three external status fields are set
        // afterwards, so the object is complete only after the last setter below.
        _result = new Commands(_tmpCommand,_tmpCommandModule,_tmpCommandVersion,_tmpCommandStatus,_tmpEpoch);
        // The id is read without a null check; it is the row key and is always present in a stored
        // row.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final Integer _tmpExternalStatusAsInt;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsInt)) {
          _tmpExternalStatusAsInt = null;
        } else {
          _tmpExternalStatusAsInt = _cursor.getInt(_cursorIndexOfExternalStatusAsInt);
        }
        _result.setExternalStatusAsInt(_tmpExternalStatusAsInt);
        final Long _tmpExternalStatusAsLong;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsLong)) {
          _tmpExternalStatusAsLong = null;
        } else {
          _tmpExternalStatusAsLong = _cursor.getLong(_cursorIndexOfExternalStatusAsLong);
        }
        _result.setExternalStatusAsLong(_tmpExternalStatusAsLong);
        final String _tmpExternalStatusAsString;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsString)) {
          _tmpExternalStatusAsString = null;
        } else {
          _tmpExternalStatusAsString = _cursor.getString(_cursorIndexOfExternalStatusAsString);
        }
        _result.setExternalStatusAsString(_tmpExternalStatusAsString);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Commands> selectAll() {
    // Rows come back in ascending id order, so the list follows insertion order whenever the keys
    // were assigned by the database.
    final String _sql = "SELECT * FROM Commands ORDER by id";
    // Zero argument slots, because this query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommandAsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfCommandModule = CursorUtil.getColumnIndexOrThrow(_cursor, "commandModule");
      final int _cursorIndexOfCommandVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "commandVersion");
      final int _cursorIndexOfCommandStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "commandStatus");
      final int _cursorIndexOfExternalStatusAsInt = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsInt");
      final int _cursorIndexOfExternalStatusAsLong = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsLong");
      final int _cursorIndexOfExternalStatusAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsString");
      final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
      // The list is sized to the row count. An empty table yields an empty list, never null.
      final List<Commands> _result = new ArrayList<Commands>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once.
      while(_cursor.moveToNext()) {
        final Commands _item;
        final String _tmpCommand;
        if (_cursor.isNull(_cursorIndexOfCommandAsJson)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommandAsJson);
        }
        final String _tmpCommandModule;
        if (_cursor.isNull(_cursorIndexOfCommandModule)) {
          _tmpCommandModule = null;
        } else {
          _tmpCommandModule = _cursor.getString(_cursorIndexOfCommandModule);
        }
        final Integer _tmpCommandVersion;
        if (_cursor.isNull(_cursorIndexOfCommandVersion)) {
          _tmpCommandVersion = null;
        } else {
          _tmpCommandVersion = _cursor.getInt(_cursorIndexOfCommandVersion);
        }
        final Integer _tmpCommandStatus;
        if (_cursor.isNull(_cursorIndexOfCommandStatus)) {
          _tmpCommandStatus = null;
        } else {
          _tmpCommandStatus = _cursor.getInt(_cursorIndexOfCommandStatus);
        }
        final Long _tmpEpoch;
        if (_cursor.isNull(_cursorIndexOfEpoch)) {
          _tmpEpoch = null;
        } else {
          _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
        }
        _item = new Commands(_tmpCommand,_tmpCommandModule,_tmpCommandVersion,_tmpCommandStatus,_tmpEpoch);
        // Mapping is the same as in selectByID; each row becomes its own new Commands.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final Integer _tmpExternalStatusAsInt;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsInt)) {
          _tmpExternalStatusAsInt = null;
        } else {
          _tmpExternalStatusAsInt = _cursor.getInt(_cursorIndexOfExternalStatusAsInt);
        }
        _item.setExternalStatusAsInt(_tmpExternalStatusAsInt);
        final Long _tmpExternalStatusAsLong;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsLong)) {
          _tmpExternalStatusAsLong = null;
        } else {
          _tmpExternalStatusAsLong = _cursor.getLong(_cursorIndexOfExternalStatusAsLong);
        }
        _item.setExternalStatusAsLong(_tmpExternalStatusAsLong);
        final String _tmpExternalStatusAsString;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsString)) {
          _tmpExternalStatusAsString = null;
        } else {
          _tmpExternalStatusAsString = _cursor.getString(_cursorIndexOfExternalStatusAsString);
        }
        _item.setExternalStatusAsString(_tmpExternalStatusAsString);
        // Each object is added only after all four post-construction setters have run.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Commands selectByCommandStatus(final Integer commandStatus) {
    // LIMIT 1 with no ORDER BY means the query does not fix which matching row is returned when
    // several share a status.
    final String _sql = "SELECT * FROM Commands WHERE commandStatus = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL, comparing with NULL is never true. A null argument therefore matches no row,
    // including rows whose status is NULL, and the method returns null.
    if (commandStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, commandStatus);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommandAsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfCommandModule = CursorUtil.getColumnIndexOrThrow(_cursor, "commandModule");
      final int _cursorIndexOfCommandVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "commandVersion");
      final int _cursorIndexOfCommandStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "commandStatus");
      final int _cursorIndexOfExternalStatusAsInt = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsInt");
      final int _cursorIndexOfExternalStatusAsLong = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsLong");
      final int _cursorIndexOfExternalStatusAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsString");
      final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
      final Commands _result;
      // No matching status gives an empty cursor and a null result.
      if(_cursor.moveToFirst()) {
        final String _tmpCommand;
        if (_cursor.isNull(_cursorIndexOfCommandAsJson)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommandAsJson);
        }
        final String _tmpCommandModule;
        if (_cursor.isNull(_cursorIndexOfCommandModule)) {
          _tmpCommandModule = null;
        } else {
          _tmpCommandModule = _cursor.getString(_cursorIndexOfCommandModule);
        }
        final Integer _tmpCommandVersion;
        if (_cursor.isNull(_cursorIndexOfCommandVersion)) {
          _tmpCommandVersion = null;
        } else {
          _tmpCommandVersion = _cursor.getInt(_cursorIndexOfCommandVersion);
        }
        final Integer _tmpCommandStatus;
        if (_cursor.isNull(_cursorIndexOfCommandStatus)) {
          _tmpCommandStatus = null;
        } else {
          _tmpCommandStatus = _cursor.getInt(_cursorIndexOfCommandStatus);
        }
        final Long _tmpEpoch;
        if (_cursor.isNull(_cursorIndexOfEpoch)) {
          _tmpEpoch = null;
        } else {
          _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
        }
        // Built the same way as in selectByID.
        _result = new Commands(_tmpCommand,_tmpCommandModule,_tmpCommandVersion,_tmpCommandStatus,_tmpEpoch);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final Integer _tmpExternalStatusAsInt;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsInt)) {
          _tmpExternalStatusAsInt = null;
        } else {
          _tmpExternalStatusAsInt = _cursor.getInt(_cursorIndexOfExternalStatusAsInt);
        }
        _result.setExternalStatusAsInt(_tmpExternalStatusAsInt);
        final Long _tmpExternalStatusAsLong;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsLong)) {
          _tmpExternalStatusAsLong = null;
        } else {
          _tmpExternalStatusAsLong = _cursor.getLong(_cursorIndexOfExternalStatusAsLong);
        }
        _result.setExternalStatusAsLong(_tmpExternalStatusAsLong);
        final String _tmpExternalStatusAsString;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsString)) {
          _tmpExternalStatusAsString = null;
        } else {
          _tmpExternalStatusAsString = _cursor.getString(_cursorIndexOfExternalStatusAsString);
        }
        _result.setExternalStatusAsString(_tmpExternalStatusAsString);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Commands> selectAllByCommandStatus(final Integer commandStatus) {
    // Unlike selectByCommandStatus, this returns every match, in no order the query fixes.
    final String _sql = "SELECT * FROM Commands WHERE commandStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status matches nothing here either, so the result is an empty list.
    if (commandStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, commandStatus);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommandAsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfCommandModule = CursorUtil.getColumnIndexOrThrow(_cursor, "commandModule");
      final int _cursorIndexOfCommandVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "commandVersion");
      final int _cursorIndexOfCommandStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "commandStatus");
      final int _cursorIndexOfExternalStatusAsInt = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsInt");
      final int _cursorIndexOfExternalStatusAsLong = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsLong");
      final int _cursorIndexOfExternalStatusAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStatusAsString");
      final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
      // Sized to the match count; no matches gives an empty list.
      final List<Commands> _result = new ArrayList<Commands>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Commands _item;
        final String _tmpCommand;
        if (_cursor.isNull(_cursorIndexOfCommandAsJson)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommandAsJson);
        }
        final String _tmpCommandModule;
        if (_cursor.isNull(_cursorIndexOfCommandModule)) {
          _tmpCommandModule = null;
        } else {
          _tmpCommandModule = _cursor.getString(_cursorIndexOfCommandModule);
        }
        final Integer _tmpCommandVersion;
        if (_cursor.isNull(_cursorIndexOfCommandVersion)) {
          _tmpCommandVersion = null;
        } else {
          _tmpCommandVersion = _cursor.getInt(_cursorIndexOfCommandVersion);
        }
        final Integer _tmpCommandStatus;
        if (_cursor.isNull(_cursorIndexOfCommandStatus)) {
          _tmpCommandStatus = null;
        } else {
          _tmpCommandStatus = _cursor.getInt(_cursorIndexOfCommandStatus);
        }
        final Long _tmpEpoch;
        if (_cursor.isNull(_cursorIndexOfEpoch)) {
          _tmpEpoch = null;
        } else {
          _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
        }
        // Each matching row becomes its own Commands, populated as in selectAll.
        _item = new Commands(_tmpCommand,_tmpCommandModule,_tmpCommandVersion,_tmpCommandStatus,_tmpEpoch);
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final Integer _tmpExternalStatusAsInt;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsInt)) {
          _tmpExternalStatusAsInt = null;
        } else {
          _tmpExternalStatusAsInt = _cursor.getInt(_cursorIndexOfExternalStatusAsInt);
        }
        _item.setExternalStatusAsInt(_tmpExternalStatusAsInt);
        final Long _tmpExternalStatusAsLong;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsLong)) {
          _tmpExternalStatusAsLong = null;
        } else {
          _tmpExternalStatusAsLong = _cursor.getLong(_cursorIndexOfExternalStatusAsLong);
        }
        _item.setExternalStatusAsLong(_tmpExternalStatusAsLong);
        final String _tmpExternalStatusAsString;
        if (_cursor.isNull(_cursorIndexOfExternalStatusAsString)) {
          _tmpExternalStatusAsString = null;
        } else {
          _tmpExternalStatusAsString = _cursor.getString(_cursorIndexOfExternalStatusAsString);
        }
        _item.setExternalStatusAsString(_tmpExternalStatusAsString);
        // Added after the external status setters so every listed object is fully populated.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here maps straight to String, Integer or Long, so
   * no type converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
