/*
 * Shows up to eight stored custom watch faces in a two-column grid, lets the user pick one and
 * sends it to the watch over Bluetooth. The view model's surface list feeds updateAdapter, and the
 * adapter's selection callback enables or disables the Apply button. Apply checks the connection
 * and the command queue, builds a FaceFileHandler, generates the face bytes off the main thread
 * and passes them to DataTransferApi. That API's result LiveData drives the progress dialog, and
 * on SUCCESS updateToDB saves the face and returns its slot id with RESULT_OK.
 * watchFaceFileHandler is shared: setWatchSurface sets it, updateToDB reads it and onDestroy
 * releases it.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityCollectFaceListBinding
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Result
import com.teltario.mbsw.vivowatch_2.libs.face.FaceFileHandler
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.SurfaceListViewModel
import com.valtato.mbsw.vivowatch_2.view.CollectFace
import com.valtato.mbsw.vivowatch_2.view.CollectFaceAdapter
import com.valtato.mbsw.vivowatch_2.view.CollectFaceClickListener
import com.valtato.mbsw.vivowatch_2.view.CollectFaceDecoration

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class CollectFaceListActivity : BaseActivity() {
    val TAG = Tag.HEADER + CollectFaceListActivity::class.java.simpleName

    private lateinit var binding: ActivityCollectFaceListBinding
    private lateinit var adapter: CollectFaceAdapter
    private lateinit var viewModel: SurfaceListViewModel
    private lateinit var progressDialog: CustomProgressDialog

    /**
     * Column count and item width in dp; getItemSpace derives the gap between grid cells from
     * both.
     */
    private val itemColumn = 2
    private val itemWidthDp = 117.6f

    /**
     * Slot id of the face now on the watch, compared with each entity's slotId so that face starts
     * out selected.
     */
    private var deviceFaceId = -1
    /**
     * Kept after Apply so the SUCCESS callback can read the slot id and write the database, and so
     * onDestroy can release it; each Apply replaces it.
     */
    var watchFaceFileHandler: FaceFileHandler? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, not the field's initial -1.
        deviceFaceId = intent.getIntExtra("KEY_FACE_ID", 0)
        Log.d(TAG, "onCreate deviceFaceId:${deviceFaceId}")
        viewModel = ViewModelProvider(this).get(SurfaceListViewModel::class.java)
        // Each emission rebuilds the grid and dismisses the dialog shown by initView; a null list
        // makes the !! throw.
        viewModel.getSurfaceList_2().observe(this, androidx.lifecycle.Observer<List<SurfaceEntity>?> {
            updateAdapter(it!!)
            progressDialog.dismiss()
        })
        // The transfer API is a singleton, so this observer gets whatever transfer it reports.
        // SUCCESS leaves the dialog open for updateToDB to close, while FAIL and CANCEL close it
        // here and show an error. A PROGRESS update without a value is ignored.
        DataTransferApi.getInstance().getResult().observe(this, Observer {
            when(it.result) {
                Result.PROGRESS -> {
                    if (it.progress != null) {
                        progressDialog.setProgress(it.msg, it.progress!!)
                    }
                }
                Result.SUCCESS -> {
                    updateToDB()
                }
                Result.FAIL, Result.CANCEL -> {
                    Log.d(TAG, "Transfer fail.")
                    progressDialog.dismiss()
                    val errorMsg = resources.getString(R.string.surface_transmit_fail)
                    showErrorDialog(errorMsg)
                }
                else -> {}
            }
        })

        // initView creates binding and progressDialog after the observers are registered; LiveData
        // only delivers once the activity is started, so the callbacks find both ready.
        initView()
        setContentDescription()
    }

    /**
     * Accessibility text is built as apply label + available or not available + button, so the
     * screen reader announces the button state.
     */
    private fun setApplyBtnDescription(isEnable: Boolean){
        binding.ivHistoryConfirm.contentDescription = if(isEnable) {
            MainApplication.applicationContext().getString(R.string.action_apply) +
                    MainApplication.applicationContext().getString(R.string.selection_available_description) +
                    MainApplication.applicationContext().getString(R.string.button_description)
        }else{
            MainApplication.applicationContext().getString(R.string.action_apply) +
                    MainApplication.applicationContext().getString(R.string.selection_not_available_description) +
                    MainApplication.applicationContext().getString(R.string.button_description)
        }

    }
    private fun setContentDescription(){
        binding.ivHistoryBack.contentDescription = MainApplication.applicationContext().getString(R.string.return_description)
        binding.tvTitleHistory.contentDescription = MainApplication.applicationContext().getString(R.string.face_add_history) +
                MainApplication.applicationContext().getString(R.string.title_description)
    }

    private fun initView() {
        adapter = CollectFaceAdapter(this@CollectFaceListActivity)
        adapter.setListener(object: CollectFaceClickListener {
            override fun onCollectFaceSelect(selectIndex: Int) {
                Log.d(TAG, "selectIndex:" + selectIndex)
                // The adapter reports -1 when nothing is selected, which greys out and disables
                // Apply.
                if (selectIndex == -1) {
                    binding.ivHistoryConfirm.setEnabled(false)
                    setApplyBtnDescription(false)
                    binding.ivHistoryConfirm.setTextColor(resources.getColor(R.color.gray))
                } else {
                    binding.ivHistoryConfirm.setEnabled(true)
                    setApplyBtnDescription(true)
                    binding.ivHistoryConfirm.setTextColor(resources.getColor(R.color.white))
                }
            }
        })

        // The listener above reads binding only when it fires, so binding can be inflated after
        // the adapter is created.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_collect_face_list, contentView, true)
        binding.rvFaceList.setAdapter(adapter)
        binding.rvFaceList.setLayoutManager(GridLayoutManager(this@CollectFaceListActivity, itemColumn))
        binding.rvFaceList.addItemDecoration(
            CollectFaceDecoration(
                getItemSpace(
                )
            )
        )

        binding.ivHistoryBack.setOnClickListener{
            finish()
        }
        binding.ivHistoryConfirm.setOnClickListener {
            if (!BleService.isConnectBt()) {
                showMsgDialog(R.string.check_bluetooth)
                return@setOnClickListener
            }
            setWatchSurface()
        }
        // Apply starts disabled until the adapter reports a selection.
        binding.ivHistoryConfirm.setEnabled(false)
        binding.ivHistoryConfirm.setTextColor(resources.getColor(R.color.gray))

        progressDialog = CustomProgressDialog(this).apply {
            setCancelable(true)
            // Cancelling the dialog, for example with the back key, cancels the running transfer
            // through DataTransferApi.
            setOnCancelListener {
                DataTransferApi.getInstance().cancel()
            }
        }
        // Stays open during the first list load; the surface list observer dismisses it.
        progressDialog.show()
    }

    private fun updateAdapter(entityList: List<SurfaceEntity>) {
        // Only the first eight entities are shown; for example, with 10 entries only indices 0 to
        // 7 reach the grid.
        if (entityList.size > 8)   // db前面的表盤為客製化表盤
            Log.e(TAG, "DB customized face > 8.")
        // 若無客製化表盤
        if(entityList.isEmpty()) {
            binding.noWatchFaceHint.visibility = View.VISIBLE
            adapter.updateList(arrayListOf<CollectFace>())
        }
        else {
            binding.noWatchFaceHint.visibility = View.INVISIBLE
            val list = arrayListOf<CollectFace>()
            for (index in 0 until min(entityList.size, 8)) {
                // Preselects the grid cell whose slot matches the face now on the watch.
                val isSelected = (deviceFaceId == entityList[index].slotId) // 當前手表的表盤在下一次更新時顯示預選中
                list.add(CollectFace(entityList[index], index, isSelected))
            }
            adapter.updateList(list)
        }
    }

    /**
     * Splits the leftover screen width evenly into three gaps, at both edges and between the two
     * columns. For example, a 1080 px screen with 353 px items gives (1080 − 706) / 3 = 124 px,
     * rounded down by integer division.
     */
    private fun getItemSpace(): Int {
        val displayMetrics = DisplayMetrics()
        // 獲取螢幕寬度、高度 (單位px)
        this@CollectFaceListActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        // item width dp to px
        val itemWidthPx = CommonFunction.dp2px(this@CollectFaceListActivity, itemWidthDp)
        // 計算每個item間距
        return (screenWidth - itemWidthPx * itemColumn) / (itemColumn + 1)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        // Frees the face handler's resources when the screen closes.
        watchFaceFileHandler?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so faces changed elsewhere show up when the user returns.
        viewModel.refreshSurfaceList()
    }

    private fun setWatchSurface() {
        // Refuses to start while other watch commands are still queued and tells the user a sync
        // is running.
        if(!CommandQueue.getInstance().isEmpty()) {
            Toast.makeText(this@CollectFaceListActivity, getString(R.string.data_sync_notification), Toast.LENGTH_SHORT).show()
            return
        }
        // Each null check returns quietly with only a log line, so the dialog is never shown in
        // these cases.
        val collectFace = adapter.getSelectFace()
        if(collectFace == null) {
            Log.e(TAG, "collectFace == null")
            return
        }
        val entity = collectFace.entity
        if(entity == null) {
            Log.e(TAG, "entity == null")
            return
        }
        progressDialog.show()
        progressDialog.setMessage(resources.getString(R.string.face_updating))

        // A new handler is built for each Apply; the result callbacks use whichever handler is
        // current.
        watchFaceFileHandler = FaceFileHandler.Builder(this).build(entity)
        transferSurface()
    }

    private fun transferSurface() {
        if(watchFaceFileHandler == null)
            return
        // genFile runs on the Default dispatcher and the main coroutine waits for the bytes before
        // calling start on the main thread.
        GlobalScope.launch( Dispatchers.Main ){
            val byteArray = CoroutineScope(Dispatchers.Default + Job()).async(Dispatchers.Default) {
                watchFaceFileHandler!!.genFile()
            }.await()
            DataTransferApi.getInstance().start(byteArray)
        }
    }

    private fun updateToDB() {
        if(watchFaceFileHandler == null)
            return
        // The slot id read here is the same one returned to the caller below.
        Log.d(TAG, "Transfer success. slotId:${watchFaceFileHandler!!.watchFace.slotId.value}")
        GlobalScope.launch( Dispatchers.Main ){
            val deferred = CoroutineScope( Dispatchers.IO + Job() ).async {
                viewModel.updateDB(watchFaceFileHandler!!)
            }
            // The wait for the database write is capped at 2 s. If it takes longer, the write
            // carries on and the result, dismiss and finish below still run.
            withTimeoutOrNull(2000){
                deferred.await()
            }
            // Returns the new slot id under the same key this screen reads on entry, so the caller
            // can pass it back next time.
            setResult(RESULT_OK, Intent().putExtra("KEY_FACE_ID", watchFaceFileHandler!!.watchFace.slotId.value))
            progressDialog.dismiss()
            finish()
        }
    }


    /**
     * A plain message with a confirm button that only closes the dialog.
     */
    private fun showMsgDialog(msg: Int) {
        AlertDialog.Builder(this)
            .setMessage(getString(msg))
            .setPositiveButton(getString(R.string.button_confirm)){ _, _ ->
            }
            .show()
    }

    private fun showErrorDialog(title: String){
        // Posted to the UI thread so it can be called from any thread; the button only logs the
        // error title.
        this.runOnUiThread(Runnable {
            val builder =
                AlertDialog.Builder(this@CollectFaceListActivity)
                    .setTitle(title)
                    .setPositiveButton(
                        R.string.button_confirm,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                Log.d(TAG, "check error:" + title)
                            }
                        })
            builder.show()
        })
    }

}
