/*
 * Backs the crop screen by loading a downscaled copy of the source image, writing the cropped
 * bitmap to the requested destination and recording the new face in storage. Resizing runs on the
 * computation scheduler and saving on the io scheduler, and both deliver to the main thread, where
 * the results land in LiveData the activity observes. Each subscription is held in one of two
 * composite disposables, and both are disposed when the model is cleared. saveToDB also rewrites
 * the paired watch's semicolon-separated face id list in the local database.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.libs.crop.CropRequest
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.face.FaceFileHandler
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.repository.SurfaceRepo
import com.teltario.mbsw.vivowatch_2.utils.BitmapUtils
import com.teltario.mbsw.vivowatch_2.utils.ResizedBitmap
import com.teltario.mbsw.vivowatch_2.utils.Tag

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CropActivityViewModel(val app: Application) : AndroidViewModel(app) {

    private val TAG = Tag.HEADER + CropActivityViewModel::class.java.simpleName
    /**
     * Holds save subscriptions, while resize subscriptions go into compositeDisposable.
     */
    private val disposable = CompositeDisposable()
    private val compositeDisposable = CompositeDisposable()
    private val resizedBitmapLiveData = MutableLiveData<ResizedBitmap>()
    private val saveBitmapLiveData = MutableLiveData<Uri>()
    private var cropRequest: CropRequest? = null
    private var surfaceRepo: SurfaceRepo = SurfaceRepo.getInstance()

    fun getResizedBitmapLiveData(): LiveData<ResizedBitmap> {
        return resizedBitmapLiveData
    }

    fun getSaveBitmapLiveData(): LiveData<Uri> {
        return saveBitmapLiveData
    }

    fun saveBitmap(cropRequest: CropRequest, bitmap: Bitmap) {
        Log.d(TAG, "saveBitmap cropRequest:" + cropRequest)
        // The destination Uri goes through toFile, so it must be a file-scheme Uri. Observers
        // receive that same Uri only after the write completes, and a failure is only logged.
        disposable.add(BitmapUtils.saveBitmap(bitmap, cropRequest.destinationUri.toFile())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                saveBitmapLiveData.value = cropRequest.destinationUri
            }, Consumer<Throwable> { e ->
                Log.e(TAG, "saveBitmap failed", e)
            }))
    }

    fun setCropRequest(cropRequest: CropRequest) {
        this.cropRequest = cropRequest
        // Keeps the request and resizes its source image off the main thread, then posts the
        // result to resizedBitmapLiveData on the main thread.
        val disposable =
            BitmapUtils.resize(cropRequest.sourceUri, app.applicationContext).subscribeOn(
                Schedulers.computation()
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResizedBitmap> { bitmap ->
                    resizedBitmapLiveData.value = bitmap
                })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    fun saveToDB(faceFileHandler: FaceFileHandler) {
        surfaceRepo.add(faceFileHandler)

        // 改DB
        val database = DailyDataRepository(MainApplication.applicationContext())
        val userConfigs = UserConfigs.getInstance()
        // The paired watch's serial number is the key used to look up its device info row.
        val deviceId = userConfigs.pairedWatchSerialNumber

        val info = database.queryDeviceInfoEntityByDeviceId(deviceId)
        // The stored string must split into at least eleven entries, since index 10 is overwritten
        // in place.
        val array = ArrayList(info.faceIDs.split(";"))
        array[10] = "4300000000000000"
        // Rejoins the entries with ';' only between them, so for example [a, b, c] becomes
        // "a;b;c".
        val ss = StringBuilder()
        for (i in array.indices) {
            ss.append(array[i])
            if (i == array.size - 1) {
                break
            }
            ss.append(";")
        }
        info.faceIDs = ss.toString()
        // The modified entity is written back through insertDeviceInfoEntity.
        database.insertDeviceInfoEntity(info)
    }

}
