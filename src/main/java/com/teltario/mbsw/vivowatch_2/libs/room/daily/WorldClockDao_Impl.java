/*
 * Keeps world-clock city entries in WorldClockTable and exposes them to the rest of the app.
 * insert runs as a suspending call through CoroutinesRoom. The update and delete methods block,
 * each reusing its own shared prepared statement, and each runs in its own transaction keyed by
 * serial number, or serial number and city. The two query methods return LiveData that reruns its
 * SELECT whenever WorldClockTable is invalidated, mapping rows to WorldClockEntity arrays sorted
 * by city. Clearing is_select for a serial number and setting it for one city are separate
 * methods, so doing both takes two commits.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorldClockDao_Impl implements WorldClockDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorldClockEntity> __insertionAdapterOfWorldClockEntity;

  // A SharedSQLiteStatement compiles its SQL once and hands out the same statement through
  // acquire. Each acquire must be paired with a release, or later callers cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllIsSelectColumnToFalse;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsSelectColumn;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public WorldClockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorldClockEntity = new EntityInsertionAdapter<WorldClockEntity>(__db) {
      @Override
      public String createQuery() {
        // The four text columns may be stored as NULL. The offset and is_select are always bound
        // as integers.
        return "INSERT OR REPLACE INTO `WorldClockTable` (`model_id`,`serial_number`,`whole_city_name`,`city`,`timezone_offset`,`is_select`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorldClockEntity value) {
        if (value.getModelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModelId());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerialNumber());
        }
        if (value.getWholeCityName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWholeCityName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCity());
        }
        stmt.bindLong(5, value.getTimezoneOffset());
        stmt.bindLong(6, value.getIsSelect());
      }
    };
    this.__preparedStmtOfUpdateAllIsSelectColumnToFalse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WorldClockTable set is_select = 0 where serial_number = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsSelectColumn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WorldClockTable set is_select = ? where serial_number = ? and city = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from WorldClockTable where serial_number = ? and city = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final WorldClockEntity worldClockEntity,
      Continuation<? super Unit> continuation) {
    // With inTransaction set to true, Room runs the callable on its transaction executor and
    // suspends the caller until it finishes. The returned Object is the suspend-function result.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert is wrapped in an explicit transaction so that a throw inside the adapter
        // leaves nothing committed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWorldClockEntity.insert(worldClockEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void updateAllIsSelectColumnToFalse(final String serialNumber) {
    // This throws if a suspending transaction is active on the database, which keeps this blocking
    // update out of it.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllIsSelectColumnToFalse.acquire();
    int _argIndex = 1;
    // A null serial number binds NULL, and `serial_number = NULL` matches nothing, so no row
    // changes.
    if (serialNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serialNumber);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is discarded. Zero matching rows is not treated as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, inside finally, so it returns for
      // reuse even when executing throws.
      __preparedStmtOfUpdateAllIsSelectColumnToFalse.release(_stmt);
    }
  }

  @Override
  public void updateIsSelectColumn(final String serialNumber, final String city,
      final int isSelect) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsSelectColumn.acquire();
    int _argIndex = 1;
    // isSelect takes placeholder 1 because it comes first, in the SET clause. For example,
    // updateIsSelectColumn("A1", "Tokyo", 1) binds 1, then "A1", then "Tokyo".
    _stmt.bindLong(_argIndex, isSelect);
    _argIndex = 2;
    if (serialNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serialNumber);
    }
    _argIndex = 3;
    if (city == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, city);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsSelectColumn.release(_stmt);
    }
  }

  @Override
  public void delete(final String serialNumber, final String city) {
    // All rows matching both serial number and city are removed. If either argument is null, the
    // equality test fails and nothing is deleted.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (serialNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serialNumber);
    }
    _argIndex = 2;
    if (city == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, city);
    }
    __db.beginTransaction();
    try {
      // No error results when no row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<WorldClockEntity[]> queryAllData() {
    // The query object is kept for the LiveData's lifetime, not released after each run, because
    // the callable reruns on every table change.
    final String _sql = "SELECT * from WorldClockTable order by city asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs the callable while it has active observers and again whenever
    // WorldClockTable is written. The false flag means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"WorldClockTable"}, false, new Callable<WorldClockEntity[]>() {
      @Override
      public WorldClockEntity[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfWholeCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "whole_city_name");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfTimezoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_offset");
          final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_select");
          // The array is sized from getCount and filled as moveToNext advances, so an empty table
          // yields a zero-length array, not null.
          final WorldClockEntity[] _result = new WorldClockEntity[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final WorldClockEntity _item;
            _item = new WorldClockEntity();
            _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
            _item.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
            _item.setWholeCityName(_cursor.getString(_cursorIndexOfWholeCityName));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            // The offset is read with getLong, matching the bindLong in insert.
            _item.setTimezoneOffset(_cursor.getLong(_cursorIndexOfTimezoneOffset));
            _item.setIsSelect(_cursor.getInt(_cursorIndexOfIsSelect));
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<WorldClockEntity[]> queryAllDataBySerialNumber(final String serialNumber) {
    final String _sql = "SELECT * from WorldClockTable where serial_number = ? order by city asc";
    // The serial number is bound once, here. Every rerun of this LiveData uses that same value, so
    // following another device means calling the method again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"WorldClockTable"}, false, new Callable<WorldClockEntity[]>() {
      @Override
      public WorldClockEntity[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfWholeCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "whole_city_name");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfTimezoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_offset");
          final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_select");
          // The row mapping is the same as in queryAllData, restricted to one serial number and
          // still ordered by city.
          final WorldClockEntity[] _result = new WorldClockEntity[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final WorldClockEntity _item;
            _item = new WorldClockEntity();
            _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
            _item.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
            _item.setWholeCityName(_cursor.getString(_cursorIndexOfWholeCityName));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            _item.setTimezoneOffset(_cursor.getLong(_cursorIndexOfTimezoneOffset));
            _item.setIsSelect(_cursor.getInt(_cursorIndexOfIsSelect));
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in queryAllData, the bound query object is returned to the pool only when this
        // callable is finalized.
        _statement.release();
      }
    });
  }
}
