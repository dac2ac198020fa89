/*
 * Creates, opens, checks and clears the SQLite health database behind HealthDataRoomDatabase, and
 * hands out one shared DAO object per table group. createOpenHelper plugs a RoomOpenHelper
 * delegate into whatever helper factory the configuration supplies. On first open the delegate
 * creates the four entity tables plus Room's master table. On a destructive migration it drops the
 * entity tables, and during validation it compares each live table with the expected definition.
 * createInvalidationTracker registers the same four table names so observers hear of writes.
 * clearAllTables empties every table in one transaction, and the lazy getters build each DAO once
 * per database object and share it across threads.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the open helper, invalidation tracker, table clearing and DAO getters that
 * HealthDataRoomDatabase declares. The table names in the SQL strings must stay identical across
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HealthDataRoomDatabase_Impl extends HealthDataRoomDatabase {
  // Each DAO field is volatile so that the unlocked first null check in its getter sees a fully
  // built instance published by another thread, not a partly constructed one.
  private volatile SummaryDao _summaryDao;

  private volatile WomanTrackDao _womanTrackDao;

  private volatile WomanSettingsDao _womanSettingsDao;

  private volatile FamilyShareDao _familyShareDao;

  // RoomDatabase calls this during initialisation with the builder's configuration. The returned
  // helper's callback is a RoomOpenHelper, so create, upgrade and open events all pass through the
  // delegate below before any query runs.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 given to the delegate is the schema version this code expects. When the file on disk
    // is older, RoomOpenHelper runs the configured migrations, or, if destructive migration is
    // allowed, calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key (device_id, date) allows at most one summary row per device
        // per date. Every measurement column is nullable TEXT, so values are stored as strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `summary` (`device_id` TEXT NOT NULL, `date` TEXT NOT NULL, `update_date` TEXT, `systolic_max` TEXT, `systolic_min` TEXT, `systolic_average` TEXT, `systolic_last_seven_average` TEXT, `diastolic_max` TEXT, `diastolic_min` TEXT, `diastolic_average` TEXT, `diastolic_last_seven_average` TEXT, `dia_when_sys_max` TEXT, `hr_max` TEXT, `hr_min` TEXT, `hr_average` TEXT, `hre_last_seven_average` TEXT, `hrv_max` TEXT, `hrv_min` TEXT, `hrv_average` TEXT, `hrv_last_seven_average` TEXT, `total_steps` TEXT, `steps_last_seven_average` TEXT, `total_calories` TEXT, `calories_last_seven_average` TEXT, `total_distance` TEXT, `distance_last_seven_average` TEXT, `total_sleep` TEXT, `sleep_last_seven_average` TEXT, `light_sleep_ratio` TEXT, `light_last_seven_average` TEXT, `deep_sleep_ratio` TEXT, `deep_last_seven_average` TEXT, `toss_count` TEXT, `toss_last_seven_average` TEXT, `light_sleep_time` TEXT, `light_sleep_time_last_seven_average` TEXT, `deep_sleep_time` TEXT, `deep_sleep_time_last_seven_average` TEXT, `total_exercise` TEXT, `exercise_last_seven_average` TEXT, `general_ratio` TEXT, `general_last_seven_average` TEXT, `aerobic_ratio` TEXT, `aerobic_last_seven_average` TEXT, `anaerobic_ratio` TEXT, `anaerobic_last_seven_average` TEXT, `exercise_distance` TEXT, `exercise_distance_last_seven_average` TEXT, `exercise_speed` TEXT, `exercise_speed_last_seven_average` TEXT, PRIMARY KEY(`device_id`, `date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `woman_track` (`user_id` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`user_id`, `date`))");
        // id is the only key, and user_id is nullable and not unique, so this table can hold
        // several settings rows for the same user_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `woman_settings` (`id` INTEGER NOT NULL, `user_id` TEXT, `physiological_cycle` TEXT, `physiological_days` TEXT, `last_physiological_time` TEXT, `physiological_start_switch` TEXT, `physiological_start_before` TEXT, `physiological_end_switch` TEXT, `physiological_end_before` TEXT, `ovulation_switch` TEXT, `ovulation_before` TEXT, `reminder_time` TEXT, PRIMARY KEY(`id`))");
        // The composite key stores each (cusid, user_cusid) pair at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `family_share` (`cusid` TEXT NOT NULL, `user_cusid` TEXT NOT NULL, PRIMARY KEY(`cusid`, `user_cusid`))");
        // room_master_table is kept to a single row under a fixed id, which INSERT OR REPLACE
        // overwrites on each create rather than duplicating. On later opens RoomOpenHelper reads
        // identity_hash back and compares it with the first hash string passed to its constructor
        // below, the same literal, to decide whether the on-disk schema is the expected one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cfa10265187242f749ae411694d9601')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped, not room_master_table. RoomOpenHelper then
        // calls createAllTables, which recreates them and rewrites the master row.
        _db.execSQL("DROP TABLE IF EXISTS `summary`");
        _db.execSQL("DROP TABLE IF EXISTS `woman_track`");
        _db.execSQL("DROP TABLE IF EXISTS `woman_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `family_share`");
        // mCallbacks may be null, hence the guard. The callbacks run after the tables are gone but
        // before they are recreated.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this after createAllTables, so registered onCreate callbacks see
        // the freshly created, empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker setup and the user callbacks, so any code that
        // reaches the database through this instance during those steps finds the open connection.
        mDatabase = _db;
        // Prepares change tracking on this connection so that writes to the tables registered in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this before running migration steps. It drops any FTS content-sync
        // triggers that Room created.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // An initial capacity of 50 matches the 50 summary columns. Each Column takes a name, SQL
        // type, not-null flag and primary-key position. For example, device_id has position 1 and
        // date position 2, mirroring PRIMARY KEY(device_id, date); 0 marks a non-key column, and
        // null means no default value.
        final HashMap<String, TableInfo.Column> _columnsSummary = new HashMap<String, TableInfo.Column>(50);
        _columnsSummary.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("update_date", new TableInfo.Column("update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("systolic_max", new TableInfo.Column("systolic_max", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("systolic_min", new TableInfo.Column("systolic_min", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("systolic_average", new TableInfo.Column("systolic_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("systolic_last_seven_average", new TableInfo.Column("systolic_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("diastolic_max", new TableInfo.Column("diastolic_max", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("diastolic_min", new TableInfo.Column("diastolic_min", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("diastolic_average", new TableInfo.Column("diastolic_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("diastolic_last_seven_average", new TableInfo.Column("diastolic_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("dia_when_sys_max", new TableInfo.Column("dia_when_sys_max", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hr_max", new TableInfo.Column("hr_max", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hr_min", new TableInfo.Column("hr_min", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hr_average", new TableInfo.Column("hr_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hre_last_seven_average", new TableInfo.Column("hre_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hrv_max", new TableInfo.Column("hrv_max", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hrv_min", new TableInfo.Column("hrv_min", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hrv_average", new TableInfo.Column("hrv_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("hrv_last_seven_average", new TableInfo.Column("hrv_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("total_steps", new TableInfo.Column("total_steps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("steps_last_seven_average", new TableInfo.Column("steps_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("total_calories", new TableInfo.Column("total_calories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("calories_last_seven_average", new TableInfo.Column("calories_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("total_distance", new TableInfo.Column("total_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("distance_last_seven_average", new TableInfo.Column("distance_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("total_sleep", new TableInfo.Column("total_sleep", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("sleep_last_seven_average", new TableInfo.Column("sleep_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("light_sleep_ratio", new TableInfo.Column("light_sleep_ratio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("light_last_seven_average", new TableInfo.Column("light_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("deep_sleep_ratio", new TableInfo.Column("deep_sleep_ratio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("deep_last_seven_average", new TableInfo.Column("deep_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("toss_count", new TableInfo.Column("toss_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("toss_last_seven_average", new TableInfo.Column("toss_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("light_sleep_time", new TableInfo.Column("light_sleep_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("light_sleep_time_last_seven_average", new TableInfo.Column("light_sleep_time_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("deep_sleep_time", new TableInfo.Column("deep_sleep_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("deep_sleep_time_last_seven_average", new TableInfo.Column("deep_sleep_time_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("total_exercise", new TableInfo.Column("total_exercise", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("exercise_last_seven_average", new TableInfo.Column("exercise_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("general_ratio", new TableInfo.Column("general_ratio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("general_last_seven_average", new TableInfo.Column("general_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("aerobic_ratio", new TableInfo.Column("aerobic_ratio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("aerobic_last_seven_average", new TableInfo.Column("aerobic_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("anaerobic_ratio", new TableInfo.Column("anaerobic_ratio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("anaerobic_last_seven_average", new TableInfo.Column("anaerobic_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("exercise_distance", new TableInfo.Column("exercise_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("exercise_distance_last_seven_average", new TableInfo.Column("exercise_distance_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("exercise_speed", new TableInfo.Column("exercise_speed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSummary.put("exercise_speed_last_seven_average", new TableInfo.Column("exercise_speed_last_seven_average", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSummary = new TableInfo("summary", _columnsSummary, _foreignKeysSummary, _indicesSummary);
        final TableInfo _existingSummary = TableInfo.read(_db, "summary");
        // TableInfo equality compares columns, foreign keys and indices. A column that differs in
        // type, nullability or key position, or a column that is missing or extra, fails here, and
        // so does any foreign key on the live table, since the expected set is empty.
        if (! _infoSummary.equals(_existingSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "summary(com.teltario.mbsw.vivowatch_2.libs.room.healthData.SummaryEntity).\n"
                  + " Expected:\n" + _infoSummary + "\n"
                  + " Found:\n" + _existingSummary);
        }
        // Both columns are not-null and form the key in the order user_id (1), then date (2),
        // matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsWomanTrack = new HashMap<String, TableInfo.Column>(2);
        _columnsWomanTrack.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanTrack.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWomanTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWomanTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWomanTrack = new TableInfo("woman_track", _columnsWomanTrack, _foreignKeysWomanTrack, _indicesWomanTrack);
        final TableInfo _existingWomanTrack = TableInfo.read(_db, "woman_track");
        if (! _infoWomanTrack.equals(_existingWomanTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "woman_track(com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity).\n"
                  + " Expected:\n" + _infoWomanTrack + "\n"
                  + " Found:\n" + _existingWomanTrack);
        }
        // id is the only not-null column and the sole key at position 1. The capacity of 12
        // matches the table's 12 columns.
        final HashMap<String, TableInfo.Column> _columnsWomanSettings = new HashMap<String, TableInfo.Column>(12);
        _columnsWomanSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_cycle", new TableInfo.Column("physiological_cycle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_days", new TableInfo.Column("physiological_days", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("last_physiological_time", new TableInfo.Column("last_physiological_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_start_switch", new TableInfo.Column("physiological_start_switch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_start_before", new TableInfo.Column("physiological_start_before", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_end_switch", new TableInfo.Column("physiological_end_switch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("physiological_end_before", new TableInfo.Column("physiological_end_before", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("ovulation_switch", new TableInfo.Column("ovulation_switch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("ovulation_before", new TableInfo.Column("ovulation_before", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWomanSettings.put("reminder_time", new TableInfo.Column("reminder_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWomanSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWomanSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWomanSettings = new TableInfo("woman_settings", _columnsWomanSettings, _foreignKeysWomanSettings, _indicesWomanSettings);
        final TableInfo _existingWomanSettings = TableInfo.read(_db, "woman_settings");
        if (! _infoWomanSettings.equals(_existingWomanSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "woman_settings(com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity).\n"
                  + " Expected:\n" + _infoWomanSettings + "\n"
                  + " Found:\n" + _existingWomanSettings);
        }
        // Same check for family_share: cusid at key position 1 and user_cusid at position 2, both
        // not-null.
        final HashMap<String, TableInfo.Column> _columnsFamilyShare = new HashMap<String, TableInfo.Column>(2);
        _columnsFamilyShare.put("cusid", new TableInfo.Column("cusid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyShare.put("user_cusid", new TableInfo.Column("user_cusid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFamilyShare = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFamilyShare = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFamilyShare = new TableInfo("family_share", _columnsFamilyShare, _foreignKeysFamilyShare, _indicesFamilyShare);
        final TableInfo _existingFamilyShare = TableInfo.read(_db, "family_share");
        if (! _infoFamilyShare.equals(_existingFamilyShare)) {
          return new RoomOpenHelper.ValidationResult(false, "family_share(com.teltario.mbsw.vivowatch_2.libs.room.healthData.FamilyShareEntity).\n"
                  + " Expected:\n" + _infoFamilyShare + "\n"
                  + " Found:\n" + _existingFamilyShare);
        }
        // Reached only when all four tables matched their expected shapes.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "6cfa10265187242f749ae411694d9601", "a66edf314b125fea313352ece77f1639");
    // Only the file name and the callback are set here. The concrete helper comes from the factory
    // the builder configured, so this delegate works with any SupportSQLiteOpenHelper
    // implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty because no FTS tables or views are declared. The
    // table names passed as varargs are the ones whose changes observers can be told about.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "summary","woman_track","woman_settings","family_share");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes, checkpoint and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit or roll back together. endTransaction in the finally block always
      // runs, and it rolls back if setTransactionSuccessful was never reached because a delete
      // threw.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `summary`");
      _db.execSQL("DELETE FROM `woman_track`");
      _db.execSQL("DELETE FROM `woman_settings`");
      _db.execSQL("DELETE FROM `family_share`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint first copies logged pages into the main file so that VACUUM can
      // reclaim the freed space there. The cursor is closed at once because its rows are not
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call ran within an
      // outer transaction that is still open on the connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SummaryDao mSummaryDao() {
    // Double-checked lazy creation: the fast path reads the volatile field without locking. The
    // second null check inside the lock stops two racing threads from each building a DAO, so
    // every caller gets the same instance.
    if (_summaryDao != null) {
      return _summaryDao;
    } else {
      synchronized(this) {
        if(_summaryDao == null) {
          _summaryDao = new SummaryDao_Impl(this);
        }
        return _summaryDao;
      }
    }
  }

  @Override
  public WomanTrackDao mWomanTrackDao() {
    // Same double-checked pattern as mSummaryDao, so WomanTrackDao_Impl is built at most once per
    // database object.
    if (_womanTrackDao != null) {
      return _womanTrackDao;
    } else {
      synchronized(this) {
        if(_womanTrackDao == null) {
          _womanTrackDao = new WomanTrackDao_Impl(this);
        }
        return _womanTrackDao;
      }
    }
  }

  @Override
  public WomanSettingsDao mWomanSettingsDao() {
    // Same double-checked pattern, so WomanSettingsDao_Impl is built at most once per database
    // object.
    if (_womanSettingsDao != null) {
      return _womanSettingsDao;
    } else {
      synchronized(this) {
        if(_womanSettingsDao == null) {
          _womanSettingsDao = new WomanSettingsDao_Impl(this);
        }
        return _womanSettingsDao;
      }
    }
  }

  @Override
  public FamilyShareDao mFamilyShareDao() {
    // Same double-checked pattern, so FamilyShareDao_Impl is built at most once per database
    // object.
    if (_familyShareDao != null) {
      return _familyShareDao;
    } else {
      synchronized(this) {
        if(_familyShareDao == null) {
          _familyShareDao = new FamilyShareDao_Impl(this);
        }
        return _familyShareDao;
      }
    }
  }
}
