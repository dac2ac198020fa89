/*
 * Backs the alarm DAO with Room. A reusable insertion adapter writes rows inside an explicit
 * transaction. The device query binds its one argument, maps each cursor row into an AlarmSettings
 * through column indexes fetched once, and fills a fixed-size array. The cursor and pooled
 * statement are released in finally blocks, so they are freed even when mapping throws.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmDao_Impl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AlarmSettings> __insertionAdapterOfAlarmSettings;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions 1 to 4 in createQuery must match the bind indexes below, in the column
    // order listed there.
    this.__insertionAdapterOfAlarmSettings = new EntityInsertionAdapter<AlarmSettings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `alarm_settings` (`_DeviceID`,`alarm_id`,`time`,`weekday`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmSettings value) {
        // Only the device id is null-checked; a null is bound as SQL NULL rather than passed to
        // bindString.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getAlarmId());
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getWeekday());
      }
    };
  }

  @Override
  public void insert(final AlarmSettings alarmSettings) {
    // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so a
    // failed insert leaves nothing behind.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarmSettings.insert(alarmSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AlarmSettings[] queryDataByDeviceId(final String deviceId) {
    final String _sql = "SELECT * from alarm_settings where _DeviceID = ? order by alarm_id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since _DeviceID = NULL is never true in SQL, the result is then an
    // empty array.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException before any row
      // is read.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWeekday = CursorUtil.getColumnIndexOrThrow(_cursor, "weekday");
      // Sized from getCount up front, so _index fills it exactly; three matching rows give a
      // length-3 array in alarm_id order.
      final AlarmSettings[] _result = new AlarmSettings[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AlarmSettings _item;
        _item = new AlarmSettings();
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpAlarmId;
        _tmpAlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        _item.setAlarmId(_tmpAlarmId);
        final int _tmpTime;
        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpWeekday;
        _tmpWeekday = _cursor.getInt(_cursorIndexOfWeekday);
        _item.setWeekday(_tmpWeekday);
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
