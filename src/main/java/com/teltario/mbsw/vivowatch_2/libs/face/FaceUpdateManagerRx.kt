/*
 * Keeps a local table of watch faces for the paired watch model in step with the server's face
 * list and downloads files for the leading default faces. One shared instance owns a
 * CompositeDisposable for its background work, and release() disposes it, releases the face
 * database and drops the instance. syncServerFaceOneShot checks the stored face version,
 * syncServerFace checks watch version, model and network, and then startSyncDefaultFace runs on
 * the io scheduler. That job fetches the server list, inserts rows, takes the first eight,
 * downloads missing files, stores the version once all eight match, and reports whether the
 * watch's recorded face IDs differ from the table.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.util.Log
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDao
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDatabase
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity
import com.teltario.mbsw.vivowatch_2.model.AsusFace
import com.teltario.mbsw.vivowatch_2.model.AsusFaceServerModel
import com.teltario.mbsw.vivowatch_2.utils.Tag
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FaceUpdateManagerRx {
    private val TAG = Tag.HEADER+ FaceUpdateManagerRx::class.java.simpleName
    /**
     * Holds the subscriptions made by startSyncDefaultFace and startSync; once disposed in
     * release(), anything later added to this same container is disposed at once, so work must go
     * through a fresh instance.
     */
    private val disposable = CompositeDisposable()
    private val asusFaceModel = AsusFaceServerModel()
    private val asusfaceDao: ExtendFaceDao
    /**
     * Number of leading table rows treated as default faces: the cutoff in the queries, the length
     * flagOneShotSync requires, the span hasNewDefaultFace compares and the loop count in
     * updateDefFaceList.
     */
    private val DEFAULT_FACE_COUNT = 8
    /**
     * Written to UserConfigs.faceVersion once the defaults are complete; a stored value of 0 lets
     * the one-shot sync run, while 1 or more skips it.
     */
    private val AppRecordFaceVer=1
    init {
        // The DAO is taken once at construction, so a new instance after release() fetches it
        // again from the database singleton.
        asusfaceDao = ExtendFaceDatabase.getInstance().extendFaceDao()
    }
    companion object {
        private var instance: FaceUpdateManagerRx? = null
        @Synchronized
        fun getInstance(): FaceUpdateManagerRx {
            if (instance == null) {
                instance = FaceUpdateManagerRx()
            }
            return instance!!
        }
    }
    fun release(){
        disposable.dispose()
        ExtendFaceDatabase.getInstance().release()
        Companion.instance = null
    }

    // Syncs only while the recorded face version is below the app's.
    fun syncServerFaceOneShot() {
        // Example: a stored version of 0 is below 1, so syncing proceeds; a stored 1 returns here.
        val faceVer = UserConfigs.getInstance().faceVersion
        if (faceVer >= AppRecordFaceVer) {
            Log.i(TAG,"faceVersion:"+faceVer+", No need sync server.")
            return
        }

        syncServerFace()
    }

    //手錶要開始update的條件
    fun syncServerFace() {
        //Check device version
        val spfVer = UserConfigs.getInstance().pairedWatchDeviceVersion[0]

        if(spfVer.toFloat() < 1.23f) {
            Log.i(TAG,"Device version "+ spfVer +" < 1.23")
            return
        }


        //Check is current device HC-A05.
        if(UserConfigs.getInstance().pairedWatchModelId!="HC-A05"){
            Log.i(TAG,"Current ID:"+UserConfigs.getInstance().pairedWatchModelId+" is not HC-A05.")
            return
        }


        //Check internet
        if (!CommonFunction.checkNetwork(MainApplication.applicationContext()))
        {
            Log.i(TAG,"Can't connect to internet.")
            return
        }
        startSyncDefaultFace()
    }



    /**
     * The order matters: rows are saved before the query so it sees the server's faces, files are
     * downloaded before the completeness check, and the watch comparison runs last. Any exception
     * thrown inside create reaches the error callback instead of crashing the io thread.
     */
    private fun startSyncDefaultFace(){
        val disposable = Single
            .create<Boolean> {
                emitter -> Log.d(TAG,"startSyncDefaultFace")
                val serverList = asusFaceModel.getServerFaceList()
                saveFaceList(serverList)
                val list = queryDefaultFace()
                downloadVfw(list)
                flagOneShotSync(list,serverList)
                emitter.onSuccess(hasNewDefaultFace())

            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                 // Runs on the main thread; the version equals 1 here only if flagOneShotSync
                 // stored it in this run or an earlier one.
                 hasNewDefaultFace ->
                if (UserConfigs.getInstance().faceVersion == AppRecordFaceVer){
                    Log.d(TAG,"Finish sync default face.")
                }
                if(hasNewDefaultFace)
                    Log.d(TAG,"Need to update default face.")
            }, { e -> Log.e(TAG, "Sync default face error.", e) })
        this.disposable.add(disposable)
    }

    /**
     * Non-blocking chain with the same order as startSyncDefaultFace: fetch, insert, query the
     * first eight rows, download, then emit that row list, which is what gets logged as rowID. It
     * neither stores a version nor checks the watch.
     */
    private fun startSync(){
        val disposable = getFaceList()
            .flatMapCompletable { saveFaceListCompletable(it) }
            .andThen(queryDefaultFaceSingle())
            .flatMap { downloadVfwCompletable(it).toSingleDefault(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rowId ->
                Log.d(TAG, "rowID:$rowId")
            }, { e -> Log.e(TAG, "Sync face error.", e) })
        this.disposable.add(disposable)
    }

    private fun getFaceList(): Single<ArrayList<AsusFace>> {
        return Single.create{Log.d(TAG, "Get face list from server.")
            it.onSuccess(asusFaceModel.getServerFaceList())}
    }

    /**
     * Each server face becomes a row keyed by the model ID with two empty byte arrays as
     * placeholders for file data. An empty server list or model ID inserts nothing, and
     * blockingAwait blocks the calling thread until the insert ends.
     */
    private fun saveFaceList(serverList: ArrayList<AsusFace>) {
        Log.d(TAG, "Save face list to DB.")
        if(serverList.isEmpty()){
            Log.e(TAG,"Server list is empty.")
            return
        }
        val modelId = UserConfigs.getInstance().pairedWatchModelId
        if(modelId.isEmpty()){
            Log.e(TAG,"Model ID is empty.")
            return
        }
        val list = ArrayList<ExtendFaceEntity>()
        for (i in serverList) {
            list.add(ExtendFaceEntity(modelId, i.id, byteArrayOf(), byteArrayOf()))
        }
        asusfaceDao.insertAllCompletable(*list.toTypedArray()).blockingAwait()
    }

    /**
     * Same rows as saveFaceList, but it returns the insert unexecuted, and the empty cases
     * complete immediately so the chain continues to the query.
     */
    private fun saveFaceListCompletable(serverList: ArrayList<AsusFace>): Completable {
        Log.d(TAG,"Save face list to DB.")
        if(serverList.isEmpty()){
            Log.e(TAG,"Server list is empty.")
            return Completable.complete()
        }
        val modelId = UserConfigs.getInstance().pairedWatchModelId
        if(modelId.isEmpty()){
            Log.e(TAG,"Model ID is empty.")
            return Completable.complete()
        }
        val list = ArrayList<ExtendFaceEntity>()
        for (i in serverList) {
            list.add(ExtendFaceEntity(modelId, i.id, byteArrayOf(), byteArrayOf()))
        }
        return asusfaceDao.insertAllCompletable(*list.toTypedArray())
    }

    /**
     * Stores the same value that flagOneShotSync writes inline.
     */
    private fun saveFaceVersion(){
        Log.d(TAG,"Save face version to shared preferences.")
        UserConfigs.getInstance().faceVersion = AppRecordFaceVer
    }

    /**
     * Inside forEach, it is the entity, and the passed entity itself is updated rather than the
     * download's return value; the outer it, the emitter, is used again only for onComplete.
     */
    private fun downloadVfwCompletable(list: List<ExtendFaceEntity>): Completable{
        Log.d(TAG,"downloadVfw")
        return Completable.create{
            Log.d(TAG,"list size:"+list.size)
            list.forEach {
                Log.d(TAG,"entity id:"+it.faceID)
                if(it.faceFile.isEmpty()){
                    asusFaceModel.downloadFaceVfw(it)
                    asusfaceDao.update(it)
                }
            }
            it.onComplete()
        }
    }

    /**
     * Only rows whose faceFile is still empty are downloaded, so rows that already have a file are
     * skipped when this runs again; the entity returned by the download is what gets written back.
     */
    private fun downloadVfw(list: List<ExtendFaceEntity>){
        Log.d(TAG,"downloadVfw list size:"+list.size)
        list.forEach {
            Log.d(TAG,"entity id:"+it.faceID)
            if(it.faceFile.isEmpty()){
                val entity = asusFaceModel.downloadFaceVfw(it)
                asusfaceDao.update(entity)
            }
        }
    }

    /**
     * Unlike downloadVfw, every entity is downloaded regardless of faceFile and each result is
     * emitted; BUFFER keeps results queued if the subscriber falls behind.
     */
    private fun downloadVfwFlowable(list: List<ExtendFaceEntity>): Flowable<ExtendFaceEntity>{
        Log.d(TAG,"downloadVfw")
        return Flowable.create<ExtendFaceEntity>({ emitter ->
            Log.d(TAG,"list size:"+list.size)
            list.map {
                Log.d(TAG,"entity id:"+it.faceID)
                emitter.onNext(asusFaceModel.downloadFaceVfw(it))
            }
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Emits the face ID once the row update returns.
     */
    private fun updateEntity(entity: ExtendFaceEntity): Single<String> {
        return Single.create {
            asusfaceDao.update(entity)
            it.onSuccess(entity.faceID)
        }
    }

    /**
     * Keeps the first rows in the order the DAO returns them: 12 rows give the first 8, while 5
     * rows give all 5.
     */
    private fun queryDefaultFace(): ArrayList<ExtendFaceEntity>{
        val dbFaceList = asusfaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)
        Log.d(TAG,"DB face list size: "+dbFaceList.size)
        dbFaceList.map {
            Log.d(TAG,"DB face id: "+it.faceID)
        }
        val defaultFaceList = ArrayList<ExtendFaceEntity>()
        for(i in 0 until minOf(DEFAULT_FACE_COUNT, dbFaceList.size)){
            defaultFaceList.add(dbFaceList[i])
        }
        Log.d(TAG,"Default face list size: "+defaultFaceList.size)
        return defaultFaceList
    }

    private fun queryDefaultFaceSingle(): Single<List<ExtendFaceEntity>>{
        return Single.create {
            val dbFaceList = asusfaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)
            Log.d(TAG,"DB face list size: "+dbFaceList.size)
            dbFaceList.map {
                Log.d(TAG,"DB face id: "+it.faceID)
            }
            val defaultFaceList = ArrayList<ExtendFaceEntity>()
            for(i in 0 until minOf(DEFAULT_FACE_COUNT, dbFaceList.size)){
                defaultFaceList.add(dbFaceList[i])
            }
            Log.d(TAG,"Default face list size: "+defaultFaceList.size)
            it.onSuccess(defaultFaceList)
        }
    }

    /**
     * Like queryDefaultFaceSingle but with no cutoff at eight.
     */
    private fun queryAllFace(): Single<List<ExtendFaceEntity>>{
        return Single.create {
            val dbFaceList = asusfaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)
            Log.d(TAG,"DB face list size: "+dbFaceList.size)
            dbFaceList.map {
                Log.d(TAG,"DB face id: "+it.faceID)
            }
            it.onSuccess(dbFaceList)
        }
    }

    /**
     * The version is written only if both lists hold at least eight entries and, for each index 0
     * to 7, the row has a file and its ID equals the server ID at that index. Example: if row 3's
     * ID differs, it returns with the version unchanged, and the next one-shot call syncs again.
     */
    private fun flagOneShotSync(dbDefaultList: ArrayList<ExtendFaceEntity>, serverList: ArrayList<AsusFace>){
        if(dbDefaultList.size<DEFAULT_FACE_COUNT){
            Log.w(TAG,"DB default face size is less, size:"+dbDefaultList.size)
            return
        }
        if(serverList.size < DEFAULT_FACE_COUNT){
            Log.w(TAG,"server list size is less, size:"+serverList.size)
            return
        }
        for(i in 0 until DEFAULT_FACE_COUNT){
            if(dbDefaultList[i].faceFile.isEmpty()){
                Log.w(TAG,"Default face index:"+i+" file is empty.")
                return
            }else if(dbDefaultList[i].faceID != serverList[i].id){
                Log.w(TAG,"Default face index:"+i+" id is not match server list.")
                return
            }
        }
        UserConfigs.getInstance().faceVersion = AppRecordFaceVer
    }

    private fun hasNewDefaultFaceSingle(): Single<Boolean>{
        return Single.create{
            it.onSuccess(hasNewDefaultFace())
        }
    }

    //判斷是否有需更新的默認表盤
    private fun hasNewDefaultFace(): Boolean{
        // Looks up the stored device info for the paired watch's serial number.
        val entity = DailyDataRepository(MainApplication.applicationContext()).queryDeviceInfoEntityByDeviceId(
            UserConfigs.getInstance().pairedWatchSerialNumber
        )
        var faceIdStr: Array<String>
        var isDeviceFaceDifferent = false


        // The watch's face IDs are stored as one ;-separated string, e.g. "a;b;c" gives three
        // entries.
        faceIdStr = entity.faceIDs.split(";").toTypedArray()

        val list = asusfaceDao.queryAll(UserConfigs.getInstance().pairedWatchModelId)

        // If either list has fewer than eight entries, the index error is caught and the result
        // keeps its value so far. Example: device "a;b;c" against rows a to h fails at index 3 and
        // returns false.
        try {
            for(i in 0..DEFAULT_FACE_COUNT-1){
                if(faceIdStr[i] != list[i].faceID){
                    isDeviceFaceDifferent = true
                    break
                }
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
            Log.e(TAG, "compareDeviceDefaultFace error!")
        }
        return isDeviceFaceDifferent
    }

    /**
     * Sleeps ten seconds once per default face, about 80 seconds in all, on the io scheduler, and
     * an interruption ends the loop early. The subscription is not added to disposable, so
     * release() does not stop it.
     */
    fun updateDefFaceList(){
        val flowable = Flowable.create<Unit>({
            for(i in 0 until DEFAULT_FACE_COUNT){
                try {
                    Thread.sleep(10000)
                }catch (e: Exception){
                    e.printStackTrace()
                    Log.e(TAG,"Face list update error.")
                    break
                }
            }
        },BackpressureStrategy.BUFFER)

        flowable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .subscribe()
    }


}
