/*
 * Shows the watch faces from the view model that also appear in the user's server watch-face list,
 * lets the user pick one, and applies it to the paired watch over Bluetooth. The view model's
 * LiveData feeds the grid, the progress dialog and the result sent back to the caller. On apply,
 * the code checks for a free slot and an empty command queue, then picks a target slot by firmware
 * version. A face already on the watch only has its slot set; any other face is transferred, first
 * deleting a matching face if one exists. setWatchFace must set emptySlotId and updateFaceID
 * before the transfer steps and their observers read them.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityAsusfaceListBinding
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Result
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.AsusFaceViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class AsusFaceListActivity : BaseActivity() {
    val TAG: String = Tag.HEADER + AsusFaceListActivity::class.java.simpleName

    /**
     * Only the starting value of emptySlotId; setWatchFace overwrites it before any transfer reads
     * it.
     */
    private val DEFAULT_ITEM_COUNT = 8
    private val itemColumn = 2
    /**
     * Item width in dp that itemSpace uses to share the leftover screen width between the columns.
     */
    private val itemWidthDp = 117.6f
    private lateinit var adapter: AsusFaceListAdapter
    private lateinit var binding: ActivityAsusfaceListBinding
    private var deviceFaceId = 0
    /**
     * Target slot picked by setWatchFace and then read by transferNewFace and its result observer.
     */
    private var emptySlotId = DEFAULT_ITEM_COUNT
    private var selectedFaceID = ""
    /**
     * Stays empty until the user applies a face, so the transferNewFace observer ignores any
     * emissions that arrive before that.
     */
    private var updateFaceID = ""

    lateinit var progressDialog: CustomProgressDialog
    lateinit var viewModel: AsusFaceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceFaceId = intent.getIntExtra("KEY_FACE_ID", 0)
        // The !! throws if the caller leaves out KEY_SELECTED_FACE_ID; updateAdapter uses the
        // value to mark the matching item as selected.
        selectedFaceID = intent.getStringExtra("KEY_SELECTED_FACE_ID")!!
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_asusface_list, contentView, true)
        viewModel = ViewModelProvider(this).get(AsusFaceViewModel::class.java)
        // Registers the view model as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        viewModel.asusExtendList.observe(this@AsusFaceListActivity) { list ->
            updateAdapter(list)
        }
        // false shows the progress dialog and true dismisses it, so the dialog follows the view
        // model's loading state.
        viewModel.loadComplete.observe(this@AsusFaceListActivity) { loadComplete ->
            if (loadComplete) {
                progressDialog.dismiss()
            } else progressDialog.show()
        }
        // Handles the path where the face is already on the watch: no transfer happens, and the
        // slot goes back to the caller with the same extras that updateToDB sends.
        viewModel.setSlotId.observe(this@AsusFaceListActivity) { slotId: Int ->
            setResult(
                RESULT_OK, Intent()
                    .putExtra("KEY_FACE_ID", slotId)
                    .putExtra("KEY_NEW_FACE_ID", updateFaceID)
            )
            progressDialog.dismiss()
            finish()
        }
        // Continues an apply that waited on a delete from checkHasSameFaceExist; true starts the
        // transfer and false reports failure.
        viewModel.transferNewFace.observe(this@AsusFaceListActivity) { isDeleted: Boolean ->
            if (isDeleted && updateFaceID.isNotEmpty()) {
                transferNewFace()
            } else if (updateFaceID.isNotEmpty()) {
                // A failed delete ends the apply as a failed transfer does.
                progressDialog.dismiss()
                showErrorDialog(resources.getString(R.string.surface_transmit_fail))
            }
        }

        initView()
        setContentDescription()
    }

    private fun setContentDescription(){
        binding.ivBack.contentDescription=MainApplication.applicationContext().getString(R.string.return_description)
        binding.tvTitleAsusFace.contentDescription=MainApplication.applicationContext().getString(R.string.face_add_server)+MainApplication.applicationContext().getString(R.string.title_description)
    }

    private fun setApplyBtnDescription(isEnable: Boolean){
        if (isEnable) {
            binding.ivAsusFaceConfirm.contentDescription=MainApplication.applicationContext().getString(R.string.action_apply)+MainApplication.applicationContext().getString(R.string.selection_available_description)+MainApplication.applicationContext().getString(R.string.button_description)
        } else {
            binding.ivAsusFaceConfirm.contentDescription=MainApplication.applicationContext().getString(R.string.action_apply)+MainApplication.applicationContext().getString(R.string.selection_not_available_description)+MainApplication.applicationContext().getString(R.string.button_description)
        }
    }

    private fun initView() {
        adapter = AsusFaceListAdapter(this@AsusFaceListActivity)
        adapter.setListener(object : AsusFaceClickListener {
            override fun onAsusFaceSelect(selectIndex: Int) {
                Log.d(TAG, "selectIndex:$selectIndex")
                // -1 means nothing is selected, so apply is disabled and its accessibility text
                // says it is not available.
                if (selectIndex == -1) {
                    binding.ivAsusFaceConfirm.isEnabled = false
                    setApplyBtnDescription(false)
                    binding.ivAsusFaceConfirm.setTextColor(resources.getColor(R.color.gray))
                } else {
                    binding.ivAsusFaceConfirm.isEnabled = true
                    setApplyBtnDescription(true)
                    binding.ivAsusFaceConfirm.setTextColor(resources.getColor(R.color.white))
                }
            }
        })
        binding.rvFaceList.layoutManager = GridLayoutManager(this@AsusFaceListActivity, itemColumn)
        binding.rvFaceList.adapter = adapter
        // The spacing comes from itemSpace, which is computed once, when the decoration is added.
        binding.rvFaceList.addItemDecoration(AsusFaceDecoration(itemSpace))

        binding.ivBack.setOnClickListener { finish() }
        binding.ivAsusFaceConfirm.setOnClickListener {
            if (!BleService.Companion.isConnectBt()) {
                showMsgDialog(R.string.check_bluetooth) //if BLE not connected, show message
            } else {
                setWatchFace()
            }
        }

        // Apply starts disabled until the adapter reports a selection through onAsusFaceSelect.
        binding.ivAsusFaceConfirm.isEnabled = false
        binding.ivAsusFaceConfirm.setTextColor(resources.getColor(R.color.gray))

        progressDialog = CustomProgressDialog(this@AsusFaceListActivity)
        // Cancelling the dialog cancels the transfer through DataTransferApi, which is expected to
        // report CANCEL to the result observer in transferNewFace.
        progressDialog.setCancelable(true)
        progressDialog.setOnCancelListener {
            DataTransferApi.getInstance().cancel()
        }
    }

    /**
     * Spreads the leftover width over columns plus one gaps. For example, a 1080 px screen with a
     * 352 px item width gives (1080 - 704) / 3 = 125 px.
     */
    private val itemSpace: Int
        get() {
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            val screenWidth = outMetrics.widthPixels
            val itemWidth = CommonFunction.dp2px(this@AsusFaceListActivity, itemWidthDp)
            return (screenWidth - itemWidth * itemColumn) / (itemColumn + 1)
        }

    /**
     * position is list.size at the moment of adding, so it counts only the kept items. For
     * example, with extendList [A, B, C] and only A and C on the server list, A gets 0 and C gets
     * 1.
     */
    private fun updateAdapter(extendList: ArrayList<AsusFaceImg>) {
        Log.d(TAG, "extendList size:" + extendList.size)
        if (extendList.isEmpty()) {
            binding.noWatchFaceHint.visibility = View.VISIBLE
            adapter.updateList(ArrayList())
        } else {
            binding.noWatchFaceHint.visibility = View.INVISIBLE
            val list = ArrayList<AsusFaceUi>()
            val userConfigs = UserConfigs.getInstance()
            val watchFaceList = userConfigs.serverWatchFaceList
            for (i in extendList.indices) {
                if (watchFaceList.contains(extendList[i].id)) {
                    list.add(
                        AsusFaceUi(
                            extendList[i],
                            list.size,
                            extendList[i].id == selectedFaceID
                        )
                    )
                }
            }
            adapter.updateList(list)
        }
    }

    /**
     * The guards run in order: full slots, pending queued commands, then a missing selection or
     * image. Each one stops before the progress dialog is shown.
     */
    private fun setWatchFace() {
        if (isSlotFull()) {
            showAlertDialog()
            return
        }
        val cmdQueue = CommandQueue.getInstance()
        if (!cmdQueue.isEmpty()) {
            Toast.makeText(
                this@AsusFaceListActivity,
                getString(R.string.data_sync_notification), Toast.LENGTH_SHORT
            ).show() //commands are still queued, so tell the user and stop here
            return
        }
        val asusFaceUi = adapter.getSelectFace()
        if (asusFaceUi == null) {
            Log.e(TAG, "asusFaceUi == null")
            return
        }
        val selectFaceImg = asusFaceUi.faceImg
        if (selectFaceImg == null) {
            Log.e(TAG, "faceImg == null")
            return
        }
        progressDialog.show()

        val userConfigs = UserConfigs.getInstance()
        // Parses the first element of the paired watch's version; a value that is not a number
        // gives null and selects the older slot rule.
        val version = (userConfigs.pairedWatchDeviceVersion)[0].toFloatOrNull()
        // Version 1.84 or later uses the first empty device slot. Older firmware uses the item
        // position plus 11, so position 2 maps to slot 13.
        emptySlotId = if (version != null && version >= 1.84f) {
            getFirstEmptySlot()
        } else {
            asusFaceUi.position + 11
        }
        Log.d(TAG, "first empty slot: " + emptySlotId)
        updateFaceID = selectFaceImg.id

        // A face id already in the device list skips the transfer; otherwise the dialog shows the
        // updating message and the transfer path starts.
        if(viewModel.deviceFaceList.value!!.contains(updateFaceID)) viewModel.setSlotID(getSlotIndex(emptySlotId,updateFaceID))
        else {
            progressDialog.setMessage(this.resources.getString(R.string.face_updating))
            startTransferFace()
        }
    }

    private fun showAlertDialog() {
        AlertDialog.Builder(this).setMessage(R.string.warning_msg_max_wf_slot)
            .setPositiveButton(R.string.button_ok, null).show()
    }

    /**
     * On 1.84 or later, this returns the face's current index in the device list, which is never
     * -1 here because setWatchFace calls it only when the list contains the id. On older firmware
     * it returns the slot passed in.
     */
    private fun getSlotIndex(sourceSlotId : Int, faceId : String): Int {
        val userConfigs = UserConfigs.getInstance()
        val version = (userConfigs.pairedWatchDeviceVersion)[0].toFloatOrNull()
        return if (version != null && version >= 1.84f) {
            viewModel.deviceFaceList.value!!.indexOf(faceId)
        } else {
            sourceSlotId
        }
    }

    /**
     * Returns the lowest index other than 10 whose id starts with "FF", or 16 if there is none.
     * For example, occupied slots 0 to 3 and "FF…" at 4 give 4.
     */
    private fun getFirstEmptySlot(): Int {
        val emptySlots = ArrayList<Int>()
        val deviceFaceIds = viewModel.deviceFaceList.value

        for (i in 0 .. deviceFaceIds!!.size-1) {
            if (i == 10) continue

            if (deviceFaceIds[i].startsWith("FF")) {
                emptySlots.add(i)
            }
        }

        if (emptySlots.isNotEmpty()) {
            return emptySlots[0]
        }

        return 16
    }

    /**
     * Uses the same rule as getFirstEmptySlot, so once this guard passes in setWatchFace, that
     * method normally finds a slot and does not return 16.
     */
    private fun isSlotFull(): Boolean {
        val deviceFaceIds = viewModel.deviceFaceList.value
        val emptySlotFaceIds = ArrayList<String>()

        for ((index, item) in deviceFaceIds!!.withIndex()) {
            if (index == 10) continue

            if (item.startsWith("FF")) {
                emptySlotFaceIds.add(item)
            }
        }

        if (emptySlotFaceIds.isEmpty()) {
            return true
        }

        return false
    }

    /**
     * A device face matches when characters 0–2, 10–14 and 14–16 all equal those of the new id,
     * and the last match wins. Every id must have at least 16 characters, or substring throws.
     */
    private fun checkHasSameFaceExist(faceId: String): Boolean {
        val deviceFaceIds = viewModel.deviceFaceList.value
        val newFaceIdPart1 = faceId.substring(0, 2)
        val newFaceIdPart2 = faceId.substring(10, 14)
        val newFaceIdPart3 = faceId.substring(14, 16)
        var index = -1

        for (i in 0 .. deviceFaceIds!!.size-1) {
            val oldItemPart1 = deviceFaceIds[i].substring(0, 2)
            val oldItemPart2 = deviceFaceIds[i].subSequence(10, 14)
            val oldItemPart3 = deviceFaceIds[i].subSequence(14, 16)

            if (oldItemPart1 == newFaceIdPart1) {
                if (oldItemPart2 == newFaceIdPart2) {
                    if (oldItemPart3 == newFaceIdPart3) {
                        index = i
                    }
                }
            }
        }

        Log.d(TAG, "checkHasSameFaceExist: $index")
        if (index != -1) {
            // Once the delete starts, true is returned so startTransferFace does not transfer now;
            // the transferNewFace observer continues the apply.
            viewModel.deleteFace(index)
            return true
        }
        return false
    }

    private fun startTransferFace() {
        if (!checkHasSameFaceExist(updateFaceID)){
            transferNewFace()
        }
    }

    /**
     * Starts the transfer into emptySlotId and then observes the shared result LiveData while this
     * activity is active.
     */
    private fun transferNewFace(){
        Log.d(TAG, "transferNewFace")
        viewModel.startTransferFace(emptySlotId,updateFaceID)
        DataTransferApi.getInstance().getResult()
            .observe(this@AsusFaceListActivity) { result ->
                when (result.result) {
                    // Only a successful transfer writes the new id to the database and finishes
                    // the activity.
                    Result.SUCCESS -> updateToDB(emptySlotId, updateFaceID)
                    Result.FAIL, Result.CANCEL -> {
                        Log.d(TAG, "Transfer fail.")
                        progressDialog.dismiss()
                        showErrorDialog(resources.getString(R.string.surface_transmit_fail))
                    }
                    Result.PROGRESS -> {
                        val progress = result.progress
                        // A progress update without a value is ignored.
                        if (progress != null) {
                            progressDialog.setProgress(result.msg, progress)
                        }
                    }
                    else -> Unit
                }
            }
    }

    private fun updateToDB(slotId: Int, faceId: String) {
        Log.d(TAG, "Transfer success. slotId:" + slotId)
        // If the database update takes longer than 2000 ms, the wait stops and the update carries
        // on; the result is still set and the activity finishes.
        GlobalScope.launch(Dispatchers.Main) {
            // A separate IO scope runs the database write off the main thread while the main
            // coroutine waits for it.
            val ioScope = CoroutineScope(Dispatchers.IO + Job())

            //Update faceId to DB
            val deferred = ioScope.async { viewModel.updateDeviceFaceIds(slotId, faceId) }
            // withTimeoutOrNull returns null after 2000 ms and the result is discarded, so the
            // code never checks whether the write completed.
            withTimeoutOrNull(2000) { deferred.await() }

            setResult(RESULT_OK, Intent().putExtra("KEY_FACE_ID", slotId).putExtra("KEY_NEW_FACE_ID", faceId))
            progressDialog.dismiss()
            finish()
        }

    }

    private fun showMsgDialog(errorMsg: Int) {
        AlertDialog.Builder(this@AsusFaceListActivity).setMessage(getString(errorMsg))
            .setPositiveButton(getString(R.string.button_confirm), null).show()
    }

    private fun showErrorDialog(title: String) {
        // Builds the dialog on the UI thread, so callers on any thread can use this.
        runOnUiThread {
            AlertDialog.Builder(this@AsusFaceListActivity).setTitle(title)
                .setPositiveButton(R.string.button_confirm) { _: DialogInterface?, _: Int ->
                    Log.d(
                        TAG, "check error:" +
                                title
                    )
                }.show()
        }
    }

}
