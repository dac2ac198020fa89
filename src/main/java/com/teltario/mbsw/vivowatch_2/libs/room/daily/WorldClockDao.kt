/*
 * Room data-access interface for the world-clock table, whose rows are keyed by serial number plus
 * city. The repository forwards its inserts, is_select updates and deletes here. Together, the two
 * is_select updates keep a selection per serial number.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WorldClockDao {
    /**
     * The key is serial number plus city, so inserting an entity whose pair already exists
     * replaces that whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(worldClockEntity: WorldClockEntity?)

    /**
     * The LiveData holds every row for every serial number, and Room emits it again whenever the
     * table changes.
     */
    @Query("SELECT * FROM " + Constant.DATABASE_TABLE_NAME_WORLD_CLOCK)
    fun queryAllData(): LiveData<Array<WorldClockEntity>>

    @Query("SELECT * FROM " + Constant.DATABASE_TABLE_NAME_WORLD_CLOCK + " WHERE " + Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER + "=:serialNumber")
    fun queryAllDataBySerialNumber(serialNumber: String): LiveData<Array<WorldClockEntity>>

    /**
     * SQL "=" never matches NULL, so a null serialNumber here or in the two statements below
     * changes no rows. Clearing first and then calling updateIsSelectColumn with state 1 leaves at
     * most one selected city for that serial number.
     */
    @Query("UPDATE " + Constant.DATABASE_TABLE_NAME_WORLD_CLOCK + " SET " + Constant.WORLD_CLOCK_TABLE_COLUMN_IS_SELECT + "=0 WHERE " + Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER + "=:serialNumber")
    fun updateAllIsSelectColumnToFalse(serialNumber: String?)

    @Query("UPDATE " + Constant.DATABASE_TABLE_NAME_WORLD_CLOCK + " SET " + Constant.WORLD_CLOCK_TABLE_COLUMN_IS_SELECT + "=:state WHERE " + Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER + "=:serialNumber AND " + Constant.WORLD_CLOCK_TABLE_COLUMN_CITY + "=:city")
    fun updateIsSelectColumn(serialNumber: String?, city: String?, state: Int)

    @Query("DELETE FROM " + Constant.DATABASE_TABLE_NAME_WORLD_CLOCK + " WHERE " + Constant.WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER + "=:serialNumber AND " + Constant.WORLD_CLOCK_TABLE_COLUMN_CITY + "=:city")
    fun delete(serialNumber: String?, city: String?)
}
