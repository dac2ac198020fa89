/*
 * Exposes the repository's device list and a snapshot of the primary paired watch to the device
 * list screen. The list LiveData is bound once at construction, and updateDeviceList only asks the
 * repository to refresh it. The primary device is rebuilt on demand, because PrimaryDeviceItem
 * reads its state only when it is created.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.mbsw.vivowatch_2.model.DeviceItem
import com.teltario.mbsw.vivowatch_2.repository.DeviceListRepository
import com.teltario.mbsw.vivowatch_2.repository.RepoResult
import com.teltario.mbsw.vivowatch_2.utils.Tag

class DeviceListViewModel(private val repo: DeviceListRepository) : ViewModel() {

    private val TAG = Tag.HEADER + DeviceListViewModel::class.java.simpleName

    private var _deviceList = repo.bindDeviceList()
    val deviceList: LiveData<RepoResult<List<DeviceItem>>>
        get() = _deviceList

    private val _primaryDeviceItem = MutableLiveData<PrimaryDeviceItem>()
    val primaryDeviceItem: MutableLiveData<PrimaryDeviceItem>
        get() = _primaryDeviceItem

    init {
        Log.d(TAG, "init")
        _primaryDeviceItem.value = PrimaryDeviceItem()
    }

    fun updateDeviceList() {
        repo.updateDeviceList()
    }

    fun updatePrimaryDevice() {
        Log.d(TAG, "updatePrimaryDevice")
        // A new instance is needed to pick up the current connection and firmware state.
        _primaryDeviceItem.value = PrimaryDeviceItem()
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
    }

}
