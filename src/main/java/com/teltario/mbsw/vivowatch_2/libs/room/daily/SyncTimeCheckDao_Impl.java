/*
 * Stores, adjusts and prunes rows of SyncTimeCheckTable, each holding a serial number, model ID,
 * type, start_time, end_time and insert_time. The constructor compiles one insertion adapter and
 * six reusable statements tied to the same RoomDatabase. Each write method acquires its statement,
 * binds arguments, executes it in its own transaction and releases it afterwards. Reads build a
 * fresh RoomSQLiteQuery per call and map cursor rows onto SyncTimeCheckEntity objects, returning
 * either all rows as an array or only the first row. Several deletes leave rows whose end_time is
 * -1 in place.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncTimeCheckDao_Impl implements SyncTimeCheckDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE and the mapping from an entity's six getters onto its
   * placeholders.
   */
  private final EntityInsertionAdapter<SyncTimeCheckEntity> __insertionAdapterOfSyncTimeCheckEntity;

  /**
   * Each shared statement compiles its SQL once and is handed out by acquire. Every method pairs
   * acquire with release in a finally block so the next call can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeInterval;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIfStartOverEnd;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRedundantEndTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRedundantStartTime;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SyncTimeCheckDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncTimeCheckEntity = new EntityInsertionAdapter<SyncTimeCheckEntity>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind positions below: 1 serial_number from getDeviceId, 2
        // model_id, 3 type, 4 start_time, 5 end_time, 6 insert_time.
        return "INSERT OR REPLACE INTO `SyncTimeCheckTable` (`serial_number`,`model_id`,`type`,`start_time`,`end_time`,`insert_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncTimeCheckEntity value) {
        // The three string fields may be null and are then stored as SQL NULL; the three times are
        // always bound as longs.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getModelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModelId());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getStartTime());
        stmt.bindLong(5, value.getEndTime());
        stmt.bindLong(6, value.getInsertTime());
      }
    };
    this.__preparedStmtOfUpdateTimeInterval = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // New values occupy placeholders 1 to 3 and the row key occupies 4 to 7, which is why
        // updateTimeInterval binds in a different order from its parameter list.
        final String _query = "UPDATE SyncTimeCheckTable set start_time = ?, end_time = ?, insert_time = ? where serial_number = ? and type = ? and start_time = ? and end_time = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from SyncTimeCheckTable";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIfStartOverEnd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row is dropped when its end comes before its start, for example start 500 and end 300.
        // A row with start 500 and end -1 is kept because -1 is excluded first.
        final String _query = "DELETE from SyncTimeCheckTable where end_time != -1 and start_time > end_time";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRedundantEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Among rows sharing serial number, type and start_time, removes those whose end_time is
        // below the given one, skipping -1.
        final String _query = "DELETE from SyncTimeCheckTable where serial_number = ? and type = ? and start_time = ? and end_time != -1 and end_time < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRedundantStartTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Mirror of the previous delete: among rows with the same serial number, type and
        // end_time, removes those whose start_time is later than the given one.
        final String _query = "DELETE from SyncTimeCheckTable where serial_number = ? and type = ? and end_time = ? and start_time > ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from SyncTimeCheckTable where serial_number = ? and type = ? and start_time = ? and end_time = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(SyncTimeCheckEntity syncTimeCheckEntity) {
    // A failure in the adapter skips setTransactionSuccessful, so endTransaction rolls the insert
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncTimeCheckEntity.insert(syncTimeCheckEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTimeInterval(String deviceID, String type, long startTime, long endTime,
      long newStartTime, long newEndTime, long insertTime) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts; only executeUpdateDelete runs inside it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeInterval.acquire();
    int _argIndex = 1;
    // Example: to move an interval stored as start 100, end 200 to start 100, end 400, pass
    // startTime 100, endTime 200, newStartTime 100 and newEndTime 400. The row must match both old
    // times exactly; if none does, nothing is written and no row is inserted.
    _stmt.bindLong(_argIndex, newStartTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, newEndTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, insertTime);
    _argIndex = 4;
    // A null deviceID or type binds SQL NULL, and since = NULL is never true, the UPDATE then
    // touches no rows.
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 5;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 6;
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, endTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in the finally block after endTransaction returns the statement for reuse even
      // when the update throws.
      __preparedStmtOfUpdateTimeInterval.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Clears the table for every device and type in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteIfStartOverEnd() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIfStartOverEnd.acquire();
    __db.beginTransaction();
    try {
      // Takes no arguments, so it prunes inverted intervals across all devices and types at once.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIfStartOverEnd.release(_stmt);
    }
  }

  @Override
  public void deleteRedundantEndTime(String deviceID, String type, long startTime, long endTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRedundantEndTime.acquire();
    int _argIndex = 1;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 3;
    // Example: rows with start 100 and ends 200, 300 and -1. Calling with startTime 100 and
    // endTime 300 deletes only the 200 row, since 300 is not below 300 and -1 is excluded.
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, endTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRedundantEndTime.release(_stmt);
    }
  }

  @Override
  public void deleteRedundantStartTime(String deviceID, String type, long endTime, long startTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRedundantStartTime.acquire();
    int _argIndex = 1;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 3;
    // The parameter list puts endTime before startTime, matching placeholders 3 then 4, so callers
    // must pass the end first. Example: given rows (100, 400) and (250, 400), calling with endTime
    // 400 and startTime 100 deletes the (250, 400) row.
    _stmt.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, startTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRedundantStartTime.release(_stmt);
    }
  }

  @Override
  public void delete(String deviceID, String type, long startTime, long endTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 3;
    // Only a row matching both times exactly is removed; an interval with end -1 is removed only
    // when -1 is passed as endTime.
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, endTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public SyncTimeCheckEntity[] queryAllDataByTypeDescTime(String deviceID, String type) {
    // Returns every interval for the device and type, latest start_time first, as an array sized
    // from the row count; no match gives a zero-length array.
    final String _sql = "SELECT * from SyncTimeCheckTable where serial_number = ? and type = ? order by start_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once; a missing column throws before any row is read.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final SyncTimeCheckEntity[] _result = new SyncTimeCheckEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SyncTimeCheckEntity _item;
        _item = new SyncTimeCheckEntity();
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        _item.setInsertTime(_tmpInsertTime);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SyncTimeCheckEntity queryDataByStartTime(String deviceID, int startTime) {
    // There is no type filter and no ORDER BY, so if the device has several rows with this
    // start_time, which one comes back is not fixed.
    final String _sql = "SELECT * from SyncTimeCheckTable where serial_number = ? and start_time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    // The int startTime is widened to long for binding, so only start times within int range can
    // be matched.
    _statement.bindLong(_argIndex, startTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final SyncTimeCheckEntity _result;
      // Only the first row is mapped; an empty result yields null rather than an empty entity, so
      // callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new SyncTimeCheckEntity();
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _result.setModelId(_tmpModelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        _result.setInsertTime(_tmpInsertTime);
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
  public SyncTimeCheckEntity queryDataByEndTime(String deviceID, int endTime) {
    // Same single-row lookup keyed on end_time, likewise without a type filter or ordering.
    final String _sql = "SELECT * from SyncTimeCheckTable where serial_number = ? and end_time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final SyncTimeCheckEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new SyncTimeCheckEntity();
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _result.setModelId(_tmpModelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        _result.setInsertTime(_tmpInsertTime);
      } else {
        // No match returns null; any further matching rows are left unread before the cursor is
        // closed.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
