/*
 * Builds the list of watch faces for the paired watch and sends face commands to it over the
 * command queue. The annotated handlers run only when the view model is added as an observer of a
 * lifecycle: create registers it on EventBus, resume starts a server face sync, and destroy
 * unregisters it and releases the surface repo. queryDevice queues two Bluetooth requests. When
 * the all-faces result reaches onEvent on the main thread, queryDBFaceList reads the stored
 * semicolon-separated slot IDs on a worker thread, builds default, customize and extend entries,
 * and posts them. Set, get and delete results drive deviceSlotId.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel

import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandResult
import com.teltario.mbsw.vivowatch_2.libs.face.FaceUpdateManager
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDao
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDatabase
import com.teltario.mbsw.vivowatch_2.repository.CUSTOMIZE
import com.teltario.mbsw.vivowatch_2.repository.SurfaceRepo
import com.teltario.mbsw.vivowatch_2.utils.Tag

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.concurrent.thread

class SetFaceViewModel(val app : Application) : AndroidViewModel(app), LifecycleObserver {
    private val TAG = Tag.HEADER + SetFaceViewModel::class.java.simpleName
    private val disposable : CompositeDisposable = CompositeDisposable()
    /**
     * Shared singleton; onDestroy releases it, and deleteFace and getCustomizeFace use it from
     * worker threads.
     */
    private var surfaceRepo = SurfaceRepo.getInstance()
    /**
     * Used by getExtendFaceList; getDefaultFaceList fetches its own dao instance.
     */
    private val asusFaceDao : ExtendFaceDao = ExtendFaceDatabase.getInstance().extendFaceDao()
    /**
     * Holds eight default entries in slot order, then the optional customize entry, then extend
     * entries in ascending slot order.
     */
    val dbFaceList = MutableLiveData<ArrayList<WatchSurface>>()
    /**
     * Raw face ID strings where the list position is the slot number.
     */
    val deviceSlotList = MutableLiveData<ArrayList<String>>()
    /**
     * The active slot from get and set results, or -1 after a failed delete.
     */
    val deviceSlotId = MutableLiveData<Int>()
    /**
     * Handed to FaceUpdateManager.syncServerFace on every resume.
     */
    val syncServerComplete = MutableLiveData<Boolean>()


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d(TAG, "onCreate()")
        // This registration is what lets onEvent receive CommandEvent, so it must stay paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        Log.d(TAG, "onResume()")
        // The network check only shows a warning; the sync below still runs without a network.
        if(!CommonFunction.checkNetwork(app.applicationContext)) {
            Toast.makeText(app.applicationContext, R.string.wifi_failed, Toast.LENGTH_LONG).show()
        }
        syncServerFace()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        Log.d(TAG, "onDestroy()")
        EventBus.getDefault().unregister(this)
        surfaceRepo.release()
    }

    fun queryDBFaceList(){
        // Database reads run on a new thread, so results are delivered with postValue rather than
        // setting value.
        thread {
            var deviceFaceList = getDeviceFaceList()
            var defaultFaceList = getDefaultFaceList(deviceFaceList)
            var customizeFace = getCustomizeFace(deviceFaceList)
            if(customizeFace != null) {
                defaultFaceList.add(customizeFace)
            }
            val extendFaceList = getExtendFaceList(deviceFaceList)
            for(item in extendFaceList) {
                defaultFaceList.add(item)
            }
            Log.d(TAG, "totalList.size=" + defaultFaceList.size)
            deviceSlotList.postValue(ArrayList(deviceFaceList))
            dbFaceList.postValue(defaultFaceList)
        }
    }

    private fun getDeviceFaceList(): List<String> {
        var dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
        val deviceInfoEntity = dailyDataRepository.queryDeviceInfoEntityByDeviceId(UserConfigs.getInstance().pairedWatchSerialNumber)
        // Splitting on ";" gives one string per slot, so "A;B;C" becomes [A, B, C] with A in slot
        // 0.
        return deviceInfoEntity.faceIDs.split(";")
    }

    /**
     * For slots 0 to 7, a device ID equal to the model's stored default ID selects the
     * DEFAULT_FACE_NEW image, and any other ID selects DEFAULT_FACE. If either list has fewer than
     * eight entries, the index throws, and the catch discards the partial result and returns all
     * eight DEFAULT_FACE entries. For example, a six-slot device list fails at index 6.
     */
    private fun getDefaultFaceList(deviceFaceList : List<String>) : ArrayList<WatchSurface> {
        val asusFaceDao = ExtendFaceDatabase.getInstance().extendFaceDao()
        val watchModeId = UserConfigs.getInstance().pairedWatchModelId
        val defaultFaceIds = asusFaceDao.queryDefaultFaceIDs(watchModeId)
        var defaultFaceModel = arrayListOf<WatchSurface>()
        try{
            for(index in 0..7){
                val id = if(deviceFaceList[index] != defaultFaceIds[index]){
                    DEFAULT_FACE[index]
                }else{
                    DEFAULT_FACE_NEW[index]
                }
                defaultFaceModel.add(WatchSurface(index, FaceType.DEFAULT, id, null, null))
            }
            return defaultFaceModel

        }catch (e : Exception){
            e.printStackTrace()
            return arrayListOf(
                    WatchSurface(0, FaceType.DEFAULT, DEFAULT_FACE[0], null, null),
                    WatchSurface(1, FaceType.DEFAULT, DEFAULT_FACE[1], null, null),
                    WatchSurface(2, FaceType.DEFAULT, DEFAULT_FACE[2], null, null),
                    WatchSurface(3, FaceType.DEFAULT, DEFAULT_FACE[3], null, null),
                    WatchSurface(4, FaceType.DEFAULT, DEFAULT_FACE[4], null, null),
                    WatchSurface(5, FaceType.DEFAULT, DEFAULT_FACE[5], null, null),
                    WatchSurface(6, FaceType.DEFAULT, DEFAULT_FACE[6], null, null),
                    WatchSurface(7, FaceType.DEFAULT, DEFAULT_FACE[7], null, null))
        }
    }

    private fun getExtendFaceList(deviceFaceList : List<String>) : ArrayList<WatchSurface>{
        val extendFaceIds = arrayListOf<WatchSurface>()
        // Only the first version entry is parsed; text that is not a number gives null, which
        // selects the older start slot 11.
        val faceVersion = UserConfigs.getInstance().pairedWatchDeviceVersion[0].toFloatOrNull()
        // Firmware 1.84 and later keeps extend faces from slot 8, older firmware from slot 11
        val startIndex = if(faceVersion != null && faceVersion >= 1.84f) 8 else 11
        for(index in startIndex until deviceFaceList.size) {
            // Slot 10 is skipped because getCustomizeFace handles it. An ID becomes an entry only
            // if it passes checkIsExtendWF and has a database row for this model, and the entry
            // keeps its real slot index.
            if(index != 10 && checkIsExtendWF(deviceFaceList[index])){
                val watchModel = UserConfigs.getInstance().pairedWatchModelId
                val extendFaceEntity = asusFaceDao.queryByFaceID(watchModel, deviceFaceList[index])
                if(extendFaceEntity != null) {
                    extendFaceIds.add(WatchSurface(index, FaceType.EXTEND, null, null, extendFaceEntity))
                }
            }
        }
        return extendFaceIds
    }

    private fun checkIsExtendWF(deviceFaceID : String) : Boolean{
        // Rejects IDs starting with "FF", which matches the all-F marker deleteFaceInDeviceTable
        // writes into a slot. It also rejects IDs starting with "43", which getCustomizeFace
        // treats as the customize face.
        return !deviceFaceID.startsWith("FF") && !deviceFaceID.startsWith("43")
    }

    private fun getCustomizeFace(deviceFaceList : List<String>) : WatchSurface?{
        // Reads slot 10; a face list with fewer than 11 entries has no customize face.
        return if(deviceFaceList.getOrNull(10)?.startsWith("43") == true){
            // The entry uses the repo's most recently used face, not a lookup by the slot's ID.
            val faceEntity = surfaceRepo.getRecentUseFace()
            WatchSurface(10, FaceType.CUSTOMIZE, null, faceEntity, null)

        }else{
            null
        }
    }

    fun queryDevice(){
        // Both results return through onEvent. The second one triggers queryDBFaceList, so this
        // order leaves deviceSlotId set before the list is rebuilt.
        CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_WATCH_FACE_ID))
        CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_ALL_WATCH_FACE))
    }

    private fun syncServerFace(){
        // The safe call skips the sync entirely when getInstance() returns null.
        FaceUpdateManager.getInstance()?.syncServerFace(null, syncServerComplete)
    }

    fun setDeviceFace(faceId : Int){
        Log.d(TAG, "setDeviceFace: $faceId")
        val bundle = Bundle()
        bundle.putInt("face_id", faceId)
        // The watch's reply comes back in onEvent and updates deviceSlotId.
        CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_WATCH_FACE_ID, bundle))
    }

    fun deleteFace(faceId : Int){
        Log.d(TAG, "deleteFace: $faceId")
        thread {
            // For slot 10, the repo's customize slot is updated before the delete command is
            // queued. On success, onEvent calls queryDevice to refresh.
            if(faceId == 10){
                surfaceRepo.decaySlot(CUSTOMIZE.SLOT_10)
            }
            val bundle = Bundle()
            bundle.putInt("face_id", faceId)
            CommandQueue.getInstance().add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID, bundle))
        }
    }

    /**
     * Marks one slot as empty in the stored device row and writes the row back. For example,
     * "A;B;C" with faceId 1 becomes "A;FFFFFFFFFFFFFFFF;C". A faceId outside the list throws
     * IndexOutOfBoundsException.
     */
    private fun deleteFaceInDeviceTable(faceId : Int){
        var dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
        val deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(UserConfigs.getInstance().pairedWatchSerialNumber)
        val faceIds = ArrayList<String>(deviceInfo.faceIDs.split(";"))
        faceIds[faceId] = "FFFFFFFFFFFFFFFF"
        var updateFace = ""
        // Rejoins the entries with ";" between them and no trailing separator.
        for(index in 0 until faceIds.size){
            updateFace += faceIds[index]
            if(index == faceIds.size -1){
                break
            }else{
                updateFace+=";"
            }
        }
        deviceInfo.faceIDs = updateFace
        dailyDataRepository.insertDeviceInfoEntity(deviceInfo)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes only once, since the container may already be disposed.
        if(!disposable.isDisposed){
            disposable.dispose()
        }
    }

    /**
     * MAIN delivery is what allows deviceSlotId.value to be set directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CommandEvent) {
        if(event.getCommandResult() == null) return
        val result : CommandResult? = event.getCommandResult()
        if(result != null) {
            Log.d(TAG, "onEvent:" + result.id.name + ", result:" + result.content)
            when(result.id) {
                CommandMessage.ActionId.BT_COMMAND_GET_WATCH_FACE_ID,
                CommandMessage.ActionId.BT_COMMAND_SET_WATCH_FACE_ID -> {
                    // Get and set results both carry the active slot number as an Int.
                    val slotId = result.content as Int
                    deviceSlotId.value = slotId
                }
                CommandMessage.ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID -> {
                    val success = result.content as Boolean
                    Log.d(TAG, "BT_COMMAND_DELETE_WATCH_FACE_ID success:$success")
                    if(success){
                        queryDevice()
                    }else{
                        // Observers receive -1 as the sign that the delete did not succeed.
                        deviceSlotId.value = -1
                    }
                }
                CommandMessage.ActionId.BT_COMMAND_GET_ALL_WATCH_FACE -> {
                    Log.d(TAG, "BT_COMMAND_GET_ALL_WATCH_FACE")
                    val faceList = result.content
                    if(faceList != null) {
                        // This list is only logged; queryDBFaceList rebuilds from the IDs stored
                        // in the database instead.
                        val metas: ArrayList<String> = faceList as ArrayList<String>
                        Log.d(TAG, "faceList size:" + metas.size)
                        for(item in metas) {
                            Log.d(TAG, "faceID:" + item)
                        }
                    }
                    queryDBFaceList()
                }
                else -> {}
            }
        }
    }

    /**
     * Both arrays hold eight drawable IDs indexed by default slot 0 to 7. In DEFAULT_FACE,
     * positions 3 and 5 hold style06 and style04.
     */
    companion object {
        val DEFAULT_FACE = arrayOf(R.drawable.asus_vivowatch_costomize_face_style01, R.drawable.asus_vivowatch_costomize_face_style02, R.drawable.asus_vivowatch_costomize_face_style03,
                R.drawable.asus_vivowatch_costomize_face_style06, R.drawable.asus_vivowatch_costomize_face_style05, R.drawable.asus_vivowatch_costomize_face_style04,
                R.drawable.asus_vivowatch_costomize_face_style07, R.drawable.asus_vivowatch_costomize_face_style08)
        val DEFAULT_FACE_NEW = arrayOf(R.drawable.style_01, R.drawable.style_02, R.drawable.style_03, R.drawable.style_04, R.drawable.style_05, R.drawable.style_06,
                R.drawable.style_07, R.drawable.style_08)
    }
}
