/*
 * Holds one time span, device ID and timezone, mapped by Gson from snake_case JSON keys.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

/**
 * Times stay as plain strings here.
 */
data class GsonDate(
    @SerializedName("start_time")
    var startTime: String = "",
    @SerializedName("end_time")
    var endTime: String = "",
    @SerializedName("device_id")
    var deviceId: String = "",
    @SerializedName("timezone")
    var timezone: String = ""
)
