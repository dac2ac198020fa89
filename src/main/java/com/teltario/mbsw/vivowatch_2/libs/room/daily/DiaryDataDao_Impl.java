/*
 * Stores and reads DiaryData02 records in the SQLite table `_TableName02_Daily` through a Room
 * database. Writes go through an insertion adapter that inserts or replaces a row, two reusable
 * UPDATE statements that set the upload flag column, and one UPDATE whose SQL is built on each
 * call for a list of times; each write runs in its own transaction. Reads bind their arguments to
 * a pooled RoomSQLiteQuery, run it with DBUtil.query, and either copy every cursor row into a new
 * DiaryData02 or read a single time value. The cursor and the query are released in a finally
 * block. The upload flag is written as 1 or 0 and read back as true for any nonzero value.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;

import java.util.ArrayList;

/**
 * Each method here runs on the calling thread and blocks until SQLite finishes, so callers decide
 * which thread does the database work.
 */
public final class DiaryDataDao_Impl implements DiaryDataDao {
  /**
   * The one database that every statement below is compiled against and whose transactions the
   * write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and the binding of one DiaryData02 to its six placeholders, so insert
   * only has to pass the object.
   */
  private final EntityInsertionAdapter<DiaryData02> __insertionAdapterOfDiaryData02;

  /**
   * A statement shared between calls. Each call must acquire it and later release it, because it
   * is bound again on every use.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;

  /**
   * Shared like the statement above. Its three placeholders are the flag, the device id and the
   * time, in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadFlagByTime;

  public DiaryDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryData02 = new EntityInsertionAdapter<DiaryData02>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with a uniqueness constraint of the table replaces
        // the stored row and does not raise an error. Inserting the same record again therefore
        // overwrites it.
        return "INSERT OR REPLACE INTO `_TableName02_Daily` (`_DateTime`,`_DeviceID`,`_DeviceType`,`_TYPE`,`_DATA`,`_uploadAsus`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiaryData02 value) {
        // Placeholder indexes follow the column list in the SQL: 1 is the time, 2 the device id, 3
        // the device type, 4 the type, 5 the data and 6 the upload flag. Reordering either side
        // without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getTime());
        // A null device id is bound as SQL NULL explicitly rather than passed to bindString.
        if (value.getDeviceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceID());
        }
        stmt.bindLong(3, value.getDeviceType());
        stmt.bindLong(4, value.getType());
        // The data string is bound as NULL in the same way, so a record with no data is stored as
        // NULL, not as an empty string.
        if (value.getData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getData());
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0. The query
        // methods turn it back into a boolean with a nonzero test.
        final int _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table, for every device, gets the new flag
        // value.
        final String _query = "UPDATE _TableName02_Daily set _uploadAsus = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadFlagByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose device id and exact time both match are changed. The device id and the
        // time identify the rows this call marks.
        final String _query = "UPDATE _TableName02_Daily set _uploadAsus = ? where _DeviceID = ? and _DateTime = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DiaryData02 diaryData) {
    // Room check that this blocking call is not made from inside a suspending transaction. It is
    // done before any work so that a misuse fails early.
    __db.assertNotSuspendingTransaction();
    // The insert runs in a transaction. endTransaction commits only when setTransactionSuccessful
    // was reached; if insert throws, the row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDiaryData02.insert(diaryData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllUploadFlag(final int uploadFlag) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts. It is released in the
    // finally block after endTransaction, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    // The flag is bound as it is given, so values other than 0 and 1 are stored too. Readers later
    // treat any nonzero value as true.
    _stmt.bindLong(_argIndex, uploadFlag);
    __db.beginTransaction();
    try {
      // The count of changed rows is ignored, so a call that matches no rows still returns
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  @Override
  public void updateUploadFlagByTime(final String deviceId, final long diaryTime,
      final int uploadFlag) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadFlagByTime.acquire();
    int _argIndex = 1;
    // The bind order must match the SQL: the flag at 1, the device id at 2 and the time at 3.
    _stmt.bindLong(_argIndex, uploadFlag);
    _argIndex = 2;
    // A null deviceId is bound as NULL. In SQL, `_DeviceID = NULL` is never true, so a null id
    // changes no rows.
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, diaryTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadFlagByTime.release(_stmt);
    }
  }

  /**
   * Returns one device's rows with times in a half-open range, newest first.
   */
  @Override
  public DiaryData02[] queryDataByTimeRange(final String deviceId, final long timeStart,
      final long timeEnd) {
    // The range includes timeStart and excludes timeEnd. For example, with start 1000 and end
    // 2000, rows at 1000 and 1999 are returned and a row at 2000 is not.
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    // The second argument, 3, is the number of placeholders. The pooled query must be released in
    // finally, or it is not returned to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeEnd);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask for no cursor copy and no cancellation signal, so the cursor
    // reads straight from the database until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array is sized from the row count up front. _index fills it in cursor order, so the
      // result keeps the newest-first order from the SQL.
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        // getString returns null for a NULL column, so the device id and the data of a returned
        // record may be null.
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        // Any nonzero stored value becomes true. For example, 1 and 2 both read as true, and only
        // 0 reads as false.
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      // When no row matches, a zero-length array is returned, never null.
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row mapping as the range query, with an extra filter on one type value.
   */
  @Override
  public DiaryData02[] queryDataByType(final String deviceId, final int type, final long timeStart,
      final long timeEnd) {
    // Placeholders are the device id, the type, the start and the end. The range is half-open,
    // [timeStart, timeEnd), and the newest row comes first.
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _TYPE = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 4;
    _statement.bindLong(_argIndex, timeEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The method's arguments are ordered device, start, end, flag, but the SQL wants device, flag,
   * start, end. The binds below follow the SQL.
   */
  @Override
  public DiaryData02[] queryDataByUpload(final String deviceId, final long timeStart,
      final long timeEnd, final int uploadAsus) {
    // Returns one device's rows with the given flag value in [timeStart, timeEnd), newest first.
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _uploadAsus = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // The flag goes to placeholder 2 even though it is the last method argument. Moving it would
    // compare the flag against times.
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 4;
    _statement.bindLong(_argIndex, timeEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Has no time bounds, so it returns every row of the device that has the given flag value.
   */
  @Override
  public DiaryData02[] queryAllDataByUpload(final String deviceId, final int uploadAsus) {
    // Sorted oldest first, unlike the ranged queries above, which return the newest row first.
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _uploadAsus = ? order by _DateTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, uploadAsus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Combines the device, flag, type and half-open time filters. The argument order differs from
   * the placeholder order.
   */
  @Override
  public DiaryData02[] queryDataByTypeAndUpload(final String deviceId, final int type,
      final long timeStart, final long timeEnd, final int uploadAsus) {
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _uploadAsus = ? and _TYPE = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // Binds follow the SQL order: device 1, flag 2, type 3, start 4, end 5, not the order of the
    // method's arguments.
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 5;
    _statement.bindLong(_argIndex, timeEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of one device with the given flag and type, with no time bounds, oldest
   * first.
   */
  @Override
  public DiaryData02[] queryAllDataByTypeAndUpload(final String deviceId, final int type,
      final int uploadAsus) {
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _uploadAsus = ? and _TYPE = ? order by _DateTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // The flag is bound before the type because `_uploadAsus = ?` comes first in the WHERE clause.
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The inverse of the method above: returns the device's rows with the given flag whose type
   * differs from the given value, oldest first.
   */
  @Override
  public DiaryData02[] queryAllDataByNotTypeAndUpload(final String deviceId, final int type,
      final int uploadAsus) {
    // `_TYPE != ?` leaves out only the one given type, so every other type is returned.
    final String _sql = "SELECT * from _TableName02_Daily where _DeviceID = ? and _uploadAsus = ? and _TYPE != ? order by _DateTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final DiaryData02[] _result = new DiaryData02[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DiaryData02 _item;
        _item = new DiaryData02();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
        _item.setDeviceID(_tmpDeviceID);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the latest time of one device in the range, or 0 when no row matches.
   */
  @Override
  public long queryLastTime(final String deviceId, final long timeStart, final long timeEnd) {
    // Unlike the other ranged queries, this range excludes timeStart and includes timeEnd. With
    // start 1000 and end 2000, a row at 1000 is skipped and a row at 2000 can be returned.
    final String _sql = "SELECT _DateTime from _TableName02_Daily where _DeviceID = ? and _DateTime > ? and _DateTime <= ? order by _DateTime desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // moveToFirst fails on an empty cursor, so the result falls back to 0. A stored time of 0
      // cannot be told apart from no match.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the device id of every row, not a set of distinct ids.
   */
  @Override
  public String[] queryAllDeviceId() {
    // There is no DISTINCT, so an id is repeated once for each of its rows. For example, three
    // rows from one device give the same id three times. Rows with a NULL id give null elements.
    final String _sql = "SELECT _DeviceID from _TableName02_Daily";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the earliest time of one device in [timeStart, timeEnd) with the given flag, or 0 when
   * none matches.
   */
  @Override
  public long queryFirstUploadTimeByDeviceId(final String deviceId, final long timeStart,
      final long timeEnd, final int uploadFlag) {
    // The ascending order with LIMIT 1 picks the earliest match, and the flag is bound last as
    // placeholder 4.
    final String _sql = "SELECT _DateTime from _TableName02_Daily where _DeviceID = ? and _DateTime >= ? and _DateTime < ? and _uploadAsus = ? order by _DateTime asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeEnd);
    _argIndex = 4;
    _statement.bindLong(_argIndex, uploadFlag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the latest time of one device in [timeStart, timeEnd) with the given flag, or 0 when
   * none matches.
   */
  @Override
  public long queryLastUploadTimeByDeviceId(final String deviceId, final long timeStart,
      final long timeEnd, final int uploadFlag) {
    // Same filter as the query above, but descending order with LIMIT 1 picks the latest match.
    final String _sql = "SELECT _DateTime from _TableName02_Daily where _DeviceID = ? and _DateTime >= ? and _DateTime < ? and _uploadAsus = ? order by _DateTime desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeEnd);
    _argIndex = 4;
    _statement.bindLong(_argIndex, uploadFlag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Covers every device, because there is no device filter. The range is (timeStart, timeEnd], and
   * it returns the earliest time, or 0.
   */
  @Override
  public long queryFirstUploadTime(final long timeStart, final long timeEnd,
      final int uploadFlag) {
    // `_TYPE != 10` leaves out rows whose type is 10 from this search across all devices.
    final String _sql = "SELECT _DateTime from _TableName02_Daily where _DateTime > ? and _DateTime <= ? and _uploadAsus = ? and _TYPE != 10 order by _DateTime asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeEnd);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uploadFlag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The mirror of the method above: it returns the latest time in (timeStart, timeEnd] with the
   * flag, across all devices and excluding type 10, or 0.
   */
  @Override
  public long queryLastUploadTime(final long timeStart, final long timeEnd, final int uploadFlag) {
    // The only change from the query above is the descending order, which makes LIMIT 1 return the
    // latest time.
    final String _sql = "SELECT _DateTime from _TableName02_Daily where _DateTime > ? and _DateTime <= ? and _uploadAsus = ? and _TYPE != 10 order by _DateTime desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStart);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeEnd);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uploadFlag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets the flag on one device's rows whose time is in the given list, all in a single statement.
   */
  @Override
  public void updateUploadFlagByArray(final String deviceId, final ArrayList<Long> diaryTimeArr,
      final int uploadFlag) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call, because the number of IN placeholders depends on the list
    // size. For that reason the statement is compiled fresh instead of coming from a shared one.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE _TableName02_Daily set _uploadAsus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where _DeviceID = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and _DateTime in (");
    // The list must not be null, because size() is called on it directly.
    final int _inputSize = diaryTimeArr.size();
    // Appends one comma-separated placeholder per element. For example, a list of three gives
    // "?,?,?". An empty list gives an empty IN list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadFlag);
    _argIndex = 2;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    // The times start at placeholder 3, after the flag and the device id. For example, the list
    // [100, 200] binds 100 at index 3 and 200 at index 4.
    _argIndex = 3;
    for (Long _item : diaryTimeArr) {
      // A null element is bound as SQL NULL. NULL never equals a stored time, so that element
      // matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The update runs in a transaction, so the rows for all listed times are committed together or
    // rolled back together if the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
