/*
 * Captures the paired watch's display name, icon, connection and firmware-update flags and serial
 * number once, at construction, from the user configs, the Bluetooth service and the firmware
 * syncher.
 */
package com.teltario.mbsw.vivowatch_2.viewmodel

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.model.DeviceModel

class PrimaryDeviceItem() {

    var name = 0
    var image = 0
    var isConnect = false
    var isNewFW = false
    var serialNumber = ""

    init {
        // The SP model gets its own string and drawable, and every other model id falls back to
        // the default pair.
        name = if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model) R.string.device_details_name_sp
        else R.string.device_details_name
        image = if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model) R.drawable.asus_vivowatch_ic_watch_sp_connected
        else R.drawable.asus_vivowatch_ic_watch_bp_connected
        isConnect = BleService.isConnectBt()
        // Short-circuits, so the firmware check is skipped while the watch is disconnected.
        isNewFW = isConnect && FWSyncher.hasNewVersion()
        serialNumber = UserConfigs.getInstance().pairedWatchSerialNumber
    }

}
