/*
 * Gathers the user's devices other than the paired primary watch and publishes them to observers
 * as RepoResult values through one LiveData. updateDeviceList resets the shared union list and
 * then reads the Room device table on a background thread. Each source builds a set of DeviceItem
 * and hands it to mergeSet, which deduplicates by serial number. The merged union is then posted.
 * The cloud path does the same inside a SerialTaskManager task, but only when the user is logged
 * in and online; otherwise it emits an ERROR at once.
 */
package com.teltario.mbsw.vivowatch_2.repository

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonDeviceAdmin
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DeviceInfoDao
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting.CloudGetDeviceAdminTaskWork
import com.teltario.mbsw.vivowatch_2.model.DeviceItem
import com.teltario.mbsw.vivowatch_2.utils.Tag

import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

import kotlin.concurrent.thread

class DeviceListRepository {
    private val TAG: String = Tag.HEADER + DeviceListRepository::class.java.simpleName
    private var appContext: Context = MainApplication.applicationContext()
    /**
     * The single LiveData that observers bind to; every load writes either SUCCESS with the union
     * or ERROR with null data into it.
     */
    private var deviceList = MutableLiveData<RepoResult<List<DeviceItem>>>()
    private val deviceDao: DeviceInfoDao = DailyDataRoomDatabase.getDatabase(appContext).getDeviceDao()

    // Device list union from local database and cloud server.
    private var deviceListUnion: MutableList<DeviceItem> =
            Collections.synchronizedList(ArrayList<DeviceItem>())

    /**
     * Returns the same instance on every call, so observers receive the results of all later
     * loads.
     */
    fun bindDeviceList(): MutableLiveData<RepoResult<List<DeviceItem>>> {
        return deviceList
    }

    /**
     * Synchronized on the repository, like the reset in updateDeviceList, so a merge cannot
     * interleave with a clear. It replaces the union with a new list instead of mutating it.
     * Example: a union {A, B} merged with {B, C} gives three items in hash order. For B, the entry
     * already in the union is kept, because HashSet.addAll does not replace an equal element.
     */
    @Synchronized
    fun mergeSet(subSet: Set<DeviceItem>) {
        Log.d(TAG, "Merge device list.")

        val tmp = HashSet<DeviceItem>(deviceListUnion)
        tmp.addAll(subSet)
        deviceListUnion = ArrayList<DeviceItem>(tmp)

        Log.d(TAG, "deviceListUnion size = " + deviceListUnion.size)
    }

    /**
     * Returns before any results arrive. The reset keeps devices removed since the last load from
     * lingering in the union.
     */
    fun updateDeviceList() {

        // Clear union list first.
        synchronized(this) { deviceListUnion = ArrayList<DeviceItem>() }

        // Get paired device list from local database.
        getDeviceListFromDB()
    }

    private fun getDeviceListFromDB() {
        // Runs off the main thread because Room rejects main-thread queries by default, which is
        // also why the result is sent with postValue rather than setValue.
        thread {
            val deviceSet = mutableSetOf<DeviceItem>()
            val deviceInfoList = deviceDao.queryAllDevices()
            for (deviceInfo in deviceInfoList) {
                //if it is primary device, pass it.
                if (deviceInfo.deviceId.equals(UserConfigs.getInstance().pairedWatchSerialNumber)) {
                    Log.d(TAG, "Other device Skip primary:" + deviceInfo.deviceId)
                    continue
                }

                // Items with an empty id all compare equal, so a set would collapse them into one
                // entry; they are dropped instead.
                if (deviceInfo.deviceId.isEmpty()) {
                    Log.d(TAG, "Device ID is empty.")
                    continue
                }
                Log.d(TAG, "The device list add id " + deviceInfo.deviceId)
                deviceSet.add(
                    DeviceItem(
                        deviceInfo.deviceId,
                        deviceInfo.macAddress,
                        deviceInfo.modelId
                    )
                )
            }

            Log.d(TAG, "Get device list from DB, the size of device set is " + deviceSet.size)
            mergeSet(deviceSet)
            // Posts the current union reference; later merges and resets assign a new list rather
            // than mutating this one, so the posted value does not change afterwards.
            deviceList.postValue(RepoResult.success(deviceListUnion))
        }
    }

    /**
     * The else branch assigns deviceList.value directly, so this method must be called on the main
     * thread.
     */
    private fun getDeviceListFromCloud() {
        val configs = UserConfigs.getInstance()
        // Get paired device list from cloud server.
        if (configs.appIsLogin && networkActive()) {
            val getDeviceListWork: TaskWork = object : TaskWork() {
                // Runs the admin-list fetch synchronously inside this task. A false return from
                // that work, or any exception, becomes an ERROR result and leaves the union
                // untouched.
                override fun doInBackground(): RepoResult<List<DeviceItem>> {
                    try {
                        Log.d(TAG, "[START]getDeviceListFromCloud " + System.currentTimeMillis())
                        //get device list form cloud
                        val getDeviceAdminTaskWork = CloudGetDeviceAdminTaskWork(appContext)
                            .takeIf { it.doInBackground() as Boolean }
                            ?: return RepoResult.error(msg = "CloudGetDeviceAdminTaskWork is failed.", data = null).also {
                                Log.e(TAG, "CloudGetDeviceAdminTaskWork is failed.")
                            }
                        @Suppress("UNCHECKED_CAST")
                        val bindDeviceList = getDeviceAdminTaskWork.result as List<GsonDeviceAdmin>
                            ?: return RepoResult.error(msg = "getDeviceAdminTaskWork got null", data = null).also {
                                Log.d(TAG, "The device list which get from cloud is null.")
                            }

                        val primaryDeviceId = UserConfigs.getInstance().pairedWatchSerialNumber
                        Log.d(TAG, "The primary device id : $primaryDeviceId")
                        val deviceSet = mutableSetOf<DeviceItem>()

                        //get device id from DeviceList
                        //Remove primary device from paired list.
                        for (adminDevice in bindDeviceList) {
                            // Skips the primary watch, matched by UUID against the paired serial
                            // number read once before the loop.
                            if (adminDevice.deviceUUID == primaryDeviceId)
                                continue

                            Log.d(TAG, "The device list add id " + adminDevice.deviceUUID)
                            // Cloud entries carry only the UUID, so address and model keep their
                            // defaults. If the database already merged the same serial, mergeSet
                            // keeps that richer entry.
                            deviceSet.add(DeviceItem(adminDevice.deviceUUID))
                        }
                        Log.d(TAG, "Get device list from Cloud, the size of set is " + deviceSet.size)
                        mergeSet(deviceSet)
                        return RepoResult.success(deviceListUnion)
                    } catch (e: Exception) {
                        Log.e(TAG, "[getDeviceListWork] error = $e")
                        return RepoResult.error(e.message.toString(), null)
                    }
                }

                @Suppress("UNCHECKED_CAST")
                override fun onPostExecute(result: Any) {
                    super.onPostExecute(result)
                    // Passes on whatever doInBackground returned, success or error, unchanged.
                    deviceList.value = result as RepoResult<List<DeviceItem>>
                }
            }
            SerialTaskManager.getInstance().execute(getDeviceListWork)
        } else {
            Log.d(TAG, "User doesn't log in account or the network isn't available.")
            deviceList.value = RepoResult.error(msg = "Account is logout or the network isn't available.", data = null)
        }
    }

    fun cancel() {}

    /**
     * Returns false when there is no active network; otherwise returns whether that network
     * reports itself connected.
     */
    fun networkActive(): Boolean {
        val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }
}
