/*
 * Exposes stored world clock rows to the UI and passes edits to a WorldClockDataRepository built
 * in init from the database's WorldClockDao. Each write method starts a coroutine in
 * viewModelScope on Dispatchers.IO and returns its Job, so callers don't block and pending work is
 * cancelled when the ViewModel is cleared.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockDao
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WorldClockViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WorldClockDataRepository
    val allWorldClock: LiveData<Array<WorldClockEntity>>

    init {
        val worldClockDao: WorldClockDao = DailyDataRoomDatabase.getDatabase(application).worldClockDao
        repository = WorldClockDataRepository(worldClockDao)
        allWorldClock = repository.allWorldClock
    }

    fun insert(worldClockEntity: WorldClockEntity) = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(worldClockEntity)
    }

    /**
     * Each call launches its own coroutine, so calling this and then updateIsSelectColumn does not
     * guarantee the two writes finish in that order.
     */
    fun updateAllIsSelectColumnToFalse(serialNumber: String) = viewModelScope.launch(Dispatchers.IO) {
        repository.updateAllIsSelectColumnToFalse(serialNumber)
    }

    /**
     * The Boolean becomes 1 or 0 for the stored column; for example, state = true writes 1 for
     * that serial number and city.
     */
    fun updateIsSelectColumn(serialNumber: String, city: String, state: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        if (state) {
            repository.updateIsSelectColumn(serialNumber, city, 1)
        } else {
            repository.updateIsSelectColumn(serialNumber, city, 0)
        }
    }

    fun delete(serialNumber: String, city: String) = viewModelScope.launch(Dispatchers.IO) {
        repository.delete(serialNumber, city)
    }

}
