package com.teltario.mbsw.vivowatch_2.view

import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.SurfaceHolder
import androidx.databinding.DataBindingUtil
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityWatchFaceCameraBinding
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * The in-app camera for a custom watch face: shows the preview and, on the shutter, writes the
 * JPEG to the Uri given as MediaStore.EXTRA_OUTPUT and returns RESULT_OK (the picture is read
 * back from that Uri, the result carries no data).
 */
@Suppress("DEPRECATION")
class WatchFaceCameraActivity : BaseActivity(), SurfaceHolder.Callback {
    private val TAG = Tag.HEADER + WatchFaceCameraActivity::class.java.simpleName
    private lateinit var binding: ActivityWatchFaceCameraBinding
    private var camera: Camera? = null
    private var output: Uri? = null
    private var capturing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_watch_face_camera, contentView, true)
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        binding.svCamera.holder.addCallback(this)
        binding.ivCameraBack.contentDescription = getString(R.string.return_description)
        binding.ivCameraBack.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        binding.ivShutter.setOnClickListener {
            camera?.takeIf { !capturing }?.let {
                capturing = true
                it.takePicture(null, null) { data, _ -> save(data) }
            }
        }
    }

    private fun save(data: ByteArray?) {
        val uri = output
        if (data == null || uri == null) {
            Log.e(TAG, "No picture or no output Uri.")
            setResult(RESULT_CANCELED)
        } else {
            contentResolver.openOutputStream(uri)?.use { it.write(data) }
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera = Camera.open()
            camera?.apply {
                setPreviewDisplay(holder)
                startPreview()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Camera cannot be opened: $e")
            releaseCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
        capturing = false
    }
}
