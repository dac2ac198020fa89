/*
 * Defines the SQLite schema of twelve tables plus Room's room_master_table, and supplies the
 * callbacks Room runs when the database file is created, upgraded, validated or opened.
 * createOpenHelper wraps these callbacks in a RoomOpenHelper and asks the configured factory for a
 * SupportSQLiteOpenHelper; the callbacks create the tables, drop them on the destructive path,
 * compare each live table with the expected layout, and record the identity hash.
 * createInvalidationTracker registers the same twelve table names so observers learn of writes,
 * and clearAllTables empties those tables in one transaction. Each DAO getter builds one
 * implementation bound to this database on first use and caches it in a volatile field, using
 * double-checked locking. The twelve table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a schema change has to keep
 * all five in step with the version and hashes.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class behind the abstract DailyDataRoomDatabase. It implements the
 * superclass's schema hooks and owns exactly one lazily created instance of each of its twelve
 * DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyDataRoomDatabase_Impl extends DailyDataRoomDatabase {
  // This field and the eleven DAO fields below each start null and are set once by their getter.
  // volatile makes a fully constructed instance visible to a thread that reads the field on the
  // getter's unlocked fast path.
  private volatile RawHistoricDao _rawHistoricDao;

  private volatile RawExerciseDao _rawExerciseDao;

  private volatile AlarmDao _alarmDao;

  private volatile UserInfoDao _userInfoDao;

  private volatile DeviceInfoDao _deviceInfoDao;

  private volatile SyncDateDao _syncDateDao;

  private volatile DiaryDataDao _diaryDataDao;

  private volatile ExerciseDataDao _exerciseDataDao;

  private volatile CacheDataDao _cacheDataDao;

  private volatile SyncTimeCheckDao _syncTimeCheckDao;

  private volatile RawSleepDao _rawSleepDao;

  private volatile WorldClockDao _worldClockDao;

  // RoomDatabase calls this during initialisation with the builder's configuration. It only
  // assembles the helper, so no file is opened and no delegate callback runs until the first
  // getWritableDatabase or getReadableDatabase call.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 15 is compared with the version stored in the file. A fresh file leads to
    // createAllTables. A different stored version goes through the configured migrations or, where
    // data loss is allowed, through dropAllTables and then createAllTables. Of the two strings
    // passed at the end of this anonymous class, the first must match the hash stored in
    // room_master_table, and the second is a legacy hash that Room also accepts when it checks an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      // Runs on a fresh file and again after dropAllTables on the destructive path. IF NOT EXISTS
      // keeps it from failing on a file that already holds some of these tables.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key spans five columns. A second record with the same model, device id, start time,
        // timezone and command collides with the first, and the conflict strategy of the DAO
        // decides the outcome. note is the only nullable column, and both upload flag columns are
        // NOT NULL without defaults, so every insert must supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_historic` (`model_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `_DeviceID` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `timezone` TEXT NOT NULL, `value` TEXT NOT NULL, `note` TEXT, `command` TEXT NOT NULL, `fw_version` TEXT NOT NULL, `app_version` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL, `_uploadGoogleFit` INTEGER NOT NULL, PRIMARY KEY(`model_id`, `_DeviceID`, `start_time`, `timezone`, `command`))");
        // Uses the same five-column key as raw_historic, but the payload is split into summary and
        // detail text, and the table has one upload flag instead of two.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_exercise` (`model_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `_DeviceID` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `timezone` TEXT NOT NULL, `exercise_summary` TEXT NOT NULL, `exercise_detail` TEXT NOT NULL, `note` TEXT, `command` TEXT NOT NULL, `fw_version` TEXT NOT NULL, `app_version` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL, PRIMARY KEY(`model_id`, `_DeviceID`, `start_time`, `timezone`, `command`))");
        // One row per alarm id per device. Saving the same alarm id for the same device again hits
        // the composite key rather than adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_settings` (`_DeviceID` TEXT NOT NULL, `alarm_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `weekday` INTEGER NOT NULL, PRIMARY KEY(`_DeviceID`, `alarm_id`))");
        // Keyed on the device id alone, so each device holds at most one user profile row. Height
        // and weight use REAL affinity, and the other columns are integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`_DeviceID` TEXT NOT NULL, `gender` INTEGER NOT NULL, `birthday` INTEGER NOT NULL, `height` REAL NOT NULL, `weight` REAL NOT NULL, `hand` INTEGER NOT NULL, `max_heart_rate` INTEGER NOT NULL, `target_steps` INTEGER NOT NULL, `target_calories` INTEGER NOT NULL, PRIMARY KEY(`_DeviceID`))");
        // Also keyed on the device id alone. mac_address and model_id are the only nullable
        // columns, and every version string and setting column is NOT NULL, so a partially known
        // device still needs a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`_DeviceID` TEXT NOT NULL, `mac_address` TEXT, `model_id` TEXT, `priority` INTEGER NOT NULL, `connected_time` INTEGER NOT NULL, `mcu_fw_version` TEXT NOT NULL, `mcu_boot_loader_version` TEXT NOT NULL, `ble_fw_version` TEXT NOT NULL, `ble_boot_loader_version` TEXT NOT NULL, `gps_fw_version` TEXT NOT NULL, `gps_epo_version` TEXT NOT NULL, `touch_fw_version` TEXT NOT NULL, `touch_cfg_version` TEXT NOT NULL, `font_package_version` TEXT NOT NULL, `display_language` INTEGER NOT NULL, `hr_measurement_period` INTEGER NOT NULL, `bp_measurement_period` INTEGER NOT NULL, `display_time_offset` INTEGER NOT NULL, `notify_vibration` INTEGER NOT NULL, `time_to_move_reminder` INTEGER NOT NULL, `call_notify` INTEGER NOT NULL, `message_notify` INTEGER NOT NULL, `step_reached_notify` INTEGER NOT NULL, `calories_reached_notify` INTEGER NOT NULL, `o2_measurement_switch` INTEGER NOT NULL, `o2_measurement_period` INTEGER NOT NULL, `bp_measurement_switch` INTEGER NOT NULL, `hr_measurement_switch` INTEGER NOT NULL, `bp_sys_range_max` INTEGER NOT NULL, `bp_sys_range_min` INTEGER NOT NULL, `bp_dia_range_max` INTEGER NOT NULL, `bp_dia_range_min` INTEGER NOT NULL, `watch_face_ids` TEXT NOT NULL, PRIMARY KEY(`_DeviceID`))");
        // The key pairs the date value with the device id, so each device has one status row per
        // date value. timezone is nullable here, unlike in the raw tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_TableName02_SyncDate` (`_DateTime` INTEGER NOT NULL, `_DeviceID` TEXT NOT NULL, `_Status` INTEGER NOT NULL, `timezone` TEXT, PRIMARY KEY(`_DateTime`, `_DeviceID`))");
        // This table and the next one share an identical column layout and four-column key. They
        // differ only in name and in the entity each is checked against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_TableName02_Daily` (`_DateTime` INTEGER NOT NULL, `_DeviceID` TEXT NOT NULL, `_DeviceType` INTEGER NOT NULL, `_TYPE` INTEGER NOT NULL, `_DATA` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL, PRIMARY KEY(`_DateTime`, `_DeviceID`, `_DeviceType`, `_TYPE`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_TableName02_GPS` (`_DateTime` INTEGER NOT NULL, `_DeviceID` TEXT NOT NULL, `_DeviceType` INTEGER NOT NULL, `_TYPE` INTEGER NOT NULL, `_DATA` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL, PRIMARY KEY(`_DateTime`, `_DeviceID`, `_DeviceType`, `_TYPE`))");
        // end_time and data are outside the key. Two rows that differ only in end_time therefore
        // collide on serial number, model, start time and type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CacheDataTable` (`serial_number` TEXT NOT NULL, `model_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `type` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`serial_number`, `model_id`, `start_time`, `type`))");
        // Both start_time and end_time are in the key, so ranges with the same start but different
        // ends are stored as separate rows. insert_time is plain data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncTimeCheckTable` (`serial_number` TEXT NOT NULL, `model_id` TEXT NOT NULL, `type` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `insert_time` INTEGER NOT NULL, PRIMARY KEY(`serial_number`, `model_id`, `type`, `start_time`, `end_time`))");
        // Unlike raw_historic, this key leaves out timezone and end_time. Two sleep records with
        // the same model, device, start time and command but different timezones collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_sleep` (`model_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `_DeviceID` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `timezone` TEXT NOT NULL, `value` TEXT NOT NULL, `note` TEXT, `command` TEXT NOT NULL, `fw_version` TEXT NOT NULL, `app_version` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL, PRIMARY KEY(`model_id`, `_DeviceID`, `start_time`, `command`))");
        // A city is unique per model and serial number by its whole name. city, offset and
        // selection flag are plain data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorldClockTable` (`model_id` TEXT NOT NULL, `serial_number` TEXT NOT NULL, `whole_city_name` TEXT NOT NULL, `city` TEXT NOT NULL, `timezone_offset` INTEGER NOT NULL, `is_select` INTEGER NOT NULL, PRIMARY KEY(`model_id`, `serial_number`, `whole_city_name`))");
        // room_master_table is not dropped by dropAllTables. On the destructive path, IF NOT
        // EXISTS keeps the existing table, and the statement below rewrites its row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key leaves exactly one row however often this runs. The
        // stored hash must equal the first hash string passed to the RoomOpenHelper constructor
        // below, or the identity check on open rejects the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '561da30bc4b20847536a1a02f4630c32')");
      }

      // Runs on the destructive path when no migration covers the version change and the builder
      // allows data loss. All twelve user tables are dropped, and createAllTables rebuilds them
      // afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `raw_historic`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_exercise`");
        _db.execSQL("DROP TABLE IF EXISTS `alarm_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `device_info`");
        _db.execSQL("DROP TABLE IF EXISTS `_TableName02_SyncDate`");
        _db.execSQL("DROP TABLE IF EXISTS `_TableName02_Daily`");
        _db.execSQL("DROP TABLE IF EXISTS `_TableName02_GPS`");
        _db.execSQL("DROP TABLE IF EXISTS `CacheDataTable`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncTimeCheckTable`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_sleep`");
        _db.execSQL("DROP TABLE IF EXISTS `WorldClockTable`");
        // mCallbacks is null when the builder registered none. The callbacks run after the drops
        // but before the tables are recreated, so they see a schema with no user tables.
        if (mCallbacks != null) {
          // An indexed loop over the cached size calls the callbacks in registration order. Any
          // exception a callback throws ends the loop and propagates.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables and after the identity hash is written, so callbacks registered
      // on the builder can seed rows into the new tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after the stored identity hash has been checked against this schema.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the superclass first, so that later steps and any callback
        // code that calls back into this database find it already set.
        mDatabase = _db;
        // Prepares the invalidation tracker's bookkeeping on this connection before user callbacks
        // run, so the tracker is ready before any callback writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step executes.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops triggers that Room uses to keep FTS tables in sync, so that migrations can alter
        // tables without those triggers firing. This schema declares no FTS tables, as the empty
        // shadow table map shows.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Room calls this after migrations and when an existing file has no usable identity hash.
      // Each table is compared in turn, and the first mismatch returns an invalid result, which
      // Room turns into an exception carrying the message. Only that first mismatch is reported,
      // so fixing one table can expose the next.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 12 equals the column count. In each Column, the third argument means NOT
        // NULL, and the fourth is the 1-based position in the primary key, or 0 for a column
        // outside it. PRIMARY KEY(model_id, _DeviceID, start_time, timezone, command) gives
        // positions 1, 2, 3, 4 and 5, and every other column gets 0.
        final HashMap<String, TableInfo.Column> _columnsRawHistoric = new HashMap<String, TableInfo.Column>(12);
        _columnsRawHistoric.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here to match the nullable note column in the CREATE statement.
        // Changing one without the other makes validation fail after the next migration.
        _columnsRawHistoric.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("command", new TableInfo.Column("command", "TEXT", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("fw_version", new TableInfo.Column("fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawHistoric.put("_uploadGoogleFit", new TableInfo.Column("_uploadGoogleFit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the live table is expected to have no foreign keys and no indices, so an
        // index added by a migration alone would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawHistoric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawHistoric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawHistoric = new TableInfo("raw_historic", _columnsRawHistoric, _foreignKeysRawHistoric, _indicesRawHistoric);
        final TableInfo _existingRawHistoric = TableInfo.read(_db, "raw_historic");
        // The comparison covers the table name, each column's name, type affinity, NOT NULL flag
        // and key position, the foreign keys and the indices.
        if (!_infoRawHistoric.equals(_existingRawHistoric)) {
          // The message names the table and its entity class and prints the expected and found
          // layouts, which makes a bad migration easy to spot in the crash text.
          return new RoomOpenHelper.ValidationResult(false, "raw_historic(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric).\n"
                  + " Expected:\n" + _infoRawHistoric + "\n"
                  + " Found:\n" + _existingRawHistoric);
        }
        // The key positions are the same as in raw_historic, 1 through 5 for model_id, _DeviceID,
        // start_time, timezone and command. The two payload text columns replace value.
        final HashMap<String, TableInfo.Column> _columnsRawExercise = new HashMap<String, TableInfo.Column>(12);
        _columnsRawExercise.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("exercise_summary", new TableInfo.Column("exercise_summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("exercise_detail", new TableInfo.Column("exercise_detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("command", new TableInfo.Column("command", "TEXT", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("fw_version", new TableInfo.Column("fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawExercise.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawExercise = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawExercise = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawExercise = new TableInfo("raw_exercise", _columnsRawExercise, _foreignKeysRawExercise, _indicesRawExercise);
        final TableInfo _existingRawExercise = TableInfo.read(_db, "raw_exercise");
        if (!_infoRawExercise.equals(_existingRawExercise)) {
          return new RoomOpenHelper.ValidationResult(false, "raw_exercise(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise).\n"
                  + " Expected:\n" + _infoRawExercise + "\n"
                  + " Found:\n" + _existingRawExercise);
        }
        // _DeviceID is key position 1 and alarm_id position 2, matching PRIMARY KEY(`_DeviceID`,
        // `alarm_id`), and time and weekday are 0.
        final HashMap<String, TableInfo.Column> _columnsAlarmSettings = new HashMap<String, TableInfo.Column>(4);
        _columnsAlarmSettings.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmSettings.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmSettings.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmSettings.put("weekday", new TableInfo.Column("weekday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmSettings = new TableInfo("alarm_settings", _columnsAlarmSettings, _foreignKeysAlarmSettings, _indicesAlarmSettings);
        final TableInfo _existingAlarmSettings = TableInfo.read(_db, "alarm_settings");
        if (!_infoAlarmSettings.equals(_existingAlarmSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm_settings(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings).\n"
                  + " Expected:\n" + _infoAlarmSettings + "\n"
                  + " Found:\n" + _existingAlarmSettings);
        }
        // Only _DeviceID has a key position. height and weight must read back with REAL affinity,
        // so storing them as INTEGER in a migration would fail here.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsUserInfo.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("hand", new TableInfo.Column("hand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("max_heart_rate", new TableInfo.Column("max_heart_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("target_steps", new TableInfo.Column("target_steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("target_calories", new TableInfo.Column("target_calories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        if (!_infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // The capacity matches the 33 columns. Only _DeviceID is in the key, and mac_address and
        // model_id are the two entries with notNull false, mirroring the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(33);
        _columnsDeviceInfo.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("connected_time", new TableInfo.Column("connected_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("mcu_fw_version", new TableInfo.Column("mcu_fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("mcu_boot_loader_version", new TableInfo.Column("mcu_boot_loader_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("ble_fw_version", new TableInfo.Column("ble_fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("ble_boot_loader_version", new TableInfo.Column("ble_boot_loader_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("gps_fw_version", new TableInfo.Column("gps_fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("gps_epo_version", new TableInfo.Column("gps_epo_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("touch_fw_version", new TableInfo.Column("touch_fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("touch_cfg_version", new TableInfo.Column("touch_cfg_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("font_package_version", new TableInfo.Column("font_package_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("display_language", new TableInfo.Column("display_language", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("hr_measurement_period", new TableInfo.Column("hr_measurement_period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_measurement_period", new TableInfo.Column("bp_measurement_period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("display_time_offset", new TableInfo.Column("display_time_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("notify_vibration", new TableInfo.Column("notify_vibration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("time_to_move_reminder", new TableInfo.Column("time_to_move_reminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("call_notify", new TableInfo.Column("call_notify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("message_notify", new TableInfo.Column("message_notify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("step_reached_notify", new TableInfo.Column("step_reached_notify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("calories_reached_notify", new TableInfo.Column("calories_reached_notify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("o2_measurement_switch", new TableInfo.Column("o2_measurement_switch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("o2_measurement_period", new TableInfo.Column("o2_measurement_period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_measurement_switch", new TableInfo.Column("bp_measurement_switch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("hr_measurement_switch", new TableInfo.Column("hr_measurement_switch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_sys_range_max", new TableInfo.Column("bp_sys_range_max", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_sys_range_min", new TableInfo.Column("bp_sys_range_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_dia_range_max", new TableInfo.Column("bp_dia_range_max", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bp_dia_range_min", new TableInfo.Column("bp_dia_range_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("watch_face_ids", new TableInfo.Column("watch_face_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceInfo = new TableInfo("device_info", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
        final TableInfo _existingDeviceInfo = TableInfo.read(_db, "device_info");
        if (!_infoDeviceInfo.equals(_existingDeviceInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "device_info(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02).\n"
                  + " Expected:\n" + _infoDeviceInfo + "\n"
                  + " Found:\n" + _existingDeviceInfo);
        }
        // _DateTime is key position 1 and _DeviceID position 2. timezone is expected nullable, so
        // a migration that adds it as NOT NULL would not pass.
        final HashMap<String, TableInfo.Column> _columnsTableName02SyncDate = new HashMap<String, TableInfo.Column>(4);
        _columnsTableName02SyncDate.put("_DateTime", new TableInfo.Column("_DateTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02SyncDate.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02SyncDate.put("_Status", new TableInfo.Column("_Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02SyncDate.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableName02SyncDate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableName02SyncDate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableName02SyncDate = new TableInfo("_TableName02_SyncDate", _columnsTableName02SyncDate, _foreignKeysTableName02SyncDate, _indicesTableName02SyncDate);
        final TableInfo _existingTableName02SyncDate = TableInfo.read(_db, "_TableName02_SyncDate");
        if (!_infoTableName02SyncDate.equals(_existingTableName02SyncDate)) {
          return new RoomOpenHelper.ValidationResult(false, "_TableName02_SyncDate(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02).\n"
                  + " Expected:\n" + _infoTableName02SyncDate + "\n"
                  + " Found:\n" + _existingTableName02SyncDate);
        }
        // The four key columns take positions 1 to 4 in the order of the PRIMARY KEY clause. _DATA
        // and the upload flag are 0.
        final HashMap<String, TableInfo.Column> _columnsTableName02Daily = new HashMap<String, TableInfo.Column>(6);
        _columnsTableName02Daily.put("_DateTime", new TableInfo.Column("_DateTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02Daily.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02Daily.put("_DeviceType", new TableInfo.Column("_DeviceType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02Daily.put("_TYPE", new TableInfo.Column("_TYPE", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02Daily.put("_DATA", new TableInfo.Column("_DATA", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02Daily.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableName02Daily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableName02Daily = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableName02Daily = new TableInfo("_TableName02_Daily", _columnsTableName02Daily, _foreignKeysTableName02Daily, _indicesTableName02Daily);
        final TableInfo _existingTableName02Daily = TableInfo.read(_db, "_TableName02_Daily");
        if (!_infoTableName02Daily.equals(_existingTableName02Daily)) {
          return new RoomOpenHelper.ValidationResult(false, "_TableName02_Daily(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02).\n"
                  + " Expected:\n" + _infoTableName02Daily + "\n"
                  + " Found:\n" + _existingTableName02Daily);
        }
        // The map has the same layout as the Daily table above. It is checked separately because a
        // migration may change one of the two tables and not the other.
        final HashMap<String, TableInfo.Column> _columnsTableName02GPS = new HashMap<String, TableInfo.Column>(6);
        _columnsTableName02GPS.put("_DateTime", new TableInfo.Column("_DateTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02GPS.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02GPS.put("_DeviceType", new TableInfo.Column("_DeviceType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02GPS.put("_TYPE", new TableInfo.Column("_TYPE", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02GPS.put("_DATA", new TableInfo.Column("_DATA", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableName02GPS.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableName02GPS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableName02GPS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableName02GPS = new TableInfo("_TableName02_GPS", _columnsTableName02GPS, _foreignKeysTableName02GPS, _indicesTableName02GPS);
        final TableInfo _existingTableName02GPS = TableInfo.read(_db, "_TableName02_GPS");
        if (!_infoTableName02GPS.equals(_existingTableName02GPS)) {
          return new RoomOpenHelper.ValidationResult(false, "_TableName02_GPS(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData).\n"
                  + " Expected:\n" + _infoTableName02GPS + "\n"
                  + " Found:\n" + _existingTableName02GPS);
        }
        // type is declared after end_time in the CREATE statement but is key position 4. Position
        // follows the PRIMARY KEY clause (serial_number 1, model_id 2, start_time 3, type 4), not
        // the column order.
        final HashMap<String, TableInfo.Column> _columnsCacheDataTable = new HashMap<String, TableInfo.Column>(6);
        _columnsCacheDataTable.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDataTable.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDataTable.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDataTable.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDataTable.put("type", new TableInfo.Column("type", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheDataTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheDataTable = new TableInfo("CacheDataTable", _columnsCacheDataTable, _foreignKeysCacheDataTable, _indicesCacheDataTable);
        final TableInfo _existingCacheDataTable = TableInfo.read(_db, "CacheDataTable");
        if (!_infoCacheDataTable.equals(_existingCacheDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "CacheDataTable(com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity).\n"
                  + " Expected:\n" + _infoCacheDataTable + "\n"
                  + " Found:\n" + _existingCacheDataTable);
        }
        // All five columns but insert_time are in the key, in the order serial_number, model_id,
        // type, start_time, end_time, so end_time gets position 5.
        final HashMap<String, TableInfo.Column> _columnsSyncTimeCheckTable = new HashMap<String, TableInfo.Column>(6);
        _columnsSyncTimeCheckTable.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTimeCheckTable.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTimeCheckTable.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTimeCheckTable.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTimeCheckTable.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncTimeCheckTable.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncTimeCheckTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncTimeCheckTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncTimeCheckTable = new TableInfo("SyncTimeCheckTable", _columnsSyncTimeCheckTable, _foreignKeysSyncTimeCheckTable, _indicesSyncTimeCheckTable);
        final TableInfo _existingSyncTimeCheckTable = TableInfo.read(_db, "SyncTimeCheckTable");
        if (!_infoSyncTimeCheckTable.equals(_existingSyncTimeCheckTable)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncTimeCheckTable(com.teltario.mbsw.vivowatch_2.libs.room.daily.SyncTimeCheckEntity).\n"
                  + " Expected:\n" + _infoSyncTimeCheckTable + "\n"
                  + " Found:\n" + _existingSyncTimeCheckTable);
        }
        // This key is (model_id, _DeviceID, start_time, command), so command takes position 4 and
        // timezone gets 0. In raw_historic, by contrast, timezone is 4 and command is 5.
        final HashMap<String, TableInfo.Column> _columnsRawSleep = new HashMap<String, TableInfo.Column>(12);
        _columnsRawSleep.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("command", new TableInfo.Column("command", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("fw_version", new TableInfo.Column("fw_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawSleep.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawSleep = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawSleep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawSleep = new TableInfo("raw_sleep", _columnsRawSleep, _foreignKeysRawSleep, _indicesRawSleep);
        final TableInfo _existingRawSleep = TableInfo.read(_db, "raw_sleep");
        if (!_infoRawSleep.equals(_existingRawSleep)) {
          return new RoomOpenHelper.ValidationResult(false, "raw_sleep(com.teltario.mbsw.vivowatch_2.libs.room.daily.RawSleepEntity).\n"
                  + " Expected:\n" + _infoRawSleep + "\n"
                  + " Found:\n" + _existingRawSleep);
        }
        // model_id, serial_number and whole_city_name take positions 1 to 3, and the display
        // fields are 0.
        final HashMap<String, TableInfo.Column> _columnsWorldClockTable = new HashMap<String, TableInfo.Column>(6);
        _columnsWorldClockTable.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorldClockTable.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorldClockTable.put("whole_city_name", new TableInfo.Column("whole_city_name", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorldClockTable.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorldClockTable.put("timezone_offset", new TableInfo.Column("timezone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorldClockTable.put("is_select", new TableInfo.Column("is_select", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorldClockTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorldClockTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorldClockTable = new TableInfo("WorldClockTable", _columnsWorldClockTable, _foreignKeysWorldClockTable, _indicesWorldClockTable);
        final TableInfo _existingWorldClockTable = TableInfo.read(_db, "WorldClockTable");
        if (!_infoWorldClockTable.equals(_existingWorldClockTable)) {
          return new RoomOpenHelper.ValidationResult(false, "WorldClockTable(com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockEntity).\n"
                  + " Expected:\n" + _infoWorldClockTable + "\n"
                  + " Found:\n" + _existingWorldClockTable);
        }
        // Reached only when all twelve tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty because this schema declares no FTS sync triggers for it to recreate after a
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "561da30bc4b20847536a1a02f4630c32", "15d99401d5f50443935ac906bee62f73");
    // configuration.name may be null, and SupportSQLiteOpenHelper treats a null name as an
    // in-memory database. The callback carries the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration. The helper it returns is owned by
    // RoomDatabase, which opens and closes it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker only watches the names passed here, and they must match the table names exactly. A
  // table left out would never notify observing queries of writes to it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no FTS table has a shadow content table to map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no database views, so no view has underlying tables to
    // resolve.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "raw_historic","raw_exercise","alarm_settings","user_info","device_info","_TableName02_SyncDate","_TableName02_Daily","_TableName02_GPS","CacheDataTable","SyncTimeCheckTable","raw_sleep","WorldClockTable");
  }

  // Deletes every row from the twelve user tables but keeps the tables themselves and
  // room_master_table, so the schema version and identity hash stay valid.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and VACUUM below can take long.
    super.assertNotMainThread();
    // Opening the writable database may itself create or migrate the file before any delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // A single transaction means that if any DELETE throws, setTransactionSuccessful is skipped
      // and the finally block rolls back every table, not just the failing one.
      super.beginTransaction();
      // No foreign keys are declared, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `raw_historic`");
      _db.execSQL("DELETE FROM `raw_exercise`");
      _db.execSQL("DELETE FROM `alarm_settings`");
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `device_info`");
      _db.execSQL("DELETE FROM `_TableName02_SyncDate`");
      _db.execSQL("DELETE FROM `_TableName02_Daily`");
      _db.execSQL("DELETE FROM `_TableName02_GPS`");
      _db.execSQL("DELETE FROM `CacheDataTable`");
      _db.execSQL("DELETE FROM `SyncTimeCheckTable`");
      _db.execSQL("DELETE FROM `raw_sleep`");
      _db.execSQL("DELETE FROM `WorldClockTable`");
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back first, because the checkpoint and VACUUM below cannot work through
      // the open transaction.
      super.endTransaction();
      // A FULL checkpoint copies pages from the write-ahead log into the main file, so that VACUUM
      // can then shrink that file. The cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. When the caller already held an outer transaction, the
      // nested endTransaction leaves it open, so VACUUM is skipped and the freed space is not
      // reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves every call after the first, and the lock is
  // taken only while the field is still null.
  @Override
  public RawHistoricDao getRawHistoricDao() {
    if (_rawHistoricDao != null) {
      return _rawHistoricDao;
    } else {
      // The field is checked again under the lock because another thread may have built the DAO
      // between the first check and entering the lock. Without that check, two instances could be
      // created and one returned to each caller.
      synchronized(this) {
        if(_rawHistoricDao == null) {
          // Each DAO implementation is built with this database, through which it runs its
          // statements.
          _rawHistoricDao = new RawHistoricDao_Impl(this);
        }
        return _rawHistoricDao;
      }
    }
  }

  // Same lazy pattern, locking on this database instance, as the other getters.
  @Override
  public RawExerciseDao getRawExerciseDao() {
    if (_rawExerciseDao != null) {
      return _rawExerciseDao;
    } else {
      synchronized(this) {
        if(_rawExerciseDao == null) {
          _rawExerciseDao = new RawExerciseDao_Impl(this);
        }
        return _rawExerciseDao;
      }
    }
  }

  // The lock is shared with every other DAO getter, but it is held only for the short first
  // construction.
  @Override
  public AlarmDao getAlarmDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }

  // Returns the cached instance after the first call, so all callers share one UserInfoDao.
  @Override
  public UserInfoDao getUserInfoDao() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  // The getter name differs from the field, but it returns the single cached DeviceInfoDao.
  @Override
  public DeviceInfoDao getDeviceDao() {
    if (_deviceInfoDao != null) {
      return _deviceInfoDao;
    } else {
      synchronized(this) {
        if(_deviceInfoDao == null) {
          _deviceInfoDao = new DeviceInfoDao_Impl(this);
        }
        return _deviceInfoDao;
      }
    }
  }

  // The null check under the lock ensures at most one SyncDateDao is ever constructed.
  @Override
  public SyncDateDao getSyncDateDao() {
    if (_syncDateDao != null) {
      return _syncDateDao;
    } else {
      synchronized(this) {
        if(_syncDateDao == null) {
          _syncDateDao = new SyncDateDao_Impl(this);
        }
        return _syncDateDao;
      }
    }
  }

  // Same double-checked pattern, and the instance lives as long as this database object.
  @Override
  public DiaryDataDao getDiaryDataDao() {
    if (_diaryDataDao != null) {
      return _diaryDataDao;
    } else {
      synchronized(this) {
        if(_diaryDataDao == null) {
          _diaryDataDao = new DiaryDataDao_Impl(this);
        }
        return _diaryDataDao;
      }
    }
  }

  // Built on first call and returned from the volatile field afterwards.
  @Override
  public ExerciseDataDao getExerciseDataDao() {
    if (_exerciseDataDao != null) {
      return _exerciseDataDao;
    } else {
      synchronized(this) {
        if(_exerciseDataDao == null) {
          _exerciseDataDao = new ExerciseDataDao_Impl(this);
        }
        return _exerciseDataDao;
      }
    }
  }

  // Follows the same lazy, locked construction as the getters above.
  @Override
  public CacheDataDao getCacheDataDao() {
    if (_cacheDataDao != null) {
      return _cacheDataDao;
    } else {
      synchronized(this) {
        if(_cacheDataDao == null) {
          _cacheDataDao = new CacheDataDao_Impl(this);
        }
        return _cacheDataDao;
      }
    }
  }

  // Despite its name, this getter builds and caches the SyncTimeCheckDao held in
  // _syncTimeCheckDao.
  @Override
  public SyncTimeCheckDao getSyncDateHourStatusDao() {
    if (_syncTimeCheckDao != null) {
      return _syncTimeCheckDao;
    } else {
      synchronized(this) {
        if(_syncTimeCheckDao == null) {
          _syncTimeCheckDao = new SyncTimeCheckDao_Impl(this);
        }
        return _syncTimeCheckDao;
      }
    }
  }

  // One shared RawSleepDao per database object, created under the instance lock.
  @Override
  public RawSleepDao getRawSleepDao() {
    if (_rawSleepDao != null) {
      return _rawSleepDao;
    } else {
      synchronized(this) {
        if(_rawSleepDao == null) {
          _rawSleepDao = new RawSleepDao_Impl(this);
        }
        return _rawSleepDao;
      }
    }
  }

  // The last DAO getter, with the same fast unlocked path and locked second check.
  @Override
  public WorldClockDao getWorldClockDao() {
    if (_worldClockDao != null) {
      return _worldClockDao;
    } else {
      synchronized(this) {
        if(_worldClockDao == null) {
          _worldClockDao = new WorldClockDao_Impl(this);
        }
        return _worldClockDao;
      }
    }
  }
}
