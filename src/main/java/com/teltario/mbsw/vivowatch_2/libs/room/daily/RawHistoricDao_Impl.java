/*
 * Stores and reads rows of the raw_historic table through Room, one row per RawHistoric object
 * with twelve columns. Inserts go through one insertion adapter that replaces colliding rows, and
 * the two upload-flag updates each run inside their own transaction. The query methods differ only
 * in their WHERE and ORDER BY clauses and share the same cursor-to-object copy. Each query fills
 * an array sized from the cursor count and returns a zero-length array when nothing matches. Each
 * query holds pooled statement objects and a cursor and releases them in a finally block, so an
 * exception mid-read still frees them.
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

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;

import java.util.ArrayList;

/**
 * Implements RawHistoricDao on top of one RoomDatabase. It holds no per-call state, so concurrent
 * callers share only the database and the two reusable statement holders below.
 */
public final class RawHistoricDao_Impl implements RawHistoricDao {
  /**
   * Database that every method checks, opens transactions on and queries through; it is passed in
   * by the caller and kept for the life of this object.
   */
  private final RoomDatabase __db;
  /**
   * Reused for every insert so the INSERT statement is compiled once and then only rebound per
   * row.
   */
  private final EntityInsertionAdapter<RawHistoric> __insertionAdapterOfRawHistoric;
  /**
   * Holds one compiled UPDATE that is acquired and released around each updateAllUploadFlag call
   * instead of being recompiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllUploadFlag;
  public RawHistoricDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the INSERT below must match the bind indexes 1 to 12 in bind(); moving a
    // column in one without the other writes values into the wrong columns.
    this.__insertionAdapterOfRawHistoric = new EntityInsertionAdapter<RawHistoric>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing one on a uniqueness constraint
        // deletes the old row and writes this one, rather than failing the insert.
        return "INSERT OR REPLACE INTO `raw_historic` (`model_id`,`display_name`,`_DeviceID`,`start_time`,`timezone`,`value`,`note`,`command`,`fw_version`,`app_version`,`_uploadAsus`,`_uploadGoogleFit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one RawHistoric into the twelve placeholders; each nullable string field is bound
      // as SQL NULL when absent, because bindString does not accept a null value.
      @Override
      public void bind(SupportSQLiteStatement stmt, RawHistoric value) {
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
        // Start time is a primitive long, so it needs no null check and is always bound as an
        // integer.
        stmt.bindLong(4, value.getStartTime());
        if (value.getTimezone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimezone());
        }
        if (value.getValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getValue());
        }
        if (value.getNote() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNote());
        }
        if (value.getCommand() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCommand());
        }
        if (value.getFwVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFwVersion());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAppVersion());
        }
        // Both upload booleans are stored as integers, true as 1 and false as 0; the query methods
        // turn them back with a nonzero test.
        final int _tmp;
        _tmp = value.getUploadAsus() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUploadGoogleFit() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    // The UPDATE has no WHERE clause, so executing it rewrites the flag on every row of the table.
    this.__preparedStmtOfUpdateAllUploadFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE raw_historic set _uploadAsus = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one row inside its own transaction; if the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(final RawHistoric data) {
    // Room's check that this blocking call is not made from inside a coroutine-based transaction,
    // where it could deadlock; it throws instead of blocking.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A null data argument is passed straight to the adapter; nothing here guards against it.
      __insertionAdapterOfRawHistoric.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, committing only when
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Sets the _uploadAsus flag to ind on every row at once, for example ind 0 clears the flag
   * everywhere; ind is stored as given, not limited to 0 or 1.
   */
  @Override
  public void updateAllUploadFlag(final int ind) {
    __db.assertNotSuspendingTransaction();
    // Acquire returns the shared compiled statement, so it must be released exactly once after use
    // or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllUploadFlag.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts; only the execution itself needs to be inside
    // it.
    _stmt.bindLong(_argIndex, ind);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the same finally so the shared statement is handed back
      // even when the update throws.
      __preparedStmtOfUpdateAllUploadFlag.release(_stmt);
    }
  }

  /**
   * Returns every row in whatever order SQLite yields them, since the SQL has no ORDER BY; an
   * empty table gives a zero-length array.
   */
  @Override
  public RawHistoric[] queryAllData() {
    final String _sql = "SELECT * from raw_historic";
    // Takes a pooled query object with zero argument slots; it goes back to the pool in the
    // finally block and must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // False asks for the live cursor rather than a copy, and null means no cancellation signal, so
    // the read cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop; the lookup throws if a column
      // is absent, so a table without any of these twelve columns fails here rather than mid-read.
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      // The array is sized from the row count before reading, so each moveToNext fills exactly one
      // slot and the array has no null gaps.
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      // Builds a fresh RawHistoric per row and copies every column through its setter; null text
      // columns come back as null strings.
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        // Any nonzero stored value reads as true, so a flag written as 2 by updateAllUploadFlag
        // still comes back as true.
        _tmpUploadAsus = _tmp != 0;
        _item.setUploadAsus(_tmpUploadAsus);
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Cursor is closed before the pooled query is released, and both happen even if a column
      // read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows of one device whose start_time lies in the half-open range from startTime up to
   * but not including limit, oldest first; for startTime 1000 and limit 2000 a row at 1999 is kept
   * and one at 2000 is not.
   */
  @Override
  public RawHistoric[] queryDataByTimeAndId(final String id, final long startTime, final long limit) {
    // Limit is an exclusive upper bound on start_time, not a row count; when limit is at or below
    // startTime the range is empty.
    final String _sql = "SELECT * from raw_historic where _DeviceID = ? and start_time >= ? and start_time < ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null id is bound as SQL NULL, and _DeviceID = NULL is never true in SQL, so a null id
    // always yields an empty array.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    // Each argument slot is bound in the order its placeholder appears in the SQL; reordering the
    // clauses means renumbering these indexes.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      // Same copy loop as queryAllData; only the WHERE clause and the ascending start_time order
      // differ.
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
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
   * Same half-open time window as queryDataByTimeAndId but across all devices, so rows from
   * different devices come back interleaved by start_time.
   */
  @Override
  public RawHistoric[] queryDataByTime(final long startTime, final long limit) {
    // Two placeholders, so the pooled query is acquired with two slots; a mismatch between slots
    // and placeholders leaves an argument unbound.
    final String _sql = "SELECT * from raw_historic where start_time >= ? and start_time < ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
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
   * Like queryDataByTimeAndId with an extra match on the _uploadGoogleFit column against
   * googleFit, for example googleFit 0 returns only rows whose flag was stored as false.
   */
  @Override
  public RawHistoric[] queryDataByTimeAndGoogleFitUpload(final String id, final long startTime,
      final long limit, final int googleFit) {
    // Because booleans are stored as 1 or 0, a googleFit value other than 0 or 1 matches no row
    // written through insert.
    final String _sql = "SELECT * from raw_historic where _DeviceID = ? and start_time >= ? and start_time < ? and _uploadGoogleFit = ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    // The fourth slot takes the integer flag; the earlier slots keep the same order as the other
    // time-window queries.
    _statement.bindLong(_argIndex, googleFit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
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
   * Returns every row of one device whose _uploadAsus column equals upload, oldest first, with no
   * time limit.
   */
  @Override
  public RawHistoric[] queryDataByUploadCondition(final String id, final int upload) {
    // The match is exact, so rows set to a value such as 2 by updateAllUploadFlag are found only
    // when upload is that same value.
    final String _sql = "SELECT * from raw_historic where _DeviceID = ? and _uploadAsus = ? order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // Upload is bound as an integer; the id is bound first because its placeholder comes first.
    _statement.bindLong(_argIndex, upload);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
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
   * Returns a single start_time for the device's rows with the given upload value: flag 0 gives
   * the latest and flag 1 the earliest, and 0 comes back when no row matches.
   */
  @Override
  public long queryDataByFirstLastUpload(final String id, final int flag, final int upload) {
    // Each CASE yields start_time only when its test on the flag holds, otherwise NULL; with flag
    // 0 the first key sorts descending and the second is NULL for every row, and with flag 1 the
    // reverse, so LIMIT 1 picks the newest or the oldest row.
    final String _sql = "SELECT start_time from raw_historic where _DeviceID = ? and _uploadAsus = ? order by case when ? = 0 then start_time end desc, case when ? = 1 then start_time end asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, upload);
    _argIndex = 3;
    // Flag is bound twice because each CASE has its own placeholder; binding only one would leave
    // the other unbound.
    _statement.bindLong(_argIndex, flag);
    _argIndex = 4;
    _statement.bindLong(_argIndex, flag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first row matters, as the SQL already limits the result to one row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // Zero stands for no matching row, so a caller cannot tell that apart from a row whose
        // start_time is actually 0.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one device's rows from startTime up to but not including startTime plus 86400000,
   * oldest first; for startTime 0 that keeps start_time values 0 through 86399999.
   */
  @Override
  public RawHistoric[] queryHourDataByDayTime(final String id, final long startTime) {
    // The upper bound is computed by SQLite from the same startTime, so the window width is fixed
    // in the SQL rather than passed by the caller.
    final String _sql = "SELECT * from raw_historic where _DeviceID = ? and start_time >= ? and start_time < (? + 86400000) order by start_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    // StartTime is bound into two slots, the lower bound and the base of the sum, since each
    // placeholder needs its own value.
    _statement.bindLong(_argIndex, startTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfUploadAsus = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadAsus");
      final int _cursorIndexOfUploadGoogleFit = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploadGoogleFit");
      final RawHistoric[] _result = new RawHistoric[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RawHistoric _item;
        _item = new RawHistoric();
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
        final boolean _tmpUploadGoogleFit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadGoogleFit);
        _tmpUploadGoogleFit = _tmp_1 != 0;
        _item.setUploadGoogleFit(_tmpUploadGoogleFit);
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
   * Sets _uploadAsus to flag on the device's rows whose start_time is in the given list and
   * returns how many rows were changed; firmwareId is the value matched against _DeviceID.
   */
  @Override
  public int updateUploadFlagByArray(final String firmwareId, final ArrayList<Long> time,
      final int flag) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled per call because the number of IN placeholders depends on the list
    // size; for three times it ends with start_time in (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE raw_historic set _uploadAsus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where _DeviceID = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and start_time in (");
    final int _inputSize = time.size();
    // Writes one question mark per list element, comma-separated, so the placeholder count always
    // equals time.size().
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh each call rather than taken from a shared holder, since the text changes with
    // the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Slot 1 is the new flag and slot 2 the device id; the list elements start at slot 3 to follow
    // the order of the placeholders.
    _stmt.bindLong(_argIndex, flag);
    _argIndex = 2;
    // A null firmwareId binds NULL, which makes the _DeviceID test never true, so no row is
    // changed and 0 is returned.
    if (firmwareId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, firmwareId);
    }
    _argIndex = 3;
    for (Long _item : time) {
      // A null element binds NULL, which never equals a start_time inside IN, so that entry
      // selects nothing while the others still apply.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Executed in a transaction so all matched rows change together or, on an exception, none do.
    __db.beginTransaction();
    try {
      // ExecuteUpdateDelete returns the number of rows the UPDATE changed; it is returned only
      // after setTransactionSuccessful, and endTransaction still runs in finally.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
