/*
 * Holds one watch's serial number, cached device information and battery text. It answers whether
 * this is the paired watch and whether its firmware meets a feature's version threshold.
 * isSupportIndex9Version reads info02 and the paired model id, and the companion's
 * isVersionAtLeast does the part-by-part numeric comparison.
 */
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

    /**
     * Shows "--" until a battery value is assigned.
     */
    var battery: String = "--"

    fun isPrimary(): Boolean {
        Log.d(TAG, "pairedWatchSerialNumber ${UserConfigs.getInstance().pairedWatchSerialNumber}")
        // True only when the stored paired serial number matches this one, case-sensitively.
        return UserConfigs.getInstance().pairedWatchSerialNumber.equals(serialNumber)
    }

    /**
     * Returns false when info02 is unset, and for any paired model other than the BP and SP.
     */
    fun isSupportIndex9Version(): Boolean {
        // Checked first, because "--" is not a version that can be compared.
        if (info02 == null || info02!!.mcuFwVersion.equals("--")) {
            Log.e(TAG, "Device information is null or empty..")
            return false
        }

        Log.d(TAG, "Device mcu version:${info02!!.mcuFwVersion}")

        // The version compares part by part, so "1.10" is above "1.9".
        if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_BP.model &&
            isVersionAtLeast(info02!!.mcuFwVersion, FeatureLanguage.BP_FW_SUPPORT_VIET_VERSION)) {
            return true
        }

        if (UserConfigs.getInstance().pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model &&
            isVersionAtLeast(info02!!.mcuFwVersion, FeatureLanguage.SP_FW_SUPPORT_CZ_VERSION)) {
            return true
        }


        return false
    }

    companion object {
        @JvmStatic
        fun isVersionAtLeast(version: String, required: Number): Boolean {
            val have = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
            val need = required.toString().split(".").map { it.trim().toIntOrNull() ?: 0 }
            // The first differing part decides: "2.3.1" against 2.4 ties on 2, then 3 < 4 returns
            // false.
            for (i in 0 until maxOf(have.size, need.size)) {
                val a = have.getOrElse(i) { 0 }
                val b = need.getOrElse(i) { 0 }
                if (a != b) return a > b
            }
            // Every part matched, so an equal version counts as new enough.
            return true
        }
    }
}
