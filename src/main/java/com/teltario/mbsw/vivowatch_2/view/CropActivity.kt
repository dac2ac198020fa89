/*
 * Lets the user crop a picture from the incoming crop request, pick a watch face template and the
 * readings it shows, then builds the face, sends it to the watch and records it. The view model
 * resizes the picture for the crop view. Crop confirm stores the cropped bitmap in cropBitmap and
 * in faceTempState, which the template pages also read. Editor confirm builds the face and its
 * file, and hands the bytes to the shared DataTransferApi. That API's result LiveData then drives
 * saveToDB or the error dialog, and a saved face ends the activity with its slot id.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityCropBinding
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.libs.crop.CropRequest
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Result
import com.teltario.mbsw.vivowatch_2.libs.extensions.gone
import com.teltario.mbsw.vivowatch_2.libs.extensions.isVerBiggerOrEqual
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrHide
import com.teltario.mbsw.vivowatch_2.libs.extensions.visible
import com.teltario.mbsw.vivowatch_2.libs.face.FaceFileHandler
import com.teltario.mbsw.vivowatch_2.libs.face.WatchFace
import com.teltario.mbsw.vivowatch_2.libs.face.WatchFaceV0
import com.teltario.mbsw.vivowatch_2.libs.face.WatchFaceV1
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.CropActivityViewModel
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The crop panel (clCrop) and the editor panel (clEditor) share one screen, and only one of them
 * is shown at a time.
 */
class CropActivity : BaseActivity() {

    internal val TAG = Tag.HEADER + CropActivity::class.java.simpleName
    private lateinit var binding: ActivityCropBinding
    /**
     * Read once, from the first paired version entry. Both initView and setCustomizeFace compare
     * it against "1.21", so the pages listed and the builder used always come from the same
     * branch.
     */
    private val deviceVersion: String = UserConfigs.getInstance().pairedWatchDeviceVersion[0]
    /**
     * Only set by the crop confirm button. The editor confirm button that reads it sits in the
     * editor panel, which is only shown after that.
     */
    private lateinit var cropBitmap: Bitmap
    /**
     * Shared with FaceTemplateAdapter, so the template pages can show the cropped picture and the
     * checkbox choices.
     */
    private val faceTempState = FaceTempState()

    private lateinit var viewModel: CropActivityViewModel
    private lateinit var cropRequest: CropRequest

    internal lateinit var progressDialog: CustomProgressDialog
    /**
     * Made anew on each editor confirm. saveToDB reads it after a successful transfer, and
     * onDestroy releases it.
     */
    internal var faceFileHandler: FaceFileHandler? = null

    companion object {
        val KEY_CROP_REQUEST = "KEY_CROP_REQUEST"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        // Read before super.onCreate. The request goes to the view model, which produces the
        // resized bitmap for the crop view.
        cropRequest = intent.getParcelableExtra(KEY_CROP_REQUEST)
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast)

        super.onCreate(savedInstanceState)

        // Inflated into the base activity's contentView and attached at once, rather than set with
        // setContentView.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_crop, contentView, true)
        viewModel = ViewModelProvider(this).get(CropActivityViewModel::class.java)
        viewModel.setCropRequest(cropRequest)
        // Each resized bitmap the view model emits replaces the picture in the crop view.
        viewModel.getResizedBitmapLiveData().observe(this, Observer {
            Log.d(TAG, "resizedBitmapLiveData")
            binding.cropView.bitmap = it.bitmap
        })

        // The result LiveData belongs to the singleton, but this observer is tied to the activity
        // lifecycle. SUCCESS saves the face. FAIL and CANCEL close the progress dialog and show an
        // error. PROGRESS updates the dialog only when a progress value is present.
        DataTransferApi.getInstance().getResult().observe(this, Observer {
            Log.d(TAG, "" + "DataTransferResult: " + it.result.name + ".")
            when (it.result) {
                Result.SUCCESS -> saveToDB()
                Result.FAIL, Result.CANCEL -> {
                    Log.d(TAG, "Transfer fail.")
                    progressDialog.dismiss()
                    showErrorDialog(resources.getString(R.string.surface_transmit_fail))
                }
                Result.PROGRESS -> it.progress?.let { progress ->
                    progressDialog.setProgress(it.msg, progress)
                }
                else -> {}
            }
        })

