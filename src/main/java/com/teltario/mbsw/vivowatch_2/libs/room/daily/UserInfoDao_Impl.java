/*
 * Stores and reads back one user-profile row per device ID in the `user_info` table of the
 * RoomDatabase passed to the constructor. insert writes a UserInfo02 through the insertion adapter
 * inside a transaction. queryDataByDeviceId maps the first matching row into a new UserInfo02, or
 * returns null when nothing matches.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserInfo02> __insertionAdapterOfUserInfo02;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery's SQL and calls bind for each entity it writes. INSERT OR
    // REPLACE means a row that breaks a unique or primary-key constraint is deleted and replaced
    // rather than raising an error.
    this.__insertionAdapterOfUserInfo02 = new EntityInsertionAdapter<UserInfo02>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_info` (`_DeviceID`,`gender`,`birthday`,`height`,`weight`,`hand`,`max_heart_rate`,`target_steps`,`target_calories`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo02 value) {
        // Placeholder positions 1 to 9 follow the column list in createQuery, so reordering one
        // without the other writes values into the wrong columns.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getGender());
        stmt.bindLong(3, value.getBirthday());
        // Height and weight are bound as doubles but read back with getFloat in
        // queryDataByDeviceId.
        stmt.bindDouble(4, value.getHeight());
        stmt.bindDouble(5, value.getWeight());
        stmt.bindLong(6, value.getHand());
        stmt.bindLong(7, value.getMaxHeartRate());
        stmt.bindLong(8, value.getTargetSteps());
        stmt.bindLong(9, value.getTargetCalories());
      }
    };
  }

  @Override
  public void insert(final UserInfo02 userInfo) {
    // If the adapter throws, setTransactionSuccessful is skipped and the finally block ends the
    // transaction uncommitted, so no partial write is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo02.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserInfo02 queryDataByDeviceId(final String deviceId) {
    final String _sql = "SELECT * from user_info where _DeviceID = ?";
    // The query object comes from a shared pool and must go back through release, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds SQL NULL, and `_DeviceID = NULL` matches no row, so the method returns
    // null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once. The lookup throws if the table lacks that
      // column.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfHand = CursorUtil.getColumnIndexOrThrow(_cursor, "hand");
      final int _cursorIndexOfMaxHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "max_heart_rate");
      final int _cursorIndexOfTargetSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "target_steps");
      final int _cursorIndexOfTargetCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "target_calories");
      final UserInfo02 _result;
      // Only the first row is mapped. Any further rows with the same device ID are ignored.
      if(_cursor.moveToFirst()) {
        _result = new UserInfo02();
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setGender(_cursor.getInt(_cursorIndexOfGender));
        _result.setBirthday(_cursor.getInt(_cursorIndexOfBirthday));
        _result.setHeight(_cursor.getFloat(_cursorIndexOfHeight));
        _result.setWeight(_cursor.getFloat(_cursorIndexOfWeight));
        _result.setHand(_cursor.getInt(_cursorIndexOfHand));
        _result.setMaxHeartRate(_cursor.getInt(_cursorIndexOfMaxHeartRate));
        _result.setTargetSteps(_cursor.getInt(_cursorIndexOfTargetSteps));
        _result.setTargetCalories(_cursor.getInt(_cursorIndexOfTargetCalories));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
