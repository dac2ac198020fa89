/*
 * Room database for the watch app at schema version 15, covering device settings, user profile,
 * raw history, exercise, sleep, cache, sync-check, alarm, diary and world-clock entities.
 * getDatabase lazily builds one shared instance and registers every migration step from 7→8 up to
 * 14→15. Room chains these steps in order, so a file stored at version 10 runs steps 10→11 through
 * 14→15 one after another. Each Migration object only logs and delegates to a private
 * migrateToVersionN helper that runs raw SQL. After the steps run, Room checks the resulting
 * tables against the entity classes, so each SQL statement must match those classes exactly.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.utils.RoomDatabaseUtils;

@Database(entities = {DeviceInfo02.class, UserInfo02.class, ExerciseData.class,
        DiaryData02.class, RawHistoric.class, RawExercise.class,
        AlarmSettings.class, CacheDataEntity.class, SyncTimeCheckEntity.class,
        SyncDate02.class, RawSleepEntity.class, WorldClockEntity.class}, version = 15)
public abstract class DailyDataRoomDatabase extends RoomDatabase {
    private static final String TAG = "DailyDataRoomDatabase";

    // Room's generated subclass implements these accessors, and callers reach every table through
    // them instead of writing SQL against the database.
    public abstract DeviceInfoDao getDeviceDao();
    public abstract UserInfoDao getUserInfoDao();
    public abstract RawHistoricDao getRawHistoricDao();
    public abstract RawExerciseDao getRawExerciseDao();
    public abstract ExerciseDataDao getExerciseDataDao();
    public abstract AlarmDao getAlarmDao();
    public abstract CacheDataDao getCacheDataDao();
    public abstract SyncTimeCheckDao getSyncDateHourStatusDao();
    public abstract SyncDateDao getSyncDateDao();
    public abstract DiaryDataDao getDiaryDataDao();
    public abstract RawSleepDao getRawSleepDao();
    public abstract WorldClockDao getWorldClockDao();

    // volatile makes a thread that reads this field outside the lock in getDatabase see a fully
    // built database, not a partly constructed one.
    private static volatile DailyDataRoomDatabase instance;

    // Double-checked locking: the outer null test skips the lock once the instance exists. The
    // inner test stops two threads that both saw null from each building a database. Only the
    // first call's context is used, and later calls ignore theirs.
    public static DailyDataRoomDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (DailyDataRoomDatabase.class) {
                if (instance == null) {
                    Log.d(TAG, "getDatabase: create database");
                    // The database name is the string RoomDatabaseUtils.getDBDirPath builds from
                    // the fixed file name, so every caller opens the same file. A stored version
                    // below 7 has no registered path to 15.
                    instance = Room.databaseBuilder(context, DailyDataRoomDatabase.class, RoomDatabaseUtils.getDBDirPath(context, "/Hivivo02_DailyData.db"))
                            .addMigrations(MIGRATION_7_8)
                            .addMigrations(MIGRATION_8_9)
                            .addMigrations(MIGRATION_9_10)
                            .addMigrations(MIGRATION_10_11)
                            .addMigrations(MIGRATION_11_12)
                            .addMigrations(MIGRATION_12_13)
                            .addMigrations(MIGRATION_13_14)
                            .addMigrations(MIGRATION_14_15)
                            .build();
                }
            }
        }
        // Every caller after the first gets this same object back.
        return instance;
    }

    // Database Migration
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Room's open helper writes the new version only after migrate returns, so getVersion
            // still reports the old number, 7 in this step.
            Log.d(TAG, "room migrate 7 to 8, old version = " + database.getVersion());
            migrateToVersion8(database);
        }
    };

    // Adds the device_info columns listed in migrateToVersion9.
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 8 to 9, old version = " + database.getVersion());
            migrateToVersion9(database);
        }
    };

    // Creates three tables and adds one device_info column; see migrateToVersion10.
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 9 to 10, old version = " + database.getVersion());
            migrateToVersion10(database);
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 10 to 11, old version = " + database.getVersion());
            migrateToVersion11(database);
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 11 to 12, old version = " + database.getVersion());
            migrateToVersion12(database);
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 12 to 13, old version = " + database.getVersion());
            migrateToVersion13(database);
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 13 to 14, old version = " + database.getVersion());
            migrateToVersion14(database);
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 14 to 15, old version = " + database.getVersion());
            migrateToVersion15(database);
        }
    };

    // Rebuilds each table through a temporary copy so the schema gets the composite primary keys
    private static void migrateToVersion8(SupportSQLiteDatabase database) {
        // Rename first so the rebuilt table can take the original name, then copy the rows and
        // drop the copy. SQLite cannot add a primary key to an existing table, so the table has to
        // be rebuilt.
        database.execSQL("ALTER TABLE device_info RENAME TO device_info_temp");
        // Each column is NOT NULL with no default, so a NULL in any copied column of the old table
        // makes the insert abort under OR REPLACE and the migration fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS device_info( _DeviceID TEXT NOT NULL, mcu_fw_version TEXT NOT NULL, mcu_boot_loader_version TEXT NOT NULL, ble_fw_version TEXT NOT NULL, ble_boot_loader_version TEXT NOT NULL, gps_fw_version TEXT NOT NULL, gps_epo_version TEXT NOT NULL, touch_fw_version TEXT NOT NULL, touch_cfg_version TEXT NOT NULL, font_package_version TEXT NOT NULL, display_language INTEGER NOT NULL, hr_measurement_period INTEGER NOT NULL, bp_measurement_period INTEGER NOT NULL, display_time_offset INTEGER NOT NULL, notify_vibration INTEGER NOT NULL, time_to_move_reminder INTEGER NOT NULL, call_notify INTEGER NOT NULL, message_notify INTEGER NOT NULL, step_reached_notify INTEGER NOT NULL, calories_reached_notify INTEGER NOT NULL, PRIMARY KEY (_DeviceID));");
        // OR REPLACE collapses old rows that share a _DeviceID into one row instead of aborting.
        // Which duplicate survives depends on the unordered SELECT, so the last row copied wins.
        database.execSQL("INSERT OR REPLACE INTO device_info (_DeviceID, mcu_fw_version, mcu_boot_loader_version, ble_fw_version, ble_boot_loader_version, gps_fw_version, gps_epo_version, touch_fw_version, touch_cfg_version, font_package_version,display_language, hr_measurement_period, bp_measurement_period, display_time_offset, notify_vibration, time_to_move_reminder,call_notify, message_notify, step_reached_notify, calories_reached_notify) SELECT _DeviceID, mcu_fw_version, mcu_boot_loader_version, ble_fw_version, ble_boot_loader_version, gps_fw_version, gps_epo_version, touch_fw_version, touch_cfg_version, font_package_version,display_language, hr_measurement_period, bp_measurement_period, display_time_offset, notify_vibration, time_to_move_reminder,call_notify, message_notify, step_reached_notify, calories_reached_notify FROM device_info_temp");
        database.execSQL("DROP TABLE device_info_temp ");

        // The temporary name must be spelled the same in the rename, copy and drop statements of
        // this block.
        database.execSQL("ALTER TABLE user_info RENAME TO user_info_tmep");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_info( _DeviceID TEXT NOT NULL, gender INTEGER NOT NULL, birthday INTEGER NOT NULL, height REAL NOT NULL, weight REAL NOT NULL, hand INTEGER NOT NULL, max_heart_rate INTEGER NOT NULL, target_steps INTEGER NOT NULL, target_calories INTEGER NOT NULL, PRIMARY KEY (_DeviceID));");
        database.execSQL("INSERT OR REPLACE INTO user_info (_DeviceID, gender, birthday, height, weight, hand, max_heart_rate, target_steps, target_calories) SELECT _DeviceID, gender, birthday, height, weight, hand, max_heart_rate, target_steps, target_calories FROM user_info_tmep");
        database.execSQL("DROP TABLE user_info_tmep ");

        // The new key spans four columns. Two rows with the same _DateTime and _DeviceID but
        // different _TYPE both survive, while rows that match on all four columns collapse to one.
        database.execSQL("ALTER TABLE _TableName02_Daily RENAME TO _TableName02_Daily_tmep");
        database.execSQL("CREATE TABLE IF NOT EXISTS _TableName02_Daily( _DateTime INTEGER NOT NULL, _DeviceID TEXT NOT NULL, _DeviceType INTEGER NOT NULL, _TYPE INTEGER NOT NULL, _DATA TEXT NOT NULL, _uploadAsus INTEGER NOT NULL, PRIMARY KEY (_DateTime, _DeviceID, _DeviceType, _TYPE));");
        database.execSQL("INSERT OR REPLACE INTO _TableName02_Daily (_DateTime, _DeviceID, _DeviceType, _TYPE, _DATA, _uploadAsus) SELECT _DateTime, _DeviceID, _DeviceType, _TYPE, _DATA, _uploadAsus FROM _TableName02_Daily_tmep");
        database.execSQL("DROP TABLE _TableName02_Daily_tmep ");

        // The GPS table is rebuilt with exactly the same columns and four-column key as the daily
        // table.
        database.execSQL("ALTER TABLE _TableName02_GPS RENAME TO _TableName02_GPS_tmep");
        database.execSQL("CREATE TABLE IF NOT EXISTS _TableName02_GPS( _DateTime INTEGER NOT NULL, _DeviceID TEXT NOT NULL, _DeviceType INTEGER NOT NULL, _TYPE INTEGER NOT NULL, _DATA TEXT NOT NULL, _uploadAsus INTEGER NOT NULL, PRIMARY KEY (_DateTime, _DeviceID, _DeviceType, _TYPE));");
        database.execSQL("INSERT OR REPLACE INTO _TableName02_GPS (_DateTime, _DeviceID, _DeviceType, _TYPE, _DATA, _uploadAsus) SELECT _DateTime, _DeviceID, _DeviceType, _TYPE, _DATA, _uploadAsus FROM _TableName02_GPS_tmep");
        database.execSQL("DROP TABLE _TableName02_GPS_tmep ");
    }

    private static void migrateToVersion9(SupportSQLiteDatabase database) {
        // Existing rows get NULL for the two new TEXT columns. SQLite requires a non-null default
        // to add a NOT NULL column, which is why priority gets -1 for every existing device.
        database.execSQL("ALTER TABLE device_info ADD COLUMN mac_address TEXT;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN model_id TEXT;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN priority INTEGER default -1 NOT NULL;");
    }

    private static void migrateToVersion10(SupportSQLiteDatabase database) {
        // IF NOT EXISTS lets the step go on if a table is already present. Cache rows are unique
        // per serial number, model, start time and type, so end_time is left out of the key.
        database.execSQL("CREATE TABLE IF NOT EXISTS CacheDataTable( serial_number TEXT NOT NULL, model_id TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, type TEXT NOT NULL, data TEXT, PRIMARY KEY (serial_number, model_id, start_time, type));");
        // Here end_time is part of the key, so the same start time can be recorded once for each
        // distinct end time.
        database.execSQL("CREATE TABLE IF NOT EXISTS SyncTimeCheckTable( serial_number TEXT NOT NULL, model_id TEXT NOT NULL, type TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, insert_time INTEGER NOT NULL, PRIMARY KEY (serial_number, model_id, type, start_time, end_time));");
        // Sleep rows are unique per model, device, start time and command. note is the only
        // nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS raw_sleep( model_id TEXT NOT NULL, display_name TEXT NOT NULL, _DeviceID TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, timezone TEXT NOT NULL, value TEXT NOT NULL, note TEXT, command TEXT NOT NULL, fw_version TEXT NOT NULL, app_version TEXT NOT NULL, _uploadAsus INTEGER NOT NULL, PRIMARY KEY (model_id, _DeviceID, start_time, command));");
        // Devices already stored get connected_time 0.
        database.execSQL("ALTER TABLE device_info ADD COLUMN connected_time INTEGER NOT NULL DEFAULT 0;");
    }

    private static void migrateToVersion11(SupportSQLiteDatabase database) {
        // Existing devices get period 0 and all three switches set to 1. A new row inserted
        // through Room supplies its own values from the entity.
        database.execSQL("ALTER TABLE device_info ADD COLUMN o2_measurement_period INTEGER NOT NULL DEFAULT 0;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN hr_measurement_switch INTEGER NOT NULL DEFAULT 1;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN bp_measurement_switch INTEGER NOT NULL DEFAULT 1;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN o2_measurement_switch INTEGER NOT NULL DEFAULT 1;");
    }

    private static void migrateToVersion12(SupportSQLiteDatabase database) {
        // Existing rows get the bounds written here: systolic 90 to 130 and diastolic 60 to 90.
        database.execSQL("ALTER TABLE device_info ADD COLUMN bp_sys_range_max INTEGER NOT NULL DEFAULT 130;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN bp_sys_range_min INTEGER NOT NULL DEFAULT 90;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN bp_dia_range_max INTEGER NOT NULL DEFAULT 90;");
        database.execSQL("ALTER TABLE device_info ADD COLUMN bp_dia_range_min INTEGER NOT NULL DEFAULT 60;");
    }

    private static void migrateToVersion13(SupportSQLiteDatabase database) {
        // Every existing raw_historic row starts with this flag at 0.
        database.execSQL("ALTER TABLE raw_historic ADD COLUMN _uploadGoogleFit INTEGER NOT NULL DEFAULT 0;");
    }

    private static void migrateToVersion14(SupportSQLiteDatabase database) {
        // The key of model, serial number and whole_city_name lets a given city appear only once
        // per watch.
        database.execSQL("CREATE TABLE IF NOT EXISTS WorldClockTable( model_id TEXT NOT NULL, serial_number TEXT NOT NULL, whole_city_name TEXT NOT NULL, city TEXT NOT NULL, timezone_offset INTEGER NOT NULL, is_select INTEGER NOT NULL, PRIMARY KEY (model_id, serial_number, whole_city_name));");
    }

    private static void migrateToVersion15(SupportSQLiteDatabase database) {
        // NOT NULL requires a default in ALTER TABLE, so existing device rows get the literal
        // given here.
        database.execSQL("ALTER TABLE device_info ADD COLUMN watch_face_ids TEXT NOT NULL DEFAULT '';");
    }
}
