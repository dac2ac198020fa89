/*
 * Drives the watch-face screen by tying its lifecycle to a shared face update manager, a Bluetooth
 * command queue and an event bus. Get, set and delete requests are queued as CommandMessage
 * objects, and their results come back later as CommandEvent posts that onEvent turns into
 * LiveData updates. Face lists from the device and the server are handed to the manager as
 * LiveData targets for it to fill. The class must be registered as a lifecycle observer, because
 * ON_CREATE is what subscribes it to the bus and fetches the manager that the face calls depend
 * on.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.face.FaceUpdateManager
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.view.AsusFaceImg

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.concurrent.thread

class AsusFaceViewModel(val app: Application) : AndroidViewModel(app), LifecycleObserver {

    private val TAG = Tag.HEADER + AsusFaceViewModel::class.java.simpleName
    /**
     * Stays null until ON_CREATE, so face calls made before then are skipped by the safe calls
     * without any error.
     */
    private var faceUpdateManager: FaceUpdateManager? = null

    val asusExtendList: MutableLiveData<ArrayList<AsusFaceImg>> = MutableLiveData(ArrayList())
    val deviceFaceList: MutableLiveData<ArrayList<String>> = MutableLiveData(ArrayList())
    /**
     * Set to false at the start of each server sync and handed to the manager together with
     * asusExtendList.
     */
    val loadComplete: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds the slot id carried in a set-face result, as reported back through onEvent.
     */
    val setSlotId: MutableLiveData<Int> = MutableLiveData()
    /**
     * Holds whether the last delete command reported success.
     */
    val transferNewFace: MutableLiveData<Boolean> = MutableLiveData()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d(TAG, "onCreate()")
        EventBus.getDefault().register(this)
        faceUpdateManager = FaceUpdateManager.getInstance()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.d(TAG, "onResume()")
        // A result tagged BT_COMMAND_GET_WATCH_FACE_ID has no branch in onEvent, so it falls into
        // the else case there and is ignored.
        CommandQueue.getInstance().add(CommandMessage(ActionId.BT_COMMAND_GET_WATCH_FACE_ID))
        loadDeviceFaceList()
        // A missing network only shows a warning, and the server sync below still runs.
        if (!CommonFunction.checkNetwork(app.applicationContext)) {
            Toast.makeText(app.applicationContext, R.string.wifi_failed, Toast.LENGTH_LONG).show()
        }
        loadServerFace()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        EventBus.getDefault().unregister(this)
    }

    private fun loadDeviceFaceList() {
        faceUpdateManager?.getDeviceFaceList(deviceFaceList)
    }

    private fun loadServerFace() {
        loadComplete.value = false
        faceUpdateManager?.syncServerFace(asusExtendList, loadComplete)
    }

    fun setSlotID(slotId: Int) {
        Log.d(TAG, "setSlotID: slotId" + slotId)
        val bundle = Bundle()
        // The same face_id key carries a slot number here and a face id in deleteFace.
        bundle.putInt("face_id", slotId)
        CommandQueue.getInstance()
            .add(CommandMessage(ActionId.BT_COMMAND_SET_WATCH_FACE_ID, bundle))
    }

    fun startTransferFace(slotId: Int, faceId: String) {
        faceUpdateManager?.startTransferFace(slotId, faceId)
    }

    fun updateDeviceFaceIds(slotId: Int, faceId: String) {
        Log.d(TAG,
            ("updateDeviceFaceIds: slotId:" + slotId + ", faceId:" + faceId)
        )
        faceUpdateManager?.updateDeviceFaceIds(slotId, faceId)
    }

    fun deleteFace(faceId: Int) {
        Log.d(TAG, "deleteFace: " + faceId)
        // Only the queueing runs on a new thread, and the outcome still arrives on the main thread
        // through onEvent.
        thread {
            val bundle = Bundle()
            bundle.putInt("face_id", faceId)
            CommandQueue.getInstance()
                .add(CommandMessage(ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID,
                    bundle))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CommandEvent) {
        if (event.getCommandResult() == null) return
        event.getCommandResult()?.let {
            Log.d(TAG, "onEvent:" + it.id.name.toString() + ", result:" + it.content)
            // Each branch casts content to the type its action carries: a string list, a Boolean
            // or an Int.
            when (it.id) {
                ActionId.BT_COMMAND_GET_ALL_WATCH_FACE -> {
                    // The returned list is only logged and is not stored in any LiveData.
                    Log.d(TAG, "BT_COMMAND_GET_ALL_WATCH_FACE")
                    it.content?.let { content ->
                        val faceList = content as ArrayList<String>
                        Log.d(TAG, "faceList size:" + faceList.size)
                        for (faceID in faceList) {
                            Log.d(TAG, "faceID:$faceID")
                        }
                    }
                }
                ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID -> {
                    val isSuccess = it.content as Boolean
                    Log.d(TAG, "BT_COMMAND_DELETE_WATCH_FACE_ID success:$isSuccess")
                    transferNewFace.value = isSuccess
                }
                ActionId.BT_COMMAND_SET_WATCH_FACE_ID -> {
                    val slotId = it.content as Int
                    setSlotId.value = slotId
                }
                else -> {
                    return
                }
            }
        }
    }

}
