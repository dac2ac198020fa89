/*
 * Keeps the watch faces stored for the paired model in step with a server list and pushes changed
 * faces to the watch. The server list is saved as a comma-joined id string in UserConfigs and as
 * rows with empty file and thumbnail in ExtendFaceDao, then files are downloaded into those rows.
 * The watch's current faces come from a semicolon-joined string in the device info record. The
 * first DEFAULT_FACE_COUNT ids of each string are compared slot by slot to find changed faces.
 * Changed faces are queued and sent one at a time through DataTransferApi, and progress is
 * reported as FWUpdateUIEvent posts on EventBus.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.Content
import com.teltario.mbsw.vivowatch_2.kotlin.FWUpdateUIEvent
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferResult
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Result
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.TransferListener
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDao
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDatabase
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity.StateID
import com.teltario.mbsw.vivowatch_2.model.AsusFace
import com.teltario.mbsw.vivowatch_2.model.AsusFaceServerModel
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.view.AsusFaceImg

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayDeque
import java.util.Queue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * One shared instance, built and handed out by getInstance; its RxJava work is held in one
 * CompositeDisposable that release disposes.
 */
class FaceUpdateManager {

    val TAG = Tag.HEADER + FaceUpdateManager::class.java.simpleName
    private val disposable = CompositeDisposable()
    private val asusFaceServerModel = AsusFaceServerModel()
    /**
     * Starts out cancelled, so release can call cancel before any update has been launched.
     */
    private var updateJob: Job = Job().apply { cancel() }

    val asusFaceDao : ExtendFaceDao = ExtendFaceDatabase.getInstance().extendFaceDao()
    /**
     * Filled by handleFaceUpdate and drained by updateNextFaceByQueue, one face per transfer.
     */
    val updateQueue: Queue<UpdateFace> = ArrayDeque<UpdateFace>()
    /**
     * The number of faces queued by the last handleFaceUpdate, kept so progress can be shown as
     * done/total while the queue shrinks.
     */
    var totalUpdate = 0

    /**
     * Clearing sInstance makes the next getInstance call build a new manager.
     */
    fun release() {
        disposable.dispose()
        updateJob.cancel()
        ExtendFaceDatabase.getInstance().release()
        sInstance = null
    }

