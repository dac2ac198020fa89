/*
 * Keeps watch-face records for the paired watch, reading its serial number from UserConfigs on
 * every call and running DAO work on the calling thread except in addAsync. Adding a face moves
 * any row that holds the target slot to SLOT_NONE, trims the stored rows, then inserts a fresh
 * row. updateSlot instead moves the handler's existing row into the slot and posts the new list.
 * getInstance hands out one shared instance, and release drops it so the next call builds a new
 * one.
 */
package com.teltario.mbsw.vivowatch_2.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.face.FaceFileHandler
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDao
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDatabase
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import kotlin.concurrent.thread

class SurfaceRepo private constructor() {

    private val TAG = Tag.HEADER + SurfaceRepo::class.java.simpleName

    /**
     * Handed out by bindSurfaceList; updateSlot posts to whichever LiveData it is given, which
     * callers can pass as this one.
     */
    private var surfaceList: MutableLiveData<List<SurfaceEntity>> = MutableLiveData()
    private val surfaceDatabase: SurfaceDatabase = SurfaceDatabase.getInstance()
    private var surfaceDao: SurfaceDao = surfaceDatabase.surfaceDao()

    fun bindSurfaceList(): MutableLiveData<List<SurfaceEntity>> {
        return surfaceList
    }

    // Keeps at most seven stored surfaces for the paired watch, deleting the rest.
    private fun checkSurfaceLimit(){
        val surfaceList: List<SurfaceEntity> = surfaceDao.queryAll(UserConfigs.getInstance().pairedWatchSerialNumber)
        if(surfaceList.size < 8) return

        // With ten rows, indices 7, 8 and 9 are deleted and the first seven in queryAll order
        // stay; add then inserts one more, so eight rows can remain.
        for(i in 7 until surfaceList.size){
            val surfaceEntity = surfaceList[i]
            Log.d(TAG, "delete surfaceEntity.timeStamp = " + surfaceEntity.timeStamp)
            surfaceDao.delete(surfaceEntity)
        }
    }

    /**
     * Frees a slot by rewriting its current row with SLOT_NONE and every other field unchanged;
     * does nothing when no row holds the slot.
     */
    fun decaySlot(slot: CUSTOMIZE) {
        val deviceId = UserConfigs.getInstance().pairedWatchSerialNumber
        val surfaceEntity = surfaceDao.queryBySlot(deviceId, slot.value)
        if (surfaceEntity != null) {
            Log.d(TAG, "Old: ${surfaceEntity.timeStamp}")
            surfaceDao.update(SurfaceEntity(deviceId,
                    surfaceEntity.timeStamp,
                    CUSTOMIZE.SLOT_NONE.value,
                    surfaceEntity.templateId,
                    surfaceEntity.surfaceData,
                    surfaceEntity.thumbnailData,
                    surfaceEntity.templateState,
                    surfaceEntity.type))
        }
    }

    fun getRecentUseFace(): SurfaceEntity? {
        Log.d(TAG, "getRecentUseFace")
        // SLOT_NONE's value is passed as the slot argument; a null from the DAO is logged and
        // returned as is.
        val surfaceEntity = surfaceDao.queryRecentUse(UserConfigs.getInstance().pairedWatchSerialNumber, CUSTOMIZE.SLOT_NONE.value) ?: let {
            Log.d(TAG, "face is null.")
            return null
        }
        Log.d(TAG, "face slot: ${surfaceEntity.slotId}")
        return surfaceEntity
    }

    fun getSurfaceList(): List<SurfaceEntity> {
        return surfaceDao.queryAllV1(UserConfigs.getInstance().pairedWatchSerialNumber)
    }

    /**
     * Decays first so the new row is the only one in its slot, and trims before inserting so the
     * new row is never among those deleted.
     */
    fun add(fileHandler: FaceFileHandler): Long {
        Log.d(TAG, "Surface add to DB.")
        decaySlot(fileHandler.watchFace.slotId)
        checkSurfaceLimit()
        return insetNewSlot(fileHandler)
    }

    /**
     * Runs on a background thread, and the new row id is not returned to the
     * caller.
     */
    fun addAsync(fileHandler: FaceFileHandler) {
        thread { add(fileHandler) }
    }

    private fun renewSlot(fileHandler: FaceFileHandler) {
        if (fileHandler.surfaceEntity == null) {
            Log.d(TAG, "handler.surfaceEntity is null")
            return
        }

        fileHandler.surfaceEntity?.let {
            surfaceDao.update(SurfaceEntity(it.deviceId,
                    it.timeStamp,
                    fileHandler.watchFace.slotId.value,
                    it.templateId,
                    it.surfaceData,
                    it.thumbnailData,
                    it.templateState,
                    it.type))
        }
    }

    private fun insetNewSlot(fileHandler: FaceFileHandler): Long {
        // Whole seconds, truncated: 5,999 ms gives 5.
        val timeStamp: Int = (System.currentTimeMillis() / 1000).toInt()
        Log.d(TAG, "UserConfigs.getInstance().pairedWatchSerialNumber:" + UserConfigs.getInstance().pairedWatchSerialNumber)
        Log.d(TAG, "System.currentTimeMillis(): $timeStamp")
        // Arguments follow the field order seen in decaySlot, so binFile fills templateId,
        // byteFaceOrigin fills surfaceData, and the thumbnail is stored empty.
        val surface = SurfaceEntity(
                UserConfigs.getInstance().pairedWatchSerialNumber,
                timeStamp,
                fileHandler.watchFace.slotId.value,
                fileHandler.watchFace.binFile,
                fileHandler.byteFaceOrigin,
                ByteArray(0),
                fileHandler.watchFace.templateJson,
                fileHandler.watchFace.templateType
        )

        return surfaceDao.insertSurface(surface).also {
            Log.d(TAG, "surface: ${surface.slotId} rowId:$it")
        }
    }

    fun updateSlot(fileHandler: FaceFileHandler, surfaceList: MutableLiveData<List<SurfaceEntity>>) {
        Log.d(TAG, "Update surface slot.")
        // Decay must run before renew; reversed, the decay would find the row just moved into the
        // slot and send it back to SLOT_NONE. postValue lets this run off the main thread.
        decaySlot(fileHandler.watchFace.slotId)
        renewSlot(fileHandler)
        surfaceList.postValue(getSurfaceList())
    }

    fun release() {
        // Clearing the instance makes the next getInstance build a new repository, which asks
        // SurfaceDatabase.getInstance again.
        INSTANCE = null
        surfaceDatabase.release()
    }

    companion object {
        var INSTANCE: SurfaceRepo? = null

        fun getInstance(): SurfaceRepo {
            if (INSTANCE == null) {
                INSTANCE = SurfaceRepo()
            }
            return INSTANCE!!
        }
    }

}
