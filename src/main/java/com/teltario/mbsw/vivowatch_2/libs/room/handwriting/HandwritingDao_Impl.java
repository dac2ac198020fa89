/*
 * Implements HandwritingDao on a RoomDatabase with explicitly bound SQLite statements. The
 * constructor builds one insertion adapter and five shared statements whose SQL mirrors the
 * interface queries. Each write method acquires its statement, binds the arguments in placeholder
 * order, runs it inside a transaction and then releases it. The three reads bind a pooled
 * RoomSQLiteQuery, map each cursor row into a new HandwritingData and return an array sized to the
 * row count. updateUploadFlagByArray compiles new SQL on each call, because its placeholder count
 * depends on the length of the list.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HandwritingDao_Impl implements HandwritingDao {
  // Database shared by all statements; every transaction here begins and ends on it.
  private final RoomDatabase __db;

  // Binds a HandwritingData into the INSERT OR REPLACE statement that insert uses.
  private final EntityInsertionAdapter<HandwritingData> __insertionAdapterOfHandwritingData;

  // Shared statements are reused across calls: acquire hands one out and release returns it, so
  // every acquire must be paired with a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;

  private final SharedSQLiteStatement __preparedStmtOfUpdateData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllColumn;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadFlag;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only creates the adapter and the statement holders; nothing is executed against the database
  // here.
  public HandwritingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHandwritingData = new EntityInsertionAdapter<HandwritingData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id is still 0 is inserted with a
        // NULL _id instead of the value 0.
        return "INSERT OR REPLACE INTO `_TableNameHandwriting_Daily` (`_id`,`_DateTime`,`_DeviceID`,`_DeviceType`,`_TYPE`,`_DATA`,`_uploadAsus`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HandwritingData value) {
        // Positions 1 to 7 follow the column list in the INSERT. Null strings are bound with
        // bindNull, because bindString does not accept null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        if (value.getDeviceID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceID());
        }
        stmt.bindLong(4, value.getDeviceType());
        stmt.bindLong(5, value.getType());
        if (value.getData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getData());
        }
        // Booleans are stored as 1 or 0, and the read methods turn any nonzero value back into
        // true.
        final int _tmp;
        _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE _TableNameHandwriting_Daily set _uploadAsus = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE _TableNameHandwriting_Daily set _DATA = ? where _DeviceID = ? and _TYPE = ? and _DateTime = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllColumn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE _TableNameHandwriting_Daily set _DATA = ?, _DateTime = ?, _uploadAsus = ? where _DeviceID = ? and _TYPE = ? and _DateTime = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE _TableNameHandwriting_Daily set _uploadAsus = ? where _DeviceID = ? and _TYPE = ? and _DateTime = ? and _DATA = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from _TableNameHandwriting_Daily where _DeviceID = ? and _TYPE = ? and _DateTime = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final HandwritingData handwritingData) {
    // The adapter runs inside a transaction. If it throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back the insert.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHandwritingData.insert(handwritingData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites _uploadAsus on all rows; for example, passing 0 stores 0 in the whole table. The
  // statement is released in finally, so it stays reusable even after a failure.
  @Override
  public void updateAllUploadFlag(final int uploadStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadStatus);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  // Placeholder 1 holds the new data and placeholders 2 to 4 form the key, so the binding order
  // differs from the parameter order. A null deviceID binds NULL, and _DeviceID = NULL matches no
  // row, so nothing changes.
  @Override
  public void updateData(final String deviceID, final int type, final long dateTime,
      final String data) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateData.acquire();
    int _argIndex = 1;
    if (data == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, data);
    }
    _argIndex = 2;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, dateTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateData.release(_stmt);
    }
  }

  // There are six placeholders: data, the new dateTime and uploadAsus are set, then deviceID, type
  // and original_date locate the row. Example: original_date 1000 and dateTime 2000 move the
  // matching row from 1000 to 2000; if no row has 1000, nothing is updated and no error is raised.
  @Override
  public void updateAllColumn(final String deviceID, final int type, final long original_date,
      final long dateTime, final String data, final int uploadAsus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllColumn.acquire();
    int _argIndex = 1;
    if (data == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, data);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dateTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, uploadAsus);
    _argIndex = 4;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, original_date);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllColumn.release(_stmt);
    }
  }

  // The boolean is converted to 1 or 0 before binding. Because _DATA is part of the match, a row
  // whose data differs from the data passed in keeps its old flag, and a null data matches
  // nothing.
  @Override
  public void updateUploadFlag(final String deviceID, final int type, final long dateTime,
      final String data, final boolean uploadAsus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadFlag.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = uploadAsus ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, dateTime);
    _argIndex = 5;
    if (data == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, data);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadFlag.release(_stmt);
    }
  }

  // Removes every row that matches all three keys; when no row matches, the delete affects zero
  // rows and raises no error.
  @Override
  public void delete(final String deviceID, final int type, final long dateTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, dateTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Binds the four filters, runs the query and copies each row into a new HandwritingData.
  // Example: from 1000 and to 2000 return the rows with _DateTime 1000 through 1999, newest first.
  @Override
  public HandwritingData[] queryDataByIdAndTypeAndTimeRange(final String deviceID, final int type,
      final long dateTimeFrom, final long dateTimeTo) {
    final String _sql = "SELECT * from _TableNameHandwriting_Daily where _DeviceID = ? and _TYPE =? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (deviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, dateTimeFrom);
    _argIndex = 4;
    _statement.bindLong(_argIndex, dateTimeTo);
    __db.assertNotSuspendingTransaction();
    // The false argument leaves the cursor unwrapped, and the null argument means no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array is sized from getCount before iterating, so each row fills the next slot. An
      // empty result gives an empty array, not null.
      final HandwritingData[] _result = new HandwritingData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final HandwritingData _item;
        _item = new HandwritingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
        // _uploadAsus is read as an int and any nonzero value becomes true; for example, 2 reads
        // as true and 0 as false.
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, so both are freed even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same mapping as queryDataByIdAndTypeAndTimeRange but has no device filter, so rows
  // from all devices within [dateTimeFrom, dateTimeTo) are returned, newest first.
  @Override
  public HandwritingData[] queryDataByTypeAndTimeRange(final int type, final long dateTimeFrom,
      final long dateTimeTo) {
    final String _sql = "SELECT * from _TableNameHandwriting_Daily where _TYPE =? and _DateTime >= ? and _DateTime < ? order by _DateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, dateTimeFrom);
    _argIndex = 3;
    _statement.bindLong(_argIndex, dateTimeTo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final HandwritingData[] _result = new HandwritingData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final HandwritingData _item;
        _item = new HandwritingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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

  // Returns the rows of one device and type whose _uploadAsus equals uploadStatus, oldest first.
  // Insert and updateUploadFlag store only 1 or 0. Any other status matches only rows that got
  // that value through updateAllUploadFlag, updateAllColumn or updateUploadFlagByArray.
  @Override
  public HandwritingData[] queryDataByTypeAndUploadCondition(final String deviceID, final int type,
      final int uploadStatus) {
    final String _sql = "SELECT * from _TableNameHandwriting_Daily where _DeviceID = ? and _TYPE = ? and _uploadAsus = ? order by _DateTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uploadStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_DateTime");
      final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_TYPE");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_DATA");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final HandwritingData[] _result = new HandwritingData[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final HandwritingData _item;
        _item = new HandwritingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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

  // The length of the IN list varies, so the SQL is built on each call with one placeholder per
  // element and compiled directly, not taken from a shared statement.
  @Override
  public void updateUploadFlagByArray(final String deviceID, final int type,
      final ArrayList<Long> delArray, final int uploadAsus) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE _TableNameHandwriting_Daily set _uploadAsus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where _DeviceID = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and _TYPE = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and _DateTime in (");
    // For a list of three timestamps this appends "?,?,?", so placeholders 4 to 6 hold the
    // timestamps, after the flag, deviceID and type.
    final int _inputSize = delArray.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadAsus);
    _argIndex = 2;
    if (deviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceID);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 4;
    // Elements are bound from index 4 in list order; a null element binds NULL, which matches no
    // _DateTime in an IN test.
    for (Long _item : delArray) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // As with the other writes, the update commits only if it completes without throwing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
