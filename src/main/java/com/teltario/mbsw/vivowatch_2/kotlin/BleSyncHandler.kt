package com.teltario.mbsw.vivowatch_2.kotlin

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData
import com.teltario.mbsw.vivowatch_2.model.BleStatus
import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * Runs the steps of a watch sync on the BleSyncThread, so that the waits inside Watch02SyncData
 * block neither the main thread nor the GATT command thread. Each message carries a TaskId in obj
 * and, where it matters, "force_sync" in its data.
 */
class BleSyncHandler(looper: Looper) : Handler(looper) {
    private val TAG = Tag.HEADER + BleSyncHandler::class.java.simpleName

    enum class TaskId {
        TASK_SYNC_AFTER_CONNECTED,
        TASK_SYNC_HAS_NEW_DATA,
        TASK_SYNC_SPEEDUP,
        TASK_FAKE_SYNC,
        TASK_SYNC_FULL_DATA,
        TASK_SYNC_HISTORY_DATA
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val forceSync = msg.data.getBoolean("force_sync", false)
        val syncData = Watch02SyncData.getInstance()
        Log.d(TAG, "handleMessage: ${msg.obj}, force_sync = $forceSync")

        when (msg.obj) {
            // Serial number, model, versions, settings and time after each new link.
            TaskId.TASK_SYNC_AFTER_CONNECTED -> syncData.syncSimpleConfiguration(true)
            TaskId.TASK_SYNC_HAS_NEW_DATA -> syncData.checkNewDataAvailable()
            TaskId.TASK_SYNC_SPEEDUP -> syncData.speedUpBeforeSync(forceSync)
            TaskId.TASK_FAKE_SYNC -> syncData.fakeSync()
            TaskId.TASK_SYNC_FULL_DATA -> {
                // The syncing flag was raised by the steps before this one; syncFullData raises it
                // again itself and returns at once while it is up.
                BleStatus.getInstance().setBleSyncing(false)
                syncData.syncFullData(forceSync)
            }
            TaskId.TASK_SYNC_HISTORY_DATA -> syncData.syncHistoryDataV2()
        }
    }
}
