/*
 * Defines the version 4 Room database that holds the summary, woman track, woman settings and
 * family share tables, and hands out one shared instance built with three migrations. Room
 * implements the DAO getters. An older file is upgraded by running the migrations in sequence, so
 * a version 1 file goes through 1→2, 2→3 and 3→4 in that order.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.teltario.mbsw.vivowatch_2.utils.RoomDatabaseUtils;

/**
 * exportSchema is false, so no schema file is written. Raising version needs a matching Migration
 * added to addMigrations, or Room throws when it opens an older file.
 */
@Database(entities = {SummaryEntity.class, WomanTrackEntity.class, WomanSettingsEntity.class, FamilyShareEntity.class}, version = 4, exportSchema = false)
public abstract class HealthDataRoomDatabase extends RoomDatabase {

    public abstract SummaryDao mSummaryDao();
    public abstract WomanTrackDao mWomanTrackDao();
    public abstract WomanSettingsDao mWomanSettingsDao();
    public abstract FamilyShareDao mFamilyShareDao();

    // volatile makes the fully built instance visible to other threads once the locked block
    // assigns it.
    private static volatile HealthDataRoomDatabase instance;

    private static final String TAG = "HealthDataRoomDatabase";

    public static HealthDataRoomDatabase getDatabase(Context context) {
        // The outer check skips the lock on later calls. The inner check stops two threads that
        // both saw null from building two databases.
        if (instance == null) {
            synchronized (HealthDataRoomDatabase.class) {
                if (instance == null) {
                    Log.d(TAG, "getDatabase: create database");
                    // Only the first caller's context is used, and later contexts are ignored. The
                    // file path comes from RoomDatabaseUtils.getDBDirPath, and build does not open
                    // the file until first use.
                    instance = Room.databaseBuilder(context, HealthDataRoomDatabase.class,
                            RoomDatabaseUtils.getDBDirPath(context, "/HealthData.db"))
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).build();
                }
            }
        }
        return instance;
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The added columns are nullable TEXT with no default, so existing summary rows read
            // null in them.
            database.execSQL("ALTER TABLE summary ADD COLUMN light_sleep_time TEXT");
            database.execSQL("ALTER TABLE summary ADD COLUMN light_sleep_time_last_seven_average TEXT");
            database.execSQL("ALTER TABLE summary ADD COLUMN deep_sleep_time TEXT");
            database.execSQL("ALTER TABLE summary ADD COLUMN deep_sleep_time_last_seven_average TEXT");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Columns, nullability and keys must match the entity definitions, because Room checks
            // the schema after migrating and throws on a mismatch.
            database.execSQL("CREATE TABLE IF NOT EXISTS woman_track " +
                    "(user_id TEXT NOT NULL," +
                    "date TEXT NOT NULL," +
                    "PRIMARY KEY (user_id, date))");
            database.execSQL("CREATE TABLE IF NOT EXISTS woman_settings " +
                    "(id INTEGER PRIMARY KEY NOT NULL," +
                    "user_id TEXT," +
                    "physiological_cycle TEXT," +
                    "physiological_days TEXT," +
                    "last_physiological_time TEXT," +
                    "physiological_start_switch TEXT," +
                    "physiological_start_before TEXT," +
                    "physiological_end_switch TEXT," +
                    "physiological_end_before TEXT," +
                    "ovulation_switch TEXT," +
                    "ovulation_before TEXT," +
                    "reminder_time TEXT)");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Matches FamilyShareEntity: both ids are NOT NULL and together form the primary key,
            // which is what makes REPLACE inserts overwrite duplicate pairs.
            database.execSQL("CREATE TABLE IF NOT EXISTS family_share " +
                    "(cusid TEXT NOT NULL," +
                    "user_cusid TEXT NOT NULL," +
                    "PRIMARY KEY (cusid, user_cusid))");
        }
    };
}
