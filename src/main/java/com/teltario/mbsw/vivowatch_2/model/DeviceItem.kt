/*
 * An entry for a device whose equality and hash depend only on serialNumber. Sets of items
 * therefore merge duplicates from different sources, whatever their address or model.
 */
package com.teltario.mbsw.vivowatch_2.model

import android.text.TextUtils

class DeviceItem(val serialNumber: String, val address: String? = "" , val model: String? = "") {

    override fun hashCode(): Int {
        return if (TextUtils.isEmpty(this.serialNumber)) 0 else this.serialNumber.hashCode()
    }

    override fun equals(obj: Any?): Boolean {
        return obj === this || obj is DeviceItem && obj.serialNumber == this.serialNumber
    }
}
