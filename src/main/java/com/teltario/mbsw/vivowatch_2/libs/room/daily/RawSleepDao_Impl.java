/*
 * Stores and reads raw sleep records in the raw_sleep table of a RoomDatabase, implementing
 * RawSleepDao. The two write paths, insert and updateAllUploadFlag, use statement helpers built
 * once in the constructor. updateUploadFlagByArray instead compiles its own statement on each
 * call, because its IN list changes length. Each write runs inside its own transaction. Each read
 * binds the device id and any time or flag bounds, then maps each cursor row into a new
 * RawSleepEntity with the same twelve-column mapping. The _uploadAsus column holds an integer that
 * surfaces as a boolean on the entity, and several methods select or mark rows by that integer.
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

import java.util.ArrayList;

/**
 * One instance is tied to the database passed to its constructor, and all methods share that
 * database and the two statement helpers below.
 */
public final class RawSleepDao_Impl implements RawSleepDao {
  /**
   * Database used for every transaction, query and statement compilation in this class.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement. Under SQLite's REPLACE rule, a row that
   * conflicts on a unique or primary key is deleted and the new row written in its place, so
   * re-inserting the same record overwrites it rather than failing.
   */
  private final EntityInsertionAdapter<RawSleepEntity> __insertionAdapterOfRawSleepEntity;

