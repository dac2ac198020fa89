/*
 * Lazily built Room database for watch surfaces at schema version 3, plus the table and column
 * names shared by SurfaceEntity and SurfaceDao. getInstance builds it once from the application
 * context with both migrations registered and caches it; release clears the cache. Each migration
 * adds one NOT NULL text column with a default, so an older file ends up with the columns behind
 * the entity's non-null String fields.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.utils.RoomDatabaseUtils
import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * Raising this version requires a matching Migration in addMigrations, or Room cannot open a file
 * still at the older version.
 */
@Database(entities = [SurfaceEntity::class], version = 3)
abstract class SurfaceDatabase : RoomDatabase() {

    /**
     * Only clears the cached reference; the next getInstance builds a new database object.
     */
    fun release() {
        INSTANCE = null
    }

    abstract fun surfaceDao(): SurfaceDao

    companion object {
        private var INSTANCE: SurfaceDatabase? = null

        val TAG = Tag.HEADER + SurfaceDatabase::class.java.simpleName
        private const val DB_FILE_NAME = "/WatchSurfaceData.db"
        const val TABLE_NAME = "watch_surface"
        const val COLUMN_DEVICE_ID = "device_id"
        const val COLUMN_SLOT_ID = "slot_id"
        const val COLUMN_TIME_STAMP = "time_stamp"
        const val COLUMN_TEMPLATE_ID = "template_id"
        const val COLUMN_SURFACE_DATA = "surface_data"
        const val COLUMN_THUMBNAIL_DATA = "thumbnail_data"
        const val COLUMN_STATE = "template_state"
        const val COLUMN_TYPE = "type"

        fun getInstance(): SurfaceDatabase {
            val context: Context = MainApplication.applicationContext()
            if (INSTANCE == null) {
                val dbPath = RoomDatabaseUtils.getDBDirPath(context, DB_FILE_NAME)
                Log.d(TAG, "DB path:$dbPath")
                // Room chains the registered migrations. A version 1 file runs MIGRATION_1_2 and
                // then MIGRATION_2_3 before first use, while a version 2 file runs only the
                // second.
                INSTANCE = Room.databaseBuilder(
                    context,
                    SurfaceDatabase::class.java,
                    RoomDatabaseUtils.getDBDirPath(context, DB_FILE_NAME)
                ).addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .build()
            }
            return INSTANCE as SurfaceDatabase
        }

        // add new column:'template_state'
        val MIGRATION_1_2 : Migration = object : Migration(1,2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_1_2")
                // Existing rows receive '' through the default, so queryAllV1 treats none of them
                // as 'released'.
                database.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $COLUMN_STATE TEXT NOT NULL DEFAULT ''")
            }
        }

        // add new column:'type'
        val MIGRATION_2_3 : Migration = object : Migration(2,3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "MIGRATION_2_3")
                // Existing rows receive type '0'. SQLite cannot add a NOT NULL column without a
                // default, so the DEFAULT clause is required.
                database.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $COLUMN_TYPE TEXT NOT NULL DEFAULT '0'")
            }
        }
    }
}
