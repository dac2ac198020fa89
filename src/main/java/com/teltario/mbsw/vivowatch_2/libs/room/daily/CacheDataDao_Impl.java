/*
 * Stores and reads cached per-device results in CacheDataTable through Room. The constructor
 * builds one insert adapter and two reusable delete statements on the given database. Write
 * methods bind their arguments and run inside a transaction that commits only if no exception is
 * thrown. Each query binds its arguments into a pooled RoomSQLiteQuery, runs it and passes the
 * cursor to __readCacheDataEntities, which turns every row into a CacheDataEntity. Statements,
 * cursors and queries are released in finally blocks, so pooled objects go back even when the
 * database call fails.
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

import java.util.ArrayList;

/**
 * Room implementation of CacheDataDao over CacheDataTable. Inserts skip a row whose key
 * (serial_number, model_id, start_time, type) is already stored.
 */
public final class CacheDataDao_Impl implements CacheDataDao {
  /**
   * The Room database that every statement is compiled against and every transaction is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Shared by both insert overloads; it reuses one compiled INSERT and binds each entity in turn.
   */
  private final EntityInsertionAdapter<CacheDataEntity> __insertionAdapterOfCacheDataEntity;

  /**
   * Both delete statements are acquired per call and released in finally, so a caller that finds
   * the shared statement busy gets its own instead of sharing bound arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdTypeAndTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CacheDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheDataEntity = new EntityInsertionAdapter<CacheDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the order bind fills them, 1 to 6. OR IGNORE makes a conflicting
        // row a silent no-op, so a second insert with new data does not update an existing cache
        // row.
        return "INSERT OR IGNORE INTO `CacheDataTable` (`serial_number`,`model_id`,`start_time`,`end_time`,`type`,`data`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheDataEntity value) {
        // A null string goes in as SQL NULL because bindString does not accept null; the same
        // pattern repeats for model, type and data.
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
        // The two times are primitives, so they are always bound as integers and never as NULL.
        stmt.bindLong(3, value.getStartTime());
        stmt.bindLong(4, value.getEndTime());
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getData());
        }
      }
    };
    this.__preparedStmtOfDeleteByIdTypeAndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows that match all three values exactly are removed. A null deviceId or type binds
        // NULL, and "= NULL" matches nothing, so such a call deletes no row.
        final String _query = "DELETE from CacheDataTable where serial_number = ? AND type = ? AND end_time = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from CacheDataTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CacheDataEntity cacheDataEntity) {
    // Room's check that this blocking call is not made inside a suspending transaction; it throws
    // if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the transaction back.
      __insertionAdapterOfCacheDataEntity.insert(cacheDataEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final ArrayList<CacheDataEntity> cacheDataEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so an exception part-way leaves none of it
      // written; an empty list commits nothing.
      __insertionAdapterOfCacheDataEntity.insert(cacheDataEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIdTypeAndTime(final String deviceId, final String type, final long endTime) {
    __db.assertNotSuspendingTransaction();
    // acquire may hand back the shared compiled statement. If it were not released, later calls
    // would find it still held and build new statements each time.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdTypeAndTime.acquire();
    int _argIndex = 1;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, endTime);
    // Arguments are bound before the transaction opens; only the execution itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released even if executeUpdateDelete throws.
      __preparedStmtOfDeleteByIdTypeAndTime.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Deletes every row of every device; there is no filter argument to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public CacheDataEntity[] queryDataByMoreTypeAndTimeRange(final String type1, final String type2, final long start, final long end) {
    // Both time bounds are inclusive and test only end_time. With start 100 and end 200, rows
    // ending at 100, 150 or 200 match, and a row from 50 to 120 matches by its end even though it
    // began before start.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND (type = ? OR type = ?)";
    // The count passed to acquire must equal the number of ? placeholders, here 4.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    // A null type binds NULL, which no "type = ?" test matches, so a null type1 leaves only
    // type2's rows.
    if (type1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type1);
    }
    _argIndex = 4;
    if (type2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type2);
    }
    __db.assertNotSuspendingTransaction();
    // false keeps Room from first copying the cursor into memory, and null means the query cannot
    // be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      // The cursor and the pooled query are both freed even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByTypeAndTimeRangeOrderById(final String type, final long start, final long end) {
    // Uses the same inclusive end_time window as above, for one type only.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByTypeAndTimeRangeAndId(final String type, final String serialNumber, final long start, final long end) {
    // Adds a device filter; rows come back with the oldest end_time first.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND type = ? and serial_number = ? order by end_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 4;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByTypeAndEndTimeRangeAndId(final String type, final String serialNumber, final long start, final long end) {
    // Uses the same filter as queryDataByTypeAndTimeRangeAndId but sorts the newest end_time
    // first, so index 0 holds the latest row.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND type = ? and serial_number = ? order by end_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 4;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByMoreTypeAndTimeRangeAndId(final String type1, final String type2, final String serialNumber, final long start, final long end) {
    // "asc" applies only to start_time, but end_time is also ascending by default. For example,
    // rows ending at 200 with starts 150 and 100 come back as 100 then 150, and both follow any
    // row ending at 180.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND (type = ? OR type = ?) and serial_number = ? order by end_time,start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    if (type1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type1);
    }
    _argIndex = 4;
    if (type2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type2);
    }
    _argIndex = 5;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByTypeAndTimeRange(final String type, final long start, final long end) {
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? AND type = ? order by end_time,start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByTimeRange(final long start, final long end) {
    // No type or device filter: every cached row whose end_time falls in the window, from every
    // device.
    final String _sql = "SELECT * from CacheDataTable where end_time >= ? AND end_time <= ? order by end_time,start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheDataEntity[] queryDataByDeviceId(final String serialNumber) {
    // All rows of one device, oldest end_time first, with no time or type limit.
    final String _sql = "SELECT * from CacheDataTable where serial_number = ? order by end_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readCacheDataEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private CacheDataEntity[] __readCacheDataEntities(final Cursor _cursor) {
    // getColumnIndexOrThrow throws if the cursor lacks any of the six columns, before a single row
    // is read.
    final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
    final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    // The array is sized from the row count up front, so an empty result is a zero-length array
    // and never null.
    final CacheDataEntity[] _result = new CacheDataEntity[_cursor.getCount()];
    int _index = 0;
    // A fresh cursor sits before the first row, so moveToNext reads each row exactly once, in the
    // order the SQL returned them.
    while(_cursor.moveToNext()) {
      final CacheDataEntity _item;
      final String _tmpDeviceId;
      _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
      final String _tmpModelId;
      _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
      final long _tmpStartTime;
      _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
      final long _tmpEndTime;
      _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
      final String _tmpType;
      _tmpType = _cursor.getString(_cursorIndexOfType);
      final String _tmpData;
      _tmpData = _cursor.getString(_cursorIndexOfData);
      // Argument order follows CacheDataEntity's constructor: device, model, start, end, type,
      // data.
      _item = new CacheDataEntity(_tmpDeviceId,_tmpModelId,_tmpStartTime,_tmpEndTime,_tmpType,_tmpData);
      _result[_index] = _item;
      _index ++;
    }
    return _result;
  }
}
