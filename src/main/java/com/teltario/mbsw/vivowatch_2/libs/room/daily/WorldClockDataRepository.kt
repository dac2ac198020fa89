/*
 * Thin wrapper that exposes WorldClockDao writes to callers as suspend functions, along with one
 * live view of all world-clock rows.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily

import androidx.lifecycle.LiveData

class WorldClockDataRepository(private val worldClockDao: WorldClockDao) {
    /**
     * Built once at construction from queryAllData, so it spans all serial numbers and keeps
     * emitting as the table changes.
     */
    var allWorldClock: LiveData<Array<WorldClockEntity>> = worldClockDao.queryAllData()

    suspend fun insert(worldClockEntity: WorldClockEntity?) {
        worldClockDao.insert(worldClockEntity)
    }

    /**
     * The DAO update here is not a suspend function, so it runs on whatever dispatcher the calling
     * coroutine uses.
     */
    suspend fun updateAllIsSelectColumnToFalse(serialNumber: String?) {
        worldClockDao.updateAllIsSelectColumnToFalse(serialNumber)
    }

    suspend fun updateIsSelectColumn(serialNumber: String?, city: String?, state: Int) {
        worldClockDao.updateIsSelectColumn(serialNumber, city, state)
    }

    suspend fun delete(serialNumber: String?, city: String?) {
        worldClockDao.delete(serialNumber, city)
    }
}
