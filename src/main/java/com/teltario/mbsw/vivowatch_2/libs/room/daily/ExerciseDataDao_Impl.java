/*
 * Implements the exercise-record DAO on a RoomDatabase. The constructor builds one insertion
 * adapter and two reusable update statements. Each method binds its arguments by placeholder
 * position, runs writes inside a transaction and reads through a pooled query, and frees the
 * statement or cursor in a finally block. All five reads share one loop that turns each cursor row
 * into a new ExerciseData; the upload flag is stored as 1 or 0 and read back as true for any
 * nonzero value. Results are arrays sized from the cursor count, so no match yields an empty
 * array.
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

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;

public final class ExerciseDataDao_Impl implements ExerciseDataDao {
  /**
   * Database that every statement runs against and every transaction is opened on; the adapter and
   * shared statements below are bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Writes one ExerciseData per call as an INSERT OR REPLACE filled from its six getters.
   */
  private final EntityInsertionAdapter<ExerciseData> __insertionAdapterOfExerciseData;

  /**
   * Reusable compiled UPDATE with no filter; callers acquire it and must release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;

  /**
   * Reusable compiled UPDATE keyed on device ID and exact timestamp.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadFlagByTime;

  public ExerciseDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExerciseData = new EntityInsertionAdapter<ExerciseData>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing row on a key or unique
        // constraint deletes that row first, so re-inserting a record with the same key overwrites
        // it instead of failing.
        return "INSERT OR REPLACE INTO `_TableName02_GPS` (`_DateTime`,`_DeviceID`,`_DeviceType`,`_TYPE`,`_DATA`,`_uploadAsus`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseData value) {
        // Positions 1 to 6 follow the column list in the query; reordering either side without the
        // other would store values in the wrong columns.
        stmt.bindLong(1, value.getTime());
        // A null device ID or data string is written as SQL NULL instead of being passed to
        // bindString, which rejects null.
        if (value.getDeviceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceID());
        }
        stmt.bindLong(3, value.getDeviceType());
        stmt.bindLong(4, value.getType());
        if (value.getData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getData());
        }
        final int _tmp;
        // The boolean flag is stored as an integer: true becomes 1, false becomes 0.
        _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE _TableName02_GPS set _uploadAsus = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadFlagByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is flag, device ID, time, which differs from the Java parameter order
        // of updateUploadFlagByTime.
        final String _query = "UPDATE _TableName02_GPS set _uploadAsus = ? where _DeviceID = ? and _DateTime = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ExerciseData data) {
    // Room's guard against running this blocking call inside a suspending transaction; it runs
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the
      // finally block rolls the write back.
      __insertionAdapterOfExerciseData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllUploadFlag(final int uploadAsus) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; the release in the finally block hands it back even
    // when the update throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    // The int is bound as is, so values other than 0 and 1 can be stored. Reads map any nonzero
    // value to true, while reads filtering on 1 match only rows holding exactly 1.
    _stmt.bindLong(_argIndex, uploadAsus);
    __db.beginTransaction();
    try {
      // The affected-row count returned here is not used, so the caller cannot tell whether any
      // row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  @Override
  public void updateUploadFlagByTime(final String id, final long time, final int uploadAsus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadFlagByTime.acquire();
    int _argIndex = 1;
    // Bind positions follow the SQL placeholders, not the method signature: flag at 1, id at 2,
    // time at 3. Binding time at 1 would write the timestamp into the flag.
    _stmt.bindLong(_argIndex, uploadAsus);
    _argIndex = 2;
    // A null id is bound as NULL; in SQL, _DeviceID = NULL is never true, so the update then
    // changes no rows.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    _argIndex = 3;
    // Matches _DateTime exactly, so only the record with this precise timestamp is flagged.
    _stmt.bindLong(_argIndex, time);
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
   * Reads rows of one device with fTime <= _DateTime < lTime, newest first; with fTime 100 and
   * lTime 200, a row at 100 is included and one at 200 is not.
   */
  @Override
  public ExerciseData[] queryDataByTimeRange(final String id, final long fTime, final long lTime) {
    final String _sql = "SELECT * from _TableName02_GPS where _DeviceID = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    // The second argument is the placeholder count (three); release in the finally block returns
    // the pooled query object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null id binds NULL, which no row equals, so the result is then an empty array.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, fTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, lTime);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor outside any transaction; the finally block closes it even if column lookup
    // or mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array is sized from the row count up front and filled in cursor order, so the sort
      // order of the SQL becomes the order of the array.
      final ExerciseData[] _result = new ExerciseData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ExerciseData _item;
        _item = new ExerciseData();
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpDeviceID;
        // A NULL _DeviceID or _DATA column comes back as a null string and is stored on the item
        // unchanged.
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
        // Any nonzero integer reads as true: a stored 2 gives true, 0 gives false.
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads rows of one device and one type with fTime < _DateTime <= lTime, oldest first. With
   * fTime 100 and lTime 200, a row at 200 is returned and one at 100 is not, the reverse of the
   * other range reads.
   */
  @Override
  public ExerciseData[] queryDataByType(final String id, final int type, final long fTime,
      final long lTime) {
    final String _sql = "SELECT * from _TableName02_GPS where _DeviceID = ? and _TYPE = ? and _DateTime > ? and _DateTime <= ? order by _DateTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, lTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final ExerciseData[] _result = new ExerciseData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ExerciseData _item;
        _item = new ExerciseData();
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
        _index++;
      }
      // Rows come back in ascending time order here, unlike the other reads, which return newest
      // first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads one device's rows holding the given flag value within fTime <= _DateTime < lTime, newest
   * first.
   */
  @Override
  public ExerciseData[] queryDataByUpload(final String id, final long fTime, final long lTime,
      final int uploadAsus) {
    final String _sql = "SELECT * from _TableName02_GPS where _DeviceID = ? and _uploadAsus = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // The flag goes to position 2 because _uploadAsus precedes the time bounds in the SQL; fTime
    // and lTime then take positions 3 and 4.
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, lTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final ExerciseData[] _result = new ExerciseData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ExerciseData _item;
        _item = new ExerciseData();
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
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same flag filter with no time window, so it can return every matching row the device has.
   */
  @Override
  public ExerciseData[] queryAllDataByUpload(final String id, final int uploadAsus) {
    final String _sql = "SELECT * from _TableName02_GPS where _DeviceID = ? and _uploadAsus = ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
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
      final ExerciseData[] _result = new ExerciseData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ExerciseData _item;
        _item = new ExerciseData();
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
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Combines the flag, type and half-open time-window filters, newest first; every condition must
   * hold for a row to be returned.
   */
  @Override
  public ExerciseData[] queryDataByTypeAndUpload(final String id, final int type, final long fTime,
      final long lTime, final int uploadAsus) {
    final String _sql = "SELECT * from _TableName02_GPS where _DeviceID = ? and _uploadAsus = ? and _TYPE = ? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // Positions follow the SQL order id, flag, type, fTime, lTime, which differs from the
    // parameter order id, type, fTime, lTime, flag.
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, fTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, lTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final ExerciseData[] _result = new ExerciseData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ExerciseData _item;
        _item = new ExerciseData();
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
        _index++;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement frees both even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
