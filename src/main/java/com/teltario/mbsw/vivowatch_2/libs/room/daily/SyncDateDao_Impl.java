/*
 * Persists and reads SyncDate02 records in the _TableName02_SyncDate table through the
 * RoomDatabase given to the constructor. insert passes one entity to an insertion adapter inside
 * its own transaction. The three queries each bind a device ID, plus a status or an exact time,
 * run a SELECT, and copy every cursor row into a new SyncDate02 in a freshly sized array. The
 * database handle is the only state the methods share, and nothing is cached between calls.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;

public final class SyncDateDao_Impl implements SyncDateDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused by every insert; it holds the compiled INSERT statement and the
   * mapping from a SyncDate02 onto its four placeholders.
   */
  private final EntityInsertionAdapter<SyncDate02> __insertionAdapterOfSyncDate02;

  public SyncDateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncDate02 = new EntityInsertionAdapter<SyncDate02>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with an existing one on a unique or primary key
        // overwrites that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `_TableName02_SyncDate` (`_DateTime`,`_DeviceID`,`_Status`,`timezone`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncDate02 value) {
        // Placeholder positions follow the column list above: 1 _DateTime, 2 _DeviceID, 3 _Status,
        // 4 timezone. Reordering either side without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getDateTime());
        // A null device ID is written as SQL NULL rather than passed to bindString; the timezone
        // below is handled the same way.
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        stmt.bindLong(3, value.getStatus());
        if (value.getTimeZone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeZone());
        }
      }
    };
  }

  @Override
  public void insert(SyncDate02 entity) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back; on success endTransaction commits it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncDate02.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SyncDate02[] querySyncDateDBDataByStatus(String deviceId, int status) {
    // Rows are sorted by _DateTime descending, so index 0 of the result holds the largest
    // timestamp for this device and status.
    final String _sql = "SELECT * from _TableName02_SyncDate where _DeviceID = ? and _Status = ? order by _DateTime desc";
    // The second argument is the number of ? placeholders. The release in the finally block gives
    // the query object back to Room's pool, so it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null deviceId binds SQL NULL, and because _DeviceID = NULL is never true in SQL, the query
    // then returns an empty array rather than rows without a device.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws here
      // instead of being misread later.
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_Status");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      // The array is sized from the row count up front, so each loop pass fills the next slot; no
      // result yields a zero-length array, never null.
      final SyncDate02[] _result = new SyncDate02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SyncDate02 _item;
        _item = new SyncDate02();
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        _item.setDateTime(_tmpDateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        _item.setTimeZone(_tmpTimeZone);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SyncDate02[] queryLastTimeToFirstTime(String deviceId) {
    // Uses the same mapping without the status filter, returning every row for the device with the
    // latest _DateTime first; stored times 100, 300, 200 come back as 300, 200, 100.
    final String _sql = "SELECT * from _TableName02_SyncDate where _DeviceID = ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_Status");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final SyncDate02[] _result = new SyncDate02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SyncDate02 _item;
        _item = new SyncDate02();
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        _item.setDateTime(_tmpDateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        _item.setTimeZone(_tmpTimeZone);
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
  public SyncDate02[] queryDataByTime(String deviceId, long inputTime) {
    // Matches one exact timestamp and has no ORDER BY, so when several rows share the device and
    // time, their order in the array is whatever SQLite returns.
    final String _sql = "SELECT * from _TableName02_SyncDate where _DeviceID = ? and _DateTime = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, inputTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_Status");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      // Callers get an array, so no match gives length 0 and they must check the length before
      // reading index 0.
      final SyncDate02[] _result = new SyncDate02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SyncDate02 _item;
        _item = new SyncDate02();
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        _item.setDateTime(_tmpDateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        _item.setTimeZone(_tmpTimeZone);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
