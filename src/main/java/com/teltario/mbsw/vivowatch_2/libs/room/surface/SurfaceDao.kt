/*
 * Room data-access interface for stored watch surfaces, scoped by device ID. Its queries select
 * rows by slot, by released state or by newest time stamp, or count them.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SurfaceDao {
    /**
     * An insert whose device ID and time stamp match an existing row replaces it; the returned
     * Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSurface(surfaceEntity: SurfaceEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(surfaceEntity: SurfaceEntity)

    @Delete
    fun delete(surfaceEntity: SurfaceEntity)

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Query("SELECT * FROM ${SurfaceDatabase.TABLE_NAME}")
    @Deprecated("cannot query new version template")
    fun queryAllByTemplate(deviceId: String): List<SurfaceEntity>

    /**
     * Slot ID is outside the key, so several rows can match. Room maps only the first matching row
     * into the result.
     */
    @Query("SELECT * FROM ${SurfaceDatabase.TABLE_NAME} WHERE ${SurfaceDatabase.COLUMN_DEVICE_ID} = :deviceId AND ${SurfaceDatabase.COLUMN_SLOT_ID} = :slotId")
    fun queryBySlot(deviceId: String, slotId: Int): SurfaceEntity

    @Query("SELECT * FROM ${SurfaceDatabase.TABLE_NAME} WHERE ${SurfaceDatabase.COLUMN_DEVICE_ID} = :deviceId")
    fun queryAll(deviceId: String): List<SurfaceEntity>

    /**
     * Keeps only rows whose template_state is exactly 'released'; rows migrated from version 1
     * hold '' and are excluded.
     */
    @Query("SELECT * FROM ${SurfaceDatabase.TABLE_NAME} WHERE ${SurfaceDatabase.COLUMN_DEVICE_ID} = :deviceId AND ${SurfaceDatabase.COLUMN_STATE} = 'released'")
    fun queryAllV1(deviceId: String): List<SurfaceEntity>

    /**
     * Rows come newest time_stamp first and Room maps the first row to the single result. With
     * slotNo 3, for example, up to three rows are read but only the newest is returned.
     */
    @Query("SELECT * FROM ${SurfaceDatabase.TABLE_NAME} WHERE ${SurfaceDatabase.COLUMN_DEVICE_ID} = :deviceId ORDER BY ${SurfaceDatabase.COLUMN_TIME_STAMP} DESC LIMIT :slotNo")
    fun queryRecentUse(deviceId: String, slotNo: Int) : SurfaceEntity

    /**
     * Counts every row for the device, whatever its state or type.
     */
    @Query("SELECT COUNT(*) FROM ${SurfaceDatabase.TABLE_NAME} WHERE ${SurfaceDatabase.COLUMN_DEVICE_ID} = :deviceId")
    fun getCount(deviceId: String): Int
}