  /**
   * Single UPDATE statement kept for reuse across calls to updateAllUploadFlag; each call acquires
   * it and releases it when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;

  /**
   * Both helpers are created here, before any method runs, so insert and updateAllUploadFlag can
   * rely on them being non-null.
   */
  public RawSleepDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRawSleepEntity = new EntityInsertionAdapter<RawSleepEntity>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders, one per listed column in this order. bind uses the same 1-based
        // positions, so adding or reordering a column means changing the column list, the
        // placeholders and bind together.
        return "INSERT OR REPLACE INTO `raw_sleep` (`model_id`,`display_name`,`_DeviceID`,`start_time`,`end_time`,`timezone`,`value`,`note`,`command`,`fw_version`,`app_version`,`_uploadAsus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RawSleepEntity value) {
        // Every nullable text field takes the same branch: a null value binds SQL NULL, and any
        // other value is bound as a string at its fixed position.
        if (value.getModelId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModelId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        // Start and end times are bound as integers with no null branch, unlike the text columns
        // around them.
        stmt.bindLong(4, value.getStartTime());
        stmt.bindLong(5, value.getEndTime());
        if (value.getTimezone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimezone());
        }
        if (value.getValue() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getValue());
        }
        if (value.getNote() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNote());
        }
        if (value.getCommand() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCommand());
        }
        if (value.getFwVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFwVersion());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAppVersion());
        }
        final int _tmp;
        // The boolean is written as 1 for true and 0 for false. Readers in this class treat any
        // non-zero value as true.
        _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    // Reusable statement for the bulk flag update. Its single placeholder is bound again on each
    // call.
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so one execution sets the flag on every row of raw_sleep, across
        // all devices.
        final String _query = "UPDATE raw_sleep set _uploadAsus = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RawSleepEntity entity) {
    // Room check that this blocking call is not made from within a suspending transaction on the
    // same database.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRawSleepEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllUploadFlag(final int _uploadAsus) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement. The release in the finally block hands it back, so later calls
    // can reuse it.
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    // The int is bound as given, and nothing limits it to 0 or 1. For example,
    // updateAllUploadFlag(2) stores 2, which the queries here read back as true.
    _stmt.bindLong(_argIndex, _uploadAsus);
    __db.beginTransaction();
    try {
      // The affected row count returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is returned whether the update
      // succeeded or threw.
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  @Override
  public RawSleepEntity[] queryAllData() {
    // Unfiltered: reads every row of every device, with no ORDER BY, so the order of the result is
    // not fixed.
    final String _sql = "SELECT * from raw_sleep";
    // The query takes zero bind arguments. The pooled query object is returned by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once, before the loop. A missing column throws instead of
      // yielding -1, so a change to the table's columns fails here rather than producing misread
      // rows.
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array is sized from getCount before iterating, so it holds exactly one entity per row.
      // With no rows, the result is an empty array, not null.
      final RawSleepEntity[] _result = new RawSleepEntity[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so moveToNext visits each row once, in cursor
      // order, and fills the array from index 0.
      while(_cursor.moveToNext()) {
        final RawSleepEntity _item;
        _item = new RawSleepEntity();
        final String _tmpModelId;
        // Text columns are read with getString and set on the entity with no null check, so
        // whatever the cursor yields is passed through.
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpStartTime;
        // Times are read as longs, the same integer form that bind wrote.
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpCommand;
        _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        _item.setCommand(_tmpCommand);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        _item.setFwVersion(_tmpFwVersion);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
        final boolean _tmpUploadAsus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploadAsus);
        // Any non-zero stored value becomes true. For example, 1 or 2 gives true and 0 gives
        // false.
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RawSleepEntity[] queryDataByTime(final String _DeviceID, final long startTime,
      final long endTime) {
    // Half-open window on start_time: startTime is inclusive and endTime is exclusive. For
    // example, bounds 1000 and 2000 return a row starting at 1000 but not one starting at 2000.
    // Results come oldest start first.
    final String _sql = "SELECT * from raw_sleep where _DeviceID = ? and start_time >= ? and start_time < ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null device id binds NULL. Because "= NULL" is never true in SQL, the query then returns
    // an empty array rather than rows with a null id.
    if (_DeviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final RawSleepEntity[] _result = new RawSleepEntity[_cursor.getCount()];
      int _index = 0;
      // Uses the same row-to-entity mapping as queryAllData. A change to the entity's columns has
      // to be repeated in each query method of this class.
      while(_cursor.moveToNext()) {
        final RawSleepEntity _item;
        _item = new RawSleepEntity();
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpCommand;
        _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        _item.setCommand(_tmpCommand);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        _item.setFwVersion(_tmpFwVersion);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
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

  @Override
  public RawSleepEntity[] queryDataByEndTime(final String _DeviceID, final long startEndTime,
      final long endEndTime) {
    // Filters on end_time, with both bounds inclusive, unlike the exclusive upper bound in
    // queryDataByTime. For example, bounds 1000 and 2000 include a row ending at 2000. Results are
    // sorted by end_time ascending.
    final String _sql = "SELECT * from raw_sleep where _DeviceID = ? and end_time >= ? and end_time <= ? order by end_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null device id binds NULL and matches no row, so the result is an empty array.
    if (_DeviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startEndTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endEndTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final RawSleepEntity[] _result = new RawSleepEntity[_cursor.getCount()];
      int _index = 0;
      // Same mapping as the other queries, applied to rows already ordered by end_time.
      while(_cursor.moveToNext()) {
        final RawSleepEntity _item;
        _item = new RawSleepEntity();
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpCommand;
        _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        _item.setCommand(_tmpCommand);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        _item.setFwVersion(_tmpFwVersion);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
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

  @Override
  public RawSleepEntity[] queryDataByUploadCondition(final String _DeviceID, final int uploadAsus) {
    // Matches _uploadAsus by exact integer equality. For example, passing 1 misses a row stored as
    // 2, even though that row reads back as true.
    final String _sql = "SELECT * from raw_sleep where _DeviceID = ? and _uploadAsus = ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (_DeviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 2;
    // The flag is bound as a plain integer, the same form that insert and the update methods
    // write.
    _statement.bindLong(_argIndex, uploadAsus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final RawSleepEntity[] _result = new RawSleepEntity[_cursor.getCount()];
      int _index = 0;
      // Same twelve-column mapping as the other queries, applied in start_time order.
      while(_cursor.moveToNext()) {
        final RawSleepEntity _item;
        _item = new RawSleepEntity();
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpCommand;
        _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        _item.setCommand(_tmpCommand);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        _item.setFwVersion(_tmpFwVersion);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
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

  @Override
  public long queryDataByFirstLastUpload(final String _DeviceID, final int queryType, final int uploadAsus) {
    // Both ORDER BY terms are CASE expressions driven by queryType. With 0, the first term is
    // start_time, sorted descending, and the second term is NULL for every row, so the latest
    // start comes first. With 1, the first term is NULL throughout and the second sorts ascending,
    // so the earliest start comes first. Any other value leaves both terms NULL, and the single
    // row returned is then in no defined order.
    final String _sql = "SELECT start_time from raw_sleep where _DeviceID = ? and _uploadAsus = ? order by case when ? = 0 then start_time end desc, case when ? = 1 then start_time end asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (_DeviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, uploadAsus);
    _argIndex = 3;
    // queryType is bound twice because each CASE expression has its own placeholder, at positions
    // 3 and 4.
    _statement.bindLong(_argIndex, queryType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, queryType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // getLong(0) reads the only selected column. With no matching row, the method returns 0, so
      // callers cannot tell an empty result from a stored start_time of 0.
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

  @Override
  public RawSleepEntity[] queryDataByDayTime(final String _DeviceID, final long dayTime) {
    // Selects start_time in [dayTime, dayTime + 86400000), where 86400000 is 24 × 60 × 60 × 1000.
    // For example, dayTime 0 covers 0 through 86399999. The window starts exactly at the caller's
    // value, with no alignment done here.
    final String _sql = "SELECT * from raw_sleep where _DeviceID = ? and start_time >= ? and start_time < (? + 86400000) order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (_DeviceID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, dayTime);
    _argIndex = 3;
    // dayTime is bound twice: once as the lower bound and once as the base of the upper bound,
    // which SQLite computes.
    _statement.bindLong(_argIndex, dayTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final RawSleepEntity[] _result = new RawSleepEntity[_cursor.getCount()];
      int _index = 0;
      // Same mapping as queryDataByTime, restricted to the one window.
      while(_cursor.moveToNext()) {
        final RawSleepEntity _item;
        _item = new RawSleepEntity();
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpCommand;
        _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        _item.setCommand(_tmpCommand);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        _item.setFwVersion(_tmpFwVersion);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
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

  @Override
  public void updateUploadFlagByArray(final String _DeviceID, final ArrayList<Long> strStartTimes,
      final int uploadAsus) {
    // Called before the SQL is built or compiled, so a call from the wrong context fails before
    // any work is done.
    __db.assertNotSuspendingTransaction();
    // The IN list length varies per call, so the SQL text is built here at runtime instead of
    // being held in a shared statement.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE raw_sleep set _uploadAsus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where _DeviceID = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and start_time in (");
    final int _inputSize = strStartTimes.size();
    // Appends one comma-separated placeholder per start time. For example, three times give
    // (?,?,?), so the statement takes 2 + 3 = 5 arguments. An empty list gives "in ()", which
    // SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call, because the placeholder count can differ between calls.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // The binding order follows the SQL text: the flag first, then the device id, then the start
    // times from position 3 onward.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadAsus);
    _argIndex = 2;
    if (_DeviceID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _DeviceID);
    }
    _argIndex = 3;
    for (Long _item : strStartTimes) {
      // A null element binds NULL, which cannot equal any start_time in an IN list, so it marks
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The update is made inside a transaction, so either all listed rows change or, if execution
    // throws, none do.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
