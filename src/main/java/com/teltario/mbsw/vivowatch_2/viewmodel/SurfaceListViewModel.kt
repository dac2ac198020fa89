/*
 * Exposes the watch face list held by SurfaceRepo as LiveData and refreshes it on background
 * threads. getSurfaceList hands back the repo's bound MutableLiveData, so the list pushed by
 * refreshSurfaceList reaches observers of getSurfaceList_2. updateDB gives that same LiveData to
 * the repo's slot update. It then edits the stored face ID string of the paired watch and saves it
 * back.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02
import com.teltario.mbsw.vivowatch_2.libs.face.FaceFileHandler
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.repository.SurfaceRepo
import com.teltario.mbsw.vivowatch_2.utils.Tag
import kotlin.concurrent.thread

class SurfaceListViewModel(val app:Application) : AndroidViewModel(app) {

    private val TAG = Tag.HEADER+SurfaceListViewModel::class.java.simpleName

    private var surfaceRepo: SurfaceRepo = SurfaceRepo.getInstance()

    private fun getSurfaceList(): MutableLiveData<List<SurfaceEntity>> {
        return surfaceRepo.bindSurfaceList()
    }

    fun getSurfaceList_2(): LiveData<List<SurfaceEntity>> {
        Log.d(TAG, "getSurfaceList()")
        return getSurfaceList()
    }

    fun refreshSurfaceList() {
        thread {
            val list = surfaceRepo.getSurfaceList()
            // postValue is required because this runs on a worker thread, where setValue would
            // throw.
            getSurfaceList().postValue(list)
        }
    }

    fun refreshSurfaceListByLive() {
        thread {
            surfaceRepo.getSurfaceList()
        }
    }

    fun updateDB(fileHandler: FaceFileHandler){
        surfaceRepo.updateSlot(fileHandler, getSurfaceList())


        val dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
        val userConfigs = UserConfigs.getInstance()
        // The record is looked up by the paired watch serial number held in UserConfigs.
        val deviceInfoEntity : DeviceInfo02 = dailyDataRepository.queryDeviceInfoEntityByDeviceId(userConfigs.pairedWatchSerialNumber)
        var faceIDs = deviceInfoEntity.faceIDs
        var splitResult : List<String> = faceIDs.split(";")

        splitResult = splitResult.toMutableList()
        // faceIDs must hold at least 11 semicolon-separated entries, or this index throws.
        splitResult[10] = "43"
        var tmpDeviceInfoStr = ""
        // Rejoins the entries with ";" between them and none after the last, so "a;b;c" comes back
        // out unchanged apart from the replaced entry.
        for (index in splitResult.indices) {
            tmpDeviceInfoStr += splitResult[index]
            if (index == splitResult.size -1) {
                break
            } else {
                tmpDeviceInfoStr += ";"
            }
        }
        deviceInfoEntity.faceIDs = tmpDeviceInfoStr
        // Writes the edited entity back so the new face ID string is stored.
        dailyDataRepository.insertDeviceInfoEntity(deviceInfoEntity)

    }

}