    /* Default faces. */
    fun syncDefaultFace() {
        // Until a full sync has set faceVersion to RECORD_FACE_VER, each call retries the server
        // sync. After that it only rechecks the local data against the stored server list.
        if (UserConfigs.getInstance().faceVersion < RECORD_FACE_VER) {
            syncServerDefaultFace()
        } else {
            Log.i(TAG, "faceVersion:${UserConfigs.getInstance().faceVersion}, No need sync server.")
            checkDBFace()
        }
    }
    private fun checkDBFace() {
        // Runs on the io scheduler, and the flag is written on the main thread.
        val check = Single.create<Boolean> {
            it.onSuccess(hasNewDefaultFace())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    Log.d(TAG, "Has new default face ? ${result}")
                    UserConfigs.getInstance().hasNewDefaultFace = result
                }
        disposable.add(check)
    }
    private fun syncServerDefaultFace() {
        // Repeats the version check because this method may also be reached without going through
        // syncDefaultFace.
        if (UserConfigs.getInstance().faceVersion >= RECORD_FACE_VER) {
            Log.i(TAG, "faceVersion:${UserConfigs.getInstance().faceVersion}, No need sync server.")
            return
        }
        if (!CommonFunction.checkNetwork(MainApplication.applicationContext())) {
            Log.i(TAG, "Can't connect to internet.")
            return
        }
        startSyncDefaultFace()
    }
    private fun startSyncDefaultFace() {
        // These steps must stay in this order. The DB rows must exist before their files are
        // downloaded, and the files must be stored before flagOneShotSync checks for them.
        val sync = Single.create<Boolean> {
            Log.d(TAG, "startSyncDefaultFace")
            val serverList = asusFaceServerModel.getServerFaceList()
            saveFaceList(serverList)
            val dbList = getServerDefaultFace()

            // Download vfw
            downloadVfw(dbList)

            // check vfw & record face version
            flagOneShotSync(dbList, serverList)

            // Check
            val result = hasNewDefaultFace()
            // Written on the io thread before onSuccess, so the flag is already set when the
            // main-thread subscriber runs.
            UserConfigs.getInstance().hasNewDefaultFace = result
            it.onSuccess(result)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (UserConfigs.getInstance().faceVersion == RECORD_FACE_VER) {
                        Log.d(TAG, "Finish sync default face.")
                    }
                    if (result) {
                        Log.d(TAG, "Need to update default face.")
                    }
                }
        disposable.add(sync)
    }
    private fun saveFaceList(serverList: ArrayList<AsusFace>) {
        Log.d(TAG, "Save face list to DB, serverList size:${serverList.size}.")
        // An empty list returns before serverWatchFaceList is written, so the previous list stays
        // in place.
        if (serverList.isEmpty()) {
            Log.e(TAG, "Server list is empty.")
            return
        }
        // Written before the model-id check, so the stored id list changes even when no rows are
        // inserted.
        UserConfigs.getInstance().serverWatchFaceList = serverList.joinToString(",") { it.id }
        val id = UserConfigs.getInstance().pairedWatchModelId
        if (id.isEmpty()) {
            Log.e(TAG, "Model ID is empty.")
            return
        }
        val dbList = ArrayList<ExtendFaceEntity>()
        serverList.forEach {
            // New rows start with empty file and thumbnail arrays. The download steps treat an
            // empty array as missing.
            dbList.add(ExtendFaceEntity(id, it.id, ByteArray(0), ByteArray(0)))
        }
        Log.d(TAG, "dbList size:${dbList.size}")
        asusFaceDao.insertAllIfNotExist(*dbList.toTypedArray())
    }
    private fun downloadVfw(list: List<ExtendFaceEntity>) {
        Log.d(TAG, "downloadVfw list size:${list.size}")
        for (face in list) {
            // Download vfw when missing
            if (face.faceFile.isEmpty()) {
                // Stores the entity returned by downloadFaceVfw.
                asusFaceDao.update(asusFaceServerModel.downloadFaceVfw(face))
            }
        }
    }
    private fun getServerDefaultFace() : ArrayList<ExtendFaceEntity> {
        val originList = asusFaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)
        Log.d(TAG, "Server face of DB, list size: ${originList.size}")
        for (face in originList) {
            Log.d(TAG, "Server face of DB, id: ${face.faceID}")
        }
        val filterList = ArrayList<ExtendFaceEntity>()
        // Keeps only the first DEFAULT_FACE_COUNT rows, in the order queryAll returns them. A list
        // of 5 rows yields all 5, and one of 12 yields 8.
        val count = Math.min(originList.size, DEFAULT_FACE_COUNT)
        for (i in 0 until count) {
            filterList.add(originList[i])
        }
        Log.d(TAG, "Default face list size: ${filterList.size}")
        return filterList
    }

    private fun getServerDefaultFaceIDs() : ArrayList<String> {
        val idStringArray =
                FormTransformation.splitStringToArray(UserConfigs.getInstance().serverWatchFaceList,",")
        val list = ArrayList<String>()
        for (id in idStringArray) {
            // Keeps the ids that pass isDefaultFace, in their stored order.
            if (isDefaultFace(id)) list.add(idStringArray[idStringArray.indexOf(id)])
        }
        Log.d(TAG, "Default face list size: ${list.size}")
        return list
    }

    /**
     * The number of leading slots compared between the watch and the server, and the number of
     * default faces a full sync needs.
     */
    private val DEFAULT_FACE_COUNT = 8
    /**
     * faceVersion becomes RECORD_FACE_VER only when the first 8 DB entries all have a face file and match the
     * server list id for id, in the same order. Any early return leaves faceVersion unchanged so a
     * later sync tries again.
     */
    private fun flagOneShotSync(dbDefaultList: ArrayList<ExtendFaceEntity>, serverList: ArrayList<AsusFace>) {
        if (dbDefaultList.size < DEFAULT_FACE_COUNT) {
            Log.w(TAG, "DB default face size is less, size:${dbDefaultList.size}")
            return
        }
        if (serverList.size < DEFAULT_FACE_COUNT) {
            Log.w(TAG, "server list size is less, size:${serverList.size}")
            return
        }
        for (i in 0 until DEFAULT_FACE_COUNT) {
            if (dbDefaultList[i].faceFile.isEmpty()) {
                Log.w(TAG, "Default face index:$i file is empty.")
                return
            } else {
                Log.d(TAG, "index:$i, dbDefaultList[index].faceID=${dbDefaultList[i].faceID}" +
                        ", serverList[index].id=${serverList[i].id}")
                if (dbDefaultList[i].faceID != serverList[i].id) {
                    Log.w(TAG, "Default face index:$i id is not match server list.")
                    return
                }
            }
        }
        UserConfigs.getInstance().faceVersion = RECORD_FACE_VER
    }
    /**
     * Compares the watch's ids with the stored server ids slot by slot, up to slot
     * DEFAULT_FACE_COUNT - 1. The first mismatch gives true.
     */
    private fun hasNewDefaultFace(): Boolean {
        val deviceFaceArray = getDeviceFaceIds()
        deviceFaceArray.forEach {
            Log.d(TAG, "Device face of DB, id: ${it}")
        }
        val serverFaceStringArray = FormTransformation
                .splitStringToArray(UserConfigs.getInstance().serverWatchFaceList,",")
        // If either list is shorter than DEFAULT_FACE_COUNT, the index throws before a mismatch is
        // found. The catch then falls through to false.
        try {
            for (i in 0 until DEFAULT_FACE_COUNT) {
                if (deviceFaceArray[i] != serverFaceStringArray[i]) {
                    Log.d(TAG, "compare ${deviceFaceArray[i]}, ${serverFaceStringArray[i]}" +
                            ", need to update.")
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "compareDeviceDefaultFace error!")
        }
        Log.d(TAG, "hasNewDefaultFace(): no need to update. ")
        return false
    }
    fun getDeviceFaceList(deviceList: MutableLiveData<ArrayList<String>>) {
        // Sets value directly, so it must be called on the main thread. It also reads the database
        // on that thread.
        deviceList.value = ArrayList(getDeviceFaceIds())
    }
    private fun getDeviceFaceIds(): List<String> {
        val dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
        val sn = UserConfigs.getInstance().pairedWatchSerialNumber
        // The stored faceIDs string is semicolon-joined, one id per watch slot.
        return dailyDataRepository.queryDeviceInfoEntityByDeviceId(sn).faceIDs.split(";")
    }
    // End

    // Update
    fun handleFaceUpdate() {
        // Resets the state from any earlier run before the queue is refilled on the io thread.
        totalUpdate = 0
        updateQueue.clear()
        val check = Completable.create {
            val deviceList = getDeviceFaceIds()
            // Uses only default-face ids, so slot i on the watch is compared with the i-th default
            // id from the server list.
            val serverList = getServerDefaultFaceIDs()
            try {
                for (i in 0 until DEFAULT_FACE_COUNT) {
                    // Each mismatching slot queues an old/new pair. If the watch has "a;b;c;…" and
                    // the server has "a;x;c;…", only (b, x) is queued.
                    if (deviceList[i] != serverList[i]) {
                        Log.d(TAG, "Add ${serverList[i]} to queue.")
                        updateQueue.add(UpdateFace(deviceList[i], serverList[i]))
                    }
                }
                // Not reached if an index throws. totalUpdate then stays 0, but any pairs already
                // queued remain in updateQueue.
                totalUpdate = updateQueue.size
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "Face list update error.")
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateNextFaceByQueue()
                }
        disposable.add(check)
    }

    /**
     * Sends one queued face per call. A failed or cancelled transfer, or a face with no stored
     * row, moves on to the next face by calling this method again. A successful transfer only
     * posts an event, so the next face starts only on a later call.
     */
    fun updateNextFaceByQueue() {
        Log.d(TAG, "updateNextFaceByQueue()")
        if (updateQueue.isEmpty()) {
            Log.i(TAG, "Update face queue is empty.")
            EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.NO_FACE_NEED_TO_UPDATE)))
            return
        }
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            // The poll happens inside the coroutine, so the queue is shrunk on an IO thread.
            val updateFace = updateQueue.poll()
            // A face with no row for this watch model is dropped like a failed transfer.
            val entity = asusFaceDao.queryByFaceID(UserConfigs.getInstance().pairedWatchModelId
                    , updateFace.newId) ?: return@launch updateNextFaceByQueue()
            val transferJob = DataTransferApi.getInstance().start(entity.faceFile, object : TransferListener {
                override fun onResult(result: DataTransferResult) {
                    when(result.result) {
                        Result.PROGRESS -> {
                            // With totalUpdate 3, the queue holds 2 after the first poll, so the
                            // text reads (1/3).
                            val totalTxt = MainApplication.applicationContext().getString(R.string.face_updating) +
                                    "(${totalUpdate - updateQueue.size}/${totalUpdate})\n" + result.msg!!
                            EventBus.getDefault().post(FWUpdateUIEvent()
                                    .set(Content(StateID.PROGRESS_DIALOG_UPDATE_PROGRESS
                                            , totalTxt
                                            , result.progress)))
                        }
                        Result.SUCCESS -> {
                            Log.d(TAG, "Transfer success.")
                            // The device record is updated only after a successful transfer, so a
                            // failed face keeps its old id in the stored list.
                            updateDB(updateFace)
                            updateQueue.forEach {
                                Log.d(TAG, "In Queue: $it.")
                            }
                            // True only after the last queued face succeeds. Only then are the
                            // update flags set and the finish state posted.
                            if (updateQueue.isEmpty()) {
                                // Complete to update faces.
                                UserConfigs.getInstance().isUpdateDefaultWatchFace = true
                                UserConfigs.getInstance().hasNewDefaultFace = false
                                EventBus.getDefault().post(FWUpdateUIEvent()
                                        .set(Content(StateID.NO_FACE_NEED_TO_UPDATE)))
                            } else {
                                EventBus.getDefault().post(FWUpdateUIEvent()
                                        .set(Content(StateID.PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION)))
                            }
                        }
                        Result.FAIL, Result.CANCEL -> {
                            Log.d(TAG, "Transfer fail.")
                            updateNextFaceByQueue()
                        }
                        else -> {}
                    }
                }
            })
            // Keeps the launched coroutine alive until the transfer job ends.
            transferJob.join()
        }
    }
    fun updateDB(updateFace: UpdateFace) {
        val dbUpdate = Completable.create {
            val dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
            val deviceInfoEntity = dailyDataRepository.queryDeviceInfoEntityByDeviceId(
                    UserConfigs.getInstance().pairedWatchSerialNumber)
            // replace swaps every occurrence of oldId in the joined string. For example, "a;b;c"
            // with b→x becomes "a;x;c".
            val faceIDs = deviceInfoEntity.faceIDs.replace(updateFace.oldId, updateFace.newId)
            Log.d(TAG, "DB update face: ${deviceInfoEntity.faceIDs} to\n $faceIDs")
            deviceInfoEntity.faceIDs = faceIDs
            // Saves the edited entity back with insertDeviceInfoEntity.
            DailyDataRepository(MainApplication.applicationContext())
                    .insertDeviceInfoEntity(deviceInfoEntity)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.d(TAG, "DB update face id finish")
                }
        disposable.add(dbUpdate)
    }
    //End

    // Sync server extend faces
    fun syncServerFace(uiLiveList: MutableLiveData<ArrayList<AsusFaceImg>>?, complete: MutableLiveData<Boolean>?) {

        // Saves the server list first, then emits the stored faces that fail isDefaultFace, which
        // are then downloaded one by one.
        val check = Single.create<ArrayList<ExtendFaceEntity>> {
            Log.d(TAG, "startSyncFace")
            val serverList = asusFaceServerModel.getServerFaceList()
            saveFaceList(serverList)

            it.onSuccess(getServerExtendFace())
        }.flatMapPublisher {
            downloadExtendFaceImgAndVfw(it)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Runs once, after every face has been handled.
                    Log.d(TAG, "## doOnComplete")
                    complete?.value = true
                } //Download all call this function
                .subscribe({
                    Log.d(TAG, "## subscribe")
                    // Runs after each face, with the whole list, so the UI fills in as files
                    // arrive.
                    updateUI(uiLiveList, it)
                })
        // Download one call this function, so can't get complete actual.

        disposable.add(check)
    }

    /**
     * Returns every stored row for the model whose id is not a default-face id.
     */
    private fun getServerExtendFace(): ArrayList<ExtendFaceEntity> {
        val dbList = asusFaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)
        Log.d(TAG, "DB face list size: ${dbList.size}")

        val serverList = ArrayList<ExtendFaceEntity>()
        try {
            for (i in 0 until dbList.size) {
                if (!isDefaultFace(dbList[i].faceID)) {
                    serverList.add(dbList[i])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "DB face count is wrong.")
        }
        Log.d(TAG, "Extend face list size: ${serverList.size}")
        return serverList
    }

    /**
     * A default id is 16 characters long, starts with "41", has characters 10–13 between "0000"
     * and "0007" in string order, and ends with "00". For example, an id whose characters 10–15
     * read "000300" passes, and one reading "000800" does not.
     */
    private fun isDefaultFace(id: String) : Boolean {
        if (id.length != 16) return false
        if (id.substring(0, 2) != "41") return false
        if (id.substring(10, 14) < "0000" || id.substring(10, 14) > "0007") return false
        if (id.substring(14, 16) != "00") return false
        return true
    }

    private fun downloadExtendFaceImgAndVfw(list: ArrayList<ExtendFaceEntity>): Flowable<ArrayList<ExtendFaceEntity>> {
        return Flowable.create(FlowableOnSubscribe<ArrayList<ExtendFaceEntity>> {
            // Each face is handled on its own. An exception skips that face's emission, and the
            // loop goes on to the next face.
            for (face in list) {
                try {
                    // Download vfw
                    if (face.faceFile.isEmpty()) {
                        // Unlike downloadVfw, this relies on downloadFaceVfw and downloadFaceImg
                        // to fill in the passed entity, then saves that same object.
                        asusFaceServerModel.downloadFaceVfw(face)
                        asusFaceDao.update(face)
                    }
                    // Download img for extend face
                    if (face.thumbnail.isEmpty()) {
                        asusFaceServerModel.downloadFaceImg(face)
                        asusFaceDao.update(face)
                    }
                    Log.d(TAG, "entity.faceFile:${face.faceFile.size}, entity.thumbnail:${face.thumbnail.size}")
                    // Emits the whole list, not just this face. BUFFER keeps every emission until
                    // the main thread takes it.
                    it.onNext(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    private fun updateUI(uiLiveList: MutableLiveData<ArrayList<AsusFaceImg>>?, dbList: ArrayList<ExtendFaceEntity>) {
        uiLiveList?.let {
            // Replaces the LiveData value with a new list built from every entity. A null LiveData
            // skips the update.
            val viewList = ArrayList<AsusFaceImg>()
            for (entity in dbList) {
                viewList.add(AsusFaceImg(entity.faceID, entity.thumbnail))
            }
            uiLiveList.value = viewList
        }
    }
    /**
     * Rewrites one slot of the watch's semicolon-joined face ids. A slotId outside the split list
     * throws.
     */
    fun updateDeviceFaceIds(slotId: Int, faceId: String) {
        val dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())
        val sn = UserConfigs.getInstance().pairedWatchSerialNumber
        val deviceInfoEntity = dailyDataRepository.queryDeviceInfoEntityByDeviceId(sn)
        val faceIdList = ArrayList(deviceInfoEntity.faceIDs.split(";"))
        faceIdList[slotId] = faceId
        var joinedFaceIds = ""
        // The rejoin puts ";" between ids but not after the last one. With "a;b;c", slot 1 set to
        // x gives "a;x;c".
        for(i in 0 until faceIdList.size) {
            joinedFaceIds += faceIdList[i]
            if (i == (faceIdList.size - 1)) break //last one is not add ";"
            joinedFaceIds += ";"
        }
        Log.d(TAG, "DB update face: $joinedFaceIds")
        deviceInfoEntity.faceIDs = joinedFaceIds
        DailyDataRepository(MainApplication.applicationContext())
                .insertDeviceInfoEntity(deviceInfoEntity)
    }
    /**
     * Sends one stored face file to the watch using the start overload that takes no listener, and
     * returns no result to the caller.
     */
    fun startTransferFace(slotId: Int, faceId: String) {
        Single.create<ExtendFaceEntity> {
            val extendFaceDao = ExtendFaceDatabase.getInstance().extendFaceDao()
            // The face was picked from the list of this model's stored faces, so its row is there.
            it.onSuccess(extendFaceDao.queryByFaceID(UserConfigs.getInstance().pairedWatchModelId, faceId)!!)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { entity ->
                    DataTransferApi.getInstance().start(entity.faceFile)
                }
    }
    // End

    companion object {
        private var sInstance: FaceUpdateManager? = null
        private val Tag_ = Tag.HEADER + FaceUpdateManager::class.java.simpleName

        /**
         * The faceVersion value written after a full default-face sync. A lower stored version
         * makes syncDefaultFace retry the server.
         */
        private val RECORD_FACE_VER = 1
        /**
         * Returns null unless the paired watch passes both gates. Its version must parse as at
         * least 1.23, and its model id must equal the one fixed id below. A version that cannot be
         * read also gives null.
         */
        @Synchronized
        fun getInstance(): FaceUpdateManager? {
            try {
                val fw = UserConfigs.getInstance().pairedWatchDeviceVersion[0]
                if (fw.toFloat() < 1.23f){
                    Log.i(Tag_, "Device version $fw < 1.23")
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(Tag_, "Compare version error")
                return null
            }

            if ("HC-A05"  != UserConfigs.getInstance().pairedWatchModelId) {
                Log.i(Tag_, "Current ID:${UserConfigs.getInstance().pairedWatchModelId} is not HC-A05.")
                return null
            }
            // Built only when both gates pass. Later calls return the same instance until release
            // clears it.
            if (sInstance == null) {
                sInstance = FaceUpdateManager()
            }

            return sInstance
        }
    }
}