        initView()
        setContentDescription()
    }

    /**
     * Each description joins a label string with a role string such as title or button, for screen
     * readers.
     */
    private fun setContentDescription() {
        binding.includeActionbarCrop.findViewById<ImageView>(R.id.iv_crop_back).contentDescription =
            MainApplication.applicationContext().getString(R.string.return_description)
        binding.includeActionbarCrop.findViewById<TextView>(R.id.tv_title_crop).contentDescription =
            MainApplication.applicationContext().getString(R.string.surface_pic_crop) +
                    MainApplication.applicationContext().getString(R.string.title_description)
        binding.includeActionbarCrop.findViewById<TextView>(R.id.iv_crop_confirm).contentDescription =
            MainApplication.applicationContext().getString(R.string.action_apply) +
                    MainApplication.applicationContext().getString(R.string.button_description)
        binding.includeActionbarEditor.findViewById<ImageView>(R.id.iv_editor_back).contentDescription =
            MainApplication.applicationContext().getString(R.string.return_description)
        binding.includeActionbarEditor.findViewById<TextView>(R.id.tv_title_editor).contentDescription =
            MainApplication.applicationContext().getString(R.string.surface_edit_title) +
                    MainApplication.applicationContext().getString(R.string.title_description)
        binding.includeActionbarEditor.findViewById<TextView>(R.id.iv_editor_confirm).contentDescription =
            MainApplication.applicationContext().getString(R.string.action_apply) +
                    MainApplication.applicationContext().getString(R.string.button_description)
        binding.tbDots.contentDescription =
            MainApplication.applicationContext().getString(R.string.switch_different_watch_face_display_description)+
                    MainApplication.applicationContext().getString(R.string.swipe_description)
        binding.tvWatchfaceInfo.contentDescription =
            MainApplication.applicationContext().getString(R.string.custom_template_info)+
                    MainApplication.applicationContext().getString(R.string.title_description)
    }

    private fun initView() {
        binding.includeActionbarCrop.findViewById<ImageView>(R.id.iv_crop_back).setImageResource(R.drawable.component_ico_back)
        binding.includeActionbarCrop.findViewById<ImageView>(R.id.iv_crop_back).setOnClickListener {
            Log.d(TAG, "Crop back.")
            // Leaving the crop step reports RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.includeActionbarCrop.findViewById<TextView>(R.id.iv_crop_confirm).setOnClickListener {
            Log.d(TAG, "Crop confirm.")

            // The same cropped bitmap goes to cropBitmap, for building the face, and to
            // faceTempState, for the template previews.
            cropBitmap = binding.cropView.croppedData
            faceTempState.face = cropBitmap

            showPreview()
            // Hiding the crop panel leaves the editor in view. Editor back reverses both steps.
            binding.clCrop.gone()

        }

        binding.includeActionbarEditor.findViewById<ImageView>(R.id.iv_editor_back).setOnClickListener {
            Log.d(TAG, "Editor back.")

            hidePreview()
            binding.clCrop.visible()
        }

        binding.includeActionbarEditor.findViewById<TextView>(R.id.iv_editor_confirm).setOnClickListener {
            Log.d(TAG, "Editor confirm.")
            // Both guards return before any dialog or transfer starts: Bluetooth must be
            // connected, and the command queue must be empty.
            if (!BleService.isConnectBt()) {
                showMsgDialog(R.string.check_bluetooth)
                return@setOnClickListener
            }
            if (!CommandQueue.getInstance().isEmpty) {
                Toast.makeText(this, getString(R.string.data_sync_notification), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (cropBitmap != null) {
                setCustomizeFace()
            } else {
                Log.e(TAG, "Bitmap is null.")
            }
        }

        // Each checkbox mirrors its state into faceTempState. Note that cbPtt writes the field
        // named ppt.
        binding.cbPtt.setOnCheckedChangeListener { _, isChecked ->
            faceTempState.ppt = isChecked
        }

        binding.cbBpm.setOnCheckedChangeListener { _, isChecked ->
            faceTempState.bpm = isChecked
        }

        binding.cbO2.setOnCheckedChangeListener { _, isChecked ->
            faceTempState.o2 = isChecked
        }

        binding.cbStep.setOnCheckedChangeListener { _, isChecked ->
            faceTempState.step = isChecked
        }

        val adapter = FaceTemplateAdapter(this, faceTempState)
        // Firmware "1.21" or later offers three template pages with tab dots. Older firmware gets
        // one page and no tab mediator.
        if (deviceVersion.isVerBiggerOrEqual("1.21")) {  // surface v1
            adapter.setTemplateLayoutList(arrayOf(
                R.layout.face_template_0,
                R.layout.face_template_1,
                R.layout.face_template_2
            ))

            binding.vpFaceTemplate.adapter = adapter
            TabLayoutMediator(
                binding.tbDots, binding.vpFaceTemplate,
                TabLayoutMediator.TabConfigurationStrategy { tab, position -> }
            ).attach()
        } else {  // surface v0
            adapter.setTemplateLayoutList(arrayOf(R.layout.face_template))

            binding.vpFaceTemplate.adapter = adapter
        }
        // Keeps up to two pages on each side alive, so all three v1 template pages stay built
        // while swiping.
        binding.vpFaceTemplate.offscreenPageLimit = 2

        progressDialog = CustomProgressDialog(this)
        progressDialog.setCancelable(true)
        // Cancelling the progress dialog asks DataTransferApi to cancel the running transfer.
        progressDialog.setOnCancelListener {
            DataTransferApi.getInstance().cancel()
        }
    }

    private fun showPreview() {
        binding.clEditor.animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right)
        binding.clEditor.visible()
    }
    private fun hidePreview() {
        binding.clEditor.animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right_fast)
        binding.clEditor.setVisibleOrHide(false)
    }

    override fun onDestroy() {
        // The handler is released before super.onDestroy. This is why saveToDB waits for saving to
        // finish before it calls finish.
        faceFileHandler?.run { release() }
        super.onDestroy()
        Log.d(TAG, "onDestroy()")
        System.gc()
    }

    /**
     * Shows the progress dialog and builds the face from the current page and checkboxes. It then
     * generates the file and starts the transfer, whose outcome reaches the observer set up in
     * onCreate.
     */
    private fun setCustomizeFace() {
        progressDialog.show()
        progressDialog.setMessage(resources.getString(R.string.face_updating))

        Log.d(TAG, "currentItem: ${binding.vpFaceTemplate.currentItem}")
        val face: WatchFace =
            if (deviceVersion.isVerBiggerOrEqual("1.21")) {
                // The page index picks the builder: 0 uses build_1, 1 uses build_2, and 2 or any
                // other index uses build_3. For example, swiping to the third page (index 2) gives
                // build_3.
                when (binding.vpFaceTemplate.currentItem) {
                    0 -> {
                        WatchFaceV1.Builder()
                            .build_1(binding.cbPtt.isChecked, binding.cbBpm.isChecked, binding.cbO2.isChecked, binding.cbStep.isChecked)
                    }
                    1 -> {
                        WatchFaceV1.Builder()
                            .build_2(binding.cbPtt.isChecked, binding.cbBpm.isChecked, binding.cbO2.isChecked, binding.cbStep.isChecked)
                    }
                    2 -> {
                        WatchFaceV1.Builder()
                            .build_3(binding.cbPtt.isChecked, binding.cbBpm.isChecked, binding.cbO2.isChecked, binding.cbStep.isChecked)
                    }
                    else ->
                        WatchFaceV1.Builder()
                            .build_3(binding.cbPtt.isChecked, binding.cbBpm.isChecked, binding.cbO2.isChecked, binding.cbStep.isChecked)
                }
            } else {
                // v0 has a single template, so the current page is not consulted.
                WatchFaceV0.Builder().build(binding.cbPtt.isChecked, binding.cbBpm.isChecked, binding.cbO2.isChecked, binding.cbStep.isChecked)
            }
        face.face = cropBitmap

        faceFileHandler = FaceFileHandler.Builder(this).build(face)
        // With no handler, no file is generated and no transfer starts.
        if (faceFileHandler == null) return

        // genFile runs on Default. Awaiting it resumes on Main, and the bytes then go to
        // DataTransferApi.start.
        GlobalScope.launch(Dispatchers.Main) {
            val deferred = CoroutineScope(Dispatchers.Default + Job()).async(Dispatchers.Default){ faceFileHandler!!.genFile() }
            val fileData = deferred.await()
            Log.d(TAG, "Surface file size:" + fileData.size)

            DataTransferApi.getInstance().start(fileData)
        }
    }

    private fun saveToDB() {
        // Returns quietly when no handler exists, for example when a SUCCESS result arrives
        // without a face built in this activity.
        val handler = faceFileHandler ?: return
        Log.d(TAG, "Transfer success. slotId:${handler.watchFace.slotId.value}")

        GlobalScope.launch(Dispatchers.Main) {
            val deferred = CoroutineScope(Dispatchers.IO + Job()).async { viewModel.saveToDB(faceFileHandler!!) }
            // The result, dismiss and finish below run once saving is done: onDestroy releases the
            // handler's picture, which saving still reads.
            deferred.await()
            // The caller gets the slot id under KEY_FACE_ID.
            setResult(RESULT_OK, Intent().putExtra("KEY_FACE_ID", faceFileHandler!!.watchFace.slotId.value))
            progressDialog.dismiss()
            finish()
        }
    }

    /**
     * Takes a string resource id. The confirm button only closes the dialog.
     */
    private fun showMsgDialog(errorMsg: Int) {
        AlertDialog.Builder(this)
            .setMessage(getString(errorMsg))
            .setPositiveButton(getString(R.string.button_confirm), null)
            .show()
    }

    /**
     * The message goes in the title. The confirm button only logs it.
     */
    private fun showErrorDialog(title: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setPositiveButton(R.string.button_confirm) { dialog, which ->
                Log.d(TAG, "check error:" + title)
            }
            .show()
    }

    override fun finish() {
        super.finish()
        Log.d(TAG, "finish()")
        // Runs after super.finish so that leaving the screen plays the reverse of the slide used
        // in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast)
    }
}
