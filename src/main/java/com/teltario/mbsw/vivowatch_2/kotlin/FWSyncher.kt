/*
 * Checks a firmware server for MCU, BLE and EPO images newer than the paired watch reports,
 * downloads them with OkHttp and hands the bytes to DataTransferApi for transfer to the watch.
 * Every entry point sets syncMode and then runs the same chain. checkVersion fetches and parses
 * the version list, checkUpdateQueue fills updateQueue, and handleNewVersion either asks the UI or
 * starts the silent EPO path. Download results then feed transferData or transferEPOSilent. The
 * modes differ mainly in responseResult, which posts events to EventBus, turns them into
 * BleSyncProgressObservable ratios and CommandQueue completions, or drops them. UserConfigs holds
 * the device versions, cloud versions and last-check time that all modes share.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferResult
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Result as TransferResult
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.TransferListener
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI
import com.teltario.mbsw.vivowatch_2.libs.extensions.isBigger
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity.StateID
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.model.FWStatus
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.security.KeyStore
import java.security.SecureRandom
import java.util.ArrayDeque
import java.util.Collections
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

/**
 * This is a function rather than a value, so every download re-reads the paired model and the
 * system property. The paired model picks the folder under the host, and every model other than
 * VivoWatchSP shares the other folder.
 */
val FW_PREFIX_URL: () -> String = {
    UserConfigs.getInstance().let {
        // The system property "fw.server.url" (e.g. http://127.0.0.1:8080/) replaces the host for
        // runs and tests on this machine; the path by model stays.
        val host = System.getProperty("fw.server.url") ?: "https://firmware.example/"
        if (it.pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model) host + "VivoWatchSP/fw/"
        else host + "Violet/fw/"
    }
}

/**
 * Used as one process-wide instance through getInstance. Its fields are read and written by UI
 * calls, by the threads started for downloads and by transfer callbacks.
 */
class FWSyncher {

    private val TAG = Tag.HEADER + FWSyncher::class.java.simpleName

    /**
     * Pending modules, always added in the order MCU, BLE, EPO, so handleUpdateForeground polls
     * them in that order. It is a concurrent queue because download threads and transfer callbacks
     * change it while UI calls read it.
     */
    private var updateQueue: Queue<FwUpdateTask> = ConcurrentLinkedQueue()
    /**
     * Each entry point overwrites this, so the most recent caller decides how later events from an
     * earlier, still-running check are routed.
     */
    private var syncMode = Mode.FOREGROUND
    @Volatile
    private var downloadCancel = false
    /**
     * Only affects QUEUE_EPO_UPDATE_BY_WORKER. When false, that mode also posts its events to
     * EventBus.
     */
    private var isUpdateEPOSilent = true

    fun disableSilent() {
        // Worker-driven EPO updates will also post their events to the UI.
        Log.d(TAG, "disableSilent")
        isUpdateEPOSilent = false
    }

