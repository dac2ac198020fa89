/*
 * Provides one shared Room database for handwritten daily records and medication time entries,
 * with a DAO for each table. getDatabase builds the instance lazily, locking on the class, places
 * the file at the path that RoomDatabaseUtils.getDBDirPath returns, and registers MIGRATION_1_2 so
 * that a version 1 file is upgraded rather than rejected. The migration rebuilds both tables by
 * renaming, recreating, copying and dropping, so their layout ends up matching what schema version
 * 2 expects.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.teltario.mbsw.vivowatch_2.utils.RoomDatabaseUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public abstract class HandwritingRoomDatabase extends RoomDatabase {
    private static final String TAG = Tag.Companion.getHEADER() + HandwritingRoomDatabase.class.getSimpleName();
    /**
     * Volatile, so a thread that reads a non-null instance outside the lock also sees it fully
     * built; it stays null until the first getDatabase call.
     */
    private static volatile HandwritingRoomDatabase instance;

    public abstract HandwritingDao getHandwritingDao();

    public abstract HandwritingMedicationDao getHandwritingMedicationDao();

    /**
     * The first null check skips locking once the database exists, and the second check inside the
     * lock stops two threads that both passed the first from building two databases. Only the
     * first caller's context decides the file path, and later contexts are ignored.
     */
    public static HandwritingRoomDatabase getDatabase(Context context) {
        Log.d(TAG, "room getDatabase");
        if (instance == null) {
            synchronized (HandwritingRoomDatabase.class) {
                if (instance == null) {
                    Log.d(TAG, "getDatabase: create database");
                    instance = Room.databaseBuilder(
                            context,
                            HandwritingRoomDatabase.class,
                            RoomDatabaseUtils.getDBDirPath(context, "/Handwriting_DailyData.db")
                    ).addMigrations(MIGRATION_1_2).build();
                }
            }
        }

        return instance;
    }

    /**
     * Room runs this when it opens a file stored at version 1 while the schema is at 2; without it
     * Room finds no path from 1 to 2.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d(TAG, "room migrate 1 to 2, old version = " + database.getVersion());
            migrateToVersion2(database);
        }
    };

    /**
     * SQLite's ALTER TABLE cannot change an existing column's definition, so each table is moved
     * aside, recreated under its old name with the version 2 columns, refilled, and the old copy
     * dropped; the rename has to come first because the new table takes the same name.
     */
    private static void migrateToVersion2(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE _TableNameHandwriting_Daily RENAME TO _TableNameHandwriting_Daily_Temp"); //變更表名
        database.execSQL("CREATE TABLE IF NOT EXISTS _TableNameHandwriting_Daily( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "_DateTime INTEGER NOT NULL, " +
                        "_DeviceID TEXT NOT NULL, " +
                        "_DeviceType INTEGER NOT NULL, " +
                        "_TYPE INTEGER NOT NULL, " +
                        "_DATA TEXT NOT NULL, " +
                        "_uploadAsus INTEGER NOT NULL" +
                " );");  //建立新表，等同於呼叫createAllTables()
        // _id is left out of both column lists, so each copied row gets a fresh _id from
        // AUTOINCREMENT instead of keeping its old value.
        database.execSQL("INSERT INTO _TableNameHandwriting_Daily (" +
                "_DateTime, " +
                "_DeviceID, " +
                "_DeviceType, " +
                "_TYPE, " +
                "_DATA, " +
                "_uploadAsus" +
                ") SELECT " +
                "_DateTime, " +
                "_DeviceID, " +
                "_DeviceType, " +
                "_TYPE, " +
                "_DATA, " +
                "_uploadAsus" +
                " FROM _TableNameHandwriting_Daily_Temp"
        );  //把舊資料全部搬到新表
        database.execSQL("DROP TABLE _TableNameHandwriting_Daily_Temp ");  //刪除舊表

        database.execSQL("ALTER TABLE _TableNameHandwriting_MedicationTime RENAME TO _TableNameHandwriting_MedicationTime_Temp"); //變更表名
        database.execSQL("CREATE TABLE IF NOT EXISTS _TableNameHandwriting_MedicationTime( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "_SaveTime INTEGER NOT NULL, " +
                "_Schedule TEXT NOT NULL, " +
                "_Period_From TEXT NOT NULL, " +
                "_Period_To TEXT NOT NULL" +
                " );");  //建立新表，等同於呼叫createAllTables()
        // This copy works like the one above: _id is again left to AUTOINCREMENT, and a NULL in
        // any copied column of the old table fails the NOT NULL constraints and aborts the
        // migration.
        database.execSQL("INSERT INTO _TableNameHandwriting_MedicationTime (" +
                "_SaveTime, " +
                "_Schedule, " +
                "_Period_From, " +
                "_Period_To" +
                ") SELECT " +
                "_SaveTime, " +
                "_Schedule, " +
                "_Period_From, " +
                "_Period_To" +
                " FROM _TableNameHandwriting_MedicationTime_Temp"
        );  //把舊資料全部搬到新表
        database.execSQL("DROP TABLE _TableNameHandwriting_MedicationTime_Temp ");  //刪除舊表

    }
}
