/*
 * ViewModel factory that gives the repository it holds to a new DeviceListViewModel. Requests for
 * any unrelated class throw IllegalArgumentException.
 */
package com.teltario.mbsw.vivowatch_2.repository

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.teltario.mbsw.vivowatch_2.viewmodel.DeviceListViewModel

class DeviceListRepoFactory(var repo: DeviceListRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom also matches requests for a supertype of DeviceListViewModel, such as
        // ViewModel itself, and those get the same instance type.
        if (modelClass.isAssignableFrom(DeviceListViewModel::class.java))
            return DeviceListViewModel(repo) as T
        else
            throw IllegalArgumentException("Unknown ViewModel class")
    }
}
