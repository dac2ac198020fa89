/*
 * Lazily built Room database holding the extend-face table, plus the table and column names that
 * the entity and DAO build their SQL from. getInstance creates it once from the application
 * context and caches it in the companion. release drops that cache, so the next getInstance builds
 * a new object.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.utils.RoomDatabaseUtils
import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * At version 1 with no migrations registered, changing the entity's schema requires raising this
 * number and adding a migration, or Room will not open an existing file.
 */
@Database(entities = [ExtendFaceEntity::class], version = 1)
abstract class ExtendFaceDatabase : RoomDatabase() {

    /**
     * Only clears the cached reference; it does not call close on this database.
     */
    fun release() {
        INSTANCE = null
    }

    abstract fun extendFaceDao(): ExtendFaceDao

    companion object {
        /**
         * Assigned on the first getInstance call and cleared by release.
         */
        private var INSTANCE: ExtendFaceDatabase? = null

        private const val DB_FILE_NAME = "/Face_extend.db"
        const val TABLE_NAME = "face_extend"
        const val COLUMN_FACE_ID = "face_id"
        const val COLUMN_MODE_ID = "model_id"
        const val COLUMN_FACE_FILE = "face_file"
        const val COLUMN_THUMBNAIL = "thumbnail"

        /**
         * Room receives the path that RoomDatabaseUtils derives from DB_FILE_NAME. That path is
         * computed once for the log line and again for the builder.
         */
        fun getInstance(): ExtendFaceDatabase {
            val context: Context = MainApplication.applicationContext()
            if (INSTANCE == null) {
                val dbPath = RoomDatabaseUtils.getDBDirPath(context, DB_FILE_NAME)
                Log.d(Tag.HEADER + "ExtendFaceDatabase", "DB path:" + dbPath)
                INSTANCE = Room.databaseBuilder(
                    context,
                    ExtendFaceDatabase::class.java,
                    RoomDatabaseUtils.getDBDirPath(context, DB_FILE_NAME)
                ).build()
            }
            // The branch above assigns INSTANCE whenever it was null, so this cast sees a built
            // database.
            return INSTANCE as ExtendFaceDatabase
        }
    }
}
