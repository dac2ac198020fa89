package com.teltario.mbsw.vivowatch_2.matrix.more.model

import android.util.Log

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureLanguage
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.utils.Tag

class DeviceState(serialNumber: String){

    private val TAG = Tag.HEADER + DeviceState::class.java.simpleName

    var info02: DeviceInfo02? = null

    var serialNumber: String = serialNumber

    var battery: String = "--"

    /**
     * Primary only when this serial exactly matches, case included, the paired watch serial in
     * UserConfigs.
     */
    fun isPrimary(): Boolean {
        Log.d(TAG, "pairedWatchSerialNumber ${UserConfigs.getInstance().pairedWatchSerialNumber}")
        return UserConfigs.getInstance().pairedWatchSerialNumber.equals(serialNumber)
    }

    fun isSupportIndex9Version(): Boolean {
        // Checked first, because toFloat below would throw NumberFormatException on "--".
        if (info02 == null || info02!!.mcuFwVersion.equals("--")) {
            Log.e(TAG, "Device information is null or empty..")
            return false
        }

        Log.d(TAG, "Device mcu version:${info02!!.mcuFwVersion}")

        // The version compares as a float, so "1.10" reads as 1.1, which is below "1.9".
        if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_BP.model &&
            info02!!.mcuFwVersion.toFloat() >= FeatureLanguage.BP_FW_SUPPORT_VIET_VERSION) {
            return true
        }

        if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model &&
            info02!!.mcuFwVersion.toFloat() >= FeatureLanguage.SP_FW_SUPPORT_CZ_VERSION) {
            return true
        }


        // Any other model ID, or a lower version, gives false.
        return false
    }
}