    /**
     * Routes every event by syncMode. In the PTT and worker modes, any event that is not a message
     * or progress update is treated as the end of the run and completes the CommandQueue task.
     * Each path in those modes must therefore end with such an event, or the task stays open.
     */
    private fun responseResult(event: FWUpdateUIEvent) {
        when (syncMode) {
            Mode.FOREGROUND -> EventBus.getDefault().post(event)
            Mode.QUEUE_FW_UPDATE_AFTER_PTT -> {
                when (event.get()?.id) {
                    StateID.PROGRESS_DIALOG_UPDATE_MSG -> {
                    }
                    StateID.PROGRESS_DIALOG_UPDATE_PROGRESS -> {
                        // Progress is taken as a percentage; for example, 45 becomes a ratio of
                        // 0.45, and a missing value becomes 0.
                        val progress: Float = event.get()?.progress?.toFloat()?.div(100) ?: 0f
                        BleSyncProgressObservable.setBleSyncRatio(progress)
                    }
                    else -> {
                        // Finish, nothing-to-update and every error event all close the progress
                        // bar at 1 and complete the PTT task.
                        BleSyncProgressObservable.setBleSyncRatio(1f)
                        CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_FW_UPDATE_AFTER_PTT)
                    }
                }
            }
            Mode.QUEUE_EPO_UPDATE_BY_WORKER -> {
                // Unlike PTT mode, worker mode ignores progress for the observable and only
                // completes the task on a terminal event.
                if (!isUpdateEPOSilent) {
                    EventBus.getDefault().post(event)
                }
                when (event.get()?.id) {
                    StateID.PROGRESS_DIALOG_UPDATE_MSG -> {
                    }
                    StateID.PROGRESS_DIALOG_UPDATE_PROGRESS -> {
                    }
                    else -> {
                        CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_EPO_UPDATE_BY_WORKER)
                    }
                }
            }
            // Background mode posts nothing, so its results are only visible through UserConfigs
            // and the FWStatus icon.
            Mode.BACKGROUND -> {
            }
            else -> {
            }
        }
    }

    fun checkFwVersion() {
        checkVersion(Mode.FOREGROUND)
    }

    fun checkFwVerBackground() {
        Log.d(TAG, "checkFwVerBackground")
        val currentTime = System.currentTimeMillis()
        // All three throttled entry points share checkNewFWDateTime. A check in any mode makes the
        // others skip until stored time + 3,600,000 ms. The time is stored before the download
        // runs, so a failed check also blocks a retry for an hour.
        if (currentTime >= UserConfigs.getInstance().checkNewFWDateTime + ONE_HOUR) { // 1 hour
            UserConfigs.getInstance().checkNewFWDateTime = currentTime
            checkVersion(Mode.BACKGROUND)
        } else {
            Log.d(TAG, "Check version time is not up.")
        }
    }

    fun checkEPOafterPTT() {
        Log.d(TAG, "checkEPOafterPTT")
        var currentTime = System.currentTimeMillis()
        // The progress bar is reset to 0 before the throttle test so that both paths below start
        // from a known state.
        BleSyncProgressObservable.setBleSyncType(Type.FW_VER.label)
        BleSyncProgressObservable.setBleSyncRatio(0f)
        if (currentTime >= UserConfigs.getInstance().checkNewFWDateTime + ONE_HOUR) { // 1 hour
            UserConfigs.getInstance().checkNewFWDateTime = currentTime
            checkVersion(Mode.QUEUE_FW_UPDATE_AFTER_PTT)
        } else {
            Log.d(TAG, "Check version time is not up.")
            // When throttled, the ratio is closed at 1 and the PTT task is completed directly,
            // because no check will reach responseResult.
            BleSyncProgressObservable.setBleSyncRatio(1f)
            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_FW_UPDATE_AFTER_PTT)
        }
    }

    fun checkEPObyWorker() {
        Log.d(TAG, "checkEPObyWorker")
        val currentTime = System.currentTimeMillis()
        if (currentTime >= UserConfigs.getInstance().checkNewFWDateTime + ONE_HOUR) { // 1 hour
            // Silence is restored only when a check actually runs; a later disableSilent call can
            // still switch it off for this run.
            isUpdateEPOSilent = true
            UserConfigs.getInstance().checkNewFWDateTime = currentTime
            checkVersion(Mode.QUEUE_EPO_UPDATE_BY_WORKER)
        } else {
            Log.d(TAG, "Check version time is not up.")
            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_EPO_UPDATE_BY_WORKER)
        }
    }

    private fun checkVersion(mode: Mode) {
        // syncMode is set before the download thread starts because the callback and everything
        // after it read it.
        syncMode = mode
        updateQueue.clear()
        downloadFwVersion(true, object : FwDownloadListener {
            override fun onResult(result: DownloadResult) {
                if (result.result == Result.SUCCESS) {
                    val cloudFwInfo: CloudFirmwareInfo
                    try {
                        // A null body makes the !! throw inside the try, so it is reported as a
                        // parse failure like malformed JSON.
                        cloudFwInfo = Gson().fromJson(String(result.data!!), CloudFirmwareInfo::class.java)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Log.e(TAG, "Parse version fail.")
                        responseResult(FWUpdateUIEvent().set(Content(StateID.ERROR_DATA, "Parse version fail.")))
                        return
                    }

                    // Cloud versions are saved before the queue is built, even when nothing is
                    // newer, so hasNewVersion can later compare against them.
                    setCloudFwVersion(cloudFwInfo)
                    checkUpdateQueue(cloudFwInfo)

                    // An empty queue means no module is newer, so the update icon is cleared.
                    if (updateQueue.isEmpty()) {
                        FWStatus.getInstance().iconChange(false)
                        responseResult(FWUpdateUIEvent().set(Content(StateID.NOTHING_UPDATE, "")))
                    } else {
                        handleNewVersion()
                    }
                } else {
                    Log.e(TAG, "Download version fail.")
                    responseResult(FWUpdateUIEvent().set(Content(StateID.ERROR_INTERNET)))
                }
            }
        })
    }

    private fun updateLocalDeviceVer(successTask: FwUpdateTask) {
        // The module-to-index mapping (MCU 0, BLE 2, EPO 5) must match the one in checkUpdateQueue
        // and hasNewVersion. A stored array shorter than the chosen index leaves the stored
        // versions unchanged.
        var index = 2
        val deviceVer = UserConfigs.getInstance().pairedWatchDeviceVersion
        when (successTask.name) {
            FWName.MCU -> index = 0
            FWName.BLE -> index = 2
            FWName.EPO -> index = 5
        }
        Log.d(TAG, "Update local device version index:" + index + " with " + successTask.firmware.version)

        try {
            // The array is written back through the setter after the change, so the new version is
            // stored through UserConfigs.
            deviceVer[index] = successTask.firmware.version
            UserConfigs.getInstance().pairedWatchDeviceVersion = deviceVer
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            Log.e(TAG, "Update local device version fail.")
        }
    }

    private fun setCloudFwVersion(cloudFwInfo: CloudFirmwareInfo) {
        // Cloud versions are stored densely as [MCU, BLE, EPO], while device versions use indices
        // 0, 2 and 5; hasNewVersion relies on both layouts.
        val cloudFwVer = arrayOf(cloudFwInfo.mcu.version, cloudFwInfo.ble.version, cloudFwInfo.epo.version)
        UserConfigs.getInstance().cloudFwVersion = cloudFwVer
    }

    private fun checkUpdateQueue(cloudFwInfo: CloudFirmwareInfo) {
        Log.d(TAG, "Cloud firmware info by GSON: " + cloudFwInfo)
        updateQueue.clear()
        // The stored device version array needs at least six entries for the three reads below.
        val deviceVer = UserConfigs.getInstance().pairedWatchDeviceVersion
        val localMcuVer = deviceVer[0]
        val localBleVer = deviceVer[2]
        val localEpoVer = deviceVer[5]
        for (i in deviceVer.indices) {
            Log.d(TAG, "SharedPreferences device ver [$i] = " + deviceVer[i])
        }

        // The versions reported by Watch02BleAPI are only logged; the comparison below uses the
        // stored UserConfigs values.
        val watchFwVer = Watch02BleAPI.getInstance().DeviceFw
        for (i in watchFwVer.indices) {
            Log.d(TAG, "Watch02BleAPI device ver [$i] = " + watchFwVer[i])
        }

        // Modules are added independently, so the queue can hold any subset of the three, always
        // in MCU, BLE, EPO order.
        if (hasNewVerByModule(cloudFwInfo.mcu.version, localMcuVer, FWName.MCU.name)) {
            updateQueue.add(FwUpdateTask(FWName.MCU, cloudFwInfo.mcu))
        }
        if (hasNewVerByModule(cloudFwInfo.ble.version, localBleVer, FWName.BLE.name)) {
            updateQueue.add(FwUpdateTask(FWName.BLE, cloudFwInfo.ble))
        }
        if (hasNewVerByModule(cloudFwInfo.epo.version, localEpoVer, FWName.EPO.name)) {
            updateQueue.add(FwUpdateTask(FWName.EPO, cloudFwInfo.epo))
        }
        for (fwUpdateTask in updateQueue) {
            Log.d(TAG, "updateQueue file:" + fwUpdateTask.firmware.file)
        }
    }

    private fun getReleaseNote(): String {
        val context = MainApplication.applicationContext()
        if (context != null) {
            // Zero or several pending modules share the general firmware text. Only a single
            // pending module gets a module-specific note, and MCU alone also uses the general
            // text.
            if (updateQueue.size != 1) {
                return context.getString(R.string.device_update_firmware)
            } else {
                val name = updateQueue.peek()!!.name
                when (name) {
                    FWName.MCU -> return context.getString(R.string.device_update_firmware)
                    FWName.BLE -> return context.getString(R.string.device_update_ble)
                    FWName.EPO -> return context.getString(R.string.device_update_epo)
                }
            }
        } else {
            return ""
        }
    }

    /**
     * Public query; it only logs when an MCU task is found.
     */
    fun isMcuInQueue(): Boolean {
        for (fwUpdateTask in updateQueue) {
            if (fwUpdateTask.name == FWName.MCU) {
                Log.d(TAG, "MCU is in the queue.")
                return true
            }
        }
        return false
    }

    fun clearQueue() {
        updateQueue.clear()
    }

    fun cancelUpdate() {
        // Stops the transfer to the watch only; updateQueue and any running download are left as
        // they are.
        DataTransferApi.getInstance().cancel()
    }

    fun isUpdating(): Boolean {
        // True while any task remains, including tasks that have not started yet.
        return !updateQueue.isEmpty()
    }

    fun cancelDownload() {
        // downloadFwVersion and handleUpdateForeground reset this flag, so a cancel made before
        // either of them is forgotten.
        downloadCancel = true
    }

    private fun handleNewVersion() {
        Log.d(TAG, "handleNewVersion mode:" + syncMode.name)
        // The note is built before the branch, so it describes the whole queue, including MCU or
        // BLE tasks that the EPO-only paths leave pending.
        val releaseNote = getReleaseNote()
        when (syncMode) {
            Mode.FOREGROUND -> responseResult(FWUpdateUIEvent().set(Content(StateID.RELEASE_DIALOG, releaseNote)))
            Mode.QUEUE_EPO_UPDATE_BY_WORKER ->{
                // Pending MCU or BLE updates are not installed here; they only turn on the update
                // icon and stay in the queue for a later foreground update.
                if (hasMCUorBLE()) {
                    FWStatus.getInstance().iconChange(true)
                }
                updateEPOOnly()
            }
            Mode.QUEUE_FW_UPDATE_AFTER_PTT ->{
                if (hasMCUorBLE()) {
                    FWStatus.getInstance().iconChange(true)
                }
                updateEPOOnly()
            }
            Mode.BACKGROUND -> {
                // Only when EPO is the single pending task is it installed without asking; any MCU
                // or BLE task leads to the release dialog.
                if (hasEPO() && updateQueue.size == 1) {    // Only EPO is in the queue
                    updateEPOOnly()
                } else {    // Ask user to update firmware
                    responseResult(FWUpdateUIEvent().set(Content(StateID.RELEASE_DIALOG, releaseNote)))
                }
            }
        }
    }

    private fun downloadFwVersion(removeCache: Boolean, listener: FwDownloadListener) {
        // The version list file name comes from CommonFunction and the application context; the
        // removeCache argument is not used.
        val file = CommonFunction.getFwUpdateInfoName(MainApplication.applicationContext())
        downloadCancel = false
        // The listener runs on this new thread, not on the caller's thread, so everything
        // checkVersion does after the download runs there too.
        Thread(Runnable {
            listener.onResult(download(file))
        }).start()
    }

    private fun download(file: String): DownloadResult {
        Log.d(TAG, "Download: $file")
        var result: DownloadResult
        // Appending the current time makes every request URL distinct, so a URL-keyed cache cannot
        // return an earlier copy.
        val url = FW_PREFIX_URL() + file + "?r=" + System.currentTimeMillis()
        try {
            val request = Request.Builder().url(url).build()
            // A new client is built for each call, limited to HTTP/1.1 with 60-second connect and
            // read timeouts. If createSSLSocketFactory returns null, the !! throws, and the catch
            // below reports FAIL.
            val response = OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .sslSocketFactory(createSSLSocketFactory()!!, defaultTrustManager())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request).execute()
            // Non-2xx responses and any thrown exception give FAIL. Only SUCCESS carries bytes,
            // and this method never produces CANCEL.
            result = if (response == null) {
                DownloadResult(Result.FAIL)
            } else if (!response.isSuccessful) {
                response.close()
                DownloadResult(Result.FAIL)
            } else {
                // The whole body is read into memory. A missing body yields SUCCESS with null
                // data, which callers treat as having nothing to transfer.
                val bytes = response.body?.bytes()
                response.body?.close()
                DownloadResult(Result.SUCCESS, bytes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = DownloadResult(Result.FAIL)
        }

        return result
    }

    fun handleUpdateForeground() {
        // Each call handles one queued task. A successful transfer that leaves tasks pending posts
        // INTERMISSION, so the next task starts only on another call here.
        syncMode = Mode.FOREGROUND
        downloadCancel = false
        if (updateQueue.isEmpty()) {
            Log.d(TAG, "Update queue is empty")
            responseResult(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_FINISH)))
        } else {
            // The task is removed before it is downloaded, so a failed download or transfer does
            // not put it back in the queue.
            val nextTask = updateQueue.poll()
            Log.d(TAG, "Next update : " + nextTask!!.firmware.file)
            Thread(Runnable {
                updateForeground(nextTask!!)
            }).start()
        }
    }

    fun getTransferResult(): MutableLiveData<DataTransferResult> {
        return DataTransferApi.getInstance().getResult()
    }

    private fun updateForeground(fwUpdateTask: FwUpdateTask) {
        Watch02BleAPI.getInstance().flag_EnableNotify = false
        val file = fwUpdateTask.firmware.file
        EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_MSG, MainApplication.applicationContext().getString(R.string.update_fw_download))))
        // The download runs synchronously on the thread started by handleUpdateForeground.
        val result = download(file)
        // The checks run in order: a download failure, then a cancel (result or flag), then a busy
        // CommandQueue. A transfer starts only when all three pass.
        when {
            result.result == Result.FAIL -> EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.ERROR_INTERNET)))
            result.result == Result.CANCEL || downloadCancel -> EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.ERROR_INTERNET)))
            !CommandQueue.getInstance().isEmpty -> {
                Log.d(TAG, "BLE service is syncing")
                EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.BLE_IS_SYNCING)))
            }
            else -> result.data?.let { transferData(it, fwUpdateTask) }
        }
    }

    private fun transferData(data: ByteArray, fwUpdateTask: FwUpdateTask) {
        // Events are posted straight to EventBus rather than through responseResult, so they reach
        // the UI whatever syncMode is.
        DataTransferApi.getInstance().start(data, object : TransferListener {
            override fun onResult(result: DataTransferResult) {
                when (result.result) {
                    TransferResult.SUCCESS -> {
                        Log.d(TAG, "Transfer success.")
                        // The transferred version is written into the stored device versions, so a
                        // later check no longer queues this module.
                        updateLocalDeviceVer(fwUpdateTask)
                        for (fwUpdateTask in updateQueue) {
                            Log.d(TAG, "In Queue: " + fwUpdateTask.name)
                        }
                        // The queue was already polled, so an empty queue here means this was the
                        // last module.
                        if (updateQueue.isEmpty()) {
                            FWStatus.getInstance().iconChange(false)
                            EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_FINISH, fwUpdateTask.name.name)))
                        } else {
                            EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_INTERMISSION)))
                        }
                    }
                    // A failed or cancelled transfer also drops every remaining task, so the
                    // foreground update stops after the first error.
                    TransferResult.FAIL, TransferResult.CANCEL -> {
                        Log.d(TAG, "Transfer fail.")
                        EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.ERROR_BLE)))
                        updateQueue.clear()
                    }
                    TransferResult.PROGRESS -> EventBus.getDefault().post(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_PROGRESS, result.msg, result.progress)))
                    else -> {
                    }
                }
            }
        })
    }

    fun updateEPOSilent() {
        // In background mode, responseResult drops every event, so this run reports nothing to the
        // UI.
        syncMode = Mode.BACKGROUND
        updateEPOOnly()
    }

    private fun hasEPO(): Boolean {
        for (fwUpdateTask in updateQueue) {
            if (fwUpdateTask.name == FWName.EPO) {
                return true
            }
        }
        return false
    }

    private fun hasMCUorBLE(): Boolean {
        for (fwUpdateTask in updateQueue) {
            if (fwUpdateTask.name == FWName.MCU || fwUpdateTask.name == FWName.BLE) {
                return true
            }
        }
        return false
    }

    fun updateEPOOnly() {
        // Only the first EPO task is used; MCU and BLE tasks are skipped and stay queued. Without
        // an EPO task, NOTHING_UPDATE goes through responseResult, which also completes a PTT or
        // worker task.
        for (fwUpdateTask in updateQueue) {
            Log.d(TAG, "task: " + fwUpdateTask.name)
            if (fwUpdateTask.name == FWName.EPO) {
                Log.d(TAG, "Update EPO")
                downloadEPOSilent(fwUpdateTask)
                return
            }
        }
        responseResult(FWUpdateUIEvent().set(Content(StateID.NOTHING_UPDATE)))
    }

    private fun downloadEPOSilent(task: FwUpdateTask) {
        Thread(Runnable {
            // A failed download leaves the EPO task in the queue. Any other result removes it
            // before the transfer starts.
            val result = download(task.firmware.file)
            if (result.result == Result.FAIL) {
                Log.e(TAG, "Download EPO fail.")
                responseResult(FWUpdateUIEvent().set(Content(StateID.ERROR_INTERNET)))
            } else {
                // With null data, the task is removed but no transfer starts and no event is sent.
                updateQueue.remove(task)
                if (result.data != null) {
                    Log.d(TAG, "Transfer EPO.")
                    transferEPOSilent(result.data!!, task)
                }
            }
        }).start()
    }

    private fun transferEPOSilent(epoFile: ByteArray, task: FwUpdateTask) {
        DataTransferApi.getInstance().start(epoFile, object : TransferListener {
            override fun onResult(result: DataTransferResult) {
                when (result.result) {
                    TransferResult.SUCCESS -> {
                        Log.d(TAG, "Transfer success.")
                        updateLocalDeviceVer(task)
                        for (fwUpdateTask in updateQueue) {
                            Log.d(TAG, "In Queue: " + fwUpdateTask.name)
                        }
                        // FINISH goes through responseResult, which completes the PTT or worker
                        // task. The icon is cleared only when no MCU or BLE task remains.
                        responseResult(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_FINISH, task.name.name)))
                        if (updateQueue.isEmpty()) {
                            FWStatus.getInstance().iconChange(false)
                        }
                    }
                    // A failed EPO transfer also clears any MCU and BLE tasks from the queue.
                    TransferResult.FAIL, TransferResult.CANCEL -> {
                        Log.d(TAG, "Transfer fail.")
                        updateQueue.clear()
                        responseResult(FWUpdateUIEvent().set(Content(StateID.ERROR_BLE)))
                    }
                    TransferResult.PROGRESS -> responseResult(FWUpdateUIEvent().set(Content(StateID.PROGRESS_DIALOG_UPDATE_PROGRESS, result.msg, result.progress)))
                    else -> {
                        // Any other transfer result is reported as nothing to update, which also
                        // ends a PTT or worker run.
                        responseResult(FWUpdateUIEvent().set(Content(StateID.NOTHING_UPDATE)))
                    }
                }
            }
        })
    }

    /**
     * Returns null when the TLS context cannot be created or initialised; download then fails
     * through its !!.
     */
    private fun createSSLSocketFactory(): SSLSocketFactory? {
        var ssfFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            // The default trust manager validates the server certificate chain.
            sc.init(null, arrayOf(defaultTrustManager()), SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssfFactory
    }

    private fun defaultTrustManager(): X509TrustManager {
        // Initialising with a null KeyStore makes the factory use the platform's default trust
        // store. first throws if no X509TrustManager is returned.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    companion object {
        /**
         * Built on first use under a lock, so concurrent first calls still share one instance.
         */
        private val singleton: FWSyncher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FWSyncher()
        }

        /**
         * 60 × 60 × 1000 = 3,600,000 ms; the minimum gap between throttled version checks.
         */
        const val ONE_HOUR = 3600000
        /**
         * 7 × 24 × 3,600,000 = 604,800,000 ms.
         */
        @JvmStatic
        val SEVEN_DAYS = 604800000

        const val companionTAG = "HC_FW_Version"

        /**
         * Compares the stored cloud versions with the stored device versions using the same index
         * mapping as checkUpdateQueue. It never touches the network, so it reflects the last
         * completed check.
         */
        fun hasNewVersion(): Boolean {
            try {
                val deviceVer = UserConfigs.getInstance().pairedWatchDeviceVersion
                val cloudFwVer = UserConfigs.getInstance().cloudFwVersion
                return hasNewVerByModule(cloudFwVer[0], deviceVer[0], FWName.MCU.name) ||
                        hasNewVerByModule(cloudFwVer[1], deviceVer[2], FWName.BLE.name) ||
                        hasNewVerByModule(cloudFwVer[2], deviceVer[5], FWName.EPO.name)
            } catch (e: IndexOutOfBoundsException) {
                // Arrays too short for those indices are treated as an update being available.
                Log.e(companionTAG, "deviceVer:" + UserConfigs.getInstance().pairedWatchDeviceVersion.toString() + ", cloudVer: " + UserConfigs.getInstance().cloudFwVersion)
                return true
            }
        }

        /**
         * Splits both versions on "." and compares them segment by segment with isBigger. The
         * first segment that differs decides: true when the server's is bigger, false when the
         * device's is. Versions with different segment counts are never reported as newer.
         */
        private fun hasNewVerByModule(serverVer: String, deviceVer: String, module: String): Boolean {
            val arrServerVer = serverVer.split(".")
            val arrDeviceVer = deviceVer.split(".")
            if (arrServerVer.isEmpty()) {
                Log.d(companionTAG, "Server version is empty.")
                return false
            } else if (arrDeviceVer.isEmpty()) {
                Log.d(companionTAG, "Device version is empty.")
                return false
            }
            Log.d(companionTAG, "## $module, server version:$serverVer, device version:$deviceVer")

            if (arrServerVer.size == arrDeviceVer.size) {
                for (i in 0..arrServerVer.lastIndex) {
                    Log.d(companionTAG, "Compare " + arrServerVer[i] + " with " + arrDeviceVer[i])
                    if (arrServerVer[i].isBigger(arrDeviceVer[i])) {
                        return true
                    } else if (arrDeviceVer[i].isBigger(arrServerVer[i])) {
                        break
                    }
                }
            } else {
                Log.d(companionTAG, "Different digital.")
            }
            return false
        }

        fun getInstance(): FWSyncher {
            return singleton
        }
    }
}
