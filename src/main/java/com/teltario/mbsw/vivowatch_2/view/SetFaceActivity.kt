/*
 * Lets the user browse watch faces in a one-item horizontal carousel, apply or delete the centered
 * face on the connected watch, and add faces from the camera, the gallery or one of two face-list
 * screens. SetFaceViewModel supplies the database face list and the watch's current slot id as
 * LiveData. Their observers drive updateFaceList and refreshBySync, which find that slot in the
 * adapter list, scroll to it and dismiss the progress dialog. Every add path ends in
 * onActivityResult, which stores the returned face id in faceIdAfterEdit. onResume then scrolls to
 * that face instead of querying the watch, and onPause clears it again.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivitySetSurfaceBinding
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.libs.crop.CropRequest
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.extensions.gone
import com.teltario.mbsw.vivowatch_2.libs.extensions.invisible
import com.teltario.mbsw.vivowatch_2.libs.extensions.visible
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FaceType
import com.teltario.mbsw.vivowatch_2.libs.viewModel.SetFaceViewModel
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WatchSurface
import com.teltario.mbsw.vivowatch_2.libs.widget.carousel.CarouselLayoutManager
import com.teltario.mbsw.vivowatch_2.libs.widget.carousel.CarouselZoomPostLayoutListener
import com.teltario.mbsw.vivowatch_2.libs.widget.carousel.CenterScrollListener
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.matrix.more.PermissionMessageDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.io.File
import java.lang.reflect.Method

class SetFaceActivity : BaseActivity() {
  private val TAG = Tag.HEADER + SetFaceActivity::class.java.simpleName

  companion object {
    /**
     * Public request codes for the crop step and the two face-list screens; onActivityResult tells
     * the returning screen apart by these values.
     */
    const val REQUEST_CROP_CAMERA = 2
    const val REQUEST_CROP_GALLERY = 3
    const val REQUEST_FACE_HISTORY = 4
    const val REQUEST_FACE_ASUS = 5

    /**
     * KEY_FACE_ID is sent to the face-list screens and also read back from every crop and list
     * result.
     */
    const val KEY_FACE_ID = "KEY_FACE_ID"
    const val KEY_SELECTED_FACE_ID = "KEY_SELECTED_FACE_ID"
    const val KEY_NEW_FACE_ID = "KEY_NEW_FACE_ID"

    /**
     * Private request codes for picking the source image and for the two permission requests; the
     * crop codes above identify the step that follows.
     */
    private const val REQUEST_CAMERA = 0
    private const val REQUEST_GALLERY = 1
    private const val REQ_PERMIT_STORAGE = 32
    private const val REQ_PERMIT_CAMERA = 33
  }

  private lateinit var progressDialog: CustomProgressDialog

  /**
   * The path is built lazily, on first use after the activity exists. The same file receives every
   * camera capture and is then handed to the crop step as its source.
   */
  private val urCacheCamera by lazy { Uri.fromFile(File("${externalCacheDir!!.absolutePath}/camera")) }

  /**
   * Crop output location passed to every CropRequest, shared by camera and gallery crops.
   */
  private val uriCacheCrop by lazy { Uri.fromFile(File("${externalCacheDir!!.absolutePath}/crop")) }

  private lateinit var binding: ActivitySetSurfaceBinding

  private lateinit var adapter: WatchFaceAdapter
  private lateinit var layoutManager: CarouselLayoutManager

  /**
   * Set by startCrop to the crop request code of the last source, either REQUEST_CROP_CAMERA or
   * REQUEST_CROP_GALLERY.
   */
  private var sourceType = REQUEST_CROP_GALLERY

  private lateinit var viewModel: SetFaceViewModel

  /**
   * Slot id of the face just added or chosen in a child screen, or -1 when there is none; set in
   * onActivityResult, read in onResume and updateFaceList, cleared in onPause.
   */
  private var faceIdAfterEdit = -1
  /**
   * Adapter index of the watch's current face. refreshBySync falls back to 0 when no entry
   * matches.
   */
  private var deviceSlotIdInList = -1

  /**
   * faceID of the current face's extendFace, forwarded to the fourth source screen.
   */
  private var selectedFaceID: String = ""
  private var newFaceID: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    Log.d(TAG, "onCreate")
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    super.onCreate(savedInstanceState)

    // The LiveData observers below only deliver while this activity is at least started.
    viewModel = ViewModelProvider(this).get(SetFaceViewModel::class.java)
    lifecycle.addObserver(viewModel)
    viewModel.dbFaceList.observe(this, Observer { faceList ->
      updateFaceList(faceList)
    })

    viewModel.deviceSlotId.observe(this, Observer { slotId ->
      refreshBySync(slotId)
    })

    // A finished server sync reloads the database list, which re-enters updateFaceList.
    viewModel.syncServerComplete.observe(this, Observer {
      viewModel.queryDBFaceList()
    })

    // initView creates binding, so it has to run before setContentDescription.
    initView()

    setContentDescription()

    strictMode()
  }

  private fun setContentDescription() {
    binding.ivBack.contentDescription = getString(R.string.return_description)
    binding.tvTitle.contentDescription = getString(R.string.face_title) + getString(R.string.title_description)
    binding.ivConfirm.contentDescription = getString(R.string.action_apply) + getString(R.string.button_description)
    binding.ivDelete.contentDescription = getString(R.string.delete_watch_face_description)
    binding.tvEdit.contentDescription = getString(R.string.face_add) + getString(R.string.button_description)
  }

  private fun updateContentDescription(isInUse: Boolean) {
    if (isInUse) {
      binding.ivDelete.contentDescription = getString(R.string.delete_current_use_watch_face_description)
    } else {
      binding.ivDelete.contentDescription = getString(R.string.delete_watch_face_description)
    }
  }

  private fun initView() {
    //ProgressDialog
    progressDialog = CustomProgressDialog(this)
    progressDialog.setMessage(getString(R.string.surface_loading))

    // Inflates into the base activity's contentView and attaches it; binding is usable only after
    // this line.
    binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_set_surface, contentView, true)
    binding.ivBack.setOnClickListener { finish() }

    binding.tvEdit.setOnClickListener {
      showChooseSource()
    }

    // The carousel shows one visible item and centers it via CenterScrollListener; the centered
    // position is what setFace and deleteFace act on.
    layoutManager = CarouselLayoutManager(RecyclerView.HORIZONTAL, true)
    layoutManager.setPostLayoutListener(CarouselZoomPostLayoutListener())
    layoutManager.maxVisibleItems = 1
    binding.rvFaceList.layoutManager = layoutManager
    binding.rvFaceList.setHasFixedSize(true)

    adapter = WatchFaceAdapter(this@SetFaceActivity)
    binding.rvFaceList.adapter = adapter
    binding.rvFaceList.addOnScrollListener(CenterScrollListener())

    // Apply and delete both need BleService to report a Bluetooth connection; otherwise only a
    // message is shown.
    binding.ivConfirm.setOnClickListener {
      if (!BleService.isConnectBt()) {
        showMsgDialog(R.string.check_bluetooth)
      } else {
        setFace()
      }
    }

    binding.ivDelete.setOnClickListener {
      if (!BleService.isConnectBt()) {
        showMsgDialog(R.string.check_bluetooth)
      } else {
        AlertDialog.Builder(this@SetFaceActivity)
            .setMessage(R.string.face_note_delete)
            .setPositiveButton(R.string.button_confirm) { _, _ ->
              deleteFace()
            }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
      }
    }

    // Each time a new item settles at the center, the status text and the delete and apply buttons
    // are recomputed for it.
    layoutManager.addOnItemSelectionListener(object : CarouselLayoutManager.OnCenterItemSelectionListener {
      override fun onCenterItemChanged(position: Int) {
        Log.d(TAG, "scrollPosition: $position")
        refreshByScroll(position)
      }
    })
  }

  private fun refreshBySync(slotId: Int) {
    Log.d(TAG, "refreshBySync device slot id:$slotId, faceIdAfterEdit: $faceIdAfterEdit ")
    when {
      // A device slot of -1 with no pending edited face matches nothing, so the user gets a
      // message and the wait ends here.
      slotId == -1 && faceIdAfterEdit == -1 -> {
        showMsgDialog(R.string.face_set_default)
        progressDialog.dismiss()
        return
      }
      //查找slotid對應的位置
      else -> run {
        // Index search over the adapter list: slot ids [0, 1, 5] with slotId 5 give index 2, while
        // slotId 7 matches nothing and leaves index 0.
        deviceSlotIdInList = 0
        //找到歸屬位置
        for (i in 0 until adapter.watchFaceList.size) {
          if (adapter.watchFaceList[i].slotId == slotId) {
            deviceSlotIdInList = i
            adapter.updateSelectedPosition(deviceSlotIdInList)
            break
          }
        }
        Log.d(TAG, "deviceSlotIdInList:$deviceSlotIdInList")
        // 滾動到服務設定的位置
        binding.rvFaceList.smoothScrollToPosition(deviceSlotIdInList)
        binding.tvStatus.text = getString(R.string.face_note_current)
        binding.ivConfirm.invisible()

        progressDialog.dismiss()
        // extendFace is read at the same index from the view model's list, so selectedFaceID
        // follows the face scrolled to; a null extendFace leaves it unchanged.
        if (viewModel.dbFaceList.value.isNullOrEmpty()) {
          Log.d(TAG,"dbFaceList is null")
          return@run
        }
        viewModel.dbFaceList.value!![deviceSlotIdInList].extendFace?.let {
          selectedFaceID = it.faceID
        }
      }
    }
  }

  /**
   * position comes from the carousel and indexes dbFaceList directly.
   */
  private fun refreshByScroll(position: Int) {
    Log.d(TAG, "refreshByScroll: ")
    if (viewModel.dbFaceList.value.isNullOrEmpty()) {
      return
    }
    val item = viewModel.dbFaceList.value!![position]
    Log.d(TAG, "refreshByScroll: position=$position, type= ${item.type}")
    // The delete icon is removed from layout for DEFAULT faces and shown for every other type.
    when (item.type) {
      FaceType.DEFAULT -> binding.ivDelete.gone()
      else -> binding.ivDelete.visible()
    }

    when {
      // 已經在使用的表盤
      deviceSlotIdInList == position -> {
        binding.tvStatus.text = getString(R.string.face_note_current)
        binding.ivConfirm.invisible()
      }
      // 自定義表盤還未上傳圖片
      item.type == FaceType.CUSTOMIZE && item.customSurface == null -> {
        binding.tvStatus.text = getString(R.string.surface_customize)
        binding.ivConfirm.invisible()
      }
      else -> {
        binding.tvStatus.text = getString(R.string.face_note_set)
        binding.ivConfirm.visible()
      }
    }
    updateContentDescription(deviceSlotIdInList == position)
  }

  /**
   * Child screens report through onActivityResult before onResume runs. A faceIdAfterEdit other
   * than -1 therefore means a face was just returned, so it is only located. Otherwise the watch
   * is asked for its current slot behind the progress dialog.
   */
  override fun onResume() {
    super.onResume()
    viewModel.queryDBFaceList()
    if (faceIdAfterEdit != -1) {
      checkScrollPosition()
    } else {
      viewModel.queryDevice()
      progressDialog.show()
    }
  }

  override fun onPause() {
    super.onPause()
    // Cleared here so a later resume without a new result queries the watch again.
    faceIdAfterEdit = -1
  }

  private fun showChooseSource() {
    val txtArray: Array<String?> = when {
      // The first entry of pairedWatchDeviceVersion is parsed as a float. A value that fails to
      // parse or is below 1.23, e.g. "1.2" giving 1.2, yields three options; otherwise a fourth is
      // added.
      UserConfigs.getInstance().pairedWatchDeviceVersion[0].toFloatOrNull().let { it == null || it < 1.23f } -> {
        // 如果版本小於1.23
        arrayOf(
            getString(R.string.face_add_camera),
            getString(R.string.face_add_picture),
            getString(R.string.face_add_history)
        )
      }
      else -> {
        arrayOf(
            getString(R.string.face_add_camera),
            getString(R.string.face_add_picture),
            getString(R.string.face_add_history),
            getString(R.string.face_add_server)
        )
      }
    }

    AlertDialog.Builder(this@SetFaceActivity)
        .setItems(txtArray
        ) { _, which ->
          when (which) {
            0 -> getImageFromCamera()
            1 -> getImageFromGallery()
            2 -> showCollectFace()
            3 -> showAsusFace()
          }
        }
        .setNeutralButton(R.string.m_btn_cancel, null)
        .show()
  }


  private fun getImageFromCamera() {
    // Without camera permission on M and later this only requests it; onRequestPermissionsResult
    // calls this method again once it is granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
      requestPermissions(arrayOf(Manifest.permission.CAMERA), REQ_PERMIT_CAMERA)
    } else {
      // On Lollipop and later the in-app camera screen is used; both paths get urCacheCamera as
      // EXTRA_OUTPUT and report under REQUEST_CAMERA.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        var intent = Intent(this, WatchFaceCameraActivity::class.java)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, urCacheCamera)
        startActivityForResult(intent, REQUEST_CAMERA)
      } else {
        var intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, urCacheCamera)
        startActivityForResult(intent, REQUEST_CAMERA)
      }
    }
  }

  private fun getImageFromGallery() {
    // checkStoragePermission returns false after starting a request, and the grant callback
    // re-enters this method.
    if (checkStoragePermission()) {
      var intent = Intent(Intent.ACTION_PICK,
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
      startActivityForResult(intent, REQUEST_GALLERY)
    }
  }

  private fun showCollectFace() {
    // Prefers the face just returned from a child screen over the watch's current slot.
    val curFaceId = if (faceIdAfterEdit != -1) faceIdAfterEdit else viewModel.deviceSlotId.value
    var intent = Intent(this, CollectFaceListActivity::class.java)
    intent.putExtra(KEY_FACE_ID, curFaceId)
    startActivityForResult(intent, REQUEST_FACE_HISTORY)
  }

  private fun showAsusFace() {
    val curFaceId = if (faceIdAfterEdit != -1) faceIdAfterEdit else viewModel.deviceSlotId.value
    var intent = Intent(this, AsusFaceListActivity::class.java)
    intent.putExtra(KEY_FACE_ID, curFaceId)
    intent.putExtra(KEY_SELECTED_FACE_ID, selectedFaceID)
    startActivityForResult(intent, REQUEST_FACE_ASUS)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Log.d(TAG, "requestCode:$requestCode, resultCode:$resultCode, ")
    when (requestCode) {
      // The result data is ignored; the crop reads the capture from urCacheCamera.
      REQUEST_CAMERA -> {
        if (resultCode == RESULT_OK) {
          startCrop(REQUEST_CROP_CAMERA, urCacheCamera)
        }
      }
      REQUEST_GALLERY -> {
        if (resultCode == RESULT_OK && data != null) {
          val uri = data.data
          uri?.let {
            startCrop(REQUEST_CROP_GALLERY, uri)
          }
        }
      }
      REQUEST_CROP_CAMERA -> {
        // Canceling the crop reopens the same source so the user can pick again. Any other result
        // stores the face id returned under KEY_FACE_ID, or -1 when it is absent.
        if (resultCode == RESULT_CANCELED) {
          getImageFromCamera()
        } else {
          faceIdAfterEdit = data?.getIntExtra(KEY_FACE_ID, -1)!!
          Log.d(TAG, "REQUEST_CROP_CAMERA faceIdAfterEdit:$faceIdAfterEdit")
        }
      }
      REQUEST_CROP_GALLERY -> {
        if (resultCode == RESULT_CANCELED) {
          getImageFromGallery()
        } else {
          faceIdAfterEdit = data?.getIntExtra(KEY_FACE_ID, -1)!!
          Log.d(TAG, "REQUEST_CROP_GALLERY faceIdAfterEdit:$faceIdAfterEdit")
        }
      }
      // The list screens update faceIdAfterEdit only on RESULT_OK, and the second one also returns
      // newFaceID.
      REQUEST_FACE_HISTORY -> {
        if (resultCode == RESULT_OK) {
          faceIdAfterEdit = data?.getIntExtra(KEY_FACE_ID, -1)!!
          Log.d(TAG, "REQUEST_CROP_HISTORY faceIdAfterEdit:$faceIdAfterEdit")
        }
      }
      REQUEST_FACE_ASUS -> {
        if (resultCode == RESULT_OK) {
          faceIdAfterEdit = data?.getIntExtra(KEY_FACE_ID, -1)!!
          newFaceID = data?.getStringExtra(KEY_NEW_FACE_ID)!!
          Log.d(TAG, "REQUEST_FACE_ASUS faceIdAfterEdit:$faceIdAfterEdit")
        }
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    Log.d(TAG, "requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults + ", ")
    when (requestCode) {
      REQ_PERMIT_STORAGE -> {
        // Any PERMISSION_DENIED entry counts as a denial. A PermissionMessageDialog is built only
        // when shouldShowRequestPermissionRationale is false for at least one of the permissions;
        // otherwise a denial does nothing.
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
          if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
              || !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionMessageDialog(this, "DIALOG_TYPE_REMINDER_STORAGE_PERMISSION")
          }
        } else {
          // Once granted, the original action is retried.
          getImageFromGallery()
        }
      }
      REQ_PERMIT_CAMERA -> {
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
          if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionMessageDialog(this, "DIALOG_TYPE_REMINDER_CAMERA_PERMISSION")
          }
        } else {
          getImageFromCamera()
        }
      }
    }

  }

  /**
   * Records the source in sourceType and launches CropActivity with the source uri and the shared
   * crop output; the result comes back under cropRequest.requestCode.
   */
  private fun startCrop(request: Int, uri: Uri) {
    sourceType = request
    val cropRequest = CropRequest(request, uriCacheCrop, uri)
    val intent = Intent(this, CropActivity::class.java)
    val bundle = Bundle()
    bundle.putParcelable(CropActivity.KEY_CROP_REQUEST, cropRequest)
    intent.putExtras(bundle)
    startActivityForResult(intent, cropRequest.requestCode)
  }

  /**
   * Returns true before M or when both storage permissions are granted. Otherwise it requests both
   * under REQ_PERMIT_STORAGE and returns false, so the caller continues from
   * onRequestPermissionsResult.
   */
  private fun checkStoragePermission(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
          || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            , REQ_PERMIT_STORAGE)
        return false
      }
    }
    return true
  }

  /**
   * Same pattern for camera plus storage, reported under REQ_PERMIT_CAMERA.
   */
  private fun checkCameraAndStoragePermission(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
          || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
          || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            , REQ_PERMIT_CAMERA)
        return false
      }
    }
    return true
  }

  private fun updateFaceList(faceList: ArrayList<WatchSurface>) {
    // The adapter is replaced first so checkScrollPosition searches the new list. If the edited
    // face is not found, deviceSlotIdInList keeps its previous value.
    adapter.updateList(faceList)
    if (faceIdAfterEdit != -1) {
      checkScrollPosition()
      Log.d(TAG, "updateFaceList deviceSlotIdInList:$deviceSlotIdInList")
      // 滾動到收藏位置
      binding.rvFaceList.smoothScrollToPosition(deviceSlotIdInList)
      adapter.updateSelectedPosition(deviceSlotIdInList)
    }
    // Dismissed on every list update, edited or not.
    progressDialog.dismiss()
  }

  private fun checkScrollPosition() {
    // A version that fails to parse or is below 1.84 uses oldFWScrollPosition; 1.84 and above,
    // e.g. "1.9", uses moreWFFWScrollPosition.
    val version = UserConfigs.getInstance().pairedWatchDeviceVersion[0].toFloatOrNull()
    when {
      version == null -> oldFWScrollPosition()
      version >= 1.84F -> moreWFFWScrollPosition()
      else -> oldFWScrollPosition()
    }
  }

  /**
   * Stores the index of the first adapter entry whose slotId equals faceIdAfterEdit; no match
   * leaves deviceSlotIdInList unchanged.
   */
  private fun oldFWScrollPosition() {
    for (i in adapter.watchFaceList.indices) {
      if (adapter.watchFaceList[i].slotId == faceIdAfterEdit) {
        deviceSlotIdInList = i
        break
      }
    }
  }

  /**
   * Same first-match search of slotId against faceIdAfterEdit.
   */
  private fun moreWFFWScrollPosition() {
    for (i in adapter.watchFaceList.indices) {
      if (adapter.watchFaceList[i].slotId == faceIdAfterEdit) {
        deviceSlotIdInList = i
        break
      }
    }
  }

  /**
   * Sends the slotId of the centered item. The progress dialog is dismissed only in refreshBySync
   * and updateFaceList, so it stays up until the view model posts a new slot id or list.
   */
  private fun setFace() {
    progressDialog.show()
    viewModel.setDeviceFace(adapter.watchFaceList[layoutManager.getCenterItemPosition()].slotId)
  }

  /**
   * Deletes by the centered item's slotId, with the same progress handling as setFace.
   */
  fun deleteFace() {
    progressDialog.show()
    viewModel.deleteFace(adapter.watchFaceList[layoutManager.getCenterItemPosition()].slotId)
  }

  fun showMsgDialog(errorMsg: Int) {
    AlertDialog.Builder(this@SetFaceActivity)
        .setMessage(getString(errorMsg))
        .setPositiveButton(getString(R.string.button_confirm), null)
        .show()
  }

  private fun strictMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        val m: Method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
        m.invoke(null)
      } catch (e: Exception) {
        Log.e(TAG,e.toString() )
      }
    }
  }

  /**
   * The exit animation mirrors the one set in onCreate, and overridePendingTransition takes effect
   * only after finish.
   */
  override fun finish() {
    super.finish()
    Log.d(TAG, "finish()")
    overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast)
  }
}
