/*
 * Persists and reads watch device records in the device_info table through Room's runtime helpers,
 * mapping each row to a DeviceInfo02 object with thirty-three columns. The constructor builds two
 * reusable statements tied to the shared RoomDatabase: an upsert adapter used by insert and a
 * parameterised delete used by deleteByDeviceId. Both writes run inside a transaction that is
 * marked successful only after the statement executes, so a thrown exception rolls the write back.
 * The two queries bind their arguments into a pooled RoomSQLiteQuery, resolve every column index
 * by name before reading any row, copy each column into a setter, and close the cursor and release
 * the query in a finally block.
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

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;

public final class DeviceInfoDao_Impl implements DeviceInfoDao {
  /**
   * The database that every statement, transaction and query in this class runs against; it is
   * supplied once at construction and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Holds the upsert SQL and the mapping from a DeviceInfo02 to its 33 positional parameters;
   * insert delegates to it, so the column list and the binding order live in one place.
   */
  private final EntityInsertionAdapter<DeviceInfo02> __insertionAdapterOfDeviceInfo02;

  /**
   * A single reusable DELETE statement; the acquire and release around each use let repeated
   * deletes share one compiled statement instead of compiling the SQL every time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

  /**
   * Both helpers are created here, but neither compiles its SQL until it is first acquired, so
   * building this object issues no statement against the database.
   */
  public DeviceInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter is bound to __db, which lets its insert acquire, execute and release a compiled
    // statement from that same database on each call.
    this.__insertionAdapterOfDeviceInfo02 = new EntityInsertionAdapter<DeviceInfo02>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes this an upsert: when the new row collides with an existing row
        // on a unique or primary-key constraint, SQLite removes the old row and inserts this one,
        // so every column is overwritten rather than merged. The order of the names here defines
        // parameter positions 1 to 33, and bind must follow it exactly.
        return "INSERT OR REPLACE INTO `device_info` (`_DeviceID`,`mac_address`,`model_id`,`priority`,`connected_time`,`mcu_fw_version`,`mcu_boot_loader_version`,`ble_fw_version`,`ble_boot_loader_version`,`gps_fw_version`,`gps_epo_version`,`touch_fw_version`,`touch_cfg_version`,`font_package_version`,`display_language`,`hr_measurement_period`,`bp_measurement_period`,`display_time_offset`,`notify_vibration`,`time_to_move_reminder`,`call_notify`,`message_notify`,`step_reached_notify`,`calories_reached_notify`,`o2_measurement_switch`,`o2_measurement_period`,`bp_measurement_switch`,`hr_measurement_switch`,`bp_sys_range_max`,`bp_sys_range_min`,`bp_dia_range_max`,`bp_dia_range_min`,`watch_face_ids`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 33 placeholders in the same order as the column list; positions are 1-based, so
      // moving a column in the SQL without moving its bind call would write values into the wrong
      // columns without any error.
      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo02 value) {
        // bindString rejects null, so each text field is checked first and a null value is stored
        // as SQL NULL rather than as some placeholder string.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMacAddress());
        }
        if (value.getModelId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModelId());
        }
        // Numeric fields have no null branch and go through bindLong; priority lands at position 4
        // and connected_time at position 5, matching the fourth and fifth names in the column
        // list.
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getConnectedTime());
        if (value.getMcuFwVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMcuFwVersion());
        }
        if (value.getMcuBootLoaderVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMcuBootLoaderVersion());
        }
        if (value.getBleFwVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBleFwVersion());
        }
        if (value.getBleBootLoaderVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBleBootLoaderVersion());
        }
        if (value.getGpsFwVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGpsFwVersion());
        }
        if (value.getGpsEpoVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGpsEpoVersion());
        }
        if (value.getTouchFwVersion() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTouchFwVersion());
        }
        if (value.getTouchCfgVersion() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTouchCfgVersion());
        }
        if (value.getFontPackageVersion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFontPackageVersion());
        }
        // Positions 15 through 32 are the integer settings, bound in one run in column-list order;
        // for example bp_sys_range_max is the 29th name in the INSERT and so is bound at index 29.
        stmt.bindLong(15, value.getDisplayLanguage());
        stmt.bindLong(16, value.getHrMeasurementPeriod());
        stmt.bindLong(17, value.getBpMeasurementPeriod());
        stmt.bindLong(18, value.getDisplayTimeOffset());
        stmt.bindLong(19, value.getNotifyVibration());
        stmt.bindLong(20, value.getTimeToMoveReminder());
        stmt.bindLong(21, value.getCallNotify());
        stmt.bindLong(22, value.getMessageNotify());
        stmt.bindLong(23, value.getStepReachedNotify());
        stmt.bindLong(24, value.getCaloriesReachedNotify());
        stmt.bindLong(25, value.getO2MeasurementSwitch());
        stmt.bindLong(26, value.getO2MeasurementPeriod());
        stmt.bindLong(27, value.getBpMeasurementSwitch());
        stmt.bindLong(28, value.getHrMeasurementSwitch());
        stmt.bindLong(29, value.getBpSysRangeMax());
        stmt.bindLong(30, value.getBpSysRangeMin());
        stmt.bindLong(31, value.getBpDiaRangeMax());
        stmt.bindLong(32, value.getBpDiaRangeMin());
        // The last column, watch_face_ids, is text at position 33 and follows the same
        // null-to-NULL rule as the other string fields.
        if (value.getFaceIDs() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getFaceIDs());
        }
      }
    };
    // Deletes use a shared statement with one placeholder, so the device id is bound per call in
    // deleteByDeviceId rather than written into the SQL.
    this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single ? is filled in deleteByDeviceId, so the device id never becomes part of the
        // SQL text itself.
        final String _query = "DELETE from device_info where _DeviceID = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one record as an upsert inside its own transaction; if the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(final DeviceInfo02 deviceInfo) {
    // Room's check that rejects this blocking call when it is made from within a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceInfo02.insert(deviceInfo);
      // Must come after the insert and before endTransaction, because endTransaction commits only
      // when this flag has been set and otherwise rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose _DeviceID equals deviceId; if no row matches, nothing changes and no
   * error is raised. A null deviceId is bound as NULL, and because "= NULL" is never true in SQL,
   * such a call deletes nothing.
   */
  @Override
  public void deleteByDeviceId(final String deviceId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if the shared one is already
    // in use, so it must be paired with the release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeviceId.acquire();
    if (deviceId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, deviceId);
    }
    // The argument is bound before the transaction opens and only the execution runs inside it, so
    // the delete commits only if executeUpdateDelete returns without throwing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement stays reserved until the transaction
      // is over; if it were never released, each later delete would compile a new statement
      // instead of reusing this one.
      __preparedStmtOfDeleteByDeviceId.release(_stmt);
    }
  }

  /**
   * Returns the first row whose _DeviceID matches, or null when none does, which includes a null
   * deviceId since "= NULL" matches nothing. If several rows share the id, only the first one the
   * cursor yields is mapped.
   */
  @Override
  public DeviceInfo02 queryDataByDeviceId(final String deviceId) {
    final String _sql = "SELECT * from device_info where _DeviceID = ?";
    // Takes a pooled query object sized for one argument; the matching release in the finally
    // block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Placeholders are numbered from 1, and this query has exactly one.
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag asks DBUtil not to copy the cursor into memory and null passes no
    // cancellation signal, so the cursor reads from the database directly and has to be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved by name before any row is read; getColumnIndexOrThrow
      // throws if the result lacks one of these columns, so a schema missing a column fails here
      // rather than while mapping a row.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfConnectedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_time");
      final int _cursorIndexOfMcuFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcu_fw_version");
      final int _cursorIndexOfMcuBootLoaderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcu_boot_loader_version");
      final int _cursorIndexOfBleFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ble_fw_version");
      final int _cursorIndexOfBleBootLoaderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ble_boot_loader_version");
      final int _cursorIndexOfGpsFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fw_version");
      final int _cursorIndexOfGpsEpoVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_epo_version");
      final int _cursorIndexOfTouchFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_fw_version");
      final int _cursorIndexOfTouchCfgVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_cfg_version");
      final int _cursorIndexOfFontPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "font_package_version");
      final int _cursorIndexOfDisplayLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "display_language");
      final int _cursorIndexOfHrMeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_measurement_period");
      final int _cursorIndexOfBpMeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_measurement_period");
      final int _cursorIndexOfDisplayTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "display_time_offset");
      final int _cursorIndexOfNotifyVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_vibration");
      final int _cursorIndexOfTimeToMoveReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_move_reminder");
      final int _cursorIndexOfCallNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "call_notify");
      final int _cursorIndexOfMessageNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "message_notify");
      final int _cursorIndexOfStepReachedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "step_reached_notify");
      final int _cursorIndexOfCaloriesReachedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "calories_reached_notify");
      final int _cursorIndexOfO2MeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "o2_measurement_switch");
      final int _cursorIndexOfO2MeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "o2_measurement_period");
      final int _cursorIndexOfBpMeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_measurement_switch");
      final int _cursorIndexOfHrMeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_measurement_switch");
      final int _cursorIndexOfBpSysRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_sys_range_max");
      final int _cursorIndexOfBpSysRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_sys_range_min");
      final int _cursorIndexOfBpDiaRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_dia_range_max");
      final int _cursorIndexOfBpDiaRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_dia_range_min");
      final int _cursorIndexOfFaceIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_face_ids");
      // Assigned on both branches, so the method returns either an object with every setter
      // applied or null.
      final DeviceInfo02 _result;
      // moveToFirst returns false for an empty result, which selects the null branch; otherwise
      // only the first row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo02();
        final String _tmpDeviceId;
        // getString returns null for a NULL text column, so text fields that bind stored as NULL
        // come back as null.
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _result.setModelId(_tmpModelId);
        final int _tmpPriority;
        // Integer columns are read with getInt, which gives 0 for a NULL value, so these fields
        // come back as 0 rather than null.
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final long _tmpConnectedTime;
        // connected_time is read with getLong, matching the bindLong at position 5, while the
        // other numeric columns are read with getInt.
        _tmpConnectedTime = _cursor.getLong(_cursorIndexOfConnectedTime);
        _result.setConnectedTime(_tmpConnectedTime);
        final String _tmpMcuFwVersion;
        _tmpMcuFwVersion = _cursor.getString(_cursorIndexOfMcuFwVersion);
        _result.setMcuFwVersion(_tmpMcuFwVersion);
        final String _tmpMcuBootLoaderVersion;
        _tmpMcuBootLoaderVersion = _cursor.getString(_cursorIndexOfMcuBootLoaderVersion);
        _result.setMcuBootLoaderVersion(_tmpMcuBootLoaderVersion);
        final String _tmpBleFwVersion;
        _tmpBleFwVersion = _cursor.getString(_cursorIndexOfBleFwVersion);
        _result.setBleFwVersion(_tmpBleFwVersion);
        final String _tmpBleBootLoaderVersion;
        _tmpBleBootLoaderVersion = _cursor.getString(_cursorIndexOfBleBootLoaderVersion);
        _result.setBleBootLoaderVersion(_tmpBleBootLoaderVersion);
        final String _tmpGpsFwVersion;
        _tmpGpsFwVersion = _cursor.getString(_cursorIndexOfGpsFwVersion);
        _result.setGpsFwVersion(_tmpGpsFwVersion);
        final String _tmpGpsEpoVersion;
        _tmpGpsEpoVersion = _cursor.getString(_cursorIndexOfGpsEpoVersion);
        _result.setGpsEpoVersion(_tmpGpsEpoVersion);
        final String _tmpTouchFwVersion;
        _tmpTouchFwVersion = _cursor.getString(_cursorIndexOfTouchFwVersion);
        _result.setTouchFwVersion(_tmpTouchFwVersion);
        final String _tmpTouchCfgVersion;
        _tmpTouchCfgVersion = _cursor.getString(_cursorIndexOfTouchCfgVersion);
        _result.setTouchCfgVersion(_tmpTouchCfgVersion);
        final String _tmpFontPackageVersion;
        _tmpFontPackageVersion = _cursor.getString(_cursorIndexOfFontPackageVersion);
        _result.setFontPackageVersion(_tmpFontPackageVersion);
        final int _tmpDisplayLanguage;
        _tmpDisplayLanguage = _cursor.getInt(_cursorIndexOfDisplayLanguage);
        _result.setDisplayLanguage(_tmpDisplayLanguage);
        final int _tmpHrMeasurementPeriod;
        _tmpHrMeasurementPeriod = _cursor.getInt(_cursorIndexOfHrMeasurementPeriod);
        _result.setHrMeasurementPeriod(_tmpHrMeasurementPeriod);
        final int _tmpBpMeasurementPeriod;
        _tmpBpMeasurementPeriod = _cursor.getInt(_cursorIndexOfBpMeasurementPeriod);
        _result.setBpMeasurementPeriod(_tmpBpMeasurementPeriod);
        final int _tmpDisplayTimeOffset;
        _tmpDisplayTimeOffset = _cursor.getInt(_cursorIndexOfDisplayTimeOffset);
        _result.setDisplayTimeOffset(_tmpDisplayTimeOffset);
        final int _tmpNotifyVibration;
        _tmpNotifyVibration = _cursor.getInt(_cursorIndexOfNotifyVibration);
        _result.setNotifyVibration(_tmpNotifyVibration);
        final int _tmpTimeToMoveReminder;
        _tmpTimeToMoveReminder = _cursor.getInt(_cursorIndexOfTimeToMoveReminder);
        _result.setTimeToMoveReminder(_tmpTimeToMoveReminder);
        final int _tmpCallNotify;
        _tmpCallNotify = _cursor.getInt(_cursorIndexOfCallNotify);
        _result.setCallNotify(_tmpCallNotify);
        final int _tmpMessageNotify;
        _tmpMessageNotify = _cursor.getInt(_cursorIndexOfMessageNotify);
        _result.setMessageNotify(_tmpMessageNotify);
        final int _tmpStepReachedNotify;
        _tmpStepReachedNotify = _cursor.getInt(_cursorIndexOfStepReachedNotify);
        _result.setStepReachedNotify(_tmpStepReachedNotify);
        final int _tmpCaloriesReachedNotify;
        _tmpCaloriesReachedNotify = _cursor.getInt(_cursorIndexOfCaloriesReachedNotify);
        _result.setCaloriesReachedNotify(_tmpCaloriesReachedNotify);
        final int _tmpO2MeasurementSwitch;
        _tmpO2MeasurementSwitch = _cursor.getInt(_cursorIndexOfO2MeasurementSwitch);
        _result.setO2MeasurementSwitch(_tmpO2MeasurementSwitch);
        final int _tmpO2MeasurementPeriod;
        _tmpO2MeasurementPeriod = _cursor.getInt(_cursorIndexOfO2MeasurementPeriod);
        _result.setO2MeasurementPeriod(_tmpO2MeasurementPeriod);
        final int _tmpBpMeasurementSwitch;
        _tmpBpMeasurementSwitch = _cursor.getInt(_cursorIndexOfBpMeasurementSwitch);
        _result.setBpMeasurementSwitch(_tmpBpMeasurementSwitch);
        final int _tmpHrMeasurementSwitch;
        _tmpHrMeasurementSwitch = _cursor.getInt(_cursorIndexOfHrMeasurementSwitch);
        _result.setHrMeasurementSwitch(_tmpHrMeasurementSwitch);
        final int _tmpBpSysRangeMax;
        _tmpBpSysRangeMax = _cursor.getInt(_cursorIndexOfBpSysRangeMax);
        _result.setBpSysRangeMax(_tmpBpSysRangeMax);
        final int _tmpBpSysRangeMin;
        _tmpBpSysRangeMin = _cursor.getInt(_cursorIndexOfBpSysRangeMin);
        _result.setBpSysRangeMin(_tmpBpSysRangeMin);
        final int _tmpBpDiaRangeMax;
        _tmpBpDiaRangeMax = _cursor.getInt(_cursorIndexOfBpDiaRangeMax);
        _result.setBpDiaRangeMax(_tmpBpDiaRangeMax);
        final int _tmpBpDiaRangeMin;
        _tmpBpDiaRangeMin = _cursor.getInt(_cursorIndexOfBpDiaRangeMin);
        _result.setBpDiaRangeMin(_tmpBpDiaRangeMin);
        final String _tmpFaceIDs;
        _tmpFaceIDs = _cursor.getString(_cursorIndexOfFaceIDs);
        _result.setFaceIDs(_tmpFaceIDs);
      } else {
        // No matching row is reported as null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to the pool happen on every path, including
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps every row of device_info into an array in cursor order; an empty table yields a
   * zero-length array, never null.
   */
  @Override
  public DeviceInfo02[] queryAllDevices() {
    final String _sql = "SELECT * from device_info";
    // The argument count is zero because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_DeviceID");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfConnectedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_time");
      final int _cursorIndexOfMcuFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcu_fw_version");
      final int _cursorIndexOfMcuBootLoaderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcu_boot_loader_version");
      final int _cursorIndexOfBleFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ble_fw_version");
      final int _cursorIndexOfBleBootLoaderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ble_boot_loader_version");
      final int _cursorIndexOfGpsFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_fw_version");
      final int _cursorIndexOfGpsEpoVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_epo_version");
      final int _cursorIndexOfTouchFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_fw_version");
      final int _cursorIndexOfTouchCfgVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_cfg_version");
      final int _cursorIndexOfFontPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "font_package_version");
      final int _cursorIndexOfDisplayLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "display_language");
      final int _cursorIndexOfHrMeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_measurement_period");
      final int _cursorIndexOfBpMeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_measurement_period");
      final int _cursorIndexOfDisplayTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "display_time_offset");
      final int _cursorIndexOfNotifyVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_vibration");
      final int _cursorIndexOfTimeToMoveReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_move_reminder");
      final int _cursorIndexOfCallNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "call_notify");
      final int _cursorIndexOfMessageNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "message_notify");
      final int _cursorIndexOfStepReachedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "step_reached_notify");
      final int _cursorIndexOfCaloriesReachedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "calories_reached_notify");
      final int _cursorIndexOfO2MeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "o2_measurement_switch");
      final int _cursorIndexOfO2MeasurementPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "o2_measurement_period");
      final int _cursorIndexOfBpMeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_measurement_switch");
      final int _cursorIndexOfHrMeasurementSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_measurement_switch");
      final int _cursorIndexOfBpSysRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_sys_range_max");
      final int _cursorIndexOfBpSysRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_sys_range_min");
      final int _cursorIndexOfBpDiaRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_dia_range_max");
      final int _cursorIndexOfBpDiaRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_dia_range_min");
      final int _cursorIndexOfFaceIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "watch_face_ids");
      // The array is sized from getCount before iterating and _index fills it from 0 upward, so a
      // table of 3 rows fills positions 0, 1 and 2 in the order the cursor returns them.
      final DeviceInfo02[] _result = new DeviceInfo02[_cursor.getCount()];
      int _index = 0;
      // A fresh cursor sits before the first row, so the first moveToNext lands on row one and the
      // call returns false after the last row, ending the loop.
      while(_cursor.moveToNext()) {
        final DeviceInfo02 _item;
        _item = new DeviceInfo02();
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _item.setModelId(_tmpModelId);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final long _tmpConnectedTime;
        _tmpConnectedTime = _cursor.getLong(_cursorIndexOfConnectedTime);
        _item.setConnectedTime(_tmpConnectedTime);
        final String _tmpMcuFwVersion;
        _tmpMcuFwVersion = _cursor.getString(_cursorIndexOfMcuFwVersion);
        _item.setMcuFwVersion(_tmpMcuFwVersion);
        final String _tmpMcuBootLoaderVersion;
        _tmpMcuBootLoaderVersion = _cursor.getString(_cursorIndexOfMcuBootLoaderVersion);
        _item.setMcuBootLoaderVersion(_tmpMcuBootLoaderVersion);
        final String _tmpBleFwVersion;
        _tmpBleFwVersion = _cursor.getString(_cursorIndexOfBleFwVersion);
        _item.setBleFwVersion(_tmpBleFwVersion);
        final String _tmpBleBootLoaderVersion;
        _tmpBleBootLoaderVersion = _cursor.getString(_cursorIndexOfBleBootLoaderVersion);
        _item.setBleBootLoaderVersion(_tmpBleBootLoaderVersion);
        final String _tmpGpsFwVersion;
        _tmpGpsFwVersion = _cursor.getString(_cursorIndexOfGpsFwVersion);
        _item.setGpsFwVersion(_tmpGpsFwVersion);
        final String _tmpGpsEpoVersion;
        _tmpGpsEpoVersion = _cursor.getString(_cursorIndexOfGpsEpoVersion);
        _item.setGpsEpoVersion(_tmpGpsEpoVersion);
        final String _tmpTouchFwVersion;
        _tmpTouchFwVersion = _cursor.getString(_cursorIndexOfTouchFwVersion);
        _item.setTouchFwVersion(_tmpTouchFwVersion);
        final String _tmpTouchCfgVersion;
        _tmpTouchCfgVersion = _cursor.getString(_cursorIndexOfTouchCfgVersion);
        _item.setTouchCfgVersion(_tmpTouchCfgVersion);
        final String _tmpFontPackageVersion;
        _tmpFontPackageVersion = _cursor.getString(_cursorIndexOfFontPackageVersion);
        _item.setFontPackageVersion(_tmpFontPackageVersion);
        final int _tmpDisplayLanguage;
        _tmpDisplayLanguage = _cursor.getInt(_cursorIndexOfDisplayLanguage);
        _item.setDisplayLanguage(_tmpDisplayLanguage);
        final int _tmpHrMeasurementPeriod;
        _tmpHrMeasurementPeriod = _cursor.getInt(_cursorIndexOfHrMeasurementPeriod);
        _item.setHrMeasurementPeriod(_tmpHrMeasurementPeriod);
        final int _tmpBpMeasurementPeriod;
        _tmpBpMeasurementPeriod = _cursor.getInt(_cursorIndexOfBpMeasurementPeriod);
        _item.setBpMeasurementPeriod(_tmpBpMeasurementPeriod);
        final int _tmpDisplayTimeOffset;
        _tmpDisplayTimeOffset = _cursor.getInt(_cursorIndexOfDisplayTimeOffset);
        _item.setDisplayTimeOffset(_tmpDisplayTimeOffset);
        final int _tmpNotifyVibration;
        _tmpNotifyVibration = _cursor.getInt(_cursorIndexOfNotifyVibration);
        _item.setNotifyVibration(_tmpNotifyVibration);
        final int _tmpTimeToMoveReminder;
        _tmpTimeToMoveReminder = _cursor.getInt(_cursorIndexOfTimeToMoveReminder);
        _item.setTimeToMoveReminder(_tmpTimeToMoveReminder);
        final int _tmpCallNotify;
        _tmpCallNotify = _cursor.getInt(_cursorIndexOfCallNotify);
        _item.setCallNotify(_tmpCallNotify);
        final int _tmpMessageNotify;
        _tmpMessageNotify = _cursor.getInt(_cursorIndexOfMessageNotify);
        _item.setMessageNotify(_tmpMessageNotify);
        final int _tmpStepReachedNotify;
        _tmpStepReachedNotify = _cursor.getInt(_cursorIndexOfStepReachedNotify);
        _item.setStepReachedNotify(_tmpStepReachedNotify);
        final int _tmpCaloriesReachedNotify;
        _tmpCaloriesReachedNotify = _cursor.getInt(_cursorIndexOfCaloriesReachedNotify);
        _item.setCaloriesReachedNotify(_tmpCaloriesReachedNotify);
        final int _tmpO2MeasurementSwitch;
        _tmpO2MeasurementSwitch = _cursor.getInt(_cursorIndexOfO2MeasurementSwitch);
        _item.setO2MeasurementSwitch(_tmpO2MeasurementSwitch);
        final int _tmpO2MeasurementPeriod;
        _tmpO2MeasurementPeriod = _cursor.getInt(_cursorIndexOfO2MeasurementPeriod);
        _item.setO2MeasurementPeriod(_tmpO2MeasurementPeriod);
        final int _tmpBpMeasurementSwitch;
        _tmpBpMeasurementSwitch = _cursor.getInt(_cursorIndexOfBpMeasurementSwitch);
        _item.setBpMeasurementSwitch(_tmpBpMeasurementSwitch);
        final int _tmpHrMeasurementSwitch;
        _tmpHrMeasurementSwitch = _cursor.getInt(_cursorIndexOfHrMeasurementSwitch);
        _item.setHrMeasurementSwitch(_tmpHrMeasurementSwitch);
        final int _tmpBpSysRangeMax;
        _tmpBpSysRangeMax = _cursor.getInt(_cursorIndexOfBpSysRangeMax);
        _item.setBpSysRangeMax(_tmpBpSysRangeMax);
        final int _tmpBpSysRangeMin;
        _tmpBpSysRangeMin = _cursor.getInt(_cursorIndexOfBpSysRangeMin);
        _item.setBpSysRangeMin(_tmpBpSysRangeMin);
        final int _tmpBpDiaRangeMax;
        _tmpBpDiaRangeMax = _cursor.getInt(_cursorIndexOfBpDiaRangeMax);
        _item.setBpDiaRangeMax(_tmpBpDiaRangeMax);
        final int _tmpBpDiaRangeMin;
        _tmpBpDiaRangeMin = _cursor.getInt(_cursorIndexOfBpDiaRangeMin);
        _item.setBpDiaRangeMin(_tmpBpDiaRangeMin);
        final String _tmpFaceIDs;
        _tmpFaceIDs = _cursor.getString(_cursorIndexOfFaceIDs);
        _item.setFaceIDs(_tmpFaceIDs);
        // Each mapped row takes the next slot, and after the loop _index equals the number of rows
        // read.
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Same cleanup as the single-row query; the returned array holds its own DeviceInfo02
      // objects, so nothing refers to the cursor once it is closed.
      _cursor.close();
      _statement.release();
    }
  }
}
