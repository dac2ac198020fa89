/*
 * Maps RawExercise objects to rows of the raw_exercise table and back through Room. The
 * constructor prepares an INSERT OR REPLACE adapter and a reusable UPDATE statement, which the
 * write methods share. Each query method binds its arguments to a pooled RoomSQLiteQuery and
 * copies the matching rows into new RawExercise objects. It then closes the cursor and releases
 * the query in a finally block. The upload flag is a boolean on the object and is stored as an
 * integer in the table. Each write runs in a transaction that commits only if
 * setTransactionSuccessful is reached.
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

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;

import java.util.ArrayList;

/**
 * Implements RawExerciseDao against one RoomDatabase, and every statement, transaction and cursor
 * it opens goes through __db.
 */
public final class RawExerciseDao_Impl implements RawExerciseDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT text and the binder, and the column order in its query fixes the 1-based
   * indexes used in bind.
   */
  private final EntityInsertionAdapter<RawExercise> __insertionAdapterOfRawExercise;

  /**
   * A single compiled UPDATE reused across calls; every acquire must be matched by a release so a
   * later caller can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;

  public RawExerciseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRawExercise = new EntityInsertionAdapter<RawExercise>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint delete the conflicting row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `raw_exercise` (`model_id`,`display_name`,`_DeviceID`,`start_time`,`timezone`,`exercise_summary`,`exercise_detail`,`note`,`command`,`fw_version`,`app_version`,`_uploadAsus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RawExercise value) {
        // Each nullable String field is bound as SQL NULL when absent, so the row keeps the null
        // and the queries hand it back as null.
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
        // start_time is a primitive long, so it has no null branch and is always bound.
        stmt.bindLong(4, value.getStartTime());
        if (value.getTimezone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimezone());
        }
        if (value.getExerciseSummary() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExerciseSummary());
        }
        // exercise_detail is written from the string form of the detail, and the queries give that
        // same string back through setExerciseDetailToString.
        if (value.getExerciseDetailToString() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExerciseDetailToString());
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
        // The boolean is stored as 1 or 0, and the queries read any nonzero value back as true.
        _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table gets the same flag value.
        final String _query = "UPDATE raw_exercise set _uploadAsus = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RawExercise p) {
    // This Room check refuses to run the blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached; if the adapter throws,
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRawExercise.insert(p);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllUploadFlag(final int flag) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement, which is handed back in finally even when the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    // flag is bound exactly as given, so values other than 0 and 1 can be stored; for example, 2
    // is later read back as true.
    _stmt.bindLong(_argIndex, flag);
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so the caller learns nothing about how many rows
      // were updated.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  @Override
  public RawExercise[] queryAllData() {
    // With no WHERE or ORDER BY clause, rows come back in whatever order SQLite yields them.
    final String _sql = "SELECT * from raw_exercise";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first, so it stays open until the finally block closes
    // it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up once by name, so a missing or renamed column throws here instead of
      // misreading values per row.
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfExerciseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_summary");
      final int _cursorIndexOfExerciseDetailToString = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_detail");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array is sized from the row count, so an empty table gives a zero-length array and
      // never null.
      final RawExercise[] _result = new RawExercise[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawExercise _item;
        _item = new RawExercise();
        final String _tmpModelId;
        // getString returns null for a SQL NULL, so absent text fields come back as null on the
        // object.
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
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpExerciseSummary;
        _tmpExerciseSummary = _cursor.getString(_cursorIndexOfExerciseSummary);
        _item.setExerciseSummary(_tmpExerciseSummary);
        final String _tmpExerciseDetailToString;
        _tmpExerciseDetailToString = _cursor.getString(_cursorIndexOfExerciseDetailToString);
        _item.setExerciseDetailToString(_tmpExerciseDetailToString);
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
        // Only a stored 0 becomes false; 1, 2 or any other nonzero value becomes true.
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released even if mapping throws, so the query
      // object can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RawExercise[] queryDataByUploadCondition(final String did, final int condition) {
    // Returns rows of one device that carry the given flag, with the oldest start_time first.
    final String _sql = "SELECT * from raw_exercise where _DeviceID = ? and _uploadAsus = ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null device id binds NULL, and _DeviceID = NULL is never true in SQL, so the result is
    // then empty.
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    // condition is matched exactly against the stored integer, so 2 finds rows only if an update
    // wrote a flag of 2.
    _statement.bindLong(_argIndex, condition);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfExerciseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_summary");
      final int _cursorIndexOfExerciseDetailToString = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_detail");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      // The array length equals the number of matching rows, so no match gives an empty array.
      final RawExercise[] _result = new RawExercise[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawExercise _item;
        _item = new RawExercise();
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
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpExerciseSummary;
        _tmpExerciseSummary = _cursor.getString(_cursorIndexOfExerciseSummary);
        _item.setExerciseSummary(_tmpExerciseSummary);
        final String _tmpExerciseDetailToString;
        _tmpExerciseDetailToString = _cursor.getString(_cursorIndexOfExerciseDetailToString);
        _item.setExerciseDetailToString(_tmpExerciseDetailToString);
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
  public RawExercise[] queryDataByTimeRange(final String did, final long start, final long end) {
    // The range is half-open: start 1000 and end 2000 match a row at 1000 but not a row at 2000,
    // and start >= end matches nothing.
    final String _sql = "SELECT * from raw_exercise where _DeviceID = ? and start_time >= ? and start_time < ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // As in the other queries, a null device id makes the result empty.
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfExerciseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_summary");
      final int _cursorIndexOfExerciseDetailToString = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_detail");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final RawExercise[] _result = new RawExercise[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawExercise _item;
        _item = new RawExercise();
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
        final String _tmpTimezone;
        _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.setTimezone(_tmpTimezone);
        final String _tmpExerciseSummary;
        _tmpExerciseSummary = _cursor.getString(_cursorIndexOfExerciseSummary);
        _item.setExerciseSummary(_tmpExerciseSummary);
        final String _tmpExerciseDetailToString;
        _tmpExerciseDetailToString = _cursor.getString(_cursorIndexOfExerciseDetailToString);
        _item.setExerciseDetailToString(_tmpExerciseDetailToString);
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
  public long queryDataByFirstLastUpload(final String did, final int fl, final int upload) {
    // fl chooses the sort. With 0, the first CASE yields start_time and the second yields NULL, so
    // the latest row comes first; 1 gives the earliest. Any other fl leaves both keys NULL, so the
    // one row returned is not chosen by start_time.
    final String _sql = "SELECT start_time from raw_exercise where _DeviceID = ? and _uploadAsus = ? order by case when ? = 0 then start_time end desc, case when ? = 1 then start_time end asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    // Values are bound in the order of the ? marks in the SQL, so upload goes second even though
    // fl is the earlier parameter. fl is bound twice, once for each CASE.
    _statement.bindLong(_argIndex, upload);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fl);
    _argIndex = 4;
    _statement.bindLong(_argIndex, fl);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first column of the first row is read; with no match the result is 0, which looks
      // the same as a stored start_time of 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateUploadFlagByArray(final String did, final ArrayList<Long> list,
      final int flag) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the IN list needs one placeholder per element; for
    // example, three elements give in (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE raw_exercise set _uploadAsus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where _DeviceID = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and start_time in (");
    // A null list throws here on size(), before any SQL is compiled.
    final int _inputSize = list.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, flag);
    _argIndex = 2;
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    // List values take placeholders from index 3 on, after flag and did; for example, [100, 200]
    // binds 100 to the third and 200 to the fourth.
    _argIndex = 3;
    for (Long _item : list) {
      // A null element binds NULL, and NULL equals no start_time, so that element matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The update commits only if setTransactionSuccessful is reached and is rolled back when
    // executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
